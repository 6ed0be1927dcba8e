/*
 * Declares the contract for a cleaning engine, together with the constants and plain value types
 * it exchanges: mode, state, type and flag codes, per-package targets carrying memory statistics,
 * and a listener. scanTargets and clean both take that listener, which receives progress and
 * results and is asked whether the work should be cancelled. Callers read the engine's own
 * progress through getState and isRunning, and end it with stop and release.
 */
package com.ixvotec.gamebox.cleancloud;

import java.util.Collection;

public interface CleanEngine {

    class CleanMode {
        public static final int MODE_QUICK = 0;
        public static final int MODE_NORMAL = 1;
        public static final int MODE_DEEP = 2;
        public static final int MODE_CUSTOM = 3;
    }

    class CleanState {
        public static final int STATE_IDLE = 0;
        public static final int STATE_SCANNING = 1;
        public static final int STATE_CLEANING = 2;
        public static final int STATE_DONE = 3;
    }

    class CleanType {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_CACHE = 1;
        public static final int TYPE_APK = 2;
        public static final int TYPE_RESIDUAL = 3;
        public static final int TYPE_AD = 4;
        public static final int TYPE_LOG = 5;
        public static final int TYPE_TEMP = 6;
        public static final int TYPE_THUMB = 7;
        public static final int TYPE_OTHER = 8;

        /**
         * Lists every type code in order, so TYPE_TABLE[i] equals i for each of the nine codes.
         */
        public static final int[] TYPE_TABLE = {
                TYPE_NONE,
                TYPE_CACHE,
                TYPE_APK,
                TYPE_RESIDUAL,
                TYPE_AD,
                TYPE_LOG,
                TYPE_TEMP,
                TYPE_THUMB,
                TYPE_OTHER };
    }

    class CleanFlags {
        public static final int FLAG_NONE = 0;
        public static final int FLAG_CACHE = 1;
        /**
         * Each flag is a single bit, so flags combine with OR; for example FLAG_CACHE | FLAG_FORCE
         * is 5.
         */
        public static final int FLAG_RESIDUAL = 1 << 1;
        public static final int FLAG_FORCE = 1 << 2;
    }

    class CleanFlagUtil {
        /**
         * True when the cache bit is set; otherwise, and only when isForceClean is true, the
         * residual bit counts instead. Flags 2 (residual only) give false normally and true when
         * forced, and the FLAG_FORCE bit itself is never examined.
         */
        public static boolean hasFlag(int flags, boolean isForceClean) {
            boolean hasCache = (flags & CleanFlags.FLAG_CACHE) != 0;
            if (!hasCache && isForceClean) {
                hasCache = (flags & CleanFlags.FLAG_RESIDUAL) != 0;
            }
            return hasCache;
        }
    }

    class CleanItem implements Cloneable {
        public static final int FLAG_ENABLED = 1;

        public String packageName = null;
        public int count = 0;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

    }

    class CleanTarget {
        public String packageName = null;
        public int score = 0;
        public int state = 0;
        public int count = 0;
        public boolean forced = false;
        public MemUsageStats memStats = null;
        public Object payload = null;

        /**
         * Any one of three conditions is enough to skip a target: a state of -1, a zero count, or
         * the forced mark.
         */
        public boolean shouldSkip() {
            return (state == -1 || count == 0 || forced);
        }

    }

    class MemUsageStats {
        public int minMemUsage = 0;
        public int maxMemUsage = 0;
        public int avgMemUsage = 0;
        public int defaultMemUsage = 0;
        public boolean isUseDefaultMemUsage = false;
        public boolean hasSample = false;
        public int sampleCount = 0;

        /**
         * Prefers the sampled average and falls back to the default when the average is zero or
         * negative; for example, avg 0 and default 40 give 40.
         */
        public int getEstimatedMemUsage() {
            return avgMemUsage > 0 ? avgMemUsage : defaultMemUsage;
        }

        @Override
        public String toString() {
            // Prints only the average, the default and the default-usage switch; the min, max and
            // sample fields are left out.
            StringBuilder sb = new StringBuilder("[");
            sb.append("mAvgMemUsage:").append(avgMemUsage).append("\n");
            sb.append("mDefaultMemUsage:").append(defaultMemUsage).append("\n");
            sb.append("mIsUseDefaultMemUsage:").append(isUseDefaultMemUsage)
                    .append("]");

            return sb.toString();
        }
    }

    interface CleanListener {
        void onProgress(int progress);

        void onResult(int resultVersion, Collection<CleanTarget> targets,
                boolean isCleanNoCache);

        boolean isCancelled();
    }

    int getState();

    Collection<CleanTarget> scanTargets(Collection<String> packages,
            boolean forceRefresh, CleanListener listener);

    boolean clean(Collection<String> packages, CleanListener listener);

    int estimateMemUsage(long timeBias, boolean buildInMemUsage);

    void stop();

    void release();

    void setMode(int mode);

    boolean isRunning();

}
