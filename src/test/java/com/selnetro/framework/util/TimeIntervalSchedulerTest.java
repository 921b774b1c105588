/*
 * Checks that TimeIntervalScheduler runs a tag's task at most once per interval. The tag's last
 * run is shared across instances: a second "sync" within 200 ms throws InterruptedException, even
 * from a new instance, while "upload" runs independently.
 */
package com.selnetro.framework.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TimeIntervalSchedulerTest {

    @Test
    public void aTagRunsAtMostOnceAnInterval() throws Exception {
        List<String> runs = new ArrayList<>();
        TimeIntervalScheduler sync = new TimeIntervalScheduler("sync", 200);

        sync.run(() -> runs.add("sync"));
        assertThrows(InterruptedException.class, () -> sync.run(() -> runs.add("sync")));
        assertThrows(InterruptedException.class,
                () -> new TimeIntervalScheduler("sync", 200).run(() -> runs.add("sync")));
        new TimeIntervalScheduler("upload", 200).run(() -> runs.add("upload"));

        // 250 ms passes the 200 ms interval, so "sync" may run again.
        Thread.sleep(250);
        sync.run(() -> runs.add("sync"));

        assertEquals(List.of("sync", "upload", "sync"), runs);
    }
}
