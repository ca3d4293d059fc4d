/*
 * Downloads a URL to a local file, either synchronously through download() or on a background
 * thread as an AsyncTask whose result onPostExecute ignores. download reports its outcome as a
 * String: null on success, otherwise a localized error message.
 */
package com.longtailvideo.jwplayer.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.longtailvideo.jwplayer.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class FileDownloader extends AsyncTask {
    private String url;
    private String filePath;
    private Context context;
    private DownloadListener listener;

    @Override
    protected final Object doInBackground(Object[] params) {
        return download();
    }

    @Override
    protected final void onPostExecute(Object error) { }


    public FileDownloader(String url, String filePath, Context context) {
        this.url = url;
        this.filePath = filePath;
        this.context = context;
        this.listener = null;
    }

    public final String download() {
        HttpURLConnection connection = null;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.connect();

            // Any status other than 200, redirects included, fails here with a message built from
            // the status code and reason phrase, and no file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return context.getString(
                    R.string.file_download_invalid_http_response,
                    connection.getResponseCode(),
                    connection.getResponseMessage()
                );
            }

            inputStream = new BufferedInputStream(connection.getInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(filePath));

            byte data[] = new byte[1024];
            int count;

            // Copies in 1024-byte chunks until read returns -1 at end of stream; FileOutputStream
            // creates or truncates the file at filePath.
            while ((count = inputStream.read(data)) > 0) {
                outputStream.write(data, 0, count);
            }
            // Closing writes the last buffered bytes; a failure there means an incomplete file.
            outputStream.close();

            // The finally block still runs before this null is returned, disconnecting and closing
            // both streams.
            return null;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            FileUtils.closeQuietly(outputStream, inputStream);
        }

        // Reached only after a caught exception, such as a malformed URL or a network or write
        // failure; any partly written file stays on disk.
        return context.getString(R.string.file_download_error);
    }

    public interface DownloadListener { }
}
