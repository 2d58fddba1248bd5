/*
 * Checks that CheckPoint prints the time between two calls with the same label, and that Timer
 * prints the caller's class, method, line span and elapsed time for each pair of ticks. Both are
 * read from System.out through Output, and Timer.clear runs first so that older ticks can't pair
 * with this test's ticks.
 */
package com.syvelio.at.utils.codetiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.syvelio.at.utils.Output;

class CodeTimingTest {

    @Test
    void checkPointPrintsTimeBetweenTwoCalls() throws Exception {
        try (Output out = new Output()) {
            CheckPoint.checkPoint("load");
            Thread.sleep(50);
            CheckPoint.checkPoint("load");
            // The print may come after the second call returns, so waitFor polls for up to 20 s
            // before the text is matched.
            assertTrue(out.waitFor(" ms]"));
            Matcher m = Pattern.compile("TIME FOR \\[load\\] : \\[(\\d+) ms\\]").matcher(out.text());
            assertTrue(m.find());
            assertTrue(Integer.parseInt(m.group(1)) >= 50);
        }
    }

    @Test
    void timerPrintsFileMethodLinesAndTime() throws Exception {
        Timer.clear();
        try (Output out = new Output()) {
            Timer.tick();
            Thread.sleep(20);
            Timer.tick();
            Timer.tick("shared");
            Thread.sleep(20);
            tickShared();
            Matcher m = Pattern.compile("===#%#<file::CodeTimingTest,method::(\\w+),lines::(\\d+)-(\\d+)>#%#=== (\\d+) ms").matcher(out.text());
            assertTrue(m.find());
            assertEquals("timerPrintsFileMethodLinesAndTime", m.group(1));
            // The second plain tick sits two lines below the first, so the printed span ends two
            // past its start.
            assertEquals(Integer.parseInt(m.group(2)) + 2, Integer.parseInt(m.group(3)));
            assertTrue(Integer.parseInt(m.group(4)) >= 20);
            // The "shared" tag pairs ticks across methods, so the second record names tickShared,
            // where the closing tick was made.
            assertTrue(m.find());
            assertEquals("tickShared", m.group(1));
            Timer.clear();
            out.reset();
            Timer.tick("shared");
            // After clear and reset, a lone tagged tick has no earlier tick to pair with and
            // prints nothing.
            assertEquals("", out.text());
        }
    }

    private static void tickShared() {
        Timer.tick("shared");
    }
}
