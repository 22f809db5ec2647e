/*
 * Fills a screen-info layout with the size class, refresh rate, density and resolution of the
 * default display. Everything is computed once in onCreateView from the activity's WindowManager
 * and the fragment's resources. Each text view is written only if the layout supplied it.
 */
package com.quaranor.mac.ipaddress.deviceinfo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaranor.mac.ipaddress.R;

public class ScreenFragment extends Fragment {

    String screenSizes;
    int screenLayout;
    TextView screenSize, resolution, refreshRate, screenDensity;

    private Context context;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen, container, false);

        // Both are captured together, on the first view creation only.
        if (context == null && activity == null) {
            context = requireContext();
            activity = requireActivity();
        }

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        screenSize = view.findViewById(R.id.screenSize);
        resolution = view.findViewById(R.id.resolution);
        refreshRate = view.findViewById(R.id.refreshValue);
        screenDensity = view.findViewById(R.id.dpi);

        // Masking keeps only the size bits of screenLayout and drops the other flags packed into
        // the same int.
        screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSizes = "Small screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSizes = "Normal screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSizes = "Large screen";
                break;
            // SCREENLAYOUT_SIZE_XLARGE and SCREENLAYOUT_SIZE_UNDEFINED both land here and show
            // this fallback text.
            default:
                screenSizes = "Screen size is neither large, normal or small";
        }

        // These null checks cover a layout that lacks one of the ids; the other views are still
        // filled.
        if (this.screenSize != null) {
            screenSize.setText(screenSizes);
        }

        if (this.refreshRate != null) {
            // The refresh rate is a float, so 60 Hz appears as "60.0" followed by the fps string.
            refreshRate.setText(String.valueOf(display.getRefreshRate()) + getResources().getString(R.string.fps));
        }

        if (this.screenDensity != null) {
            screenDensity.setText(String.valueOf(getResources().getDisplayMetrics().densityDpi) + getResources().getString(R.string.dpi));
        }

        Point size = new Point();

        // getSize fills the Point in pixels; 1080 by 2340, for example, is shown with the px
        // string after each number.
        display.getSize(size);

        if (this.resolution != null) {
            resolution.setText(size.x + getResources().getString(R.string.px) + " x " + size.y + getResources().getString(R.string.px));
        }

        return view;

    }
}
