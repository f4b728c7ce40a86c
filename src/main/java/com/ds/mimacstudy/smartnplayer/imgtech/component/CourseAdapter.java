/*
 * Shows a list of CourseData rows in a RecyclerView, each row inflated from row_course_extension
 * with an action view behind it that a swipe helper can reveal. Callers fill the list with
 * setCourseList or updateList, or change it one row at a time with addItem, removeItem and move.
 * Each of those pairs the list change with the matching notify call, so the RecyclerView redraws
 * only what changed. onCreateViewHolder only builds CourseViewHolder, which lets onBindViewHolder
 * cast the holder to both holder types. bindCourse picks among three looks: a running certificate
 * course, an expired one drawn in grayscale, and a non-certificate course.
 */
package com.ds.mimacstudy.smartnplayer.imgtech.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.zone.CircleImageView;
import com.ds.mimacstudy.smartnplayer.zone.CourseData;
import com.ds.mimacstudy.smartnplayer.zone.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;
import com.loopeer.itemtouchhelperextension.Extension;

public class CourseAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Backing list for every row. It is the ArrayList made in the constructor and is never
     * replaced, only cleared and refilled, so the cast in getCourseList holds.
     */
    private List courseList;

    private LayoutInflater inflater;

    private ItemTouchHelperExtension itemTouchHelperExtension;

    public CourseAdapter(Context context) {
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

    /**
     * Copies the given items into the adapter's own list without telling the RecyclerView, so use
     * updateList when rows are already on screen. The list is cleared before addAll, so a null
     * argument throws after the old items are already gone.
     */
    public void setCourseList(List<CourseData> courseList) {
        this.courseList.clear();
        this.courseList.addAll(courseList);
    }

    public void updateList(List<CourseData> courseList) {
        setCourseList(courseList);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, not a copy. Changes made through it reach the screen only
     * after a notify call.
     */
    public ArrayList<CourseData> getCourseList() {
        return (ArrayList) courseList;
    }

    public CourseData getItem(int position) {
        return (CourseData) courseList.get(position);
    }

    public void addItem(CourseData courseData) {
        courseList.add(courseData);
        // The new item sits at the last index, size - 1; for example, it lands at index 3 when it
        // is the fourth item.
        notifyItemInserted(courseList.size() - 1);
    }

    public int addItem(int location, CourseData courseData) {
        // Clamps a too-large location to the end and returns the index actually used. For example,
        // location 10 on a 3-item list becomes 3 and the item is appended. A negative location is
        // not clamped, and List.add throws IndexOutOfBoundsException.
        location = (location > courseList.size()) ? courseList.size() : location;

        courseList.add(location, courseData);
        notifyItemInserted(location);
        return location;
    }

    public void removeItem(CourseData courseData) {
        // The item must be in the list, because indexOf returns -1 otherwise and remove(-1)
        // throws. indexOf compares with equals and takes the first match if the item appears
        // twice.
        int position = courseList.indexOf(courseData);
        courseList.remove(position);
        notifyItemRemoved(position);
    }

    public void move(int from, int to) {
        // Swaps the two entries. For neighbours such as 2 and 3, the swap gives the same order as
        // moving one past the other, which is what notifyItemMoved reports.
        Collections.swap(courseList, from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_course_extension, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Both casts hold because onCreateViewHolder only ever returns CourseViewHolder, which is
        // a subclass of BaseCourseViewHolder.
        BaseCourseViewHolder baseViewHolder = (BaseCourseViewHolder)holder;

        CourseData data = (CourseData) courseList.get(position);
        baseViewHolder.bindCourse(data);

        // 선택 리스너가 연결되지 않아 클릭 시 동작 없음
        baseViewHolder.rowCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Returning true consumes the long press, so no ordinary click follows it.
        baseViewHolder.rowCourse.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        CourseViewHolder viewHolder = (CourseViewHolder)holder;
        viewHolder.deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Looks up each row view once in the constructor, so binding only sets content. The subclass
     * adds the swipe-action parts.
     */
    abstract class BaseCourseViewHolder extends RecyclerView.ViewHolder {
        CircleImageView thumbImage;
        TextView onStudyText;
        TextView teacherText;
        TextView courseNameText;
        TextView endTimeText;
        View rowCourse;
        View rowAction;

        BaseCourseViewHolder(View itemView) {
            super(itemView);
            thumbImage = (CircleImageView) itemView.findViewById(R.id.iv_course_thumb);
            onStudyText = (TextView) itemView.findViewById(R.id.tv_on_study);
            teacherText = (TextView) itemView.findViewById(R.id.tv_teacher);
            courseNameText = (TextView) itemView.findViewById(R.id.tv_course_name);
            endTimeText = (TextView) itemView.findViewById(R.id.tv_end_time);
            rowCourse = itemView.findViewById(R.id.row_course);
            rowAction = itemView.findViewById(R.id.row_action);
        }

        void bindCourse(CourseData data) {
            // Holders are recycled. Without this, the grayscale filter set for an expired row
            // would stay on the thumbnail when the view is reused for a running course.
            thumbImage.clearColorFilter();
            // 자격증 여부
            if(data.isCert) {
                // 남은 기간이 있는 데이터
                if(data.intRemainTime > 0) {
                    // 이미지 정보가 ID 있음.
                    if(data.courseImageResID > 0) {
                        // A positive resource ID wins over the file path. Otherwise Picasso loads
                        // courseImagePath as a local file and shows ic_account_circle until the
                        // image arrives.
                        thumbImage.setImageResource(data.courseImageResID);
                    } else {
                        // 이미지 파일 경로 있음.
                        Picasso.with(context)
                                .load("file://" + data.courseImagePath)
                                .placeholder(R.drawable.ic_account_circle)
                                .into(thumbImage);
                    }

                    // 강의 진행 중/대기인 경우
                    onStudyText.setText((data.onStudy == 1) ? R.string.on_study : R.string.yet_study);
                    // onStudy equal to 1 gives the on_study text on indigo. Any other value,
                    // including 0, gives yet_study on red.
                    onStudyText.setBackgroundResource((data.onStudy == 1) ? R.color.indigo_500: R.color.red_500);

                    teacherText.setText(data.teacherName);
                    courseNameText.setText(data.courseName);

                    // 유효기간 있음 (종료일, 남은 일수 있음)
                    if(StringUtils.isNotBlank(data.endTime) && StringUtils.isNotBlank(data.remainTime)) {
                        // With endTime "E" and remainTime "5", the text reads the end_time label,
                        // ": E ", the remain_time label, ": 5" and then the day string, with no
                        // space before the day string.
                        endTimeText.setText(  context.getString(R.string.end_time) + ": " + data.endTime + " "
                                + context.getString(R.string.remain_time) + ": " + data.remainTime + context.getString(R.string.day));
                    } else {
                        // 유효기간이 없는 자격증 강의는?
                        endTimeText.setText("-");
                    }

                } else {
                    // 이미지 정보가 ID 있음.
                    if(data.courseImageResID > 0) {
                        // This branch is reached when a certificate course has intRemainTime of 0
                        // or less, and the row is drawn as expired.
                        thumbImage.setImageResource(data.courseImageResID);
                    } else {
                        // 이미지 파일 경로 있음.
                        Picasso.with(context)
                                .load("file://" + data.courseImagePath)
                                .placeholder(R.drawable.ic_account_circle)
                                .into(thumbImage);
                    }
                    // 회색조로 변경
                    setGrayscale(thumbImage);
                    // Expired rows use font_light for both the badge background and the course
                    // name, and the expired label takes the place of on_study or yet_study.
                    onStudyText.setBackgroundColor(ResourcesCompat.getColor(
                            context.getResources(), R.color.font_light, context.getTheme()));
                    courseNameText.setTextColor(ResourcesCompat.getColor(
                            context.getResources(), R.color.font_light, context.getTheme()));
                    onStudyText.setText(context.getString(R.string.expired));
                    // 강의 완료일이 지난 경우
                    teacherText.setText(data.teacherName);
                    courseNameText.setText(data.courseName);

                    // 유효기간 있음 (종료일, 남은 일수 있음)
                    if(StringUtils.isNotBlank(data.endTime) && StringUtils.isNotBlank(data.remainTime)) {
                        endTimeText.setText(  context.getString(R.string.end_time) + ": " + data.endTime + " "
                                + context.getString(R.string.remain_time) + ": " + data.remainTime + context.getString(R.string.day));
                    } else {
                        // 유효기간이 없는 자격증 강의는?
                        endTimeText.setText("-");
                    }
                }
            } else {
                // 이미지 정보가 ID 있음.
                if(data.courseImageResID > 0) {
                    // Non-certificate courses never look at intRemainTime, so they never get the
                    // expired grayscale look.
                    thumbImage.setImageResource(data.courseImageResID);
                } else {
                    // 이미지 파일 경로 있음.
                    Picasso.with(context)
                            .load("file://" + data.courseImagePath)
                            .placeholder(R.drawable.ic_account_circle)
                            .into(thumbImage);
                }

                // 강의 진행 중/대기인 경우
                onStudyText.setText((data.onStudy == 1) ? R.string.on_study : R.string.yet_study);
                onStudyText.setBackgroundResource((data.onStudy == 1) ? R.color.indigo_500: R.color.red_500);

                teacherText.setText(data.teacherName);
                courseNameText.setText(data.courseName);

                // 유효기간 있음 (종료일, 남은 일수 있음)
                if(StringUtils.isNotBlank(data.endTime) && StringUtils.isNotBlank(data.remainTime)) {
                    // A non-certificate row shows no_expired only when both endTime and remainTime
                    // are non-blank; otherwise it shows "-".
                    endTimeText.setText(context.getString(R.string.no_expired));
                } else {
                    endTimeText.setText("-");
                }
            }
        }
    }

    /**
     * Saturation 0 turns every pixel into a gray of the same luminance. The filter stays on the
     * view until bindCourse clears it on the next bind.
     */
    private void setGrayscale(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        imageView.setColorFilter(filter);
    }

    class CourseViewHolder extends BaseCourseViewHolder implements Extension {

        View deleteAction;

        CourseViewHolder(View view) {
            super(view);

            deleteAction = view.findViewById(R.id.iv_action_delete);
        }

        @Override
        public float getActionWidth() {
            // Gives the width in pixels of the action view behind the row, which the
            // ItemTouchHelperExtension swipe uses as how far the row can slide open. It is 0
            // before the row has been laid out.
            return rowAction.getWidth();
        }
    }

}
