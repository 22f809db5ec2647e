/*
 * Runs a draggable overlay window, drawn over other apps, that shows how many bytes the device
 * received, sent and both together in each second. onStartCommand first inflates the layout and
 * applies the visibility preferences in allAboutLayout, then adds the view to the window manager
 * in moveView, so the view exists before it is added. A runnable on a main-thread handler reads
 * the TrafficStats counters and compares each reading with the previous one, which is kept in the
 * baseline fields. It reschedules itself every 1000 ms. The close button stops the service, and
 * onDestroy ends the loops and removes the window.
 */
package com.quaranor.mac.ipaddress;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranor.mac.ipaddress.notificationsettings.StoredPreferencesValue;

import java.text.DecimalFormat;

public class FloatingWindow extends Service {

    private Context mContext;
    private View mView;
    private WindowManager mWindowManager;

    private TextView total_data_floating, download_floating, upload_floating;
    /**
     * Layout parameters shared by moveView, which adds the window with them, and the drag
     * listener, which changes x and y and pushes them back with updateViewLayout.
     */
    WindowManager.LayoutParams mWindowsParams;
    LinearLayout download_rel, upload_rel, total_rel;
    /**
     * Bytes received and sent in the last tick, not running totals; each tick overwrites them.
     */
    double rxBytes, txBytes;
    /**
     * Set in onDestroy to end the idle loop posted in allAboutLayout.
     */
    boolean mStopHandler_floating = false;
    private Handler mHandler_floating = new Handler(Looper.getMainLooper());
    /**
     * Baselines holding the previous cumulative TrafficStats readings; first set in
     * allAboutLayout, then replaced at the end of each tick, so each tick shows only the traffic
     * since the last one.
     */
    private double mStartRX_floating = 0;
    private double mStartTX_floating = 0;
    private Button btn_close;
    private TextView spdtstdownlod_floating, spdtstupload_floating, spdtsttotal_floating;

    private final Runnable mRunnable_floating = new Runnable() {
        public void run() {
            double rxBytes_floating;
            double txBytes_floating;

            // Read once into a local that gives both the delta and the next baseline, so no byte
            // is counted in two ticks.
            rxBytes_floating = TrafficStats.getTotalRxBytes();
            // Delta since the previous reading; with the 1000 ms delay this is roughly bytes per
            // second.
            rxBytes = rxBytes_floating - mStartRX_floating;
            download_floating.setText(new DecimalFormat("##.##").format(rxBytes));
            spdtstdownlod_floating.setText(" bytes");
            // Divides by 1024 while the value reaches 1024, stopping at GB; each level overwrites
            // the text and unit set before it. Example: 3,000,000 bytes gives 2929.69 KB, then
            // 2.86 MB, shown as "2.86" with " MBs". The "##.##" pattern keeps at most two decimals
            // but does not cut integer digits, so 1000 bytes shows "1000".
            if (rxBytes >= 1024) {
                double rxKBytes = rxBytes / 1024;
                download_floating.setText(new DecimalFormat("##.##").format(rxKBytes));
                spdtstdownlod_floating.setText(" KBs");
                if (rxKBytes >= 1024) {
                    double rxMBytes = rxKBytes / 1024;
                    download_floating.setText(new DecimalFormat("##.##").format(rxMBytes));
                    spdtstdownlod_floating.setText(" MBs");
                    if (rxMBytes >= 1024) {
                        download_floating.setText(new DecimalFormat("##.##").format(rxMBytes / 1024));
                        spdtstdownlod_floating.setText(" GBs");
                    }
                }

            }
            mStartRX_floating = rxBytes_floating;


            // Upload follows the same read, delta and rebase steps as download, using the send
            // counter.
            txBytes_floating = TrafficStats.getTotalTxBytes();
            txBytes = txBytes_floating - mStartTX_floating;
            upload_floating.setText(new DecimalFormat("##.##").format(txBytes));
            spdtstupload_floating.setText(" bytes");
            if (txBytes >= 1024) {
                double txKBytes = txBytes / 1024;
                upload_floating.setText(new DecimalFormat("##.##").format(txKBytes));
                spdtstupload_floating.setText(" KBs");
                if (txKBytes >= 1024) {
                    double txMBytes = txKBytes / 1024;
                    upload_floating.setText(new DecimalFormat("##.##").format(txMBytes));
                    spdtstupload_floating.setText(" MBs");
                    if (txMBytes >= 1024) {
                        upload_floating.setText(new DecimalFormat("##.##").format(txMBytes / 1024));
                        spdtstupload_floating.setText(" GBs");
                    }
                }

            }
            // Gets the raw byte deltas, before any scaling, so the total is summed in bytes; it
            // uses only those deltas, so calling it before the TX baseline is replaced changes
            // nothing.
            set_total_text(rxBytes, txBytes, " bytes");
            mStartTX_floating = txBytes_floating;

            // Reschedules itself until onDestroy removes it.
            mHandler_floating.postDelayed(mRunnable_floating, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for inflation, display metrics and toasts in the later methods.
        mContext = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must be set before moveView, which adds the view through it.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        allAboutLayout(intent);
        moveView();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stops the idle loop at its next run and drops the pending tick, so neither keeps posting
        // after the service ends.
        mStopHandler_floating = true;
        mHandler_floating.removeCallbacks(mRunnable_floating);
        // mView is null if the service is destroyed before any start command inflated it.
        if (mView != null)
            mWindowManager.removeView(mView);
        super.onDestroy();
    }

    private void moveView() {

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // TYPE_PHONE serves API 25 and below; newer releases require TYPE_APPLICATION_OVERLAY for
        // windows over other apps. NOT_FOCUSABLE keeps key input with the app below, and
        // NOT_TOUCH_MODAL lets touches outside the overlay pass through to it.
        mWindowsParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // With top-left gravity, x and y are pixel offsets from the top-left corner, which the
        // drag code adds to directly; the window starts 10 px below the top.
        mWindowsParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowsParams.y = 10;
        mWindowManager.addView(mView, mWindowsParams);
        mView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            // Taken when the listener is created, just after addView.
            long startTime = System.currentTimeMillis();

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Ignore touches right after the listener was attached
                if ((System.currentTimeMillis() - startTime) <= 300) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers where the window and the finger were when the press began.
                        initialX = mWindowsParams.x;
                        initialY = mWindowsParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves the window by the finger's travel on screen; raw coordinates are
                        // used because the view itself moves. Example: a press at raw x 100 with
                        // window x 20, dragged to 160, puts the window at x 80.
                        mWindowsParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        mWindowsParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(mView, mWindowsParams);
                        break;
                }
                return false;
            }
        });
    }

    private void allAboutLayout(Intent intent) {
        mView = ((LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ovelay_window, null);
        total_data_floating = mView.findViewById(R.id.total_data_floating);
        spdtsttotal_floating = mView.findViewById(R.id.spdtsttotal_floating);
        download_floating = mView.findViewById(R.id.download_data_floating);
        spdtstdownlod_floating = mView.findViewById(R.id.spdtstdownlod_floating);
        upload_floating = mView.findViewById(R.id.upload_data_floating);
        spdtstupload_floating = mView.findViewById(R.id.spdtstupload_floating);
        btn_close = mView.findViewById(R.id.btn_close);
        download_rel = mView.findViewById(R.id.download_rel);
        upload_rel = mView.findViewById(R.id.upload_rel);
        total_rel = mView.findViewById(R.id.total_rel);

        // Each row shows only when its stored preference is on; hidden rows use GONE so they take
        // no space.
        if (StoredPreferencesValue.getup_vis()) {
            upload_rel.setVisibility(View.VISIBLE);
        } else {
            upload_rel.setVisibility(View.GONE);
        }
        if (StoredPreferencesValue.getdown_vis()) {
            download_rel.setVisibility(View.VISIBLE);
        } else {
            download_rel.setVisibility(View.GONE);
        }
        if (StoredPreferencesValue.gettotal_vis()) {
            total_rel.setVisibility(View.VISIBLE);
        } else {
            total_rel.setVisibility(View.GONE);
        }

        // Replaces the handler from the field initializer; the tick runnable and onDestroy both
        // read this field, so they work on this handler.
        mHandler_floating = new Handler(Looper.getMainLooper());
        // This loop only reschedules itself while mStopHandler_floating is false (until
        // onDestroy); it does no work of its own.
        final Runnable r = new Runnable() {
            public void run() {
                if (!mStopHandler_floating) {
                    mHandler_floating.postDelayed(this, 1000);
                }
            }
        };


        mHandler_floating.post(r);


        // Baselines for the first tick, taken here so the first display, 1000 ms later, covers one
        // second of traffic.
        mStartRX_floating = TrafficStats.getTotalRxBytes();
        mStartTX_floating = TrafficStats.getTotalTxBytes();
        // TrafficStats.UNSUPPORTED means the counters can't be read; in that case the tick is
        // never scheduled and the labels keep their layout text.
        if ((mStartRX_floating == TrafficStats.UNSUPPORTED) || (mStartTX_floating == TrafficStats.UNSUPPORTED)) {
            Toast.makeText(mContext, "Your device does not support traffic stat monitoring!", Toast.LENGTH_SHORT).show();
        } else {
            mHandler_floating.postDelayed(mRunnable_floating, 1000);
        }


        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Static switch on the start screen, which may be null when that screen does not
                // exist; unchecking it keeps it matching the closed window.
                if (StartActivity.indicator_switch != null) {
                    StartActivity.indicator_switch.setChecked(false);
                }
                // stopSelf leads to onDestroy, which removes the window; the stored flag records
                // that the window is off.
                stopSelf();
                StoredPreferencesValue.setFloatingWindowOn(false);
            }
        });
    }

    /**
     * Adds the two deltas and scales the sum with the same 1024 steps as the rows, dividing
     * total_floating in place. Example: 600 received plus 600 sent is 1200 bytes, shown as "1.17"
     * with " KBs".
     */
    public void set_total_text(double rxBytes, double txBytes, String format) {

        double total_floating = (rxBytes + txBytes);

        total_data_floating.setText(new DecimalFormat("##.##").format(total_floating));
        spdtsttotal_floating.setText(" bytes");
        if (total_floating >= 1024) {
            total_floating = total_floating / 1024;
            total_data_floating.setText(new DecimalFormat("##.##").format(total_floating));
            spdtsttotal_floating.setText(" KBs");
            if (total_floating >= 1024) {
                total_floating = total_floating / 1024;
                total_data_floating.setText(new DecimalFormat("##.##").format(total_floating));
                spdtsttotal_floating.setText(" MBs");
                if (total_floating >= 1024) {
                    total_floating = total_floating / 1024;
                    total_data_floating.setText(new DecimalFormat("##.##").format(total_floating));
                    spdtsttotal_floating.setText(" GBs");
                }
            }

        }
    }
}
