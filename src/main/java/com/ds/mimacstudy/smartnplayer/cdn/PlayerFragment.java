/*
 * Drives one video view for the life of its host activity. onCreateView builds the view and
 * controller; onViewCreated reads the launch intent into ContentInfo and PlayData, decides whether
 * study records are kept, loads bookmarks and calls play. play checks the content and registers
 * the prepared, completion and error callbacks; onOpened then applies the saved decoder, audio
 * delay and rate, seeks and starts the study tick. The host activity calls the public setters from
 * its panels and is cast to SmartPlayerFragmentActivity or IntroPlayerFragmentActivity, so it must
 * be one of them.
 */
package com.ds.mimacstudy.smartnplayer.cdn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBookmarkAdd;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBookmarkList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLms;
import com.ds.mimacstudy.smartnplayer.network.gson.ResNormal;
import com.ds.mimacstudy.smartnplayer.zone.AppUtils;
import com.ds.mimacstudy.smartnplayer.zone.OrientationHelper;
import com.ds.mimacstudy.smartnplayer.zone.PlayerGuideActivity;
import com.ds.mimacstudy.smartnplayer.zone.ZoneDialog;
import com.ds.mimacstudy.smartnplayer.zone.ZoneDialogListener;
import com.ixlefen.media.widget.AquaNMediaController;
import com.ixlefen.media.widget.AquaNVideoExtView;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.media.widget.BookMark;
import com.ixlefen.movieplayer.CDNPlay;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.AppConfig;
import common.AppConstants;
import content.ContentInfo;
import drm.ErrorCode;
import lms.LmsDatabase;
import player.PlayData;
import player.PlayerUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import settings.SeekSettings;
import util.NetworkUtils;

/**
 * The lecture player of SmartPlayerFragmentActivity and, for a lecture's intro,
 * IntroPlayerFragmentActivity: an AquaN video view with its controller, playing what the host's
 * launch intent names (an encrypted stream address, or a downloaded file that may play only
 * inside its time window) from the intent's position. In the lecture player the controller's top
 * bar has a box for each side panel of the activity (question, settings, lecture list, index):
 * one box at a time is checked and opens its panel, unchecking it gives the video the whole
 * screen again. At the end of a lecture the activity asks what to play next; at the end of an
 * intro the lecture itself starts. Changes made in the player are reported to the activity
 * (PlayerEvents.PlayerEventListener).
 * While a lecture plays, the time studied is counted every 0.4 s (PlayData.normalTime, and
 * rateTime scaled by the play rate, as SimpleSmartPlayer counts them) and sent as the lecture's
 * study record (LMS) to its lmsurl every lmstime seconds of study, at its end and when the player
 * closes; a record that can't be sent is kept in LmsDatabase for the next login to send. A
 * downloaded lecture sends records only when its customer has the LMS option ("lmsoption"). The
 * controller's bookmarks are the member's bookmarks of the lecture on the server, added and
 * deleted there.
 */
public class PlayerFragment extends Fragment implements ZoneDialogListener {

    /**
     * Dialog types passed to ZoneDialog and handed back in onDialog.
     */
    private static final int DIALOG_FINISH = 2;
    private static final int DIALOG_MEDIA_ERROR = 10;

    private AquaNVideoExtView videoView;
    private AquaNMediaController controller;
    private boolean intro;
    private Intent launchIntent;
    private ContentInfo content;
    /**
     * Milliseconds. onOpened uses it once and then resets it to 0, so a later prepare does not
     * seek there again.
     */
    private int startPosition;
    /**
     * The rate panel currently on the video, or null.
     */
    private View rateView;

    /**
     * Milliseconds between study ticks; each tick while playing adds 0.4 s of study.
     */
    private static final int LMS_TICK = 400;
    private MiMacStudyApp app;
    private PlayData playData;
    private final Handler lmsHandler = new Handler(Looper.getMainLooper());
    /**
     * Decided once in onViewCreated. stopStudyRecord turns it off, which stops every later send.
     */
    private boolean lmsRecording;
    /**
     * playData.normalTime at the last send; the next send is due once normalTime has moved
     * lmsInterval() seconds past it.
     */
    private double lmsSentTime;
    /**
     * The furthest position reached, in seconds. It only grows, except that at the end it is set
     * to the full length.
     */
    private double furthestTime;
    /** seqNo of each of the lecture's bookmarks on the server, by its second in the lecture. */
    private final Map<Long, String> bookmarkSeqNos = new HashMap<>();

    /**
     * The four boxes in the order they were added, scanned to keep at most one checked.
     */
    private final List<CheckBox> panelBoxes = new ArrayList<>();
    private CheckBox qnaCbox;
    private CheckBox settingCbox;
    private CheckBox crclmCbox;
    private CheckBox indexCbox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = requireActivity();
        // The host's type selects intro mode, which also picks the controller layout and leaves
        // out the panel boxes.
        intro = activity instanceof IntroPlayerFragmentActivity;
        videoView = new AquaNVideoExtView(activity, true, true);
        controller = new AquaNMediaController(activity,
                intro ? R.layout.intro_media_controller : R.layout.simple_smart_media_controller_02, -1);
        videoView.setMediaController(controller);
        controller.setOnCloseListener(new AquaNMediaController.OnCloseListener() {
            @Override
            public void onClose() {
                onBackPressedHandler();
            }
        });
        videoView.setOnScalingModeChangedListener(new AquaNVideoView.OnScalingModeChangedListener() {
            @Override
            public void onScalingModeChanged(int mode) {
                if (events() != null) {
                    events().onScreenChanged(mode);
                }
            }
        });
        if (!intro) {
            addPanelBoxes(activity);
        }
        return videoView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = requireActivity();
        // The host's own intent accessor comes first; the activity's intent is used when that
        // returns null.
        launchIntent = intro ? ((IntroPlayerFragmentActivity) activity).getLaunchIntent()
                : ((SmartPlayerFragmentActivity) activity).getActivityIntent();
        if (launchIntent == null) {
            launchIntent = activity.getIntent();
        }
        content = new ContentInfo(launchIntent);
        app = (MiMacStudyApp) activity.getApplication();
        playData = (PlayData) launchIntent.getSerializableExtra("playData");
        if (!intro) {
            // Records need a PlayData with an LMS address. A stream always qualifies, but a
            // downloaded file only with the lmsoption extra. Because of this check, lmsTick and
            // sendStudyRecord only run with playData set.
            lmsRecording = playData != null && !TextUtils.isEmpty(playData.lmsurl)
                    && (content.isStreaming() || launchIntent.getBooleanExtra("lmsoption", false));
            initBookmarks();
        }
        if (content.isStreaming()) {
            // Stream parameters arrive encrypted. The decrypted ones fill the intro or lecture
            // info before play reads getPlayUrl.
            String params = CDNPlay.decryptUrl(content.getParams());
            if (intro) {
                content.playerIntroInfoSet(params);
            } else {
                content.playerInfoSet(params);
            }
        }
        // An intro always starts at 0; a lecture resumes at the position carried by the intent.
        startPosition = intro ? 0 : content.getPos();
        play();
        if (!intro && OrientationHelper.isFirstPlayerGuide(activity)) {
            openHelp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    public void onPause() {
        videoView.pause();
        videoView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The last record is sent before playback stops, while the length and position can still
        // be read.
        stopStudyRecord();
        videoView.stopPlayback();
        super.onDestroyView();
    }

    /** Opens the content, a downloaded one only while its time window is open. */
    private void play() {
        Context context = requireContext();
        String path = content.getPlayUrl();
        // With no address the error dialog shows, and onDialog closes the player once it is
        // answered.
        if (path == null) {
            showError(ErrorCode.CDDR_DL_FILE_NOTFOUND);
            return;
        }
        if (content.isFile()) {
            // A downloaded file is checked first. Only CDDR_DL_OK goes on to resolve the local
            // path, and a null path becomes file-not-found.
            int code = CDNPlay.checkLocalContent(context, path);
            if (code == ErrorCode.CDDR_DL_OK) {
                path = CDNPlay.localMediaPath(context, path);
                if (path == null) {
                    code = ErrorCode.CDDR_DL_FILE_NOTFOUND;
                }
            }
            if (code != ErrorCode.CDDR_DL_OK) {
                showError(code);
                return;
            }
        } else {
            // For a stream, the sub-path of the address is URL-encoded.
            path = CDNPlay.URLEncodeSubPath(path);
        }
        // The callbacks are set before setVideoPath, so the events of this open reach them.
        videoView.setOnPreparedListener(new AquaNVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(AquaNVideoView player) {
                onOpened(player);
            }
        });
        videoView.setOnCompletionListener(new AquaNVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(AquaNVideoView player) {
                onEnd();
            }
        });
        videoView.setOnErrorListener(new AquaNVideoView.OnErrorListener() {
            @Override
            public boolean onError(AquaNVideoView player, int what, int extra) {
                // Returning true marks the error as handled, and the error code is shown in the
                // dialog.
                showError(what);
                return true;
            }
        });
        try {
            // If the view refuses the path, the file-not-found error is shown.
            videoView.setVideoPath(path, true);
        } catch (Exception e) {
            showError(ErrorCode.CDDR_DL_FILE_NOTFOUND);
        }
    }

    private void onOpened(AquaNVideoView player) {
        AppConfig config = AppConfig.getInstance();
        // The seek happens before start, so playback begins at the resumed position.
        if (startPosition > 0) {
            player.seekTo(startPosition);
        }
        startPosition = 0;
        player.setHardwareVideoDecodingEnabled(config.getDecorderType() == 0);
        player.setAudioDelayTime(config.getAudioDelay());
        // With the "always" option the saved rate applies; otherwise every lecture starts at 1.0.
        player.setPlaybackRate(config.isRateAlways() ? OrientationHelper.getPlayRate(requireContext()) : 1.0);
        if (playData != null && playData.playtitle != null) {
            controller.setTitle(playData.playtitle);
        }
        player.start();
        if (lmsRecording) {
            // Removing the tick first keeps a second prepare, such as after ReStart, from running
            // two ticks that would count time twice.
            lmsHandler.removeCallbacks(lmsTick);
            lmsHandler.postDelayed(lmsTick, LMS_TICK);
        }
    }

    /** The lecture asks the activity what comes next; the intro hands over to its lecture. */
    private void onEnd() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (intro) {
            // A copy of the intro's launch intent with only the target activity changed, so the
            // lecture gets the same extras.
            final Intent lecture = new Intent(launchIntent);
            lecture.setComponent(new ComponentName(activity, SmartPlayerFragmentActivity.class));
            // after the video view's completion callback, which still reads its player
            lmsHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        forceClose();
                        activity.startActivity(lecture);
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });
        } else {
            // At the end, progress is set to the full length, so the final record shows the
            // lecture as played through.
            furthestTime = videoView.getDuration() / 1000.0;
            sendStudyRecord();
            ((SmartPlayerFragmentActivity) activity).dialogEndReached();
        }
    }

    @SuppressWarnings("deprecation")
    private void showError(int code) {
        Activity activity = getActivity();
        // No dialog is shown for a detached or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ZoneDialog.getInstance(DIALOG_MEDIA_ERROR, code, this).show(activity.getFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    @Override
    public void onDialog(int type, int code, int result) {
        // A media error closes the player whatever the answer; the finish dialog closes it only
        // when the result is 1.
        if (type == DIALOG_MEDIA_ERROR || (type == DIALOG_FINISH && result == 1)) {
            forceClose();
        }
    }

    /** Back asks whether to close the player. */
    @SuppressWarnings("deprecation")
    public void onBackPressedHandler() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            ZoneDialog.getInstance(DIALOG_FINISH, this).show(activity.getFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    /** Stops playback and closes the activity. */
    public void forceClose() {
        // The record is sent before playback stops, for the same reason as in onDestroyView.
        stopStudyRecord();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Plays the lecture again from its start. */
    public void ReStart() {
        // play registers the callbacks again and opens from 0; the new prepare posts the study
        // tick again through onOpened.
        videoView.stopPlayback();
        startPosition = 0;
        play();
    }

    public void seekTo(int millis) {
        videoView.seekTo(millis);
    }

    /** Space plays or pauses, left and right seek by the skip setting. */
    public void dispatchKeyEvent(KeyEvent event) {
        // Only the down event acts, so each key press acts once.
        if (videoView == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        Context context = requireContext();
        if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // The skip settings are seconds, and the target is clamped between 0 and the length;
            // at 5,000 ms with a 10 s back skip, it seeks to 0.
            videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - SeekSettings.getFastBackFoward(context) * 1000.0));
            videoView.showUI();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            videoView.seekTo(Math.min(videoView.getDuration(), videoView.getCurrentPosition() + SeekSettings.getFastFoward(context) * 1000.0));
            videoView.showUI();
        }
    }

    public boolean isStreaming() {
        return content != null && content.isStreaming();
    }

    /** Seconds. */
    public double getCurrentTime() {
        return videoView.getCurrentPosition() / 1000.0;
    }

    public double getPlaybackRate() {
        return videoView.getPlaybackRate();
    }

    public AquaNVideoExtView getVideoView() {
        return videoView;
    }

    /** The video's area changed with the screen or a side panel: its layout follows. */
    public void configurationChangedBookmarkPopup(Configuration newConfig) {
        resizeBookmarkPopup();
    }

    public void resizeBookmarkPopup() {
        if (videoView != null) {
            videoView.recalcLayout();
            controller.requestLayout();
        }
    }

    public void openHelp() {
        startActivity(new Intent(requireContext(), PlayerGuideActivity.class));
    }

    /** AppConfig's decoder type: 0 hardware, 1 software. */
    public void setDecoder(int codec) {
        // The choice is saved for later lectures and also applied at once to the one playing.
        AppConfig.getInstance().setDecorderType(codec);
        videoView.setHardwareVideoDecodingEnabled(codec == 0);
    }

    /** DataManager's SCREEN_ORIENTATION_*: 1 landscape, 2 portrait. */
    public void setRotate(int orientation) {
        DataManager.getInstance(requireContext()).setScreenRotation(orientation);
        controller.setScreenRotation(orientation);
        videoView.setVideoOrientation(orientation);
        // Any value other than portrait locks the screen to sensor landscape.
        requireActivity().setRequestedOrientation(orientation == DataManager.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** AquaNVideoView's scaling mode: 1 fit, 2 fit with cropping, 3 fill. */
    public void setScreen(int screenType) {
        videoView.setScalingMode(screenType);
    }

    public void ratePreset(double rate) {
        // Always applied to the playing video; it is saved for later lectures only with the
        // "always" option.
        videoView.setPlaybackRate(rate);
        if (AppConfig.getInstance().isRateAlways()) {
            OrientationHelper.setPlayRate(requireContext(), rate);
        }
    }

    /** With the "always" rate on, the next lectures start at the rate playing now. */
    public void setRateAlways() {
        if (AppConfig.getInstance().isRateAlways()) {
            OrientationHelper.setPlayRate(requireContext(), videoView.getPlaybackRate());
        }
    }

    /** Seconds that the forward and backward buttons, keys and gestures seek. */
    public void skipPreset(int seconds) {
        Context context = requireContext();
        // The same seconds are stored for both directions and pushed to the controller and the
        // view, so buttons, keys and gestures all agree.
        PlayerUtils.setIntegerForKey(context, DataManager.KEY_FAST_FOWARD, seconds);
        PlayerUtils.setIntegerForKey(context, DataManager.KEY_FAST_BACK_FOWARD, seconds);
        controller.setFastFoward(seconds);
        controller.setBackFoward(seconds);
        videoView.setFastFoward(seconds);
        videoView.setBackFoward(seconds);
    }

    /**
     * The rate panel over the video: slower and faster by 0.1 between 0.5 and 2.0, a tap on the
     * rate resets it to 1.0; false closes it.
     */
    public void showRateDialog(boolean show) {
        // Any open panel is removed first, so calling this again with true replaces the panel
        // instead of stacking a second one.
        if (rateView != null) {
            videoView.removeView(rateView);
            rateView = null;
        }
        if (!show) {
            return;
        }
        rateView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_rate, videoView, false);
        videoView.addView(rateView);
        rateView.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.right_enter));
        final TextView rateText = (TextView) rateView.findViewById(R.id.rateTv);
        rateText.setText(String.format("x%.1f", videoView.getPlaybackRate()));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate is rounded to one decimal before stepping, so float error does not
                // drift: 1.2999 becomes 1.3, and down then gives 1.2. At 0.5, down stays at 0.5.
                double rate = Math.round(videoView.getPlaybackRate() * 10) / 10.0;
                if (v.getId() == R.id.downBtn) {
                    rate = Math.max(0.5, rate - 0.1);
                } else if (v.getId() == R.id.upBtn) {
                    rate = Math.min(2.0, rate + 0.1);
                } else if (v.getId() == R.id.rateTv) {
                    rate = 1.0;
                } else {
                    // Confirm and close both shut the panel without changing the rate.
                    showRateDialog(false);
                    return;
                }
                ratePreset(rate);
                rateText.setText(String.format("x%.1f", rate));
                if (events() != null) {
                    events().onRateChanged(rate);
                }
            }
        };
        for (int id : new int[] {R.id.downBtn, R.id.upBtn, R.id.rateTv, R.id.confirmBtn, R.id.closeBtn}) {
            rateView.findViewById(id).setOnClickListener(listener);
        }
    }

    /** Asks for the seconds to skip. */
    public void showSkipDialog(boolean show) {
        if (!show) {
            return;
        }
        final EditText input = numberInput(InputType.TYPE_CLASS_NUMBER, SeekSettings.getFastFoward(requireContext()));
        ask(R.string.player_skip_title, input, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    int seconds = Integer.parseInt(input.getText().toString().trim());
                    // Zero, a negative value or an input that is not a number changes nothing.
                    if (seconds > 0) {
                        skipPreset(seconds);
                        if (events() != null) {
                            events().onSkipChanged(seconds);
                        }
                    }
                } catch (NumberFormatException e) {
                    // nothing entered
                }
            }
        });
    }

    /** Asks for the audio delay in milliseconds (negative: the sound comes earlier). */
    public void showAudioDialog(boolean show) {
        if (!show) {
            return;
        }
        final EditText input = numberInput(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
                (int) videoView.getAudioDelayTime());
        ask(R.string.player_audio_title, input, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    int delay = Integer.parseInt(input.getText().toString().trim());
                    // Saving the delay in AppConfig lets onOpened apply it to later lectures.
                    videoView.setAudioDelayTime(delay);
                    AppConfig.getInstance().setAudioDelay(delay);
                    if (events() != null) {
                        events().onAudioChanged(delay);
                    }
                } catch (NumberFormatException e) {
                    // nothing entered
                }
            }
        });
    }

    private EditText numberInput(int inputType, int value) {
        EditText input = new EditText(requireContext());
        input.setInputType(inputType);
        input.setText(String.valueOf(value));
        // The whole value is selected, so typing replaces it.
        input.setSelectAllOnFocus(true);
        return input;
    }

    private void ask(int title, View input, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.ok, onOk)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void setQnaCbox(boolean checked) {
        setBox(qnaCbox, checked);
    }

    public void setSettingCbox(boolean checked) {
        setBox(settingCbox, checked);
    }

    public void setCrclmCbox(boolean checked) {
        setBox(crclmCbox, checked);
    }

    public void setIndexCbox(boolean checked) {
        setBox(indexCbox, checked);
    }

    /**
     * The boxes are null in the intro player or when the controller has no title row, and then the
     * setters do nothing.
     */
    private void setBox(CheckBox box, boolean checked) {
        if (box != null) {
            box.setChecked(checked);
        }
    }

    /** The side panel boxes, after the title in the last row of the controller's top bar. */
    private void addPanelBoxes(Context context) {
        View title = controller.findViewById(R.id.AQUAN_TAG_TEXT_FILE_NAME);
        // If the title's parent is not a LinearLayout, no boxes are added.
        if (title == null || !(title.getParent() instanceof LinearLayout)) {
            return;
        }
        LinearLayout row = (LinearLayout) title.getParent();
        qnaCbox = addPanelBox(row, context, R.string.player_box_qna);
        crclmCbox = addPanelBox(row, context, R.string.player_box_crclm);
        indexCbox = addPanelBox(row, context, R.string.player_box_index);
        settingCbox = addPanelBox(row, context, R.string.player_box_setting);
    }

    /** A box drawn as a word, white, or in the controller's accent while its panel shows. */
    private CheckBox addPanelBox(LinearLayout bar, Context context, int label) {
        CheckBox box = new CheckBox(context);
        box.setText(label);
        // There is no check mark; the checked state shows only in the text colour.
        box.setButtonDrawable(null);
        // The first state that matches wins: checked gives the accent colour, and anything else
        // gives white.
        box.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_checked}, {}},
                new int[] {ContextCompat.getColor(context, R.color.media_controller_icon_color), Color.WHITE}));
        int padding = Util.dpToPixel(context, 10);
        box.setPadding(padding, padding, padding, padding);
        box.setOnCheckedChangeListener(panelListener);
        bar.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        panelBoxes.add(box);
        return box;
    }

    private final CompoundButton.OnCheckedChangeListener panelListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton box, boolean checked) {
            SmartPlayerFragmentActivity activity = (SmartPlayerFragmentActivity) getActivity();
            if (activity == null) {
                return;
            }
            // While another box is still checked, its panel stays open. Only when no box is
            // checked does the video get the whole screen back.
            if (!checked) {
                for (CheckBox other : panelBoxes) {
                    if (other.isChecked()) {
                        return;
                    }
                }
                activity.onResize(true);
                return;
            }
            for (CheckBox other : panelBoxes) {
                if (other != box && other.isChecked()) {
                    // The other boxes are unchecked with the listener detached, so switching
                    // panels never calls onResize in between.
                    other.setOnCheckedChangeListener(null);
                    other.setChecked(false);
                    other.setOnCheckedChangeListener(this);
                }
            }
            if (box == qnaCbox) {
                activity.checkAndShowQnA();
            } else if (box == crclmCbox) {
                activity.showCrclmList();
                // The lecture-list box also asks the activity to bring its list up to date.
                activity.updateCrclmList();
            } else if (box == indexCbox) {
                activity.showIndex();
            } else {
                activity.showSetting();
            }
        }
    };

    private final Runnable lmsTick = new Runnable() {
        @Override
        public void run() {
            // Time counts only while playing; a paused video still posts the tick again but adds
            // nothing.
            if (videoView.isPlaying()) {
                playData.normalTime += LMS_TICK / 1000.0;
                // Example: at rate 1.5 each tick adds 0.4 to normalTime and 0.6 to rateTime.
                playData.rateTime += videoView.getPlaybackRate() * LMS_TICK / 1000.0;
                furthestTime = Math.max(furthestTime, videoView.getCurrentPosition() / 1000.0);
                // With lmstime "60", a send happens once normalTime is 60 s past the last one,
                // about every 150 ticks.
                if (playData.normalTime - lmsSentTime >= lmsInterval()) {
                    sendStudyRecord();
                }
            }
            lmsHandler.postDelayed(this, LMS_TICK);
        }
    };

    /** PlayData.lmstime: seconds of study between two records (60 if it can't be read). */
    private double lmsInterval() {
        try {
            // Values below 1 become 1, so "0" sends every second. A null or non-numeric value
            // throws a RuntimeException and is caught.
            return Math.max(1, Integer.parseInt(playData.lmstime.trim()));
        } catch (RuntimeException e) {
            return 60;
        }
    }

    /** The last record of the lecture, if it was studied since the one before. */
    private void stopStudyRecord() {
        lmsHandler.removeCallbacks(lmsTick);
        // A record is sent only if time was studied since the last one. Clearing lmsRecording
        // afterwards stops a later call, such as onDestroyView after forceClose, from sending
        // again.
        if (lmsRecording && playData.normalTime > lmsSentTime) {
            sendStudyRecord();
        }
        lmsRecording = false;
    }

    /**
     * Sends the study record: the lecture (ext-info), its length, the position, how far it was
     * played and the seconds studied (all in seconds), and the device.
     */
    private void sendStudyRecord() {
        if (!lmsRecording) {
            return;
        }
        // Marked as sent before the request, so ticks do not resend while the call is in flight; a
        // failed send is stored instead.
        lmsSentTime = playData.normalTime;
        // Times are cut to whole seconds; for example, a normalTime of 59.6 is sent as 59.
        final String params = "site-id=" + playData.siteid
                + "&user-id=" + playData.userid
                + "&ext-info=" + playData.extinfo
                + "&duration-time=" + (int) (videoView.getDuration() / 1000)
                + "&play-cur-time=" + (int) (videoView.getCurrentPosition() / 1000)
                + "&progress-time=" + (int) furthestTime
                + "&normal-time=" + (int) playData.normalTime
                + "&rate-time=" + (int) playData.rateTime
                + "&device-info=" + AppUtils.getDeviceUUID(MiMacStudyApp.context);
        final String url = playData.lmsurl;
        // With no connection the record is stored at once, without a try.
        if (!NetworkUtils.isNeworkConnected(MiMacStudyApp.context)) {
            LmsDatabase.getInstance().insertLms(url, params);
            return;
        }
        // A non-2xx reply or a network failure stores the record; the body of a 2xx reply is not
        // checked.
        app.getPlayerNetworkInterface(serverUrl()).sendLms(url + "?" + params).enqueue(new Callback<ResLms>() {
            @Override
            public void onResponse(Call<ResLms> call, Response<ResLms> response) {
                if (!response.isSuccessful()) {
                    LmsDatabase.getInstance().insertLms(url, params);
                }
            }

            @Override
            public void onFailure(Call<ResLms> call, Throwable t) {
                LmsDatabase.getInstance().insertLms(url, params);
            }
        });
    }

    /** The lecture's bookmarks from the server into the controller, whose changes go to the server. */
    private void initBookmarks() {
        // Bookmarks need the course and lecture ids from PlayData and a connection when the player
        // opens. Otherwise no listener is set, and bookmark changes stay in the controller.
        if (playData == null || playData.qna_authNo == null || playData.qna_mid == null
                || !NetworkUtils.isNeworkConnected(MiMacStudyApp.context)) {
            return;
        }
        loadBookmarks(true);
        controller.setOnBookMarkListener(new AquaNMediaController.OnBookMarkListener() {
            @Override
            public void onAdded(String title, Double time, boolean first, boolean manual) {
                // Only additions flagged as first are sent to the server.
                if (first) {
                    app.getNetworkInterface(serverUrl()).addBookmarkApi(playData.qna_authNo, playData.qna_mid,
                            AppUtils.getHourTimeFormat(time.intValue()), title, "").enqueue(new Callback<ResBookmarkAdd>() {
                        @Override
                        public void onResponse(Call<ResBookmarkAdd> call, Response<ResBookmarkAdd> response) {
                            // The list is reread without showing, to learn the new bookmark's
                            // seqNo, which is needed to delete it.
                            loadBookmarks(false);
                        }

                        @Override
                        public void onFailure(Call<ResBookmarkAdd> call, Throwable t) {
                        }
                    });
                }
            }

            @Override
            public void onChanged(Map<Double, BookMark> bookMarkList, ArrayList<Double> items) {
            }

            @Override
            public void onDeleted(Double time, boolean manual) {
                // The controller's time is in milliseconds and is cut to whole seconds to find the
                // seqNo; 754,000.0 becomes 754. Only manual deletions with a known seqNo reach the
                // server.
                String seqNo = manual ? bookmarkSeqNos.remove((long) (time / 1000)) : null;
                if (seqNo != null) {
                    app.getNetworkInterface(serverUrl()).delBookmarkApi(seqNo).enqueue(new Callback<ResNormal>() {
                        @Override
                        public void onResponse(Call<ResNormal> call, Response<ResNormal> response) {
                        }

                        @Override
                        public void onFailure(Call<ResNormal> call, Throwable t) {
                        }
                    });
                }
            }
        });
    }

    /** Reads the seqNos of the lecture's bookmarks, and with show also puts them in the controller. */
    private void loadBookmarks(final boolean show) {
        app.getNetworkInterface(serverUrl()).getBookmarkList(playData.qna_authNo, playData.qna_mid).enqueue(new Callback<ResBookmarkList>() {
            @Override
            public void onResponse(Call<ResBookmarkList> call, Response<ResBookmarkList> response) {
                ResBookmarkList list = response.body();
                if (list == null || !list.ok || list.bookmarkList == null) {
                    return;
                }
                Map<Double, BookMark> marks = new HashMap<>();
                ArrayList<Double> times = new ArrayList<>();
                // The map is rebuilt from every reply, so bookmarks removed on the server drop out
                // of it.
                bookmarkSeqNos.clear();
                for (ResBookmarkList.BookmarkBean bean : list.bookmarkList) {
                    long seconds = 0;
                    try {
                        // Each colon-separated part multiplies the running total by 60 and adds
                        // itself: "01:02:03" gives 3723 s and "12:30" gives 750 s. An entry with a
                        // part that is not a number is skipped.
                        for (String part : String.valueOf(bean.time).split(":")) {
                            seconds = seconds * 60 + Long.parseLong(part.trim());
                        }
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    bookmarkSeqNos.put(seconds, bean.seqNo);
                    BookMark mark = new BookMark();
                    // The controller keys its bookmarks in milliseconds, so seconds are multiplied
                    // by 1000.
                    mark.setBookMark(seconds * 1000.0, bean.title == null ? "" : bean.title, false);
                    marks.put(seconds * 1000.0, mark);
                    times.add(seconds * 1000.0);
                }
                // With show false only the seqNos are refreshed, and the controller's own list is
                // left as it is.
                if (show) {
                    controller.setBookMarkData(marks, times);
                }
            }

            @Override
            public void onFailure(Call<ResBookmarkList> call, Throwable t) {
            }
        });
    }

    private static String serverUrl() {
        // Built on every call, so a changed protocol setting applies to the next request;
        // MiMacStudyApp caches one service per resulting URL.
        return AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL;
    }

    private PlayerEvents.PlayerEventListener events() {
        // Returns null when the host does not implement the listener, so callers check before
        // calling.
        return getActivity() instanceof PlayerEvents.PlayerEventListener ? (PlayerEvents.PlayerEventListener) getActivity() : null;
    }
}
