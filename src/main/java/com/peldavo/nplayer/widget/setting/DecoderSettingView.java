/*
 * Builds a draggable popup that lets the user choose hardware or software video decoding, reading
 * and writing the choice through a HardwareDecoderControl. Each constructor stores the control,
 * the optional listener and the theme color before calling init(). init() inflates the layout,
 * tints the title and checkboxes, syncs the checkboxes to the control's current state and wires
 * the click handlers. Both the row buttons and the checkboxes write the new mode to the control,
 * but only the checkbox handlers also call the OnDecoderChangedListener and clear the other
 * checkbox. Every handler closes the popup 300 ms after the click through a shared Handler.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.widget.IMediaController;

public class DecoderSettingView extends DragPopupView{
    public final String TAG = "DecoderSettingView";

    private View                                mBtnHardwareDecoder;
    private View                                mBtnSoftwareDecoder;

    /**
     * Source and sink of decoder state. init() dereferences it without a null check, so
     * constructors must receive a non-null control.
     */
    private IMediaController.HardwareDecoderControl mHardwareDecoderControl;

    private int                                 mThemeColor;

    /**
     * Created on the constructing thread, so the delayed close() runnables run on that thread's
     * Looper. All four click handlers use it for the 300 ms close delay.
     */
    private Handler                             mHandler = new Handler();

    public interface OnDecoderChangedListener {
        /**
         * Called with true when hardware was picked and false for software, and only from the
         * checkbox click handlers.
         */
        void onDecoderChanged(boolean isHardware);
    }

    private OnDecoderChangedListener    mOnDecoderChangedListener;
    private CheckBox mCheckHardware;
    private CheckBox mCheckSoftware;

    public DecoderSettingView(Context context, IMediaController.HardwareDecoderControl hardwareDecoderControl, OnDecoderChangedListener onDecoderChangedListener, int themeColor) {
        super(context);

        // All fields are assigned before init() because init() reads mThemeColor for tinting and
        // mHardwareDecoderControl for the initial state.
        mHardwareDecoderControl = hardwareDecoderControl;
        mOnDecoderChangedListener = onDecoderChangedListener;

        mThemeColor = themeColor;

        init();
    }

    public DecoderSettingView(Context context, IMediaController.HardwareDecoderControl hardwareDecoderControl) {
        super(context);

        // This constructor leaves mOnDecoderChangedListener null, so checkbox clicks still change
        // the decoder but notify no one. The theme color comes from the video_setting_title_color
        // resource.
        mHardwareDecoderControl = hardwareDecoderControl;

        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);

        init();
    }

    /**
     * Keeps exactly one checkbox checked: true checks hardware and clears software, and false does
     * the reverse.
     */
    private void updateUI(boolean isHardwareDecoding) {
        if(isHardwareDecoding) {
            mCheckHardware.setChecked(true);
            mCheckSoftware.setChecked(false);
        } else {
            mCheckHardware.setChecked(false);
            mCheckSoftware.setChecked(true);
        }
    }

    @Override
    protected void init() {
        super.init();

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.decoder_setting_view, this);

        TextView titleTextView = (TextView)findViewById(R.id.text_title);
        titleTextView.setTextColor(mThemeColor);

        mCheckHardware = (CheckBox)findViewById(R.id.check_hardware);
        mCheckSoftware = (CheckBox)findViewById(R.id.check_software);

        // MULTIPLY multiplies each drawable pixel by the theme color, tinting the selector images
        // while keeping their shading and alpha.
        PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;

        Drawable checkBoxHardwareDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        checkBoxHardwareDrawable.setColorFilter(mThemeColor, mode);

        Drawable checkBoxSoftwareDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        checkBoxSoftwareDrawable.setColorFilter(mThemeColor, mode);


        mCheckHardware.setButtonDrawable(checkBoxHardwareDrawable);
        mCheckSoftware.setButtonDrawable(checkBoxSoftwareDrawable);

        mBtnHardwareDecoder = findViewById(R.id.btn_hardware_decoder);
        mBtnSoftwareDecoder = findViewById(R.id.btn_software_decoder);

        Log.i(TAG, "isHardwareVideoDecodingAvailable : " + mHardwareDecoderControl.isHardwareVideoDecodingAvailable());
        Log.i(TAG, "isHardwareVideoDecodingEnabled : " + mHardwareDecoderControl.isHardwareVideoDecodingEnabled());

        // When hardware decoding is unavailable, both checkboxes and both rows are disabled and
        // the hardware row is hidden. Software is then shown as checked regardless of the enabled
        // flag. Disabled views deliver no clicks, so the handlers below stay inert in that case.
        if(mHardwareDecoderControl.isHardwareVideoDecodingAvailable()) {
            updateUI(mHardwareDecoderControl.isHardwareVideoDecodingEnabled());
        } else {
            mCheckHardware.setEnabled(false);
            mCheckSoftware.setEnabled(false);

            mBtnHardwareDecoder.setEnabled(false);
            mBtnSoftwareDecoder.setEnabled(false);
            mBtnHardwareDecoder.setVisibility(GONE);

            updateUI(false);
        }

        mBtnHardwareDecoder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "setHardwareVideoDecodingEnabled : true");
                // Row clicks only update the control. The checkboxes are not changed here, and the
                // listener is not notified before the popup closes.
                mHardwareDecoderControl.setHardwareVideoDecodingEnabled(true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 300);
            }
        });

        mBtnSoftwareDecoder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "setHardwareVideoDecodingEnabled : false");
                mHardwareDecoderControl.setHardwareVideoDecodingEnabled(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 300);
            }
        });

        mCheckHardware.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself before onClick runs, so only the
                // software box needs clearing here.
                mHardwareDecoderControl.setHardwareVideoDecodingEnabled(true);
                if(mOnDecoderChangedListener != null)
                    mOnDecoderChangedListener.onDecoderChanged(true);

                mCheckSoftware.setChecked(false);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 300);
            }
        });

        mCheckSoftware.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "setHardwareVideoDecodingEnabled : false");
                mHardwareDecoderControl.setHardwareVideoDecodingEnabled(false);
                if(mOnDecoderChangedListener != null)
                    mOnDecoderChangedListener.onDecoderChanged(false);

                mCheckHardware.setChecked(false);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 300);
            }
        });
    }
}
