package com.ds.mimacstudy.smartnplayer.cdn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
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

import androidx.fragment.app.Fragment;

import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.zone.OrientationHelper;
import com.ds.mimacstudy.smartnplayer.zone.PlayerGuideActivity;
import com.ds.mimacstudy.smartnplayer.zone.ZoneDialog;
import com.ds.mimacstudy.smartnplayer.zone.ZoneDialogListener;
import com.ixlefen.media.widget.AquaNMediaController;
import com.ixlefen.media.widget.AquaNVideoExtView;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.movieplayer.CDNPlay;
import com.peldavo.nplayer.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import common.AppConfig;
import content.ContentInfo;
import drm.ErrorCode;
import player.PlayData;
import player.PlayerUtils;
import settings.SeekSettings;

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
 */
public class PlayerFragment extends Fragment implements ZoneDialogListener {

    private static final int DIALOG_FINISH = 2;
    private static final int DIALOG_MEDIA_ERROR = 10;

    private AquaNVideoExtView videoView;
    private AquaNMediaController controller;
    private boolean intro;
    private Intent launchIntent;
    private ContentInfo content;
    private int startPosition;
    private View rateView;

    private final List<CheckBox> panelBoxes = new ArrayList<>();
    private CheckBox qnaCbox;
    private CheckBox settingCbox;
    private CheckBox crclmCbox;
    private CheckBox indexCbox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = requireActivity();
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
        launchIntent = intro ? ((IntroPlayerFragmentActivity) activity).getLaunchIntent()
                : ((SmartPlayerFragmentActivity) activity).getActivityIntent();
        if (launchIntent == null) {
            launchIntent = activity.getIntent();
        }
        content = new ContentInfo(launchIntent);
        if (content.isStreaming()) {
            String params = CDNPlay.decryptUrl(content.getParams());
            if (intro) {
                content.playerIntroInfoSet(params);
            } else {
                content.playerInfoSet(params);
            }
        }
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
        videoView.stopPlayback();
        super.onDestroyView();
    }

    /** Opens the content, a downloaded one only while its time window is open. */
    private void play() {
        Context context = requireContext();
        String path = content.getPlayUrl();
        if (path == null) {
            showError(ErrorCode.CDDR_DL_FILE_NOTFOUND);
            return;
        }
        if (content.isFile()) {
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
            path = CDNPlay.URLEncodeSubPath(path);
        }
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
                showError(what);
                return true;
            }
        });
        try {
            videoView.setVideoPath(path, true);
        } catch (Exception e) {
            showError(ErrorCode.CDDR_DL_FILE_NOTFOUND);
        }
    }

    private void onOpened(AquaNVideoView player) {
        AppConfig config = AppConfig.getInstance();
        if (startPosition > 0) {
            player.seekTo(startPosition);
        }
        startPosition = 0;
        player.setHardwareVideoDecodingEnabled(config.getDecorderType() == 0);
        player.setAudioDelayTime(config.getAudioDelay());
        player.setPlaybackRate(config.isRateAlways() ? OrientationHelper.getPlayRate(requireContext()) : 1.0);
        PlayData playData = (PlayData) launchIntent.getSerializableExtra("playData");
        if (playData != null && playData.playtitle != null) {
            controller.setTitle(playData.playtitle);
        }
        player.start();
    }

    /** The lecture asks the activity what comes next; the intro hands over to its lecture. */
    private void onEnd() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (intro) {
            Intent lecture = new Intent(launchIntent);
            lecture.setComponent(new ComponentName(activity, SmartPlayerFragmentActivity.class));
            forceClose();
            activity.startActivity(lecture);
            activity.overridePendingTransition(0, 0);
        } else {
            ((SmartPlayerFragmentActivity) activity).dialogEndReached();
        }
    }

    @SuppressWarnings("deprecation")
    private void showError(int code) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ZoneDialog.getInstance(DIALOG_MEDIA_ERROR, code, this).show(activity.getFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    @Override
    public void onDialog(int type, int code, int result) {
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
        videoView.stopPlayback();
        startPosition = 0;
        play();
    }

    public void seekTo(int millis) {
        videoView.seekTo(millis);
    }

    /** Space plays or pauses, left and right seek by the skip setting. */
    public void dispatchKeyEvent(KeyEvent event) {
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
        AppConfig.getInstance().setDecorderType(codec);
        videoView.setHardwareVideoDecodingEnabled(codec == 0);
    }

    /** DataManager's SCREEN_ORIENTATION_*: 1 landscape, 2 portrait. */
    public void setRotate(int orientation) {
        DataManager.getInstance(requireContext()).setScreenRotation(orientation);
        controller.setScreenRotation(orientation);
        videoView.setVideoOrientation(orientation);
        requireActivity().setRequestedOrientation(orientation == DataManager.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** AquaNVideoView's scaling mode: 1 fit, 2 fit with cropping, 3 fill. */
    public void setScreen(int screenType) {
        videoView.setScalingMode(screenType);
    }

    public void ratePreset(double rate) {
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
                double rate = Math.round(videoView.getPlaybackRate() * 10) / 10.0;
                if (v.getId() == R.id.downBtn) {
                    rate = Math.max(0.5, rate - 0.1);
                } else if (v.getId() == R.id.upBtn) {
                    rate = Math.min(2.0, rate + 0.1);
                } else if (v.getId() == R.id.rateTv) {
                    rate = 1.0;
                } else {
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

    private void setBox(CheckBox box, boolean checked) {
        if (box != null) {
            box.setChecked(checked);
        }
    }

    /** The side panel boxes, at the end of the controller's top bar. */
    private void addPanelBoxes(Context context) {
        View bar = controller.findViewById(R.id.AQUAN_TAG_TOP_BAR_LAYOUT);
        if (!(bar instanceof LinearLayout)) {
            return;
        }
        qnaCbox = addPanelBox((LinearLayout) bar, context, R.string.player_box_qna);
        crclmCbox = addPanelBox((LinearLayout) bar, context, R.string.player_box_crclm);
        indexCbox = addPanelBox((LinearLayout) bar, context, R.string.player_box_index);
        settingCbox = addPanelBox((LinearLayout) bar, context, R.string.player_box_setting);
    }

    private CheckBox addPanelBox(LinearLayout bar, Context context, int label) {
        CheckBox box = new CheckBox(context);
        box.setText(label);
        box.setTextColor(Color.WHITE);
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
                    other.setOnCheckedChangeListener(null);
                    other.setChecked(false);
                    other.setOnCheckedChangeListener(this);
                }
            }
            if (box == qnaCbox) {
                activity.checkAndShowQnA();
            } else if (box == crclmCbox) {
                activity.showCrclmList();
                activity.updateCrclmList();
            } else if (box == indexCbox) {
                activity.showIndex();
            } else {
                activity.showSetting();
            }
        }
    };

    private PlayerEvents.PlayerEventListener events() {
        return getActivity() instanceof PlayerEvents.PlayerEventListener ? (PlayerEvents.PlayerEventListener) getActivity() : null;
    }
}
