/*
 * Joins the strings with glue between neighbours: {"a","b","c"} with "-" gives "a-b-c", and one
 * element comes back without glue.
 */
package com.js.guide.firenze;

public class ArrayJoiner {
    public static String join(String[] array, String glue) {
        final StringBuilder joined = new StringBuilder();
        for (int i = 0, max = array.length; i < max; ++i) {
            if (i > 0) {
                joined.append(glue);
            }
            joined.append(array[i]);
        }
        return joined.toString();
    }
}
