/*
 * A video view for the popup player that disables subtitles and marks its video surface as secure.
 * Each constructor disables the subtitle view, searches the view tree depth first for the first
 * SurfaceView, and calls setSecure(true) on it through reflection, which keeps the surface out of
 * screenshots and non-secure displays. Touch events go to the base view but are reported as
 * unconsumed.
 */
package com.ds.mimacstudy.smartnplayer.cdn.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.media.widget.AquaNVideoView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import logging.Logger;

public class PopupVideoView extends AquaNVideoView {

    public PopupVideoView(final Context context) throws Exception {
        super(context);
        init();

        SurfaceView surfaceView = getSurfaceView(this);
        Logger.e("PopupVideoView getSurfaceView=" + surfaceView);
        if (surfaceView != null) {
            setSecureSurfaceView(surfaceView);
        }
    }

    public PopupVideoView(final Context context, final AttributeSet attrs) throws Exception {
        super(context, attrs);
        init();

        SurfaceView surfaceView = getSurfaceView(this);
        Logger.e("PopupVideoView getSurfaceView=" + surfaceView);
        if (surfaceView != null) {
            setSecureSurfaceView(surfaceView);
        }
    }

    private SurfaceView getSurfaceView(ViewGroup parent) {
        SurfaceView surfaceView = null;
        // Children are visited in order and nested groups are searched before later siblings; the
        // first SurfaceView found ends the search, and null means none exists.
        for (int i = 0, childCnt = parent.getChildCount(); i < childCnt; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                surfaceView = getSurfaceView((ViewGroup) child);
                if (surfaceView != null)
                    break;
            } else if (child instanceof SurfaceView) {
                surfaceView = (SurfaceView) child;
                break;
            }
        }
        return surfaceView;
    }

    private void init() {
        getSubtitleView().setEnabled(false);
    }

    /**
     * Returns this view itself, typed as the base player class.
     */
    public AquaNVideoView getNMediaPlayer() {
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false passes the gesture on to the parent; a false on ACTION_DOWN also means
        // this view gets no further events of that gesture.
        super.onTouchEvent(motionEvent);
        return false;   // consume false로 전달
    }

    void setSecureSurfaceView(SurfaceView surfaceView) {
        if (surfaceView != null) {
            try {
                // Every failure of this lookup or call is only logged, so the constructor still
                // finishes when the surface could not be made secure.
                Method func = Class.forName("android.view.SurfaceView").getDeclaredMethod("setSecure", Boolean.TYPE);
                if (func != null) {
                    Logger.player("setSecure fined");
                    func.invoke(surfaceView, true);
                    Logger.player("setSecure called");
                }
            } catch (IllegalArgumentException e) {
                Logger.e("setView", e);
            } catch (IllegalAccessException e) {
                Logger.e("setView", e);
            } catch (InvocationTargetException e) {
                Logger.e("setView", e);
            } catch (NoSuchMethodException e) {
                Logger.e("setView", e);
            } catch (ClassNotFoundException e) {
                Logger.e("setView", e);
            } catch (SecurityException e) {
                Logger.e("setView", e);
            }
        }
    }
}
