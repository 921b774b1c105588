/*
 * Throttles Runnables per tag. run executes the Runnable only if at least the minimum wait has
 * passed since the last run recorded for that tag; otherwise it throws InterruptedException.
 */
package com.selnetro.framework.util;

import java.util.HashMap;
import java.util.Map;

public class TimeIntervalScheduler {

    /**
     * Static, so every instance built with an equal tag shares one throttle.
     */
    private static Map<String, Long> sTagToLastRunTimestamp = new HashMap<>();

    private long mMinWait;
    private String mTag;

    public TimeIntervalScheduler(String tag, long minWaitMs) {
        mTag = tag;
        mMinWait = minWaitMs;
    }

    public void run(Runnable runnable) throws InterruptedException {
        long now = System.currentTimeMillis();
        long lastRun = Long.MAX_VALUE;

        try {
            // Unboxing a missing entry throws, which leaves lastRun at Long.MAX_VALUE so a first
            // run always passes. Example: last run 1000, now 4000 and a wait of 5000 give 3000,
            // which throws.
            lastRun = (now - sTagToLastRunTimestamp.get(mTag));
        } catch (NullPointerException e) {
            /* never run this time interval scheduler before, go ahead */
        }

        if (lastRun < mMinWait) {
            throw new InterruptedException("Too early for Runnable, tag=" + mTag);
        }

        // Stamped before the Runnable runs, so a run that throws still counts toward the wait.
        sTagToLastRunTimestamp.put(mTag, now);

        runnable.run();
    }

}
