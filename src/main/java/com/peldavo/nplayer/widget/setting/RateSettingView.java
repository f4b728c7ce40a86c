/*
 * Shows a popup whose plus and minus buttons step the player's subtitle delay in tenths of a
 * second while held. Each button's touch listener keeps its own timer and working value, reading
 * the current delay from the player on every press. A Timer fires at once and then every 200 ms,
 * and each tick is posted through mHandler so that the step and the text update run on the
 * handler's thread. On release or cancel the timer stops, and the last value is written to the
 * player and shown again.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.widget.IMediaController;

import java.util.Timer;
import java.util.TimerTask;

public class RateSettingView extends DragPopupView {

	private IMediaController.MediaPlayerControl mMediaPlayerControl;

	/**
	 * Shows the delay in seconds with two decimals, e.g. 0.3 as "0.30 s"; setRate writes a
	 * different format into the same view.
	 */
	private TextView mTextDelay;

	private View mBtnClose;

	private View mBtnPlus;

	private View mBtnMinus;

	/**
	 * Bound to the looper of the thread that builds the view; timer ticks are sent there before
	 * they touch the TextView.
	 */
	private Handler mHandler = new Handler();

	public View getBtnMinus() {
		return mBtnMinus;
	}

	public View getBtnPlus() {
		return mBtnPlus;
	}

	public RateSettingView(Context context, IMediaController.MediaPlayerControl mediaPlayerControl) {
		super(context);

		mMediaPlayerControl = mediaPlayerControl;
		init();
	}

	protected void init() {
		super.init();

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.rate_setting_view, this);

		mTextDelay = (TextView)findViewById(R.id.text_rate);
		mBtnClose = findViewById(R.id.btn_rate_setting_close);
		mBtnPlus = findViewById(R.id.btn_rate_plus);
		mBtnMinus = findViewById(R.id.btn_rate_minus);

		// The first text comes from the current subtitle delay, before any button is touched.
		mTextDelay.setText(String.format("%.2f s", mMediaPlayerControl.getSubtitleDelay()));

		mBtnPlus.setOnTouchListener(new OnTouchListener() {

			private Timer mTimer;
			// Working delay for this button, seeded from the player on each press and advanced by
			// every tick.
			private double mRate;
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					mRate = mMediaPlayerControl.getSubtitleDelay();
					mTimer = new Timer();
					// A delay of 0 makes the first step happen on the press itself, and a held
					// button then steps five times a second.
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									rateUp();
								}
							});
						}
					}, 0, 200);


					// Returning true for ACTION_DOWN keeps the following UP or CANCEL events
					// coming to this listener.
					return true;
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mTimer != null) {
						// purge() drops cancelled tasks from the queue and cancel() stops the
						// timer's thread; the next press makes a new Timer.
						mTimer.purge();
						mTimer.cancel();
						mTimer = null;
					}


					// Writes the last stepped value again so the player ends on what the text
					// shows.
					mMediaPlayerControl.setSubtitleDelay(mRate);

					mTextDelay.setText(String.format("%.2f s", mRate));

					return true;
				}
				return false;
			}

			// An exact tenth still moves a full step: 0.3 gives floor(4.05) / 10 = 0.4, and the
			// extra 0.05 absorbs float error such as 2.9999999 becoming 4.0499999.
			private void rateUp()
			{
				// Moves up to the next tenth, e.g. 0.27 becomes floor(3.75) /
				// 10 = 0.3.
				mRate = Math.floor(mRate * 10d + 1.05d) / 10d;

				mMediaPlayerControl.setSubtitleDelay(mRate);

				mTextDelay.setText(String.format("%.2f s", mRate));
			}
		});

		mBtnMinus.setOnTouchListener(new OnTouchListener() {

			private Timer mTimer;

			// Kept apart from the plus button's value; both are seeded from the player on every
			// press, so switching buttons continues from the stored delay.
			private double mRate;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					mRate = mMediaPlayerControl.getSubtitleDelay();
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									rateDown();
								}
							});
						}
					}, 0, 200);


					return true;
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mTimer != null) {
						mTimer.purge();
						mTimer.cancel();
						mTimer = null;
					}


					mMediaPlayerControl.setSubtitleDelay(mRate);

					mTextDelay.setText(String.format("%.2f s", mRate));

					return true;
				}
				return false;
			}

			// An exact tenth moves down a full step: 0.3 gives ceil(1.95) / 10 = 0.2.
			private void rateDown()
			{
				// Moves down to the next tenth, e.g. 0.27 becomes
				// ceil(1.65) / 10 = 0.2, and -0.27 becomes -0.3. Adding 0 turns -0.0 into 0.0.
				mRate = Math.ceil(mRate * 10d - 1.05d) / 10d + 0.0d;

				mMediaPlayerControl.setSubtitleDelay(mRate);

				mTextDelay.setText(String.format("%.2f s", mRate));
			}
		});
	}

	/**
	 * Shows a playback rate with one decimal and an x prefix, e.g. 1.25 as "x1.3", in the text
	 * view that otherwise shows the delay.
	 */
	public void setRate(double rate)
	{
		mTextDelay.setText(String.format("x%.1f", rate));
	}
}
