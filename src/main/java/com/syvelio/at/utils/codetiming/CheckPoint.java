/*
 * Times the span between two calls with the same name: checkPoint stamps the time and starts a
 * thread whose run stores the stamp under the name, or, if one is already stored, prints the
 * difference and removes it.
 */
package com.syvelio.at.utils.codetiming;

import java.util.HashMap;

public class CheckPoint implements Runnable {

    private static HashMap<String, Long> timeMap = new HashMap<String, Long>();
    private Long time;
    private String name;

    public CheckPoint(Long time, String name) {
        super();
        this.time = time;
        this.name = name;
    }

    @Override
    public void run() {

        if (timeMap.containsKey(name)) {
            long t = time - timeMap.get(name);
            System.out.println("TIME FOR [" + name + "] : [" + (t < 0 ? -t : t) + " ms]");
            timeMap.remove(name);
        } else {
            timeMap.put(name, time);
        }
    }

    public static void checkPoint(String name) {
        long t = System.currentTimeMillis();
        new Thread(new CheckPoint(t, name)).start();
    }

}
