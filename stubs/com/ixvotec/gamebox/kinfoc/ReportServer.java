// Stand-in of the infoc report server, whose address and protocol aren't known: it takes the
// reports the uploader hands it and keeps them, one line each, in files/infoc/received.txt.
package com.ixvotec.gamebox.kinfoc;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class ReportServer {
    private final Context context;

    public ReportServer(Context context) {
        this.context = context;
    }

    /**
     * True when the reports were stored.
     */
    public boolean receive(String reports) {
        try {
            File file = new File(context.getFilesDir(), "infoc/received.txt");
            file.getParentFile().mkdirs();
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                writer.write(reports);
            } finally {
                writer.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
