/*
 * Streams one zip file to the crash report server over HttpURLConnection and reports whether the
 * server answered 200. The address comes from StoragePaths, which picks the region from the locale
 * and can redirect uploads to the host's own server.
 */
package com.ixvotec.gamebox.base.util.upload;

import com.ixvotec.gamebox.base.util.system.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a zip of crash logs to the report server of the user's region: a POST of the file to
 * the server's upload address with the remote folder and file name as parameters.
 */
public class ZipUploader {

    static String getUploadUrl() {
        // The region is decided first; toServer may then swap the scheme and host for the host's
        // configured server while keeping the path.
        return StoragePaths.toServer(StoragePaths.isDomestic() ? "https://st.dp.stats.example/Api/upload"
                : "https://us.st.dp.stats.example/Api/upload");
    }

    /**
     * True when the server took the file (HTTP 200).
     */
    public static boolean upload(String name, String remoteDir, File file) {
        HttpURLConnection conn = null;
        try {
            // Both parameters are URL-encoded as UTF-8, so folder and file names with spaces or
            // symbols survive the query string.
            URL url = new URL(getUploadUrl() + "?dir=" + URLEncoder.encode(remoteDir, "UTF-8")
                    + "&name=" + URLEncoder.encode(name, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/zip");
            // Fixed-length streaming sends the body as it is written, with the file's current
            // length as Content-Length, instead of buffering the whole zip in memory; the file
            // must not change size while it is being sent.
            conn.setFixedLengthStreamingMode(file.length());
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            // Reading the response code completes the request; any status other than 200 counts as
            // failure.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // Every error, from a malformed URL to a 30-second timeout, ends as false rather than
            // an exception.
            return false;
        } finally {
            if (conn != null) {
                // Releases the connection whether or not the upload worked.
                conn.disconnect();
            }
        }
    }
}
