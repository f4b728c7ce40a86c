/*
 * Lists the signed-in member's pending download requests and shows a live percent for each one.
 * loadRequests reads the rows into requests and redraws; it runs on every resume and whenever a
 * DownloadHelper state broadcast arrives. The tick runnable only redraws, and each bind asks
 * DownloadHelper for the row's percent, so percent updates need no database read. The receiver and
 * the tick are set up in onResume and removed in onPause, so neither runs while the screen is
 * hidden.
 */
package com.ds.mimacstudy.smartnplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import common.AppConfig;
import db.ContentDb;
import download.DownloadHelper;
import logging.Logger;

/**
 * The member's downloads that are asked for and not stored yet (download_req_info), oldest first,
 * as download.DownloadHelper works through them: the one being received with its percent, the
 * others waiting. The list is read again when DownloadHelper reports a start or a stored lecture,
 * and the percent every second while the screen is shown.
 */
public class DownloadingActivity extends AppCompatActivity {

    /**
     * Milliseconds between two redraws of the list.
     */
    private static final long REFRESH_INTERVAL = 1000;

    /**
     * Bound to the main looper, so the tick runs on the UI thread, where notifyDataSetChanged is
     * allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written only by loadRequests and read by the adapter; both run on the main thread.
     */
    private final List<Request> requests = new ArrayList<>();
    private RequestAdapter adapter;
    private TextView emptyTv;

    /** One row of download_req_info. */
    private static class Request {
        int id;
        String lectureName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or requestFeature throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_downloading);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        emptyTv = (TextView) findViewById(R.id.empty_tv);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.downloading_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RequestAdapter();
        recycler.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DownloadHelper.ACTION_DOWNLOAD_STATE);
        // From API 33 a receiver registered at runtime must say whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to this app's broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateReceiver, filter);
        }
        // Reloading here means a request that finished while the screen was paused is gone before
        // the first tick.
        loadRequests();
        handler.postDelayed(tick, REFRESH_INTERVAL);
    }

    @Override
    public void onPause() {
        // Pairs with postDelayed in onResume. Without it the tick would keep posting itself after
        // the screen has left.
        handler.removeCallbacks(tick);
        unregisterReceiver(stateReceiver);
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out_right);
    }

    public void onBackBtn(View view) {
        onBackPressed();
    }

    private void loadRequests() {
        // The list is cleared first, so rows from an earlier load never survive a failed query.
        requests.clear();
        String sql = "SELECT file_id, lecture_name FROM download_req_info WHERE site_id=? and user_id=? ORDER BY file_id";
        // site_id is fixed here, and user_id is the signed-in member's login id.
        String[] args = new String[]{"59", AppConfig.getInstance().getLoginId()};
        try (Cursor cursor = ContentDb.getInstance(MiMacStudyApp.context).rawQuery(ContentDb.REQUEST_DB, sql, args)) {
            while (cursor.moveToNext()) {
                Request request = new Request();
                request.id = cursor.getInt(0);
                request.lectureName = cursor.getString(1);
                requests.add(request);
            }
        } catch (Exception e) {
            Logger.e("ID-DOWNLOADING " + e);
        }
        ((TextView) findViewById(R.id.count_tv)).setText(String.valueOf(requests.size()));
        emptyTv.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            // The runnable posts itself again, so the single post in onResume keeps a refresh
            // every second until onPause removes it.
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any state broadcast causes a full reread; for example, a lecture that has been
            // stored drops out of the list.
            loadRequests();
        }
    };

    private class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.RequestHolder> {

        @Override
        public int getItemCount() {
            return requests.size();
        }

        @Override
        public RequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RequestHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloading, parent, false));
        }

        @Override
        public void onBindViewHolder(RequestHolder holder, int position) {
            Request request = requests.get(position);
            holder.titleTv.setText(request.lectureName);
            // A negative value means the file is not being received yet, so the row shows as
            // waiting and has no bar. A value from 0 to 100 shows the bar at that value.
            int percent = DownloadHelper.getInstance().getProgress(request.id);
            if (percent >= 0) {
                holder.stateTv.setText(getString(R.string.downloading_percent, percent));
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
            } else {
                holder.stateTv.setText(R.string.downloading_waiting);
                holder.progressBar.setVisibility(View.GONE);
            }
        }

        class RequestHolder extends RecyclerView.ViewHolder {
            final TextView titleTv;
            final TextView stateTv;
            final ProgressBar progressBar;

            RequestHolder(View view) {
                super(view);
                // The row layout item_downloading reuses the crclm view ids.
                titleTv = (TextView) view.findViewById(R.id.crclm_title_tv);
                stateTv = (TextView) view.findViewById(R.id.crclm_status_tv);
                progressBar = (ProgressBar) view.findViewById(R.id.crclm_progress);
            }
        }
    }
}
