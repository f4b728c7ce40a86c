/*
 * A tab bar that keeps a list of items and a parallel list of tab views built from them; once
 * initialise has run, index i of one matches index i of the other. Selection lives in
 * selectedPosition, which bindTab turns into colours, title visibility and each tab's selected
 * flag. Mode, background style and colours are read at bind time, so changes made through their
 * setters show on the next selection change or initialise. The nested AutoHideBehavior reads the
 * bar's autoHideEnabled and hidden flags directly and drives hide and show.
 */
package com.ds.mimacstudy.smartnplayer.view.bottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import com.ds.mimacstudy.smartnplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tab bar. Tabs are added with addItem and built by initialise, which selects
 * the first selected position without calling the listener. A tap on a tab, or selectTab, selects
 * it and tells the listener: onTabSelected for the new tab and onTabUnselected for the old one,
 * or onTabReselected when the tab was already selected. The selected tab shows its item's
 * active colour.
 *
 * In MODE_SHIFTING only the selected tab shows its title; in MODE_FIXED every tab does. With
 * BACKGROUND_STYLE_RIPPLE the bar takes the selected tab's active colour, with
 * BACKGROUND_STYLE_STATIC the bar background colour.
 *
 * Inside a CoordinatorLayout, while auto-hide is enabled, the bar slides away when the content
 * scrolls down and comes back when it scrolls up; show() brings it back at once.
 */
public class BottomNavigationBar extends FrameLayout implements CoordinatorLayout.AttachedBehavior {

    public static final int MODE_FIXED = 1;
    public static final int MODE_SHIFTING = 2;

    public static final int BACKGROUND_STYLE_STATIC = 1;
    public static final int BACKGROUND_STYLE_RIPPLE = 2;

    private static final int ANIMATION_DURATION = 200;

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomNavigationItem> items = new ArrayList<>();
    /**
     * Built only by initialise. Items added later have no tab until initialise runs again, and
     * selectTab ignores their positions until then.
     */
    private final List<View> tabs = new ArrayList<>();
    private final LinearLayout tabContainer;

    private OnTabSelectedListener tabSelectedListener;
    private int mode = MODE_FIXED;
    private int backgroundStyle = BACKGROUND_STYLE_STATIC;
    private int barBackgroundColor;
    private int inactiveColor;
    /**
     * Read only by initialise; a value outside the tabs leaves nothing selected.
     */
    private int firstSelectedPosition = 0;
    /**
     * -1 means no tab is selected, as before the first initialise.
     */
    private int selectedPosition = -1;
    private boolean autoHideEnabled = true;
    /**
     * Set as soon as a slide starts, so further scroll events in the same direction do not restart
     * it.
     */
    private boolean hidden = false;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barBackgroundColor = ContextCompat.getColor(context, android.R.color.white);
        inactiveColor = ContextCompat.getColor(context, R.color.bottom_navi_inactive);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height)));
        setBackgroundColor(barBackgroundColor);
        // Elevation of 8 dp, which is 16 px at density 2.0.
        ViewCompat.setElevation(this, 8 * getResources().getDisplayMetrics().density);
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        items.add(item);
        return this;
    }

    public BottomNavigationBar setFirstSelectedPosition(int position) {
        this.firstSelectedPosition = position;
        return this;
    }

    public void setTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBackgroundStyle(int backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    /** colorResource is a colour resource id. */
    public void setBarBackgroundColor(int colorResource) {
        this.barBackgroundColor = ContextCompat.getColor(getContext(), colorResource);
        // Applied to the bar at once, even under BACKGROUND_STYLE_RIPPLE, until the next selection
        // sets the background again.
        setBackgroundColor(barBackgroundColor);
    }

    /**
     * Builds the tabs anew from the items and selects the first selected position; the listener
     * is not called. Called again (e.g. after a rotation) it rebuilds the same tabs.
     */
    public void initialise() {
        // Old tab views are dropped first, so repeated calls never stack duplicate tabs.
        tabContainer.removeAllViews();
        tabs.clear();
        for (int i = 0; i < items.size(); i++) {
            View tab = createTab(items.get(i));
            // A final copy of i for the click listener to capture.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, true);
                }
            });
            tabs.add(tab);
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            tabContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Cleared before selecting, so selectTab sees a change and binds every new tab even when
        // the position equals the one before.
        selectedPosition = -1;
        if (firstSelectedPosition >= 0 && firstSelectedPosition < tabs.size()) {
            selectTab(firstSelectedPosition, false);
        }
    }

    public int getCurrentSelectedPosition() {
        return selectedPosition;
    }

    /** Selects the tab and tells the listener, as a tap does. */
    public void selectTab(int position) {
        selectTab(position, true);
    }

    public void selectTab(int position, boolean callListener) {
        // Out-of-range positions, including any call before initialise, are ignored and cause no
        // callback.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int oldPosition = selectedPosition;
        // Tabs are rebound only on a real change; a reselect leaves the views as they are.
        if (oldPosition != position) {
            selectedPosition = position;
            for (int i = 0; i < tabs.size(); i++) {
                bindTab(tabs.get(i), items.get(i), i == position);
            }
            if (backgroundStyle == BACKGROUND_STYLE_RIPPLE) {
                setBackgroundColor(activeColor(items.get(position)));
            } else {
                setBackgroundColor(barBackgroundColor);
            }
        }
        if (callListener && tabSelectedListener != null) {
            // onTabSelected for the new tab comes first, then onTabUnselected for the old one,
            // which is skipped when there was none. Moving from tab 0 to tab 2 calls
            // onTabSelected(2) and then onTabUnselected(0).
            if (oldPosition == position) {
                tabSelectedListener.onTabReselected(position);
            } else {
                tabSelectedListener.onTabSelected(position);
                if (oldPosition != -1) {
                    tabSelectedListener.onTabUnselected(oldPosition);
                }
            }
        }
    }

    public boolean isAutoHideEnabled() {
        return autoHideEnabled;
    }

    public void setAutoHideEnabled(boolean autoHideEnabled) {
        this.autoHideEnabled = autoHideEnabled;
    }

    /** Slides the bar back into view. */
    public void show() {
        hidden = false;
        // Cancels any running slide so two animations do not fight over translationY.
        animate().cancel();
        animate().translationY(0).setDuration(ANIMATION_DURATION).start();
    }

    private void hide() {
        hidden = true;
        animate().cancel();
        // Moves the bar down by its own full height.
        animate().translationY(getHeight()).setDuration(ANIMATION_DURATION).start();
    }

    @NonNull
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        // A new behaviour object for each call; it keeps no state of its own and reads the bar's
        // flags instead.
        return new AutoHideBehavior();
    }

    private View createTab(BottomNavigationItem item) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        TypedValue outValue = new TypedValue();
        // Borderless ripple when the theme defines one; otherwise the tab gets no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)) {
            tab.setBackgroundResource(outValue.resourceId);
        }

        int iconSize = Math.round(24 * getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        icon.setImageResource(item.iconResource);
        // The icon is child 0 and the title child 1. bindTab finds them by these indexes, so the
        // order must stay.
        tab.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView title = new TextView(context);
        title.setText(item.titleResource);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        tab.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The title also becomes the content description, so a tab whose title is hidden in
        // MODE_SHIFTING still has a spoken label.
        tab.setContentDescription(title.getText());
        return tab;
    }

    private void bindTab(View tab, BottomNavigationItem item, boolean selected) {
        LinearLayout layout = (LinearLayout) tab;
        ImageView icon = (ImageView) layout.getChildAt(0);
        TextView title = (TextView) layout.getChildAt(1);
        int color;
        if (backgroundStyle == BACKGROUND_STYLE_RIPPLE) {
            // the bar itself shows the active colour, so the selected tab takes the bar's colour
            color = selected ? barBackgroundColor : inactiveColor;
        } else {
            // In the static style the selected tab shows its item's active colour against the
            // plain bar.
            color = selected ? activeColor(item) : inactiveColor;
        }
        // The same colour tints both the icon and the title.
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
        title.setTextColor(color);
        // Shifting mode hides unselected titles with GONE, so the icon centres alone in the tab.
        title.setVisibility(mode == MODE_SHIFTING && !selected ? View.GONE : View.VISIBLE);
        tab.setSelected(selected);
    }

    private int activeColor(BottomNavigationItem item) {
        // 0 means the item set no active colour, so the selected tab then looks like the others.
        if (item.activeColorResource == 0) {
            return inactiveColor;
        }
        return ContextCompat.getColor(getContext(), item.activeColorResource);
    }

    /** Hides the bar on a downward scroll of the content and shows it on an upward one. */
    private static class AutoHideBehavior extends CoordinatorLayout.Behavior<BottomNavigationBar> {

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationBar child,
                                           @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
            // Accepting every vertical nested scroll is what lets onNestedPreScroll receive the
            // scroll deltas.
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationBar child,
                                      @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
            // With auto-hide off the bar stays wherever it is. consumed is never touched, so the
            // content scrolls the full distance either way.
            if (!child.autoHideEnabled) {
                return;
            }
            // Positive dy scrolls toward the end of the content and hides the bar; negative dy
            // shows it. The hidden flag makes each direction act only once per change.
            if (dy > 0 && !child.hidden) {
                child.hide();
            } else if (dy < 0 && child.hidden) {
                child.show();
            }
        }
    }
}
