/*
 * Shuts down the pool of the given ExecutorClass, but only if the pool is not already shut down.
 * It sets cancel, stops new tasks, and checks every 100 ms until running tasks end. It then drops
 * the pool reference.
 */
package org.egret.android.util;

import org.egret.egretframeworknative.e;

class ExecutorClass$1
        implements Runnable
{
    final ExecutorClass executorClass;

    ExecutorClass$1(ExecutorClass paramExecutorClass) {
        executorClass = paramExecutorClass;
    }

    public void run()
    {
        if (!executorClass.pool.isShutdown())
        {
            executorClass.cancel = true;
            e.b("ExecutorClass", "> shut down");
            executorClass.pool.shutdown();
            // An interrupt is only printed and the loop keeps waiting, so this runnable returns
            // only after the pool has terminated.
            while (!executorClass.pool.isTerminated()) {
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            }
            e.b("ExecutorClass", "< shut down");
            executorClass.pool = null;
        }
    }
}
