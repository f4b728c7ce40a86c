/*
 * Dialog built from R.layout.pop_window, a frame with a title bar, a title line, left and right
 * button areas and a content area. The layout named by resId is inflated into that content area.
 * The constructor inflates the frame before init looks up its parts, so the setters and button
 * methods act on views that already exist.
 */
package com.peldavo.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;

public class NPopWindow extends Dialog {
				
	private LinearLayout mLeftButtonLayout, mRightButtonLayout;
	private ViewGroup mPopupLayout;
	private View titleLineView;
	private TextView textTitle;

	private View mContentLayout, mTitleBar;
	private Context context;
	private int resId;
	
	public NPopWindow(Context context, View contentView, int resId) {
		super(context);

		this.context = context;
		this.resId = resId;
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopupLayout  = (ViewGroup) layoutInflater.inflate(R.layout.pop_window, null);
		
		init();
	}
	
	private void init() {
		// The back key cannot cancel this dialog, so closing it is left to code such as the
		// buttons a caller adds.
		setCancelable(false);
		
		mTitleBar = mPopupLayout.findViewById(R.id.pop_window_title_bar);
		textTitle = (TextView) mPopupLayout.findViewById(R.id.text_popup_title);
		titleLineView = mPopupLayout.findViewById(R.id.title_line_view);
			
		mLeftButtonLayout = (LinearLayout) mPopupLayout.findViewById(R.id.pop_left_button_layout);
		mRightButtonLayout = (LinearLayout) mPopupLayout.findViewById(R.id.pop_right_button_layout);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentLayout = layoutInflater.inflate(resId, null);
		
		// The window feature must be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(mPopupLayout);
		
		// The resId layout is nested in the frame's content_layout; getContentView returns it so
		// callers can reach its views.
		ViewGroup contentLayout = (ViewGroup) mPopupLayout.findViewById(R.id.content_layout);
		contentLayout.addView(mContentLayout);
	}
	
	public void addLeftButton(View button) {
		if(mLeftButtonLayout != null)
			mLeftButtonLayout.addView(button);
	}
	
	public void addRightButton(View button) {
		if(mRightButtonLayout != null)
			mRightButtonLayout.addView(button);
	}
	
	public View getContentView() {
		return mContentLayout;
	}
	
	public void hideTitleLineView() {
		titleLineView.setVisibility(View.GONE);
	}
	
	public void setContentBackgroundColor(int color) {
		mContentLayout.setBackgroundColor(color);
	}
	
	public void setTitle(String title) {
		textTitle.setText(title);
	}
	
	public void setTitleBarColor(int color) {
		mTitleBar.setBackgroundColor(color);
	}
	
	public void setTitleColor(int color) {
		textTitle.setTextColor(color);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
}
