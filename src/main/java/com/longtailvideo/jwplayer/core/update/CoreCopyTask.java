/*
 * Installs the bundled default core files from raw resources into a "jw_core" folder under the
 * given directory, on a background thread, and tells the listener the outcome on the main thread.
 * doInBackground first deletes leftover "jw_tmp_" folders. It returns early when the core folder
 * already exists, unless a config flag forces a copy. Otherwise it builds the core in a fresh temp
 * folder and swaps it into place only after every file has copied. The result string is null on
 * success or a localized error message otherwise.
 */
package com.longtailvideo.jwplayer.core.update;

import android.content.Context;
import android.os.AsyncTask;

import com.longtailvideo.jwplayer.AppConfig;
import com.longtailvideo.jwplayer.R;
import com.longtailvideo.jwplayer.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * AsyncTask for copying default files into player dir
 */
public final class CoreCopyTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private String dir;
    private CopyListener listener;

    public CoreCopyTask(Context context, String dir, CopyListener listener) {
        this.context = context;
        this.dir = dir;
        this.listener = listener;
    }

    @Override
    protected final String doInBackground(Void... params) {
        // Delete tmp dirs
        File baseDir = new File(this.dir);
        // Folders with the jw_tmp_ prefix are temp builds that were never swapped in, so removing
        // them first keeps stale partial cores from piling up.
        if (baseDir.exists()) {
            for (File file : baseDir.listFiles()) {
                if (file.isDirectory() && file.getName().startsWith("jw_tmp_")) {
                    FileUtils.deleteRecursively(file);
                }
            }
        }

        String coreDir = this.dir + "/jw_core";
        // An existing core is kept as is, and returning null here makes the listener see success;
        // AppConfig.forceCoreCopy overrides this and rebuilds from the bundled files.
        if (!AppConfig.forceCoreCopy && new File(coreDir).exists()) {
            return null;
        }

        // Create temp directory
        String tempDir = this.dir + "/jw_tmp_" + System.currentTimeMillis();
        File temp = new File(tempDir);
        if (!temp.mkdirs()) {
            return this.context.getString(R.string.first_run_file_copy_error);
        }

        // Add files to copy from res/raw to player dir
        Map<Integer, String> files = new HashMap<Integer, String>();
        files.put(R.raw.manifest, "manifest");
        files.put(R.raw.jwplayer_html, "jwplayer.html");
        files.put(R.raw.mobile_workarounds, "mobile_workarounds.js");
        files.put(R.raw.jwplayer, "jwplayer.js");
        files.put(R.raw.html5_provider_mobile, "html5_provider_mobile.js");

        // Copy files from res/raw
        for (Integer id : files.keySet()) {
            boolean success = FileUtils.copyRawResource(
                    this.context,
                    id,
                    tempDir + "/" + files.get(id)
            );
            // The first failed copy discards the whole temp folder, including files already
            // copied, so no half-built core reaches the swap.
            if (!success) {
                FileUtils.deleteRecursively(temp);
                return this.context.getString(R.string.first_run_file_copy_error);
            }
        }

        // The temp dir now holds a complete core; swap it in as the core dir
        if (!FileUtils.replaceFile(tempDir, coreDir)) {
            FileUtils.deleteRecursively(temp);
            return this.context.getString(R.string.first_run_file_copy_error);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(String error) {
        // A cancelled task reports nothing; a null error, including the early-return case, counts
        // as success.
        if (!this.isCancelled()) {
            if (error == null) {
                this.listener.onSuccess();
            } else {
                this.listener.onFailure(error);
            }
        }
    }

    /**
     * Both callbacks run on the main thread from onPostExecute, with exactly one of them called
     * per completed, uncancelled task.
     */
    public interface CopyListener {
        void onSuccess();

        void onFailure(String error);
    }

}
