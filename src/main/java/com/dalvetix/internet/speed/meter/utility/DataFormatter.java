package com.dalvetix.internet.speed.meter.utility;

/**
 * Shows an amount in KB as KB, MB or GB, in steps of 1000.
 */
public class DataFormatter {

    public static String formatData(long kilobytes) {
        if (kilobytes < 1000) {
            return kilobytes + " KB";
        }
        if (kilobytes < 1000000) {
            // 999 stays "999 KB", 1500 gives "1.50 MB", 2500000 gives "2.50 GB"; the decimal
            // separator follows the default locale.
            return String.format("%.2f MB", kilobytes / 1000.0);
        }
        return String.format("%.2f GB", kilobytes / 1000000.0);
    }

    public static String formatSize(long kilobytes) {
        return formatData(kilobytes);
    }
}
