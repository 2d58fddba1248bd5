package com.syvelio.at.utils.string;

public class StringUtils {

    /**
     * Fills the {0}, {1}, ... places of the pattern with the values, in order.
     */
    public static String inject(String pattern, String[] values) {
        for (int i = 0; i < values.length; i++) {
            pattern = pattern.replace("{" + i + "}", values[i]);
        }
        return pattern;
    }
}
