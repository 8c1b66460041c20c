// Stand-in for the CI server's class of the same name, which is not available here.
package hudson;

import java.util.Locale;

public final class Functions {

    private Functions() {
    }

    /** A size such as "7 B" or "1.5 KB", in steps of 1024. */
    public static String humanReadableByteSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < 3) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f %s", value, new String[] {"KB", "MB", "GB", "TB"}[unit]);
    }
}
