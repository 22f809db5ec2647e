/*
 * These tests build InternetSpeed from download bytes, upload bytes and a unit label, then check
 * the value and unit text of the chosen HumanSpeed. Worked numbers: each step up is a factor of
 * 1024, so 1536 × 1024 bytes shows "1.5 MB/s". In bits the bytes are first multiplied by 8, so 125
 * bytes shows "1000 b/s" and 128 bytes reaches 1024 bits, "1 Kb/s". Gigabytes are the top step, so
 * 2048 GB is not carried any higher. Total adds down and up: 1024 + 512 bytes gives "1.5 KB/s".
 */
package com.quaranor.mac.ipaddress.notificationsettings.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.quaranor.mac.ipaddress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InternetSpeedTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String shown(long bytes, int unit) {
        InternetSpeed.HumanSpeed speed = new InternetSpeed(context, bytes, 0, context.getString(unit)).down;
        return speed.speedValue + " " + speed.speedUnit;
    }

    @Test
    public void bytesStepUpEvery1024UpToGigabytes() {
        assertEquals("1023 B/s", shown(1023, R.string.lbl_Bps));
        assertEquals("1 KB/s", shown(1024, R.string.lbl_Bps));
        assertEquals("1.5 MB/s", shown(1536L * 1024, R.string.lbl_Bps));
        assertEquals("2048 GB/s", shown(2048L * 1024 * 1024 * 1024, R.string.lbl_Bps));
    }

    @Test
    public void bitsAreTheBytesTimesEight() {
        assertEquals("1000 b/s", shown(125, R.string.lbl_bps));
        assertEquals("1 Kb/s", shown(128, R.string.lbl_bps));
        assertEquals("12 Mb/s", shown(1536L * 1024, R.string.lbl_bps));
    }

    @Test
    public void speedToShowPicksDownUpOrTotal() {
        InternetSpeed speed = new InternetSpeed(context, 1024, 512, context.getString(R.string.lbl_Bps));
        assertSame(speed.down, speed.getHumanSpeed(context.getString(R.string.lbl_down)));
        assertSame(speed.up, speed.getHumanSpeed(context.getString(R.string.lbl_up)));
        assertEquals("1.5 KB/s", speed.getHumanSpeed(context.getString(R.string.lbl_total)).speedValue
                + " " + speed.getHumanSpeed("anything").speedUnit);
    }
}
