/*
 * Shows one seven-day window of the member's study history. load() works out the window from
 * weeksBack, shows its dates in the bar and asks the server for history in that range. The reply
 * is turned into rows, with a header row placed before each run of items that share a calendar
 * day. The prev and next buttons change weeksBack and call load() again. A row click finds the
 * lecture's course in the app's cached lecture list or, failing that, with one more server call,
 * and opens it.
 */
package fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResMyHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The timeline tab: the lectures that the member studied in one week, by day, newest first; the
 * bar under the title steps a week back or forward. A lecture opens its course's lecture list.
 */
public class TimelineFragment extends TabFragment {

    /**
     * One formatter per fragment; it gives the yyyy-MM-dd strings that are both sent as the query
     * range and shown in the bar.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
    /**
     * Weeks back from the week that ends today.
     */
    private int weeksBack = 0;
    /**
     * Shows the range: set before the request, then replaced by the server's own display strings
     * when the reply has both.
     */
    private TextView weekText;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(R.string.title_timeline);
        view.findViewById(R.id.tab_bar_layout).setVisibility(View.VISIBLE);
        weekText = view.findViewById(R.id.tab_bar_tv);
        // Prev has no lower limit, so each tap moves one more week into the past.
        view.findViewById(R.id.tab_prev_tv).setOnClickListener(v -> {
            weeksBack++;
            load();
        });
        view.findViewById(R.id.tab_next_tv).setOnClickListener(v -> {
            // Next stops at weeksBack 0, so the window never ends after today.
            if (weeksBack > 0) {
                weeksBack--;
                load();
            }
        });
    }

    @Override
    void load() {
        // The window ends today minus 7 * weeksBack days and starts six days earlier, both days
        // included. For example, weeksBack 1 gives a range from 13 days ago to 7 days ago.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, -7 * weeksBack);
        // Cloned so that moving start back does not also move end.
        Calendar start = (Calendar) end.clone();
        start.add(Calendar.DATE, -6);
        final String from = dayFormat.format(start.getTime());
        final String to = dayFormat.format(end.getTime());
        weekText.setText(from + " ~ " + to);
        api().myHistory(from, to).enqueue(new Reply<ResMyHistory>() {
            @Override
            void onReply(ResMyHistory body) {
                if (failed(body)) {
                    return;
                }
                // Both server strings must be present; otherwise the range computed on the device
                // stays in the bar.
                if (body.startWeekDisplay != null && body.endWeekDisplay != null) {
                    weekText.setText(body.startWeekDisplay + " ~ " + body.endWeekDisplay);
                }
                List<RowAdapter.Row> rows = new ArrayList<>();
                // The date of the last header added. A new header is added whenever an item's date
                // differs from it, so items are grouped only as far as the server returns them
                // side by side.
                String day = null;
                // A null list counts as empty, which makes show() display the empty message.
                for (ResMyHistory.LctrList item : body.lctrList != null ? body.lctrList : new ArrayList<ResMyHistory.LctrList>()) {
                    // The first ten characters of regdate, the date part when it starts with
                    // yyyy-MM-dd. A null regdate gives "", so such items gather under an empty
                    // header.
                    String date = item.regdate == null ? "" : item.regdate.substring(0, Math.min(10, item.regdate.length()));
                    if (!date.equals(day)) {
                        day = date;
                        rows.add(RowAdapter.header(date));
                    }
                    // Characters 11 to 16 are the HH:mm part of a "yyyy-MM-dd HH:mm..." value; a
                    // shorter or null value gives an empty time.
                    String time = item.regdate != null && item.regdate.length() >= 16 ? item.regdate.substring(11, 16) : "";
                    // The history item itself is the row's payload, which onRowClicked casts back
                    // to ResMyHistory.LctrList.
                    rows.add(RowAdapter.row(item.mvptName, getString(R.string.timeline_detail, time, item.prodName, item.tname),
                            null, item));
                }
                show(rows, R.string.timeline_empty);
            }
        });
    }

    /**
     * Opens the course of a studied lecture, from app.lctrList or else asked of the server.
     */
    @Override
    public void onRowClicked(Object item) {
        final ResMyHistory.LctrList history = (ResMyHistory.LctrList) item;
        // The app's cached lecture list, keyed by authNo; when it already holds the course, no
        // request is made.
        ResLctrList all = app().lctrList;
        if (all != null && all.lctrListMap.containsKey(history.authNo)) {
            openCourse(all.lctrListMap.get(history.authNo));
            return;
        }
        // Otherwise the course is asked for by authNo alone and the first course returned is
        // opened; a failed or empty reply leaves the screen as it is.
        api().myLctrList(null, null, history.authNo).enqueue(new Reply<ResLctrList>() {
            @Override
            void onReply(ResLctrList body) {
                if (!failed(body) && body.lctrList != null && !body.lctrList.isEmpty()) {
                    openCourse(body.lctrList.get(0));
                }
            }
        });
    }
}
