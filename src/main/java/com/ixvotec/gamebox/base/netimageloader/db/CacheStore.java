/*
 * Reads and writes one CacheRecord per URL at the path CachePathResolver gives, in a fixed binary
 * layout: ETag and Last-Modified as modified UTF-8 strings, a gzip boolean, a four-byte length,
 * then the body bytes. load and save are synchronized on the one shared instance, so this class
 * never reads a file while it is half written.
 */
package com.ixvotec.gamebox.base.netimageloader.db;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps cache records on disk: the file holds the ETag, Last-Modified, the gzip flag and the
 * body.
 */
public class CacheStore {
    private static final CacheStore instance = new CacheStore();

    public static CacheStore getInstance() {
        return instance;
    }

    /**
     * Fills the record for its URL; with nothing stored, the record keeps no data.
     */
    public synchronized void load(Context context, CacheRecord record, IDBModel.InputType inputType) throws IOException {
        // The input type is set first, so it is recorded even when no file exists and the method
        // returns early.
        record.setInputType(inputType);
        File file = new File(CachePathResolver.getInstance().getCachePath(context, record.getUrl()));
        if (!file.isFile()) {
            return;
        }
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            record.setETag(in.readUTF());
            record.setLastModified(in.readUTF());
            record.setGzip(in.readBoolean());
            // Fields must be read in exactly the order save writes them. A short or corrupt file
            // throws EOFException or another IOException to the caller, and any fields read before
            // the failure stay set on the record.
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            record.setData(data);
        } finally {
            in.close();
        }
    }

    public synchronized void save(Context context, CacheRecord record) throws IOException {
        File file = new File(CachePathResolver.getInstance().getCachePath(context, record.getUrl()));
        // Creates netcache/ on the first save. FileOutputStream then truncates any older file for
        // this URL.
        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeUTF(record.getETag());
            // A null Last-Modified is stored as an empty string, so after a save and a load the
            // record holds "" rather than null.
            out.writeUTF(record.getLastModified() == null ? "" : record.getLastModified());
            out.writeBoolean(record.isGzip());
            out.writeInt(record.getData().length);
            out.write(record.getData());
        } finally {
            out.close();
        }
    }
}
