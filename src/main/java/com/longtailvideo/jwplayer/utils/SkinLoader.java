package com.longtailvideo.jwplayer.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.longtailvideo.jwplayer.utils.listeners.SkinListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Loads skin CSS from a URL or an app asset and reports it together with the name found in it.
 * skinName stays "" when no ".jw-skin-" marker is found.
 */
public final class SkinLoader extends AsyncTask {
    private Context context;
    private String skinName = "";
    private SkinListener listener;

    @Override
    protected final Object doInBackground(Object[] params) {
        // params must be a String[] whose first entry is the location.
        String url = ((String[])params)[0];

        // The "http" prefix covers both http and https; anything else is treated as an asset path.
        if (url.startsWith("http")) {
            return fetchSkinFromUrl(url);
        } else {
            return loadSkinFromAssets(url);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        String skin = (String)result;

        if (!isCancelled()) {
            // A cancelled task never notifies the listener.
            listener.onSkinLoaded(skinName, skin);
        }
    }

    public SkinLoader(Context context, SkinListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private String fetchSkinFromUrl(String url) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String skin = "";

        // Open the URL; the stream is closed on every path
        try (InputStream is = new URL(url).openStream()) {
            // Read everything, then take the skin name from the whole text, so a marker and its
            // brace may arrive in different chunks
            byte[] buffer = new byte[1024];
            int n;

            while ((n = is.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }

            skin = new String(baos.toByteArray(), "UTF-8");

            if (skin.contains(".jw-skin-")) {
                // 9 is the length of ".jw-skin-", so ".jw-skin-seven {" yields "seven". Only
                // the first match is used.
                String skinLine = skin.substring(skin.indexOf(".jw-skin-") + 9);
                skinName = skinLine.substring(0, skinLine.indexOf("{")).trim();
            }
        } catch (Exception ex) { }

        // Any failure returns "" and is not reported.
        return skin;
    }

    private String loadSkinFromAssets(String url) {
        String line = "";

        // The asset stream is closed on every path
        try (InputStream is = context.getAssets().open(url)) {
            StringBuilder sb = new StringBuilder();

            boolean found = false;

            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            // Write list content back to string
            while ((line = br.readLine()) != null) {
                // Unlike URL loading, the marker must start the line.
                if (!found && line.startsWith(".jw-skin-")) {
                    // The brace may stand on the next line; the name then runs to the line's end.
                    int brace = line.indexOf("{");
                    skinName = line.substring(line.indexOf(".jw-skin-") + 9, brace < 0 ? line.length() : brace).trim();
                    found = true;
                }

                // Lines are joined without newlines.
                sb.append(line);
            }

            br.close();
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return line;
    }
}
