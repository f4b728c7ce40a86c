/*
 * Shows ContentFileInfo lecture entries in a RecyclerView, one row_lecture_extension row per
 * entry, each with a swipeable action view behind it. setCourseList fills the backing list
 * silently, and updateList also refreshes every row. addItem, removeItem and move each change the
 * list and then send the matching notify call. onCreateViewHolder only creates LectureViewHolder,
 * so onBindViewHolder can cast to it. bindLecture turns each entry into a sequence number, a
 * title, a duration-and-validity line, a progress bar and the video quality.
 */
package com.ds.mimacstudy.smartnplayer.imgtech.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.zone.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import model.ContentFileInfo;
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;
import com.loopeer.itemtouchhelperextension.Extension;

public class LectureAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Backing list, which is always the ArrayList made in the constructor. getCourseList returns
     * it cast, not a copy.
     */
    private List courseList;

    private LayoutInflater inflater;

    private ItemTouchHelperExtension itemTouchHelperExtension;

    public LectureAdapter(Context context) {
        this.context = context;
        this.courseList = new ArrayList();
        this.inflater = LayoutInflater.from(this.context);
    }

    public interface OnSelectedListener {
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
    }

    public void setItemTouchHelperExtension(ItemTouchHelperExtension itemTouchHelperExtension) {
        this.itemTouchHelperExtension = itemTouchHelperExtension;
    }

    public void setCourseList(List<ContentFileInfo> courseList) {
        this.courseList.clear();
        this.courseList.addAll(courseList);
    }

    public void updateList(List<ContentFileInfo> courseList) {
        setCourseList(courseList);
        notifyDataSetChanged();
    }

    public ArrayList<ContentFileInfo> getCourseList() {
        return (ArrayList) courseList;
    }

    public ContentFileInfo getItem(int position) {
        return (ContentFileInfo) courseList.get(position);
    }

    public void addItem(ContentFileInfo courseData) {
        courseList.add(courseData);
        notifyItemInserted(courseList.size() - 1);
    }

    public int addItem(int location, ContentFileInfo courseData) {
        // Too-large locations become the end; for example, 7 on a 2-item list gives 2. Negative
        // values are passed on unchanged, and List.add throws.
        location = (location > courseList.size()) ? courseList.size() : location;

        courseList.add(location, courseData);
        notifyItemInserted(location);
        return location;
    }

    public void removeItem(ContentFileInfo courseData) {
        // Requires the entry to be present, because indexOf yields -1 for a missing entry and
        // remove(-1) throws.
        int position = courseList.indexOf(courseData);
        courseList.remove(position);
        notifyItemRemoved(position);
    }

    public void move(int from, int to) {
        Collections.swap(courseList, from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_lecture_extension, parent, false);
        return new LectureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        BaseLectureViewHolder baseViewHolder = (BaseLectureViewHolder)holder;

        ContentFileInfo data = (ContentFileInfo) courseList.get(position);
        baseViewHolder.bindLecture(data);

        // 선택 리스너가 연결되지 않아 클릭 시 동작 없음
        baseViewHolder.rowLecture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        baseViewHolder.rowLecture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        LectureViewHolder viewHolder = (LectureViewHolder)holder;
        viewHolder.deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    abstract class BaseLectureViewHolder extends RecyclerView.ViewHolder {
        TextView seqText;
        TextView titleText;
        TextView statusText;
        ProgressBar progressBar;
        View layoutPlay;
        TextView qualityText;
        View rowLecture;
        View rowAction;

        BaseLectureViewHolder(View view) {
            super(view);
            seqText = (TextView) view.findViewById(R.id.tv_lecture_seq);
            titleText= (TextView) view.findViewById(R.id.crclm_title_tv);
            statusText = (TextView) view.findViewById(R.id.crclm_status_tv);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
            layoutPlay = view.findViewById(R.id.layout_lecture_play);
            qualityText = (TextView) view.findViewById(R.id.tv_video_quality);
            rowLecture = view.findViewById(R.id.row_lecture);
            rowAction = view.findViewById(R.id.row_action);
        }

        void bindLecture(ContentFileInfo data) {
            // lectureSeq is zero-based, so adding one shows 1 for the first lecture.
            seqText.setText(Integer.toString(data.lectureSeq+1));
            titleText.setText(data.lectureName);
            // Any positive isCert counts as a certificate lecture, which shows its end date. Zero
            // or negative values show no_expired instead.
            if(data.isCert > 0) {
                try {
                    // durationTime holds seconds as a string, so "90" gives 90000 ms. parseLong
                    // returns a long, so the multiplication is done in long arithmetic and large
                    // values do not overflow int.
                    long duration = 1000 * Long.parseLong(data.durationTime);
                    statusText.setText(
                            AppUtils.millisToText(duration) + " / " + formatCertDate(data.certEndTime));
                } catch (NumberFormatException e) {
                    // A missing or non-numeric durationTime drops only the duration part of the
                    // line. parseLong also throws NumberFormatException for null, so this catch
                    // covers that case too.
                    e.printStackTrace();
                    statusText.setText(formatCertDate(data.certEndTime));
                }
            } else {
                try {
                    long duration = 1000 * Long.parseLong(data.durationTime);
                    statusText.setText(
                            AppUtils.millisToText(duration) + " / " + context.getString(R.string.no_expired));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    statusText.setText(context.getString(R.string.no_expired));
                }
            }

            // ProgressBar.setProgress clamps the value into the bar's range, so out-of-range rates
            // show as empty or full.
            progressBar.setProgress(data.progressRate);
            qualityText.setText(data.videoQualityName);
        }
    }

    /**
     * certDate is seconds since the epoch, and it is read in the device's default time zone.
     * Calendar.MONTH is zero-based, hence month+1: a March date has MONTH 2 and prints as "03".
     * The result is a four-digit year, a two-digit month and a two-digit day, separated by dots.
     */
    private String formatCertDate(long certDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(certDate * 1000);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);

        return String.format("%04d.%02d.%02d", year, month+1, date); // 첫 달 값이 0
    }

    class LectureViewHolder extends BaseLectureViewHolder implements Extension {

        View deleteAction;

        LectureViewHolder(View view) {
            super(view);
            deleteAction = view.findViewById(R.id.iv_action_delete);
        }

        @Override
        public float getActionWidth() {
            // Reads the width of the action area on each call, so it reflects the laid-out size
            // and is 0 before layout.
            return rowAction.getWidth();
        }
    }


}
