/*
 * Plain holder that CacheStore.load fills and CacheStore.save writes out. It carries one URL's
 * cached body together with its ETag, its Last-Modified value and its gzip flag.
 */
package com.ixvotec.gamebox.base.netimageloader.db;

/**
 * A cached response body with the validators it was served with. data holds the bytes as
 * received: gzip tells whether they are still compressed.
 */
public class CacheRecord implements IDBModel {
    private String url;
    private byte[] data;
    private String eTag;
    private String lastModified;
    /**
     * When true, data must go through gzip decompression to get the plain body.
     */
    private boolean gzip;
    /**
     * Starts as Input_From_File. CacheStore.load overwrites it with the caller's type before it
     * even checks whether a file exists.
     */
    private InputType inputType = InputType.Input_From_File;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isGzip() {
        return gzip;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }
}
