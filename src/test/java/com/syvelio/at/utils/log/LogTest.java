/*
 * Checks the format Log writes: a record that names the calling class, method and line and lists
 * each argument numbered from 1. toFile writes the record to a file named with today's date, while
 * toConsole and multiMode with CONSOLE print it to System.out.
 */
package com.syvelio.at.utils.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.syvelio.at.utils.Output;

class LogTest {

    private static final String CALLER = "com.syvelio.at.utils.log.LogTest::";

    @Test
    void toFileWritesCallerAndArgumentsToTheDatedFile() throws Exception {
        String pattern = Log.getLogFilePattern("target/LogTest", "yyyyMMdd");
        Log.toFile(pattern, "first", 2);
        // The expected name adds _Logger[today as yyyyMMdd].log to the prefix given to
        // getLogFilePattern.
        Path file = Path.of("target/LogTest_Logger[" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "].log");
        String text = Files.readString(file);
        Files.delete(file);
        // (?s) lets .* cross line breaks; the record opens with a bracketed marker and the caller,
        // lists the arguments tab-indented as [1]first and [2]2, and then a closing marker
        // follows.
        assertTrue(text.matches("(?s)@%@%@<[^>]+>@%@%@ " + CALLER + "toFileWritesCallerAndArgumentsToTheDatedFile\\[line#\\d+\\] arguments:\n"
                + "\t\\[1\\]first\n\t\\[2\\]2\n@%@%@.*"), text);
    }

    @Test
    void toConsoleAndMultiModePrintTheCaller() throws Exception {
        try (Output out = new Output()) {
            Log.toConsole("hello");
            Log.multiMode(Log.DEFAULT_LOG_FILE_PATTERN, Log.CONSOLE, "again");
            String text = out.text();
            assertTrue(text.contains(CALLER + "toConsoleAndMultiModePrintTheCaller[line#"), text);
            assertTrue(text.contains("\t[1]hello\n"), text);
            assertTrue(text.contains("\t[1]again\n"), text);
        }
    }
}
