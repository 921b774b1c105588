/*
 * Checks that BogoMips.getAsFloat matches the first bogomips line, in any case, of the host's
 * /proc/cpuinfo; it needs a machine with that file.
 */
package com.selnetro.framework.util;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class BogoMipsTest {

    @Test
    public void theFigureIsTheMachinesFirstBogoMipsLine() throws Exception {
        // /proc/cpuinfo spells it "bogomips" on x86 and "BogoMIPS" on Arm
        String line = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream()
                .filter(l -> l.toLowerCase().startsWith("bogomips")).findFirst().get();

        // The figure is the trimmed text after the colon, compared with zero tolerance.
        assertEquals(Float.parseFloat(line.substring(line.indexOf(':') + 1).trim()),
                BogoMips.getAsFloat(), 0f);
    }
}
