/*
 * Refreshes the local core folder from a remote manifest in the background. It reads the current
 * manifest and skips all network work when the last fetch is under 24 hours old and the stored
 * version matches. Otherwise it downloads the new manifest into a temp folder beside the core. It
 * copies entries already present, downloads the rest, swaps the temp folder in, and saves the
 * fetch time and version. Every outcome is an UpdateResult holding file names plus an optional
 * error. Failures carry the old core's names, so the listener can still load the existing core.
 */
package com.longtailvideo.jwplayer.core.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.longtailvideo.jwplayer.R;
import com.longtailvideo.jwplayer.utils.FileDownloader;
import com.longtailvideo.jwplayer.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask for player core update
 */
public final class CoreUpdateTask extends AsyncTask<Void, Void, CoreUpdateTask.UpdateResult> {

    private SharedPreferences prefs;
    private Context context;
    private String manifestUrl;
    private String coreDir;
    private String version;
    private long maxAge;
    private UpdateListener listener;

    public CoreUpdateTask(Context context, String manifestUrl, String coreDir, SharedPreferences prefs, String version, UpdateListener listener) {
        this.context = context;
        this.prefs = prefs;
        this.manifestUrl = manifestUrl;
        this.coreDir = coreDir;
        this.version = version;
        // The product 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int before widening to
        // long.
        this.maxAge = 24 * 60 * 60 * 1000; // 24 hours in ms
        this.listener = listener;
    }

    @Override
    protected final UpdateResult doInBackground(Void... params) {
        // A value of -1 means no fetch has been recorded, which always forces a fetch below.
        long lastCheck = prefs.getLong("lastManifestFetch", -1);
        String currentVersion = prefs.getString("version", null);

        long startTime = System.currentTimeMillis();
        // The manifest is stored under the last segment of its URL, so ".../manifest" is saved as
        // "manifest" inside the core folder.
        String manifestName = fileName(this.manifestUrl);
        String manifestFilePath = this.coreDir + "/" + manifestName;

        List<String> currentFiles = filterManifest(FileUtils.readLines(new File(manifestFilePath)));

        // If core was updated less than maxAge ago, and the version hasn't changed, don't re-fetch
        if (lastCheck != -1L && startTime - lastCheck <= this.maxAge &&
                currentVersion != null && this.version.equals(currentVersion)) {
            return new UpdateResult(fileNames(currentFiles), null);
        }

        // Create temp directory
        String tempDir = new File(this.coreDir).getParentFile().getAbsolutePath() +
                "/jw_tmp_" + System.currentTimeMillis();
        File temp = new File(tempDir);
        if (!temp.mkdirs()) {
            return new UpdateResult(
                    fileNames(currentFiles),
                    this.context.getString(R.string.core_update_fs_error)
            );
        }

        // Download manifest
        String manifestPath = tempDir + "/" + manifestName;
        String downloadError = new FileDownloader(this.manifestUrl, manifestPath, this.context)
                .download();
        if (downloadError != null) {
            FileUtils.deleteRecursively(temp);
            return new UpdateResult(fileNames(currentFiles), downloadError);
        }

        List<String> manifest = filterManifest(FileUtils.readLines(new File(manifestPath)));
        List<String> copyFiles = new ArrayList<String>();
        List<String> downloadFiles = new ArrayList<String>();

        // Bucket files for copying and downloading
        for (String file : manifest) {
            // Entries are compared as whole lines, so only an identical URL counts as cached; a
            // file whose URL changed is downloaded again.
            if (currentFiles.contains(file)) {
                // File is already downloaded; copy it to tmp for creating the new core
                copyFiles.add(file);
            } else {
                // File is not cached; download it to tmp
                downloadFiles.add(file);
            }
        }

        // Copy old files
        for (String file : copyFiles) {
            String fileName = fileName(file);
            String fileSrc = coreDir + "/" + fileName;
            String fileDst = tempDir + "/" + fileName;
            // Reused files are copied by bare name from the old core into the temp folder.
            FileUtils.copyFile(fileSrc, fileDst);
        }

        // Download new files
        for (String file : downloadFiles) {
            String fileName = fileName(file);
            String outputFile = tempDir + "/" + fileName;
            downloadError = new FileDownloader(file, outputFile, this.context).download();

            // Return with error
            if (downloadError != null) {
                FileUtils.deleteRecursively(temp);
                return new UpdateResult(fileNames(currentFiles), downloadError);
            }
        }

        // The temp dir now holds a complete core; swap it in for the old one
        List<String> newCurrentFiles = fileNames(manifest);
        if (!FileUtils.replaceFile(tempDir, coreDir)) {
            FileUtils.deleteRecursively(temp);
            return new UpdateResult(
                    fileNames(currentFiles),
                    this.context.getString(R.string.core_update_fs_error)
            );
        }

        // Persist the fetch time and version
        SharedPreferences.Editor editor = this.prefs.edit();
        // The time saved is startTime, taken before the fetch, so the 24-hour window counts from
        // when this check began.
        editor.putLong("lastManifestFetch", startTime);
        editor.putString("version", this.version);
        editor.apply();

        return new UpdateResult(newCurrentFiles, null);
    }

    @Override
    protected final void onPostExecute(UpdateResult result) {
        if (!this.isCancelled()) {
            // Both callbacks can fire: an error with fallback files calls onError and then
            // onUpdated.
            if (result.error != null) {
                this.listener.onError(result.error);
            }
            if (result.files != null) {
                this.listener.onUpdated(result.files);
            }
        }
    }

    protected final class UpdateResult {
        List<String> files;

        String error;
        public UpdateResult(List<String> files, String error) {
            this.files = files;
            this.error = error;
        }
    }

    public interface UpdateListener {
        void onUpdated(List<String> files);

        void onError(String error);
    }

    /**
     * Maps each manifest entry or path to its last segment, in the same order.
     */
    private static List<String> fileNames(List<String> paths) {
        List<String> fileNames = new ArrayList<String>();
        for (String path : paths) {
            fileNames.add(fileName(path));
        }
        return fileNames;
    }

    /**
     * Returns the substring of a URL after the last slash, or the whole URL if it has none
     *
     * @param url the URL to get the filename from
     * @return the filename
     */
    private static String fileName(String url) {
        // For example, "a/b/c.js" gives "c.js", while a URL ending in a slash gives an empty
        // string.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private static List<String> filterManifest(List<String> manifest) {
        List<String> filteredManifest = new ArrayList<String>();
        for (String file : manifest) {
            // Blank lines and lines starting with '#' are dropped; lines holding only whitespace
            // are kept.
            if (!file.isEmpty() && !file.startsWith("#")) {
                filteredManifest.add(file);
            }
        }
        return filteredManifest;
    }


}
