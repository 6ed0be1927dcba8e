/*
 * Builds a crash key from the innermost cause's class name and its frames' class and method names.
 * The key is their CRC32 as a decimal string.
 */
package com.ixvotec.gamebox.base.crash;

import java.util.zip.CRC32;

/**
 * The dump key names a crash by where it happened, so the same crash gets the same key on every
 * device: the CRC32 of the root cause's class and the frames of its stack.
 */
class DumpKeyGenerator {

    static String generate(Throwable ex) {
        Throwable root = ex;
        // The walk stops at a cause that is itself, so a self-referencing chain does not loop.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        StringBuilder text = new StringBuilder(root.getClass().getName());
        for (StackTraceElement element : root.getStackTrace()) {
            // Line numbers and the message are left out, so only a change of class or method names
            // changes the key.
            text.append('\n').append(element.getClassName()).append('.').append(element.getMethodName());
        }
        CRC32 crc32 = new CRC32();
        crc32.update(text.toString().getBytes());
        return Long.toString(crc32.getValue());
    }
}
