/*
 * Seeds a database file the first time it is needed by copying a file shipped in the app's assets.
 */
package com.ixvotec.gamebox.gamedb;

import com.ixvotec.gamebox.core.GameBoxManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GameDbHelper {

    /**
     * Copies the database shipped in the assets under assetName to path, unless a file is already
     * there. Without such an asset nothing is copied and the database starts empty.
     */
    public static boolean prepareDatabase(String path, String assetName) {
        File target = new File(path);
        if (target.exists()) {
            // An existing file is never overwritten, so the asset is copied at most once for each
            // path.
            return true;
        }
        try {
            InputStream in = GameBoxManager.getAppContext().getAssets().open(assetName);
            try {
                // Creates the missing parent directories so the output stream can open the file.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            // Removes a partly written file; otherwise the exists check above would keep it as the
            // database on every later call.
            target.delete();
            return false;
        }
    }
}
