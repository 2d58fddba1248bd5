/*
 * Writes log entries tagged with their caller to the console, to date-named files, or to both.
 * File targets are patterns such as Default_Logger[yyyy MMM].log, where the bracketed part is
 * formatted with the current date to give the file name. getStream caches one appending UTF-8
 * writer per pattern and swaps it when the formatted name changes. print finds the caller through
 * a fixed stack depth, so each public logging method must call print directly.
 */
package com.syvelio.at.utils.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Log {

    private static String DEFAULT_NAME = "Default";

    private static String DEFAULT_DATE_PATTERN = "yyyy MMM";
    private static String START_PATTERN = "_Logger[";
    private static String END_PATTERN = "].log";

    /**
     * Built once at class load; with yyyy MMM the compiled name, and so the file, changes each
     * month.
     */
    public static String DEFAULT_LOG_FILE_PATTERN = getLogFilePattern(DEFAULT_NAME, DEFAULT_DATE_PATTERN);
    private static HashMap<String, StringWriterTuple> streamCache = new HashMap<String, StringWriterTuple>();

    // Index 0: private print method
    // Index 1: public logging method (toFile, toConsole, multiMode)
    // Index 2: calling method
    private static int depth = 2;

    /**
     * Mode values
     */
    public static int CONSOLE = 1; //0b0001
    public static int FILE = 2;    //0b0010

    /**
     * Builds the log file name pattern from a system name and a date pattern.
     */
    public static String getLogFilePattern(String systemName, String datePattern) {
        return systemName + START_PATTERN + datePattern + END_PATTERN;

    }

    /**
     * A Wrapper Around print(). Prints to console or a file or both based on
     * mode.
     */
    public static void multiMode(String pattern, int mode, Object... arguments) {
        // Modes are bit flags, so CONSOLE | FILE (3) writes to both and 0 writes nothing.
        if ((mode & CONSOLE) > 0) {
            // A new console writer is made per call; print flushes it but never closes it.
            print(new OutputStreamWriter(System.out), arguments);
        }
        if ((mode & FILE) > 0) {
            print(getStream(pattern), arguments);
        }
    }

    /**
     * logs the given message to the desired log file.
     */
    public static void toFile(String pattern, Object... arguments) {
        print(getStream(pattern), arguments);
    }

    /**
     * logs the given message to console.
     */
    public static void toConsole(Object... arguments) {
        print(new OutputStreamWriter(System.out), arguments);
    }

    private static Writer getStream(String pattern) {
        String currentName = compilePattern(pattern);
        if (streamCache.containsKey(pattern)) {
            StringWriterTuple ns = streamCache.get(pattern);
            // When the compiled name differs from the stored one, for example after the month in
            // the default pattern rolls over, the old writer is closed (close errors are ignored)
            // and a new one is opened.
            if (!currentName.equals(ns.name)) {
                try {
                    ns.stream.close();
                } catch (IOException e) {
                }
                ns.stream = newStream(currentName); // opening new stream
            }
        } else {
            streamCache.put(pattern, new StringWriterTuple(currentName, newStream(currentName)));
        }

        return streamCache.get(pattern).stream;
    }

    private static Writer newStream(String fileName) {
        File f = new File(fileName);
        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%% LOG_FILE_PATH: %%%%%%%%%%%%%%%%%%%%%%%%%%\n" + f.getAbsolutePath());

        try {
            return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f.getAbsolutePath(), true), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure null is returned and cached; print then fails on write and only prints the
        // stack trace.
        return null;
    }

    private static String compilePattern(String pattern) {
        String result = "Logger.log";
        try {
            // If END_PATTERN is absent, end is -1 and substring throws, so the fallback name
            // Logger.log is returned; an invalid date pattern falls back the same way.
            int begin = pattern.indexOf(START_PATTERN) + START_PATTERN.length();
            int end = pattern.indexOf(END_PATTERN);

            // first keeps everything up to and including the opening bracket, so the result keeps
            // the system name and the brackets around the formatted date.
            String first = pattern.substring(0, begin);
            String second = pattern.substring(begin, end);
            SimpleDateFormat sdf = new SimpleDateFormat(second);

            String compiled = sdf.format(new Date());
            result = first + compiled + END_PATTERN;
        } catch (Exception e) {
            System.out.println(pattern);
            e.printStackTrace();
        }
        return result;
    }

    private static void print(Writer out, Object... arguments) {
        String className = "";
        String methodName = "";
        int lineNumber = 0;
        Date date = new Date();
        try {
            try {
                throw new Exception();
            } catch (Exception e) {
                className = e.getStackTrace()[depth].getClassName();
                methodName = e.getStackTrace()[depth].getMethodName();
                lineNumber = e.getStackTrace()[depth].getLineNumber();
            }

            // Each entry is this header, then one tab-indented line per argument numbered from 1,
            // then the header again; two arguments give four lines.
            String outputString = "@%@%@<" + date + ">@%@%@ " + className + "::" + methodName + "[line#" + lineNumber + "]";

            out.write(outputString + " arguments:\n");
            for (int i = 0; i < arguments.length; i++) {
                out.write("\t[" + (i + 1) + "]" + arguments[i] + "\n");
            }
            out.write(outputString + "\n");
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
