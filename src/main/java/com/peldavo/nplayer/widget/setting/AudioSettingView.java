/*
 * Builds the audio settings panel of the player: it shows the selected audio track, offers a
 * dialog to switch audio tracks, adjusts the audio delay and sets the audio boost. Every value
 * lives in the media player control; each action writes to it and then re-reads it to refresh the
 * labels. Delay can change by a 0.05 s tap, by holding a button to repeat the step, or by typing a
 * number in a dialog. The view observes "onAudioStreamChanged" through NotificationCenter and
 * posts its own delay and track-index notifications. close() undoes the observer registration made
 * in init() and dismisses any open dialog.
 */
package com.peldavo.nplayer.widget.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Observer so NotificationCenter can call update() when the audio stream changes.
 */
public class AudioSettingView extends LinearLayout 
    implements Observer {


    public final String TAG = "AudioSettingView";

    /**
     * Posted with the new delay as a Float, and only from the typed-value dialog, not from the
     * plus and minus buttons.
     */
    public static final String ON_AUDIO_DELAY_TIME_UPDATE_NOTIFICATION = "onAudioDelayTimeUpdate";
    /**
     * Posted with the chosen track's Integer index in the full track list, not its position among
     * audio tracks.
     */
    public static final String ON_AUDIO_STREAM_INDEX_CHANGE_NOTIFICATION = "onAudioStreamIndexChange";

    /**
     * Holds the delay, boost and track state; the view keeps no copy of its own except mDelay
     * inside the touch listener.
     */
    IMediaController.MediaPlayerControl mMediaPlayerControl;
    private int mThemeColor = 0;

    /**
     * Only its context is used, to build the track and delay dialogs.
     */
    private View mParent;
    TextView mTextAudioDelayTime;
    private AlertDialog mDialog;
    private TextView mTextAudioBoost;
    private SeekBar mSeekbarAudioBoost;
    
    private View mTrackInfoLayout;
    private TextView mTextTrackName;
    private TextView mTextTrackInfo;

    ImageButton mBtnAudioDelayTimeMinus;
    private ImageButton mBtnAudioDelayTimePlus;

    private Handler mHandler = new Handler();
    private AlertDialog mAlertDialog = null;

    /**
     * Shared between the touch listener and the click listeners: once the hold-to-repeat timer has
     * fired, the click that follows the release must not add one more step.
     */
    boolean mIsLongPress = false;

    public AudioSettingView(Context context, View parent, IMediaController.MediaPlayerControl mediaPlayerControl) {
        super(context);

        mParent = parent;
        mMediaPlayerControl = mediaPlayerControl;

        // Both constructors set the control and the color before init(), because init() reads the
        // control and tints the widgets with this color.
        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);
        init();
    }

    public AudioSettingView(Context context, View parent, IMediaController.MediaPlayerControl mediaController, int themeColor) {
        super(context);

        mParent = parent;
        mMediaPlayerControl = mediaController;

        mThemeColor = themeColor;
        init();
    }

    private String getSampleRateString(String src) {
        String sampleRate;
        try {
            // Turns a rate in Hz into kHz with one decimal: "48000" gives "48.0kHz" and "44100"
            // gives "44.1kHz"; input that is not an integer is returned unchanged.
            sampleRate = String.format("%.1fkHz", Integer.valueOf(src)/1000.0);
            return sampleRate;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return src;
        }
    }

    /**
     * Sends the boost factor to the player first, then shows it as a percentage and moves the seek
     * bar to match.
     */
    private void setBoostText(double boost) {
        mMediaPlayerControl.setAudioBoost(boost);
        boost*=100;
        mTextAudioBoost.setText(String.format("%.0f%%", boost));
        // Progress is the percentage minus 50, so boost 1.0 gives 100% and progress 50, and the
        // bar range 0 to 350 covers 50% to 400%.
        mSeekbarAudioBoost.setProgress((int) (boost-50));
    }

    private void updateTrackInfo() {
        // Counts only audio tracks, so the label number is the 1-based position among audio
        // tracks, not in the whole list.
        int trackNum = 0;
        ArrayList<TrackInfo> trackInfos = mMediaPlayerControl.getTrackInfos();
        if (trackInfos != null) {
            for (TrackInfo trackInfo : trackInfos) {
                int trackType = trackInfo.getTrackType();
                // track type 2: audio
                if (trackType == 2) {
                    String codec = trackInfo.getName().toUpperCase(Locale.getDefault());
                    // 가공이 필요한 string 이면 가공함
                    if(codec.equalsIgnoreCase("DTS")) {
                        // Takes the top byte of the subtype and compares it with a letter; only
                        // 'l'/'L' and 'e'/'E' rename the codec, any other value keeps "DTS".
                        int profile = (trackInfo.getSubtype() >> 24) & 0xFF;
                        if(profile == 'l' || profile == 'L') {
                            codec = "DTS-HD Master Audio";
                        }
                        else if(profile =='e' || profile == 'E') {
                            codec = "DTS Express";
                        }
                    }

                    String language = trackInfo.getLanguage();
                    String samplingRate = trackInfo.getMediaFormat().get("sampleRate");
                    String channel = trackInfo.getMediaFormat().get("channel");
                    String description = trackInfo.getDescription();
                    boolean selectedTrack = trackInfo.isEnabled();

                    String trackInfoString;

                    // Channel count and sample rate are shown only when both are present;
                    // otherwise just codec and language.
                    if (channel != null && samplingRate != null) {
                        trackInfoString = String.format("%s / %sch / %s / %s",
                                codec, channel, getSampleRateString(samplingRate), new Locale(language).getDisplayLanguage());
                    }
                    else {
                        trackInfoString = String.format("%s / %s", codec, new Locale(language).getDisplayLanguage());
                    }

                    if(description != null && description.length() > 0) {
                        trackInfoString += " / " + description;
                    }

                    // Only the enabled track writes the labels; if no audio track is enabled, the
                    // labels keep their previous text.
                    if (selectedTrack) {
                        mTextTrackName.setText(String.format("%s #%d", getContext().getString(R.string.track), trackNum + 1));
                        mTextTrackInfo.setText(trackInfoString);
                    }

                    ++trackNum;
                }
            }
        }
    }

    public void close() {
        NotificationCenter.defaultCenter().removeObserver("onAudioStreamChanged", this);

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if(mAlertDialog != null) {
            if(mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            mAlertDialog = null;
        }
    }

    protected void init() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.audio_setting_view, this);

        mTextAudioDelayTime = (TextView)findViewById(R.id.text_audio_delay_time);
        mBtnAudioDelayTimePlus = (ImageButton)findViewById(R.id.btn_audio_delay_time_plus);
        mBtnAudioDelayTimeMinus = (ImageButton)findViewById(R.id.btn_audio_delay_time_minus);

        mTextAudioBoost = (TextView)findViewById(R.id.text_audio_boost);
        mSeekbarAudioBoost = (SeekBar)findViewById(R.id.seekbar_audio_boost);
        mSeekbarAudioBoost.getProgressDrawable().setColorFilter(mThemeColor, android.graphics.PorterDuff.Mode.SRC_IN);
        mSeekbarAudioBoost.getThumb().setColorFilter(mThemeColor, android.graphics.PorterDuff.Mode.SRC_IN);

        mTrackInfoLayout = findViewById(R.id.track_info_layout);
        mTextTrackName = (TextView) findViewById(R.id.text_track_name);
        mTextTrackInfo = (TextView) findViewById(R.id.text_track_info);

        mBtnAudioDelayTimePlus.setColorFilter(mThemeColor, android.graphics.PorterDuff.Mode.SRC_IN);
        mBtnAudioDelayTimeMinus.setColorFilter(mThemeColor, android.graphics.PorterDuff.Mode.SRC_IN);

        // The track chooser is wired only if the list exists when the view is built; a list that
        // shows up later is refreshed by update() but gets no click handler.
        if(mMediaPlayerControl.getTrackInfos() != null) {
            updateTrackInfo();
            mTrackInfoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArrayAdapter<String> arrayAdapter =
                            new ArrayAdapter<>(getContext(), R.layout.checked_text_view);

                    // Maps each shown label to its index in the full track list, which is what
                    // selectTrack() takes.
                    final HashMap<String, Integer> trackMap = new HashMap<>();

                    // indexNum advances for every track, trackNum only for audio tracks; with
                    // tracks [video, audio, audio], the second audio track is labelled "#2" and
                    // maps to index 2.
                    int indexNum = 0;
                    int trackNum = 0;
                    // Stays -1 when no audio track is enabled, so the dialog opens with no item
                    // checked.
                    int selectedItem = -1;

                    for (TrackInfo trackInfo : mMediaPlayerControl.getTrackInfos()) {
                        int trackType = trackInfo.getTrackType();
                        if (trackType == 2) {
                            String codec = trackInfo.getName().toUpperCase(Locale.getDefault());
                            String language = trackInfo.getLanguage();
                            String samplingRate = trackInfo.getMediaFormat().get("sampleRate");
                            String channel = trackInfo.getMediaFormat().get("channel");
                            String description = trackInfo.getDescription();
                            boolean selectedTrack = trackInfo.isEnabled();

                            // Labels begin with "Track #n", which makes every map key distinct
                            // even when two tracks share codec and language.
                            String trackInfoString = String.format("%s #%d", getContext().getString(R.string.track), trackNum + 1);
                            if (channel != null && samplingRate != null) {
                                trackInfoString = trackInfoString +
                                                  String.format("\n%s / %sch / %s / %s",
                                                codec,
                                                channel,
                                                getSampleRateString(samplingRate),
                                                new Locale(language).getDisplayLanguage());
                            }
                            else {
                                trackInfoString = trackInfoString +
                                                  String.format("\n%s / %s", codec, new Locale(language).getDisplayLanguage());
                            }

                            if(description != null && description.length() > 0) {
                                trackInfoString = trackInfoString + " / " + description;
                            }
                            // A label equal to an earlier one would overwrite its index; the
                            // numbered prefix prevents that.
                            trackMap.put(trackInfoString, indexNum);
                            arrayAdapter.add(trackInfoString);

                            if(selectedTrack) {
                                selectedItem = trackNum;
                            }

                            ++trackNum;
                        }
                        ++indexNum;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(mParent.getContext());
                    builder.setTitle(getContext().getString(R.string.track));
                    builder.setSingleChoiceItems(arrayAdapter, selectedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Looks up the clicked label rather than using which, because which
                            // counts audio tracks only while selectTrack() needs the full-list
                            // index.
                            int index = trackMap.get(arrayAdapter.getItem(which));
                            Log.i(TAG, "select Track Index = " + index);
                            mMediaPlayerControl.selectTrack(index);
                            NotificationCenter.defaultCenter().postNotification(ON_AUDIO_STREAM_INDEX_CHANGE_NOTIFICATION, Integer.valueOf(index));
                            // Refreshes the panel right away instead of waiting for the player to
                            // post a stream change.
                            updateTrackInfo();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mDialog = builder.show();
                }
            });
        }

        // Delay is shown in seconds with two decimals, for example 0.05 shows as "0.05 s".
        mTextAudioDelayTime.setText(String.format("%.02f s", mMediaPlayerControl.getAudioDelayTime()));
        mTextAudioDelayTime.setTextColor(mThemeColor);
        mTextAudioDelayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mParent.getContext());
                builder.setTitle(getContext().getString(R.string.subtitle_rate_setting));

                builder.setCancelable(true);

                final EditText input = new EditText(mParent.getContext());

                input.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Filled with Locale.US so the decimal separator is a point, which Float.valueOf
                // can parse back.
                input.setText(String.format(Locale.US, "%.2f", mMediaPlayerControl.getAudioDelayTime()));
                input.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus == false) {
                            Util.hideKeyboard(getContext(), v);
                            Log.i(TAG, "onFocusChane hideKeyboard");
                        }
                    }
                });

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                input.setLayoutParams(lp);
                builder.setView(input);

                builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputString = input.getText().toString();
                        // Empty input resets the delay to zero; unparsable input is only logged
                        // and leaves the delay as it was.
                        if(inputString.length() > 0) {
                            try {
                                Float delay = Float.valueOf(inputString);
                                mMediaPlayerControl.setAudioDelayTime(delay);
                                NotificationCenter.defaultCenter().postNotification(ON_AUDIO_DELAY_TIME_UPDATE_NOTIFICATION, delay);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            mMediaPlayerControl.setAudioDelayTime(0.0);
                            NotificationCenter.defaultCenter().postNotification(ON_AUDIO_DELAY_TIME_UPDATE_NOTIFICATION, 0.0f);
                        }
                        // Reads the value back from the player, so the label shows what the player
                        // accepted, even after a parse error.
                        mTextAudioDelayTime.setText(String.format("%.02f s", mMediaPlayerControl.getAudioDelayTime()));
                    }
                });
                builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // Kept in a field so close() can dismiss it; the dismiss listener hides the
                // keyboard however the dialog closes.
                mAlertDialog = builder.create();
                mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Util.hideKeyboard(getContext(), input);
                        Log.i(TAG, "onDismisshideKeyboard");
                    }
                });
                mAlertDialog.show();
            }
        });

        OnClickListener decreaseDelayListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a hold that already repeated, the release still fires a click; returning
                // here stops it from adding one more step.
                if(mIsLongPress) {
                    return;
                }

                Log.i(TAG, "audioDelayTime : " + mMediaPlayerControl.getAudioDelayTime());
                // Each tap moves the delay by 0.05 s, for example 0.10 goes to 0.05.
                mMediaPlayerControl.setAudioDelayTime(mMediaPlayerControl.getAudioDelayTime()-0.05f);
                mTextAudioDelayTime.setText(String.format("%.02f s", mMediaPlayerControl.getAudioDelayTime()));
            }
        };
        OnClickListener increaseDelayListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsLongPress) {
                    return;
                }
                Log.i(TAG, "audioDelayTime : " + mMediaPlayerControl.getAudioDelayTime());
                mMediaPlayerControl.setAudioDelayTime(mMediaPlayerControl.getAudioDelayTime()+0.05f);
                mTextAudioDelayTime.setText(String.format("%.02f s", mMediaPlayerControl.getAudioDelayTime()));
            }
        };

        // Holding a delay button repeats the step every 200 ms after a 500 ms wait
        OnTouchListener touchListener = new OnTouchListener() {
            // One timer is shared by both buttons; a new press cancels any timer still running.
            private Timer mTimer;
            Handler mHandler = new Handler();
            // Tracks the delay during a hold, starting from the player's value at ACTION_DOWN, so
            // each step builds on the last one instead of re-reading the player.
            double mDelay;
            final void setDelay(double delay) {
                mMediaPlayerControl.setAudioDelayTime(delay);
                mTextAudioDelayTime.setText(String.format("%.02f s", delay));
            }
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                // Every press clears the long-press flag, so a short tap after a hold is handled
                // by the click listener again.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsLongPress = false;
                    mDelay = mMediaPlayerControl.getAudioDelayTime();
                    if(mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = new Timer();
                    // The TimerTask runs on the timer's own thread, so each step is posted to the
                    // Handler to change the player and the label on the main thread.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mIsLongPress = true;
                                    // Decides the direction by which button was touched, so one
                                    // listener serves both buttons.
                                    if(view == mBtnAudioDelayTimeMinus) {
                                        mDelay = mDelay - 0.05f;
                                        setDelay(mDelay);
                                    }
                                    else {
                                        mDelay = mDelay + 0.05f;
                                        setDelay(mDelay);
                                    }
                                }
                            });
                        }
                    }, 500, 200);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Stopping the timer here ends the repeats; without it the delay would keep
                    // changing after the finger lifts.
                    if(mTimer != null) {
                        mTimer.purge();
                        mTimer.cancel();
                        mTimer = null;
                    }

                    // Writes the delay the hold reached back to the player and label once the
                    // touch ends.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setDelay(mDelay);
                        }
                    });
                }
                // Returning false leaves the event unconsumed, so the button's click listener
                // still runs on release.
                return false;
            }
        };

        mBtnAudioDelayTimeMinus.setOnTouchListener(touchListener);
        mBtnAudioDelayTimePlus.setOnTouchListener(touchListener);

        mBtnAudioDelayTimeMinus.setOnClickListener(decreaseDelayListener);
        mBtnAudioDelayTimePlus.setOnClickListener(increaseDelayListener);

        // Combined with the 50-point offset in setBoostText, the bar spans boost factors 0.5 to
        // 4.0; each key press moves it 5 points, which is 5%.
        mSeekbarAudioBoost.setMax(350);
        mSeekbarAudioBoost.setKeyProgressIncrement(5);
        // Shows the player's current boost when the panel opens.
        setBoostText(mMediaPlayerControl.getAudioBoost());
        mSeekbarAudioBoost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds the offset back, so progress 50 becomes boost 1.0 and progress 350 becomes
                // 4.0.
                progress+=50;
                setBoostText(progress/100.0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mTextAudioBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the percentage resets the boost to 1.0, which is 100% and progress 50.
                setBoostText(1.0);
            }
        });

        // The matching removal is in close(); until close() runs, NotificationCenter keeps a
        // reference to this view.
        NotificationCenter.defaultCenter().addObserver("onAudioStreamChanged", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Re-reads the track list from the player and refreshes the name and info labels; the
        // notification data is not used.
        updateTrackInfo();
    }
}
