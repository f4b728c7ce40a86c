/*
 * Holds hardware video decoding switches for one player instance and offers static read/write
 * helpers for subtitle and playback UI preferences. An instance keeps nineteen booleans, one
 * general switch and one per codec, copied either from SettingManager when built or from explicit
 * arguments. The instance setters change only that object, never the stored settings. The static
 * helpers go through Util with a string key and a per-call default, so each getter decides what an
 * unset preference means. Several integer getters retry as a parsed string when the integer read
 * throws ClassCastException.
 */
package com.peldavo.nplayer.data;

import android.content.Context;
import android.graphics.Color;

import com.peldavo.nplayer.utils.Util;

public class MediaPlayerConfig {

    private final String TAG = "MediaPlayerConfig";

    /**
     * Values for the subtitle layout type preference; SUBTITLE_LAYER_TYPE_WEBVIEW (0) is the
     * default getSubtitleLayoutType returns when nothing is stored.
     */
    public static final int SUBTITLE_LAYER_TYPE_WEBVIEW     = 0;
    public static final int SUBTITLE_LAYER_TYPE_TEXTVIEW    = 1;

    /**
     * Preference keys passed to Util by the static helpers below; renaming a key string makes
     * earlier saved values unreachable, so reads fall back to their defaults.
     */
    public static final String KEY_BACKGROUND_SUBTITLE             = "background_subtitle";
    public static final String KEY_BLUR_EFFECT_SUBTITLE            = "blur_effect_subtitle";
    public static final String KEY_SHADOW_EFFECT_SUBTITLE          = "shadow_effect_subtitle";
    public static final String KEY_GUIDELINE_EFFECT_SUBTITLE       = "guideline_effect_subtitle";
    public static final String KEY_SUBTITLE_COLOR                  = "subtitle_color";
    public static final String KEY_SUBTITLE_FONT_SIZE              = "subtitle_font_size";
    public static final String KEY_PLAYBACK_UI_COLOR               = "playback_ui_color";
    public static final String KEY_SUBTITLE_LINE_SPACING           = "line_spacing";
    public static final String KEY_SUBTITLE_LAYOUT_TYPE            = "subtitle_layout_type";
    public static final String KEY_SUBTITLE_SCALABLE               = "subtitle_scalable";
    public static final String KEY_SUBTITLE_VERTICAL_DRAG          = "subtitle_vertical_drag";
    public static final String KEY_SUBTITLE_HORIZONTAL_DRAG        = "subtitle_horizontal_drag";
    public static final String KEY_FAST_FOWARD                     = "fast_foward";
    public static final String KEY_FAST_BACK_FOWARD                = "fast_back_foward";
    public static final String KEY_OUTPUT_SUBTITLE                 = "output_subtitle";

    /**
     * General decoder switch. This class never combines it with the per-codec flags that follow;
     * each getter returns its own field unchanged, so callers decide how the general and per-codec
     * values interact.
     */
    private boolean mUseHardwareVideoDecoder;
    private boolean mUseHardwareVideoDecoderHEVC;
    private boolean mUseHardwareVideoDecoderH264;
    private boolean mUseHardwareVideoDecoderH264_HI10P;
    private boolean mUseHardwareVideoDecoderH263;
    private boolean mUseHardwareVideoDecoderMPEG4;
    private boolean mUseHardwareVideoDecoderMPEG2;
    private boolean mUseHardwareVideoDecoderMPEG1;
    private boolean mUseHardwareVideoDecoderMSMPEG4V3;
    private boolean mUseHardwareVideoDecoderMSMPEG4V2;
    private boolean mUseHardwareVideoDecoderMSMPEG4V1;
    private boolean mUseHardwareVideoDecoderVP9;
    private boolean mUseHardwareVideoDecoderVP8;
    private boolean mUseHardwareVideoDecoderVC1;
    private boolean mUseHardwareVideoDecoderWMV3;
    private boolean mUseHardwareVideoDecoderWMV2;
    private boolean mUseHardwareVideoDecoderWMV1;
    private boolean mUseHardwareVideoDecoderMJPEG;
    private boolean mUseHardwareVideoDecoderFLV1;


    /**
     * Takes a one-time snapshot of every decoder setting; settings changed later through
     * SettingManager are not seen by this instance unless the matching setter is called.
     */
    public MediaPlayerConfig(Context context){
        mUseHardwareVideoDecoder = SettingManager.getUseHardwareVideoDecoder(context);
        mUseHardwareVideoDecoderHEVC = SettingManager.getUseHardwareVideoDecoderHEVC(context);
        mUseHardwareVideoDecoderH264 = SettingManager.getUseHardwareVideoDecoderH264(context);
        mUseHardwareVideoDecoderH264_HI10P = SettingManager.getUseHardwareVideoDecoderH264HI10P(context);
        mUseHardwareVideoDecoderH263 = SettingManager.getUseHardwareVideoDecoderH263(context);
        mUseHardwareVideoDecoderMPEG4 = SettingManager.getUseHardwareVideoDecoderMPEG4(context);
        mUseHardwareVideoDecoderMPEG2 = SettingManager.getUseHardwareVideoDecoderMPEG2(context);
        mUseHardwareVideoDecoderMPEG1 = SettingManager.getUseHardwareVideoDecoderMPEG1(context);
        mUseHardwareVideoDecoderMSMPEG4V3 = SettingManager.getUseHardwareVideoDecoderMSMPEG4V3(context);
        mUseHardwareVideoDecoderMSMPEG4V2 = SettingManager.getUseHardwareVideoDecoderMSMPEG4V2(context);
        mUseHardwareVideoDecoderMSMPEG4V1 = SettingManager.getUseHardwareVideoDecoderMSMPEG4V1(context);
        mUseHardwareVideoDecoderVP9 = SettingManager.getUseHardwareVideoDecoderVP9(context);
        mUseHardwareVideoDecoderVP8 = SettingManager.getUseHardwareVideoDecoderVP8(context);
        mUseHardwareVideoDecoderVC1 = SettingManager.getUseHardwareVideoDecoderVC1(context);
        mUseHardwareVideoDecoderWMV3 = SettingManager.getUseHardwareVideoDecoderWMV3(context);
        mUseHardwareVideoDecoderWMV2 = SettingManager.getUseHardwareVideoDecoderWMV2(context);
        mUseHardwareVideoDecoderWMV1 = SettingManager.getUseHardwareVideoDecoderWMV1(context);
        mUseHardwareVideoDecoderMJPEG = SettingManager.getUseHardwareVideoDecoderMJPEG(context);
        mUseHardwareVideoDecoderFLV1 = SettingManager.getUseHardwareVideoDecoderFLV1(context);
    }

    /**
     * Arguments are positional and all boolean, so a swapped order still compiles and silently
     * mixes codecs. Note that the MSMPEG4 parameters run V3, V2, V1, the reverse of the setter and
     * getter order.
     */
    public MediaPlayerConfig(boolean useHardwareVideoDecoder,
                             boolean useHardwareVideoDecoderHEVC,
                             boolean useHardwareVideoDecoderH264,
                             boolean useHardwareVideoDecoderH264_H10P,
                             boolean useHardwareVideoDecoderH263,
                             boolean useHardwareVideoDecoderMPEG4,
                             boolean useHardwareVideoDecoderMPEG2,
                             boolean useHardwareVideoDecoderMPEG1,
                             boolean useHardwareVideoDecoderMSMPEG4V3,
                             boolean useHardwareVideoDecoderMSMPEG4V2,
                             boolean useHardwareVideoDecoderMSMPEG4V1,
                             boolean useHardwareVideoDecoderVP9,
                             boolean useHardwareVideoDecoderVP8,
                             boolean useHardwareVideoDecoderVC1,
                             boolean useHardwareVideoDecoderWMV3,
                             boolean useHardwareVideoDecoderWMV2,
                             boolean useHardwareVideoDecoderWMV1,
                             boolean useHardwareVideoDecoderMJPEG,
                             boolean useHardwareVideoDecoderFLV1){
        mUseHardwareVideoDecoder = useHardwareVideoDecoder;
        mUseHardwareVideoDecoderHEVC = useHardwareVideoDecoderHEVC;
        mUseHardwareVideoDecoderH264 = useHardwareVideoDecoderH264;
        // The parameter spelled H10P fills the HI10P field that useHardwareVideoDecoderH264_HI10P
        // returns.
        mUseHardwareVideoDecoderH264_HI10P = useHardwareVideoDecoderH264_H10P;
        mUseHardwareVideoDecoderH263 = useHardwareVideoDecoderH263;
        mUseHardwareVideoDecoderMPEG4 = useHardwareVideoDecoderMPEG4;
        mUseHardwareVideoDecoderMPEG2 = useHardwareVideoDecoderMPEG2;
        mUseHardwareVideoDecoderMPEG1 = useHardwareVideoDecoderMPEG1;
        mUseHardwareVideoDecoderMSMPEG4V3 = useHardwareVideoDecoderMSMPEG4V3;
        mUseHardwareVideoDecoderMSMPEG4V2 = useHardwareVideoDecoderMSMPEG4V2;
        mUseHardwareVideoDecoderMSMPEG4V1 = useHardwareVideoDecoderMSMPEG4V1;
        mUseHardwareVideoDecoderVP9 = useHardwareVideoDecoderVP9;
        mUseHardwareVideoDecoderVP8 = useHardwareVideoDecoderVP8;
        mUseHardwareVideoDecoderVC1 = useHardwareVideoDecoderVC1;
        mUseHardwareVideoDecoderWMV3 = useHardwareVideoDecoderWMV3;
        mUseHardwareVideoDecoderWMV2 = useHardwareVideoDecoderWMV2;
        mUseHardwareVideoDecoderWMV1 = useHardwareVideoDecoderWMV1;
        mUseHardwareVideoDecoderMJPEG = useHardwareVideoDecoderMJPEG;
        mUseHardwareVideoDecoderFLV1 = useHardwareVideoDecoderFLV1;
    }

    public void setUseHardwareVideoDecoder(boolean useHardwareVideoDecoder){
        mUseHardwareVideoDecoder = useHardwareVideoDecoder;
    }

    public void setUseHardwareVideoDecoderHEVC(boolean useHardwareVideoDecoderHEVC){
        mUseHardwareVideoDecoderHEVC = useHardwareVideoDecoderHEVC;
    }

    public void setUseHardwareVideoDecoderH264(boolean useHardwareVideoDecoderH264){
        mUseHardwareVideoDecoderH264 = useHardwareVideoDecoderH264;
    }

    /**
     * Setter named with H10P but writes the HI10P field read by useHardwareVideoDecoderH264_HI10P.
     */
    public void setUseHardwareVideoDecoderH264_H10P(boolean useHardwareVideoDecoderH264_HI10P){
        mUseHardwareVideoDecoderH264_HI10P = useHardwareVideoDecoderH264_HI10P;
    }

    public void setUseHardwareVideoDecoderH263(boolean useHardwareVideoDecoderH263){
        mUseHardwareVideoDecoderH263 = useHardwareVideoDecoderH263;
    }

    public void setUseHardwareVideoDecoderMPEG4(boolean useHardwareVideoDecoderMPEG4){
        mUseHardwareVideoDecoderMPEG4 = useHardwareVideoDecoderMPEG4;
    }

    public void setUseHardwareVideoDecoderMPEG2(boolean useHardwareVideoDecoderMPEG2){
        mUseHardwareVideoDecoderMPEG2 = useHardwareVideoDecoderMPEG2;
    }

    public void setUseHardwareVideoDecoderMPEG1(boolean useHardwareVideoDecoderMPEG1){
        mUseHardwareVideoDecoderMPEG1 = useHardwareVideoDecoderMPEG1;
    }

    public void setUseHardwareVideoDecoderMSMPEG4V1(boolean useHardwareVideoDecoderMSMPEG4V1){
        mUseHardwareVideoDecoderMSMPEG4V1 = useHardwareVideoDecoderMSMPEG4V1;
    }

    public void setUseHardwareVideoDecoderMSMPEG4V2(boolean useHardwareVideoDecoderMSMPEG4V2){
        mUseHardwareVideoDecoderMSMPEG4V2 = useHardwareVideoDecoderMSMPEG4V2;
    }

    public void setUseHardwareVideoDecoderMSMPEG4V3(boolean useHardwareVideoDecoderMSMPEG4V3){
        mUseHardwareVideoDecoderMSMPEG4V3 = useHardwareVideoDecoderMSMPEG4V3;
    }

    public void setUseHardwareVideoDecoderVP9(boolean useHardwareVideoDecoderVP9){
        mUseHardwareVideoDecoderVP9 = useHardwareVideoDecoderVP9;
    }

    public void setUseHardwareVideoDecoderVP8(boolean useHardwareVideoDecoderVP8){
        mUseHardwareVideoDecoderVP8 = useHardwareVideoDecoderVP8;
    }

    public void setUseHardwareVideoDecoderVC1(boolean useHardwareVideoDecoderVC1){
        mUseHardwareVideoDecoderVC1 = useHardwareVideoDecoderVC1;
    }

    public void setUseHardwareVideoDecoderWMV3(boolean useHardwareVideoDecoderWMV3){
        mUseHardwareVideoDecoderWMV3 = useHardwareVideoDecoderWMV3;
    }

    public void setUseHardwareVideoDecoderWMV2(boolean useHardwareVideoDecoderWMV2){
        mUseHardwareVideoDecoderWMV2 = useHardwareVideoDecoderWMV2;
    }

    public void setUseHardwareVideoDecoderWMV1(boolean useHardwareVideoDecoderWMV1){
        mUseHardwareVideoDecoderWMV1 = useHardwareVideoDecoderWMV1;
    }

    /**
     * Writes the same WMV3 field as setUseHardwareVideoDecoderWMV3; there is no separate generic
     * WMV flag, so the two setters overwrite each other.
     */
    public void setUseHardwareVideoDecoderWMV(boolean useHardwareVideoDecoderWMV3){
        mUseHardwareVideoDecoderWMV3 = useHardwareVideoDecoderWMV3;
    }

    public void setUseHardwareVideoDecoderMJPEG(boolean useHardwareVideoDecoderMJPEG){
        mUseHardwareVideoDecoderMJPEG = useHardwareVideoDecoderMJPEG;
    }

    public void setUseHardwareVideoDecoderFLV1(boolean useHardwareVideoDecoderFLV1){
        mUseHardwareVideoDecoderFLV1 = useHardwareVideoDecoderFLV1;
    }



    /**
     * Getters return the values captured at construction or changed through the setters above.
     */
    public boolean useHardwareVideoDecoder()            {   return mUseHardwareVideoDecoder;}
    public boolean useHardwareVideoDecoderHEVC()        {   return mUseHardwareVideoDecoderHEVC;}
    public boolean useHardwareVideoDecoderH264()        {   return mUseHardwareVideoDecoderH264;}
    public boolean useHardwareVideoDecoderH264_HI10P()  {   return mUseHardwareVideoDecoderH264_HI10P;}
    public boolean useHardwareVideoDecoderH263()        {   return mUseHardwareVideoDecoderH263;}
    public boolean useHardwareVideoDecoderMPEG4()       {   return mUseHardwareVideoDecoderMPEG4;}
    public boolean useHardwareVideoDecoderMPEG2()       {   return mUseHardwareVideoDecoderMPEG2;}
    public boolean useHardwareVideoDecoderMPEG1()       {   return mUseHardwareVideoDecoderMPEG1;}
    public boolean useHardwareVideoDecoderMSMPEG4V1()   {   return mUseHardwareVideoDecoderMSMPEG4V1;}
    public boolean useHardwareVideoDecoderMSMPEG4V2()   {   return mUseHardwareVideoDecoderMSMPEG4V2;}
    public boolean useHardwareVideoDecoderMSMPEG4V3()   {   return mUseHardwareVideoDecoderMSMPEG4V3;}
    public boolean useHardwareVideoDecoderVP9()         {   return mUseHardwareVideoDecoderVP9;}
    public boolean useHardwareVideoDecoderVP8()         {   return mUseHardwareVideoDecoderVP8;}
    public boolean useHardwareVideoDecoderVC1()         {   return mUseHardwareVideoDecoderVC1;}
    public boolean useHardwareVideoDecoderWMV3()        {   return mUseHardwareVideoDecoderWMV3;}
    public boolean useHardwareVideoDecoderWMV2()        {   return mUseHardwareVideoDecoderWMV2;}
    public boolean useHardwareVideoDecoderWMV1()        {   return mUseHardwareVideoDecoderWMV1;}
    public boolean useHardwareVideoDecoderWMV()         {   return mUseHardwareVideoDecoderWMV3;} // Use WMV3 state
    public boolean useHardwareVideoDecoderMJPEG()       {   return mUseHardwareVideoDecoderMJPEG;}
    public boolean useHardwareVideoDecoderFLV1()        {   return mUseHardwareVideoDecoderFLV1;}



    /**
     * Returns an ARGB int, defaulting to Color.WHITE when no color has been saved.
     */
    public static int getSubtitleColor(Context context){
        return Util.getIntegerForKey(context, KEY_SUBTITLE_COLOR, Color.WHITE);
    }

    public static int getPlaybcakUIColor(Context context){
        return 0;
    }

    public static void setSubtitleColor(Context context, int color){
        Util.setIntegerForKey(context, KEY_SUBTITLE_COLOR, color);
    }

    public static void setPlaybackUIColor(Context context, int color){
        Util.setIntegerForKey(context, KEY_PLAYBACK_UI_COLOR, color);
    }

    /**
     * Default size 14.0 when unset; the value is saved and read as a double through Util.
     */
    public static double getSubtitleFontSize(Context context){
        return Util.getDoubleForKey(context, KEY_SUBTITLE_FONT_SIZE, 14.0);
    }

    public static void setSubtitleFontSize(Context context, double fontSize){
        Util.setDoubleForKey(context, KEY_SUBTITLE_FONT_SIZE, fontSize);
    }

    /**
     * Defaults to 1. If the integer read throws ClassCastException, the same key is read as a
     * string (default "1") and parsed, so a saved "2" yields 2. A non-numeric string makes
     * Integer.valueOf throw NumberFormatException, which is not caught here.
     */
    public static int getSubtitleVerticalDragMode(Context context){
        try{
            return Util.getIntegerForKey(context, KEY_SUBTITLE_VERTICAL_DRAG, 1);
        }catch(ClassCastException e) {
            // The value may be stored as a string
            return Integer.valueOf(Util.getStringForKey(context, KEY_SUBTITLE_VERTICAL_DRAG, "1"));
        }
    }

    /**
     * Same integer-then-string fallback as the vertical drag mode, also defaulting to 1.
     */
    public static int getSubtitleHorizontalDragMode(Context context){
        try{
            return Util.getIntegerForKey(context, KEY_SUBTITLE_HORIZONTAL_DRAG, 1);
        }catch(ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context, KEY_SUBTITLE_HORIZONTAL_DRAG, "1"));
        }
    }

    /**
     * Defaults to SUBTITLE_LAYER_TYPE_WEBVIEW. The string fallback uses String.valueOf of that
     * constant, "0", so both paths agree on the default.
     */
    public static int getSubtitleLayoutType(Context context){
        try{
            return Util.getIntegerForKey(context, KEY_SUBTITLE_LAYOUT_TYPE, SUBTITLE_LAYER_TYPE_WEBVIEW);
        }catch(ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context, KEY_SUBTITLE_LAYOUT_TYPE, String.valueOf(SUBTITLE_LAYER_TYPE_WEBVIEW)));
        }
    }

    /**
     * Saves an int, so a later getSubtitleLayoutType read can succeed on the first, integer
     * branch.
     */
    public static void setSubtitleLayoutType(Context context, int layoutType){
        Util.setIntegerForKey(context, KEY_SUBTITLE_LAYOUT_TYPE, layoutType);
    }

    /**
     * Defaults to 1, with the same string fallback as the other mode getters.
     */
    public static int getSubtitleScalable(Context context){
        try{
            return Util.getIntegerForKey(context, KEY_SUBTITLE_SCALABLE, 1);
        }catch(ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context, KEY_SUBTITLE_SCALABLE, "1"));
        }
    }

    /**
     * Saves the value as a string, for example 1 becomes "1"; getSubtitleScalable parses that form
     * in its catch branch.
     */
    public static void setSubtitleScalable(Context context, int scalable){
        Util.setStringForKey(context, KEY_SUBTITLE_SCALABLE, "" + scalable);
    }


    /**
     * Defaults to 100. Unlike the drag, layout and scalable getters, this read has no string
     * fallback.
     */
    public static int getSubtitleLineSpacing(Context context){
        return Util.getIntegerForKey(context, KEY_SUBTITLE_LINE_SPACING, 100);
    }

    public static void setSubtitleLineSpacing(Context context, int lineSpacings){
        Util.setIntegerForKey(context, KEY_SUBTITLE_LINE_SPACING, lineSpacings);
    }


    /**
     * Four boolean subtitle effects, each under its own key. Their defaults differ: background and
     * guideline read false when unset, blur and shadow read true.
     */
    public static void setBackgroundSubtitle(Context context, boolean background){
        Util.setBoolForKey(context, KEY_BACKGROUND_SUBTITLE, background);
    }

    public static boolean isBackgroundSubtitle(Context context){
        return Util.getBoolForKey(context, KEY_BACKGROUND_SUBTITLE, false);
    }

    public static void setBlurEffectSubtitle(Context context, boolean blur){
        Util.setBoolForKey(context, KEY_BLUR_EFFECT_SUBTITLE, blur);
    }

    public static boolean isBlurEffectSubtitle(Context context){
        return Util.getBoolForKey(context, KEY_BLUR_EFFECT_SUBTITLE, true);
    }

    public static void setShadowEffectSubtitle(Context context, boolean shadow){
        Util.setBoolForKey(context, KEY_SHADOW_EFFECT_SUBTITLE, shadow);
    }

    public static boolean isShadowEffectSubtitle(Context context){
        return Util.getBoolForKey(context, KEY_SHADOW_EFFECT_SUBTITLE, true);
    }

    /**
     * The parameter is named shadow, but the value goes to KEY_GUIDELINE_EFFECT_SUBTITLE, read
     * back by isGuideLineEffectSubtitle.
     */
    public static void setGuideLineEffectSubtitle(Context context, boolean shadow){
        Util.setBoolForKey(context, KEY_GUIDELINE_EFFECT_SUBTITLE, shadow);
    }

    public static boolean isGuideLineEffectSubtitle(Context context){
        return Util.getBoolForKey(context, KEY_GUIDELINE_EFFECT_SUBTITLE, false);
    }

    /**
     * Builds the path by appending "/font" to the app's internal files directory. It is recomputed
     * on each call, and this method does not create the directory.
     */
    public static String getSubtitleFontFolder(Context context){
        return context.getFilesDir().getAbsolutePath() + "/font";
    }


}
