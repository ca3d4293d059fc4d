/*
 * Downloads a body served by the local test server into a temporary file and checks each call's
 * result: null on success, and an error message for a failed write, an HTTP 404 and an unreachable
 * address.
 */
package com.longtailvideo.jwplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.longtailvideo.jwplayer.TestServer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloaderTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void downloadsAFileAndReportsHttpErrors() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    File target = new File(folder.getRoot(), "file.js");
    try (TestServer server = new TestServer()) {
      server.bodies.put("/file.js", "core file");

      // A null return means success; the served body "core file" reads back as "core file\n"
      // because readFile ends every line with a newline.
      assertNull(new FileDownloader(server.url("/file.js"), target.getPath(), context).download());
      assertEquals("core file\n", FileUtils.readFile(target));
      assertEquals("a full disk gives an incomplete file", "The file could not be downloaded.",
          new FileDownloader(server.url("/file.js"), "/dev/full", context).download());

      assertEquals("Invalid HTTP response: 404 Not Found",
          new FileDownloader(server.url("/missing.js"), target.getPath(), context).download());
    }
    // This call runs after the server is closed, and the test expects nothing to answer on this
    // local port, so the connection fails and the generic message comes back.
    assertEquals("The file could not be downloaded.",
        new FileDownloader("http://127.0.0.1:1/x", target.getPath(), context).download());
  }
}
