/*
 * Color picker panel for focus-driven screens. It inflates a layout holding a RecyclerView and
 * fills it with a five-column grid of swatches from the tv_subtitle_colors array. Clicking a
 * swatch reports its color to the registered OnColorChangedListener. The swatch whose color equals
 * mColor requests focus when bound, which preselects the current color. Only the (Context, int)
 * constructor sets mColor, and it does so before init so the first binds can compare against it;
 * the other constructors leave it 0.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldavo.nplayer.core.R;

import java.util.ArrayList;
import java.util.List;

public class TVColorPickerView extends RelativeLayout {

	private int mColor;
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mRecyclerAdapter;
	private GridLayoutManager mGridLayoutManager;
	private OnColorChangedListener mOnColorChangedListener;
	
	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}
	
	public TVColorPickerView(final Context context) {
		super(context);
		init();
	}
	
	public TVColorPickerView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}
	
	public TVColorPickerView(final Context context, final AttributeSet attributeSet, final int defStyle) {
		super(context, attributeSet, defStyle);
		init();
	}
	
	public TVColorPickerView(final Context context, int color) {
		super(context);
		this.mColor = color;
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating must come first, since the RecyclerView is looked up among the inflated
		// children.
		inflater.inflate(R.layout.tv_color_picker_view, this);
		
		int[] colors = getResources().getIntArray(R.array.tv_subtitle_colors);
		List<Integer> colorList = new ArrayList<>();
		for(int color: colors) {
			colorList.add(color);
		}
		
		mRecyclerView = findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setFocusable(true);
		mRecyclerView.setEnabled(true);
		mRecyclerView.setClickable(true);
		
		mRecyclerAdapter = new RecyclerItemAdapter(colorList);
		mRecyclerView.setAdapter(mRecyclerAdapter);
		
		mGridLayoutManager = new GridLayoutManager(getContext(), 5);
		mRecyclerView.setLayoutManager(mGridLayoutManager);
	}
	
	/**
	 * The listener is read at click time, so setting it after construction still reaches swatches
	 * already bound.
	 */
	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.mOnColorChangedListener = listener;
	}
	
	public class ColorViewHolder extends RecyclerView.ViewHolder {
		private View mConvertView;
		private View mColorView;
		
		public ColorViewHolder(View convertView) {
			super(convertView);
			mConvertView = convertView;
			mColorView = convertView.findViewById(R.id.color_view);
		}
		
		/**
		 * Holders are recycled, so each bind replaces the click listener with one capturing the
		 * new color and resets focusability and background.
		 */
		public void onBind(final int color, final int pos) {
			mConvertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mOnColorChangedListener != null) {
						mOnColorChangedListener.onColorChanged(color);
					}
				}
			});
			mConvertView.setFocusable(true);
			mConvertView.setBackgroundResource(R.drawable.selectable_background_mediacontroller_v2);
			mColorView.setBackgroundColor(color);
			// Compares raw ARGB ints, so only an exact match takes focus.
			if(mColor == color) {
				mConvertView.requestFocus();
			}
		}
	}
	
	public class RecyclerItemAdapter extends RecyclerView.Adapter<ColorViewHolder> {
		public List<Integer> getItemList() {
			return mItemList;
		}

		private List<Integer> mItemList;
		private int mSelectItemPosition;
		
		public RecyclerItemAdapter(List<Integer> itemList) {
			this.mItemList = itemList;
		}
		
		/**
		 * After this the list is null and getItemCount reports 0.
		 */
		public void clear() {
			if(mItemList != null) {
				if(mItemList.isEmpty() == false) {
					mItemList.clear();
				}
				mItemList = null;
			}
		}
		
		public Integer getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public int getItemCount() {
			if(mItemList == null) return 0;
			return mItemList.size();
		}
		
		@Override
		public void onBindViewHolder(ColorViewHolder holder, int position) {
			holder.onBind(getItemList().get(position), position);
			
		}

		@Override
		public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View shortcutView = LayoutInflater.from(TVColorPickerView.this.getContext())
					.inflate(R.layout.tv_color_picker_item_view, viewGroup, false);
			return new ColorViewHolder(shortcutView);
		}

		public int getSelectItemPosition() {
			return mSelectItemPosition;
		}
	}
}
