/*
 * Full-screen host for a PlayerFragment: it places the fragment in video_container, hands it key
 * events and the back press, and keeps the navigation bar hidden. The launch intent is kept and
 * exposed through the package-private getLaunchIntent. Navigation hiding uses
 * WindowInsetsController on Android 11 and later, and system UI flags on older versions.
 */
package com.ds.mimacstudy.smartnplayer.cdn;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.mimacstudy.smartnplayer.R;

import logging.Logger;

public class IntroPlayerFragmentActivity extends AppCompatActivity {
    private Intent launchIntent = null;
    private PlayerFragment fragment = null;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (fragment != null) {
                // The fragment sees the event first, but its result is ignored and normal dispatch
                // still runs; any exception it throws is swallowed.
                fragment.dispatchKeyEvent(event);
            }
        } catch (Exception e) {
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity by itself; only the fragment's
        // handler reacts.
        try {
            if (fragment != null) {
                fragment.onBackPressedHandler();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_introplayer);
        // The transaction is only scheduled here, so the fragment attaches after onCreate returns,
        // when launchIntent is already set.
        addVideoFragment();
        launchIntent = getIntent();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Before Android 11, whenever the full-screen bit is clear in a visibility change, the
            // immersive sticky flags are applied again so the navigation bar hides once more.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        Logger.v("ID-SYSTEM option:" + option);
                        getWindow().getDecorView().setSystemUiVisibility(option);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        Logger.v("ID-0705 Act onResume");

        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hideSystemUi();
        } else {
            // Older versions get only the hide-navigation flag on resume; the listener from
            // onCreate adds the immersive flags when visibility changes.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private void hideSystemUi() {
        Logger.v("ID-0928 hideSystemUI");
        WindowInsetsController controller = getWindow().getInsetsController();
        controller.hide(WindowInsets.Type.navigationBars());
        // A swipe shows the bars only briefly, after which they hide again.
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    private void addVideoFragment() {
        fragment = new PlayerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.video_container, fragment).commitAllowingStateLoss();
    }

    Intent getLaunchIntent() {
        return launchIntent;
    }
}
