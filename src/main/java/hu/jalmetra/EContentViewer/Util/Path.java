/*
 * Joins path segments through File, so combine("a", "b", "c") gives a/b/c on Android; with no
 * arguments it returns an empty string.
 */
package hu.jalmetra.EContentViewer.Util;

import java.io.File;

public class Path {
    public static String combine(String... paths)
    {
        if (paths.length == 0)
        {
            return "";
        }

        File combined = new File(paths[0]);

        int i = 1;
        while (i < paths.length)
        {
            combined = new File(combined, paths[i]);
            ++i;
        }

        return combined.getPath();
    }
}
