/*
 * Builds the compact playback controller shown in a popup player: it inflates its layout, wires a
 * seek bar and buttons to the MediaPlayerControl held by the parent class, and mirrors player
 * state back into those views. Player events arrive through onInfo, which enables or disables
 * controls and starts or stops a Timer whose ticks post a Runnable through a Handler to refresh
 * the progress, time labels, repeat and shuffle icons and the play button. Dragging the seek bar
 * pauses playback through beginPreview and endPreview and blocks timer-driven updates through
 * isSeekBarTracking. Shuffle and repeat changes also arrive as NotificationCenter notifications,
 * registered in init and removed in close.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;
import com.peldavo.nplayer.media.MediaPlayer;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class PopupMediaController extends IMediaController
{
    public final String TAG = PopupMediaController.class.getName();
    private SeekBar mSeekBar;
    private ImageButton mBtnPlay;
    private ImageButton mBtnPrevFile;
    private ImageButton mBtnForward;
    private ImageButton mBtnBackward;
    private ImageButton mBtnNextFile;
    private ImageButton mBtnFullScreen;
    private ImageButton mBtnRepeat;
    private ImageButton mBtnShuffle;
    private View mBtnClose;
    private TextView mTextCurTime;
    private TextView mTextDuration;
    private TextView mTextTitle;
    /**
     * Set by beginPreview to whether playback was running, so endPreview resumes only a playback
     * it suspended itself, then cleared back to false.
     */
    private boolean mIsPlaying = false;  // check before preview state
    /**
     * Tint for the repeat-all and shuffle-on icons; starts from a color resource at the end of
     * init and is replaced by setThemeColor.
     */
    private int mThemeColor;

    /**
     * One instance is registered for both notification names, and the same instance must reach
     * removeObserver in close.
     */
    private MCObserver mObserver;

    public PopupMediaController(Context context)
    {
        super(context);
        init();
    }

    /**
     * The layout is inflated into this view first, because every findViewById below looks up
     * children that only exist after inflation.
     */
    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popup_media_controller, this);
        mBtnClose = findViewById(R.id.btn_close);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Clears the seek bar's own padding so the track spans the controller's full width.
        mSeekBar.setPadding(0, 0, 0, 0);
        mTextCurTime = (TextView) findViewById(R.id.text_cur_time);
        mTextDuration = (TextView) findViewById(R.id.text_duration);
        mBtnPrevFile = (ImageButton) findViewById(R.id.btn_prev_file);
        mBtnBackward = (ImageButton) findViewById(R.id.btn_backward);
        mBtnPlay = (ImageButton) findViewById(R.id.btn_play);
        mBtnForward = (ImageButton) findViewById(R.id.btn_forward);
        mBtnNextFile = (ImageButton) findViewById(R.id.btn_next_file);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mBtnFullScreen = (ImageButton) findViewById(R.id.btn_fullsize);
        mBtnRepeat = (ImageButton) findViewById(R.id.btn_repeat_mode);
        mBtnShuffle = (ImageButton) findViewById(R.id.btn_shuffle);

        // A transparent drawable as thumb hides the handle while the bar stays draggable.
        mSeekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        // Progress is kept in thousandths of the duration: with duration 200000, progress 250
        // stands for 200000 * 250 / 1000 = 50000.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Shadows the outer field inside this listener only; beginPreview and endPreview are
            // outer-class methods and use the outer field.
            private boolean mIsPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (getMediaPlayerControl().getDuration() > 0)
                {
                    // Also runs for programmatic setProgress calls, so labels first show the value
                    // rounded to a thousandth; setCurrentTime then rewrites them with the exact
                    // time.
                    int value = (int) (getMediaPlayerControl().getDuration() * progress / mSeekBar.getMax());
                    updateTimeText(value);
                }

                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Order matters: playback is suspended, the tracking flag stops setCurrentTime
                // from moving the bar, and the timer is stopped so no tick fights the finger.
                beginPreview();

                isSeekBarTracking = true;

                stopTimer();

                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                endPreview();

                // Dropping the bar at its very end seeks 5000 before the end instead, e.g.
                // duration 200000 seeks to 195000.
                if (seekBar.getMax() == seekBar.getProgress())
                {
                    getMediaPlayerControl().seekTo(getMediaPlayerControl().getDuration() - 5000);
                }
                else
                {
                    // Converts the thousandths back to a position: progress 250 of 1000 with
                    // duration 200000 seeks to 50000.
                    getMediaPlayerControl().seekTo((getMediaPlayerControl().getDuration() * seekBar.getProgress()) / mSeekBar.getMax());
                }

                // The timer restarts whether or not playback resumed, so a paused player's labels
                // still refresh on each tick.
                startTimer();

                isSeekBarTracking = false;

                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        });


        // One listener serves every button, choosing the action by view id; whatever the branch,
        // the click then posts onUpdateHideUITime with a null payload.
        View.OnClickListener l = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (view.getId() == R.id.btn_screen_lock) // 화면잠금
                {
                    if (isLockUI())
                    {
                        unlockUI();
                    }
                    else
                    {
                        lockUI();
                    }
                }
                else if (view.getId() == R.id.btn_prev_file)
                {
                    // Within the first 5000 of an item the button goes to the previous file; later
                    // it restarts the current item, e.g. 3000 goes back a file, 12000 seeks to 0.
                    if (getMediaPlayerControl().getCurrentPosition() < 5000)
                        getMediaPlayerControl().playPrevFile();
                    else
                        getMediaPlayerControl().seekTo(0);
                }
                else if (view.getId() == R.id.btn_backward)
                {
                    // Steps back by UNIT_BACKWARD_SECOND but never below 0; the private seekTo
                    // moves the bar before the player.
                    double position = getMediaPlayerControl().getCurrentPosition() - UNIT_BACKWARD_SECOND < 0 ? 0 : getMediaPlayerControl().getCurrentPosition() - UNIT_BACKWARD_SECOND;
                    seekTo((int)position);
                }
                else if (view.getId() == R.id.btn_play)
                {
                    // Only toggles the player; the play button's selected state follows later from
                    // the PLAYING or PAUSED event in onInfo or from updateControlls.
                    if (!getMediaPlayerControl().isPlaying())
                    {
                        getMediaPlayerControl().start();
                    }
                    else
                    {
                        getMediaPlayerControl().pause();
                    }
                }
                else if (view.getId() == R.id.btn_forward)
                {
                    // A step past the duration lands 5000 before the end instead; a step landing
                    // exactly on the duration is kept.
                    double position = getMediaPlayerControl().getCurrentPosition() + UNIT_FORWARD_SECOND > getMediaPlayerControl().getDuration() ? getMediaPlayerControl().getDuration() - 5000 : getMediaPlayerControl().getCurrentPosition() + UNIT_FORWARD_SECOND;
                    seekTo((int)position);
                }
                else if (view.getId() == R.id.btn_next_file)
                {
                    getMediaPlayerControl().playNextFile();
                }
                else if (view.getId() == R.id.btn_change_scale_mode)
                {
                    if(mVideoView != null)
                        mVideoView.toggleScreen();
                }
                else if (view.getId() == R.id.btn_unlock)
                {
                    unlockUI();
                }
                else if (view.getId() == R.id.btn_fullsize || view.getId() == R.id.btn_close)
                {
                    // Full-size and close are only forwarded to mOnMenuClickListener; this class
                    // takes no action of its own for them.
                    if (mOnMenuClickListener != null)
                        mOnMenuClickListener.onClick(view);
                }
                else if (view.getId() == R.id.btn_repeat_mode)
                {
                    // Cycles NONE to ALL to ONE and back to NONE; the icon is redrawn by
                    // updateControlls on the next timer tick or onRepeatChanged notification.
                    MediaPlayerPlayList.REPEAT_MODE repeatMode = getMediaPlayerControl().getMediaPlayerPlayList().getRepeatMode();
                    if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE)
                    {
                        getMediaPlayerControl().getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL);
                    }
                    else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL)
                    {
                        getMediaPlayerControl().getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE);
                    }
                    else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE)
                    {
                        getMediaPlayerControl().getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE);
                    }
                }
                else if (view.getId() == R.id.btn_shuffle)
                {
                    boolean isShuffle = getMediaPlayerControl().getMediaPlayerPlayList().isShuffle();
                    // Goes through the control's setShuffle rather than the playlist, using the
                    // playlist only to read the current state.
                    getMediaPlayerControl().setShuffle(!isShuffle);
                }

                // 시간 설정
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        mBtnPrevFile.setOnClickListener(l);
        mBtnBackward.setOnClickListener(l);
        mBtnPlay.setOnClickListener(l);
        mBtnForward.setOnClickListener(l);
        mBtnNextFile.setOnClickListener(l);
        mBtnFullScreen.setOnClickListener(l);
        mBtnClose.setOnClickListener(l);
        mBtnRepeat.setOnClickListener(l);
        mBtnShuffle.setOnClickListener(l);

        mObserver = new MCObserver();
        NotificationCenter.defaultCenter().addObserver("onShuffleChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onRepeatChanged", mObserver);

        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.media_controller_icon_color, null);
    }

    /**
     * Puts the progress and both labels back to their placeholder state; used while a new item
     * opens and when a title is set.
     */
    private void initController()
    {
        if (mSeekBar != null)
            mSeekBar.setProgress(0);
        if (mTextCurTime != null)
            mTextCurTime.setText("--:--");
        if (mTextDuration != null)
            mTextDuration.setText("--:--");
    }

    /**
     * Captures isPlaying before suspending, since after suspendPause the player would report not
     * playing and endPreview could not tell whether to resume.
     */
    @Override
    public void beginPreview()
    {
        mIsPlaying = getMediaPlayerControl().isPlaying();
        if (mIsPlaying)
            getMediaPlayerControl().suspendPause();

        getMediaPlayerControl().beginPreview();
    }

    /**
     * Must be called when the controller is discarded: it stops the timer, dropping any queued
     * tick, and unregisters the observer from both notifications.
     */
    @Override
    public void close()
    {
        stopTimer();

        NotificationCenter.defaultCenter().removeObserver("onShuffleChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onRepeatChanged", mObserver);
    }

    /**
     * Resumes only when beginPreview suspended a running playback; a paused player stays paused
     * after the drag.
     */
    @Override
    public void endPreview()
    {
        if (mIsPlaying)
        {
            getMediaPlayerControl().suspendResume();
            mIsPlaying = false;
        }

        getMediaPlayerControl().endPreview();
    }

    @Override
    public void lockUI()
    {

    }

    @Override
    public void unlockUI()
    {

    }

    @Override
    public View getBtnUnlock()
    {
        return null;
    }

    @Override
    public boolean isLockUI()
    {
        return false;
    }

    @Override
    public boolean isShowChildeView()
    {
        return false;
    }

    /**
     * Always reports that the controller may be hidden, since this popup keeps no lock or
     * child-view state.
     */
    @Override
    public boolean isPossibleHideUI()
    {
        return true;
    }

    @Override
    public void hideChildeView()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume()
    {

    }

    /**
     * Skipped while the duration is unknown (0 or less) and while the user drags, so ticks never
     * move the bar under the finger.
     */
    @Override
    public void setCurrentTime(double time)
    {
        if (getMediaPlayerControl().getDuration() <= 0)
            return;

        if (isSeekBarTracking)
            return;

        if (mSeekBar != null)
        {
            // time / duration is computed in double before scaling, e.g. 50000 of 200000 gives
            // 0.25 * 1000 = progress 250.
            int position = (int) (time / getMediaPlayerControl().getDuration() * mSeekBar.getMax());
            mSeekBar.setProgress(position);
        }

        updateTimeText(time);
    }

    /**
     * Updates the bar and labels before asking the player to seek, so the controls jump at once
     * instead of waiting for the next tick.
     */
    private void seekTo(int position)
    {
        setCurrentTime(position);

        getMediaPlayerControl().seekTo(position);
    }

    /**
     * At normal rate each label shows one time; at any other rate a second line shows the time
     * divided by the rate, e.g. 60000 at rate 2 adds 30000.
     */
    private void updateTimeText(double time)
    {
        double rate = getMediaPlayerControl().getPlaybackRate();

        // 시간표시
        if (mTextCurTime != null)
        {
            if (rate == 1)
                mTextCurTime.setText(Util.timeToString(time));
            else
                mTextCurTime.setText(Util.timeToString(time) + "\n" + Util.timeToString(time / rate));
        }

        if (mTextDuration != null)
        {
            // Current time minus duration, so the label counts remaining time as a negative value,
            // e.g. 50000 of 200000 gives -150000.
            double duration = time - getMediaPlayerControl().getDuration();
            if (rate == 1)
                mTextDuration.setText(Util.timeToString(duration));
            else
                mTextDuration.setText(Util.timeToString(duration) + "\n" + Util.timeToString(duration / rate));
        }
    }

    /**
     * OPENING resets and disables the controls; OPENED shows 0 and re-enables, letting setEnabled
     * re-check seekability; PLAYING starts the refresh timer and PAUSED or STOPPED stop it.
     */
    @Override
    public void onInfo(final MediaPlayerControl mediaPlayerControl, int what, int extra)
    {
        // info codes reported by the media player
        switch (what)
        {
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING:
                initController();
                setEnabled(false);
                break;
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
                setCurrentTime(0);
                setEnabled(true);
                break;
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
                setEnabled(false);
                break;
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
                setEnabled(true);
                break;
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
                setEnabled(true);
                startTimer();
                if (mBtnPlay != null)
                    mBtnPlay.setSelected(true);
                break;
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
                stopTimer();
                if (mBtnPlay != null)
                    mBtnPlay.setSelected(false);
                break;
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
            {
                stopTimer();
                break;
            }
        }
    }

    /**
     * Non-null only between startTimer and stopTimer; its thread never touches views directly.
     */
    private Timer mTimer;
    /**
     * Runs on the Handler's thread, refreshing the repeat, shuffle and play states before the
     * position.
     */
    private Runnable mTimerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updateControlls();
            setCurrentTime(getMediaPlayerControl().getCurrentPosition());
        }
    };

    /**
     * Created with the thread that constructs the controller, so the Timer thread hands each tick
     * to that thread through it.
     */
    private Handler mTimerHandler = new Handler();

    private boolean isSeekBarTracking = false;

    /**
     * After cancelling the Timer it also removes a tick already posted, so no refresh runs after
     * the timer is stopped.
     */
    protected void stopTimer()
    {
        if (mTimer != null)
        {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
            mTimerHandler.removeCallbacks(mTimerRunnable);
        }
    }

    protected void startTimer()
    {
        // Stopping first ensures at most one Timer exists, even when PLAYING is reported twice.
        stopTimer();

        mTimer = new Timer();
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Removing before posting keeps at most one refresh queued when the Handler thread
                // falls behind the 100 ms period.
                mTimerHandler.removeCallbacks(mTimerRunnable);
                mTimerHandler.post(mTimerRunnable);
            }
        }, 0, 100L);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Seeking needs a control, a known positive duration and a seekable item; the seek bar and
        // both step buttons need this on top of enabled.
        boolean canSeek = getMediaPlayerControl() != null && getMediaPlayerControl().getDuration() > 0 && getMediaPlayerControl().isCurrentMediaSeekable();

        if (mSeekBar != null)
            mSeekBar.setEnabled(enabled && canSeek);

        // Next-file and previous-file are set enabled whatever the argument, while play follows
        // the argument alone.
        if (mBtnNextFile != null)
            mBtnNextFile.setEnabled(true);

        if (mBtnBackward != null)
            mBtnBackward.setEnabled(enabled && canSeek);

        if (mBtnPlay != null)
            mBtnPlay.setEnabled(enabled);

        if (mBtnForward != null)
            mBtnForward.setEnabled(enabled && canSeek);

        if (mBtnPrevFile != null)
            mBtnPrevFile.setEnabled(true);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl mediaPlayerControl)
    {
        // Brings the controls in line with a player that may already be open or playing when it is
        // attached.
        super.setMediaPlayer(mediaPlayerControl);

        if (mediaPlayerControl != null)
        {
            if (mediaPlayerControl.getOpenState() != MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED)
            {
                initController();
                setEnabled(false);
            }
            else
            {
                setEnabled(true);

                // Shows 0 first; if playing, the timer's first tick at delay 0 replaces it,
                // otherwise the branch below shows the real position at once.
                setCurrentTime(0);

                if (mediaPlayerControl.getPlaybackState() == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING)
                {
                    startTimer();
                }
                else
                {
                    updateControlls();
                    setCurrentTime(getMediaPlayerControl().getCurrentPosition());
                }
            }
        }
    }

    @Override
    public void setStatusBarMode(int mode)
    {

    }

    @Override
    public void setTitle(String title)
    {
        // Clears progress and times along with the title, so the new item's title never sits
        // beside the previous item's times.
        initController();
        mTextTitle.setText(title);
    }

    @Override
    public void updateControlls()
    {
        // Called on every timer tick and from the observer, so it bails out quietly while no
        // control or playlist exists.
        if (getMediaPlayerControl() == null)
            return;

        if (getMediaPlayerControl().getMediaPlayerPlayList() == null)
            return;

        MediaPlayerPlayList.REPEAT_MODE repeatMode = getMediaPlayerControl().getMediaPlayerPlayList().getRepeatMode();
        // NONE and ONE use white icons told apart by drawable; ALL reuses the plain repeat
        // drawable and is marked only by the theme tint.
        if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE)
        {
            mBtnRepeat.setImageResource(R.drawable.repeat_normal);
            mBtnRepeat.setColorFilter(getResources().getColor(android.R.color.white));
        }
        else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE)
        {
            mBtnRepeat.setImageResource(R.drawable.repeat_one_normal);
            mBtnRepeat.setColorFilter(getResources().getColor(android.R.color.white));
        }
        else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL)
        {
            mBtnRepeat.setImageResource(R.drawable.repeat_normal);
            mBtnRepeat.setColorFilter(mThemeColor);
        }

        // Shuffle uses one drawable in both states; only the tint, theme color or white, shows
        // whether it is on.
        boolean isShuffle = getMediaPlayerControl().getMediaPlayerPlayList().isShuffle();
        if (isShuffle)
        {
            mBtnShuffle.setImageResource(R.drawable.shuffle_normal);
            mBtnShuffle.setColorFilter(mThemeColor);
        }
        else
        {
            mBtnShuffle.setImageResource(R.drawable.shuffle_normal);
            mBtnShuffle.setColorFilter(getResources().getColor(android.R.color.white));
        }

        // The play button's selected state is touched only once the item is opened, so it keeps
        // its last state while opening.
        if (getMediaPlayerControl() != null && getMediaPlayerControl().getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED)
        {
            if (getMediaPlayerControl().isPlaying())
            {
                if (mBtnPlay != null)
                    mBtnPlay.setSelected(true);
            }
            else
            {
                if (mBtnPlay != null)
                    mBtnPlay.setSelected(false);
            }
        }
    }

    @Override
    public void onScalingModeChanged(int mode)
    {

    }

    /**
     * Receives NotificationCenter payloads as a HashMap with a notificationName key, matched
     * case-insensitively; both handled names lead to updateControlls once a control and playlist
     * exist.
     */
    private class MCObserver implements Observer
    {
        @Override
        public void update(Observable observable, Object o) {
            Log.i(TAG, "update");
            HashMap notiObj = (HashMap) o;

            String notificationName = (String) notiObj.get("notificationName");
            Log.i(TAG, "update : " + notificationName);
            if (notificationName.equalsIgnoreCase("onShuffleChanged"))
            {
                Log.e(TAG, "update : " + notificationName);
                if (getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null)
                    return;

                Boolean flag = (Boolean) notiObj.get("userInfo");

                updateControlls();
            }
            else if (notificationName.equalsIgnoreCase("onRepeatChanged"))
            {
                Log.e(TAG, "update : " + notificationName);
                if (getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null)
                    return;

                updateControlls();
            }
        }
    }

    /**
     * Stores the color for later icon tints, then derives three shades: buttons get lightness
     * times 0.8 at alpha 204; from that shade, the progress layer gets lightness times 0.7 at
     * alpha 230 and the track lightness times 0.4 at alpha 68, e.g. lightness 0.5 becomes 0.4,
     * 0.28 and 0.16.
     */
    public void setThemeColor(int color)
    {
        mThemeColor = color;

        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = hsl[2] * 0.8f;
        int tcolor = ColorUtils.HSLToColor(hsl);
        tcolor = Color.argb(204, Color.red(tcolor), Color.green(tcolor), Color.blue(tcolor));

        mBtnClose.setBackgroundColor(tcolor);
        mBtnFullScreen.setBackgroundColor(tcolor);

        PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
        // Expects the seek bar's progress drawable to be a LayerDrawable with a ClipDrawable
        // progress layer; other drawables fail these casts.
        LayerDrawable layerDrawable = (LayerDrawable) mSeekBar.getProgressDrawable();
        Drawable progressDrawable = ((ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress));
        Drawable secondaryDrawable = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        int r = Color.red(tcolor);
        int g = Color.green(tcolor);
        int b = Color.blue(tcolor);

        // Despite the hsv names these arrays hold HSL values from colorToHSL, so index 2 scales
        // lightness.
        float[] hsv = new float[3];
        ColorUtils.colorToHSL(tcolor, hsv);
        hsv[2] = hsv[2] * 0.7f;

        float[] hsv2 = new float[3];
        ColorUtils.colorToHSL(tcolor, hsv2);
        hsv2[2] = (float) (hsv2[2] * 0.4);

        tcolor = ColorUtils.HSLToColor(hsv);
        tcolor = Color.argb(230, Color.red(tcolor), Color.green(tcolor), Color.blue(tcolor));

        int tcolor2 = ColorUtils.HSLToColor(hsv2);
        tcolor2 = Color.argb(68, Color.red(tcolor2), Color.green(tcolor2), Color.blue(tcolor2));
        // The track is replaced by a new solid PaintDrawable in the darkest shade instead of
        // tinting the existing background layer.
        Drawable mBackgroundDrawable = new PaintDrawable(tcolor2);

        progressDrawable.setColorFilter(tcolor, mMode);
        mBackgroundDrawable.setColorFilter(tcolor2, mMode);

        // The tinted progress layer is set back under its id, and the new track takes the
        // background layer's place.
        layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.background, mBackgroundDrawable);
    }
}
