/*
 * Builds a draggable popup of video screen settings with three drill-down menus: aspect ratio,
 * screen rotation and scaling mode. Each main-menu button inflates a submenu layout and pushes it
 * onto the NavigationLayout. The back button pops it, and whether it shows follows the depth
 * reported by the layout's change listener. Ratio and scaling choices are read from and written
 * straight to the IVideoViewControl given at construction. The rotation choice is stored through
 * DataManager and applied to the hosting Activity in a task posted to mHandler.
 */
package com.peldavo.nplayer.widget.setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.common.widget.NavigationLayout;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.media.widget.IVideoViewControl;
import com.peldavo.nplayer.media.MediaPlayer;

/**
 * All child views and listeners are set up in init, which each constructor calls only after
 * storing its arguments.
 */
public class ScreenSettingView extends DragPopupView {
    /**
     * Source and target of the aspect ratio and scaling mode shown in the submenus; it is first
     * read when a submenu opens, not during init.
     */
    private IVideoViewControl mVideoViewControl;
    private TextView mTextTitle;
    private View mBtnBack;
    private NavigationLayout mNavigationLayout;
    /**
     * Text color for the title; init reads it, so it must be set before init is called.
     */
    private int mThemeColor;
    /**
     * Created in init, so posted tasks run on the looper of the thread that built this view.
     */
    private Handler mHandler;

    /**
     * Uses the given theme color for the title instead of the resource default.
     */
    public ScreenSettingView(Context context, IVideoViewControl videoViewControl, int themeColor) {
        super(context);
        mVideoViewControl = videoViewControl;
        mThemeColor = themeColor;
        init();
    }

    public ScreenSettingView(Context context, IVideoViewControl videoViewControl) {
        super(context);
        mVideoViewControl = videoViewControl;

        // Resolves the default title color from resources; a null theme means the color is read
        // without theme attributes.
        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);
        init();
    }

    /**
     * Inflates the popup layout into this view, wires the back button to the navigation stack,
     * pushes the main menu and attaches one submenu builder to each of its three buttons.
     */
    @Override
    protected void init() {
        super.init();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to the popup, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.screen_setting_view, this);

        mHandler = new Handler();

        mTextTitle = findViewById(R.id.text_title);
        mNavigationLayout = findViewById(R.id.navigation_layout);
        mBtnBack = findViewById(R.id.btn_back);
        mTextTitle.setTextColor(mThemeColor);

        // The back button is shown only when the listener reports a depth above zero, so it stays
        // hidden while the main menu is the root.
        mNavigationLayout.setOnLayoutChangedListener(new NavigationLayout.OnLayoutChangedListener() {

            @Override
            public void onChanged(NavigationLayout naviationLayout, int depth, View newRootView) {
                if (depth > 0)
                    mBtnBack.setVisibility(View.VISIBLE);
                else
                    mBtnBack.setVisibility(View.INVISIBLE);
            }
        });
        // Hidden from the start, because no change event has arrived yet to set it.
        mBtnBack.setVisibility(View.INVISIBLE);
        mBtnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Popping returns to the previous menu; the layout change listener then updates
                // the back button's visibility.
                mNavigationLayout.popView();
            }
        });

        Log.i("", "" + mNavigationLayout);
        // The main menu is the first view pushed, so every submenu below is pushed on top of it
        // and is reached from it by the back button.
        final NavigationLayout.IChildeLayout mainMenuLayout = mNavigationLayout.createLinearLayout(getContext(),
                R.layout.screen_setting_main_menu);
        mNavigationLayout.pushView(mainMenuLayout);
        // Looked up now but wired after the ratio handler; both belong to the main menu layout
        // pushed just above.
        final View btnFixedLandscape = mainMenuLayout.getView().findViewById(R.id.btn_fixed_landscape);

        final View btnVideoZoom = mainMenuLayout.getView().findViewById(R.id.btn_video_zoom);

        // Each tap builds and pushes a fresh ratio submenu whose list rows come from RatioAdapter.
        mainMenuLayout.getView().findViewById(R.id.btn_video_ratio).setOnClickListener(new OnClickListener() {

            View btnScreenRatio1;
            View btnScreenRatio2;
            View btnScreenRatio3;
            View btnScreenRatio4;
            View btnScreenRatio5;
            View btnScreenRatio6;
            View btnScreenRatio7;
            View btnScreenRatio8;
            View btnScreenRatio9;
            View btnScreenRatio10;

            CheckBox checkScreenRatio1;
            CheckBox checkScreenRatio2;
            CheckBox checkScreenRatio3;
            CheckBox checkScreenRatio4;
            CheckBox checkScreenRatio5;
            CheckBox checkScreenRatio6;
            CheckBox checkScreenRatio7;
            CheckBox checkScreenRatio8;
            CheckBox checkScreenRatio9;
            CheckBox checkScreenRatio10;

            @Override
            public void onClick(View err) {
                final NavigationLayout.IChildeLayout ratioLayout = mNavigationLayout.createLinearLayout(getContext(),
                        R.layout.screen_ratio_menu);
                mNavigationLayout.pushView(ratioLayout);

                ListView listView = ratioLayout.getView().findViewById(R.id.list_view);
                // Reads the control's current ratio as height and width.
                double ratioHeight = mVideoViewControl.getAspectRatioHeight();
                double ratioWidth = mVideoViewControl.getAspectRatioWidth();

                final RatioAdapter adapter = new RatioAdapter(ratioHeight, ratioWidth);
                listView.setAdapter(adapter);
                // Each position sets one fixed width:height pair on both the control and the
                // adapter, and the two switches must use the same order. For example, tapping
                // position 5 sets 16:9 on both, so after the refresh the row labelled 16:9 is
                // checked.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // A ratio of 0:0 belongs to the row labelled with the
                                // default-value string.
                                mVideoViewControl.setAspectRatio(0, 0);
                                adapter.setAspectRatio(0, 0);
                                break;
                            case 1:
                                mVideoViewControl.setAspectRatio(1, 1);
                                adapter.setAspectRatio(1, 1);
                                break;
                            case 2:
                                mVideoViewControl.setAspectRatio(3, 2);
                                adapter.setAspectRatio(3, 2);
                                break;
                            case 3:
                                mVideoViewControl.setAspectRatio(4, 3);
                                adapter.setAspectRatio(4, 3);
                                break;
                            case 4:
                                mVideoViewControl.setAspectRatio(5, 3);
                                adapter.setAspectRatio(5, 3);
                                break;
                            case 5:
                                mVideoViewControl.setAspectRatio(16, 9);
                                adapter.setAspectRatio(16, 9);
                                break;
                            case 6:
                                // The float literal is widened to double on its way in, which is
                                // also the widening the adapter's comparison applies, so the row
                                // for this choice matches.
                                mVideoViewControl.setAspectRatio(1.618f, 1);
                                adapter.setAspectRatio(1.618f, 1);
                                break;
                            case 7:
                                mVideoViewControl.setAspectRatio(1.85f, 1);
                                adapter.setAspectRatio(1.85f, 1);
                                break;
                            case 8:
                                mVideoViewControl.setAspectRatio(2.39f, 1);
                                adapter.setAspectRatio(2.39f, 1);
                                break;
                            case 9:
                                mVideoViewControl.setAspectRatio(32, 9);
                                adapter.setAspectRatio(32, 9);
                                break;
                            default:
                                break;
                        }
                        // Makes the list rebuild its rows, so getView runs again and moves the
                        // check mark to the new ratio.
                        adapter.notifyDataSetInvalidated();
                    }
                });
            }

            // Supplies ten fixed ratio rows, each a SettingItemView with a label and a check box
            // that marks the ratio currently stored in this adapter.
            class RatioAdapter extends BaseAdapter {
                /**
                 * Width and height of the ratio to mark; setAspectRatio updates them after each
                 * tap, and getView reads them.
                 */
                private double mAspectRatioWidth;
                private double mAspectRatioHeight;


                /**
                 * Both fields are filled from the video control, not from the arguments, so the
                 * first marked row reflects the control's state when the submenu opens.
                 */
                public RatioAdapter(double ratioHeight, double ratioWidth) {
                    mAspectRatioHeight = mVideoViewControl.getAspectRatioHeight();
                    mAspectRatioWidth = mVideoViewControl.getAspectRatioWidth();
                }

                @Override
                public int getCount() {
                    // The list asks getView only for positions 0 through 9, the ten ratios the
                    // click handler can set.
                    return 10;
                }

                @Override
                public Object getItem(int position) {
                    // Rows are looked up by position in both switches, so no item object or stable
                    // id is needed.
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                /**
                 * Reuses a recycled SettingItemView when one is passed in, sets the label for the
                 * position and checks the box only when the stored width and height equal that
                 * row's pair.
                 */
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    SettingItemView itemView;
                    if (convertView != null) {
                        itemView = (SettingItemView) convertView;
                    } else {
                        itemView = new SettingItemView(getContext());
                    }

                    // Rows are recycled through convertView, so the check is cleared first. Otherwise a
                    // reused row could keep the mark of the row it showed before.
                    itemView.getCheckBox().setChecked(false);

                    switch (position) {
                        case 0:
                            itemView.getTextName().setText(getContext().getString(R.string.default_value));
                            // Both parts must match, so for example a stored 16:9 checks only row
                            // 5 and leaves every other row clear.
                            if (mAspectRatioWidth == 0 && mAspectRatioHeight == 0)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        case 1:
                            itemView.getTextName().setText("1:1");
                            if (mAspectRatioWidth == 1 && mAspectRatioHeight == 1)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        case 2:
                            itemView.getTextName().setText("3:2");
                            if (mAspectRatioWidth == 3 && mAspectRatioHeight == 2)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        case 3:
                            itemView.getTextName().setText("4:3");
                            if (mAspectRatioWidth == 4 && mAspectRatioHeight == 3)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        case 4:
                            itemView.getTextName().setText("5:3");
                            if (mAspectRatioWidth == 5 && mAspectRatioHeight == 3)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        case 5:
                            itemView.getTextName().setText("16:9");
                            if (mAspectRatioWidth == 16 && mAspectRatioHeight == 9)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        case 6:
                            itemView.getTextName().setText("1.618:1");
                            // Exact equality on doubles: only a stored value that is exactly the
                            // widened float 1.618f marks this row.
                            if (mAspectRatioWidth == 1.618f && mAspectRatioHeight == 1)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        case 7:
                            itemView.getTextName().setText("1.85:1");
                            if (mAspectRatioWidth == 1.85f && mAspectRatioHeight == 1)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        case 8:
                            itemView.getTextName().setText("2.39:1");
                            if (mAspectRatioWidth == 2.39f && mAspectRatioHeight == 1)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        case 9:
                            itemView.getTextName().setText("32:9");
                            if (mAspectRatioWidth == 32 && mAspectRatioHeight == 9)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        case 10:
                            itemView.getTextName().setText("18.5:9");
                            if (mAspectRatioWidth == 18.5 && mAspectRatioHeight == 9)
                                itemView.getCheckBox().setChecked(true);
                            break;
                        default:
                            break;
                    }

                    // A disabled, unfocusable check box does not take touches or focus from the
                    // row, so the list's item click listener gets every tap and the box only shows
                    // state.
                    itemView.getCheckBox().setEnabled(false);
                    itemView.getCheckBox().setFocusable(false);

                    return itemView;
                }

                /**
                 * Records a new ratio for getView to mark; callers must then invalidate the list
                 * for the change to show.
                 */
                public void setAspectRatio(double width, double height) {
                    mAspectRatioHeight = height;
                    mAspectRatioWidth = width;
                }
            }
        });
        // Builds the rotation submenu, marks the stored rotation and wires its three rows, pushing
        // the layout only after all wiring is done.
        btnFixedLandscape.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View err) {
                final NavigationLayout.IChildeLayout rotationLayout = mNavigationLayout.createLinearLayout(getContext(),
                        R.layout.screen_rotation_menu);
                final View btnScreenAuto = rotationLayout.getView().findViewById(R.id.btn_screen_auto);
                final CheckBox checkScreenAuto = rotationLayout.getView().findViewById(R.id.check_screen_auto);

                final View btnLandsacpe = rotationLayout.getView().findViewById(R.id.btn_landscape);
                final CheckBox checkLandscape = rotationLayout.getView().findViewById(R.id.check_landscape);

                final View btnPortrait = rotationLayout.getView().findViewById(R.id.btn_portrait);
                final CheckBox checkPortrait = rotationLayout.getView().findViewById(R.id.check_portrait);

                // MULTIPLY tints each check box drawable with the menu text color while keeping
                // the drawable's own shading.
                PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
                // Each box gets its own drawable instance, so the check state of one box does not
                // change the look of another.
                Drawable checkDrawable1 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                checkDrawable1.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), mode);

                Drawable checkDrawable2 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                checkDrawable2.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), mode);

                Drawable checkDrawable3 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                checkDrawable3.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), mode);

                Drawable checkDrawable4 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                checkDrawable4.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), mode);

                checkScreenAuto.setButtonDrawable(checkDrawable1);
                checkLandscape.setButtonDrawable(checkDrawable2);
                checkPortrait.setButtonDrawable(checkDrawable3);

                // All boxes start clear, so a stored value other than 0, 1 or 2 leaves none
                // checked.
                checkScreenAuto.setChecked(false);
                checkLandscape.setChecked(false);
                checkPortrait.setChecked(false);
                int screenRotation = DataManager.getInstance(getContext()).getScreenRotation();

                // 0 = auto, 1 = landscape, 2 = portrait
                if (screenRotation == 0)
                    checkScreenAuto.setChecked(true);
                else if (screenRotation == 1)
                    checkLandscape.setChecked(true);
                else if (screenRotation == 2)
                    checkPortrait.setChecked(true);

                // One listener serves all three rows and tells them apart by comparing the clicked
                // view with each row view.
                OnClickListener listener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing all three before marking one keeps exactly one box checked
                        // after any tap on a row.
                        checkScreenAuto.setChecked(false);
                        checkLandscape.setChecked(false);
                        checkPortrait.setChecked(false);

                        if (btnScreenAuto == v) {
                            checkScreenAuto.setChecked(true);

                            // The check mark changes at once, while storing the setting and
                            // requesting the orientation run later as a posted task on mHandler's
                            // looper.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Stored as 0, matching the auto case read back when the
                                    // submenu opens.
                                    DataManager.getInstance(getContext()).setScreenRotation(0);

                                    // Orientation can be requested only through an Activity; with
                                    // any other context, only the stored value changes.
                                    if (getContext() instanceof Activity) {
                                        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                    }
                                }
                            });
                        } else if (btnLandsacpe == v) {
                            checkLandscape.setChecked(true);

                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Stored as 1 and applied as sensor landscape, which lets the
                                    // device switch between the two landscape sides.
                                    DataManager.getInstance(getContext()).setScreenRotation(1);

                                    if (getContext() instanceof Activity) {
                                        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                    }
                                }
                            });
                        } else if (btnPortrait == v) {
                            checkPortrait.setChecked(true);

                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Stored as 2 and applied as sensor portrait, the portrait
                                    // counterpart of the landscape case.
                                    DataManager.getInstance(getContext()).setScreenRotation(2);

                                    if (getContext() instanceof Activity) {
                                        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    }
                                }
                            });
                        }
                    }
                };

                btnScreenAuto.setOnClickListener(listener);
                btnLandsacpe.setOnClickListener(listener);
                btnPortrait.setOnClickListener(listener);

                // The submenu is pushed only after its listeners are attached, so it is fully
                // wired when it first shows.
                mNavigationLayout.pushView(rotationLayout);
            }
        });

        // Builds the scaling submenu, marks the control's current scaling mode and applies a new
        // one on each row tap.
        btnVideoZoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View err) {
                final NavigationLayout.IChildeLayout zoomLayout = mNavigationLayout.createLinearLayout(getContext(),
                        R.layout.video_zoom_menu);
                final View btnScaleToFit = zoomLayout.getView().findViewById(R.id.btn_scale_to_fit);
                final View btnScaletoFill = zoomLayout.getView().findViewById(R.id.btn_scale_to_fill);
                final View btnScaleToFitWithCrop = zoomLayout.getView().findViewById(R.id.btn_scale_to_fit_with_cropping);

                final CheckBox checkScaleToFit = zoomLayout.getView().findViewById(R.id.check_scale_to_fit);
                final CheckBox checkScaleToFill = zoomLayout.getView().findViewById(R.id.check_scale_to_fill);
                final CheckBox checkScaleToFitWithCrop = zoomLayout.getView().findViewById(R.id.check_scale_to_fit_with_cropping);

                // Uses the same MULTIPLY tint as the rotation menu so the check boxes in both
                // submenus look alike.
                PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
                Drawable checkDrawable1 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                checkDrawable1.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), mode);

                Drawable checkDrawable2 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                checkDrawable2.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), mode);

                Drawable checkDrawable3 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                checkDrawable3.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), mode);

                checkScaleToFit.setButtonDrawable(checkDrawable1);
                checkScaleToFill.setButtonDrawable(checkDrawable2);
                checkScaleToFitWithCrop.setButtonDrawable(checkDrawable3);

                // A mode that matches none of the three cases leaves every box unchanged.
                int scalingMode = mVideoViewControl.getScalingMode();

                // 1 = fit, 2 = fit with cropping, 3 = fill
                switch (scalingMode) {
                    case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT:
                        checkScaleToFit.setChecked(true);
                        break;
                    case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING:
                        checkScaleToFitWithCrop.setChecked(true);
                        break;
                    case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL:
                        checkScaleToFill.setChecked(true);
                        break;
                }

                // Shared by all three rows and chosen by view identity; it clears every box, then
                // checks the tapped row's box and applies its mode to the control right away,
                // without posting.
                OnClickListener listener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        checkScaleToFit.setChecked(false);
                        checkScaleToFill.setChecked(false);
                        checkScaleToFitWithCrop.setChecked(false);

                        if (btnScaleToFit == v) {
                            checkScaleToFit.setChecked(true);
                            // The control gets the MediaPlayer constant directly, the same value
                            // that getScalingMode is compared with when the submenu next opens.
                            mVideoViewControl.setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        } else if (btnScaletoFill == v) {
                            checkScaleToFill.setChecked(true);
                            mVideoViewControl.setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL);
                        } else if (btnScaleToFitWithCrop == v) {
                            checkScaleToFitWithCrop.setChecked(true);
                            mVideoViewControl.setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                        }
                    }
                };

                btnScaleToFit.setOnClickListener(listener);
                btnScaletoFill.setOnClickListener(listener);
                btnScaleToFitWithCrop.setOnClickListener(listener);

                // Pushed last, as in the rotation menu, so the layout is fully set up when it
                // becomes visible.
                mNavigationLayout.pushView(zoomLayout);
            }
        });
    }

}
