/*
 * load() chooses between two sources each time the tab shows or the menu is tapped: the member's
 * course list from the server, or the downloaded courses grouped from the local file_info table. A
 * server reply is indexed into lctrListMap and relmMap, stored on the application object, and
 * drawn by showCourses. showCourses reads the filters relm, tname and relmName, which onRowClicked
 * and onBackPressed also change. Each row's item type tells onRowClicked what was tapped: a relm
 * code String, a LctrListBean, or a String[] for a downloaded course. An authNo from the arguments
 * is opened once, after the first reply that contains it.
 */
package fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.ds.mimacstudy.smartnplayer.DownloadedDetailActivity;
import com.ds.mimacstudy.smartnplayer.MainActivity;
import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrList;
import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

import db.ContentDb;
import util.NetworkUtils;

/**
 * The course tab. Signed in and online it lists the member's courses by field (relm), and a
 * field's courses, each opening its lecture list; the whole list is kept as app.lctrList. Signed
 * out, offline, or asked for the download box ("다운로드"), it lists the downloaded courses, each
 * opening DownloadedDetailActivity. Started with an authNo it opens that course; with a teacher
 * or field name it shows that teacher's or field's courses. Back goes from a field's courses to
 * the fields, else to the main screen's exit.
 */
public class LectureListFragment extends TabFragment {

    private static final String ARG_AUTH_NO = "authNo";
    private static final String ARG_TNAME = "tname";
    private static final String ARG_RELM_NAME = "relmName";
    /**
     * A tname argument equal to this selects the download box rather than a teacher filter.
     */
    private static final String DOWNLOAD_BOX = "다운로드";
    /**
     * Downloads are read only from rows whose site_id matches this.
     */
    private static final String SITE_ID = MainActivity.MIMAC_ID;

    /**
     * The course to open after the list loads. It is cleared once opened, so later reloads by
     * onResume do not open it again, but it stays set while the list lacks it.
     */
    private String authNo;
    private String tname;
    private String relmName;
    /**
     * The field code picked from a field row; it is never set from the arguments. When it is null
     * and no other filter is set, the field list is shown.
     */
    private String relm;
    /**
     * Toggled by the title bar menu. It has no effect while offline or signed out, because
     * downloads show then anyway.
     */
    private boolean downloadBox;

    public static LectureListFragment newInstance(String authNo, String tname, String relmName) {
        LectureListFragment fragment = new LectureListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AUTH_NO, authNo);
        args.putString(ARG_TNAME, tname);
        args.putString(ARG_RELM_NAME, relmName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            authNo = getArguments().getString(ARG_AUTH_NO);
            tname = getArguments().getString(ARG_TNAME);
            relmName = getArguments().getString(ARG_RELM_NAME);
        }
        // With no arguments tname is null, so this is false and the server list is the default.
        downloadBox = DOWNLOAD_BOX.equals(tname);
        if (downloadBox) {
            // Cleared so the marker is not taken as a teacher name by showCourses or
            // onBackPressed.
            tname = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The menu is visible only when online, so this only flips between the server list
                // and the download box; load redraws the whole tab.
                downloadBox = !downloadBox;
                load();
            }
        });
    }

    @Override
    void load() {
        boolean online = MiMacStudyApp.isLogin && NetworkUtils.isNeworkConnected(MiMacStudyApp.context);
        menuText.setVisibility(online ? View.VISIBLE : View.GONE);
        // A signed-out member or a lost connection always falls back to downloads, whatever
        // downloadBox holds.
        if (downloadBox || !online) {
            titleText.setText(R.string.lctr_download_box);
            menuText.setText(R.string.title_course);
            showDownloads();
            return;
        }
        titleText.setText(R.string.title_course);
        menuText.setText(R.string.lctr_download_box);
        // The reply arrives later through Reply, which calls onReply only while the fragment is
        // attached.
        api().myLctrList(null, null, null).enqueue(new Reply<ResLctrList>() {
            @Override
            void onReply(ResLctrList body) {
                if (failed(body)) {
                    return;
                }
                // A missing list is treated as empty so the indexing loop and showCourses can
                // iterate it.
                if (body.lctrList == null) {
                    body.lctrList = new ArrayList<>();
                }
                // One pass builds both indexes. Example: two beans of relm A taught by X and Y,
                // plus one bean of relm B, give A with lctrCnt 2 and tnameList [X, Y], and B with
                // lctrCnt 1. A repeated authNo keeps the later bean in lctrListMap, and a field's
                // relmName comes from its first bean.
                for (ResLctrList.LctrListBean bean : body.lctrList) {
                    body.lctrListMap.put(bean.authNo, bean);
                    ResLctrList.Relm field = body.relmMap.get(bean.relm);
                    if (field == null) {
                        field = new ResLctrList.Relm();
                        field.relmName = bean.relmName;
                        body.relmMap.put(bean.relm, field);
                    }
                    field.lctrCnt++;
                    if (!field.tnameList.contains(bean.tname)) {
                        field.tnameList.add(bean.tname);
                    }
                    // Keeps the greatest non-null recentStudyDate of the field's beans by
                    // compareTo; beans without a date are skipped.
                    if (bean.recentStudyDate != null && (field.recentStudyDate == null
                            || bean.recentStudyDate.compareTo(field.recentStudyDate) > 0)) {
                        field.recentStudyDate = bean.recentStudyDate;
                    }
                }
                // Must be set before showCourses, which reads the list back from the application
                // object instead of taking it as a parameter.
                app().lctrList = body;
                showCourses();
                if (!TextUtils.isEmpty(authNo) && body.lctrListMap.containsKey(authNo)) {
                    ResLctrList.LctrListBean bean = body.lctrListMap.get(authNo);
                    // Cleared before opening so a reload on returning from that course does not
                    // open it again.
                    authNo = null;
                    openCourse(bean);
                }
            }
        });
    }

    /**
     * Draws from app().lctrList, so it runs only after a reply has stored the list. onRowClicked
     * reaches it only from rows this method drew, and onBackPressed checks the list first.
     */
    private void showCourses() {
        ResLctrList list = app().lctrList;
        List<RowAdapter.Row> rows = new ArrayList<>();
        // With no filter set, there is one row per field, and its item is the relm code String
        // that onRowClicked turns into the relm filter.
        if (relm == null && TextUtils.isEmpty(tname) && TextUtils.isEmpty(relmName)) {
            for (String code : list.relmMap.keySet()) {
                ResLctrList.Relm field = list.relmMap.get(code);
                rows.add(RowAdapter.row(field.relmName, getString(R.string.lctr_field_detail, field.lctrCnt,
                        TextUtils.join(", ", field.tnameList)), null, code));
            }
        } else {
            for (ResLctrList.LctrListBean bean : list.lctrList) {
                // Each clause reads "filter set and mismatch", because && binds tighter than ||,
                // so a course must match every set filter. Example: with relm A and tname X, a
                // bean of relm A taught by Y is skipped.
                if (relm != null && !relm.equals(bean.relm)
                        || !TextUtils.isEmpty(tname) && !tname.equals(bean.tname)
                        || !TextUtils.isEmpty(relmName) && !relmName.equals(bean.relmName)) {
                    continue;
                }
                // The bean itself is the item, so a tap opens that course.
                rows.add(RowAdapter.row(bean.prodName, getString(R.string.lctr_course_detail, bean.tname,
                        bean.lctrPer, bean.cmpltCnt, bean.totCnt, bean.edate), null, bean));
            }
        }
        show(rows, R.string.lctr_empty);
    }

    /**
     * The downloaded courses of this app's site in the download database, latest download first.
     */
    private void showDownloads() {
        List<RowAdapter.Row> rows = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading a row throws. Grouping by course_id
        // counts each course's files, and relm_name and teacher_name are taken from one row of the
        // group.
        try (Cursor c = ContentDb.getInstance(MiMacStudyApp.context).rawQuery(ContentDb.CONTENTS_DB,
                "SELECT course_id, course_name, relm_name, teacher_name, COUNT(*) FROM file_info"
                        + " WHERE site_id=? GROUP BY course_id ORDER BY MAX(file_id) DESC", new String[]{SITE_ID})) {
            while (c.moveToNext()) {
                // Holds the id, the name, and relm and teacher joined by a slash. For example,
                // relm R and teacher T give "R/T", which becomes the tname extra of
                // DownloadedDetailActivity.
                String[] course = {c.getString(0), c.getString(1), c.getString(2) + "/" + c.getString(3)};
                rows.add(RowAdapter.row(course[1], getString(R.string.lctr_download_detail,
                        c.getString(2), c.getString(3), c.getInt(4)), null, course));
            }
        }
        show(rows, R.string.lctr_download_empty);
    }

    @Override
    public void onRowClicked(Object item) {
        // The item's type tells which list the row came from, as set in showCourses and
        // showDownloads.
        if (item instanceof String) {
            // Setting relm switches showCourses from field rows to that field's courses.
            relm = (String) item;
            showCourses();
        } else if (item instanceof ResLctrList.LctrListBean) {
            openCourse((ResLctrList.LctrListBean) item);
        } else if (item instanceof String[]) {
            String[] course = (String[]) item;
            Intent intent = new Intent(getActivity(), DownloadedDetailActivity.class);
            intent.putExtra("course-id", course[0]);
            intent.putExtra("prodName", course[1]);
            intent.putExtra("tname", course[2]);
            startScreen(intent);
        }
    }

    public void onBackPressed() {
        // Any filter counts, including a teacher or field given in the arguments.
        boolean filtered = relm != null || !TextUtils.isEmpty(tname) || !TextUtils.isEmpty(relmName);
        // Only a filtered server list goes back to the fields. The download box, a list not yet
        // loaded, or a signed-out member leads to the main screen's exit instead.
        if (!downloadBox && filtered && app().lctrList != null && MiMacStudyApp.isLogin) {
            // All three filters are cleared, so back from a teacher's courses lands on the fields
            // rather than on another filtered view.
            relm = null;
            tname = null;
            relmName = null;
            showCourses();
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onFinish();
        }
    }
}
