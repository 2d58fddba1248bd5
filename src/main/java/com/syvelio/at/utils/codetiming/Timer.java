/*
 * Times code by pairing tick calls under one key, which is either given or made from the calling
 * file name and method name read from a stack frame. The first tick for a key only records its
 * time and line. Each later tick that comes at least minPeriod ms after the recorded time prints
 * the file, method, line span and elapsed ms, then starts a new span. clear resets all of this
 * state.
 */
package com.syvelio.at.utils.codetiming;

import java.util.HashMap;

/**
 * NOT THREAD SAFE!!!
 */
public class Timer {

    private static HashMap<String, Long> time = new HashMap<String, Long>();
    private static HashMap<String, Integer> number = new HashMap<String, Integer>();

    public static void tick() {
        logging(null);
    }

    public static void tick(String key) {
        logging(key);
    }

    public static void clear() {
        time = new HashMap<String, Long>();
        number = new HashMap<String, Integer>();
        minPeriod = 1;
    }

    private static long minPeriod = 1;

    private static void logging(String k) {

        Long now = System.currentTimeMillis();

        try {
            throw new Exception();
        } catch (Exception e) {
            // Frame 0 is logging and frame 1 is tick, so frame 2 is the caller; cutting at the
            // first dot turns Foo.java into Foo.
            String fileName = e.getStackTrace()[2].getFileName().substring(0, e.getStackTrace()[2].getFileName().indexOf('.'));

            String methodName = e.getStackTrace()[2].getMethodName();

            Integer lineNumber = e.getStackTrace()[2].getLineNumber();

            String key;

            if (k == null)
                key = fileName + methodName;
            else
                key = k;

            if (time.containsKey(key)) {

                Long elapsed = now - time.get(key);

                if (elapsed >= minPeriod) {
                    System.out.println("===#%#<file::" + fileName + ",method::" + methodName + ",lines::" + number.get(key) + "-" + lineNumber + ">#%#=== " + elapsed + " ms");
                    time.put(key, now);
                    number.put(key, lineNumber);
                } else if (elapsed == 0) {
                    number.put(key, lineNumber);
                }
            } else {
                time.put(key, now);
                number.put(key, lineNumber);
            }
        }
    }

}
