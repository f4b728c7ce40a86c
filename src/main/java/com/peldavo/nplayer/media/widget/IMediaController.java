/*
 * Abstract full-screen overlay for player controls, built on RelativeLayout. Subclasses supply the
 * UI through the abstract methods (lock, preview, status bar, info and lifecycle callbacks). This
 * class supplies fade-in/fade-out visibility and attachment to a host view. The player and the
 * optional feature controls (hardware decoding, A-B repeat, bookmarks, UPnP devices) are injected
 * through setters and read back by subclasses through protected getters. Nothing here sets them,
 * so each stays null until its setter runs. setAnchorView adds the overlay on top of the anchor,
 * filling it, and keeps a reference when the anchor is one of the two video view types.
 */
package com.peldavo.nplayer.media.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.peldavo.nplayer.media.Bookmark;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.net.IDevice;

import java.util.ArrayList;
import java.util.List;

public abstract class IMediaController extends RelativeLayout {

    protected OnCloseListener mOnCloseListener;
    protected View.OnClickListener mOnMenuClickListener;
    protected OnLockListener mOnLockListener;

    protected HardwareDecoderControl mHWDecoderControl;
    private MediaPlayerControl mPlayer;
    private ABRepeatControl mABRepeatControl;
    private BookmarkControl mBookmarkControl;
    private UPnPControl mUPnPControl;

    protected OnRepeatListener mOnRepeatListener;

    protected VideoView mVideoView;
    protected VideoViewV2 mVideoViewV2;
    protected SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    /**
     * Step sizes are in milliseconds despite the names: 10 * 1000 = 10000 ms, ten seconds each.
     * They are not final, so a subclass can change the step.
     */
    protected double UNIT_BACKWARD_SECOND = 10 * 1000;
    protected double UNIT_FORWARD_SECOND = 10 * 1000;
    /**
     * 5 * 1000 = 5000 ms. Unlike the two steps above, this value is final.
     */
    protected final double UNIT_END = 5 * 1000;
    public abstract void beginPreview();
    public abstract void endPreview();

    private OnShowSettingListener mOnShowSettingListener;

    public abstract void updateControlls();
    public abstract void setCurrentTime(double time);
    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isTracking() {
        return false;
    }
    /**
     * The no-argument forms always animate; use show(false) or hide(false) for an instant change.
     */
    public void show() {
        show(true);
    }
    public void hide() {
        hide(true);
    }

    public abstract boolean isPossibleHideUI();
    public abstract boolean isLockUI();
    public abstract boolean isShowChildeView();
    public abstract void lockUI();
    public abstract void unlockUI();
    public abstract void setStatusBarMode(int mode);

    public abstract void hideChildeView();

    /**
     * Only GONE counts as hidden here. Because GONE is applied when the fade ends, a call made
     * during the 200 ms fade-out still sees VISIBLE.
     */
    public void hide(boolean animated) {

        if ( getVisibility() == View.GONE ) {
            return;
        }

        if ( animated ) {

            // AnimatorSet.setDuration applies to its child animations, so the single alpha
            // animator runs for 200 ms at a constant rate.
            AnimatorSet set = new AnimatorSet();
            // The fade always starts from alpha 1.0, whatever the current alpha is.
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.0f);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set only after the fade so the fade stays visible. Alpha is left at
                    // 0. show(true) animates it back to 1; show(false) sets it back to 1.
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.setInterpolator(new LinearInterpolator());
            set.setDuration(200);
            set.play(anim);
            set.start();

        } else {
            // The instant path leaves alpha untouched.
            this.setVisibility(View.GONE);
        }
    }

    /**
     * An INVISIBLE view passes this check as well as a GONE one, so both are brought back.
     */
    public void show(boolean animated) {

        if ( getVisibility() == View.VISIBLE ) {
            return;
        }

        Log.i("IMEdiaController", "show");

        if ( animated ) {
            AnimatorSet set = new AnimatorSet();
            // The fade always starts from alpha 0.0. VISIBLE is applied only when the animation
            // starts, so the overlay appears from transparent instead of flashing at its previous
            // alpha first.
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.setInterpolator(new LinearInterpolator());
            set.setDuration(200);
            set.play(anim);
            set.start();
        } else {
            // Alpha is set before visibility, so the first frame drawn is already opaque.
            this.setAlpha(1.0f);
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Contract the overlay uses to drive and query the player. Subclasses reach the injected
     * instance through getMediaPlayerControl(), which returns null until setMediaPlayer is called.
     */
    public interface MediaPlayerControl {
        abstract void start();
        abstract void pause();
        abstract double getDuration();
        abstract double getCurrentPosition();
        abstract void seekTo(double pos);
        abstract boolean isPlaying();
        abstract boolean canPause();
        abstract boolean canSeekBackward();
        abstract boolean canSeekForward();
        abstract void toggleScreen();
        abstract boolean isScrubbing();
        abstract void startScrubbing(boolean isBackward);
        abstract void stopScrubbing();
        abstract void scrubToTime(double time);
        abstract double getPlayTime();
        abstract double getRealPlayTime();
        abstract boolean isLooping();
        abstract void doForward();
        abstract void doBackward();
        abstract boolean isBuffering();
        abstract void setBuffering(boolean isBuffering, boolean force);
        abstract int getPlaybackState();
        abstract double getVolume();
        abstract void setVolume(double volume);
        abstract double getVideoWidth();
        abstract double getVideoHeight();
        abstract void doVolumeUp();
        abstract void doVolumeDown();
        abstract boolean isSPDIFOutput();
        abstract void setSPDIFOutput(boolean isUse);
        abstract void setAudioBoost(double audioBoost);
        abstract double getAudioBoost();
        abstract void setLooping(boolean isLooping);
        abstract String getLyrics();
        abstract void setShowLyrics(boolean isShow);
        abstract boolean isShowLyrics();
        abstract boolean isAvaiableLyrics();
        abstract int getOpenState();
        abstract void showSubtitle(boolean isShow);
        abstract int getMediaType();
        abstract boolean isCurrentMediaSeekable();
        abstract boolean isDrillMode();
        abstract void setDrillMode(boolean isDrillMode);
        abstract void setMaxDrillCount(int count);
        abstract int getMaxDrillCount();
        abstract boolean getTTSEnabled();
        abstract void setTTSEnabled(boolean isEnabled);
        abstract void addTimedTextSource(String path, String mimeType, String language);
        abstract void removeTimedTextSource(String path);
        abstract void setEnabledEmbeddedSubtitleFonts(boolean isEnabled);
        abstract boolean isShowDrillModeSubtitle();
        abstract void setShowDrillModeSubtitle(boolean isShow);
        abstract void playMediaPlayItem(MediaPlayerItem item);
        abstract int getDecoderType();
        abstract String getDecoderName();
        abstract void suspendResume();
        abstract void suspendPause();
        abstract double getAudioDelayTime();
        abstract void setAudioDelayTime(double delay);
        abstract double getSubtitleDelay();
        abstract void setSubtitleDelay(double delay);
        abstract double getPlaybackRate();
        abstract void setPlaybackRate(double rate);
        abstract void setStreamVolume(double vol);
        abstract void setMediaListRepeat(boolean isMediaPlayRepeat);

        abstract void setShuffle(boolean on);

        abstract void seekTo(double pos, double startTime, double endTime);

        abstract Bitmap getAttachedPicture();
        abstract MediaPlayerPlayList getMediaPlayerPlayList();
        abstract ArrayList<TrackInfo> getTrackInfos();
        abstract void selectTrack(int index);
        abstract void deselectTrack(int index);

        abstract void selectAudioTrack(int index);
        abstract void selectVideoTrack(int index);
        abstract void selectSubtitleTrack(int index, boolean isInternal);
        abstract ArrayList<TrackInfo> getSubtitleTrackInfos();
        abstract double seekToPreviousSubtitlePos();
        abstract double seekToNextSubtitlePos();
        abstract List<Subtitle> getSubtitleList();
        abstract void playNextFile();
        abstract void playPrevFile();
        abstract void beginPreview();
        abstract void endPreview();
    }

    /**
     * Package-private, as is its setter below, so only code in this package can register a lock
     * listener. Subclasses read it through getOnLockListener().
     */
    interface OnLockListener {
        abstract void onLock(boolean isLock);
    }

    /**
     * Callbacks for the A-B repeat lifecycle, registered through setOnRepeatListener. The field is
     * protected, so subclasses invoke them directly.
     */
    public interface OnRepeatListener {
        abstract void onSetRepeatStart();
        abstract void onSetRepeatEnd();
        abstract void onRepeatModeInit();
        abstract void onRepeatModeRelease();
        abstract void onRepeatStart();
        abstract void onRepeatEnd();
    }

    /**
     * Subclasses read and replace the bookmark list through this control. Note that the getter
     * returns a List while the setter takes an ArrayList.
     */
    public interface BookmarkControl {
        abstract List<Bookmark> getBookmarkList();
        abstract void setBookmarkList(ArrayList<Bookmark> bookmarks);
    }

    /**
     * A-B repeat state held by the player side. Subclasses can read the start and end positions
     * and the current info, set them, choose a mode and register a MediaPlayer.OnABRepeatListener.
     */
    public interface ABRepeatControl {
        abstract boolean isABRepeatMode();
        abstract double getABRepeatStartPosition();
        abstract double getABRepeatEndPosition();
        abstract void setABRepeatStartPosition(double position);
        abstract void setABRepeatEndPostion(double position);
        abstract void setOnABRepeatListener(MediaPlayer.OnABRepeatListener listener);
        abstract void setABRepeatMode(int mode);
        abstract MediaPlayer.ABRepeatInfo getCurABRepeatInfo();
    }

    /**
     * Hardware decoding has two levels: a global switch, plus a per-codec switch keyed by codec
     * name string.
     */
    public interface HardwareDecoderControl {
        abstract boolean isHardwareVideoDecodingAvailable();
        abstract boolean isHardwareVideoDecodingEnabled();
        abstract void setHardwareVideoDecodingEnabled(boolean isEnabled);
        abstract boolean getHardwareCodecEnabled(String codecName);
        abstract void setHardwareCodecEnabled(String codecName, boolean isEnabled);
    }

    /**
     * Supplies the list of network devices a subclass can show.
     */
    public interface UPnPControl {
        abstract List<IDevice> getDeviceList();
    }

    /**
     * Player events and lifecycle hooks that every concrete controller must implement. The player
     * passes itself as the first argument of onInfo.
     */
    public abstract void onInfo(MediaPlayerControl player, int info, int extra);
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onScalingModeChanged(int mode);
    public abstract void setTitle(String title);
    public abstract View getBtnUnlock();

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnShowSettingListener {
        void onShow();
    }

    public abstract void close();

    /**
     * The constructors only pass through to RelativeLayout, so every control and listener starts
     * as null.
     */
    public IMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMediaController(Context context) {
        super(context);
    }

    /**
     * Final, so every subclass attaches the same way. The view must be non-null, since a
     * non-ViewGroup view is asked for its parent. Calling this again while attached makes addView
     * throw IllegalStateException, because a view can have only one parent.
     */
    public final void setAnchorView(View view) {
        ViewGroup parent;
        // A ViewGroup anchor hosts the overlay as its own child. Any other view hosts it in its
        // parent, as a sibling.
        if ( view instanceof ViewGroup ) {
            parent = (ViewGroup) view;
        } else {
            parent = (ViewGroup) view.getParent();
        }

        // These type checks are independent of the parent choice above, so the reference is kept
        // even when nothing is added.
        if ( view instanceof VideoView )
            mVideoView = (VideoView) view;

        if ( view instanceof VideoViewV2)
            mVideoViewV2 = (VideoViewV2)view;

        // A leaf view with no parent yet gets no overlay. The call then only records the video
        // view references.
        if ( parent != null )
            parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    /**
     * Replaces any earlier player without notifying it. Subclasses must tolerate null when calling
     * getMediaPlayerControl() before this runs.
     */
    public void setMediaPlayer(MediaPlayerControl player) { mPlayer = player; }
    protected MediaPlayerControl getMediaPlayerControl() { return mPlayer; }

    public void setOnCloseListener(OnCloseListener listener) { mOnCloseListener = listener; }

    void setOnLockListener(OnLockListener listener) { mOnLockListener = listener; }
    protected OnLockListener getOnLockListener() { return mOnLockListener; }

    public void setOnMenuClickListener(View.OnClickListener listener) { mOnMenuClickListener = listener; }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) { mOnSeekBarChangeListener = listener; }

    public void setHardwareDecoderControl(HardwareDecoderControl control) { mHWDecoderControl = control; }
    protected HardwareDecoderControl getHardwareDecoderControl() { return mHWDecoderControl; }

    public void setOnRepeatListener(OnRepeatListener listener) { mOnRepeatListener = listener; }

    public void setABRepeatControl(ABRepeatControl control) { mABRepeatControl = control; }
    protected ABRepeatControl getABRepeatControl() { return mABRepeatControl; }

    public void setBookmarkControl(BookmarkControl control) { mBookmarkControl = control; }
    protected BookmarkControl getBookmarkControl() { return mBookmarkControl; }

    /**
     * Unlike the other control setters, this one is protected, so the UPnP source can only be set
     * by a subclass or by code in this package.
     */
    protected void setUPnPControl(UPnPControl control) { mUPnPControl = control; }
    protected UPnPControl getUPnPControl() { return mUPnPControl; }
}
