/*
 * Minimal contract for a cached record: it names its URL and is told where its contents were
 * loaded from.
 */
package com.ixvotec.gamebox.base.netimageloader.db;

/**
 * A record the cache store reads and writes.
 */
public interface IDBModel {
    enum InputType {
        Input_From_File, Input_From_Memory
    }

    String getUrl();

    void setInputType(InputType inputType);
}
