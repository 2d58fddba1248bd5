package com.syvelio.at.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Takes what is printed to System.out until closed. */
public class Output extends ByteArrayOutputStream implements AutoCloseable {

    /**
     * Captured when the object is made, so close() restores whatever stream was current then, even
     * another capture.
     */
    private final PrintStream original = System.out;

    public Output() {
        System.setOut(new PrintStream(this, true, StandardCharsets.UTF_8));
    }

    public synchronized String text() {
        return toString(StandardCharsets.UTF_8);
    }

    /** Waits up to 20 s for the text to be printed. */
    public boolean waitFor(String expected) throws InterruptedException {
        // 200 tries of 100 ms give the 20 s limit.
        for (int i = 0; i < 200 && !text().contains(expected); i++) {
            Thread.sleep(100);
        }
        return text().contains(expected);
    }

    @Override
    public void close() {
        System.setOut(original);
    }
}
