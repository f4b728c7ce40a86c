/*
 * Shows a swipeable guide with a circle page indicator and a close button that finishes the
 * screen. While setting up, it also calls OrientationHelper.setFirstPlayerGuide with false.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ds.mimacstudy.smartnplayer.R;

public class PlayerGuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_guide);
        init();
    }

    private void init() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter must be set before setupWithViewPager, which reads its page count.
        viewPager.setAdapter(new GuidePagerAdapter(getApplicationContext(), getSupportFragmentManager(), 1));

        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.circle_indicator);
        circleIndicator.setupWithViewPager(viewPager);

        // close
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Runs on every creation, whether or not the user pages through or closes the guide.
        OrientationHelper.setFirstPlayerGuide(getApplicationContext(), false);
    }
}
