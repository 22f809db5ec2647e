/*
 * Turns per-second byte counts for download and upload into display value and unit pairs, plus
 * their sum, and returns one of the three by label.
 */
package com.quaranor.mac.ipaddress.notificationsettings.classes;

import android.content.Context;

import com.quaranor.mac.ipaddress.R;

import java.text.DecimalFormat;

/**
 * The download and upload speed of one second, in the unit setting: bytes (lbl_Bps) or bits
 * (lbl_bps), each step 1024.
 */
public class InternetSpeed {
    private static final String[] BYTE_UNITS = {"B/s", "KB/s", "MB/s", "GB/s"};
    private static final String[] BIT_UNITS = {"b/s", "Kb/s", "Mb/s", "Gb/s"};

    public HumanSpeed down;
    public HumanSpeed up;
    private final HumanSpeed total;
    private final String lbl_down;
    private final String lbl_up;

    public InternetSpeed(Context context, long downBytes, long upBytes, String speedUnit) {
        // Any unit string other than lbl_bps falls back to bytes.
        boolean in_bits = speedUnit.equals(context.getString(R.string.lbl_bps));
        down = new HumanSpeed(downBytes, in_bits);
        up = new HumanSpeed(upBytes, in_bits);
        total = new HumanSpeed(downBytes + upBytes, in_bits);
        lbl_down = context.getString(R.string.lbl_down);
        lbl_up = context.getString(R.string.lbl_up);
    }

    /**
     * The down or up speed for their labels, the total for anything else.
     */
    public HumanSpeed getHumanSpeed(String speedToShow) {
        if (speedToShow.equalsIgnoreCase(lbl_down)) {
            return down;
        } else if (speedToShow.equalsIgnoreCase(lbl_up)) {
            return up;
        }
        return total;
    }

    public static class HumanSpeed {
        public String speedValue;
        public String speedUnit;

        HumanSpeed(long bytes, boolean in_bits) {
            String[] units = in_bits ? BIT_UNITS : BYTE_UNITS;
            double value = in_bits ? bytes * 8.0 : bytes;
            int step = 0;
            // Divides by 1024 until the value is below 1024 or the last unit is reached. For
            // example, 3,500,000 bytes gives 3417.97, then 3.34, so "3.34 MB/s". In bits,
            // 28,000,000 gives "26.7 Mb/s". Past the GB unit the number simply grows, and a
            // negative count skips the loop and keeps the first unit.
            while (value >= 1024 && step < units.length - 1) {
                value /= 1024;
                step++;
            }
            // The pattern allows at most two decimals, drops trailing zeros and uses no grouping.
            speedValue = new DecimalFormat("##.##").format(value);
            speedUnit = units[step];
        }
    }
}
