/*
 * Chains the core setup into page loading through two callbacks. When the copy task succeeds,
 * onSuccess starts an update task against a manifest URL built from the SDK version. When that
 * task reports its file list, onUpdated builds the page from the core's html template and js files
 * and loads it into the player's webview. Errors from either task are passed to the js bridge.
 */
package com.longtailvideo.jwplayer.core.update;

import android.content.Context;

import com.longtailvideo.jwplayer.core.PlayerBridge;
import com.longtailvideo.jwplayer.core.jsinterfaces.JsEventBridge;
import com.longtailvideo.jwplayer.license.LicenseHelper;
import com.longtailvideo.jwplayer.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Manages updating the local player core and loads its html page, with the core's
 * js files and the license key injected, into the player's webview.
 */
public final class CoreUpdateController implements CoreUpdateTask.UpdateListener, CoreCopyTask.CopyListener {

    public Context context;
    private PlayerBridge player;
    private JsEventBridge jsBridge;
    private String sdkVersion;

    /**
     * Direct path to player folder in files subdirectory of app
     */
    public String playerDir;

    public CoreUpdateTask updateTask;
    public CoreCopyTask copyTask;

    public CoreUpdateController(Context context, PlayerBridge player, JsEventBridge jsBridge, String sdkVersion) {
        this.context = context;
        this.player = player;
        this.jsBridge = jsBridge;
        // The core lives in the jw_core subfolder of this path, and the update task creates its
        // temp folders beside that subfolder.
        this.playerDir = context.getFilesDir() + "/jwplayer";
        this.sdkVersion = sdkVersion;
    }

    @Override
    public final void onSuccess() {
        // The jwplayer.cdn.base system property can override the host; with sdkVersion "X", the
        // final URL ends in "/android/X/manifest".
        String baseUrl = System.getProperty("jwplayer.cdn.base", "https://cdn.example") + "/android/#SDK_VERSION#/";
        String manifestUrl = baseUrl.replace("#SDK_VERSION#", this.sdkVersion) + "manifest";

        // The "JW_CORE" preferences keep the last fetch time and version across launches, and
        // passing sdkVersion lets a version change force a re-fetch.
        this.updateTask = new CoreUpdateTask(
                this.context,
                manifestUrl,
                this.playerDir + "/jw_core",
                context.getSharedPreferences("JW_CORE", Context.MODE_PRIVATE),
                this.sdkVersion,
                this
        );
        this.updateTask.execute();
    }

    @Override
    public final void onFailure(String error) {
        this.jsBridge.dispatchError(error);
    }

    @Override
    public final void onUpdated(List<String> files) {
        // This path is rebuilt from the player's context rather than from playerDir, so it names
        // the folder the update task wrote only when both contexts share a files dir.
        String coreDir = this.player.context.getFilesDir().getAbsolutePath() + "/jwplayer/jw_core";
        String baseUrl = "file://" + coreDir + "/";

        // The first .html file of the core is the page template
        String htmlFile = null;
        for (String file : files) {
            if (file.endsWith(".html")) {
                htmlFile = file;
                break;
            }
        }
        String html = FileUtils.readFile(new File(coreDir + "/" + htmlFile));

        // Inject every .js file of the core into the page head
        for (String file : files) {
            if (file.endsWith(".js")) {
                // Each replace puts the new tag just before the closing head tag, after any tags
                // added earlier, so scripts appear in the order of the files list.
                html = html.replace("</head>", "<script type=\"text/javascript\" src=\"" + file + "\"></script></head>");
            }
        }
        // The license script goes in last, after every core script tag, so it runs once those
        // scripts have loaded.
        html = html.replace("</head>",
                "<script>jwplayer.key=mk.mtp(\"" + LicenseHelper.getLicenseKey(this.player.context)
                + "\");</script></head>");
        this.player.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", "about:blank");
    }

    /**
     * onError can be followed by onUpdated with the old core's files, so an error here does not
     * stop the page from loading.
     */
    @Override
    public final void onError(String error) {
        this.jsBridge.dispatchError(error);
    }
}
