/*
 * Turns a byte count into a short label, dividing by 1024 at each unit step and always printing a
 * dot as the decimal point.
 */
package formatter;

import java.util.Locale;

/**
 * 文件大小显示，如 512B、1.5kB、2.3MB、1.20GB
 */
public class FileSizeFormatter {
    public static String format(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            // For example, 1536 bytes gives 1536 / 1024 = 1.5, which prints as 1.5kB.
            return String.format(Locale.US, "%.1fkB", size / 1024f);
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }
}
