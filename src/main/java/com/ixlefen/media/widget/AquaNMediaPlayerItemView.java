package com.ixlefen.media.widget;

import com.ds.mimacstudy.smartnplayer.R;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

class AquaNMediaPlayerItemView extends LinearLayout {
	private TextView titleView;
	public AquaNMediaPlayerItemView(Context context) {
		super(context);
		initView();
	}
	public AquaNMediaPlayerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.aquan_media_player_item_view, this);
		titleView = (TextView)findViewById(R.id.aquan_media_title);
	}
	/**
	 * The title is parsed as HTML, so markup in it renders instead of showing as text. Unselected
	 * rows get color 0, a fully transparent background.
	 */
	public void setTitle(String title, boolean selected) {
		titleView.setText(Html.fromHtml(title));
		if(selected) {
			titleView.setBackgroundColor(getResources().getColor(R.color.aquan_playlist_selector));
		}
		else {
			titleView.setBackgroundColor(0);
		}
	}
}
