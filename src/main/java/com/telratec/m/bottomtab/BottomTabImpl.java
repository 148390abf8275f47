/*
 * Describes a checkable bottom tab that exposes a view id and reports check-state changes to a
 * single listener.
 */
package com.telratec.m.bottomtab;

import android.widget.Checkable;

public interface BottomTabImpl extends Checkable {
    public interface OnCheckedChangeListener {
        public void onCheckedChanged(BottomTabImpl view, boolean isChecked);
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener);

    int getId();
}
