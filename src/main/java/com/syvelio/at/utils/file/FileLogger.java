/*
 * Buffers log lines in a queue and appends them to a file from a timer thread. The constructor
 * schedules the instance at a fixed rate. log calls only enqueue and raise a ready flag. Each
 * timer run that sees the flag drains the whole queue into the file and stamps every line with the
 * time it is written.
 */
package com.syvelio.at.utils.file;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

public class FileLogger extends TimerTask {

    private String path;
    private ConcurrentLinkedQueue<String> logQueue;
    private boolean isReady;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private Semaphore busy;

    public FileLogger(String path, long period) {

        this.logQueue = new ConcurrentLinkedQueue<>();
        this.isReady = false;
        this.path = path;
        this.busy = new Semaphore(1);

        Timer timer = new Timer();

        timer.scheduleAtFixedRate(this, 1, period);
    }

    public void log(String log) {
        this.logQueue.add(log);
        this.setReady(true);
    }

    public void log(Throwable e) {
        this.logQueue.add(getException(e));
        this.setReady(true);
    }

    protected static String getException(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    @Override
    public void run() {
        // tryAcquire skips the run instead of waiting if an earlier drain still holds the permit.
        if (isReady && busy.tryAcquire()) {
            try {

                // Cleared before draining, so a message queued during the drain raises the flag
                // again and a later run picks it up.
                this.setReady(false);

                PrintWriter pw = new PrintWriter(new FileWriter(path, true));

                for (; !logQueue.isEmpty();) {
                    pw.append("[" + sdf.format(new Date()) + "]:" + logQueue.poll() + "\n");

                }
                pw.flush();
                pw.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                busy.release();
            }

        }
    }

    private synchronized void setReady(boolean value) {
        isReady = value;
    }
}
