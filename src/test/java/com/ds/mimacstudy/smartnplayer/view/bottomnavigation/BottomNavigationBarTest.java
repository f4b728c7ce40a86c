/*
 * Checks the callback order of BottomNavigationBar by recording every listener call as a string in
 * one list and comparing the whole list at the end, so the test pins down both which callbacks
 * fire and in what order.
 */
package com.ds.mimacstudy.smartnplayer.view.bottomnavigation;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tab bar as MainActivity drives it: building it selects the first position
 * without a callback (MainActivity shows that page itself), a tap reports the new tab and then
 * the old one, a tap on the current tab reports a reselection, and selectTab(position) reports
 * like a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomNavigationBarTest {

    @Test
    public void tabTapsReachTheListenerInOrder() {
        // Each callback appends its kind and position, so a single list comparison checks the
        // events and their order together.
        final List<String> calls = new ArrayList<>();
        BottomNavigationBar bar = new BottomNavigationBar(ApplicationProvider.getApplicationContext());
        bar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                calls.add("selected " + position);
            }

            @Override
            public void onTabUnselected(int position) {
                calls.add("unselected " + position);
            }

            @Override
            public void onTabReselected(int position) {
                calls.add("reselected " + position);
            }
        });
        bar.setMode(BottomNavigationBar.MODE_SHIFTING);
        for (int i = 0; i < 3; i++) {
            bar.addItem(new BottomNavigationItem(android.R.drawable.ic_menu_view, android.R.string.ok));
        }
        // The bar starts on position 1, so both the later tap on 2 and selectTab(0) move away from
        // the current tab. The empty list right after initialise shows that the starting selection
        // calls no listener.
        bar.setFirstSelectedPosition(1).initialise();
        assertEquals(1, bar.getCurrentSelectedPosition());
        assertEquals(List.of(), calls);

        // The bar's first child holds the tab views in the order they were added. Tapping index 2
        // twice gives a selection first and then a reselection.
        ViewGroup tabs = (ViewGroup) bar.getChildAt(0);
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(2).performClick();
        bar.selectTab(0);

        // Tapping 2 while on 1 gives selected 2 and then unselected 1. The second tap on 2 gives
        // only reselected 2. selectTab(0) gives selected 0 and then unselected 2.
        assertEquals(List.of("selected 2", "unselected 1", "reselected 2", "selected 0", "unselected 2"), calls);
        assertEquals(0, bar.getCurrentSelectedPosition());
    }
}
