/*
 * Fills the home tab from four independent requests: exams, banners, notices and explanation
 * lectures. Each reply stores its own list and redraws every section, so sections appear as their
 * replies arrive. Row taps open a banner's link through openWeb or an explanation's detail screen;
 * exam and notice rows do nothing when tapped.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.ds.mimacstudy.smartnplayer.LctrExplanationDetailActivity;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBannerNoti;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBannerTxt;
import com.ds.mimacstudy.smartnplayer.network.gson.ResExamInfo;
import com.ds.mimacstudy.smartnplayer.network.gson.ResExplanationList;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the exams to come with their D-day, the top banners (each opens its page), the
 * site's notices and the exams' explanation lectures (each opens LctrExplanationDetailActivity).
 */
public class HomeFragment extends TabFragment {

    /**
     * Each list starts empty so refresh can run before any reply; a section shows only when its
     * list is non-empty.
     */
    private List<ResExamInfo.ExamInfo> exams = new ArrayList<>();
    private List<ResBannerTxt> banners = new ArrayList<>();
    private List<ResBannerNoti> notices = new ArrayList<>();
    private List<ResExplanationList.Explanation> explanations = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(R.string.title_home);
    }

    @Override
    void load() {
        api().examInfoApi().enqueue(new Reply<ResExamInfo>() {
            @Override
            void onReply(ResExamInfo body) {
                // A failed reply or a missing examInfo keeps the previous exams and skips the
                // redraw.
                if (!failed(body) && body.examInfo != null) {
                    exams = body.examInfo;
                    refresh();
                }
            }
        });
        api().getHomeTop().enqueue(new Reply<List<ResBannerTxt>>() {
            @Override
            void onReply(List<ResBannerTxt> body) {
                // Banners and notices arrive as bare lists with no ok flag, so a null body simply
                // empties the section.
                banners = body != null ? body : new ArrayList<>();
                refresh();
            }
        });
        api().getHomeNotice().enqueue(new Reply<List<ResBannerNoti>>() {
            @Override
            void onReply(List<ResBannerNoti> body) {
                notices = body != null ? body : new ArrayList<>();
                refresh();
            }
        });
        api().getExplanationList(null, null, null).enqueue(new Reply<ResExplanationList>() {
            @Override
            void onReply(ResExplanationList body) {
                if (!failed(body) && body.explanationList != null) {
                    explanations = body.explanationList;
                    refresh();
                }
            }
        });
    }

    private void refresh() {
        List<RowAdapter.Row> rows = new ArrayList<>();
        if (!exams.isEmpty()) {
            rows.add(RowAdapter.header(getString(R.string.home_exams)));
            for (ResExamInfo.ExamInfo exam : exams) {
                // Example: dDay 0 reads D-Day and dDay 12 reads D-12.
                String dDay = exam.dDay == 0 ? "D-Day" : "D-" + exam.dDay;
                // Home rows pass no action text, and this fragment handles only row taps.
                rows.add(RowAdapter.row(exam.examName, exam.examDate + " · " + dDay, null, exam));
            }
        }
        if (!banners.isEmpty()) {
            rows.add(RowAdapter.header(getString(R.string.home_banners)));
            for (ResBannerTxt banner : banners) {
                // The banner's display window is shown as start ~ end, taken directly from the
                // dispSdate and dispEdate strings.
                rows.add(RowAdapter.row(banner.banrName, banner.dispSdate + " ~ " + banner.dispEdate, null, banner));
            }
        }
        if (!notices.isEmpty()) {
            rows.add(RowAdapter.header(getString(R.string.home_notices)));
            for (ResBannerNoti notice : notices) {
                rows.add(RowAdapter.row(notice.title, notice.regDate, null, notice));
            }
        }
        if (!explanations.isEmpty()) {
            rows.add(RowAdapter.header(getString(R.string.home_explanations)));
            for (ResExplanationList.Explanation explanation : explanations) {
                rows.add(RowAdapter.row(explanation.title, explanation.examDate, null, explanation));
            }
        }
        // Sections are always built in the same order (exams, banners, notices, explanations),
        // whatever order the replies came in.
        show(rows, R.string.home_empty);
    }

    @Override
    public void onRowClicked(Object item) {
        // A banner whose linkInfo is null or empty is ignored, since TextUtils.isEmpty covers both
        // cases.
        if (item instanceof ResBannerTxt && !TextUtils.isEmpty(((ResBannerTxt) item).linkInfo)) {
            openWeb(((ResBannerTxt) item).linkInfo);
        } else if (item instanceof ResExplanationList.Explanation) {
            ResExplanationList.Explanation explanation = (ResExplanationList.Explanation) item;
            // The explanation's pid and title go to the detail screen as extras under its ARG_PID
            // and ARG_TITLE keys.
            Intent intent = new Intent(getActivity(), LctrExplanationDetailActivity.class);
            intent.putExtra(LctrExplanationDetailActivity.ARG_PID, explanation.pid);
            intent.putExtra(LctrExplanationDetailActivity.ARG_TITLE, explanation.title);
            startScreen(intent);
        }
    }
}
