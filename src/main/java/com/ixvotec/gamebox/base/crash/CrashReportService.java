/*
 * Sends one HTTP request to a crash-report URL away from the caller's thread. submitReport hands
 * the URL, mapped by StoragePaths.toServer, to this IntentService. onHandleIntent checks the
 * action and that the URL is not empty. A new thread then opens the connection, reads the response
 * code and disconnects. The response is not acted on, and failures are only printed.
 */
package com.ixvotec.gamebox.base.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvotec.gamebox.base.util.system.StoragePaths;
import com.ixvotec.gamebox.core.GameBoxManager;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Sends a crash report request to the given url on a background thread.
 */
public class CrashReportService extends IntentService {
    public static final String ACTION_CRASH_REPORT = "com.ixvotec.gamebox.crash.report";
    public static final String EXTRA_URL = "extra_url";

    public CrashReportService() {
        super("CrashReportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (ACTION_CRASH_REPORT.equals(action)) {
            final String url = intent.getStringExtra(EXTRA_URL);
            if (!TextUtils.isEmpty(url)) {
                // onHandleIntent already runs on the IntentService worker thread. The extra thread
                // lets onHandleIntent return while the request is still in progress.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendRequest(url);
                    }
                });
                thread.start();
            }
        }
    }

    private void sendRequest(String url) {
        HttpURLConnection conn = null;
        try {
            URL given = new URL(url);
            // The parameter values go as they are (an app name may hold spaces): quote them.
            URL crashUrl = new URL(new URI(given.getProtocol(), null, given.getHost(), given.getPort(),
                    given.getPath(), given.getQuery(), null).toASCIIString());
            conn = (HttpURLConnection) crashUrl.openConnection();
            // Connecting and reading each get 30 seconds, that is 30 * 1000 ms.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (conn != null) {
                // getResponseCode is what actually sends the request and waits for the reply. Both
                // branches then do nothing.
                switch (conn.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void submitReport(String url) {
        Context context = GameBoxManager.getAppContext();
        Intent intent = new Intent();
        intent.setClass(context, CrashReportService.class);
        intent.setAction(CrashReportService.ACTION_CRASH_REPORT);
        // The service receives the URL as returned by StoragePaths.toServer, not the value passed
        // in.
        intent.putExtra(CrashReportService.EXTRA_URL, StoragePaths.toServer(url));
        context.startService(intent);
    }
}
