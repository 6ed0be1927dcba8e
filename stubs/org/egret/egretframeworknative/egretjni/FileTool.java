/*
 * Stand-in for the Egret runtime's file helper (no registry serves it): deletes a folder.
 */
package org.egret.egretframeworknative.egretjni;

import java.io.File;

public class FileTool {

    /**
     * Deletes the folder and all it holds; true when it is gone.
     */
    public static boolean DeleteFolder(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
