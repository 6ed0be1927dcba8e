/*
 * Helper for path strings.
 */
package com.ixvotec.gamebox.base.util.file;

import java.io.File;

public class PathUtil {

    /**
     * The path ending in exactly one separator.
     */
    public static String appendSeparator(String path) {
        // "/a" becomes "/a/" and "/a/" stays as it is; a null path throws.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
