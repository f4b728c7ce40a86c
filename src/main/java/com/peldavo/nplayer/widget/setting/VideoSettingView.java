/*
 * Builds a video settings panel that shows the current video track, the aspect ratio and two
 * mirror checkboxes, and turns user choices into calls on the media player control and the video
 * view control. Tapping the track row lists only the video tracks in a single-choice dialog, maps
 * the chosen label back to that track's index in the player's full track list, selects it, posts a
 * notification and refreshes the labels. Tapping the aspect ratio button offers a fixed list of
 * ratios whose position-to-ratio mapping is written out in three places that must stay in step.
 * init registers the view for "onVideoStreamChanged" and refreshes the track labels on every
 * update, and close undoes that registration and dismisses the last dialog shown.
 */
package com.peldavo.nplayer.widget.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.IVideoViewControl;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class VideoSettingView extends LinearLayout implements Observer {
    public final String TAG = "VideoSettingView";
    private CheckBox mCheckHorizontalMirror;
    private CheckBox mCheckVerticalMirror;
    private View mBtnAspectRatio;

    /**
     * Snapshot of the player's tracks, reloaded by updateTrackInfo; the track dialog builds its
     * list from this snapshot, not from a fresh query.
     */
    private ArrayList<TrackInfo> mTrackInfos;
    /**
     * Whichever dialog was shown last, track or aspect ratio, so close can dismiss it.
     */
    private AlertDialog mDialog;
    private View mTrackInfoLayout;
    private TextView mTextTrackName;
    private TextView mTextTrackInfo;
    private TextView mTextAspectRatioValue;
    private int mThemeColor;
    /**
     * Dialogs are built from this view's context rather than from the panel's own.
     */
    private View mParent;
    private IMediaController.MediaPlayerControl mMediaPlayerControl;
    private IVideoViewControl mVideoViewControl;
    private View mVerticalMirrorLayout;
    private View mHorizontalMirrorLayout;
    private View.OnClickListener mVideoCheckClickListener;

    /**
     * Posted with the absolute track index right after the user picks a video track in the dialog.
     */
    public static final String ON_VIDEO_STREAM_INDEX_CHANGE_NOTIFIACATION = "onVideoStreamIndexChange";
    public VideoSettingView(Context context, View parent, IMediaController.MediaPlayerControl mediaPlayerControl,
                            IVideoViewControl videoViewControl) {
        super(context);

        // Selects the track whose index is stored in the clicked view's tag
        mVideoCheckClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer trackIndex = (Integer) v.getTag();
                mMediaPlayerControl.selectTrack(trackIndex);
                updateTrackInfo();
            }
        };

        mParent = parent;
        mMediaPlayerControl = mediaPlayerControl;
        mVideoViewControl = videoViewControl;

        mTrackInfos = mediaPlayerControl.getTrackInfos();

        // The controls must already be assigned here, because init queries both of them to decide
        // whether the mirror rows are shown and what the aspect ratio label says.
        init();
    }

    /**
     * Reloads the track list and rewrites the track name and info labels from the enabled video
     * track. Video tracks are numbered from 1 in list order and other track types are skipped, so
     * for [audio, video, video] with the third enabled the name reads "Track #2". If several video
     * tracks are enabled, the last one sets the labels; if none is enabled, or the list is null,
     * the labels keep their old text.
     */
    private void updateTrackInfo() {
        mTrackInfos = mMediaPlayerControl.getTrackInfos();

        if(mTrackInfos != null) {
            int count = mTrackInfos.size();
            for (int i = 0; i < count; i++) {
                TrackInfo trackInfo = mTrackInfos.get(i);
                boolean selected = trackInfo.isEnabled();

                // This first pass only logs enabled subtitle tracks and changes nothing on screen.
                if(trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE && selected) {
                    Log.i("", "selectTrackIndex : " + trackInfo.getName() + " " + i);
                }
            }
        }

        if(mTrackInfos != null) {
            int trackNumber = 1;

            for (TrackInfo trackInfo : mTrackInfos) {
                boolean isVideoTrack = trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO;
                if(!isVideoTrack)
                    continue;

                String trackName = trackInfo.getName().toUpperCase(Locale.getDefault());
                String trackLanguage = trackInfo.getLanguage();
                String width = trackInfo.getMediaFormat().get("width");
                String height = trackInfo.getMediaFormat().get("height");
                boolean selected = trackInfo.isEnabled();

                String trackInfoString = null;
                // Both dimensions must be present for the "NAME / WxH / language" form; otherwise
                // the size part is dropped, giving "NAME / language".
                if(width != null && height != null)
                    trackInfoString = String.format("%s / %sx%s / %s", trackName, width, height, new Locale(trackLanguage).getDisplayLanguage());
                else
                    trackInfoString = String.format("%s / %s", trackName, new Locale(trackLanguage).getDisplayLanguage());

                if(selected) {
                    mTextTrackName.setText(String.format("%s #%d", getContext().getString(R.string.track), trackNumber));
                    mTextTrackInfo.setText(trackInfoString);
                }
                trackNumber++;
            }
        }
    }

    /**
     * Call when the panel goes away; it undoes the observer registration made in init and
     * dismisses a dialog only if one is still showing.
     */
    public void close() {
        NotificationCenter.defaultCenter().removeObserver("onVideoStreamChanged", this);
        if(mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    protected void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation has to come first, since every findViewById below looks inside the inflated
        // layout.
        inflater.inflate(R.layout.video_setting_view, this);

        NotificationCenter.defaultCenter().addObserver("onVideoStreamChanged", this);

        mTrackInfoLayout = findViewById(R.id.track_info_layout);
        mTextTrackName = (TextView) findViewById(R.id.text_track_name);
        mTextTrackInfo = (TextView) findViewById(R.id.text_track_info);
        mBtnAspectRatio = findViewById(R.id.btn_aspect_ratio);
        mTextAspectRatioValue = (TextView) findViewById(R.id.text_aspect_ratio_value);
        mVerticalMirrorLayout = findViewById(R.id.vertical_mirror_layout);
        mHorizontalMirrorLayout = findViewById(R.id.horizontal_mirror_layout);
        mCheckHorizontalMirror = (CheckBox) findViewById(R.id.check_horizontal_mirror);
        mCheckVerticalMirror = (CheckBox) findViewById(R.id.check_vertical_mirror);

        PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
        // Each checkbox gets its own drawable fetched separately, tinted with the menu text color
        // using MULTIPLY.
        Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        drawable.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), mode);
        mCheckVerticalMirror.setButtonDrawable(drawable);
        Drawable drawable2 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        drawable2.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), mode);
        mCheckHorizontalMirror.setButtonDrawable(drawable2);

        mTrackInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are the displayed labels, which are unique because each one carries its own
                // "Track #n" number.
                final HashMap<String, Integer> trackMap = new HashMap<String, Integer>();
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.checked_text_view);
                int trackNumber = 1;
                // Stays -1 when no video track is enabled, so the dialog opens with no item
                // checked.
                int selectTrackIndex = -1;
                // Counts every track, video or not, so it is the position in the full list that
                // selectTrack expects; for [audio, video, subtitle, video] the entries map to 1
                // and 3.
                int trackIndex = 0;
                // A null track list means no dialog is shown at all.
                if(mTrackInfos == null)
                    return;
                for (TrackInfo trackInfo : mTrackInfos) {
                    boolean isVideoTrack = trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO;
                    if(!isVideoTrack) {
                        ++trackIndex;
                        continue;
                    }

                    String trackName = trackInfo.getName().toUpperCase(Locale.getDefault());
                    String trackLanguage = trackInfo.getLanguage();
                    String width = trackInfo.getMediaFormat().get("width");
                    String height = trackInfo.getMediaFormat().get("height");
                    boolean selected = trackInfo.isEnabled();

                    String trackInfoString = null;
                    if(width != null && height != null) {
                        trackInfoString = String.format("%s\n%s / %sx%s / %s",
                                String.format("%s #%d", getContext().getString(R.string.track), trackNumber++),
                                trackName, width, height, new Locale(trackLanguage).getDisplayLanguage());
                    }
                    else {
                        trackInfoString = String.format("%s\n%s / %s",
                                String.format("%s #%d", getContext().getString(R.string.track), trackNumber++),
                                trackName, new Locale(trackLanguage).getDisplayLanguage());
                    }

                    // trackNumber has already been advanced past this entry, so for the first
                    // video entry it is 2 here and the checked position becomes 2 - 2 = 0.
                    trackMap.put(trackInfoString, trackIndex++);
                    arrayAdapter.add(trackInfoString);

                    // zero-based position of this entry in the adapter
                    if(selected)
                        selectTrackIndex = trackNumber - 2;
                }

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mParent.getContext());
                builderSingle.setTitle(getContext().getString(R.string.track));

                builderSingle.setSingleChoiceItems(arrayAdapter, selectTrackIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Converts the clicked adapter position back to the absolute track index
                        // through the label map.
                        int trackIndex = trackMap.get(arrayAdapter.getItem(which));
                        Log.i(TAG, "select Track Index = " + trackIndex);
                        mMediaPlayerControl.selectTrack(trackIndex);

                        NotificationCenter.defaultCenter().postNotification(ON_VIDEO_STREAM_INDEX_CHANGE_NOTIFIACATION, trackIndex);

                        // Refreshes the labels from the player after the selection, so they show
                        // whatever the player now reports as enabled.
                        updateTrackInfo();

                        dialog.dismiss();
                    }
                });

                // The OK button only closes the dialog; choosing an item already applied the
                // change.
                builderSingle.setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Kept so that close can dismiss this dialog if it is still open.
                mDialog = builderSingle.show();
            }
        });

        mBtnAspectRatio.setOnClickListener(new OnClickListener() {
            // Maps the current width and height pair to a position in the adapter built in
            // onClick; the order must match those entries and the switch below. For example, 16
            // and 9 give 5. The fractional cases compare against float literals widened to double,
            // the same literals the switch passes to setAspectRatio.
            public int getSelection(double w, double h) {
                if(w == 0 && h == 0)
                    return 0;
                else if(w == 1 && h == 1)
                    return 1;
                else if(w == 3 && h == 2)
                    return 2;
                else if(w == 4 && h == 3)
                    return 3;
                else if(w == 5 && h == 3)
                    return 4;
                else if(w == 16 && h == 9)
                    return 5;
                else if(w == 1.618f && h == 1)
                    return 6;
                else if(w == 1.85f && h == 1)
                    return 7;
                else if(w == 2.39f && h == 1)
                    return 8;
                else if(w == 32 && h == 9)
                    return 9;
                else if(w == 18.5 && h == 9)
                    return 10;

                // Any pair not listed falls back to position 0, the default entry.
                return 0;
            }

            @Override
            public void onClick(View v) {
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.checked_text_view);
                // Position 0 is the localized default label, which corresponds to the pair 0,0.
                arrayAdapter.add(getContext().getString(R.string.default_value));
                arrayAdapter.add("1:1");
                arrayAdapter.add("3:2");
                arrayAdapter.add("4:3");
                arrayAdapter.add("5:3");
                arrayAdapter.add("16:9");
                arrayAdapter.add("1.618:1");
                arrayAdapter.add("1.85:1");
                arrayAdapter.add("2.39:1");
                arrayAdapter.add("32:9");
                arrayAdapter.add("18.5:9");
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mParent.getContext());
                builderSingle.setTitle(getContext().getResources().getString(R.string.aspect_ratio));
                builderSingle.setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The initially checked item is taken from the ratio the video view currently
                // reports.
                builderSingle.setSingleChoiceItems(arrayAdapter,
                        getSelection(mVideoViewControl.getAspectRatioWidth(),
                                mVideoViewControl.getAspectRatioHeight()),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label shows the chosen entry's text. The dialog stays open after a
                        // choice and only OK closes it.
                        mTextAspectRatioValue.setText(arrayAdapter.getItem(which));

                        switch (which) {
                            case 0:
                                // 0,0 is the pair this panel uses for the default entry.
                                mVideoViewControl.setAspectRatio(0, 0);
                                break;
                            case 1:
                                mVideoViewControl.setAspectRatio(1, 1);
                                break;
                            case 2:
                                mVideoViewControl.setAspectRatio(3, 2);
                                break;
                            case 3:
                                mVideoViewControl.setAspectRatio(4, 3);
                                break;
                            case 4:
                                mVideoViewControl.setAspectRatio(5, 3);
                                break;
                            case 5:
                                mVideoViewControl.setAspectRatio(16, 9);
                                break;
                            case 6:
                                mVideoViewControl.setAspectRatio(1.618f, 1);
                                break;
                            case 7:
                                mVideoViewControl.setAspectRatio(1.85f, 1);
                                break;
                            case 8:
                                mVideoViewControl.setAspectRatio(2.39f, 1);
                                break;
                            case 9:
                                mVideoViewControl.setAspectRatio(32, 9);
                                break;
                            case 10:
                                mVideoViewControl.setAspectRatio(18.5, 9);
                                break;
                        }
                    }
                });
                mDialog = builderSingle.show();
            }
        });

        // The mirror rows are hidden when a surface view is used, when the media is not video, or
        // when the decoder type is 2 or 3. In that case the aspect ratio label is not filled in
        // here and no mirror listeners are attached.
        if(mVideoViewControl.useSurfaceView() || mMediaPlayerControl.getMediaType() != MediaPlayer.MEDIA_TYPE_VIDEO
                || mMediaPlayerControl.getDecoderType() == 2
                || mMediaPlayerControl.getDecoderType() == 3) {
            mVerticalMirrorLayout.setVisibility(GONE);
            mHorizontalMirrorLayout.setVisibility(GONE);
        } else {
            double h = mVideoViewControl.getAspectRatioHeight();
            double w = mVideoViewControl.getAspectRatioWidth();

            // Same ratio table as getSelection; a pair not listed leaves the label with whatever
            // text the layout gave it.
            if(w == 0 && h == 0)
                mTextAspectRatioValue.setText(getContext().getString(R.string.default_value));
            else if(w == 1 && h == 1)
                mTextAspectRatioValue.setText("1:1");
            else if(w == 3 && h == 2)
                mTextAspectRatioValue.setText("3:2");
            else if(w == 4 && h == 3)
                mTextAspectRatioValue.setText("4:3");
            else if(w == 5 && h == 3)
                mTextAspectRatioValue.setText("5:3");
            else if(w == 16 && h == 9)
                mTextAspectRatioValue.setText("16:9");
            else if(w == 1.618f && h == 1)
                mTextAspectRatioValue.setText("1.618:1");
            else if(w == 1.85f && h == 1)
                mTextAspectRatioValue.setText("1.85:1");
            else if(w == 2.39f && h == 1)
                mTextAspectRatioValue.setText("2.39:1");
            else if(w == 32 && h == 9)
                mTextAspectRatioValue.setText("32:9");
            else if(w == 18.5 && h == 9)
                mTextAspectRatioValue.setText("18.5:9");

            // The checkboxes are set from the current mirror state before their listeners are
            // attached, so this setup does not call back into the video view control.
            mCheckHorizontalMirror.setChecked(mVideoViewControl.isHorizontalMirror());
            mCheckVerticalMirror.setChecked(mVideoViewControl.isVerticalMirror());

            mCheckHorizontalMirror.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles before its click listener runs, so isChecked already
                    // holds the new state.
                    boolean isHorizontal = mCheckHorizontalMirror.isChecked();
                    mVideoViewControl.setHorizontalMirror(isHorizontal, true);
                }
            });

            mCheckVerticalMirror.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isVertical = mCheckVerticalMirror.isChecked();
                    mVideoViewControl.setVerticalMirror(isVertical, true);
                }
            });
        }

        // Fills the track labels once at the end, after all views have been found.
        updateTrackInfo();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification this view observes triggers a full reload from the player; the
        // observable and the argument are not used.
        updateTrackInfo();
    }
}
