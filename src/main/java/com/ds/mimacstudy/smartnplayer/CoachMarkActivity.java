/*
 * Shows a CoachMarkView guide in the mode taken from the "mode" intent extra, and closes when
 * btn_coach is pressed. While it starts, it records in AppConfig that the guide for that mode has
 * been seen, so the flag is set even if the user never taps close. The MODE_ constants are the
 * values callers put in that extra.
 */
package com.ds.mimacstudy.smartnplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.mimacstudy.smartnplayer.view.CoachMarkView;

import common.AppConfig;

public class CoachMarkActivity extends AppCompatActivity
{
	CoachMarkView coachMarkView;

	private int mode = MODE_WALKTHROUGHS;

	public static final int MODE_WALKTHROUGHS = 0;

	public static final int MODE_LCTR = 1;

	public static final int MODE_FAVORITES = 2;

	public static final int MODE_FOCUS = 3;
	
	public static final int MODE_STUDY_INFO = 5;
	
	public static final int MODE_TIMELINE = 6;
	
	public static final int MODE_PUSH = 7;

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_mark);

		coachMarkView = (CoachMarkView) findViewById(R.id.coachmark_view);
		ImageButton btn = (ImageButton) findViewById(R.id.btn_coach);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// A missing extra falls back to the walkthrough.
		mode = getIntent().getIntExtra("mode", MODE_WALKTHROUGHS);	
		
		// Only the walkthrough swaps the close button's background image.
		if(mode == MODE_WALKTHROUGHS)
			btn.setBackgroundResource(R.drawable.btn_close_wt);

		coachMarkView.setMode(mode);

		// 모드별 최초 실행 완료 표시
		if (mode == MODE_WALKTHROUGHS)
		{
			AppConfig.getInstance().setFirstLaunchFinished();
		}
		else if (mode == MODE_LCTR)
		{
			AppConfig.getInstance().setFirstLctrFinished();
		}
		else if (mode == MODE_FOCUS)
		{
			AppConfig.getInstance().setFirstFocusFinished();
		}
		else if (mode == MODE_TIMELINE)
		{
			AppConfig.getInstance().setFirstTimelineFinished();
		}
		else if (mode == MODE_FAVORITES)
		{
			AppConfig.getInstance().setFirstFavoritesFinished();
		}
		else if (mode == MODE_PUSH)
		{
			// MODE_STUDY_INFO and any value not listed match no branch, so nothing is recorded for
			// them.
			AppConfig.getInstance().setFirstPushFinished();
		}
	}
}
