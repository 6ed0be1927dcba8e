/*
 * Decides which extras a crash report gathers by searching the exception's cause chain. Each
 * question walks the chain from the outer exception down to its innermost cause.
 */
package com.ixvotec.gamebox.base.crash;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import java.util.concurrent.TimeoutException;

/**
 * Which extra information a crash report needs, by the kind of exception in its cause chain.
 */
class ExceptionClassifier {

    private static boolean hasCause(Throwable ex, Class<?> type) {
        // isInstance also matches subclasses. A cause that points to itself ends the walk, and a
        // null ex gives false.
        for (Throwable t = ex; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Running out of memory and timeouts depend on what the other threads were doing.
     */
    static boolean needsAllThreadStacks(Throwable ex) {
        return hasCause(ex, OutOfMemoryError.class) || hasCause(ex, TimeoutException.class);
    }

    /**
     * Database errors are explained by what the system logged before them.
     */
    static boolean needsLogcat(Throwable ex) {
        // SQLiteFullException extends SQLiteException, so a full database is left out here and
        // reported through needsExtraDiagnostics instead.
        return hasCause(ex, SQLiteException.class) && !hasCause(ex, SQLiteFullException.class);
    }

    /**
     * A full disk: the report gets the storage figures.
     */
    static boolean needsExtraDiagnostics(Throwable ex) {
        if (hasCause(ex, SQLiteFullException.class)) {
            return true;
        }
        for (Throwable t = ex; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // Searches every message in the chain for the errno name or its text, e.g. "write
            // failed: ENOSPC (No space left on device)".
            if (t.getMessage() != null && (t.getMessage().contains("ENOSPC") || t.getMessage().contains("No space left"))) {
                return true;
            }
        }
        return false;
    }
}
