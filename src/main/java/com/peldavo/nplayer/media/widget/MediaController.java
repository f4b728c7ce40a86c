/*
 * Provides the on-screen playback controls for the player. It inflates a layout, finds its child
 * views by string tag and wires one shared click listener, a seek-bar listener, playback-rate
 * press handlers and A-B repeat buttons, all of which act on the player through
 * getMediaPlayerControl() and getABRepeatControl(). Player state reaches it through onInfo, which
 * starts or stops a 100 ms Timer; that Timer posts a Runnable to the Handler created in init, and
 * the Runnable refreshes the time labels, seek bars and playlist buttons. Shuffle, list-repeat,
 * A-B mode and rotation changes arrive as NotificationCenter posts handled by an inner Observer,
 * which init registers and close removes. onResume and onPause pair a battery receiver, and
 * showSystemInfo starts a separate one-second clock timer.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavo.common.widget.IconTextView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotchHelper;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.OnTouchPressListener;
import com.peldavo.nplayer.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends IMediaController, from which it inherits the listener fields (mOnRepeatListener,
 * mOnCloseListener, mOnLockListener, mOnSeekBarChangeListener), mHWDecoderControl, mVideoView and
 * the UNIT_FORWARD_SECOND / UNIT_BACKWARD_SECOND step sizes that init fills in.
 */
@SuppressLint("NewApi")
public class MediaController extends IMediaController {

	/**
	 * Called by the settings menu entry after the menu layout has been hidden and before
	 * mOnMenuClickListener receives the same click.
	 */
	public interface OnShowSettingListener {
		void onShow();
	}

	/**
	 * Called by the forward and backward buttons before the seek, with the current position and
	 * the already clamped target, both in milliseconds.
	 */
	public interface OnSeekingListener {
		void onForward(double curPos, double value);
		void onBackward(double curPos, double value);
	}

	public static final String ON_LOCK_MODE_CHANGED = "onLockModeChanged";

	public static final String TAG_LINEAR_LAYOUT1 = "2000";
	
	/**
	 * Each TAG_ constant is matched by findViewWithTag in init against the tag of a view in the
	 * inflated layout, so a renamed constant needs the same change in every layout passed in; a
	 * tag the layout lacks leaves its field null.
	 */
	public static final String TAG_BTN_PLAY = "TAG_BTN_PLAY";
	public static final String TAG_TEXT_CUR_TIME = "TAG_TEXT_CUR_TIME";
	public static final String TAG_TEXT_TOTAL_TIME = "TAG_TEXT_TOTAL_TIME";
	public static final String TAG_TEXT_TIME = "TAG_TEXT_TIME";
	public static final String TAG_SEEK_BAR = "TAG_SEEK_BAR";
	public static final String TAG_TEXT_BATTERY_STATUS = "TAG_TEXT_BATTERY_STATUS";
	public static final String TAG_IMAGE_BATTERY_STATUS = "TAG_IMAGE_BATTERY_STATUS";
	public static final String TAG_IMAGE_BATTERY_USB = "TAG_IMAGE_BATTERY_USB";
	public static final String TAG_BTN_FORWARD = "TAG_BTN_FORWARD";
	public static final String TAG_BTN_BACKWARD = "TAG_BTN_BACKWARD";
	public static final String TAG_BTN_TOGGLE = "TAG_BTN_TOGGLE";
	public static final String TAG_BTN_LOCK_ORIENTATION = "3007";

	public static final String TAG_BTN_PLAY_LIST = "TAG_BTN_PLAY_LIST";
	public static final String TAG_BTN_PREV_FILE = "TAG_BTN_PREV_FILE";
	public static final String TAG_BTN_NEXT_FILE = "TAG_BTN_NEXT_FILE";
	public static final String TAG_BTN_LOCK_UI = "TAG_BTN_LOCK_UI";

	public static final String TAG_BTN_MENU_AB_REPEAT = "TAG_BTN_MENU_AB_REPEAT";
	public static final String TAG_CHECKBOX_MENU_AB_REPEAT = "TAG_CHECKBOX_MENU_AB_REPEAT";
	public static final String TAG_BTN_REPEAT_START = "TAG_BTN_REPEAT_START";
	public static final String TAG_BTN_REPEAT_END = "TAG_BTN_REPEAT_END";
	public static final String TAG_BTN_SHUFFLE = "TAG_BTN_SHUFFLE";
	public static final String TAG_BTN_MEDIA_LIST_REPEAT = "TAG_BTN_MEDIA_LIST_REPEAT";

	public static final String TAG_BTN_PLAYBACKRATE_PLUS = "TAG_BTN_PLAYBACKRATE_PLUS";
	public static final String TAG_BTN_PLAYBACKRATE_MINUS = "TAG_BTN_PLAYBACKRATE_MINUS";
	public static final String TAG_TEXT_PLAYBACKRATE = "TAG_TEXT_PLAYBACKRATE";

	public static final String TAG_PLAYBACKRATE_LAYOUT = "TAG_PLAYBACKRATE_LAYOUT";
	public static final String TAG_REPEAT_LAYOUT = "TAG_REPEAT_LAYOUT";
	public static final String TAG_LOCK_UI_LAYOUT = "TAG_LOCK_UI_LAYOUT";
	public static final String TAG_UNLOCK_UI_LAYOUT = "TAG_UNLOCK_UI_LAYOUT";
	public static final String TAG_LOCK_UI_SEEK_BAR = "TAG_LOCK_UI_SEEK_BAR";

	public static final String TAG_BTN_UNLOCK = "TAG_BTN_UNLOCK";
	public static final String TAG_TOP_BAR_LAYOUT = "TAG_TOP_BAR_LAYOUT";
	public static final String TAG_MEDIA_PLAYER_PLAY_LIST = "TAG_MEDIA_PLAYER_PLAY_LIST";
	public static final String TAG_TEXT_FILE_NAME = "TAG_TEXT_FILE_NAME";
	public static final String TAG_BTN_CLOSE = "TAG_BTN_CLOSE";
	public static final String TAG_BTN_OPEN_MENU = "TAG_BTN_OPEN_MENU";
	public static final String TAG_MENU_LAYOUT = "TAG_MENU_LAYOUT";
	public static final String TAG_DECODER_TYPE_LAYOUT = "TAG_DECODER_TYPE_LAYOUT";
	public static final String TAG_DECODER_TYPE_HW = "TAG_DECODER_TYPE_HW";
	public static final String TAG_DECODER_TYPE_SW = "TAG_DECODER_TYPE_SW";
	public static final String TAG_DECODER_TYPE_ANDROID = "TAG_DECODER_TYPE_ANDROID";

	public static final String TAG_BTN_MENU_DRILL_MODE = "TAG_BTN_MENU_DRILL_MODE";
	public static final String TAG_BTN_MENU_PLAY = "TAG_BTN_MENU_PLAY";
	public static final String TAG_BTN_MENU_BOOKMARK = "TAG_BTN_MENU_BOOKMARK";
	public static final String TAG_BTN_MENU_REPEAT = "TAG_BTN_MENU_REPEAT";
	public static final String TAG_BTN_MENU_SCREEN = "TAG_BTN_MENU_SCREEN";
	public static final String TAG_BTN_MENU_SETTING = "TAG_BTN_MENU_SETTING";
	public static final String TAG_BTN_MENU_CLOSE = "TAG_BTN_MENU_CLOSE";
	public static final String TAG_BTN_MENU_DECODER_TYPE = "TAG_BTN_MENU_DECODER_TYPE";
	public static final String TAG_TEXT_PLAY_TIME = "TAG_TEXT_PLAY_TIME";

	/**
	 * Log tag, also used by the inner observer and listeners through the outer instance.
	 */
	public final String TAG = "MediaController";

	private OnShowSettingListener mOnShowSettingListener;
	
	/**
	 * Each view field below is filled once in init by tag lookup and is null when the inflated
	 * layout has no view with that tag.
	 */
	private View mButtonPlay;
	private SeekBar mSeekBar;
	private TextView mTextCurTime;
	private TextView mTextTotalTime;
	private TextView mTextTime;
	private TextView mTextBatteryStatus;
	private ImageView mImageBattery;
	private ImageView mImageUSB;
	private View mBtnForward;
	private View mBtnBackward;
	private View mBtnLockOrientation;
	private View mBtnToggle;

	private View mBtnPlayList;
	private View mBtnPrevFile;
	private View mBtnNextFile;
	private View mTextLockUI;

	private View mBtnMenuABRepeat;
	/**
	 * Mirrors the A-B repeat state: showRepeatUI checks it and hideRepeatUI unchecks it.
	 */
	private CheckBox mCheckBoxMenuABRepaet;
	private View mBtnRepeatStart;
	private View mBtnRepeatEnd;
	private View mBtnShuffle;
	private View mBtnMediaListRepeat;
	private View mRepeatLayout;

	private View mBtnPlaybackRatePlus;
	private View mBtnPlaybackRateMinus;
	private TextView mTextPlaybackRate;

	private View mLockUILayout;
	private View mUnlockUILayout;

	private View mBtnUnlock;
	private View mTopLayout;
	/**
	 * Toggled by the playlist button and hidden by its own close callback, by the back key and
	 * when playback stops.
	 */
	private MediaPlayerListView mMediaPlayListView;
	private View mTextClose;
	private TextView mTextFileName;
	private View mTextOpenMenu;
	private View mMenuLayout;
	private View mDecoderTypeLayout;
	private TextView mBtnMenuDecoderType;
	private View mBtnMenuSetting;
	private View mBtnMenuClose;

	private TextView mTextPlayTime;

	/**
	 * The progress bar inside the lock layout; its touch listener consumes every event, so the bar
	 * only displays position and cannot be dragged.
	 */
	private SeekBar mSeekBarLockUI;

	/**
	 * Non-null exactly while the progress timer runs, because startTimer assigns it and stopTimer
	 * nulls it; the BUFFERING_END branch of onInfo tests it to decide whether to refresh the time
	 * label itself.
	 */
	private Timer mTimer;
	/**
	 * Receives mTimerRunnable from the Timer thread, so the view updates run on the thread that
	 * created this Handler in init.
	 */
	private Handler mTimerHandler;
	/**
	 * Each tick re-syncs the playlist-dependent buttons and then pushes the current position
	 * through setCurrentTime, which needs a player control to be set.
	 */
	private Runnable mTimerRunnable = new Runnable() {
		public void run() {
			updateMediaControllerButton();
			
	    	setCurrentTime(MediaController.this.getMediaPlayerControl().getCurrentPosition());
		}
	};
	private OnSeekingListener mOnSeekingListener;

	private View mPlaybackLayout;
	/**
	 * A single instance registered under four notification names in init; close must pass this
	 * same instance to removeObserver.
	 */
	private MCObserver mObserver;
	/**
	 * Receives the clicked view for the settings, close, play, screen and decoder-type menu
	 * entries, after the menu layout is hidden.
	 */
	private OnClickListener mOnMenuClickListener;
	
	/**
	 * When the control has a playlist, it shows the previous, next, shuffle, list-repeat and
	 * playlist buttons and copies shuffle and repeat state from the playlist; without one, it
	 * resets both toggles to off and hides those buttons. The timer calls this on each 100 ms
	 * tick, so a playlist attached after opening shows up on the next tick.
	 */
	private void updateMediaControllerButton() {

		if (getMediaPlayerControl() != null && getMediaPlayerControl().getMediaPlayerPlayList() != null) {
            setShuffle(getMediaPlayerControl().getMediaPlayerPlayList().isShuffle());

			if (getBtnMediaListRepeat() != null) getBtnMediaListRepeat().setVisibility(View.VISIBLE);
			if (getBtnShuffle() != null) getBtnShuffle().setVisibility(View.VISIBLE);
			if (getBtnPrevFile() != null) getBtnPrevFile().setVisibility(View.VISIBLE);
			if (getBtnNextFile() != null) getBtnNextFile().setVisibility(View.VISIBLE);
			if (getBtnMediaPlayList() != null) getBtnMediaPlayList().setVisibility(View.VISIBLE);

			if (getBtnMediaPlayList() != null) getBtnMediaPlayList().setVisibility(View.VISIBLE);
            setMediaListRepeat(getMediaPlayerControl().getMediaPlayerPlayList().isMediaListRepeat());
		} else {
            setShuffle(false);
            setMediaListRepeat(false);

			if (getBtnMediaListRepeat() != null) getBtnMediaListRepeat().setVisibility(View.GONE);
			if (getBtnShuffle() != null) getBtnShuffle().setVisibility(View.GONE);
			if (getBtnPrevFile() != null) getBtnPrevFile().setVisibility(View.GONE);
			if (getBtnNextFile() != null) getBtnNextFile().setVisibility(View.GONE);
			if (getBtnMediaPlayList() != null) getBtnMediaPlayList().setVisibility(View.GONE);

			if (getBtnMediaPlayList() != null) getBtnMediaPlayList().setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the decoder type without a null check, so a player control must already be set; the
	 * playback-rate layout is made visible whenever it exists.
	 */
	@Override
	public void updateControlls() {
		if (getMediaPlayerControl().getDecoderType() == 1) {
			if (getPlaybackLayout() != null) getPlaybackLayout().setVisibility(View.VISIBLE);
		}
		else {
			if (getPlaybackLayout() != null) getPlaybackLayout().setVisibility(View.VISIBLE);
		}
	}

	private View getBtnMediaListRepeat() {
		return mBtnMediaListRepeat;
	}

	private View getBtnMediaPlayList() {
		return mBtnPlayList;
	}

	private View getBtnShuffle() {
		return mBtnShuffle;
	}

	private View getBtnPrevFile() {
		return mBtnPrevFile;
	}

	private View getBtnNextFile() {
		return mBtnNextFile;
	}

	/**
	 * Stores the A point in the repeat control and then tells mOnRepeatListener, if any, that the
	 * start was set. setRepeatMode(1) reuses the stored start, and the A button passes a fresh
	 * position.
	 */
	private void startRepeatMode(double startPos) {
		if (getABRepeatControl() != null) getABRepeatControl().setABRepeatStartPosition(startPos);
		if (mOnRepeatListener != null) mOnRepeatListener.onSetRepeatStart();
	}

	/**
	 * Stores the B point and marks it as secondary progress on the 0..1000 scale, e.g. endPos
	 * 30000 ms of a 120000 ms duration gives 0.25 × 1000 = 250. The division happens before the
	 * int cast, so the fraction is not lost.
	 */
	private void setEndRepeatPosition(double endPos) {
		if (getABRepeatControl() != null) getABRepeatControl().setABRepeatEndPostion(endPos);
		if (mSeekBar != null) mSeekBar.setSecondaryProgress((int) (endPos / getMediaPlayerControl().getDuration() * mSeekBar.getMax()));
		if (mOnRepeatListener != null) mOnRepeatListener.onSetRepeatEnd();
	}

	/**
	 * Reveals the repeat panel, notifies onRepeatModeInit, labels the A and B buttons with the
	 * stored positions, fills the secondary progress to the maximum and checks the menu checkbox.
	 * The full secondary bar stays until the B button sets its own mark.
	 */
	private void showRepeatUI() {
		if (mRepeatLayout != null) {
			mRepeatLayout.setVisibility(View.VISIBLE);
		}
		
		if (mOnRepeatListener != null) mOnRepeatListener.onRepeatModeInit();
		if (getABRepeatControl() != null) {
			String start = Util.timeToString(getABRepeatControl().getABRepeatStartPosition());
	    	String end = Util.timeToString(getABRepeatControl().getABRepeatEndPosition());
	    	
	    	// Labels are written only when these views are Buttons; views of other types keep
	    	// their text.
	    	if (mBtnRepeatStart != null && mBtnRepeatStart instanceof Button) {
	    		((Button)mBtnRepeatStart).setText(start);
	    	}
	    	if (mBtnRepeatEnd != null && mBtnRepeatEnd instanceof Button) {
	    		((Button)mBtnRepeatEnd).setText(end);
	    	}
		}
		
		
    	if (mSeekBar != null) {
    		mSeekBar.setSecondaryProgress(mSeekBar.getMax());
    	}
    	
    	if (mCheckBoxMenuABRepaet != null) {
    		mCheckBoxMenuABRepaet.setChecked(true);
    	}
	}

	/**
	 * onRepeatModeRelease fires only when the panel was not already GONE, so repeated calls (stop,
	 * item change, menu toggle) notify once. Clearing the A and B selection makes their next
	 * clicks capture a new position instead of resetting it.
	 */
	private void hideRepeatUI() {
		if (mRepeatLayout != null) {
			if (mRepeatLayout.getVisibility() != View.GONE && mOnRepeatListener != null) mOnRepeatListener.onRepeatModeRelease();
			mRepeatLayout.setVisibility(View.GONE);
	    }
		
		if (mBtnRepeatStart != null) {
			mBtnRepeatStart.setSelected(false);
		}
		
		if (mBtnRepeatEnd != null) {
			mBtnRepeatEnd.setSelected(false);
		}

		if (mSeekBar != null) {
			mSeekBar.setSecondaryProgress(0);
		}

		if (mCheckBoxMenuABRepaet != null) {
			mCheckBoxMenuABRepaet.setChecked(false);
		}
	}

	private boolean isShowPlaybackRateSettingView() {	
		if (mPlaybackLayout == null)
			return false;
		
		if (mPlaybackLayout.getVisibility() == View.VISIBLE)
			return true;
		
		return false;
	}
	
	/**
	 * Applied once from init according to the DataManager setting; a layout without the rate panel
	 * makes this a no-op.
	 */
	private void setShowPlaybackRateSettingView(boolean isShow) {
		if (mPlaybackLayout == null)
			return;
		
		if (isShow) {
			mPlaybackLayout.setVisibility(View.VISIBLE);
		}
		else {
			mPlaybackLayout.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Each constructor calls init after super, so all view lookups and listeners exist before the
	 * caller gets the instance.
	 */
	@SuppressWarnings("unused")
	public MediaController(Context context) {
		super(context);
		init();
	}

	@SuppressWarnings("unused")
	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * mLayoutId's field initializer (-1) has already run after super returns, so this assignment
	 * overrides it before init inflates; the other constructors keep -1 and get
	 * R.layout.media_controller.
	 */
	@SuppressWarnings("unused")
	public MediaController(Context context, int layoutId) {
		super(context);
		mLayoutId = layoutId;
		init();
	}
	
	/**
	 * The selected state set here is what the shuffle click handler reads to decide the next state
	 * and to pass to the player. Only an IconTextView is changed: it is selected and tinted
	 * menu_text_color when on, and deselected and tinted darker_gray when off.
	 */
	private void setShuffle(boolean isShow) {
		if (isShow) {
			if (mBtnShuffle != null && mBtnShuffle instanceof IconTextView) {
				mBtnShuffle.setSelected(true);
				((IconTextView)mBtnShuffle).setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
			}
		} else {
			if (mBtnShuffle != null && mBtnShuffle instanceof IconTextView) {
				mBtnShuffle.setSelected(false);
				((IconTextView)mBtnShuffle).setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
			}			
		}
	}
	
	/**
	 * Like setShuffle, the button's selected state acts as the stored toggle that the click
	 * handler flips and forwards to the player; a missing button makes this a no-op.
	 */
	public void setMediaListRepeat(boolean isShow) {
		if (mBtnMediaListRepeat == null) return;

		if (isShow) {
			mBtnMediaListRepeat.setSelected(true);

			if (mBtnMediaListRepeat instanceof IconTextView) {
				((IconTextView)mBtnMediaListRepeat).setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
			}			
		} else {
			if (mBtnMediaListRepeat instanceof IconTextView) {
				mBtnMediaListRepeat.setSelected(false);				
				((IconTextView)mBtnMediaListRepeat).setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
			}			
		}
	}

	// mode 1: A-B repeat on, mode 2: A-B repeat off
	public void setRepeatMode(int mode) {
		// Mode 1 opens repeat in the control, re-applies the stored A point so the listener hears
		// onSetRepeatStart, shows the panel and turns on looping. Mode 2 hides the panel, closes
		// repeat and turns looping off. Any other value does nothing.
		if (mode == 1) {
			if (getABRepeatControl() != null) {
				getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_OPEN);
				startRepeatMode(getABRepeatControl().getABRepeatStartPosition());
			}
			showRepeatUI();
			
			if (getMediaPlayerControl() != null) getMediaPlayerControl().setLooping(true);
		} else if (mode == 2) {
			hideRepeatUI();
			if (getABRepeatControl() != null) getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);
			
			if (getMediaPlayerControl() != null) getMediaPlayerControl().setLooping(false);
		}
	}
	
	/**
	 * The labels and seek bars jump to the target before the player reports it. A navigation
	 * setting of 0 uses the one-argument seek; any other value uses the three-argument form with
	 * 0.0 and 0.0. Callers cast to int, so fractional milliseconds are dropped.
	 */
	private void seekTo(int time) {
		double position = time;
		setCurrentTime(position);
		if (DataManager.getInstance(getContext()).getNavigationValue() == 0) {
			getMediaPlayerControl().seekTo(position);
		} else {
			getMediaPlayerControl().seekTo(position, 0.0, 0.0);
		}		
	}

	/**
	 * Expects data to be a HashMap with a String "notificationName" and a "userInfo" payload,
	 * which is a Boolean for shuffle and repeat and an Integer for the A-B mode. A missing name
	 * throws NullPointerException at equalsIgnoreCase.
	 */
	private class MCObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			
			Log.i(TAG, "update");
			HashMap hash = (HashMap)data;
			String notificationName = (String)hash.get("notificationName");
			
			Log.i(TAG, "update : " + notificationName);
			
			if (notificationName.equalsIgnoreCase("onShuffleChanged")) {
				
				Log.e(TAG, "update : " + notificationName);
				
				// Shuffle and list-repeat changes are ignored while no playlist is loaded,
				// matching the hidden buttons in updateMediaControllerButton.
				if (getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null) return;
				
				Boolean isShow = (Boolean)hash.get("userInfo");
				setShuffle(isShow);
			} else if (notificationName.equalsIgnoreCase("onRepeatChanged")) {
				if (getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null) return;

				Boolean isRepeat = (Boolean)hash.get("userInfo");
				Log.e(TAG, "update : " + notificationName + " " + isRepeat);
				setMediaListRepeat(isRepeat);
			} else if (notificationName.equalsIgnoreCase("onABRepeatModeChanged")) {
				
				Log.e(TAG, "update : " + notificationName);
				
				// Unboxed without a check, so a missing userInfo throws at intValue. Mode 2 hides
				// the panel and mode 1 shows it, each with the matching looping state, but unlike
				// setRepeatMode neither touches the ABRepeatControl.
				Integer abRepeatMode = (Integer)hash.get("userInfo");
				
				if (abRepeatMode.intValue() == 2) {
					hideRepeatUI();
					if (getMediaPlayerControl() != null) getMediaPlayerControl().setLooping(false);
				} else if (abRepeatMode.intValue() == 1) {
					showRepeatUI();
					if (getMediaPlayerControl() != null) getMediaPlayerControl().setLooping(true);
				}
			}else if (notificationName.equalsIgnoreCase("onScreenRotationChanged")) {
				// Same rule as in init: a stored screen-rotation value of 0 hides the
				// orientation-lock button, and any other value shows it.
				if (mBtnLockOrientation != null) {
					if (DataManager.getInstance(getContext()).getScreenRotation() == 0) {
						mBtnLockOrientation.setVisibility(View.GONE);
					} else {
						mBtnLockOrientation.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Compares tags by reference with ==, so it matches the constants and identical string
	 * literals (which are interned) but not equal strings built at runtime. null or any other
	 * value hides both panels, which is how init starts.
	 */
	private void showLayout(String tag) {
		if (MediaController.TAG_DECODER_TYPE_LAYOUT == tag) {
			if (mMenuLayout != null) {
				mMenuLayout.setVisibility(View.GONE);
			}
			
			
			if (mDecoderTypeLayout != null) {
				mDecoderTypeLayout.setVisibility(View.VISIBLE);
			}
		} else if (MediaController.TAG_MENU_LAYOUT == tag) {
			if (mMenuLayout != null) {
				mMenuLayout.setVisibility(View.VISIBLE);
			}
			
			if (mDecoderTypeLayout != null) {
				mDecoderTypeLayout.setVisibility(View.GONE);
			}			
		} else {
			if (mMenuLayout != null) {
				mMenuLayout.setVisibility(View.GONE);
			}
			
			if (mDecoderTypeLayout != null) {
				mDecoderTypeLayout.setVisibility(View.GONE);
			}
		}
	}

	public View getPlaybackLayout() {
		return mPlaybackLayout;
	}

	/**
	 * The order matters: inflation must come before any findViewWithTag, each lookup before the
	 * code that styles or wires it, and setEnabled(false) last. The controls therefore stay
	 * disabled until onInfo reports OPENED, AUTHORIZED or PLAYING.
	 */
	private void init() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Focus lets onKeyDown receive the back key, which closes the playlist or menu.
		requestFocus();
		
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// -1 is the sentinel for the default layout; any other id comes from the layout-id
		// constructor.
		if (mLayoutId == -1) {
			inflate.inflate(R.layout.media_controller, this);
		} else {
			inflate.inflate(mLayoutId, this);
		}
		
		mObserver = new MCObserver();
		NotificationCenter.defaultCenter().addObserver("onABRepeatModeChanged", mObserver);
		NotificationCenter.defaultCenter().addObserver("onShuffleChanged", mObserver);
		NotificationCenter.defaultCenter().addObserver("onRepeatChanged", mObserver);
		NotificationCenter.defaultCenter().addObserver("onScreenRotationChanged", mObserver);

		// The stored steps are multiplied by 1000 into milliseconds, e.g. a setting of 10 gives
		// 10000.0, which is added to or subtracted from positions in milliseconds.
		UNIT_FORWARD_SECOND = DataManager.getInstance(getContext()).getFastFoward() * 1000.0f;
		UNIT_BACKWARD_SECOND = DataManager.getInstance(getContext()).getFastBackFoward() * 1000.0f;

		mTimerHandler = new Handler();
		mPrintTimerHandler = new Handler();

		mButtonPlay = findViewWithTag(TAG_BTN_PLAY);
		mTextCurTime = (TextView) findViewWithTag(TAG_TEXT_CUR_TIME);
		mTextTotalTime = (TextView)findViewWithTag(TAG_TEXT_TOTAL_TIME);
		mSeekBar = (SeekBar) findViewWithTag(TAG_SEEK_BAR);
		mSeekBarLockUI = (SeekBar) findViewWithTag(TAG_LOCK_UI_SEEK_BAR);
		mTextBatteryStatus = (TextView)findViewWithTag(TAG_TEXT_BATTERY_STATUS);
		mTextTime = (TextView)findViewWithTag(TAG_TEXT_TIME);
		mBtnForward = findViewWithTag(TAG_BTN_FORWARD);
		mBtnBackward = findViewWithTag(TAG_BTN_BACKWARD);
		mBtnToggle = findViewWithTag(TAG_BTN_TOGGLE);
		mImageBattery = (ImageView) findViewWithTag(TAG_IMAGE_BATTERY_STATUS);
		mImageUSB = (ImageView) findViewWithTag(TAG_IMAGE_BATTERY_USB);

		mBtnLockOrientation = findViewWithTag(TAG_BTN_LOCK_ORIENTATION);
		if (mBtnLockOrientation != null) {
			if (DataManager.getInstance(getContext()).getScreenRotation() == 0) {
				mBtnLockOrientation.setVisibility(View.GONE);
			} else {
				mBtnLockOrientation.setVisibility(View.VISIBLE);
			}
		}

		mBtnPlayList = findViewWithTag(TAG_BTN_PLAY_LIST);
		mBtnPrevFile = findViewWithTag(TAG_BTN_PREV_FILE);
		mBtnNextFile = findViewWithTag(TAG_BTN_NEXT_FILE);
		mTextLockUI = findViewWithTag(TAG_BTN_LOCK_UI);

		mBtnMenuABRepeat = findViewWithTag(TAG_BTN_MENU_AB_REPEAT);
		mCheckBoxMenuABRepaet = (CheckBox) findViewWithTag(TAG_CHECKBOX_MENU_AB_REPEAT);
		mBtnRepeatStart = findViewWithTag(TAG_BTN_REPEAT_START);
		mBtnRepeatEnd = findViewWithTag(TAG_BTN_REPEAT_END);
		mBtnShuffle = findViewWithTag(TAG_BTN_SHUFFLE);

		// Each reset follows its own lookup, because before the lookup the field is still null and
		// the call would do nothing.
		setShuffle(false);

		mBtnMediaListRepeat = findViewWithTag(TAG_BTN_MEDIA_LIST_REPEAT);
		setMediaListRepeat(false);

		mRepeatLayout = findViewWithTag(TAG_REPEAT_LAYOUT);


		mBtnPlaybackRatePlus = findViewWithTag(TAG_BTN_PLAYBACKRATE_PLUS);

		mBtnPlaybackRateMinus = findViewWithTag(TAG_BTN_PLAYBACKRATE_MINUS);
		mTextPlaybackRate = (TextView)findViewWithTag(TAG_TEXT_PLAYBACKRATE);
		mPlaybackLayout = findViewWithTag(MediaController.TAG_PLAYBACKRATE_LAYOUT);

		mLockUILayout = findViewWithTag(TAG_LOCK_UI_LAYOUT);
		mUnlockUILayout = findViewWithTag(TAG_UNLOCK_UI_LAYOUT);
		// The lock panel starts hidden, so isLockUI reports false until lockUI runs.
		if (mLockUILayout != null) {
			mLockUILayout.setVisibility(View.GONE);
		}

		mBtnUnlock = findViewWithTag(TAG_BTN_UNLOCK);

		mTopLayout = findViewWithTag(TAG_TOP_BAR_LAYOUT);
		mMediaPlayListView = (MediaPlayerListView) findViewWithTag(TAG_MEDIA_PLAYER_PLAY_LIST);
		mTextClose = (TextView) findViewWithTag(TAG_BTN_CLOSE);
		mTextFileName = (TextView) findViewWithTag(TAG_TEXT_FILE_NAME);
		mTextOpenMenu = findViewWithTag(TAG_BTN_OPEN_MENU);

		mDecoderTypeLayout = findViewWithTag(TAG_DECODER_TYPE_LAYOUT);
		mMenuLayout = findViewWithTag(TAG_MENU_LAYOUT);

		mBtnMenuSetting = findViewWithTag(TAG_BTN_MENU_SETTING);
		mBtnMenuClose = findViewWithTag(TAG_BTN_MENU_CLOSE);

		mTextPlayTime = (TextView)findViewWithTag(TAG_TEXT_PLAY_TIME);
		if (mTextPlayTime != null) {
			// The "played/total" label shows only when the time-played setting is enabled.
			if (SettingManager.getShowTimePlayed(getContext()) == false) {
				mTextPlayTime.setVisibility(View.GONE);
			} else {
				mTextPlayTime.setVisibility(View.VISIBLE);
			}
		}

		View btnMenuPlay = findViewWithTag(TAG_BTN_MENU_PLAY);
		View btnMenuScreen = findViewWithTag(TAG_BTN_MENU_SCREEN);

		showLayout(null);

		if (mMediaPlayListView != null) { 
			mMediaPlayListView.setOnCloseListener(new MediaPlayerListView.OnCloseListener() {
				@Override
				public void onClose() {
					mMediaPlayListView.setVisibility(View.GONE);						
				}
			});
			// A-B repeat is switched off before the chosen item plays, so points set on the
			// previous file do not apply to the new one.
			mMediaPlayListView.setOnMediaItemChangeListener(new MediaPlayerListView.OnMediaItemChangeListener() {
				@Override
				public void onItemChange(MediaPlayerItem item) {
					setRepeatMode(2);
					getMediaPlayerControl().playMediaPlayItem(item);
				}
			});
		}
		
		mBtnMenuDecoderType = (TextView)findViewWithTag(TAG_BTN_MENU_DECODER_TYPE);

		// Both seek bars get transparent thumbs. These two calls are made without null checks, so
		// the layout must contain both tagged seek bars.
		mSeekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
		mSeekBarLockUI.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));

		if (DataManager.getInstance(getContext()).isShowRateSettingView()) {
			setShowPlaybackRateSettingView(true);
		} else {
			setShowPlaybackRateSettingView(false);
		}

		// One listener serves most buttons and tells them apart by reference. It reads the current
		// position before branching, so a player control must be set for any of these clicks. Each
		// branch that does not return ends by posting onUpdateHideUITime with no payload.
		final OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				double curPos = MediaController.this.getMediaPlayerControl().getCurrentPosition();
				double pos = 0;
				
				if (v == mBtnPrevFile) {
					MediaController.this.getMediaPlayerControl().playPrevFile();
				} else if (v == mBtnNextFile) {
					MediaController.this.getMediaPlayerControl().playNextFile();
				} else if (v == mBtnForward) {
					// Forward is clamped to 5 seconds before the end, e.g. duration 60000,
					// position 55000 and step 10000 gives 65000 > 60000, so the target becomes
					// 55000.
					if ((curPos +  UNIT_FORWARD_SECOND) > MediaController.this.getMediaPlayerControl().getDuration()) {
						pos = MediaController.this.getMediaPlayerControl().getDuration() - 5 * 1000;
					} else {
						pos = curPos +  UNIT_FORWARD_SECOND;
					}

					if (mOnSeekingListener != null) mOnSeekingListener.onForward(curPos, pos);
					Log.i("MediaController", String.format("forward %.1f -> %.1f (%.1f)", curPos, pos, UNIT_FORWARD_SECOND));
					MediaController.this.seekTo((int) pos);
				} else if (v == mBtnBackward) {
					// Backward is clamped at zero, e.g. position 3000 with step 10000 seeks to 0.
					if ((curPos - UNIT_BACKWARD_SECOND) < 0) {
						pos = 0;
					} else {
						pos = curPos - UNIT_BACKWARD_SECOND;
					}
					if (mOnSeekingListener != null) mOnSeekingListener.onBackward(curPos, pos);
					Log.i("MediaController", String.format("backward %.1f -> %.1f (%.1f)", curPos, pos, UNIT_BACKWARD_SECOND));
					MediaController.this.seekTo((int) pos);
				} else if (v == mBtnMediaListRepeat) {
					// The view is flipped first and its resulting selected state is then sent to
					// the player, so the UI and the player receive the same value.
					if (mBtnMediaListRepeat.isSelected()) {
						setMediaListRepeat(false);
					} else {
						setMediaListRepeat(true);
					}		
					
					MediaController.this.getMediaPlayerControl().setMediaListRepeat(mBtnMediaListRepeat.isSelected());
				} else if (v == mBtnShuffle) {
					if (mBtnShuffle.isSelected()) {
						setShuffle(false);
					} else {
						setShuffle(true);
					}		
					
					MediaController.this.getMediaPlayerControl().setShuffle(mBtnShuffle.isSelected());
				} else if (v == mTextClose) {
					if (mOnCloseListener != null) mOnCloseListener.onClose();
				} else if (v == mTextOpenMenu) {
					// Before the menu opens, the decoder entry is hidden when hardware decoding is
					// unavailable or the decoder type is 0, and its label is set to the decoder
					// string followed by the software or hardware name.
					if (mHWDecoderControl != null) {
						if (mHWDecoderControl.isHardwareVideoDecodingAvailable() == false) {
							mBtnMenuDecoderType.setVisibility(View.GONE);
						} else {
							mBtnMenuDecoderType.setVisibility(View.VISIBLE);
						}
						
						if (MediaController.this.getMediaPlayerControl().getDecoderType() == 0) {
							mBtnMenuDecoderType.setVisibility(View.GONE);
						}
						
						String value;

						if (mHWDecoderControl.isHardwareVideoDecodingEnabled() == false) {
							value = getContext().getString(R.string.software_decoder);
						} else {
							value = getContext().getString(R.string.hardware_decoder);
						}
						mBtnMenuDecoderType.setText(String.format("%s %s", getContext().getString(R.string.decoder), value));
						Log.i(TAG, "openMenu : " + String.format("%s %s", getContext().getString(R.string.decoder), value));
					}
					
					if (mMenuLayout.getVisibility() == View.GONE) {
						mMenuLayout.setVisibility(View.VISIBLE);
					} else {
						mMenuLayout.setVisibility(View.GONE);
					}
				} else if (v == mBtnMenuSetting) {
					if (mMenuLayout != null) mMenuLayout.setVisibility(View.GONE);
					if (mOnShowSettingListener != null) mOnShowSettingListener.onShow();
					if (mOnMenuClickListener != null) mOnMenuClickListener.onClick(v);
				} else if (v == mBtnMenuClose) {
					if (mMenuLayout != null) mMenuLayout.setVisibility(View.GONE);
					if (mOnCloseListener != null) mOnCloseListener.onClose();
					if (mOnMenuClickListener != null) mOnMenuClickListener.onClick(v);
				} else if (v == mBtnPlayList) {
					if (mMediaPlayListView != null) {
						if (mMediaPlayListView.getVisibility() == View.GONE) {
							mMediaPlayListView.setVisibility(View.VISIBLE);
							mMediaPlayListView.setMediaPlayerPlayList(getMediaPlayerControl().getMediaPlayerPlayList());
						} else {
							mMediaPlayListView.setVisibility(View.GONE);
						}
						
					}
				} else if (v == mTextLockUI) {
					// lockUI or unlockUI is chosen from the lock view's selected state.
					if (mTextLockUI.isSelected() == false) {
						lockUI();
					} else {
						unlockUI();
					}					
				} else if (v == mBtnMenuDecoderType) {
					if (mOnMenuClickListener != null) mOnMenuClickListener.onClick(mBtnMenuDecoderType);
					if (mMenuLayout.getVisibility() == View.GONE) {
						mMenuLayout.setVisibility(View.VISIBLE);
					} else {
						mMenuLayout.setVisibility(View.GONE);
					}
				} else if (v == mButtonPlay) {
					if (MediaController.this.getMediaPlayerControl().isPlaying()) {
						MediaController.this.getMediaPlayerControl().pause();
					} else {
						MediaController.this.getMediaPlayerControl().start();
					}						
				} else if (v == mTextPlaybackRate) {
					
					// Tapping the rate label resets playback to 1.0x and shows "1.0x".
					if (MediaController.this.getMediaPlayerControl() == null) return;
					double value = 1;
					MediaController.this.getMediaPlayerControl().setPlaybackRate(value);
					mTextPlaybackRate.setText(String.format("%.1fx", value));
				} else if (v == mBtnLockOrientation) {
					// Orientations 0 and 8 request sensor portrait and store rotation 2, 1 and 9
					// request sensor landscape and store 1, and any other value changes nothing.
					// The casts require getContext() to be an Activity.
					int orientation = Util.getScreenOrientation(getContext());
					
					switch (orientation) {
					case 0: {
						((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						DataManager.getInstance(getContext()).setScreenRotation(2);
					} break;
					case 1: {
						((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						DataManager.getInstance(getContext()).setScreenRotation(1);
					} break;
					case 8: {
						((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						DataManager.getInstance(getContext()).setScreenRotation(2);
					} break;
					case 9: {
						((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						DataManager.getInstance(getContext()).setScreenRotation(1);
					} break;						
					}
				} else if (v == mBtnToggle) {
					if (mVideoView != null) mVideoView.toggleScreen();
				} else if (v == btnMenuPlay) {					
					if (mMenuLayout != null) mMenuLayout.setVisibility(View.GONE);
					if (mOnMenuClickListener != null) mOnMenuClickListener.onClick(v);
				} else if (v == btnMenuScreen) {
					if (mMenuLayout != null) mMenuLayout.setVisibility(View.GONE);
					if (mOnMenuClickListener != null) mOnMenuClickListener.onClick(v);
				}
				
				NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
			}
		};

		// Only views found in the layout get the shared listener; the rate buttons, A-B menu entry
		// and A and B buttons get their own handlers further down.
		if (mButtonPlay != null) mButtonPlay.setOnClickListener(ocl);
		if (mTextLockUI != null) mTextLockUI.setOnClickListener(ocl);
		if (mBtnPlayList != null) mBtnPlayList.setOnClickListener(ocl);
		if (mBtnMenuSetting != null) mBtnMenuSetting.setOnClickListener(ocl);
		if (mBtnMenuClose != null) mBtnMenuClose.setOnClickListener(ocl);
		if (btnMenuPlay != null) btnMenuPlay.setOnClickListener(ocl);
		if (btnMenuScreen != null) btnMenuScreen.setOnClickListener(ocl);
        
        if (mTextOpenMenu != null) mTextOpenMenu.setOnClickListener(ocl);
        if (mTextClose != null) mTextClose.setOnClickListener(ocl);
        
        if (mBtnMediaListRepeat != null) mBtnMediaListRepeat.setOnClickListener(ocl);
        if (mBtnShuffle != null) mBtnShuffle.setOnClickListener(ocl);
		if (mBtnForward != null) mBtnForward.setOnClickListener(ocl);
		if (mBtnBackward != null) mBtnBackward.setOnClickListener(ocl);
		if (mBtnNextFile != null) mBtnNextFile.setOnClickListener(ocl);
		if (mBtnPrevFile != null) mBtnPrevFile.setOnClickListener(ocl);
        if (mBtnMenuDecoderType != null) mBtnMenuDecoderType.setOnClickListener(ocl);
		if (mTextPlaybackRate != null) mTextPlaybackRate.setOnClickListener(ocl);
		if (mBtnLockOrientation != null) mBtnLockOrientation.setOnClickListener(ocl);
		if (mBtnToggle != null) mBtnToggle.setOnClickListener(ocl);

		if (mSeekBar != null) {
			// Progress is in per-mille of the duration, e.g. progress 500 of a 120000 ms duration
			// means 60000 ms.
			mSeekBar.setMax(1000);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Remembers whether playback was running when the drag began, so that only in that
				// case it resumes on release.
				private boolean mIsPlaying = false;
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Also runs for the timer's setProgress calls, so the label follows both drags
					// and playback, e.g. progress 250 of 200000 ms shows "00:50".
					mTextCurTime.setText(timeToString((int) (MediaController.this.getMediaPlayerControl().getDuration() * progress / mSeekBar.getMax())));
					if (mOnSeekBarChangeListener != null) mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Pausing and stopping the timer keep timer ticks from moving the thumb under
					// the finger, and the tracking flag keeps isPossibleHideUI false during the
					// drag.
					mIsPlaying = MediaController.this.getMediaPlayerControl().isPlaying();
					if (mIsPlaying) MediaController.this.getMediaPlayerControl().pause();
					isSeekBarTracking = true;
					stopTimer();
					if (mOnSeekBarChangeListener != null) mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// A drop at the very end seeks to 5 seconds before the end instead, e.g. a
					// 120000 ms duration seeks to 115000.
					if (seekBar.getMax() == seekBar.getProgress()) {
						MediaController.this.seekTo((int)(MediaController.this.getMediaPlayerControl().getDuration() - (5 * 1000)));
					} else {
						MediaController.this.seekTo((int)(MediaController.this.getMediaPlayerControl().getDuration() * seekBar.getProgress() / mSeekBar.getMax()));
					}

					if (mIsPlaying) { 
						MediaController.this.getMediaPlayerControl().start();
					}
					// The timer restarts even if playback stays paused; the flags are cleared
					// after the seek so isPossibleHideUI stays false until it completes.
					startTimer();
					
					mIsPlaying = false;
					isSeekBarTracking = false;
					if (mOnSeekBarChangeListener != null) mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
				}
			});
		}
		
		if (mSeekBarLockUI != null) {
			mSeekBarLockUI.setMax(1000);
			mSeekBarLockUI.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}

		if (mBtnPlaybackRatePlus != null) {
			mBtnPlaybackRatePlus.setOnTouchListener(new OnTouchPressListener() {
				@Override
				public void onPress() {
					if (MediaController.this.getMediaPlayerControl() == null) return;
					// 0.1f widened to double is slightly above 0.1, so the bound check compares
					// rounded tenths. From 2.0 the value is 2.1, which rounds to 21 > 20 and is
					// clamped to 2.0; from 1.9 it rounds to 20, is kept and displays "2.0x".
					double value = (MediaController.this.getMediaPlayerControl().getPlaybackRate()    + (double)0.1f);
					if ((int)Math.round(value * 10) > Math.round(20.0f)) {
						value = 2.f;
					}
					MediaController.this.getMediaPlayerControl().setPlaybackRate(value);
					mTextPlaybackRate.setText(String.format("%.1fx", value));
					NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
				}				
			});
		}
		
		if (mBtnPlaybackRateMinus != null) {
			mBtnPlaybackRateMinus.setOnTouchListener(new OnTouchPressListener() {
				@Override
				public void onPress() {
					if (MediaController.this.getMediaPlayerControl() == null) return;
					double value = (MediaController.this.getMediaPlayerControl().getPlaybackRate() - (double)0.1f);
					
					Log.i("OnTouchPressListener", String.format("rate : %f %d", value, (int)Math.round(value * 10)));
					
					// Lower bound of 0.5x in rounded tenths: from 0.5 the value is 0.4, which
					// rounds to 4 < 5 and becomes 0.5; from 0.6 it rounds to 5 and is kept,
					// displaying "0.5x".
					if ((int)Math.round(value * 10) < Math.round(5.0f)) {
						value = 0.5f;
					}
					
					MediaController.this.getMediaPlayerControl().setPlaybackRate(value);
					mTextPlaybackRate.setText(String.format("%.1fx", value));
					NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
				}				
			});			
		}

		if (mBtnMenuABRepeat != null) {
			mBtnMenuABRepeat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getABRepeatControl() == null) return;
					
					// The control's own repeat flag, not the UI, decides whether this click turns
					// A-B repeat on or off.
					if (getABRepeatControl().isABRepeatMode() == false) {
						setRepeatMode(1);
					}
					else {
						setRepeatMode(2);							
					}
				}
			});
		}

		if (mBtnRepeatStart != null) {
			mBtnRepeatStart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first click captures the current position as A and selects the button; a
					// second click deselects it and resets A to 0. The cast requires the tagged
					// view to be a Button.
					double startPos;
					if (v.isSelected() == false) {
						startPos = MediaController.this.getMediaPlayerControl().getCurrentPosition();
						v.setSelected(true);
					} else {
						v.setSelected(false);						
						startPos = 0;
					}

					((Button)v).setText(Util.timeToString(startPos));
					startRepeatMode(startPos);
				}
			});
		}

		if (mBtnRepeatEnd != null) {
			mBtnRepeatEnd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first click sets B to the current position; a second click resets B to
					// the full duration, which also moves the secondary-progress mark to the end.
					double endPos = MediaController.this.getMediaPlayerControl().getCurrentPosition();
					if (v.isSelected() == false) {
						v.setSelected(true);
					} else {
						v.setSelected(false);						
						endPos = MediaController.this.getMediaPlayerControl().getDuration();
					}

					((Button)v).setText(Util.timeToString(endPos));
					setEndRepeatPosition(endPos);
				}
			});
		}
		
		// On notched screens the rate panel gets a right margin from the second element of the
		// notch size, which assumes the panel's parent is a RelativeLayout; onSizeChanged later
		// adjusts it per orientation.
		if (NotchHelper.hasNotchInScreen(getContext())) {
			int[] size = NotchHelper.getNotchSize(getContext());
			
			if (mPlaybackLayout != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlaybackLayout.getLayoutParams();
				params.rightMargin = size[1];
				mPlaybackLayout.requestLayout();
			}

			NLog.i(TAG, "notchSize : " + size);
		}
		
		setEnabled(false);
	}
	
	/**
	 * Only the settings menu entry reads this listener.
	 */
	public void setOnShowSettingListener(OnShowSettingListener listener) {
		mOnShowSettingListener = listener;
	}

	public void setOnSeekingListener(OnSeekingListener listener) {
		mOnSeekingListener = listener;
	}

	@Override
	public void setOnCloseListener(IMediaController.OnCloseListener listener) {
		mOnCloseListener = listener;
	}

	@Override
	public void setOnMenuClickListener(View.OnClickListener listener) {
		mOnMenuClickListener = listener;
	}

	/**
	 * Auto-hide is vetoed while the menu, the repeat panel or the playlist is showing, or while
	 * the seek bar is being dragged.
	 */
	@Override
	public boolean isPossibleHideUI() {
		
		if (mMenuLayout != null && mMenuLayout.getVisibility() == View.VISIBLE) return false;
		if (mRepeatLayout != null && mRepeatLayout.getVisibility() == View.VISIBLE) return false;
		
		if (mMediaPlayListView != null && mMediaPlayListView.getVisibility() == View.VISIBLE) return false;
		
		if (isSeekBarTracking == true) return false;
		
		return true;
	}

	private void show(int timeout) {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void show() {
		show(0);
	}

	@Override
	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * The lock state is read from the lock panel's visibility rather than kept in a separate flag,
	 * so a layout without that panel always reports unlocked.
	 */
	@Override
	public boolean isLockUI() {

		if (mLockUILayout == null) {
			return false;
		}

		if (mLockUILayout.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}	

	/**
	 * Swaps the normal panel for the lock panel and tells mOnLockListener, if set, with true;
	 * unlockUI reverses this with false.
	 */
	@Override
	public void lockUI() {
		if (mUnlockUILayout != null) mUnlockUILayout.setVisibility(View.GONE);
		if (mLockUILayout != null) mLockUILayout.setVisibility(View.VISIBLE);

		if (mOnLockListener != null) mOnLockListener.onLock(true);
	}

	@Override
	public void unlockUI() {
		if (mUnlockUILayout != null) mUnlockUILayout.setVisibility(View.VISIBLE);
		if (mLockUILayout != null) mLockUILayout.setVisibility(View.GONE);

		if (mOnLockListener != null) mOnLockListener.onLock(false);
	}

	@Override
	public void hideChildeView() {
		hidePopupView();
	}

	@Override
	public boolean isShowChildeView() {
		return isShowPopupView();
	}

	/**
	 * Only the main menu counts as a popup here; the playlist and decoder panel are not checked.
	 */
	public boolean isShowPopupView() {
		if (mMenuLayout != null && mMenuLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		
		return false;
	}

	public void hidePopupView() {
		if (mMenuLayout != null) mMenuLayout.setVisibility(View.GONE);
	}

	public View getMediaPlayListView() {
		return mMediaPlayListView;
	}

	/**
	 * Shows or hides the battery and clock views together and sets the flag that gates the battery
	 * receiver; turning on also restarts the one-second clock timer.
	 */
	protected void showSystemInfo(boolean on) {
		if (mTextBatteryStatus != null) mTextBatteryStatus.setVisibility(on == true ? View.VISIBLE : View.GONE);
		if (mTextTime != null) mTextTime.setVisibility(on == true ? View.VISIBLE : View.GONE);
		if (mImageBattery != null) mImageBattery.setVisibility(on == true ? View.VISIBLE : View.GONE);
		if (mImageUSB != null) mImageUSB.setVisibility(on == true ? View.VISIBLE : View.GONE);

		isShowSystemInfo = on;
		
		if (on == true) {
			startPrintTimeTimer();
		}
	}
	
	/**
	 * Set only while a seek-bar drag is in progress and read by isPossibleHideUI.
	 */
	private boolean isSeekBarTracking = false;
	/**
	 * While false, the battery receiver returns before touching any view.
	 */
	private boolean isShowSystemInfo = false;
	
	public View getBtnMenuSetting() {
		return mBtnMenuSetting;
	}
	
	@Override
	public View getBtnUnlock() {
		return mBtnUnlock;
	}
	
	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is delivered
	 * right after registering; each call should be paired with onPause.
	 */
	@Override
	public void onResume() {
		getContext().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	@Override
	public void onPause() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so it
		// is swallowed and onPause without a preceding onResume does nothing.
		try {
			getContext().unregisterReceiver(mBatteryInfoReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Mode 0 shows the battery and clock views; every other mode hides them.
	 */
	@Override
	public void setStatusBarMode(int mode) {
		if (mode == 0) {
			showSystemInfo(true);
		} else {
			showSystemInfo(false);
		}
	}

	/**
	 * Removes the same observer from the four names init registered and stops the clock timer.
	 */
	@Override
	public void close() {
		NotificationCenter.defaultCenter().removeObserver("onABRepeatModeChanged", mObserver);
		NotificationCenter.defaultCenter().removeObserver("onShuffleChanged", mObserver);
		NotificationCenter.defaultCenter().removeObserver("onRepeatChanged", mObserver);
		NotificationCenter.defaultCenter().removeObserver("onScreenRotationChanged", mObserver);
		stopPrintTimeTimer();
	}
	
	/**
	 * Updates the USB icon from the plug type and the battery icon from the level; the info text
	 * it assembles is not shown by any view here.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (isShowSystemInfo == false)
				return;
			
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Missing extras fall back to these defaults, so an intent without EXTRA_PLUGGED
				// counts as unplugged and one without EXTRA_SCALE uses 100.
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

				String info = "";
				info += "Battery Voltage : " + voltage + " mV\n";
				info += "Battery Level : " + level + "\n";
				info += "Battery Scale : " + scale + "\n";
				// Percentage uses integer division, e.g. level 45 of scale 150 gives 30%; a scale
				// extra of 0 would throw ArithmeticException here.
				info += String.format("Battery Charge Status: %d%% ", level * 100 / scale);

				String status = "Unknown";
				int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

				if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
					status = "Charging";
					if (plugged > 0) status += " " + ((plugged == BatteryManager.BATTERY_PLUGGED_AC) ? "(AC)" : "(USB)");
				} else if (batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					status = "Discharging";
				} else if (batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
					status = "Not charging";
				} else if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
					status = "Full";
				}

				info += status + "\n";
				info += "Battery Temperature : " + tenthsToFixedString(temperature) + "\ufffd\ufffdC \n";

				info += "Battery technology : " + technology + "\n";

				String ptype = "Unknown";
				// 0 hides the USB icon, the AC, USB and 3 cases show it, and any other plug value
				// leaves it as it was.
				switch (plugged) {
				case 0:
					if (mImageUSB != null) mImageUSB.setVisibility(View.GONE);
					ptype = "Unplugged";
					break;
				case BatteryManager.BATTERY_PLUGGED_AC:
					if (mImageUSB != null) mImageUSB.setVisibility(View.VISIBLE);
					ptype = "AC";
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					if (mImageUSB != null) mImageUSB.setVisibility(View.VISIBLE);
					ptype = "USB";
					break;
				case 3:
					if (mImageUSB != null) mImageUSB.setVisibility(View.VISIBLE);
					ptype = "AC and USB";
					break;
				}
				info += "Battery PlugType : " + ptype + "\n";

				// The thresholds apply to the raw level, not the percentage, so they match percent
				// only when the scale is 100: e.g. level 50 picks icon_battery02, and 10 or below
				// picks icon_battery.
				if (level > 90) {
					if (mImageBattery != null) mImageBattery.setImageResource(R.drawable.icon_battery04);
				} else if (level > 65) {
					if (mImageBattery != null) mImageBattery.setImageResource(R.drawable.icon_battery03);
				} else if (level > 40) {
					if (mImageBattery != null) mImageBattery.setImageResource(R.drawable.icon_battery02);
				} else if (level > 10) {
					if (mImageBattery != null) mImageBattery.setImageResource(R.drawable.icon_battery01);
				} else {
					if (mImageBattery != null) mImageBattery.setImageResource(R.drawable.icon_battery);
				}
			}
		}

		// Formats a value given in tenths with one decimal place, e.g. 253 becomes "25.3".
		private final String tenthsToFixedString(int x) {
			int tenths = x / 10;
			return Integer.toString(tenths) + "." + (x - 10 * tenths);
		}
	};
	
	/**
	 * Writes the local time as HH:mm; it runs through mPrintTimerHandler, so the TextView is
	 * touched on that handler's thread rather than the Timer thread.
	 */
	private Runnable mPrintTimerRunnable = new Runnable() {
		public void run() {
			if (mTextTime != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String date = sdf.format(new Date());
				mTextTime.setText(date);
			}
		}
	};	
	private Handler mPrintTimerHandler;
	
	private Timer mPrintTimer;
	
	/**
	 * Stopping first guarantees a single Timer. The task runs at once and then every 100 ms, and
	 * removing any pending runnable before posting keeps at most one refresh queued when the
	 * handler thread falls behind.
	 */
	protected void startTimer() {
		stopTimer();

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimerHandler.removeCallbacks(mTimerRunnable);
				mTimerHandler.post(mTimerRunnable);
			}
		}, 0, 100);
	}

	/**
	 * Also drops a refresh that was already posted, so no position update lands after playback
	 * pauses or a drag begins.
	 */
	protected void stopTimer() {
		    
		if (mTimer != null) {
			mTimer.purge();
	    	mTimer.cancel();
	    	mTimer = null;
	    	
			mTimerHandler.removeCallbacks(mTimerRunnable);
	    }
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "dispatchKeyEvent : keycodeback");
		}
		
    	Log.i(TAG, "dispatchKeyEvent : " + event.getAction());

    	return super.dispatchKeyEvent(event);
    }

	/**
	 * Back closes the playlist first and, on a later press, the menu, consuming one key press per
	 * panel; with neither open the key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (mMediaPlayListView != null && mMediaPlayListView.getVisibility() == View.VISIBLE) {
				mMediaPlayListView.setVisibility(View.GONE);
				return true;
			}
			
			if (mMenuLayout != null && mMenuLayout.getVisibility() == View.VISIBLE) {
				mMenuLayout.setVisibility(View.GONE);
				return true;
			}			
		}

		return super.onKeyDown(keycode, event);
	}

	/**
	 * The margin is recomputed on every size change: wider than tall (e.g. 1920×1080) gets the
	 * notch width, and portrait gets 0, overriding the value set in init.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		NLog.i(TAG, "onSizeChanged : " + w + " " + h);

		if (NotchHelper.hasNotchInScreen(getContext())) {
			int[] size = NotchHelper.getNotchSize(getContext());
			if (mPlaybackLayout != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlaybackLayout.getLayoutParams();
				if (w > h) {
					params.rightMargin = size[1];
				} else {
					params.rightMargin = 0;
				}
				mPlaybackLayout.requestLayout();
			}

			NLog.i(TAG, "notchSize : " + size);

		}

	}

	@Override
	public void setTitle(String title) {
		if (mTextFileName != null) {
			mTextFileName.setText(title);
		}
	}

	/**
	 * A position of -1 is shown as 0. For position 30000 of a 90000 ms duration, both bars get 333
	 * of 1000 and the total label shows the remaining time as 30000 − 90000 = −60000, i.e.
	 * "-01:00".
	 */
	@Override
	public void setCurrentTime(double currentTime) {
		double cTime = currentTime;
		if (cTime == -1)
			cTime = 0;
		
		if (mTextCurTime != null) {
			mTextCurTime.setText(timeToString(cTime));
		}
		
		if (mTextPlayTime != null) {
			mTextPlayTime.setText(String.format("%s/%s", timeToString(cTime), timeToString(getMediaPlayerControl().getDuration())));
		}
		
		if (mSeekBar != null) {
			int progress = (int) ((cTime) / getMediaPlayerControl().getDuration() * mSeekBar.getMax());
			mSeekBar.setProgress(progress);
		}
		
		if (mSeekBarLockUI != null) {
			int progress = (int) ((cTime) / getMediaPlayerControl().getDuration() * mSeekBarLockUI.getMax());
			mSeekBarLockUI.setProgress(progress);
		}
		
		if (mTextTotalTime != null) {
			mTextTotalTime.setText(timeToString(cTime - getMediaPlayerControl().getDuration()));
		}
	}

	private void setTotalTime(double totalTime) {
		if (mTextTotalTime != null) {
			mTextTotalTime.setText(timeToString(totalTime));
		}
	}

	/**
	 * Works on the absolute value and adds the sign back; hours appear only from one hour up, e.g.
	 * 3725000 gives "01:02:05" and −65000 gives "-01:05". Partial seconds are truncated, so 59999
	 * gives "00:59".
	 */
	private String timeToString(double time) {
		double seconds = Math.abs(time) / 1000.0;
		int minutes = (int) (seconds / 60.0);
		int hour = minutes / 60;
		int min = minutes % 60;
		int sec = (int) (seconds % 60.0);
		String sign = time < 0.0 ? "-" : "";

		if (hour > 0) {
			return String.format("%s%02d:%02d:%02d", sign, hour, min, sec);
		}
		return String.format("%s%02d:%02d", sign, min, sec);
	}

	/**
	 * Cascades to the listed children only; the play button, the lock toggle, the A/B buttons and
	 * the rate label keep their own state, and onInfo enables the play button separately.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (mBtnBackward != null) mBtnBackward.setEnabled(enabled);
		if (mBtnForward != null) mBtnForward.setEnabled(enabled);
		if (mBtnNextFile != null) mBtnNextFile.setEnabled(enabled);
		if (mBtnMenuABRepeat != null) mBtnMenuABRepeat.setEnabled(enabled);
		if (mBtnPrevFile != null) mBtnPrevFile.setEnabled(enabled);
		if (mBtnToggle != null) mBtnToggle.setEnabled(enabled);
		if (mBtnLockOrientation != null) mBtnLockOrientation.setEnabled(enabled);
		if (mSeekBar != null) mSeekBar.setEnabled(enabled);
		if (mTopLayout != null) mTopLayout.setEnabled(enabled);
		if (mTextClose != null) mTextClose.setEnabled(enabled);
		if (mBtnPlaybackRatePlus != null) mBtnPlaybackRatePlus.setEnabled(enabled);
		if (mBtnPlaybackRateMinus != null) mBtnPlaybackRateMinus.setEnabled(enabled);
		if (mBtnShuffle != null) mBtnShuffle.setEnabled(enabled);
		if (mBtnPlayList != null) mBtnPlayList.setEnabled(enabled);
		if (mBtnMenuSetting != null) mBtnMenuSetting.setEnabled(enabled);
		if (mTextOpenMenu != null) mTextOpenMenu.setEnabled(enabled);

		Log.i(TAG, "setEnabled : " + enabled);
	}
	
	/**
	 * While this view is not VISIBLE, it takes every touch from its children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return getVisibility() != View.VISIBLE;
	}
	
	public void setLockScreenOrientation(boolean lock) {
		Util.setLockScreenOrientation(getContext(), lock);
	}

	/**
	 * -1 selects the default layout in init; the layout-id constructor replaces it before init
	 * runs.
	 */
	private int mLayoutId = -1;

	/**
	 * Restarts cleanly through stopPrintTimeTimer, paints the clock at once and then every 1000
	 * ms.
	 */
	private void startPrintTimeTimer() {
		stopPrintTimeTimer();

		mPrintTimer = new Timer();
		mPrintTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mPrintTimerHandler.post(mPrintTimerRunnable);
			}
		}, 0, 1000);
	}
	
	private void stopPrintTimeTimer() {
		if (mPrintTimer != null) {
			mPrintTimer.purge();
			mPrintTimer.cancel();
			mPrintTimer = null;
			mPrintTimerHandler.removeCallbacks(mPrintTimerRunnable);
		}
	}

	/**
	 * OPENED and PLAYING start the timer and enable the controls; CLOSED, PAUSED and STOPPED stop
	 * the timer. PAUSED, STOPPED and OPENED give the play button one glyph and PLAYING gives it
	 * another. STOPPED also hides the playlist and switches A-B repeat off. AUTHORIZING and
	 * AUTHORIZED only disable or enable the controls. Other codes are ignored.
	 */
	@Override
	public void onInfo(IMediaController.MediaPlayerControl mp, int what, int extra) {
		switch (what) {
			case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED: {
				
				startTimer();
				this.setEnabled(true);
				if (mButtonPlay != null && mButtonPlay instanceof IconTextView) {
					mButtonPlay.setEnabled(true);
					((IconTextView)mButtonPlay).setText("\uE046");
				}
				Log.i(TAG, "MEDIA_INFO_OPENSTATE_OPEND");
				
			} break;
			case MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED: {
				stopTimer();
				setEnabled(false);
				Log.i(TAG, "MEDIA_INFO_OPENSTATE_CLOSED");				
			} break;
			case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING: {
				this.setEnabled(false);
			} break;
			case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED: {
				this.setEnabled(true);
			} break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
				// Only refreshes the label when the timer is stopped, because a running timer
				// refreshes it within 100 ms anyway.
				if (mTimer == null) {
					if (mTextCurTime != null) {
						mTextCurTime.setText(timeToString(getMediaPlayerControl().getCurrentPosition()));
					}
				}
			} break;
			case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED: {
				stopTimer();
				if (mButtonPlay != null && mButtonPlay instanceof IconTextView) {
					mButtonPlay.setEnabled(true);
					((IconTextView)mButtonPlay).setText("\uE046");
				}
				
			} break;
			case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED: {
				stopTimer();
				Log.i(TAG, "MEDIA_INFO_PLAYSTATE_STOPPED");
				if (mButtonPlay != null && mButtonPlay instanceof IconTextView) {
					mButtonPlay.setEnabled(true);
					((IconTextView)mButtonPlay).setText("\uE046");
				}
				if (getMediaPlayListView() != null) getMediaPlayListView().setVisibility(View.GONE);
				setRepeatMode(2);
			} break;
			case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING: {
				startTimer();
				if (mTextPlaybackRate != null && mTextPlaybackRate instanceof TextView) {
					// The label is re-synced from the player at each start, so a rate changed
					// elsewhere shows correctly.
					mTextPlaybackRate.setText(String.format("%.1fx", mp.getPlaybackRate()));
				}

				if (mButtonPlay != null && mButtonPlay instanceof IconTextView) {
					mButtonPlay.setEnabled(true);
					((IconTextView)mButtonPlay).setText("\uE045");
				}
				
				this.setEnabled(true);
			} break;
			
			
			case MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE: {
				if (mTextPlaybackRate != null) {
					mTextPlaybackRate.setText(String.format("%.1fx", mp.getPlaybackRate()));
				}				
			} break;
		}
	}

	/**
	 * Modes 1, 2 and 3 each set a different glyph on the toggle button; any other mode leaves it
	 * unchanged.
	 */
	@Override
    public void onScalingModeChanged(int mode) {
		if (mode == 2) {
			if (mBtnToggle != null && mBtnToggle instanceof IconTextView) {
				((IconTextView)mBtnToggle).setText("\uE113");
			}
		} else if (mode == 1) {
			if (mBtnToggle != null && mBtnToggle instanceof IconTextView) {
				((IconTextView)mBtnToggle).setText("\uE118");
			}
		} else if (mode == 3) {
			if (mBtnToggle != null && mBtnToggle instanceof IconTextView) {
				((IconTextView)mBtnToggle).setText("\uE112");
			}
		}
	}

	@Override
	public void beginPreview() {
	}

	@Override
	public void endPreview() {
	}

	/**
	 * The bridge to mOnRepeatListener is installed only if that listener is already set when this
	 * runs, so the repeat listener has to be assigned first; the checks inside the callbacks still
	 * cover a listener cleared later.
	 */
	@Override
	public void setABRepeatControl(IMediaController.ABRepeatControl player) {
		super.setABRepeatControl(player);
		
		if (mOnRepeatListener != null) {
			player.setOnABRepeatListener(new MediaPlayer.OnABRepeatListener() {
				
				@Override
				public void onABRepeatStart(MediaPlayer mp) {
					if (mOnRepeatListener != null) mOnRepeatListener.onRepeatStart();				
				}
				
				@Override
				public void onABRepeatEnd(MediaPlayer mp) {
					if (mOnRepeatListener != null) mOnRepeatListener.onRepeatEnd();
				}
				
				@Override
				public void onSetABRepeatStart(MediaPlayer mp) {
					if (mOnRepeatListener != null) mOnRepeatListener.onSetRepeatStart();
				}
				
				@Override
				public void onSetABRepeatEnd(MediaPlayer mp) {
					if (mOnRepeatListener != null) mOnRepeatListener.onSetRepeatEnd();
				}
			});
		}
	}	
}
