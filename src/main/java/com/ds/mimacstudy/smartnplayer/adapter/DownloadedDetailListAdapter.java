/*
 * Shows downloaded lectures as RecyclerView rows and tracks which rows are ticked for deletion.
 * Each ContentFileInfo's isChecked field (1 or 0) holds the tick state. Checkbox changes write it,
 * onBindViewHolder reads it back, and setDeleteMode and setChecked reset it in bulk before a full
 * rebind. A SelectionListener set through setOnSelectedListener hears plain row taps outside
 * delete mode, and each checkbox change, with the row position.
 */
package com.ds.mimacstudy.smartnplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.view.CheckableFrameLayout;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import common.FileUtils;

import model.ContentFileInfo;

public class DownloadedDetailListAdapter extends RecyclerView.Adapter {

    /**
     * Raw list holding ContentFileInfo entries; every read casts them.
     */
    private List courseList;
    private LayoutInflater inflater;
    private SelectionListener listener;
    private Context context;
    /**
     * When true, rows show a checkbox and a tap toggles it instead of reporting the item.
     */
    private boolean deleteMode;

    public interface SelectionListener {
        void onItemSelectedListener(int position);

        void onCheckedListener(int position, boolean isChecked);
    }

    public DownloadedDetailListAdapter(Context context) {
        this.context = context;
        courseList = new ArrayList();
        inflater = LayoutInflater.from(context);
        deleteMode = false;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later tick changes and removeItem act
     * on that same list.
     */
    public void updateList(List<ContentFileInfo> course_list) {
        courseList = course_list;
        notifyDataSetChanged();
    }

    public ContentFileInfo getItem(int position) {
        return (ContentFileInfo) courseList.get(position);
    }

    public ArrayList<ContentFileInfo> getCourseList() {
        return (ArrayList<ContentFileInfo>) courseList;
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView statusView;
        ProgressBar progressBar;
        TextView progressText;
        TextView qualityView;
        TextView playView;
        CheckableFrameLayout checkBox;
        View rowView;

        DetailViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.crclm_title_tv);
            statusView = (TextView) view.findViewById(R.id.crclm_status_tv);
            progressBar = (ProgressBar) view.findViewById(R.id.crclm_progress);
            progressText = (TextView) view.findViewById(R.id.crclm_progress_tv);
            qualityView = (TextView) view.findViewById(R.id.tv_video_quality);
            rowView = view.findViewById(R.id.row_lecture);
            playView = view.findViewById(R.id.tv_video_quality);

            checkBox = (CheckableFrameLayout) view.findViewById(R.id.delete_cbox);
            checkBox.setOnCheckedChangeListener(new CheckableFrameLayout.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CheckableFrameLayout checkableLayout, boolean isChecked) {
                    // NO_POSITION comes back when the holder is no longer bound to a row, such as
                    // during a removal; the change is then dropped.
                    int position = getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ContentFileInfo cItem = (ContentFileInfo) courseList.get(position);
                    // Stored on the item so a recycled row shows the right tick when it is bound
                    // again.
                    cItem.isChecked = isChecked ? 1 : 0;
                    listener.onCheckedListener(position, isChecked);
                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // In delete mode a tap flips the checkbox, and the change reaches the listener
                    // through the checkbox handler above.
                    if (isDeleteMode()) {
                        checkBox.setChecked(!checkBox.isChecked());
                    } else {
                        listener.onItemSelectedListener(getBindingAdapterPosition());
                    }

                }
            });
        }

        void bind(ContentFileInfo course) {
            // The prefix is the lecture number plus ". " unless the number is "0"; for example ID
            // "3" and name "Intro" give "3. Intro".
            String oderId = "";
            try {
                if (!"0".equalsIgnoreCase(course.lectureID)) {
                    oderId = course.lectureID + ". ";
                }
            } catch (Exception e) {
            }
            try {
                // If replaceIllegalChar throws, the unfiltered text is shown instead.
                titleView.setText(FileUtils.replaceIllegalChar(oderId + course.lectureName));
            } catch (Exception e) {
                titleView.setText(oderId + course.lectureName);
            }

            String recentDate = "-";
            String duration = "-";
            // With no recent study date the progress bar and percentage are hidden and the date
            // part of the status stays "-".
            if (TextUtils.isEmpty(course.recentStudyDate)) {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                recentDate = FileUtils.getFormatDate(course.recentStudyDate);
                progressBar.setProgress(course.progressRate, true);
                progressText.setText(course.progressRate + "%");
            }

            try {
                // The duration is divided by 60 with truncation, so "1830" becomes 30 and the
                // status reads "30분 / " plus the date; a non-numeric value leaves "-".
                Long tmpTime = Long.parseLong(course.durationTime);
                tmpTime = tmpTime / 60;
                duration = tmpTime + "";
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String status = duration + "분 / " + recentDate;
            statusView.setText(status);
            qualityView.setText(course.videoQualityName);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_downloaded_detail, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DetailViewHolder) holder).bind((ContentFileInfo) courseList.get(position));

        // Delete mode removes the icon above the quality text and shows the checkbox with the
        // item's stored tick; otherwise the play icon returns and the checkbox is hidden.
        if (deleteMode) {
            ((DetailViewHolder) holder).playView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ((DetailViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            ((DetailViewHolder) holder).checkBox.setChecked(((ContentFileInfo) courseList.get(position)).isChecked == 1);
        } else {
            ((DetailViewHolder) holder).playView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bt_lecture_play_on, 0, 0);
            ((DetailViewHolder) holder).checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Entering or leaving delete mode always starts with nothing ticked; the new mode is returned.
     */
    public boolean setDeleteMode(boolean enable) {
        deleteMode = enable;

        // 전체 선택 상태 해제
        for (ContentFileInfo info : ((List<ContentFileInfo>) courseList)) {
            info.isChecked = 0;
        }

        notifyDataSetChanged();
        return deleteMode;
    }

    public void setOnSelectedListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Ticks or unticks every item at once and rebinds all rows so the checkboxes match.
     */
    public void setChecked(boolean isChecked) {
        for (ContentFileInfo info : ((List<ContentFileInfo>) courseList)) {
            info.isChecked = isChecked ? 1 : 0;
        }

        notifyDataSetChanged();
    }

    public void removeItem(ContentFileInfo item) {
        // indexOf matches by equals, so an item not in the list changes nothing.
        int idx = courseList.indexOf(item);
        Logger.v("ID-DELETE removeItem:" + idx);
        if (idx != -1) {
            courseList.remove(idx);
            notifyItemRemoved(idx);
            // Rows from the removed index on are rebound so their positions stay current for the
            // click and check handlers.
            notifyItemRangeChanged(idx, getItemCount());
        }
    }
}
