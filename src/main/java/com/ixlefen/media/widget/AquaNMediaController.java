/*
 * Builds a control overlay for a media player, inflating a portrait or landscape layout into
 * itself and wiring its buttons and seek bars back to this class as their click and seek listener.
 * Playback commands go through the MediaPlayerControl interface given to setMediaPlayer. The
 * player's state codes arrive in onInfo, which enables controls and starts or stops a 100 ms timer
 * that moves the seek bars. A-B repeat points sit on a range seek bar as thousandths of duration
 * and are converted to milliseconds for ABRepeatControl. Rotation removes and re-inflates every
 * child view, then restores state kept in fields.
 */
package com.ixlefen.media.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.media.utils.CustomFontTextView;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;
import online.OnlineChecker;
import player.PlayerUtils;
import settings.SeekSettings;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import playlist.QualityUrlItem;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeProgressListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeThumbTouchListener;
import com.ds.mimacstudy.smartnplayer.R;

/**
 * Implements both listener interfaces so every button and seek bar can register this one object;
 * onClick tells the sources apart by view id.
 */
public class AquaNMediaController extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	final static public int BLOCK_ACTION =  0;
	final static public int REMOVE_ACTION =  1;

    /**
     * Thumb indexes that the range seek bar's touch listener reports: left thumb, right thumb, and
     * the playback progress thumb. The touch listener stores the latest one in thumbIndex.
     */
    final static public int REPEATE_THUMB_MIN =  0;
    final static public int REPEATE_THUMB_MAX =  1;
    final static public int REPEATE_THUMB_PROGRESS =  2;

    /**
     * Passed to setRepeatMode and forwarded unchanged to ABRepeatControl.setABRepeatMode.
     */
    public static final int REPEAT_MODE_OPEN                        = 1;
    public static final int REPEAT_MODE_CLOSE                       = 2;

	/**
	 * Values for screenRotation. The rotation button does nothing while it is
	 * SCREEN_ORIENTATION_SENSOR (0).
	 */
	public static final int SCREEN_ORIENTATION_SENSOR               = 0;
	public static final int	SCREEN_ORIENTATION_SENSOR_LANDSCAPE     = 1;
	public static final int	SCREEN_ORIENTATION_SENSOR_PORTRAIT      = 2;

    /**
     * navigationValue choices. SEEK_TIME uses the one-argument seekTo; any other value uses the
     * three-argument form with zeros.
     */
    public static final int SEEK_FRAME                              = 0;
    public static final int SEEK_TIME                               = 1;

	public final String TAG = "AquaNMediaController";

    /**
     * Skip lengths in milliseconds, 10 s by default. setFastFoward and setBackFoward take seconds
     * and multiply by 1000, and the skip labels show the value divided by 1000.
     */
    private int fastForwardMs = 10 * 1000;
    private int backwardMs    = 10 * 1000;
    private int screenRotation = SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    private boolean showRateSetting = true;
    private int navigationValue = SEEK_TIME;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch. isShowPopupView counts it, so
	 * isPossibleHideUI reports false while the user drags.
	 */
	private boolean seekDragging = false;
	/**
	 * Created in initViews on the constructing thread's looper. Timer ticks post through it, so
	 * seek bar updates run on that thread and not on the Timer thread.
	 */
	private Handler handler;
    /**
     * -1 makes initViews choose the layout from the current screen orientation. setLandscapeMode
     * and setPortraitMode set a fixed layout here before re-inflating.
     */
    private int layoutResId = -1;
    private int layoutVariant = -1;

    private TextView speedText;
    private View subtitleButton;
    private View playListButton;
    private View playbackRateMinusButton;
    private View playbackRatePlusButton;
	private View screenToggleButton;
	private View unlockButton;
    private View playButton;
	private View addBookmarkButton;
    private View fastForwardEffect;
    private View rewindEffect;
    private View lockLayout;
    private OnCloseListener closeListener;
    private OnLockListener lockListener;
    protected OnRepeatListener repeatListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private OnBookMarkListener bookMarkListener;
    private OnPopupListener popupListener;
    private View playbackRateLayout;
	private MediaPlayerControl mediaPlayerControl;
    private SeekBar seekBar;
    private SeekBar lockSeekBar;
    private View closeButton;
    private OnQualitySelectedListener qualityListener;
    private TextView curTimeText;
    private TextView titleText;
    private View lockUiButton;
    private TextView playbackRateText;
    private TextView totalTimeText;
	private Timer timer;
    private View topBarLayout;
    private View unlockLayout;
	private AquaNVideoView videoView;
    private AquaNMediaPlayerListView playListView;
	private AquaNBookMarkListView bookMarkListView;
	protected ABRepeatControl abRepeatControl;
	private View backwardButton;
    private View forwardButton;
	private View screenRotationButton;
    private View mediaListRepeatButton;
	private View popupButton;
    private View speedView;
    private View infoView;
    private View infoLockView;
    private View bookmarkView;
    private View subtitleSettingView;
    private View bookmarkButton;
	private View abRepeatButton;
    private View speedButton;
    private View repeatProgressBand;
    private View bottomProgressBand;
    private AquaNSubtitleListView subtitleListView = null;

    /**
     * The range thumb touched last and its value (0..1000) at touch time. The drag listeners
     * measure the offset they display from this starting value.
     */
    int thumbIndex;
    Number thumbValue;

    /**
     * Captured when a seek-bar drag starts, so onStopTrackingTouch resumes playback only if it was
     * playing before.
     */
    private boolean wasPlayingBeforeSeek = false;
    /**
     * The button highlighted for the current info message and the message panel itself. Both are
     * cleared by hideHandler, or by clearPendingMessage before another message replaces them.
     */
    private View pendingSelectedView = null;
    private int messageState = 1;
    private View pendingMessageView = null;
    private Handler hideHandler = null;
    /**
     * Latest bookmark list from the bookmark view's change callback. It lets a rebuilt layout
     * refill its list, and it goes to qualityListener when the quality changes.
     */
    private ArrayList bookMarkTimes = null;
    private Map bookMarkMap = null;
    /**
     * Stays -1 until onScalingModeChanged reports a mode. RestoreViewState then reapplies it to
     * the toggle button icon after re-inflation.
     */
    private int scalingMode = -1;
    /**
     * These flags survive re-inflation, and RestoreViewState uses them to reselect the repeat
     * buttons and redraw the A-B repeat state.
     */
    boolean mediaListRepeat = false;
    boolean abRepeatActive = false;

    /**
     * repeatSeekView is the readout shown while a range thumb is held. repeatProgressText shows
     * the thumb's time and repeatMoveText its signed offset from where the drag began.
     */
    CrystalRangeSeekbar repeatRangeSeekBar = null;
    View repeatSeekView = null;
    TextView repeatProgressText = null;
    TextView repeatMoveText = null;
    double minRepeatTime = 0;
    double maxRepeatTime = 0;
    boolean nativePlayer = true;
    private boolean bookMarkDisabled = false;
    private boolean popupDisabled = false;
    private boolean speedDisabled = false;
    private boolean seekable = true;
    private String playerTitle = "";
    private double sectionStart = 0;
    private double sectionEnd = 0;
    private OnlineChecker onlineChecker = null;
	private int	lastLayoutMode = -1;

	/**
	 * Runs when the user releases an A-B thumb. It hides the readout and restores the play row. If
	 * repeat is on, it converts both thumbs from thousandths of duration to milliseconds: with
	 * duration 120000, min 250 and max 750 give A at 30000 and B at 90000.
	 */
	OnRangeSeekbarFinalValueListener repeatRangeFinalListener = new OnRangeSeekbarFinalValueListener() {
			@Override
			public void finalValue(Number minValue, Number maxValue) {
				Log.i(TAG, "valueChanged minValue=" + minValue );
				Log.i(TAG, "valueChanged maxValue=" + maxValue );
				repeatSeekView.setVisibility( View.GONE );
                setPlayLayoutVisible( true);

				Log.i(TAG, "OnRangeSeekbarFinalValueListener getRepeatMode=" +  getRepeatMode());
				if ( getRepeatMode() && mediaPlayerControl != null) {
					Log.i( TAG, "OnRangeSeekbarFinalValueListener getDuration called");
					double minTime = minValue.doubleValue() * mediaPlayerControl.getDuration() / 1000;
					double maxTime = maxValue.doubleValue() * mediaPlayerControl.getDuration() / 1000;
					Log.i(TAG, "valueChanged getDuration=" +  mediaPlayerControl.getDuration());
					Log.i(TAG, "valueChanged maxTime=" + maxTime);
					String min = formatTime(minTime );
					String max = formatTime(maxTime );
                    Log.i(TAG, "AB  to Stringe min=" + min);
                    Log.i(TAG, "AB to Stringe max=" + max);

                    if (abRepeatControl != null) {
                        // Jumps to A only when A is at or after the current position; playback
                        // already past A carries on where it is.
                        if ( minTime >= mediaPlayerControl.getCurrentPosition())
                            seekTo(minTime );
                        abRepeatControl.setABRepeatStartPosition( minTime);
                        // A B thumb at the very end is pulled back 1000 ms, so max 1000 in a
                        // 120000 ms track gives B = 119000. The lock bar's secondary mark is only
                        // redrawn for other B positions.
                        if (mediaPlayerControl.getDuration() == maxTime)
                            abRepeatControl.setABRepeatEndPostion( maxTime - 1000);
                        else {
                            abRepeatControl.setABRepeatEndPostion( maxTime);
                            if (lockSeekBar != null) {
                                // Marks B on the lock bar in seek bar units: 90000 / 120000 * 1000
                                // = 750.
                                lockSeekBar.setSecondaryProgress((int) (maxTime / mediaPlayerControl.getDuration() * seekBar.getMax()));
                            }
                        }
                    }
				}
			}
		};

	/**
	 * Quality selector state. qualityItem supplies the choices, selectedQuality is the index last
	 * reported, and setQualityspinner looks the spinner and its container up again in the current
	 * layout.
	 */
	View qualitySelectorView = null;
	CustomFontTextView qualityLabel = null;
	boolean qualityFlag = false;
	int selectedQuality = 0;
	ArrayList qualityItems = null;
	PopupWindow popupWindow = null;
	ListView qualityListView = null;
	QualityAdapter qualityAdapter = null;
	View qualityContainer = null;
	Spinner qualitySpinner = null;
	MediaPlayerItem qualityItem = null;

    /**
     * Focusable in touch mode and requests focus so key events such as back reach onKeyDown.
     * layoutResId is -1, so initViews picks the layout by orientation.
     */
    public AquaNMediaController(Context context) {
        super(context);
        layoutResId = -1;
        layoutVariant = -1;
        seekDragging = false;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        initViews( false);
		Logger.d("AquaNMediaController 1");
    }

    /**
     * Inflates the given layout resource instead of choosing one by orientation.
     */
    public AquaNMediaController(Context context, int resId, int variant) {
        super(context);
        layoutResId = resId;
		layoutVariant = variant;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        initViews( false);
		Logger.d("AquaNMediaController 2");
    }

    /**
     * Inflated from XML. layoutResId keeps its initial -1, so the layout follows the orientation.
     */
    public AquaNMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        initViews( false);
		Logger.d("AquaNMediaController 3");
    }

    /**
     * Shows a title and detail in the info panel for one second and hides the play row meanwhile;
     * sender stays selected until then. A message still pending is dismissed first, and every
     * pending message and runnable on hideHandler is removed, so only the newest one times out.
     * Returns at once when the layout has no info panel.
     */
    public void ShowMessageDisplay( View sender, String titleText, String detailText) {
        if ( infoView == null) return;

        if ( pendingMessageView != null) {
            clearPendingMessage();
            hideHandler.removeCallbacksAndMessages( null);
        }

        setPlayLayoutVisible( false);

        TextView title = ( TextView) infoView.findViewById( R.id.AQUAN_TAG_INFO_TITLE);
        TextView detail = ( TextView) infoView.findViewById( R.id.AQUAN_TAG_INFO_DETAIL);

        // A null or empty title hides the title view. The detail view is set without a check, so
        // the panel must contain it.
        if ( title != null) {
            if ( titleText == null || titleText.length() == 0) {
                title.setVisibility(View.GONE);
            }
            else {
                title.setText(titleText);
            }
        }
        detail.setText( detailText);

        infoView.setVisibility( View.VISIBLE);

		pendingMessageView = infoView;
		pendingSelectedView = sender;

        // After 1000 ms, message 0 runs hideHandler's callback. It hides the panel, deselects the
        // sender and shows the play row again.
        hideHandler.sendEmptyMessageDelayed( 0, 1000);
    }

	/**
	 * Resource-id form: closes any open popup panel, loads both strings and delegates to the
	 * string form.
	 */
	public void ShowMessageDisplay(View sender, int titleRes, int detailRes) {
        if ( isShowPopupView()) hidePopupView();

		String title = getResources().getString( titleRes );
		String body =  getResources().getString( detailRes);

		ShowMessageDisplay( sender, title, body);
	}

    /**
     * Turns A-B repeat on or off. Opening resets the thumbs to the whole track, reapplies the
     * controller's current start point and fires onSetRepeatStart. It then selects the button and
     * lets showRepeatUI turn the thumbs into A and B. Closing restores the normal band and
     * detaches the release listener. It then tells the controller and reports a zero end. Other
     * mode values change nothing. abRepeatButton is used unchecked, so the layout must provide it.
     */
    public void setRepeatMode ( int mode) {
        if( mode == REPEAT_MODE_OPEN) {
            setRepeatRange(0, 1000);

            if ( abRepeatControl != null) {
                abRepeatControl.setABRepeatMode( REPEAT_MODE_OPEN);

                updateRepeatStart( abRepeatControl.getABRepeatStartPosition());
            }

            if ( !abRepeatButton.isSelected()) abRepeatButton.setSelected( true);

            // showRepeatUI reads the thumbs just set to 0..1000, so A becomes 0 and B becomes
            // duration minus 1000 ms.
            showRepeatUI( false);

            abRepeatActive = true;
        }
        else if ( mode == REPEAT_MODE_CLOSE) {
            if ( abRepeatButton.isSelected()) abRepeatButton.setSelected( false);

            resetRepeatUI();

            if ( abRepeatControl != null) {
                abRepeatControl.setABRepeatMode( REPEAT_MODE_CLOSE);
            }

            // Fires onSetRepeatEnd and clears the lock bar's secondary mark.
            setEndRepeatPosition( 0);

            abRepeatActive = false;
        }
    }

    /**
     * Like setRepeatMode(int), but the thumbs start at given millisecond points scaled to
     * thousandths of duration. With duration 200000, start 50000 and end 150000 give thumbs at 250
     * and 750. Needs mediaPlayerControl set and a non-zero duration.
     */
    public void setRepeatMode ( int mode, double start, double end) {
        if( mode == REPEAT_MODE_OPEN) {
            setRepeatRange( (float)(start / mediaPlayerControl.getDuration()) * 1000, (float)(end / mediaPlayerControl.getDuration()) * 1000);

            if ( abRepeatControl != null) {
                abRepeatControl.setABRepeatMode( REPEAT_MODE_OPEN);

                updateRepeatStart( abRepeatControl.getABRepeatStartPosition());
            }

            if ( !abRepeatButton.isSelected()) abRepeatButton.setSelected( true);

            showRepeatUI( false);

            abRepeatActive = true;
        }
        else if ( mode == REPEAT_MODE_CLOSE) {
            if ( abRepeatButton.isSelected()) abRepeatButton.setSelected( false);

            resetRepeatUI();

            if ( abRepeatControl != null) {
                abRepeatControl.setABRepeatMode( REPEAT_MODE_CLOSE);
            }

            setEndRepeatPosition( 0);

            abRepeatActive = false;
        }
    }

    /**
     * Swaps the repeat band back for the bottom progress band and clears the lock bar's B mark. It
     * also removes the release listener, so moving thumbs no longer changes A and B.
     */
    private void resetRepeatUI() {
        if ( repeatProgressBand != null) repeatProgressBand.setVisibility( GONE);
        if ( bottomProgressBand != null) bottomProgressBand.setVisibility( VISIBLE);
        if ( lockSeekBar != null) lockSeekBar.setSecondaryProgress( 0);
        if ( repeatRangeSeekBar != null) repeatRangeSeekBar.setOnRangeSeekbarFinalValueListener( null);
    }

	/**
	 * Inflates the layout, finds each child by id, attaches listeners and sets starting
	 * visibility. restored is true for a rebuild after rotation: it keeps mediaListRepeat instead
	 * of clearing it and ends with RestoreViewState. Controls start disabled; onInfo or the mode
	 * setters enable them.
	 */
	private void initViews(boolean restored) {
		LayoutInflater	inflate = LayoutInflater.from( getContext());

        // With no fixed layout, the current orientation decides. lastLayoutMode records 1 for
        // portrait and 0 for landscape, matching ActivityInfo's portrait and landscape constants
        // that setLayoutChange switches on. Unknown orientations get the landscape layout.
        if ( layoutResId == -1) {
            int ornt = PlayerUtils.getScreenOrientation( getContext());

            switch ( ornt) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    inflate.inflate( R.layout.aquan_media_controller_port, this);
                    lastLayoutMode = 1;
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                default:
                    inflate.inflate( R.layout.aquan_media_controller, this);
                    lastLayoutMode = 0;
                    break;
            }
        }
        else {
            inflate.inflate( layoutResId, this);
        }

    	// A new handler for each inflation; startTimer posts its ticks here.
    	handler = new Handler();

		lockSeekBar = (SeekBar)findViewById(R.id.AQUAN_TAG_LOCK_UI_SEEK_BAR);
        unlockButton = findViewById( R.id.AQUAN_TAG_BTN_UNLOCK);
        topBarLayout = findViewById( R.id.AQUAN_TAG_TOP_BAR_LAYOUT);
		closeButton = findViewById(R.id.AQUAN_TAG_BTN_CLOSE);
		titleText = ( TextView) findViewById( R.id.AQUAN_TAG_TEXT_FILE_NAME);
		screenRotationButton = findViewById(R.id.AQUAN_TAG_SCREEN_ROTATION);
		backwardButton = findViewById( R.id.AQUAN_TAG_BTN_BACKWARD);
		playButton = findViewById( R.id.AQUAN_TAG_BTN_PLAY);
		forwardButton = findViewById( R.id.AQUAN_TAG_BTN_FORWARD);
        curTimeText = ( TextView) findViewById( R.id.AQUAN_TAG_TEXT_CUR_TIME);
        totalTimeText = ( TextView) findViewById( R.id.AQUAN_TAG_TEXT_TOTAL_TIME);
		seekBar = (SeekBar)findViewById(R.id.AQUAN_TAG_SEEK_BAR);
		bookmarkButton = findViewById( R.id.AQUAN_TAG_BTN_BOOKMARK);
		playListButton = findViewById( R.id.AQUAN_TAG_BTN_PLAY_LIST);
        mediaListRepeatButton = findViewById(R.id.AQUAN_TAG_BTN_MEDIA_LIST_REPEAT);
		abRepeatButton = findViewById( R.id.AQUAN_TAG_BTN_ABREPEAT);
		screenToggleButton = findViewById( R.id.AQUAN_TAG_BTN_TOGGLE);
        speedButton = findViewById(R.id.AQUAN_TAG_BTN_SPEED);
        speedText = ( TextView)findViewById(R.id.AQUAN_TAG_TXT_SPEED);
        subtitleButton = findViewById(R.id.AQUAN_TAG_BTN_SUBTITLE);
		popupButton = findViewById( R.id.AQUAN_TAG_BTN_POPUP);
        lockUiButton = findViewById(R.id.AQUAN_TAG_BTN_LOCK_UI);

        // A fresh controller starts with list repeat off. A rebuilt one keeps mediaListRepeat so
        // RestoreViewState can reselect the button.
        if (!restored) {
            setMediaListRepeat(false);
        }

        speedView = findViewById(R.id.AQUA_TAG_SPEEDVIEW);
		infoView = findViewById( R.id.AQUA_TAG_INFOVIEW);
		infoLockView = findViewById( R.id.AQUA_TAG_INFOVIEW_LOCK);
		bookmarkView = findViewById( R.id.AQUA_TAG_BOOKMARKVIEW);
        subtitleSettingView = findViewById( R.id.AQUA_TAG_SUBTITLESETTINGVIEW);
        if (subtitleSettingView != null) {
            subtitleListView = (AquaNSubtitleListView) findViewById(R.id.AQUA_TAG_SUBTITLESETTING_LIST);
        }
		playbackRatePlusButton = findViewById( R.id.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS);
		playbackRateMinusButton = findViewById( R.id.AQUAN_TAG_BTN_PLAYBACKRATE_MINUS);
		playbackRateText = ( TextView)findViewById(R.id.AQUAN_TAG_TEXT_PLAYBACKRATE);
		playbackRateLayout = findViewById( R.id.AQUAN_TAG_PLAYBACKRATE_LAYOUT);
		lockLayout = findViewById(R.id.AQUAN_TAG_LOCK_UI_LAYOUT);
		unlockLayout = findViewById( R.id.AQUAN_TAG_UNLOCK_UI_LAYOUT);
		addBookmarkButton = findViewById( R.id.AQUA_TAG_BTN_ADD_BOOKMARK);

		fastForwardEffect = findViewById( R.id.AQUAN_SEEK_FF_EFFECT);
		if ( fastForwardEffect != null) fastForwardEffect.setVisibility( View.INVISIBLE);

		rewindEffect = findViewById( R.id.AQUAN_SEEK_REV_EFFECT);
		if ( rewindEffect != null) rewindEffect.setVisibility( View.INVISIBLE);

        if ( lockLayout != null) {
            lockLayout.setVisibility( GONE);
        }

        playListView = (AquaNMediaPlayerListView) findViewById(R.id.AQUAN_TAG_MEDIA_PLAYER_PLAY_LIST);

        bookMarkListView = (AquaNBookMarkListView) findViewById(R.id.AQUA_TAG_BOOKMARK_LIST_VIEW);

        // Hides the speed, info, bookmark and subtitle panels so a new layout starts with none
        // open.
        resetPopupViews( null);

        if ( playListView != null) {
            // Choosing a playlist item first ends A-B repeat, then plays the item and closes the
            // list.
            playListView.setOnMediaItemChangeListener( new AquaNMediaPlayerListView.OnMediaItemChangeListener() {
                @Override
                public void onItemChange(MediaPlayerItem item) {
                    setRepeatMode( REPEAT_MODE_CLOSE);
                    getMediaPlayerControl().playMediaPlayItem( item);
                    hidePopupView();
                }
            });
        }

        if ( bookMarkListView != null) {
			// After a rebuild, the bookmark list is refilled from the cached map and times.
			if ( bookMarkTimes != null) bookMarkListView.setBookMarkList( bookMarkMap, bookMarkTimes);
			bookMarkListView.setOnMediaItemChangeListener( new AquaNBookMarkListView.OnItemChangeListener() {
				@Override
				public void onItemChange(String name, Double position) {
					if ( mediaPlayerControl != null) {
						seekTo( position);
					}
				}
			});
            // Caches each new bookmark list so it survives re-inflation and reaches
            // qualityListener, then forwards it to bookMarkListener.
            bookMarkListView.setOnBookMarkArrayChangeListener( new AquaNBookMarkListView.BookMarkArrayChangeListener() {
                @Override
                public void onChange(Map<Double, BookMark> bookMarkMap, ArrayList<Double> bookMarkTimes) {
                    AquaNMediaController.this.bookMarkTimes = bookMarkTimes;
                    AquaNMediaController.this.bookMarkMap = bookMarkMap;
                    if ( bookMarkListener != null) bookMarkListener.onChanged( bookMarkMap, bookMarkTimes);
                }
            });
        }

        // Applies the showRateSetting flag. Layouts without a playback rate panel are left
        // unchanged.
        if( isShowRateSettingView())
            setShowPlaybackRateSettingView( true);
        else
            setShowPlaybackRateSettingView( false);

        if ( subtitleButton != null) {
            if ( subtitleListView != null) {
                // videoView can still be null on the first inflation; setSubtitleData then returns
                // and the subtitle list stays empty.
                setSubtitleData( videoView);

                if ( subtitleListView.getSubtitleCount() > 0) {
                    subtitleButton.setVisibility( View.VISIBLE);
                } else {
                    subtitleButton.setVisibility( View.INVISIBLE);
                }
            }

            subtitleButton.setOnClickListener(this);
        }

        if (popupButton != null) {
            popupButton.setOnClickListener(this);
        }

        if ( speedButton != null) speedButton.setOnClickListener( this);

		if ( abRepeatButton != null) abRepeatButton.setOnClickListener( this);
		if ( bookmarkButton != null) bookmarkButton.setOnClickListener( this);

        // A second play button id, when the layout has one, shares the play/pause branch of
        // onClick.
        View	btn = findViewById( R.id.AQUAN_TAG_BTN_PLAY2);

        if ( btn != null) {
            btn.setOnClickListener( this);
        }

		if ( playButton != null) playButton.setOnClickListener(this);
        if ( lockUiButton != null) lockUiButton.setOnClickListener(this);

        if ( playListButton != null) playListButton.setOnClickListener( this);

		if ( closeButton != null) closeButton.setOnClickListener(this);

		if ( mediaListRepeatButton != null) mediaListRepeatButton.setOnClickListener( this);

		if ( forwardButton != null)  forwardButton.setOnClickListener( this);

        if ( backwardButton != null) backwardButton.setOnClickListener( this);

        if ( screenRotationButton != null) screenRotationButton.setOnClickListener( this);

		if ( screenToggleButton != null) screenToggleButton.setOnClickListener( this);
        if ( unlockButton != null) unlockButton.setOnClickListener( this);
        // Both seek bars run 0..1000, so progress is thousandths of duration. setCurrentTime and
        // the seek handlers scale by getMax().
        if ( seekBar != null) {
			seekBar.setMax( 1000);
        	seekBar.setOnSeekBarChangeListener(this);
        }
        if ( lockSeekBar != null) {
            lockSeekBar.setMax( 1000);
            // the lock screen progress bar only displays, it takes no touch input
            lockSeekBar.setOnTouchListener ( new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
        }

		if ( addBookmarkButton != null) {
			addBookmarkButton.setOnClickListener(this);
		}

		if ( playbackRateText != null) {
			playbackRateText.setOnClickListener( this);
		}

	    if (playbackRatePlusButton != null) playbackRatePlusButton.setOnClickListener( this);

		if ( playbackRateMinusButton != null) playbackRateMinusButton.setOnClickListener( this);

		// The skip labels show seconds and take clicks; onClick treats them like the backward and
		// forward buttons.
		TextView revTerm = (TextView)findViewById( R.id.AQUAN_SEEK_REV_TERM);

		if ( revTerm != null) {
			revTerm.setText( Integer.toString( getBackFoward() / 1000));
			revTerm.setClickable( true);
			revTerm.setOnClickListener( this);
		}

		TextView ffTerm  = (TextView)findViewById( R.id.AQUAN_SEEK_FF_TERM);

		if ( ffTerm != null) {
			ffTerm.setText( Integer.toString( getFastFoward() / 1000));
			ffTerm.setClickable( true);
			ffTerm.setOnClickListener( this);
		}

		// Controls stay disabled until onInfo reports an opened, authorized or playing state, or a
		// mode setter re-enables them.
		setEnabled( false);

        pendingSelectedView = null;
        messageState = 1;
        pendingMessageView = null;

        // Handles the one-second message timeout: deselects the sender, hides the panel and shows
        // the play row again. The same handler also runs the delayed runnables that hide the skip
        // effects and redraw the repeat UI.
        hideHandler = new Handler( new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.i( TAG,"mViewHideHandler handleMessage");

                if ( pendingSelectedView != null) {
                    pendingSelectedView.setSelected( false);
                    pendingSelectedView = null;
                }

                if ( pendingMessageView != null) {
                    pendingMessageView.setVisibility( View.GONE);
                    pendingMessageView = null;
                }

                setPlayLayoutVisible( true);

                return false;
            }
        } );

        repeatSeekView = findViewById( R.id.AQUAN_REPEATE_SEEK);
        if ( repeatSeekView != null) repeatSeekView.setVisibility( View.GONE);

        bottomProgressBand = findViewById( R.id.AQUAN_BOTTOM_PROGRESS_BAND);
        repeatProgressBand = findViewById( R.id.AQUAN_BOTTOM_REPEATE_PROGRESS_BAND);
        if ( repeatProgressBand != null) repeatProgressBand.setVisibility( View.GONE);

        repeatProgressText = ( TextView) findViewById( R.id.AQUAN_REPEATE_SEEK_PROGRESS);
        repeatMoveText = ( TextView) findViewById( R.id.AQUAN_REPEATE_SEEK_MOVE);

        repeatRangeSeekBar = ( CrystalRangeSeekbar)findViewById( R.id.rangeSeekbar8);

        // Configures the range bar and its listeners. It must follow the lookups above because
        // those listeners use repeatSeekView and both readout texts.
        setRepeateProgressBar();

        // State is reapplied only after every view is found and the range bar is set up.
        if ( restored) RestoreViewState();

        if ( bookMarkListView != null && bookMarkListener != null) bookMarkListView.setOnBookMarkListener( bookMarkListener);

        // Refreshes the speed label when a file is already open, as happens after a rotation.
        if ( videoView != null && mediaPlayerControl != null && videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED) {
            if ( speedText != null) {
                speedText.setText(String.format("%.1fx", mediaPlayerControl.getPlaybackRate() ));
            }
        }

        // Shows or hides the quality selector in the new layout.
        setQualityspinner();
	}

    private boolean isBookmarkViewShown() {
        return bookmarkView != null && bookmarkView.getVisibility() == View.VISIBLE;
    }

    private boolean isPlayListShown() {
        return playListView != null && playListView.getVisibility() == View.VISIBLE;
    }

    private boolean isSpeedViewShown() {
        return speedView != null && speedView.getVisibility() == View.VISIBLE;
    }

    private boolean isSubtitleViewShown() {
        return subtitleSettingView != null && subtitleSettingView.getVisibility() == View.VISIBLE;
    }

	private void setViewEnabled ( View view, boolean enabled) {
		if ( view != null) {
			view.setEnabled( enabled);
			view.setClickable( enabled);
		}
	}

	/**
	 * Hides all four popup panels. speedView is looked up again in the current layout.
	 */
	private void resetPopupViews( String mode) {
        speedView = findViewById( R.id.AQUA_TAG_SPEEDVIEW);
        if ( speedView != null) speedView.setVisibility( View.GONE);

        if ( infoView != null) infoView.setVisibility( View.GONE);

        if ( bookmarkView != null) bookmarkView.setVisibility( View.GONE);

        if ( subtitleSettingView != null) subtitleSettingView.setVisibility( View.GONE);
    }

    /**
     * Shows the repeat band instead of the bottom band, fills the lock bar's secondary progress
     * and attaches the release listener. It sets A and B from the current thumbs with the same
     * conversion and end-of-track rule as that listener. needProgressBar is only logged.
     */
    private void showRepeatUI( boolean needProgressBar) {
        Log.i( TAG, "showRepeatUI==" + needProgressBar);

        if ( repeatProgressBand != null) repeatProgressBand.setVisibility( View.VISIBLE);
        if ( bottomProgressBand != null) bottomProgressBand.setVisibility( View.GONE);

        // 1000 fills the whole lock bar; the mark is narrowed below when B is not at the very end.
        if ( lockSeekBar != null) lockSeekBar.setSecondaryProgress( 1000);

        Log.i( TAG, "showRepeatUI=222222222=" + needProgressBar);

        if ( mediaPlayerControl != null && repeatRangeSeekBar != null) {
            repeatRangeSeekBar.setOnRangeSeekbarFinalValueListener(repeatRangeFinalListener);

            double maxValue = repeatRangeSeekBar.getSelectedMaxValue().doubleValue();
            double minValue = repeatRangeSeekBar.getSelectedMinValue().doubleValue();
            double minTime = minValue * mediaPlayerControl.getDuration() / 1000;
            double maxTime = maxValue * mediaPlayerControl.getDuration() / 1000;
            String min = formatTime(minTime);
            String max = formatTime(maxTime);

            Log.i(TAG, "valueChanged getDuration=" +  mediaPlayerControl.getDuration());
            Log.i(TAG, "valueChanged maxTime=" + maxTime);
            Log.i(TAG, "AB  to Stringe min=" + min);
            Log.i(TAG, "AB to Stringe max=" + max);

            if (abRepeatControl != null) {
                abRepeatControl.setABRepeatStartPosition( minTime);
                if ( mediaPlayerControl.getDuration() == maxTime)
                    abRepeatControl.setABRepeatEndPostion( maxTime - 1000);
                else {
                    abRepeatControl.setABRepeatEndPostion( maxTime);
                    if (lockSeekBar != null) {
                        lockSeekBar.setSecondaryProgress((int) (maxTime / mediaPlayerControl.getDuration() * seekBar.getMax()));
                    }
                }
            }
        }
    }

    /**
     * Writes A to the controller when one exists and fires onSetRepeatStart either way.
     */
    private void updateRepeatStart( double position) {
        if ( abRepeatControl != null) {
            abRepeatControl.setABRepeatStartPosition( position);
        }

        if ( repeatListener != null) repeatListener.onSetRepeatStart();
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour on. For example, 3725000 gives
     * seconds 3725, minutes 62, hours 1, minutes 2, seconds 5, so "01:02:05"; 65000 gives "01:05".
     */
    private String formatTime( double milliseconds) {
		int	seconds, minutes, hours;

		seconds = ( int)(milliseconds / 1000.0);
		minutes = seconds / 60;
		hours = minutes / 60;
		minutes = minutes % 60;
		// Seconds are recomputed from the full value modulo 60, which gives the same 0..59 result.
		seconds = (int)( (milliseconds / 1000.0) % 60);

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        else {
            return String.format("%02d:%02d", minutes, seconds);
        }
	}

	private void onTimerTick() {
	}

	private void hideBookmarkView() {
        if ( bookmarkView != null) bookmarkView.setVisibility( View.GONE);
    }

    /**
     * Same cleanup as hideHandler's callback, without showing the play row. Used when a new
     * message replaces one still on screen.
     */
    private void clearPendingMessage() {
        if ( pendingSelectedView != null) {
            pendingSelectedView.setSelected( false);
            pendingSelectedView = null;
        }

        if ( pendingMessageView != null) {
            pendingMessageView.setVisibility( View.GONE);
            pendingMessageView = null;
        }
    }

    /**
     * The top bar is hidden while the playlist shows and restored here, so topBarLayout must exist
     * in any layout that has a playlist view.
     */
    private void hidePlayListView() {
        if ( playListView != null) {
            topBarLayout.setVisibility( VISIBLE);
            playListView.setVisibility( View.GONE);
        }
    }

    private void hideSpeedView() {
        if ( speedView != null) speedView.setVisibility( View.GONE);
    }

    private void hideSubtitleView() {
        if ( subtitleSettingView != null) subtitleSettingView.setVisibility( View.GONE);
    }

	private void showBookmarkView() {
        if ( bookmarkView != null) bookmarkView.setVisibility( View.VISIBLE);
    }

    private View getBtnMediaListRepeat() {
        return mediaListRepeatButton;
    }

	private View getBtnMediaPlayList() {
		return playListButton;
	}

    private String getPlayerTitle() {
        return playerTitle;
    }

    /**
     * Reloads the list from the player's current playlist each time it opens; needs
     * mediaPlayerControl set.
     */
    private void showPlayListView() {
        if (playListView != null) {
            topBarLayout.setVisibility( INVISIBLE);
            playListView.setMediaPlayerPlayList( getMediaPlayerControl().getMediaPlayerPlayList());
            playListView.setVisibility(View.VISIBLE);
        }
    }

    private void showSpeedView() {
        if ( speedView != null) speedView.setVisibility( View.VISIBLE);
    }

    private void showSubtitleView() {
        if ( subtitleSettingView != null) subtitleSettingView.setVisibility( View.VISIBLE);
    }

	/**
	 * Fires onSetRepeatEnd and moves the lock bar's secondary mark to position in seek bar units:
	 * 60000 in a 120000 ms track gives 500.
	 */
	private void setEndRepeatPosition(double position) {
		if ( repeatListener != null) repeatListener.onSetRepeatEnd();

		if ( lockSeekBar != null) lockSeekBar.setSecondaryProgress( (int)(position / mediaPlayerControl.getDuration() * seekBar.getMax()));
	}

    private void setTotalTime( double duration) {
        if ( totalTimeText != null) totalTimeText.setText( formatTime( duration));
    }

    /**
     * Rebuilds the range bar with its value range fixed at 0..1000, thumbs at min and max, and a
     * 40 dp bar height.
     */
    void setRepeatRange( float min, float max) {
        Log.i( TAG,"initRepeateProgress min=" + min + "     max=" + max);

		repeatRangeSeekBar.setBarColor(getResources().getColor( R.color.tealish_20))
		        .setBarHighlightColor(getResources().getColor( R.color.repeate_seek_hightcolor))
		        .setMinValue(0f).setMaxValue(1000f)
		        .setMinStartValue( min)
		        .setMaxStartValue( max)
		        .setBarHeight( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics()))
		        .setLeftThumbDrawable( R.drawable.start_progress_bar_off)
		        .setLeftThumbHighlightDrawable(R.drawable.start_progress_bar_on)
		        .setRightThumbDrawable( R.drawable.end_progress_bar_off)
		        .setRightThumbHighlightDrawable( R.drawable.end_progress_bar_on)
		        .setProgressThumbColor(getResources().getColor( R.color.repeate_seek_thumb))
                .setDataType(2)
		        .apply();
    }

    /**
     * Enables or disables each subtitle track by the per-language choice stored through
     * SeekSettings, indexing tracks in list order. It then reads the list again. If no track ended
     * up enabled, track 0 is turned on, so a file with subtitles shows one.
     */
    public void InitUserSelectSubtitle() {
        if ( videoView == null) return;

        ArrayList<TrackInfo> trackInfos = videoView.getSubtitleTrackInfos();
        int trackIndex = 0;

        if ( trackInfos != null) {
            Logger.i( "InitSelectTrack SubtitleTrack track Count:" + trackInfos.size());
        }
        else {
            Logger.i("InitSelectTrack SubtitleTrack track NULL");
        }

        if ( trackInfos != null && trackInfos.size() > 0) {
            for (TrackInfo info : trackInfos) {

                Logger.i("InitSelectTrack SubtitleTrack Lang:" + info.getLanguage());
                Logger.i("InitSelectTrack SubtitleTrack name:" + info.getName());
                Logger.i("InitSelectTrack SubtitleTrack type:" + info.getSubtype());
                Logger.i("InitSelectTrack SubtitleTrack track type:" + info.getTrackType());
                Logger.i("InitSelectTrack SubtitleTrack enable:" + info.isEnabled());

                boolean userEnabled = SeekSettings.getSubtitleLangTrack(getContext(), info.getLanguage());
                Logger.i("InitSelectTrack SubtitleTrack userEnabled:" + userEnabled);

                videoView.selectSubtitleTrack(trackIndex, userEnabled);
                trackIndex++;
            }

            trackIndex = 0;
            ArrayList< TrackInfo> subtitlTrackInfos = videoView.getSubtitleTrackInfos();
            for ( TrackInfo info : subtitlTrackInfos) {
                Logger.i("InitSelectTrack SubtitleTrack track_index:" + trackIndex + "                 enablet:" + info.isEnabled());

                // Any enabled track means the saved choices stand and nothing else changes.
                if ( info.isEnabled()) return;

                trackIndex++;
            }

            // no track is enabled, so turn on the first one
            Logger.i( "InitSelectTrack all disable zero enabled");
            videoView.selectSubtitleTrack(0, true);
        }
    }

    /**
     * Locks the controls and shows the lock notice in the lock layout's own info panel.
     */
    public void LockWithMessage() {
        lockUI();

        ShowMessageDisplayLock( lockUiButton, getResources().getString( R.string.aquan_media_lock_title), getResources().getString( R.string.aquan_media_lock_on));
    }

    /**
     * Rebuilds the controller with the landscape layout. It stops the timer, closes popups,
     * removes every child and re-inflates with restored state. It then resyncs visibility, total
     * time, rate label and play button from videoView, which must be set.
     */
    void setLandscapeMode() {
        Log.i(TAG,"setViewLandscapeMode");
        stopTimer();
        hidePopupView();
        removeAllViews();
        layoutResId = R.layout.aquan_media_controller;
        initViews(true);
		Logger.d("AquaNMediaController 5");
        if ( this.videoView.getMediaControllerVisible()) videoView.showUI();
        else videoView.hideUI();

        Log.i(TAG,"setViewLandscapeMode mVideoView.getOpenState()=" + videoView.getOpenState());
        if( videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED) {
            setTotalTime( videoView.getDuration());
        }

		// The rebuilt layout starts disabled; this enables it whatever the open state.
		setEnabled( true);

        if ( playbackRateText != null) {
            playbackRateText.setText(String.format("%.1fx", videoView.getPlaybackRate()));
        }

        // The timer stopped at the top is restarted only while playing.
        if( videoView.isPlaying()) {
            playButton.setSelected( true);
            startTimer();
        }
        else
            playButton.setSelected( false);
    }

    /**
     * Same rebuild as setLandscapeMode, with the portrait layout.
     */
    void setPortraitMode() {
        Log.i(TAG,"setViewPortraitMode");
		stopTimer();
        hidePopupView();
		removeAllViews();
        layoutResId = R.layout.aquan_media_controller_port;
        initViews(true);
		Logger.d("AquaNMediaController 4");
        if ( this.videoView.getMediaControllerVisible()) videoView.showUI();
        else videoView.hideUI();
        Log.i(TAG,"setViewPortraitMode mVideoView.getOpenState()=" + videoView.getOpenState());
        if( videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED) {
            setTotalTime( videoView.getDuration());
        }

		setEnabled( true);

        if ( playbackRateText != null) {
            playbackRateText.setText(String.format("%.1fx", videoView.getPlaybackRate()));
        }

        if( videoView.isPlaying()) {
			playButton.setSelected( true);
            startTimer();
        }
        else
            playButton.setSelected( false);
	}

    /**
     * Reapplies state kept in fields to a newly inflated layout: toggle icon, list repeat
     * selection, A-B repeat and title. The A-B repeat UI is redrawn 200 ms later through
     * hideHandler. mediaPlayerControl is read without a check, so a player must be set before a
     * restore.
     */
    public void RestoreViewState() {
        int mode = scalingMode;
        if ( mode != -1) this.setToggleImageButtonSet( mode);

        if ( mediaListRepeat) {
            if ( mediaListRepeatButton != null) mediaListRepeatButton.setSelected( true);
        }

        if ( abRepeatActive) {
            if ( abRepeatButton != null) {
                if ( !abRepeatButton.isSelected()) abRepeatButton.setSelected( true);

                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRepeatUI(true);
                    }
                }, 200);
            }
        }

        // Playlists with more than one item get the repeat-all icon; a single file or no playlist
        // gets the repeat-one icon.
        if ( mediaListRepeatButton != null &&  mediaPlayerControl.getMediaPlayerPlayList() != null && mediaPlayerControl.getMediaPlayerPlayList().getCount() > 1) {
            ((ImageButton) mediaListRepeatButton).setImageResource(R.drawable.aquan_selector_media_button_repeate);
        }
        else if ( mediaListRepeatButton != null){
            ((ImageButton) mediaListRepeatButton).setImageResource(R.drawable.aquan_selector_media_button_repeate_one);
        }

        setTitle( getPlayerTitle());
    }

    /**
     * Same as ShowMessageDisplay, but uses the info panel inside the lock layout so messages
     * appear while the UI is locked.
     */
    public void ShowMessageDisplayLock( View sender, String titleText, String detailText) {
        if ( infoLockView == null) return;

        if ( pendingMessageView != null) {
            clearPendingMessage();
            hideHandler.removeCallbacksAndMessages( null);
        }

        setPlayLayoutVisible( false);

        TextView title = ( TextView) infoLockView.findViewById( R.id.AQUAN_TAG_INFO_TITLE);
        TextView detail = ( TextView) infoLockView.findViewById( R.id.AQUAN_TAG_INFO_DETAIL);

        if ( title != null) {
            if ( titleText == null || titleText.length() == 0) {
                title.setVisibility(View.GONE);
            }
            else {
                title.setText(titleText);
            }
        }
        detail.setText( detailText);

        infoLockView.setVisibility( View.VISIBLE);

        pendingMessageView = infoLockView;
        pendingSelectedView = sender;

        hideHandler.sendEmptyMessageDelayed( 0, 1000);
    }

    public void ShowQualityPlayUI( MediaPlayerItem qualityItem, int playQuality) {
        Logger.d("ShowQulityPlayUI 2");
    }

    /**
     * Scaling modes 1, 2 and 3 each show their aspect message next to the toggle button; any other
     * mode shows nothing.
     */
    public void ShowScailMode() {
        int currentMode = videoView.getScalingMode();

        if ( currentMode == 1) {
            ShowMessageDisplay( screenToggleButton, R.string.aquan_media_aspect_title, R.string.aquan_media_aspect_fit);
        }
        else if ( currentMode == 2) {
            ShowMessageDisplay(screenToggleButton, R.string.aquan_media_aspect_title, R.string.aquan_media_aspect_crop_fit);
        }
        else if ( currentMode == 3) {
            ShowMessageDisplay(screenToggleButton, R.string.aquan_media_aspect_title, R.string.aquan_media_aspect_fil);
        }
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i( TAG, "dispatchKeyEvent : " + event);

		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Log.i( TAG,  "dispatchKeyEvent : keycodeback");
		}

		Log.i( TAG,  "dispatchKeyEvent : " + event.getAction());
		return super.dispatchKeyEvent( event);
	}

    /**
     * Shows or hides the play button row; each panel hides it while open and restores it on close.
     * The row is looked up on every call, so it follows the current layout and must exist there.
     */
    void setPlayLayoutVisible( boolean visible) {
        View view = findViewById( R.id.AQUAN_PLAY_BUTTON_LAYOUT);

        if ( visible) {
            view.setVisibility( View.VISIBLE);
        }
        else {
            view.setVisibility( View.GONE);
        }
    }

    public ABRepeatControl getABRepeatControl() {
        return abRepeatControl;
    }

	public int getBackFoward() {
		return backwardMs;
	}

    public View getBtnUnlock() {
        return unlockButton;
    }

	public int getFastFoward() {
		return fastForwardMs;
	}

    /**
     * Returns the playlist's own repeat flag only for playlists with more than one item, and false
     * otherwise, even when the button is selected.
     */
    public boolean getMediaListRepeat() {
        if ( mediaPlayerControl != null && mediaPlayerControl.getMediaPlayerPlayList() != null && mediaPlayerControl.getMediaPlayerPlayList().getCount() > 1) {
            return mediaPlayerControl.getMediaPlayerPlayList().isMediaListRepeat();
        }
        return false;
    }

    public View getMediaPlayListView() {
        return playListView;
    }

	protected MediaPlayerControl getMediaPlayerControl() {
		return mediaPlayerControl;
	}

    public int getNavigationValue() {
        return navigationValue;
    }

    public OnRepeatListener getOnRepeatListener() {
        return repeatListener;
    }

    public View getPlaybackLayout() {
        return playbackRateLayout;
    }

    public boolean getRepeatMode() {
        return abRepeatActive;
    }

    public int getScreenRotation() {
    	return screenRotation;
    }

    public String getTitle() {
        if ( titleText != null) return titleText.getText().toString();
        return "";
    }

	public void hide() {
		Logger.i( "MediaController hide called");
		setVisibility( View.GONE);
	}

    /**
     * Closes each open panel, restoring the play row and deselecting its button. The last three
     * lines also hide the speed, info and bookmark panels directly; the info panel has no button
     * of its own.
     */
    public void hidePopupView() {
        if ( playListView != null && playListView.getVisibility() == View.VISIBLE) {
            playListView.setVisibility( View.GONE);
            topBarLayout.setVisibility( VISIBLE);
            setPlayLayoutVisible( true);
            setButtonSelect( playListButton, false);
        }

        if ( isBookmarkViewShown()) {
            hideBookmarkView();
            setPlayLayoutVisible( true);
            setButtonSelect( bookmarkButton, false);
        }

        if ( isSubtitleViewShown()) {
            hideSubtitleView();
            setPlayLayoutVisible( true);
            setButtonSelect( subtitleButton, false);
        }

        if ( isSpeedViewShown()) {
            hideSpeedView();
            setPlayLayoutVisible( true);
            setButtonSelect( speedButton, false);
        }

        if ( speedView != null && speedView.getVisibility() == View.VISIBLE) speedView.setVisibility( View.GONE);
        if ( infoView != null && infoView.getVisibility() == View.VISIBLE) infoView.setVisibility( View.GONE);
        if ( bookmarkView != null && bookmarkView.getVisibility() == View.VISIBLE) bookmarkView.setVisibility( View.GONE);
    }

    public boolean isDisableBookMark() {
        return bookMarkDisabled;
    }

    public boolean isDisablePopup() {
        return popupDisabled;
    }

    public boolean isDisableSpeed() { return speedDisabled; }

    /**
     * Locked exactly when the lock layout exists and is visible.
     */
    public boolean isLockUI() {
        return lockLayout != null && lockLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The UI may auto-hide only while no panel is open and no seek drag is running.
     */
    public boolean isPossibleHideUI()
	{
		return !isShowPopupView();
	}

    public boolean isSeekable() {
        return seekable;
    }

    public boolean isShowPlaybackRateSettingView()
    {
        if ( playbackRateLayout != null && playbackRateLayout.getVisibility() == View.VISIBLE)
        	return true;
        else
        	return false;
    }

    /**
     * True when any popup panel or the info panel is visible, or a seek drag is in progress.
     */
    public boolean isShowPopupView() {
        boolean shown = speedView != null && speedView.getVisibility() == View.VISIBLE ||
                infoView != null && infoView.getVisibility() == View.VISIBLE ||
                bookmarkView != null && bookmarkView.getVisibility() == View.VISIBLE ||
                subtitleSettingView != null && subtitleSettingView.getVisibility() == View.VISIBLE ||
				playListView != null && playListView.getVisibility() == View.VISIBLE ||
				seekDragging;

        if ( !shown) {
            Log.i( TAG, "isShowPopupView false ret");
            return false;
        }

        Log.i( TAG, "isShowPopupView true ret");
        return true;
    }

    public boolean isShowRateSettingView()
    {
    	return showRateSetting;
    }

	/**
	 * True once a spinner reference is cached; the reference is not checked against the current
	 * layout.
	 */
	public boolean isSpinner()
	{
		Logger.d("Zed isSpinner 1");
		if( qualitySpinner == null)
		{
			Logger.d("Zed isSpinner 2");
			return false;
		}
		else
		{
			Logger.d("Zed isSpinner 3");
			return true;
		}
	}

    /**
     * Swaps the normal controls for the lock layout and tells lockListener the UI is locked.
     */
    public void lockUI() {
        Log.i( TAG,"####lockUI call");

        if ( unlockLayout != null) unlockLayout.setVisibility( GONE);
        if ( lockLayout != null) lockLayout.setVisibility( VISIBLE);
        if ( lockListener != null) lockListener.onLock( true);
    }

	/**
	 * Dispatches every click by view id. mediaPlayerControl is read before the branches, so it
	 * must be set before any control is clicked. Panel buttons toggle: the first click closes
	 * other popups, hides the play row, selects the button and opens the panel; the next click
	 * closes it.
	 */
	@Override
	public void onClick(View view) {
        Log.i( TAG,"onClick====" + view.toString());
		double	curTime = mediaPlayerControl.getCurrentPosition();
		Boolean	bookMarkState;

        if ( view.getId() == R.id.AQUAN_TAG_BTN_UNLOCK) {
            unlockUI();
            show();
            ShowMessageDisplay( unlockButton, R.string.aquan_media_lock_title, R.string.aquan_media_lock_off);
        }
        else if ( view.getId() == R.id.AQUAN_TAG_BTN_LOCK_UI) {
            lockUI();
            ShowMessageDisplayLock( lockUiButton, getResources().getString( R.string.aquan_media_lock_title), getResources().getString( R.string.aquan_media_lock_on));
        }
        else if ( view.getId() == R.id.AQUAN_TAG_BTN_BACKWARD || view.getId() == R.id.AQUAN_SEEK_REV_TERM) {
			rewindEffect.setVisibility( View.VISIBLE);
	    	fastForwardEffect.setVisibility( View.INVISIBLE);
	    	// Never seeks below zero: at 7000 ms with a 10000 ms skip, the target is 0.
	    	if ( ( curTime - backwardMs )>=  (double)0) {
                seekTo(mediaPlayerControl.getCurrentPosition() - backwardMs);
	    	} else {
                seekTo( 0);
	    	}

	    	// The rewind overlay is hidden again 1000 ms later through hideHandler.
	    	hideHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					rewindEffect.setVisibility( View.INVISIBLE);
				}
			}, 1000);
            if ( videoView != null) videoView.updateHideUITime();
        }
        else if ( view.getId() == R.id.AQUAN_TAG_BTN_FORWARD || view.getId() == R.id.AQUAN_SEEK_FF_TERM) {
			fastForwardEffect.setVisibility( View.VISIBLE);
			rewindEffect.setVisibility( View.INVISIBLE);
	    	// Never seeks past the end: at 115000 ms with a 10000 ms skip and duration 120000, the
	    	// target is 120000.
	    	if ( ( curTime + fastForwardMs ) >   mediaPlayerControl.getDuration() ) {
                seekTo( mediaPlayerControl.getDuration());
	    	}
	    	else {
                seekTo( mediaPlayerControl.getCurrentPosition() + fastForwardMs);
	    	}
			hideHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fastForwardEffect.setVisibility( View.INVISIBLE);
				}
			}, 1000);
			if ( videoView != null) videoView.updateHideUITime();
		}
		else if ( view.getId() == R.id.AQUAN_TAG_BTN_PLAY || view.getId() == R.id.AQUAN_TAG_BTN_PLAY2) {
            Logger.d( "Zed On Play BTN" );
			if( mediaPlayerControl.isPlaying() ) {
                Logger.d( "Zed On Play BTN  1" );
                if( videoView != null ){
                    Logger.d( "Zed On Play BTN  1-1" );
                    Logger.d( "Zed OpenState what : " + videoView.getOpenState() );
                    // Pause and start are sent only when the open state is OPENED or CLOSED; in
                    // any other state the click has no effect.
                    if( videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED || videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_CLOSED){
                        Logger.d( "Zed On Play BTN  1-2" );
                        mediaPlayerControl.pause();
                    }
                    Logger.d( "Zed On Play BTN  1-3" );
                }
			} else {
                Logger.d( "Zed On Play BTN 2" );

                if ( videoView != null && ( videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED || videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_CLOSED)) {
                    if ( onlineChecker != null) {
                        Log.i( TAG,"onClick====onlinechecker not null");
                        // A failed online check ends the click without starting playback.
                        if ( !onlineChecker.checkOnline()) return;

                        mediaPlayerControl.start();
                    }
                    else {
                        Log.i( TAG,"onClick====onlinechecker null");
                        mediaPlayerControl.start();
                    }
                }
			}
		}
		else if ( view.getId() == R.id.AQUAN_TAG_BTN_BOOKMARK) {
            if ( isDisableBookMark()) {
                ShowMessageDisplay( bookmarkButton, R.string.aquan_media_bookmark_title, R.string.aquan_media_disable_msg);
                return;
            }

			bookMarkState = isBookmarkViewShown();
			if ( !bookMarkState) {
                if ( isShowPopupView()) hidePopupView();

                setPlayLayoutVisible( false);
                setButtonSelect( bookmarkButton, true);

                showBookmarkView();
			} else {
                setPlayLayoutVisible( true);
                setButtonSelect( bookmarkButton, false);

				hideBookmarkView();
			}
		}
        else if ( view.getId() == R.id.AQUAN_TAG_BTN_PLAY_LIST) {
        	// playListView must exist, because its count is logged before the playlist check.
        	Log.i( TAG,"PlayList Count=" + playListView.getCount());

			// The playlist panel opens only for playlists with more than one item.
			if( mediaPlayerControl != null && mediaPlayerControl.getMediaPlayerPlayList() != null && mediaPlayerControl.getMediaPlayerPlayList().getCount() > 1) {

				if ( !isPlayListShown()) {
                    if ( isShowPopupView()) hidePopupView();

                    setPlayLayoutVisible( false);
                    setButtonSelect( playListButton, true);

					showPlayListView();
					Log.i( TAG,"ShowPlayListView End");
				}
				else {
                    setPlayLayoutVisible( true);
                    setButtonSelect( playListButton, false);
					hidePlayListView();
				}
			}
		}
        else if ( view.getId() == R.id.AQUAN_TAG_BTN_MEDIA_LIST_REPEAT) {
            // The button's selected state decides the new value, and the player then receives the
            // button's final state.
            if ( mediaListRepeatButton.isSelected()) {
                setMediaListRepeat( false);
                ShowMessageDisplay( null, R.string.aquan_media_repeat_title, R.string.aquan_media_repeat_off);
            } else {
                ShowMessageDisplay( null, R.string.aquan_media_repeat_title, R.string.aquan_media_repeat_on);
                setMediaListRepeat( true);
            }

            mediaPlayerControl.setMediaListRepeat( mediaListRepeatButton.isSelected());
        }
		else if ( view.getId() == R.id.AQUAN_TAG_BTN_ABREPEAT) {
			// Nothing happens without a repeat controller. The controller's mode, not
			// abRepeatActive, decides whether this click opens or closes repeat.
			if ( abRepeatControl == null) return;

            if ( isDisablePopup()) {
                ShowMessageDisplay( abRepeatButton, R.string.aquan_media_ABRepeate_title, R.string.aquan_media_disable_msg);
                return;
            }

			if ( !abRepeatControl.isABRepeatMode()) {
				setRepeatMode( REPEAT_MODE_OPEN);
			} else {
				setRepeatMode( REPEAT_MODE_CLOSE);
			}
		}
        else if ( view.getId() == R.id.AQUAN_TAG_BTN_TOGGLE) {
        	// Cycles the scaling mode, restores the scale for an AquaNVideoExtView, then announces
        	// the new mode.
        	if ( videoView != null) {
				videoView.toggleScreen();
				if ( videoView instanceof AquaNVideoExtView)
					((AquaNVideoExtView)videoView).RestoreScale();
				ShowScailMode();
			}
        }
        else if ( view.getId() == R.id.AQUAN_TAG_BTN_SUBTITLE) {
            // The click is ignored when there are no subtitle tracks. Otherwise the subtitle list
            // is refreshed from videoView before the panel opens.
            ArrayList<TrackInfo> trackInfos = videoView.getSubtitleTrackInfos();

            if ( trackInfos == null || trackInfos.size() == 0) return;

            if ( !isSubtitleViewShown()) {
                if ( isShowPopupView()) hidePopupView();

                setSubtitleData( videoView);

                setPlayLayoutVisible( false);
                setButtonSelect( subtitleButton, true);

                showSubtitleView();
            } else {
                setPlayLayoutVisible( true);
                setButtonSelect( subtitleButton, false);

                hideSubtitleView();
            }
        }
		else if ( view.getId() == R.id.AQUAN_TAG_BTN_SPEED) {
            if ( isDisableSpeed()) {
                ShowMessageDisplay( speedButton, R.string.aquan_media_speed_title, R.string.aquan_media_disable_msg);
                return;
            }

            if ( !isSpeedViewShown()) {
                if ( isShowPopupView()) hidePopupView();

                setPlayLayoutVisible( false);
                setButtonSelect( speedButton, true);

                // The rate label is refreshed from the player each time the speed panel opens.
                playbackRateText.setText(String.format("%.1fx", mediaPlayerControl.getPlaybackRate()));

                showSpeedView();
            } else {
                setPlayLayoutVisible( true);
                setButtonSelect( speedButton, false);

                hideSpeedView();
            }
        }
        else if ( view.getId() == R.id.AQUAN_TAG_BTN_POPUP) {
        	if ( isDisablePopup()) {
                ShowMessageDisplay( popupButton, R.string.aquan_media_popup_title, R.string.aquan_media_disable_msg);
                return;
			}

        	if ( !isDisablePopup()) {
	        	if ( popupListener != null) {
	        		popupListener.onPopup();
	            }
        	}
        }
        else if ( view.getId() == R.id.AQUAN_TAG_BTN_CLOSE) {
        	if ( closeListener != null) {
        		closeListener.onClose();
            }
        }
		else if ( view.getId() == R.id.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS) {
            if ( mediaPlayerControl != null) {
                float curRate;

                // The current rate is rounded to one decimal with Locale.US, so parseFloat sees a
                // dot separator; then 0.1 is added, so 1.0 becomes 1.1. Rates above 2.0 are
                // refused, leaving the rate and label unchanged.
                curRate = Float.parseFloat(String.format(Locale.US, "%.1f", mediaPlayerControl.getPlaybackRate())) + 0.1f;
                if (curRate <= (float) 2.0) {
                    mediaPlayerControl.setPlaybackRate(curRate);
                    playbackRateText.setText( String.format("%.1fx", curRate));
                }
            }
		}
		else if ( view.getId() == R.id.AQUAN_TAG_BTN_PLAYBACKRATE_MINUS) {
            if ( mediaPlayerControl != null) {
                float curRate;

                // Same rounding, minus 0.1, with 0.5 as the lowest rate accepted.
                curRate = Float.parseFloat(String.format( Locale.US, "%.1f", mediaPlayerControl.getPlaybackRate())) - 0.1f;
                if (curRate >= (float) 0.5) {
                    mediaPlayerControl.setPlaybackRate(curRate);
                    playbackRateText.setText( String.format("%.1fx", curRate));
                }
            }
		}
		else if ( view.getId() == R.id.AQUA_TAG_BTN_ADD_BOOKMARK) {
            if ( mediaPlayerControl != null) {
                // Adds a bookmark at the current position; bookMarkListView must exist in the
                // layout.
                this.bookMarkListView.addBookMarkPositon( mediaPlayerControl.getCurrentPosition());
            }
		}
		else if ( view.getId() == R.id.AQUAN_TAG_TEXT_PLAYBACKRATE) {
			// Tapping the rate label resets playback to 1.0x.
			if ( mediaPlayerControl != null) {
                mediaPlayerControl.setPlaybackRate(1.0);
                playbackRateText.setText( String.format("%.1fx", 1.0));
			}
		}
		else if ( view.getId() == R.id.AQUAN_TAG_SCREEN_ROTATION) {
			// Returns while screenRotation is SCREEN_ORIENTATION_SENSOR (0). Otherwise asks the
			// Activity for the opposite sensor orientation and rebuilds the layout at once.
			// getContext must be an Activity for the cast.
			if ( getScreenRotation() == 0 ) {
				return;
			}

			int	ornt = PlayerUtils.getScreenOrientation( getContext());
			switch ( ornt) {
				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
					((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					Log.i(TAG,  "onClick setViewLandscapeMode ");
					setLandscapeMode();

					break;
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
					((Activity)getContext()).setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
					Log.i(TAG,  "onClick setViewPortraitMode ");
					setPortraitMode();

					break;
				default:
					break;
			}
	    }
	}

	/**
	 * Reacts to player info codes. Open and play states enable controls and start the timer.
	 * Closed, paused and stopped states stop it. A new playlist item ends A-B repeat. Codes not
	 * listed are ignored.
	 */
	public void onInfo( MediaPlayerControl player, int info, int extra) {
        Log.i( TAG,"onInfo info=" + info + "         extra=" + extra);
		switch ( info) {
            case AquaNVideoView.MEDIA_INFO_BUFFERING_END:
                // With no timer running the time text would not refresh, so after buffering the
                // current position is shown once.
                if ( timer == null) {
                    if ( curTimeText != null) {
                        curTimeText.setText( formatTime( mediaPlayerControl.getCurrentPosition()));
                    }
                }
                break;

			case AquaNVideoView.MEDIA_INFO_PLAYLIST_ITEM_START:
				Log.i( TAG,"MEDIA_INFO_PLAYLIST_ITEM_START");
				// A new item ends A-B repeat and hides the subtitle button. PLAYSTATE_PLAYING
				// shows the button again through setSubtitleData if the item has tracks.
				setRepeatMode( AquaNMediaController.REPEAT_MODE_CLOSE);
                if ( subtitleButton != null) subtitleButton.setVisibility( View.INVISIBLE);
                hidePopupView();
				break;

            case AquaNVideoView.MEDIA_INFO_PLAYBACK_RATE_UPDATE:
                if ( videoView != null && mediaPlayerControl != null && videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED) {
                    if ( speedText != null) {
                        speedText.setText(String.format("%.1fx", mediaPlayerControl.getPlaybackRate()));
                    }
                }
                break;

			case AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED:
				// A newly opened file starts the updates, enables controls and shows the duration
				// and rate. It also marks the play button as playing and picks the repeat icon by
				// playlist size.
				startTimer();
				setEnabled( true);
			    setTotalTime( player.getDuration());
                if ( playbackRateText != null && playbackRateText instanceof  TextView) {
                    this.playbackRateText.setText(String.format("%.1fx", player.getPlaybackRate()));
                }

				playButton.setSelected( true);

                if ( mediaListRepeatButton != null &&  mediaPlayerControl.getMediaPlayerPlayList() != null && mediaPlayerControl.getMediaPlayerPlayList().getCount() > 1) {
                    ((ImageButton)mediaListRepeatButton).setImageResource( R.drawable.aquan_selector_media_button_repeate);
                }
                else {
                    ((ImageButton)mediaListRepeatButton).setImageResource( R.drawable.aquan_selector_media_button_repeate_one);
                }

                break;

			case AquaNVideoView.MEDIA_INFO_OPENSTATE_CLOSED:
				stopTimer();
 				// Everything is disabled except play, forward and backward, so the user can still
 				// restart or skip.
 				setEnabled( false);
				setViewEnabled( playButton, true);
				setViewEnabled( forwardButton, true);
				setViewEnabled( backwardButton, true);

				playButton.setSelected( false);

				Log.i( TAG,"MEDIA_INFO_OPENSTATE_CLOSED");

				break;

			// Controls are disabled while authorization runs and enabled once it succeeds.
			case AquaNVideoView.MEDIA_INFO_OPENSTATE_AUTHORIZING:
				setEnabled( false);
				break;

			case AquaNVideoView.MEDIA_INFO_OPENSTATE_AUTHORIZED:
				setEnabled( true);
				break;

			case AquaNVideoView.MEDIA_INFO_PLAYSTATE_PLAYING:
				setTotalTime( player.getDuration());

				startTimer();
				if ( playbackRateText != null && playbackRateText instanceof  TextView) {
					this.playbackRateText.setText(String.format("%.1fx", player.getPlaybackRate()));
				}

				setEnabled( true);
				playButton.setSelected( true);

                // Subtitle tracks are reread on each playing state, so the button matches the
                // current item.
                setSubtitleData( videoView);

				break;

			case AquaNVideoView.MEDIA_INFO_PLAYSTATE_PAUSED:
			case AquaNVideoView.MEDIA_INFO_PLAYSTATE_STOPPED:
				stopTimer();
				Log.i( TAG,"MEDIA_INFO_PLAYSTATE_PAUSED or MEDIA_INFO_PLAYSTATE_STOPPED");
				playButton.setSelected( false);
				break;

			default:
				break;
        }
	}

	/**
	 * Back closes one panel per press, trying playlist, bookmarks, speed, then any other popup,
	 * and consumes the key. With nothing open, back goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i( TAG, "Controller onKeyDown==>" + event);

        if ( keyCode == KeyEvent.KEYCODE_BACK) {
			if ( playListView != null && playListView.getVisibility() == View.VISIBLE) {
				playListView.setVisibility( View.GONE);
                topBarLayout.setVisibility( VISIBLE);
                setPlayLayoutVisible( true);
                setButtonSelect( playListButton, false);
				return true;
			}

            if ( isBookmarkViewShown()) {
                hideBookmarkView();

                setPlayLayoutVisible( true);
                setButtonSelect( bookmarkButton, false);

                return true;
            }

            if ( isSpeedViewShown()) {
                hideSpeedView();

                setPlayLayoutVisible( true);
                setButtonSelect( speedButton, false);

                return true;
            }

            if ( isShowPopupView()) {
                hidePopupView();

                return true;
            }
        }

		return super.onKeyDown(keyCode, event);
	}

	public void onPause()  { }

	/**
	 * Shows the time at the bar's position, duration * progress / max: 250 of 1000 in a 120000 ms
	 * track shows 00:30. It runs for the timer's setProgress calls as well as for drags, and
	 * forwards to seekBarListener in both cases.
	 */
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		curTimeText.setText( formatTime( (int)(mediaPlayerControl.getDuration() * progress / seekBar.getMax())));

		if ( seekBarListener != null) seekBarListener.onProgressChanged (seekbar, progress, fromUser);
	}

    public void onResume()  { }

	/**
	 * Stores the mode before updating the icon, because setToggleImageButtonSet reads the field.
	 */
	public void onScalingModeChanged( int mode) {
        scalingMode = mode;
        setToggleImageButtonSet( mode);
    }

	/**
	 * Pauses playback for the drag and remembers whether to resume. Stopping the timer keeps ticks
	 * from moving the thumb under the finger.
	 */
	@Override
	public void onStartTrackingTouch( SeekBar seekBar) {
		wasPlayingBeforeSeek = mediaPlayerControl.isPlaying();
		if (wasPlayingBeforeSeek) {
			mediaPlayerControl.pause();
		}

		seekDragging = true;
		if ( seekBarListener != null) seekBarListener.onStartTrackingTouch (seekBar);
		stopTimer();
	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar) {

		if ( seekBar.getMax() == seekBar.getProgress()) {
			Log.i( TAG,  "onStopTrackingTouch MAX");
            // dragged to the very end: seek 5 seconds before the end instead
            seekTo( mediaPlayerControl.getDuration() - 5000);
        }
        else {
            // Otherwise the position scales to the duration: progress 250 of 1000 in a 600000 ms
            // track seeks to 150000.
            seekTo( mediaPlayerControl.getDuration() * seekBar.getProgress() / this.seekBar.getMax());
        }

		// Resumes only if playback was running at drag start; the timer restarts either way, so
		// the bar follows playback again.
		if (wasPlayingBeforeSeek) {
			mediaPlayerControl.start();
		}
		startTimer();
		wasPlayingBeforeSeek = false;
		seekDragging = false;
		if ( seekBarListener != null) seekBarListener.onStopTrackingTouch (seekBar);

		// The notice passes an empty title, which hides the title view.
		if ( !isSeekable()) {
			ShowMessageDisplay( null, "", getResources().getString( R.string.aquan_media_disable_seek_msg) );
		}
	}

	public void onVideoDecoderChanged( AquaNVideoView videoView, boolean isCP){
		Log.i( TAG,"onVideoDecoderChanged=" + isCP);
	}

    /**
     * Routes a seek to the one- or three-argument player call according to navigationValue.
     */
    public void seekTo( double time) {
		if ( getNavigationValue() == SEEK_TIME) {
			mediaPlayerControl.seekTo( time);
		}
        else {
			mediaPlayerControl.seekTo( time, 0, 0);
		}
    }

    /**
     * Stores the controller and, only if a repeat listener is already set, relays the four A-B
     * events to it. Each relay reads repeatListener at call time, so a later setOnRepeatListener
     * replaces the target and a null listener is skipped. Set the listener first, or no relay is
     * installed.
     */
    public void setABRepeatControl( ABRepeatControl control) {
        abRepeatControl = control;

        if ( repeatListener != null) {
            control.setOnABRepeatListener( new AquaNVideoView.OnABRepeatListener() {
                @Override
                public void onABRepeatEnd() {
                    OnRepeatListener listener = repeatListener;
                    if ( listener != null) listener.onRepeatEnd();
                }

                @Override
                public void onABRepeatStart() {
                    OnRepeatListener listener = repeatListener;
                    if ( listener != null) listener.onRepeatStart();
                }

                @Override
                public void onSetABRepeatEnd() {
                    OnRepeatListener listener = repeatListener;
                    if ( listener != null) listener.onSetRepeatEnd();
                }

                @Override
                public void onSetABRepeatStart() {
                    OnRepeatListener listener = repeatListener;
                    if ( listener != null) listener.onSetRepeatStart();
                }
            });
        }
    }

	/**
	 * Adds this controller, filling its parent, to the anchor itself when the anchor is a
	 * ViewGroup, else to the anchor's parent. An AquaNVideoView anchor also becomes videoView.
	 */
	public final void setAnchorView( View view) {
		ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();

        if ( view instanceof AquaNVideoView) {
            videoView = ( AquaNVideoView) view;
        }

		parent.addView( this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Takes seconds: 15 stores 15000 ms and the label shows 15.
	 */
	public void  setBackFoward( int sec) {
		backwardMs = 1000 * sec;

		TextView revTerm = ( TextView)findViewById( R.id.AQUAN_SEEK_REV_TERM);
		if ( revTerm != null) {
			revTerm.setText( Integer.toString( getBackFoward()/1000));
		}
	}

    public void setBookMarkData( Map<Double, BookMark> map, ArrayList<Double> items) {
	    if ( bookMarkListView != null) {
	        bookMarkListView.setBookMarkList( map, items);
	    }
    }

    public void setButtonSelect( View view, boolean select) {
        if ( view == null) return;

        if ( select) view.setSelected( true);
        else view.setSelected( false);
    }

	/**
	 * Updates the time text and moves both bars to position / duration * max: 30000 of 120000
	 * gives 250. The range bar's progress thumb copies the main bar, so the main seek bar must
	 * exist whenever the range bar does.
	 */
	public void setCurrentTime( double position) {
        if ( curTimeText != null) curTimeText.setText( formatTime( position));

        if ( seekBar != null) seekBar.setProgress( ( int)(position / mediaPlayerControl.getDuration() * seekBar.getMax()));
        if ( lockSeekBar != null)lockSeekBar.setProgress( (int)(position / mediaPlayerControl.getDuration() * lockSeekBar.getMax()));

        if ( repeatRangeSeekBar != null) {
            repeatRangeSeekBar.setProgress( seekBar.getProgress());
        }
	}

    public void setDisableBookMark( boolean disable) {
        if ( disable) bookMarkDisabled = true;
        else bookMarkDisabled = false;
    }

    public void setDisablePopup( boolean disable) {
        popupDisabled = disable;
    }

    public void setDisableSpeed( boolean disable) { speedDisabled = disable; }

	/**
	 * Enables or disables the controller and each known button, switching clickability too through
	 * setViewEnabled; buttons missing from the layout are skipped.
	 */
	@Override
	public void setEnabled( boolean enabled) {
		super.setEnabled( enabled);

		Log.i( TAG,"setEnabled  : " + enabled);

		setViewEnabled( backwardButton, enabled);
		setViewEnabled( playButton, enabled);
		setViewEnabled( forwardButton, enabled);

		setViewEnabled( bookmarkButton, enabled);
		setViewEnabled( playListButton, enabled);
		setViewEnabled( mediaListRepeatButton, enabled);
        setViewEnabled( abRepeatButton, enabled);
		setViewEnabled( screenToggleButton, enabled);
        setViewEnabled( speedButton, enabled);

        setViewEnabled( popupButton, enabled);
        setViewEnabled( lockUiButton, enabled);

        setViewEnabled( unlockButton, enabled);
	}

	public void  setFastFoward( int sec) {
		fastForwardMs = 1000 * sec;

		TextView ffTerm  = ( TextView)findViewById( R.id.AQUAN_SEEK_FF_TERM);
		if ( ffTerm != null) {
			ffTerm.setText( Integer.toString( getFastFoward()/1000));
		}
	}

    /**
     * Rebuilds for an ActivityInfo orientation value. -1 reuses the last mode; any other value is
     * remembered. Portrait values pick the portrait layout, and every other value picks landscape.
     * Afterwards the bars jump to the current position and videoView recalculates its layout, so
     * both player and video view must be set.
     */
    public void setLayoutChange ( int mode) {
        Log.i( TAG,"setLayoutChange=" + mode);

        if ( mode == -1) mode = lastLayoutMode;
        else lastLayoutMode = mode;

        switch ( mode) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                Log.i( TAG,"setLayoutChange setViewPortraitMode ");
                setPortraitMode();

                break;

            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            default:
                Log.i( TAG,"setLayoutChange setViewLandscapeMode ");
                setLandscapeMode();

                break;
        }

        setCurrentTime( mediaPlayerControl.getCurrentPosition());

        videoView.recalcLayout();
    }

    public void setLockScreenOrientation( boolean isLock) {
        PlayerUtils.setLockScreenOrientation( getContext(), isLock);
    }

    /**
     * Stores the flag and mirrors it on the button. For a single file or no playlist, the repeat
     * listener is told to start or release its own repeat mode. Multi-item playlists are switched
     * by onClick's call to the player instead. Does nothing when the layout has no repeat button.
     */
    public void setMediaListRepeat( boolean onoff) {
        if ( mediaListRepeatButton == null) return;

        mediaListRepeat = onoff;

        if ( onoff) mediaListRepeatButton.setSelected( true);
        else mediaListRepeatButton.setSelected( false);

        if( mediaPlayerControl != null && (mediaPlayerControl.getMediaPlayerPlayList() == null || mediaPlayerControl.getMediaPlayerPlayList() != null && (mediaPlayerControl.getMediaPlayerPlayList().getCount() <= 1)) && repeatListener != null){
        	if(onoff){
        		Logger.d( "Zed setMediaListRepeat true");
            	repeatListener.onRepeatModeInit();
        	} else {
        		Logger.d( "Zed setMediaListRepeat false");
            	repeatListener.onRepeatModeRelease();
        	}
        }
    }

    /**
     * A player that is an AquaNVideoView also becomes videoView and fills the subtitle list.
     */
    public void setMediaPlayer( MediaPlayerControl player) {
        mediaPlayerControl = player;

        if ( player instanceof AquaNVideoView) {
            videoView = ( AquaNVideoView) player;
            setSubtitleData( videoView);
        }
    }

	public void setNativePlayer( boolean nativeSupport) {
		nativePlayer = nativeSupport;
	}

    public void  setNavigationValue( int value) {
    	navigationValue = value;
	}

    /**
     * Hands the listener to the current bookmark list; initViews passes it again to the list in
     * each rebuilt layout.
     */
    public void  setOnBookMarkListener ( OnBookMarkListener l) {
        bookMarkListener = l;

        if ( this.bookMarkListView != null && l != null) {
            bookMarkListView.setOnBookMarkListener( l);
        }
    }

	public void setOnCloseListener( OnCloseListener l) {
		closeListener = l;
	}

    void setOnLockListener( OnLockListener l) {
        lockListener = l;
    }

	public void  setOnPopupStartListener( OnPopupListener l) {
		popupListener = l;
	}

    public void setOnQualityListener ( OnQualitySelectedListener l) {
        qualityListener = l;
    }

	public void  setOnRepeatListener ( OnRepeatListener l) {
		repeatListener = l;
	}

	public void setOnSeekBarChangeListener( SeekBar.OnSeekBarChangeListener l) {
		seekBarListener = l;
	}

    public void setOnlineCheckListner( OnlineChecker listner) {
        onlineChecker = listner;
    }

	/**
	 * Fills the spinner from the item's quality entries and selects selectedPos. The selection
	 * callback reports only when the index differs from selectedQuality, so a callback for the
	 * position already chosen, such as one after setSelection, is not reported. Picking 2 after 1
	 * sends the item, 2 and the cached bookmarks to qualityListener.
	 */
	public void setQualitySpinnerItems( MediaPlayerItem item, int selectedPos) {
		Logger.d("Zed setQualitySpinnerItems 1  pos  " + selectedPos);
		if (qualitySelectorView == null || qualitySpinner == null) return;

        qualityItem = item;
        selectedQuality = selectedPos;
        qualityAdapter = new QualityAdapter ( getContext(), qualityItem.getQualityItem());
        qualitySpinner.setAdapter( qualityAdapter);
        qualitySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Logger.i( "setQualityPlay onItemSelected pos=" + pos + "   selected");
                if ( selectedQuality != pos) {
                    selectedQuality = pos;
                    if ( qualityListener != null && qualityItem != null) {
                        qualityListener.onQualitySelected( qualityItem, selectedQuality, bookMarkMap, bookMarkTimes);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        qualitySpinner.setSelection( selectedQuality);
    }

	/**
	 * Refreshes the spinner lookup first. It then applies the visibility and, when showing with an
	 * item, refills the choices.
	 */
	public void setQualitySpinnerVisibility( int state, MediaPlayerItem item, int selectedPos) {
		Logger.d("Zed setQualitySpinnerVisibility 1");
		setQualityspinner();
		if ( qualitySelectorView == null || qualitySpinner == null ) return;

		Logger.d("Zed setQualitySpinnerVisibility 2");

		qualitySelectorView.setVisibility( state);
		qualitySpinner.setVisibility( state);

		if ( state == View.VISIBLE && item != null) {
			Logger.d("Zed setQualitySpinnerVisibility 3");
			setQualitySpinnerItems( item, selectedPos);
		}
	}

	/**
	 * With no spinner cached, looks both views up and hides them. With one cached, the views are
	 * fetched again from the current layout, so references from a layout removed on rotation are
	 * replaced. They are shown and refilled when qualityItem has qualities, and removed from
	 * layout otherwise.
	 */
	public void setQualityspinner()
	{
		Logger.d("Zed setQualityspinner 1");
		if( !isSpinner() )
		{
			Logger.d("Zed setQualityspinner 2");
			qualitySelectorView = findViewById( R.id.AQUAN_QUALITY_SELECTOR);
			qualitySpinner = ( Spinner)findViewById( R.id.AQUAN_QUALITY_SPINNER);
			if( qualitySelectorView != null && qualitySpinner != null)
			{
				qualitySelectorView.setVisibility( View.INVISIBLE);
				qualitySpinner.setVisibility( View.INVISIBLE);
			}
		}
		else
		{
			if( qualityItem != null && qualityItem.getHasQuality())
			{
				Logger.d("Zed setQualityspinner 3");
				qualitySelectorView = findViewById( R.id.AQUAN_QUALITY_SELECTOR);
				qualitySpinner = ( Spinner)findViewById( R.id.AQUAN_QUALITY_SPINNER);
				if( qualitySelectorView != null && qualitySpinner != null)
				{
					qualitySelectorView.setVisibility( View.VISIBLE);
					qualitySpinner.setVisibility( View.VISIBLE);
				}
				setQualitySpinnerItems( qualityItem, selectedQuality);
			}
			else
			{
				Logger.d("Zed setQualityspinner 4");
				qualitySelectorView = findViewById( R.id.AQUAN_QUALITY_SELECTOR);
				qualitySpinner = ( Spinner)findViewById( R.id.AQUAN_QUALITY_SPINNER);
				if( qualitySelectorView != null && qualitySpinner != null)
				{
					qualitySelectorView.setVisibility( View.INVISIBLE);
					qualitySpinner.setVisibility( View.INVISIBLE);
					qualitySelectorView.setVisibility( View.GONE);
					qualitySpinner.setVisibility( View.GONE);
				}
			}
		}
	}

	/**
	 * Resets the range bar to the full 0..1000 range and installs its drag listeners.
	 */
	public void setRepeateProgressBar() {
        Log.i( TAG,"setRepeateProgressBar height=" + getResources().getDimensionPixelSize( R.dimen.aquan_media_cotroller_repeat_seekbar_height));

		if ( repeatRangeSeekBar == null) return;

		repeatRangeSeekBar.setBarColor(getResources().getColor( R.color.tealish_20))
		        .setBarHighlightColor(getResources().getColor( R.color.repeate_seek_hightcolor))
		        .setMinValue(0f).setMaxValue(1000f)
		        .setMinStartValue( 0f)
		        .setMaxStartValue( 1000f)
		        .setBarHeight( getResources().getDimensionPixelSize( R.dimen.aquan_media_cotroller_repeat_seekbar_height))
		        .setLeftThumbDrawable( R.drawable.start_progress_bar_off)
		        .setLeftThumbHighlightDrawable(R.drawable.start_progress_bar_on)
		        .setRightThumbDrawable( R.drawable.end_progress_bar_off)
		        .setRightThumbHighlightDrawable( R.drawable.end_progress_bar_on)
		        .setProgressThumbColor(getResources().getColor( R.color.repeate_seek_thumb))
                .setDataType(2)
		        .apply();

		if ( getRepeatMode()) {
            // When repeat is on and no release listener is attached, the thumbs move to the
            // controller's A and B points, scaled to thousandths of duration: A at 30000 of 120000
            // gives 250.
            if ( abRepeatControl != null && mediaPlayerControl != null && repeatRangeSeekBar.getOnRangeSeekbarFinalValueListener() == null) {
                repeatRangeSeekBar.setOnRangeSeekbarFinalValueListener(repeatRangeFinalListener);
                double min = abRepeatControl.getABRepeatStartPosition();
                double max = abRepeatControl.getABRepeatEndPosition();

                repeatRangeSeekBar.setMaxStartValue((float)(max /  mediaPlayerControl.getDuration()) * 1000);
                repeatRangeSeekBar.setMinStartValue((float)(min /  mediaPlayerControl.getDuration()) * 1000);
            }

			repeatRangeSeekBar.apply();
		}

		// Progress thumb drag: shows the target time and its signed offset from where the drag
		// began, using the thumbValue stored by TouchThumb, which must run first. With duration
		// 100000, a start of 200 and progress 300 give a target of 30000 ms and an offset of
		// +10000 ms.
		repeatRangeSeekBar.setOnProgressChanged( new OnRangeProgressListener() {
			@Override
			public void onProgress (double progress) {
                Log.i( TAG,"onProgress progress=" + progress);

                Log.i( TAG,"onProgress start progress=" + thumbValue);

				double st = thumbValue.doubleValue() * mediaPlayerControl.getDuration() / 1000;
                double position = mediaPlayerControl.getDuration() * progress / 1000;
                double target = mediaPlayerControl.getDuration() * progress / 1000;
                PlayerUtils.timeToString( st);
                String move = PlayerUtils.timeToStringSign( position - st);
                String pos = PlayerUtils.timeToString( target);

				hidePopupView();

                repeatProgressText.setText( pos);
				repeatMoveText.setText( move);

                repeatRangeSeekBar.setProgressInternal( progress);

				if ( seekBarListener != null) seekBarListener.onProgressChanged( seekBar, seekBar.getProgress(), false);
			}

			@Override
			public void onProgressStop (double progress) {
                Log.i( TAG,"onProgress onProgressStop=" + progress);

                // Seeks to the released position, so progress 300 in a 100000 ms track seeks to
                // 30000. It then hides the readout and restores the play row.
                double target = progress * mediaPlayerControl.getDuration() / 1000;
                seekTo( target);

				repeatSeekView.setVisibility( View.GONE);
                setPlayLayoutVisible( true);

				if ( seekBarListener != null) seekBarListener.onStopTrackingTouch( seekBar);
            }
        });

        // called while a thumb is touched and dragged
        repeatRangeSeekBar.setOnRangeSeekbarChangeListener( new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
				Log.i( TAG,"valueChanged minValue=" + minValue);
				Log.i( TAG,"valueChanged maxValue=" + maxValue);
                Log.i( TAG,"RepeatSeek getVisibility111=" + repeatSeekView.getVisibility());

                // Runs only while the readout is visible. Shows the moved thumb's time and its
                // offset from the value at touch; for the progress thumb the time is 0 here,
                // because onProgress updates that readout.
                if ( repeatSeekView.getVisibility() == View.VISIBLE) {
                    double start = thumbValue.doubleValue();
                    Log.i( TAG,"TouchThumb start=" + start);

                    double thumbTime;

                    if (thumbIndex == REPEATE_THUMB_MIN) {
                        thumbTime = minValue.doubleValue();
                        Log.i( TAG, "TouchThumb thumbValue=" + minValue + "       REPEATE_THUMB_MIN");
                    } else if (thumbIndex == REPEATE_THUMB_MAX) {
                        thumbTime = maxValue.doubleValue();
                        Log.i( TAG, "TouchThumb thumbValue=" + maxValue + "       REPEATE_THUMB_MAX");
                    } else {
                        thumbTime = 0;
                    }

                    Log.i( TAG, "OnRangeSeekbarChangeListener getDuration called");
                    double st = start * mediaPlayerControl.getDuration() / 1000;
                    double position = thumbTime * mediaPlayerControl.getDuration() / 1000;
                    String move = PlayerUtils.timeToString( position);
                    String diff = PlayerUtils.timeToStringSign( position - st);

					hidePopupView();

                    repeatProgressText.setText( move);
                    repeatMoveText.setText( diff);
                }
            }
        });

        // Clears the release listener, including one attached above. showRepeatUI installs it
        // again, and RestoreViewState schedules that 200 ms after a rebuild when repeat is active.
        repeatRangeSeekBar.setOnRangeSeekbarFinalValueListener (null);

        // Records which thumb was touched and its value, then shows the readout and hides the play
        // row. Touching the progress thumb also reports a drag start to seekBarListener, which
        // pairs with the stop that onProgressStop sends.
        repeatRangeSeekBar.setOnSeekBarThumbTouchListener( new OnRangeThumbTouchListener() {
            @Override
            public void TouchThumb( int thumb, Number val ) {

                if (thumb == REPEATE_THUMB_MIN) {
                    thumbIndex = REPEATE_THUMB_MIN;
                    Log.i( TAG, "TouchThumb thumbValue=" + val + "       REPEATE_THUMB_MIN");
                } else if ( thumb == REPEATE_THUMB_MAX) {
                    thumbIndex = REPEATE_THUMB_MAX;
                    Log.i( TAG, "TouchThumb thumbValue=" + val + "       REPEATE_THUMB_MAX");
                }

                if (thumb == REPEATE_THUMB_PROGRESS) {
                    Log.i( TAG, "TouchThumb thumbValue=" + val + "       REPEATE_THUMB_PROGRESS");
					thumbIndex = REPEATE_THUMB_PROGRESS;
					if ( seekBarListener != null) seekBarListener.onStartTrackingTouch( AquaNMediaController.this.seekBar);
                }
                thumbValue = val;
                repeatSeekView.setVisibility( View.VISIBLE);
                setPlayLayoutVisible( false);
            }
        });
	}

    public void setScreenRotation( int type) {
    	screenRotation = type;
    }

    public void setSectionTime( int start, int end) {
        sectionStart = start;
        sectionEnd = end;
    }

    public void setSeekable( boolean enable) {
        seekable = enable;
    }

    public void setShowPlaybackRateSettingView( boolean flag)
    {
        if ( playbackRateLayout == null) return;
        if ( flag)
        {
        	playbackRateLayout.setVisibility( View.VISIBLE);
        }
        else
        {
        	playbackRateLayout.setVisibility( View.GONE);
        }
    }

    public void setShowRateSettingView( boolean flag)
    {
    	showRateSetting = flag;
    }

    /**
     * Binds the subtitle list to the given view and shows the button only when tracks exist.
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    public void setSubtitleData( AquaNVideoView videoview) {
        if ( videoview == null) return;

        if ( this.subtitleListView != null) {
            subtitleListView.setVideoview( videoview);
        }

        if( subtitleButton != null)
		{
            ArrayList<TrackInfo> trackInfos = videoview.getSubtitleTrackInfos();

            if ( trackInfos != null && trackInfos.size() > 0) {
                subtitleButton.setVisibility(VISIBLE);
            }
            else {
                subtitleButton.setVisibility( View.INVISIBLE);
            }
		}
    }

    public void setTitle( String val) {
        this.playerTitle = val;
        if ( this.titleText != null) this.titleText.setText( val);
    }

	/**
	 * Picks the icon from the scalingMode field, not the mode argument, so callers store the mode
	 * first, as onScalingModeChanged does. Modes not listed leave the icon unchanged.
	 */
	void setToggleImageButtonSet( int mode) {
        if ( screenToggleButton == null) return;

        if ( scalingMode == AquaNVideoView.VIDEO_SCALING_MODE_SCALE_TO_FIT) {
            ((ImageButton)screenToggleButton).setImageResource(R.drawable.icon_screen_mode_fit_off);
        } else if ( scalingMode == AquaNVideoView.VIDEO_SCALING_MODE_SCALE_TO_FILL) {
            ((ImageButton)screenToggleButton).setImageResource(R.drawable.icon_screen_mode_vertical_off);
        } else if ( scalingMode == AquaNVideoView.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
            ((ImageButton)screenToggleButton).setImageResource(R.drawable.icon_screen_mode_horizontal_off);
        }
	}

	public void show() {
		setVisibility( View.VISIBLE);
	}

    /**
     * Replaces any running timer, then posts a tick to handler every 100 ms, starting at once, so
     * setCurrentTime runs on the handler's thread. No timer starts when the layout has no seek
     * bar.
     */
    public void startTimer() {
		if ( timer != null) {
			timer.cancel();
			timer = null;
		}

    	if ( seekBar != null) {
    		timer = new Timer();
    		timer.schedule( new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onTimerTick();

                            setCurrentTime( mediaPlayerControl.getCurrentPosition());
						}
					});
				}
			}, 0, 100);
    	}
    }

    public void stopTimer() {
	    if ( timer != null) {
	    	timer.cancel();
	        timer = null;
	    }
    }

    public void unLockWithMessage() {
        unlockUI();

        show();

        ShowMessageDisplay( unlockButton, R.string.aquan_media_lock_title, R.string.aquan_media_lock_off);
    }

    /**
     * Swaps the lock layout back for the normal controls and tells lockListener the UI is
     * unlocked.
     */
    public void unlockUI() {
        Log.i( TAG,"####unlockUI call");
        if ( unlockLayout != null) unlockLayout.setVisibility( View.VISIBLE);
        if ( lockLayout != null) lockLayout.setVisibility( View.GONE);
        if ( lockListener != null) lockListener.onLock( false);
    }

    /**
     * Receives the chosen quality index together with the cached bookmark map and times.
     */
    public interface OnQualitySelectedListener {
        public void onQualitySelected(MediaPlayerItem item, int pos, Map<Double, BookMark> bookMarkMap, ArrayList<Double> bookMarkTimes);
    }

	public interface OnBookMarkListener {
		public void onAdded( String fileName, Double time, boolean first, boolean manual);
		public void onChanged( Map<Double, BookMark> bookMarkList, ArrayList< Double> items);
		public void onDeleted( Double time, boolean manual);
	}

	/**
	 * Player operations the controller calls. Positions and durations are in milliseconds, as
	 * formatTime and the skip lengths treat them.
	 */
	public interface MediaPlayerControl {
        public boolean canPause();
        public boolean canSeekBackward();
        public boolean canSeekForward();
        public double getCurrentPosition();
        public double getDuration();
		public MediaPlayerPlayList getMediaPlayerPlayList();
        public double  getPlaybackRate();
        public boolean isPlaying();
        public void pause();
		public void	  playMediaPlayItem( MediaPlayerItem item);
		public void playNextFile();
		public void playPrevFile();
        public void seekTo( double pos);
        /**
         * Used instead of seekTo(double) when navigationValue is not SEEK_TIME; the controller
         * passes zeros for the last two arguments.
         */
        public void seekTo( double frame, double duration, double time);
        public void setControllerHideTime(int time);
        public void setLooping( boolean loop);
        public void setMediaListRepeat(boolean isMediaListRepeat);
        public void setPlaybackRate( double x);
        public void start();
        public void  updateHideUITime();
    }

    /**
     * Spinner adapter that shows each quality entry's URL title. Titles are copied once in the
     * constructor; getItem returns null and getItemId returns 0.
     */
    class QualityAdapter extends BaseAdapter
	{
		private QualityViewHolder holder = null;
		private LayoutInflater inflater = null;
		private ArrayList urlTitles = new ArrayList();
		private ArrayList items;

        public QualityAdapter( Context c, ArrayList<QualityUrlItem> infoItems)
        {
        	inflater = LayoutInflater.from( c);
        	items = infoItems;
        	loadUrlTitles();
        }

		private void loadUrlTitles() {
			for ( QualityUrlItem item : ( ArrayList<QualityUrlItem>) items) {
				urlTitles.add( item.getUrlTitle());
			}
		}

        @Override
		public int getCount() {
			return urlTitles.size();
		}

		/**
		 * Reuses the holder tagged on convertView when one is given; otherwise inflates a row and
		 * tags it with a new holder.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
        	if(convertView == null)
        	{
        		holder = new QualityViewHolder();
        		convertView = inflater.inflate( R.layout.aquan_quality_list_row, null);
        		holder.cText = ( TextView)convertView.findViewById( R.id.quality_value);
        		convertView.setTag( holder);
            }
           	else
           	{
           		holder = ( QualityViewHolder )convertView.getTag();
           	}

            holder.cText.setText( (CharSequence)urlTitles.get( position ) );

            return convertView;
        }

		@Override
		public View getDropDownView( int position, View convertView, ViewGroup parent) {
			return getCustomView( position, convertView, parent);
		}

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
        public View getView( int position, View convertView, ViewGroup parent)
        {
			return getCustomView( position, convertView, parent);
        }
	}

    /**
     * Holds A and B in milliseconds plus the repeat mode. The controller writes both points and
     * reads them back in setRepeateProgressBar.
     */
    public interface ABRepeatControl {
        public double getABRepeatEndPosition();
        public double getABRepeatStartPosition();
        public boolean isABRepeatMode();
        public void setABRepeatEndPostion( double end);
        public void setABRepeatMode( int mode);
        public void setABRepeatStartPosition( double start);
        public void setOnABRepeatListener( AquaNVideoView.OnABRepeatListener listener);
    }

	/**
	 * onRepeatModeInit and onRepeatModeRelease come from setMediaListRepeat for single files. The
	 * other four are relayed from ABRepeatControl or fired by updateRepeatStart and
	 * setEndRepeatPosition.
	 */
	public interface OnRepeatListener {
		public void onRepeatEnd();
        public void onRepeatModeInit();
        public void onRepeatModeRelease();
		public void onRepeatStart();
		public void onSetRepeatEnd();
		public void onSetRepeatStart();
	}

    /**
     * Called with true by lockUI and false by unlockUI.
     */
    public interface OnLockListener {
        public void onLock( boolean ok);
    }

	public interface OnCloseListener {
		public void onClose();
	}

	public interface OnPopupListener {
		public void onPopup();
	}

    class QualityViewHolder {
    	public TextView cText = null;
	}
}
