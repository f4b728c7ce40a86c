/*
 * Supplies the guide pager with one fragment per entry of the guide titles array. The adapter
 * counts that array once when it is built. Each page fragment gets only its index in its arguments
 * and reads its title and text from the two string arrays when its view is made. Because the count
 * comes from the titles array, the texts array needs at least as many entries, or a page's lookup
 * goes out of range.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ds.mimacstudy.smartnplayer.R;

/**
 * The pages of the player guide (PlayerGuideActivity): one page for each of the player's touch
 * gestures, each a title and a text from the arrays player_guide_titles and player_guide_texts.
 * behavior is FragmentPagerAdapter's (1 resumes only the page shown).
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    private final int pageCount;

    public GuidePagerAdapter(Context context, FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
        // Read once, so the page count is fixed for the adapter's life; positions 0..count-1 then
        // index the same array in each page.
        this.pageCount = context.getResources().getStringArray(R.array.player_guide_titles).length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for pages it has not created yet; only the position
        // is handed over.
        return GuidePageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /** One page of the guide. */
    public static class GuidePageFragment extends Fragment {

        private static final String ARG_POSITION = "position";

        static GuidePageFragment newInstance(int position) {
            GuidePageFragment fragment = new GuidePageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.player_guide_page, container, false);
            // The position comes from the arguments, not a field, so a fragment the system
            // recreates still shows the right page.
            int position = requireArguments().getInt(ARG_POSITION);
            ((TextView) view.findViewById(R.id.guide_title_tv)).setText(
                    getResources().getStringArray(R.array.player_guide_titles)[position]);
            ((TextView) view.findViewById(R.id.guide_text_tv)).setText(
                    getResources().getStringArray(R.array.player_guide_texts)[position]);
            return view;
        }
    }
}
