/*
 * Abstract fragment pager adapter that keeps fragment state and only passes the FragmentManager to
 * its superclass.
 */
package com.prirara.view.indicator;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class FragmentListPageAdapter extends FragmentStatePagerAdapter {

    public FragmentListPageAdapter(FragmentManager fm) {
        super(fm);
    }

}
