/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, which no registry serves here.
 * Written from the app's calls alone: the content goes above a SlidingMenu, the menu layout behind
 * it.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    /**
     * Puts the inflated layout above the menu, so both are in the activity's view tree.
     */
    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, null));
        super.setContentView(getSlidingMenu());
    }

    /**
     * Inflates the menu layout behind the content.
     */
    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }
}
