/*
 * Stand-in for the RMSwitch library (not served by any registry): a switch view whose observers
 * hear of the flips the user makes (a tap or a drag), not of setChecked calls made by code.
 */
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends Switch {

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private final List<RMSwitchObserver> observers = new ArrayList<>();
    private boolean toggled;

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    /** A tap ends in toggle(), through performClick. */
    @Override
    public void toggle() {
        super.toggle();
        toggled = true;
        notifyObservers();
    }

    /** A drag sets the new state inside the touch handling itself. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean before = isChecked();
        toggled = false;
        boolean handled = super.onTouchEvent(event);
        if (!toggled && isChecked() != before) {
            notifyObservers();
        }
        return handled;
    }

    private void notifyObservers() {
        for (RMSwitchObserver observer : new ArrayList<>(observers)) {
            observer.onCheckStateChange(this, isChecked());
        }
    }
}
