/*
 * Lists the values a network request is built from, answered by each NetworkTask subclass.
 * ImageTask, for example, answers GET, STREAM, cacheable and raw data.
 */
package com.ixvotec.gamebox.base.netimageloader;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * What a request sends: NetworkTask's subclasses answer these.
 */
public interface RequestSpec {
    String getUrl();

    Request.RequestMethod getRequestMethod();

    Request.ContentType getContentType();

    List<NameValuePair> getHeaders();

    String getBody();

    boolean isCacheable();

    /**
     * True when the body is to be kept as bytes, as images need.
     */
    boolean needRawData();

    int getConnectTimeout();

    int getSocketTimeout();
}
