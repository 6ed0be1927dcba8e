/*
 * Callback for one request, keyed by its request id, that gets progress reports while the request
 * runs and then the finished Response.
 */
package com.ixvotec.gamebox.base.netimageloader;

public interface ResponseListener {
    void onResponse(int requestId, Response response);

    /**
     * phase 0 start, 1 upload, 2 download, 3 finish.
     */
    void onProgress(int phase, int requestId, long transferred, long total);
}
