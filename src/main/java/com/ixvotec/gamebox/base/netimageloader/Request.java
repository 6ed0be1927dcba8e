/*
 * A plain holder for one HTTP request's settings, filled through setters. A new instance is a GET
 * with JSON content type, no headers, and cacheable, progressEnabled and needRawData all false.
 */
package com.ixvotec.gamebox.base.netimageloader;

import org.apache.http.NameValuePair;

import java.util.List;

public class Request {
    public enum RequestMethod {
        GET, POST
    }

    /**
     * STREAM marks a binary body such as an image; ImageTask asks for it.
     */
    public enum ContentType {
        JSON, XML, STREAM
    }

    private String url;
    private String body;
    private RequestMethod method = RequestMethod.GET;
    private ContentType contentType = ContentType.JSON;
    /**
     * Kept by reference, so later changes to the caller's list show here.
     */
    private List<NameValuePair> headers;
    private boolean cacheable;
    private boolean progressEnabled;
    private boolean needRawData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public void setHeaders(List<NameValuePair> headers) {
        this.headers = headers;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isProgressEnabled() {
        return progressEnabled;
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    /**
     * Follows RequestSpec's naming rather than the usual is- prefix for a boolean getter.
     */
    public boolean needRawData() {
        return needRawData;
    }

    public void setNeedRawData(boolean needRawData) {
        this.needRawData = needRawData;
    }
}
