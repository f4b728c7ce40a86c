/*
 * load starts three independent requests: study time from the month's first day to today, the
 * D-day list, and today's memo. Each reply stores its part in a field and calls refresh, which
 * rebuilds every row from the fields, so the parts appear in whatever order the replies arrive.
 * Rows carry marker strings, D-day beans or page paths, and onRowClicked and onActionClicked
 * dispatch on these. Every change goes through send, which reloads all three parts once the server
 * accepts it.
 */
package fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.SettingActivity;
import com.ds.mimacstudy.smartnplayer.data.model.ResMemo;
import com.ds.mimacstudy.smartnplayer.network.gson.ResDday;
import com.ds.mimacstudy.smartnplayer.network.gson.mypage.ResMemoByDay;
import com.ds.mimacstudy.smartnplayer.network.gson.mypage.ResStudyTime;
import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import common.AppConfig;
import common.AppConstants;
import retrofit2.Call;

/**
 * The my-page tab: the member's study time this month, D-days (added with a date and a text,
 * deleted from their row), today's memo (written, changed or deleted), and the member's web pages.
 * The title bar's menu opens the settings.
 */
public class MyPageFragment extends TabFragment {

    /**
     * The member's pages, in the order of the mypage_menus labels.
     */
    private static final List<String> MENU_URLS = Arrays.asList(AppConstants.URL_CASH, AppConstants.URL_CART_LIST,
            AppConstants.URL_ORDER, AppConstants.URL_MSG, AppConstants.URL_QNA, AppConstants.URL_CSONLINE,
            AppConstants.URL_LCTR_EXTEND, AppConstants.URL_LCTR_REST, AppConstants.URL_CLOSE_LCTR,
            AppConstants.URL_REST_LCTR, AppConstants.URL_MYPAGE_PASS, AppConstants.URL_MYPAGE_PASS_BOOK);
    /**
     * Marker used as a row item. onRowClicked tests the markers before the generic String case,
     * which would otherwise open them as page paths.
     */
    private static final String ADD_DDAY = "add-dday";
    private static final String MEMO = "memo";

    /**
     * Date form used by the study time request.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
    /**
     * Compact date form used by the D-day and memo requests.
     */
    private final SimpleDateFormat dateNumFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);

    /**
     * Null until the first reply arrives; until then refresh leaves out the study time row.
     */
    private ResStudyTime studyTime;
    private List<ResDday.Data> ddays = new ArrayList<>();
    /**
     * Null when there is no memo today. It decides between insert and update, and whether the
     * delete word shows.
     */
    private ResMemoByDay.Data memo;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(R.string.title_mypage);
        menuText.setVisibility(View.VISIBLE);
        menuText.setText(R.string.mypage_setting);
        menuText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startScreen(new Intent(getActivity(), SettingActivity.class));
            }
        });
    }

    @Override
    void load() {
        Calendar today = Calendar.getInstance();
        // Cloned so that today keeps its day; only the day of month changes, and the time of day
        // is never formatted.
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        api().getTotalTime(dayFormat.format(first.getTime()), dayFormat.format(today.getTime())).enqueue(new Reply<ResStudyTime>() {
            @Override
            void onReply(ResStudyTime body) {
                if (!failed(body)) {
                    studyTime = body;
                    refresh();
                }
            }
        });
        api().getDdayList().enqueue(new Reply<ResDday>() {
            @Override
            void onReply(ResDday body) {
                if (!failed(body)) {
                    // A missing list becomes empty so refresh can iterate it.
                    ddays = body.data != null ? body.data : new ArrayList<>();
                    refresh();
                }
            }
        });
        api().getMemoByDay(dateNumFormat.format(today.getTime())).enqueue(new Reply<ResMemoByDay>() {
            @Override
            void onReply(ResMemoByDay body) {
                if (!failed(body)) {
                    memo = body.data;
                    refresh();
                }
            }
        });
        // Draws at once with the fields as they are. On a reload they still hold the last values
        // until the new replies replace them.
        refresh();
    }

    private void refresh() {
        List<RowAdapter.Row> rows = new ArrayList<>();
        // The list always starts with this header, so it is never empty and the empty text never
        // shows.
        rows.add(RowAdapter.header(getString(R.string.mypage_name, AppConfig.getInstance().getLoginName())));
        if (studyTime != null) {
            // totalTime is divided as seconds. Example: 5430 gives 90 minutes, shown as 1 hour and
            // 30 minutes.
            long minutes = studyTime.totalTime / 60;
            rows.add(RowAdapter.row(getString(R.string.mypage_study_time),
                    getString(R.string.mypage_study_time_detail, minutes / 60, minutes % 60, studyTime.lctrCnt), null, null));
        }
        rows.add(RowAdapter.header(getString(R.string.mypage_dday)));
        for (ResDday.Data dday : ddays) {
            // The delete word creates an action, and the bean as the item lets onActionClicked
            // delete this D-day.
            rows.add(RowAdapter.row(dday.contents, dday.dDayDate + " · " + dday.dDay,
                    getString(R.string.mypage_delete), dday));
        }
        rows.add(RowAdapter.row(getString(R.string.mypage_dday_add), null, null, ADD_DDAY));
        rows.add(RowAdapter.header(getString(R.string.mypage_memo)));
        // The memo row's item is always MEMO, so a tap edits or writes the memo; the delete word
        // shows only when a memo exists.
        rows.add(RowAdapter.row(memo != null ? memo.contents : getString(R.string.mypage_memo_empty), null,
                memo != null ? getString(R.string.mypage_delete) : null, MEMO));
        rows.add(RowAdapter.header(getString(R.string.mypage_menu)));
        String[] labels = getResources().getStringArray(R.array.mypage_menus);
        // Each label takes the path at the same index, so MENU_URLS must be at least as long as
        // mypage_menus or get throws.
        for (int i = 0; i < labels.length; i++) {
            rows.add(RowAdapter.row(labels[i], null, null, MENU_URLS.get(i)));
        }
        show(rows, R.string.tab_server_error);
    }

    @Override
    public void onRowClicked(Object item) {
        if (ADD_DDAY.equals(item)) {
            // Starts the picker at today. The month it returns is zero-based like Calendar's, so
            // it goes into set unchanged.
            final Calendar date = Calendar.getInstance();
            new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
                date.set(year, month, day);
                // The D-day is sent only after a non-blank text, so cancelling either dialog sends
                // nothing.
                askText(R.string.mypage_dday_add, "", text -> send(api().insertDday(dateNumFormat.format(date.getTime()), text)));
            }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
        } else if (MEMO.equals(item)) {
            // Captured at the tap so the memo is filed under that day.
            final String today = dateNumFormat.format(Calendar.getInstance().getTime());
            // The memo field is read when OK is pressed: an existing memo is updated by its idx,
            // otherwise a new one is inserted.
            askText(R.string.mypage_memo, memo != null ? memo.contents : "", text -> send(memo != null
                    ? api().updateMemo(memo.idx, text, today) : api().insertMemo(today, text)));
        } else if (item instanceof String) {
            // Any other String is a page path from MENU_URLS, opened with the configured protocol
            // in front.
            openWeb(AppConfig.getInstance().getUrlProtocol() + item);
        }
    }

    @Override
    public void onActionClicked(Object item) {
        if (item instanceof ResDday.Data) {
            send(api().deleteDday(((ResDday.Data) item).idx));
        } else if (MEMO.equals(item) && memo != null) {
            send(api().deleteMemo(memo.idx));
        }
    }

    private interface TextListener {
        void onText(String text);
    }

    /**
     * Prefills the field with the current value. The trimmed text reaches the listener only if it
     * is not blank, and Cancel does nothing.
     */
    private void askText(int titleRes, String text, final TextListener listener) {
        final EditText edit = new EditText(requireContext());
        edit.setText(text);
        new AlertDialog.Builder(requireContext())
                .setTitle(titleRes)
                .setView(edit)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String value = edit.getText().toString().trim();
                    if (!TextUtils.isEmpty(value)) {
                        listener.onText(value);
                    }
                })
                .show();
    }

    /**
     * Sends a memo or D-day change and reloads the tab once the server has it.
     */
    private void send(Call<ResMemo> call) {
        call.enqueue(new Reply<ResMemo>() {
            @Override
            void onReply(ResMemo body) {
                if (!failed(body)) {
                    // Reloads all three parts, so refresh shows the server's state rather than a
                    // local edit.
                    load();
                }
            }
        });
    }
}
