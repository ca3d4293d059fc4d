/*
 * Robolectric tests of how JWPlayerView prepares its player page. Each test points the
 * "jwplayer.cdn.base" system property at a local TestServer, builds an activity and creates a view
 * from a PlayerConfig. startPlayer records every error the view's event bridge reports.
 * waitForPage runs the main looper until the WebView has been handed page data. The first test
 * leaves the server empty, so the update request answers 404; the second serves a manifest that
 * lists two files.
 */
package com.longtailvideo.jwplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JWPlayerViewTest {
  private TestServer cdn;
  private String cdnBase;
  private Activity activity;
  private final List<String> errors = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    cdn = new TestServer();
    // System.setProperty returns the previous value, or null, and tearDown uses it to put the
    // property back or clear it so the server URL does not leak into later tests.
    cdnBase = System.setProperty("jwplayer.cdn.base", cdn.url(""));
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    TestServer.restoreProperty("jwplayer.cdn.base", cdnBase);
    cdn.close();
  }

  private JWPlayerView startPlayer() {
    PlayerConfig config = new PlayerConfig();
    config.setFile("http://media.test/video.mp4");
    JWPlayerView view = new JWPlayerView(activity, config);
    // Each error message the bridge dispatches is appended in order; the first test reads
    // errors.get(0) as the update failure.
    view.jsEventBridge.errorListeners.add(errors::add);
    activity.setContentView(view);
    return view;
  }

  private static ShadowWebView.LoadDataWithBaseURL waitForPage(JWPlayerView view) {
    ShadowWebView webView = shadowOf(view.webView);
    // Loading does not finish within the constructor, so the main looper is run until the shadow
    // has page data; idleUntil fails the test after ten seconds.
    TestServer.idleUntil(() -> webView.getLastLoadDataWithBaseURL() != null);
    return webView.getLastLoadDataWithBaseURL();
  }

  private File coreFile(String name) {
    // The directory the core is copied into; the first test expects the same path, as a file URL
    // with a trailing slash, as the page's base URL.
    return new File(activity.getFilesDir(), "jwplayer/jw_core/" + name);
  }

  @Test
  public void freshInstallCopiesTheCoreAndLoadsThePageWhenTheUpdateFails() {
    JWPlayerView view = startPlayer();
    ShadowWebView.LoadDataWithBaseURL page = waitForPage(view);

    // Exactly the five files the fresh install is expected to copy; the second test shows that
    // files a newer manifest leaves out are removed.
    for (String name : new String[] {"manifest", "jwplayer.html", "jwplayer.js", "mobile_workarounds.js", "html5_provider_mobile.js"}) {
      assertTrue(name, coreFile(name).isFile());
    }
    // With this base URL, the relative script sources in the page resolve against the copied core
    // files.
    assertEquals("file://" + activity.getFilesDir().getAbsolutePath() + "/jwplayer/jw_core/", page.baseUrl);
    // The scripts are injected in this order, followed by the key line, just before the closing
    // head tag.
    assertTrue(page.data.contains("<script type=\"text/javascript\" src=\"jwplayer.js\"></script>"
        + "<script type=\"text/javascript\" src=\"mobile_workarounds.js\"></script>"
        + "<script type=\"text/javascript\" src=\"html5_provider_mobile.js\"></script>"
        + "<script>jwplayer.key=mk.mtp(\"\");</script></head>"));
    // The manifest URL answered 404: reported, and the bundled core stays.
    TestServer.idleUntil(() -> !errors.isEmpty());
    // The server's bodies map is empty in this test, so every path answers 404 and the update
    // reports this message.
    assertEquals("Invalid HTTP response: 404 Not Found", errors.get(0));
    // The bundled jwplayer.html, recognised by its container element, has not been overwritten by
    // the failed update.
    assertTrue(FileUtils.readFile(coreFile("jwplayer.html")).contains("id=\"container\""));

    // Once loaded, the page is set up with the config.
    WebView webView = view.webView;
    // The shadow WebView never finishes a page by itself, so the test calls the client's
    // onPageFinished directly to trigger setup.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, page.baseUrl);
    // String.valueOf turns a null last script, meaning nothing has been evaluated yet, into "null"
    // so that contains can be called safely.
    TestServer.idleUntil(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("setup("));
    // The config's file URL is written as JSON with each slash escaped as \/.
    assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"file\":\"http:\\/\\/media.test\\/video.mp4\""));
  }

  @Test
  public void updateWithANewerManifestReplacesTheCore() {
    // The manifest is served at this version path under the CDN base, so the view's update request
    // gets a 200 answer.
    String version = "/android/2.1.1/";
    // The manifest is a list of absolute file URLs separated by newlines; the file names are kept
    // and the paths are dropped.
    cdn.bodies.put(version + "manifest", cdn.url("/v2/jwplayer.html") + "\n" + cdn.url("/v2/player.js") + "\n");
    cdn.bodies.put("/v2/jwplayer.html", "<html><head></head><body>new core</body></html>");
    // Defines the mk.mtp function that the injected key line calls.
    cdn.bodies.put("/v2/player.js", "var mk = {mtp: function (k) { return k; }};");

    JWPlayerView view = startPlayer();
    ShadowWebView.LoadDataWithBaseURL page = waitForPage(view);

    // The only script in the new manifest, player.js, is injected into the new page's head with
    // the key line, and a trailing newline is added.
    assertEquals("<html><head><script type=\"text/javascript\" src=\"player.js\"></script>"
        + "<script>jwplayer.key=mk.mtp(\"\");</script></head><body>new core</body></html>\n", page.data);
    assertTrue(coreFile("player.js").isFile());
    // A file of the bundled core that is missing from the new manifest is deleted.
    assertTrue(!coreFile("mobile_workarounds.js").exists());
    assertTrue(errors.isEmpty());
  }
}
