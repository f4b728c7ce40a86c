/*
 * Shows one lecture's detail screen: header info, a lesson (curriculum) list, favorite and
 * video-quality toggles, attachment downloads, and entry points to Q&A, reviews, bookmarks and
 * bulk downloads. onCreate reads the lecture from the intent bundle and builds the views, and each
 * onResume schedules makeCrclmList. That response is stored on the shared application object and
 * drawn by refreshCrclmList, which builds CrclmAdapter on the first successful load and only
 * updates it afterwards. Tapping a lesson goes through launchPlayerScheme, which applies the Wi-Fi
 * rules and then streams (requestStreaming, playStream) or plays or downloads a local file
 * (playContents, callPlayer, playLocalFile); a resume prompt returns through onDialog. Attachments
 * come from each lesson's file list, are fetched with the system DownloadManager, and are unzipped
 * by a completion receiver that then refreshes the open attachment dialog.
 */
package com.ds.mimacstudy.smartnplayer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.cdn.IntroPlayerFragmentActivity;
import com.ds.mimacstudy.smartnplayer.cdn.SmartPlayerFragmentActivity;
import com.ds.mimacstudy.smartnplayer.network.gson.Bean;
import com.ds.mimacstudy.smartnplayer.network.gson.ResCrclmList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResFvLctr;
import com.ds.mimacstudy.smartnplayer.permission.MiMacPermission;
import com.ds.mimacstudy.smartnplayer.view.CheckableFrameLayout;
import com.ds.mimacstudy.smartnplayer.view.CheckableRadioFrameLayout;
import com.ds.mimacstudy.smartnplayer.view.DividerDecoration;
import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;
import com.ds.mimacstudy.smartnplayer.zone.IndexItem;
import com.ds.mimacstudy.smartnplayer.zone.AppUtils;
import com.ds.mimacstudy.smartnplayer.zone.ConfirmDialog;
import com.ds.mimacstudy.smartnplayer.zone.OrientationHelper;
import com.ds.mimacstudy.smartnplayer.zone.PlayListListener;
import com.ds.mimacstudy.smartnplayer.zone.StringUtils;
import com.ds.mimacstudy.smartnplayer.zone.ZoneDialogListener;
import com.google.android.material.appbar.AppBarLayout;

import adapter.CrclmAdapter;
import db.ContentDb;
import model.ContentFileInfo;
import dialogs.AttachInfoDialog;
import dialogs.BookDialog;
import dialogs.BookmarkDialog;
import dialogs.DownloadDialog;
import download.DownloadHelper;
import drm.ErrorCode;
import content.ContentInfo;
import content.CustomerInfo;
import logging.Logger;
import model.CrclmItem;
import model.LctrItem;
import permission.PermissionListener;
import player.PlayData;
import settings.NativeSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AnimUtil;
import common.AppConfig;
import common.AppConstants;
import common.FileUtils;
import util.NetworkUtils;

public class LctrListDetailActivity extends AppCompatActivity implements ZoneDialogListener, PlayListListener {
    /**
     * Set to this activity in onCreate, so other classes can reach the most recently created
     * instance through a static reference.
     */
    public static Context mContext;
    public static final String PARAM_REQDATA = "reqData";
    public static final String ACTION_DOWNLOADING = "com.ds.mimacstudy.smartnplayer.action.downloading";
    public static final String ARG_PLAY_DATA = "playData";
    public static final String ARG_CRCLM_LIST = "crclmList";
    public static final String ARG_CRCLM_INDEX = "crclmIndex";
    public static final String ARG_PROD_NAME = "prodName";
    public static final String ARG_LCTR_BUNDLE = "lctrBundle";
    public static final String ARG_LCTR_INFO = "lctrInfo";
    private View bottomLayout;
    private Button paymentBtn;
    private CheckableFrameLayout favorBtn;
    private TextView downloadCnt;
    private TextView menuDownloadCnt;
    private RecyclerView crclmRecycler;
    private CrclmAdapter crclmAdapter;
    /**
     * True from onCreate until the first successful lesson-list response. It makes that response
     * build the adapter, and later responses only refresh it. If the first request fails, the flag
     * stays true, so the next response still builds the adapter.
     */
    private boolean firstLoad = false;
    /**
     * Index of the lesson to scroll to after the first load, or -1 when the lecture carries no
     * lesson number to jump to. It is recomputed in refreshCrclmList.
     */
    private int expandPosition = -1;

    private CheckableRadioFrameLayout qualityNormalCbox;
    private CheckableRadioFrameLayout qualityHdCbox;

    private AlertDialog attachDialog;
    private RecyclerView attachRecycler;
    private AttachAdapter attachAdapter;

    private LctrItem lctrInfo;
    private MiMacStudyApp app;
    /**
     * Adapter position of the lesson last sent to the player. playStream passes it to the player
     * as ARG_CRCLM_INDEX.
     */
    private int selectedIndex;

    private ContentDb contentDb;
    /**
     * Raw list of CrclmItem built from the latest lesson-list response. playStream hands it to the
     * player as a parcelable list, so its elements must stay Parcelable.
     */
    private ArrayList crclmList = new ArrayList();
    /**
     * Playback data for the lesson being played. It is filled either by the streaming response or
     * by playContents from a local file record, and it is read by playStream, playLocalFile and
     * the resume branch of onDialog. It survives recreation through onSaveInstanceState.
     */
    private PlayData playData = null;

    private View topLayout;
    private View leftLayout;
    private View btnLayout;
    private View downloadingLayout;
    private ImageView waitProgress;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    /**
     * Binds every view and listener. onCreate must set lctrInfo before this runs, because the
     * favorite state and header texts are read from it here.
     */
    private void initViews() {
        this.waitProgress = (ImageView) findViewById(R.id.wait_progress);
        findViewById(R.id.focus_mode_btn).setOnClickListener(this.clickListener);
        this.favorBtn = (CheckableFrameLayout) findViewById(R.id.favor_btn);
        // The saved favorite state is applied before the listener is attached, so restoring it
        // does not send a favorite request to the server.
        this.favorBtn.setChecked(this.lctrInfo.favor);
        this.favorBtn.setOnCheckedChangeListener(this.favorCheckedListener);
        ((TextView) findViewById(R.id.relm_tv)).setText(this.lctrInfo.relmName);
        ((TextView) findViewById(R.id.tname_tv)).setText(this.lctrInfo.tname);
        ((TextView) findViewById(R.id.prodname_tv)).setText(this.lctrInfo.prodName);
        findViewById(R.id.qna_btn).setOnClickListener(this.clickListener);
        findViewById(R.id.review_btn).setOnClickListener(this.clickListener);
        findViewById(R.id.attach_btn).setOnClickListener(this.clickListener);
        findViewById(R.id.bookmark_btn).setOnClickListener(this.clickListener);
        findViewById(R.id.menu_download_btn).setOnClickListener(this.clickListener);

        this.qualityNormalCbox = (CheckableRadioFrameLayout) findViewById(R.id.quality_normal_cbox);
        this.qualityNormalCbox.setOnCheckedChangeListener(this.qualityCheckedListener);
        this.qualityHdCbox = (CheckableRadioFrameLayout) findViewById(R.id.quality_hd_cbox);
        this.qualityHdCbox.setOnCheckedChangeListener(this.qualityCheckedListener);
        // The selected quality box mirrors the global HD setting. onQualityChanged writes any
        // later user choice back to that same setting.
        if (AppConfig.getInstance().isHd()) {
            this.qualityHdCbox.setChecked(true);
        } else {
            this.qualityNormalCbox.setChecked(true);
        }

        this.bottomLayout = findViewById(R.id.bottom_layout);
        this.paymentBtn = (Button) findViewById(R.id.payment_btn);
        this.paymentBtn.setOnClickListener(this.clickListener);
        findViewById(R.id.status_btn).setOnClickListener(this.clickListener);

        this.downloadingLayout = findViewById(R.id.downloading_layout);
        this.downloadCnt = (TextView) findViewById(R.id.download_cnt);
        this.menuDownloadCnt = (TextView) findViewById(R.id.menu_download_cnt);

        this.crclmRecycler = (RecyclerView) findViewById(R.id.crclm_recycler);
        // Row heights vary, for example with expanded rows or two grid columns, so the list is not
        // declared fixed-size.
        this.crclmRecycler.setHasFixedSize(false);
        float paddingZero = getResources().getDimension(R.dimen.crclm_line_padding);
        float lineHeight = getResources().getDimension(R.dimen.crclm_line_height);
        int lineColor = getResources().getColor(R.color.crclm_line);
        DividerDecoration dividerDecoration  = new DividerDecoration(paddingZero, lineHeight, lineColor);
        this.crclmRecycler.addItemDecoration(dividerDecoration);

        this.topLayout = findViewById(R.id.top_layout);
        this.leftLayout = findViewById(R.id.left_layout);
        this.btnLayout = findViewById(R.id.btn_layout);

        // This runs last because it needs topLayout, leftLayout, btnLayout and the recycler, which
        // are all assigned above.
        applyOrientationLayout(getResources().getConfiguration());
    }

    /**
     * Switches between two arrangements. Landscape places the info panel and the button panel side
     * by side with a two-column lesson grid. Portrait stacks them with a single-column list. A new
     * layout manager is created on each call and kept in a field so refreshCrclmList can scroll
     * it.
     */
    private void applyOrientationLayout(Configuration configuration) {
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) this.leftLayout.getLayoutParams();
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) this.btnLayout.getLayoutParams();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.padding_view).setVisibility(View.GONE);
            // Two columns, so in landscape a scroll target at position 5 sits in the third row of
            // the grid.
            this.gridLayoutManager = new GridLayoutManager(this, 2);
            this.crclmRecycler.setLayoutManager(this.gridLayoutManager);

            ((LinearLayout) this.topLayout).setOrientation(LinearLayout.HORIZONTAL);
            // Each panel takes half the horizontal row. In portrait the weight goes back to 1
            // because the panels are stacked vertically.
            leftParams.weight = 0.5f;
            btnParams.weight = 0.5f;
        } else {
            findViewById(R.id.padding_view).setVisibility(View.VISIBLE);
            this.linearLayoutManager = new LinearLayoutManager(this);
            this.crclmRecycler.setLayoutManager(this.linearLayoutManager);

            ((LinearLayout) this.topLayout).setOrientation(LinearLayout.VERTICAL);
            leftParams.weight = 1f;
            btnParams.weight = 1f;
        }
        // The changed params are set again so the new weights are applied to the views.
        this.leftLayout.setLayoutParams(leftParams);
        this.btnLayout.setLayoutParams(btnParams);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, so any exception here is
     * swallowed. A destroy that follows a failed registration therefore still completes.
     */
    private void unregisterStateReceiver() {
        try {
            MiMacStudyApp.context.unregisterReceiver(this.stateReceiver);
        } catch (Exception e) {
        }
    }

    private void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ds.mimacstudy.smartnplayer.DownloadStateReceiver");
        // Flag value 4 is Context.RECEIVER_NOT_EXPORTED. The download-state broadcast is therefore
        // received only from this app.
        registerReceiver(this.stateReceiver, intentFilter, 4);
    }

    private void registerDownloadCompleteReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        // Flag value 2 is Context.RECEIVER_EXPORTED. This receiver accepts the DOWNLOAD_COMPLETE
        // broadcast sent for DownloadManager jobs.
        registerReceiver(this.downloadCompleteReceiver, intentFilter, 2);
    }

    private void unregisterDownloadCompleteReceiver() {
        try {
            MiMacStudyApp.context.unregisterReceiver(this.downloadCompleteReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Updates two badges: the total queued download requests for this user, and the count for this
     * lecture alone. It runs on resume and on each download-state broadcast. Any exception, such
     * as a view not yet bound, is swallowed, so the badges keep their old values.
     */
    private void refreshDownloadCount() {
        try {
            int count = countDownloadRequests();
            Logger.v("ID-1020 refreshDownloadCnt:" + count);
            // When the badge appears from GONE, the whole downloading layout pops in. When it is
            // already visible, only the number pulses. A count of 0 hides the layout.
            if (count > 0) {
                this.downloadCnt.setText("" + count);
                if (this.downloadingLayout.getVisibility() == View.GONE) {
                    this.downloadingLayout.setVisibility(View.VISIBLE);
                    AnimUtil.startScaleXYAnimation(this.downloadingLayout, true);
                } else {
                    AnimUtil.startScaleXYAnimation(this.downloadCnt, true);
                }
            } else {
                this.downloadingLayout.setVisibility(View.GONE);
            }

            // The course key is pid and authNo joined by an underscore, for example pid 123 and
            // authNo 45 give "123_45". hasPendingDownload and findDownloadedFileId use the same
            // key.
            int courseRequestCount = countCourseDownloadRequests(this.lctrInfo.pid + "_" +this.lctrInfo.authNo);
            if (courseRequestCount > 0) {
                this.menuDownloadCnt.setText("" + courseRequestCount);
                this.menuDownloadCnt.setVisibility(View.VISIBLE);
                AnimUtil.startScaleXYAnimation(this.menuDownloadCnt, true);
            } else {
                // INVISIBLE rather than GONE keeps the menu button's layout stable when the badge
                // is hidden.
                this.menuDownloadCnt.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts rows in the request database for this site and login id. It returns 0 when the cursor
     * is empty or the query throws; the try block also catches a failure to close a null cursor.
     */
    private int countDownloadRequests() {
        String selectQuery = "SELECT count(*) FROM download_req_info WHERE site_id=? and user_id=?";
        String[] args = new String[]{"59", AppConfig.getInstance().getLoginId()};
        int count = 0;
        try {
            Cursor cursor = this.contentDb.rawQuery("cdndownload.request.db", selectQuery, args);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Same count as countDownloadRequests, narrowed to one course key. refreshDownloadCount uses
     * it for the per-lecture menu badge.
     */
    private int countCourseDownloadRequests(String course_id) {
        String selectQuery = "SELECT count(*) FROM download_req_info WHERE site_id=? and user_id=? and course_id=?";
        String[] args = new String[]{"59", AppConfig.getInstance().getLoginId(), course_id};

        int count = 0;
        try {
            Cursor cursor = this.contentDb.rawQuery("cdndownload.request.db", selectQuery, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * One listener for all header and footer buttons, dispatched by view id. Ids not listed below
     * are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.focus_mode_btn) {
                Intent intent = new Intent(LctrListDetailActivity.this, FocusActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            } else if (id == R.id.qna_btn) {
                // The Q&A page URL is the protocol prefix plus a format pattern filled with the
                // teacher code. The review URL below fills authNo, relm, tcd and pid in that
                // order.
                String url = String.format(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_LCTR_QNA, lctrInfo.tcd);
                startWebview(url);
            } else if (id == R.id.review_btn) {
                String url = String.format(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_LCTR_REVIEW, lctrInfo.authNo, lctrInfo.relm, lctrInfo.tcd, lctrInfo.pid);
                startWebview(url);
            } else if (id == R.id.status_btn) {
                Intent intent = new Intent(LctrListDetailActivity.this, DownloadingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            } else if (id == R.id.attach_btn) {
                if (crclmAdapter != null) {
                    // On API 33 and above, the attachment list opens directly. Older versions
                    // first request WRITE_EXTERNAL_STORAGE through requestAttachPermission.
                    if (Build.VERSION.SDK_INT >= 33) {
                        buildAttachDialog(crclmAdapter.getItems());
                    } else {
                        requestAttachPermission(crclmAdapter.getItems());
                    }
                }
            } else if (id == R.id.payment_btn) {
                // The book dialog opens only after a lesson-list response has been stored and it
                // contains a book list. A tap before the first load does nothing.
                if (app.crclmList != null) {
                    if (app.crclmList.bookList != null) {
                        BookDialog dialog = BookDialog.newInstance(lctrInfo.prodName, app.crclmList.bookList);
                        dialog.show(getSupportFragmentManager(), dialog.getTag());
                    }
                }
            } else if (id == R.id.bookmark_btn) {
                // The dialog gets a callback that re-applies the global quality setting to the two
                // quality boxes when it reports back.
                BookmarkDialog dialog = BookmarkDialog.newInstance(lctrInfo, () -> selectQuality());
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            } else if (id == R.id.menu_download_btn) {
                if (app.crclmList != null) {
                    if (app.crclmList.crclmList != null) {
                        // Lectures whose downYn is not "Y" get a toast instead of the download
                        // dialog.
                        if ("Y".equalsIgnoreCase(app.crclmList.lctrInfo.downYn)) {
                            DownloadDialog dialog = DownloadDialog.newInstance(lctrInfo, app.crclmList.crclmList, () -> resetQuality());
                            dialog.show(getSupportFragmentManager(), dialog.getTag());
                        } else {
                            Toast.makeText(LctrListDetailActivity.this, "해당 강좌는 다운로드를 제공하지 않습니다.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

        // Checks the box that matches AppConfig's HD flag. onQualityChanged then unchecks the
        // other box.
        private void selectQuality() {
            if (AppConfig.getInstance().isHd()) {
                qualityHdCbox.setChecked(true);
            } else {
                qualityNormalCbox.setChecked(true);
            }
        }

        // Same re-sync as selectQuality, used as the download dialog's callback.
        private void resetQuality() {
            if (AppConfig.getInstance().isHd()) {
                qualityHdCbox.setChecked(true);
            } else {
                qualityNormalCbox.setChecked(true);
            }
        }
    };

    /**
     * Sends the favorite toggle to the server at once, showing the new state before the reply
     * arrives. On an HTTP error, a server-reported error or a network failure, the box is set back
     * to its previous state. On success, the cached lecture lists on the application object are
     * updated too.
     */
    private CheckableFrameLayout.OnCheckedChangeListener favorCheckedListener = new CheckableFrameLayout.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckableFrameLayout checkableFrameLayout, final boolean checked) {
            // The server expects "Y" to add and "N" to remove.
            String favorYn = checked ? "Y" : "N";
            String authNo = "";
            try {
                authNo =  lctrInfo.authNo;
            } catch (Exception e) {
            }
            // With no authNo, no request is sent and the box simply keeps the user's toggle.
            if (!TextUtils.isEmpty(authNo)) {
                app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).fvMyLctrProcessApi(lctrInfo.authNo, favorYn).enqueue(new Callback<ResFvLctr>() {
                    @Override
                    public void onResponse(Call<ResFvLctr> call, Response<ResFvLctr> response) {
                        String errMsg;
                        // A null or unsuccessful HTTP response reverts the box immediately,
                        // without reading the body.
                        if (response == null || !response.isSuccessful()) {
                            checkableFrameLayout.setCheckedNoAct(!checked);
                            Toast.makeText(MiMacStudyApp.context, "Error", Toast.LENGTH_LONG).show();
                            return;
                        }
                        ResFvLctr data = response.body();
                        if (data != null) {
                            // errorYn "N" means success. The message reads added or removed
                            // depending on the new state.
                            if ("N".equalsIgnoreCase(data.errorYn)) {
                                String strYn = checked ? "추가" : "해제";
                                errMsg = String.format("즐겨찾기가 %s되었습니다.", strYn);
                                Toast.makeText(MiMacStudyApp.context, errMsg, Toast.LENGTH_LONG).show();
                                lctrInfo.favor = checked;
                                // 정보 갱신
                                try {
                                    // A cached list may not contain this lecture. The null-entry
                                    // exception is caught so one missing entry does not stop the
                                    // other list from updating.
                                    if (app.lctrList != null) {
                                        app.lctrList.lctrListMap.get(lctrInfo.authNo).favor = checked;
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    if (app.favorLctrList != null) {
                                        app.favorLctrList.lctrListMap.get(lctrInfo.authNo).favor = checked;
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                // Server-side rejection: the box reverts, then the structured
                                // error state is shown if present, otherwise the raw code and
                                // message.
                                checkableFrameLayout.setCheckedNoAct(!checked);
                                try {
                                    Bean.ErrorStateBean errorState = data.errorState;
                                    if (errorState != null) {
                                        showErrorState(errorState);
                                    } else {
                                        Toast.makeText(MiMacStudyApp.context, String.format("[%s]%s", data.errorCd, data.errorMsg), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Log.e("ID-ERROR", "makeLctrList:" + e.toString());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResFvLctr> call, Throwable e) {
                        checkableFrameLayout.setCheckedNoAct(!checked);
                        if (NetworkUtils.isNeworkConnected(MiMacStudyApp.context)) {
                            Toast.makeText(MiMacStudyApp.context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Both quality boxes share this listener; the work is done in onQualityChanged.
     */
    private CheckableRadioFrameLayout.OnCheckedChangeListener qualityCheckedListener = (layout, checked) -> onQualityChanged(layout, checked);

    /**
     * Bolds the label of the checked box and un-bolds the unchecked one. For a check it also
     * unchecks the other box, so the pair acts as a radio group, and stores the choice globally
     * and in the adapter. The uncheck that this triggers on the other box only changes its
     * typeface.
     */
    private void onQualityChanged(CheckableRadioFrameLayout layout, boolean checked) {
        try {
            // The label is found as an AppCompatCheckBox child of the frame. Errors while styling
            // are logged and do not block the quality change below.
            for (int i = 0; i < layout.getChildCount(); i++) {
                View view = layout.getChildAt(i);
                if (view instanceof AppCompatCheckBox) {
                    Logger.v("ID-0705 mQualityCheckedListener:" + checked);
                    if (checked) {
                        ((AppCompatCheckBox) view).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        ((AppCompatCheckBox) view).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }
        } catch (Exception e) {
            Logger.v("ID-0705 mQualityCheckedListener:"  + e);
        }
        if (checked) {
            boolean isHd;
            final int id = layout.getId();
            // Example: checking the normal box stores isHd=false and unchecks the HD box. That
            // uncheck reaches this method with checked=false and only restyles.
            if (id == R.id.quality_normal_cbox) {
                isHd = false;
                this.qualityHdCbox.setChecked(false);
            } else if (id == R.id.quality_hd_cbox) {
                isHd = true;
                this.qualityNormalCbox.setChecked(false);
            } else {
                // An unexpected layout id falls back to HD.
                isHd = true;
            }
            AppConfig.getInstance().setHd(isHd);
            if (this.crclmAdapter != null) {
                this.crclmAdapter.setQuality(isHd);
            }
        }
    }

    /**
     * Callbacks from the lesson list rows: play one lesson, or show the attachments of one lesson.
     */
    private CrclmAdapter.ActionListener actionListener = new CrclmAdapter.ActionListener() {
        @Override
        public void onPlayClicked(int position) {
            // 그냥 재생만 한다.
            ResCrclmList.CrclmListBean info = crclmAdapter.getItem(position);
            // The HD box decides both the quality letter and the URL: "H" uses downHUrl and "L"
            // uses downUrl. That URL later becomes the file name matched against the local
            // download tables.
            String quality = qualityHdCbox.isChecked() ? "H" : "L";
            String url = "L".equalsIgnoreCase(quality) ? info.downUrl : info.downHUrl;
            selectedIndex = position;
            // Row taps always use mode "S", which goes down the streaming branch of
            // launchPlayerScheme.
            launchPlayerScheme("S", quality, info.mid, position, url);
        }

        @Override
        public void onAttachClicked(int position) {
            ResCrclmList.CrclmListBean info = crclmAdapter.getItem(position);
            // Wraps the single lesson in a list so the same attachment builder used for all
            // lessons can be reused.
            List list = new ArrayList();
            list.add(info);
            if (Build.VERSION.SDK_INT >= 33) {
                buildAttachDialog(list);
            } else {
                requestAttachPermission(list);
            }
        }
    };

    /**
     * Asks whether to resume from the saved position. Type 5 routes the answer to onDialog case 5,
     * and code is passed through unchanged: 0 means streaming, 1 means local playback. Nothing is
     * shown while the activity is finishing, because a fragment transaction then would fail.
     */
    private void showContinueDialog(String title, int code) {
        try {
            if (isFinishing()) {
                return;
            }
            String modTitle = String.format(getResources().getString(R.string.dialog_message_continue_yes_no), title);
            ConfirmDialog dialog = ConfirmDialog.getInstance(5, code, modTitle, this, true);
            dialog.show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        } catch (Exception ignored) {
        }
    }

    /**
     * EXP_NOT_LOGIN shows a non-cancelable login prompt. Any other code shows the server message
     * as a toast. In both cases this screen closes.
     */
    private void showErrorState(Bean.ErrorStateBean errorState) {
        try {
            if ("EXP_NOT_LOGIN".equalsIgnoreCase(errorState.code)) {
                final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.alert_one_button, (ViewGroup) findViewById(R.id.alert_layout));
                ((TextView) dialogView.findViewById(R.id.alert_message)).setText(getString(R.string.do_login_msg));
                // 확인
                TextView ok = (TextView) dialogView.findViewById(R.id.ok);
                ok.setText("확인");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Uses the main screen's login flow when its static context holds a
                        // MainActivity. If the cast or call throws, LoginActivity is opened with
                        // auto-login turned off.
                        try {
                            ((MainActivity) MainActivity.mContext).doLogin();
                        } catch (Exception e) {
                            Intent intent = new Intent(LctrListDetailActivity.this, LoginActivity.class);
                            intent.putExtra("need_auto_login", false);
                            startActivity(intent);
                        }
                        finish();
                    }
                });
                dialog.setView(dialogView);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;// 애니메이션 설정
                dialog.show();

                // 넓이지정
                DisplayMetrics dm = getResources().getDisplayMetrics(); //디바이스 화면크기를 구하기위해
                // The width is set after show(), so it applies to the window that was just shown.
                int dialogWidth = (int)(dm.widthPixels * 0.7); //Display 사이즈의 70%
                dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                Toast.makeText(this, errorState.msg, Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the lesson list for this lecture and shows the loading animation until a response or
     * failure arrives. It is called 0.5 s after each onResume, so returning from the player
     * refreshes progress and play state.
     */
    public void makeCrclmList() {
        setLoadingVisible(true);
        app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).myCrclmList("", "", this.lctrInfo.authNo, "2").enqueue(new Callback<ResCrclmList>() {
            @Override
            public void onResponse(Call<ResCrclmList> call, Response<ResCrclmList> response) {
                setLoadingVisible(false);
                if (response == null || !response.isSuccessful()) {
                    Toast.makeText(MiMacStudyApp.context, "서버 응답 에러", Toast.LENGTH_LONG).show();
                    return;
                }
                // The body is stored on the application object. The button handlers and
                // launchPlayerScheme read lessons and book lists from there, not from a local
                // copy.
                app.crclmList = response.body();
                if (app.crclmList.ok) {
                    // mobileAuthYn "N" blocks mobile use entirely, so the screen closes after the
                    // toast.
                    if ("N".equalsIgnoreCase(app.crclmList.mobileAuthYn)) {
                        Toast.makeText(MiMacStudyApp.context, "예시학원 인강학습실 전용으로 모바일 재생 및 다운로드는 불가합니다.", Toast.LENGTH_LONG).show();
                        finish();
                    } else if (app.crclmList.crclmList == null) {
                        Toast.makeText(MiMacStudyApp.context, "[강의리스트]서버 응답 에러", Toast.LENGTH_LONG).show();
                    } else {
                        // Copies the fresh progress fields into the cached lecture entry so the
                        // lecture list shows the same progress. A missing entry throws and is
                        // ignored.
                        try {
                            if (app.lctrList != null) {
                                app.lctrList.lctrListMap.get(lctrInfo.authNo).edate = app.crclmList.lctrInfo.edate;
                                app.lctrList.lctrListMap.get(lctrInfo.authNo).cmpltCnt = app.crclmList.lctrInfo.cmpltCnt;
                                app.lctrList.lctrListMap.get(lctrInfo.authNo).totCnt = app.crclmList.lctrInfo.totCnt;
                                app.lctrList.lctrListMap.get(lctrInfo.authNo).lctrPer = app.crclmList.lctrInfo.lctrPer;
                                app.lctrList.lctrListMap.get(lctrInfo.authNo).recentStudyDate = app.crclmList.lctrInfo.recentStudyDate;
                            }
                        } catch (Exception e) {
                        }
                        // The first lesson's ordNo is kept on lctrInfo. Later lessons are looked
                        // up by position when building player data.
                        if (app.crclmList.crclmList.size() > 0) {
                            lctrInfo.ordNo = app.crclmList.crclmList.get(0).ordNo;
                        }
                        // When books are offered, every book starts selected for the payment
                        // dialog.
                        if ("Y".equalsIgnoreCase(app.crclmList.lctrInfo.bookYn)) {
                            // 기본 교재를 선택한다.
                            for (ResCrclmList.BookListBean item : app.crclmList.bookList) {
                                item.checked = true;
                            }
                        }

                        // Each CrclmItem flags whether a normal and an HD URL exist, judged by
                        // whether downUrl and downHUrl are non-empty.
                        crclmList = new ArrayList();
                        for (ResCrclmList.CrclmListBean item : app.crclmList.crclmList) {
                            crclmList.add(new CrclmItem(item.crclmNo, item.mvptName, item.lctrTime, item.pLctrTime, item.mid, !TextUtils.isEmpty(item.downUrl), !TextUtils.isEmpty(item.downHUrl)));
                        }

                        // The first successful load builds the adapter and scrolls. Later loads
                        // only refresh rows, which keeps the user's scroll position.
                        try {
                            if (firstLoad) {
                                firstLoad = false;
                                refreshCrclmList(false);
                            } else {
                                refreshCrclmList(true);
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        if (app.crclmList.errorState != null) {
                            showErrorState(app.crclmList.errorState);
                        } else {
                            Toast.makeText(MiMacStudyApp.context, "알수 없는 에러", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("ID-ERROR", "makeCrclmList:" + e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResCrclmList> call, Throwable e) {
                setLoadingVisible(false);
                try {
                    Logger.v("ID-0922 onFailure:" + e.getMessage());
                    Toast.makeText(MiMacStudyApp.context, e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e2) {
                }
            }
        });
    }

    /**
     * With refresh=false, sets the button states, works out the scroll target, creates the adapter
     * and scrolls. With refresh=true, it only hands new lesson data to the existing adapter. The
     * header texts are updated in both cases.
     */
    private void refreshCrclmList(boolean refresh) {
        Logger.v("ID-0607 refreshCrclmList:" + refresh);
        try {
            TextView statusTv = ((TextView) findViewById(R.id.lctr_status));
            // Shows completed over total lessons, for example cmpltCnt 3 and totCnt 10 give
            // "3/10".
            statusTv.setText(String.format("%s/%s", app.crclmList.lctrInfo.cmpltCnt, app.crclmList.lctrInfo.totCnt));

            TextView periodTv = ((TextView) findViewById(R.id.lctr_period));
            // Shows the end date, converted by FileUtils, followed by the days remaining. A
            // missing book list throws on the next line and skips only the book title.
            periodTv.setText(String.format("%s(%s일 남음)", FileUtils.convDateFormat(app.crclmList.lctrInfo.edate), app.crclmList.lctrInfo.remainDay));

            ((TextView) findViewById(R.id.book_title_tv)).setText(app.crclmList.bookList.get(0).bookName);
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.count_tv)).setText(String.format("%s", app.crclmList.lctrInfo.totCnt));

        // Refresh mode assumes the adapter already exists. It does, because firstLoad forces the
        // first successful load down the else branch.
        if (refresh) {
            // 간단히 재생 가능 정보만 갱신해준다.
            crclmAdapter.updateData(app.crclmList.crclmList);
        } else {
            // Teacher codes listed as exceptions by the application get Q&A and review turned off.
            if (MiMacStudyApp.isExceptionTcd(lctrInfo.tcd)) {
                findViewById(R.id.qna_btn).setEnabled(false);
                findViewById(R.id.review_btn).setEnabled(false);
            } else {
                findViewById(R.id.qna_btn).setEnabled(true);
                findViewById(R.id.review_btn).setEnabled(true);
            }
            // The payment button is enabled only when books are offered (bookYn "Y").
            if ("Y".equalsIgnoreCase(app.crclmList.lctrInfo.bookYn)) {
                this.paymentBtn.setEnabled(true);
            } else {
                this.paymentBtn.setEnabled(false);
            }

            // The download button stays clickable either way. Only its background changes, and the
            // click handler shows a toast when downloads are not offered.
            if ("Y".equalsIgnoreCase(app.crclmList.lctrInfo.downYn)) {
                findViewById(R.id.menu_download_btn).setBackgroundResource(R.drawable.border_lctr_detail_btn);
            } else {
                findViewById(R.id.menu_download_btn).setBackgroundResource(R.drawable.border_lctr_detail_btn_disable);
            }

            this.bottomLayout.setVisibility(View.VISIBLE);

            // Finds the index of the lesson whose crclmNo matches lctrInfo, ignoring case.
            // Example: lessons "1","2","3" and crclmNo "3" give 2. If none matches, the loop ends
            // at the list size. With no crclmNo the value stays -1 and no scroll happens.
            expandPosition = -1;
            if (!TextUtils.isEmpty(this.lctrInfo.crclmNo)) {
                expandPosition = 0;
                for (ResCrclmList.CrclmListBean info : app.crclmList.crclmList) {
                    Logger.v("ID-EXPAND mLctrInfo:" + this.lctrInfo.crclmNo + ", crclmList:" + info.crclmNo);
                    if (this.lctrInfo.crclmNo.equalsIgnoreCase(info.crclmNo)) {
                        break;
                    }
                    expandPosition++;
                }
            }

            // Stable ids are turned on before the adapter is attached to the recycler.
            crclmAdapter = new CrclmAdapter(this, app.crclmList.crclmList, actionListener, qualityHdCbox.isChecked());
            crclmAdapter.setHasStableIds(true);
            crclmRecycler.setAdapter(crclmAdapter);
            try {
                // The app bar is collapsed first, and the target row is then scrolled to the top
                // through whichever layout manager matches the current orientation.
                if (expandPosition != -1) {
                    ((AppBarLayout) findViewById(R.id.app_bar)).setExpanded(false);

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        gridLayoutManager.scrollToPositionWithOffset(expandPosition, 0);
                    } else {
                        linearLayoutManager.scrollToPositionWithOffset(expandPosition, 0);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE before showing attachments on older API levels. A denial
     * shows a toast and the dialog never opens.
     */
    private void requestAttachPermission(List originItems) {
        PermissionListener permissionListener = new PermissionListener() {
            public void onPermissionGranted() {
                buildAttachDialog(originItems);
            }

            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(LctrListDetailActivity.this, "권한 요청에 동의하지 않으면 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        };
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        new MiMacPermission(this).setPermissionListener(permissionListener).setPermissions(permissions).check();
    }

    /**
     * Builds and shows the attachment dialog for the given lessons. The dialog and adapter are
     * kept in fields so updateAttachDownloading can refresh rows while it stays open. An empty
     * result shows the empty-state text and leaves the adapter unset.
     */
    private void buildAttachDialog(List originItems) {
        this.attachDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_attach, (ViewGroup) findViewById(R.id.title_layout));
        this.attachRecycler = (RecyclerView) dialogView.findViewById(R.id.recylerView);
        this.attachRecycler.setHasFixedSize(true);
        this.attachRecycler.setLayoutManager(new LinearLayoutManager(this));
        float paddingZero = getResources().getDimension(R.dimen.crclm_line_padding);
        float lineHeight = getResources().getDimension(R.dimen.crclm_line_height);
        int lineColor = getResources().getColor(R.color.crclm_line);
        DividerDecoration dividerDecoration  = new DividerDecoration(paddingZero, lineHeight, lineColor);
        this.attachRecycler.addItemDecoration(dividerDecoration);

        List attachItems = buildAttachItems(originItems);
        if (attachItems.size() == 0) {
            dialogView.findViewById(R.id.empty_tv).setVisibility(View.VISIBLE);
        } else {
            this.attachAdapter = new AttachAdapter(attachItems);
            this.attachRecycler.setAdapter(this.attachAdapter);
        }
        dialogView.findViewById(R.id.alert_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachDialog.dismiss();
            }
        });

        this.attachDialog.setView(dialogView);
        this.attachDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        this.attachDialog.show();

        // 넓이지정
        DisplayMetrics dm = getResources().getDisplayMetrics(); //디바이스 화면크기를 구하기위해
        int dialogWidth = (int)(dm.widthPixels * 0.7); //Display 사이즈의 70%
        this.attachDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Turns lessons into attachment rows. A file not yet on disk gives one row flagged not
     * downloaded. A downloaded non-zip gives one row for the file. A downloaded zip gives one row
     * per file in its extraction folder; for example an archive extracted to two files gives two
     * rows.
     */
    private List buildAttachItems(List originItems) {
        List attachItems = new ArrayList();
        try {
            for (ResCrclmList.CrclmListBean crclmItem : (List<ResCrclmList.CrclmListBean>) originItems) {
                if (crclmItem.fileList != null && crclmItem.fileList.size() > 0) {
                    for(ResCrclmList.CrclmListBean.FileListBean fileInfo : crclmItem.fileList) {
                        AttachItem attachItem = new AttachItem(crclmItem.crclmNo, crclmItem.mvptName, fileInfo.sysFileName, fileInfo.uploadFileName, fileInfo.filePath);

                        // Attachments are looked up by their upload file name directly under the
                        // app download directory, the same place the completion receiver unzips
                        // them.
                        final File file = new File(app.getDownloadDir(), fileInfo.uploadFileName);
                        if (isFileDownloaded(file)) {
                            if (isZipFile(fileInfo.uploadFileName)) {
                                List<String> zipFileList =  new ArrayList<String>();
                                File zipExtractPath = new File(app.getDownloadDir(), FileUtils.getFileName(fileInfo.uploadFileName));
                                try {
                                    // list() returns null when the folder is missing. The
                                    // NullPointerException is logged and the zip then adds no
                                    // rows.
                                    zipFileList = new ArrayList<String>(Arrays.asList(zipExtractPath.list()));
                                } catch (Exception e) {
                                    Logger.e("ID-0224 zipFileList:" + e.toString());
                                }
                                for (String filename : zipFileList) {
                                    Logger.v("ID-0224 filename:" + filename);
                                    attachItem.localDir = zipExtractPath.getPath();
                                    attachItem.localFileName = filename;
                                    attachItem.downloaded = true;
                                    attachItems.add(attachItem);
                                    // A fresh item is made for the next extracted file, so each
                                    // row has its own localFileName instead of sharing one object.
                                    attachItem = new AttachItem(crclmItem.crclmNo, crclmItem.mvptName, fileInfo.sysFileName, fileInfo.uploadFileName, fileInfo.filePath);
                                }
                            } else {
                                attachItem.localDir = app.getDownloadDir().getPath();
                                attachItem.localFileName = fileInfo.uploadFileName;
                                attachItem.downloaded = true;
                                attachItems.add(attachItem);
                            }
                        } else {
                            // Rows that are not downloaded still get a local directory and file
                            // name, so the row label can show the name.
                            attachItem.localDir = app.getDownloadDir().getPath();
                            attachItem.localFileName = fileInfo.uploadFileName;
                            attachItem.downloaded = false;
                            attachItems.add(attachItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("ID-0303 getAttachInfoList[ERR]" + e.toString());
        }
        return attachItems;
    }

    /**
     * Non-cancelable one-button notice for local content that MiMacStudyApp.isExpired reports as
     * expired.
     */
    private void showContentLimitDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_one_button, null);
        ((TextView) dialogView.findViewById(R.id.alert_message)).setText("사용이 제한된 콘텐츠입니다.");
        // 확인
        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        ok.setText("확인");
        ok.setOnClickListener(v -> dismissDialog(dialog, v));

        dialog.setView(dialogView);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        window.getAttributes().windowAnimations = R.style.DialogAnimation;// 애니메이션 설정
        dialog.show();

        // 넓이지정
        DisplayMetrics dm = getResources().getDisplayMetrics(); //디바이스 화면크기를 구하기위해
        int dialogWidth = (int)(dm.widthPixels * 0.7); //Display 사이즈의 70%
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * One row of the attachment dialog. The server-side fields build the download URL. localDir
     * and localFileName point to the file to open. The two flags drive the row's icon and progress
     * bar.
     */
    public class AttachItem {
        String crclmNo, mvptName, uploadFileName, filePath, sysFileName;
        String localDir, localFileName;
        boolean downloaded;
        boolean downloading;

        public AttachItem(String crclmNo, String mvptName, String sysFileName, String uploadFileName, String filePath) {
            this.crclmNo = crclmNo;
            this.mvptName = mvptName;
            this.sysFileName = sysFileName;
            this.uploadFileName = uploadFileName;
            this.filePath = filePath;
            this.downloading = false;
        }
    }

    /**
     * Lists attachment rows. On API 30 and above, a header row that opens AttachInfoDialog is
     * placed at position 0, and every item position is shifted by one. The same offset is applied
     * in binding, in click handling and when hiding the last divider.
     */
    public class AttachAdapter extends RecyclerView.Adapter {
        private final int viewTypeHeader = 0;
        private final int viewTypeItem = 1;
        private List<AttachItem> items;

        public AttachAdapter(List<AttachItem> list) {
            this.items = list;
        }

        private List getDataList() {
            return this.items;
        }

        private void updateData(List list) {
            this.items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: 3 items on API 30 or higher gives 4 rows (the header plus 3). Below API 30
            // it gives 3.
            int itemCount = this.items == null ? 0 : this.items.size();
            if (Build.VERSION.SDK_INT >= 30) {
                itemCount += 1;
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the header, used only at position 0 on API 30 and above. Every other
            // row is type 1.
            return (Build.VERSION.SDK_INT < 30 || position != 0) ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AttachViewHolder) {
                AttachViewHolder itemViewHolder = (AttachViewHolder) holder;
                AttachItem item;
                if (Build.VERSION.SDK_INT >= 30) {
                    // Removes the header offset: with the header, position 1 binds items[0].
                    item = this.items.get(position - 1);
                } else {
                    item = this.items.get(position);
                }
                itemViewHolder.fileNameTv.setText(String.format("%s강. %s", item.crclmNo, item.localFileName));
                if (item.downloaded) {
                    itemViewHolder.iconIv.setBackgroundResource(R.drawable.ic_pop_downfinish_on);
                } else {
                    itemViewHolder.iconIv.setBackgroundResource(R.drawable.ic_pop_download_on);
                }
                Logger.v("ID-0830 onBindViewHolder:" + item.uploadFileName + item.downloading);
                itemViewHolder.attachProgressBar.setVisibility(item.downloading ? View.VISIBLE : View.INVISIBLE);
                try {
                    // 헤더가 있으면 마지막 항목의 위치가 하나 뒤로 밀린다.
                    int lastPosition = Build.VERSION.SDK_INT >= 30 ? this.items.size() : this.items.size() - 1;
                    // The divider is hidden on the last row. Example: 3 items with the header
                    // gives a last position of 3, and without it a last position of 2.
                    itemViewHolder.lineView.setVisibility(position == lastPosition ? View.INVISIBLE : View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 inflates the header layout. Any other value inflates an attachment row.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attach_header, parent, false);
                return new HeaderViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attach, parent, false);
            return new AttachViewHolder(view);
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View view) {
                super(view);
                // Tapping the header closes the attachment list and opens the info dialog in its
                // place.
                view.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        AttachInfoDialog dialog = new AttachInfoDialog();
                        dialog.show(getSupportFragmentManager(), dialog.getTag());
                        if (attachDialog != null) {
                            attachDialog.dismiss();
                        }
                    }
                });
            }
        }

        public class AttachViewHolder extends RecyclerView.ViewHolder {
            public View iconLayout, lineView;
            public ImageView iconIv;
            public TextView fileNameTv;
            public ProgressBar attachProgressBar;

            public AttachViewHolder(View view) {
                super(view);
                this.iconLayout = view.findViewById(R.id.icon_layout);
                this.iconIv = (ImageView) view.findViewById(R.id.icon);
                this.fileNameTv = (TextView) view.findViewById(R.id.file_name);
                this.attachProgressBar = (ProgressBar) view.findViewById(R.id.attach_progress);
                this.lineView = view.findViewById(R.id.line);
                view.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // The bound position is mapped back to an item index by undoing the header
                        // offset, in the same way as onBindViewHolder.
                        int position = getBindingAdapterPosition();
                        if (Build.VERSION.SDK_INT >= 30) {
                            position--;
                        }
                        // Downloaded rows open the local file with an outside app. Other rows
                        // start a download.
                        if (items.get(position).downloaded) {
                            File file = new File(items.get(position).localDir, items.get(position).localFileName);
                            openFileWithIntent(file);
                        } else {
                            downloadAttachFile(items.get(position));
                        }
                    }
                });
            }
        }
    }

    /**
     * Queues one attachment with the system DownloadManager, saving it under its upload name in
     * Downloads. The row is then marked as downloading. The completion receiver matches the
     * finished job back to the row by title, because the download id is only logged.
     */
    private void downloadAttachFile(AttachItem item) {
        // The URL pattern is filled with the system file name, the URI-encoded upload name and the
        // server file path, in that order.
        String attachDownloadUrl = String.format(AppConfig.getInstance().getUrlProtocol() + AppConstants.ATTACH_DOWNLOAD_URL, item.sysFileName, FileUtils.encodeURIComponent(item.uploadFileName), item.filePath);
        Logger.v("ID-0830 downloadAttachFile:" + attachDownloadUrl);
        Uri uri = Uri.parse(attachDownloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(item.uploadFileName);
        request.setMimeType(FileUtils.getMimeType(FileUtils.getExtension(item.uploadFileName)));
        request.setDescription("다운로드 중..");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // On API 30 and above the file goes to the app's own external Downloads folder. Below that
        // it goes to the public Downloads folder.
        File destinationDir = Build.VERSION.SDK_INT >= 30
            ? getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The name must stay inside both the target folder and the app download directory once
        // resolved. Example: "../x.pdf" resolves outside them, and nothing is queued.
        if (!isInsideDir(destinationDir, item.uploadFileName) || !isInsideDir(app.getDownloadDir(), item.uploadFileName)) {
            Logger.e("ID-0830 downloadAttachFile invalid file name:" + item.uploadFileName);
            return;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            request.setDestinationInExternalFilesDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, item.uploadFileName);
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, item.uploadFileName);
        }
        final DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        long downloadId = manager.enqueue(request);

        Logger.v("ID-0830 START downloadId:" + downloadId);
        // Refreshes the open dialog so this row shows its progress bar.
        updateAttachDownloading(item.uploadFileName, true);
    }

    /**
     * Updates every row with this upload name in the open attachment dialog. It sets the
     * downloading flag; when the download has finished and the file is on disk, a plain file is
     * marked downloaded and a zip row is replaced by one row per extracted file. Nothing happens
     * when the dialog is closed.
     */
    private void updateAttachDownloading(String uploadFileName, boolean downloading) {
        Logger.v("ID-0830 isAttachDownloading:"+ downloading + ", uploadFileName:" + uploadFileName );
        if (this.attachDialog != null && this.attachDialog.isShowing() && this.attachAdapter != null) {
            List originItems = this.attachAdapter.getDataList();
            List attachItems = new ArrayList();
            int replacePos = -1;
            int diff = 0;
            // diff counts positions in the original list, so replacePos records where the zip row
            // sat.
            for (AttachItem item : (List<AttachItem>) originItems) {
                if (item.uploadFileName.equalsIgnoreCase(uploadFileName)) {
                    Logger.v("ID-0830 isAttachDownloading 22:"+ downloading + ", uploadFileName:" + uploadFileName );
                    item.downloading = downloading;
                    final File file = new File(app.getDownloadDir(), item.uploadFileName);
                    // Files are only re-checked on disk when the download has finished
                    // (downloading=false).
                    if (!downloading && isFileDownloaded(file)) {
                        if (isZipFile(item.uploadFileName)) {
                            List<String> zipFileList =  new ArrayList<String>();
                            File zipExtractPath = new File(app.getDownloadDir(), FileUtils.getFileName(item.uploadFileName));
                            try {
                                zipFileList = new ArrayList<String>(Arrays.asList(zipExtractPath.list()));
                            } catch (Exception e) {
                                Logger.e("ID-0224 zipFileList:" + e.toString());
                            }
                            for (String filename : zipFileList) {
                                Logger.v("ID-0224 filename:" + filename);
                                AttachItem attachItem = new AttachItem(item.crclmNo, item.mvptName, item.sysFileName, item.uploadFileName, item.filePath);
                                attachItem.localDir = zipExtractPath.getPath();
                                attachItem.localFileName = filename;
                                attachItem.downloaded = true;
                                // 압축 해제된 파일 목록을 추가한다.
                                attachItems.add(attachItem);
                            }
                            // item을 대체
                            replacePos = diff;
                        } else {
                            item.downloaded = true;
                        }
                    }
                }
                diff++;
            }
            // Example: a zip row at index 2 that extracted to 3 files is removed, and the 3 rows
            // are inserted starting at index 2, which shifts later rows by two.
            if (replacePos != -1) {
                originItems.remove(replacePos);
                originItems.addAll(replacePos, attachItems);
            }
            // The same list object, now changed in place, goes back to the adapter, and its
            // notifyDataSetChanged redraws every row.
            this.attachAdapter.updateData(originItems);
        }
    }

    /**
     * Any app download-state broadcast refreshes both download badges.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ds.mimacstudy.smartnplayer.DownloadStateReceiver".equals(action)) {
                refreshDownloadCount();
            }
        }
    };

    /**
     * Handles DownloadManager completions. It reads the job's status and title from
     * DownloadManager; a successful zip is unzipped next to itself and the archive deleted. Then
     * the dialog rows for that title are updated. Errors, including unzip failures, are only
     * logged.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v("ID-0830 mAttachFileReceiver:" + intent.getAction());
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // -1 is the fallback when the extra is missing. The query then finds no row, and
                // nothing else happens.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Logger.v("ID-0830 ACTION_DOWNLOAD_COMPLETE downloadId:" + downloadId);

                try {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToNext()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // The title is the upload file name, because downloadAttachFile sets it
                        // with request.setTitle.
                        String uploadFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        cursor.close();

                        Logger.v("ID-0830 ACTION_DOWNLOAD_COMPLETE status:" + status + ", title:" + uploadFileName);
                        // Only successful downloads whose name ends in ".ZIP" (any case) and
                        // resolves inside the app download directory are unzipped.
                        if (status == DownloadManager.STATUS_SUCCESSFUL && uploadFileName.toUpperCase().endsWith(".ZIP")
                            && isInsideDir(app.getDownloadDir(), uploadFileName)) {
                            final File file = new File(app.getDownloadDir(), uploadFileName);
                            // The extraction folder is a sibling of the archive, named by
                            // FileUtils.getFileName. buildAttachItems and updateAttachDownloading
                            // look in that same place.
                            File zipExtractPath = new File(file.getParent() + "/" + FileUtils.getFileName(uploadFileName));
                            unzipFile(file, zipExtractPath);
                            // The archive is deleted once extracted. From then on the extraction
                            // folder's contents alone mark the attachment as downloaded.
                            file.delete();
                        }
                        // This runs for failed and non-zip downloads too, so the row's progress
                        // bar is always cleared.
                        updateAttachDownloading(uploadFileName, false);
                    }
                } catch (Exception e) {
                    Logger.v("ID-0830 ACTION_DOWNLOAD_COMPLETE error:" + e);
                }
            }
        }
    };

    /**
     * Builds playData from a downloaded file record, then hands it to callPlayer. Expired content
     * shows the restriction dialog instead.
     */
    private void playContents(ContentFileInfo item) {
        if (!MiMacStudyApp.isExpired(item.downloadedDate, item.recentStudyDate)) {
            this.playData = new PlayData();
            this.playData.siteid = item.siteID;
            this.playData.userid = item.userID;
            this.playData.mrl = item.filePath;
            this.playData.playtitle = item.lectureName;
            this.playData.fileID = Integer.toString(item.fileID);
            this.playData.lmsurl = item.lmsURL;
            this.playData.lmstime = item.lmsTime;

            this.playData.playcurtime = item.playCurTime;
            this.playData.extinfo = item.extInfo;

            this.playData.tcd = item.tcd;
            this.playData.drmurl = item.drmURL;
            this.playData.drmtime = item.drmTime;
            this.playData.bookmarklist = item.arrayListBookmark;

            this.playData.relmName = item.relmName;
            this.playData.tname = item.teacherName;
            this.playData.appProdName = item.courseName;
            try {
                // extinfo is a colon-separated record: [0] authNo, [1] pid, [2] crclmNo, [3] video
                // quality, [4] mid, [5] ordNo. With fewer than six parts, the fields already set
                // here stay set and the rest are left unset; the exception is only logged.
                String[] prodNames = this.playData.extinfo.split(":");
                this.playData.qna_relm = item.relm;
                this.playData.qna_tcd = item.tcd.split("_")[0];
                this.playData.qna_pid = prodNames[1];
                this.playData.qna_crclmNo = prodNames[2];
                this.playData.qna_ordNo = prodNames[5];
                this.playData.qna_mid = prodNames[4];
                this.playData.qna_video_quality = prodNames[3];
                this.playData.qna_authNo = prodNames[0];
            } catch (Exception e) {
                Logger.e("ID-QNA ERROR " + e.toString());
            }

            // Chapter markers are copied into the player's own index item type.
            this.playData.indexlist = new ArrayList<PlayData.IndexItem>();
            for (IndexItem indexItem : item.arrayListIndex) {
                playData.indexlist.add(new PlayData.IndexItem(indexItem.title, indexItem.startTime, indexItem.endTime));
            }

            Logger.v("ID-DPLAY data.filePath:" + item.filePath);
            callPlayer(item.filePath);
        } else {
            showContentLimitDialog();
        }
    }

    /**
     * Builds a mimac-player URI carrying the lecture and user data. Mode "D" plays a downloaded
     * copy if one exists, reports an existing pending request, or starts a download. Any other
     * mode streams. Off Wi-Fi, a Wi-Fi-only setting blocks the action and otherwise a warning asks
     * first.
     */
    private void launchPlayerScheme(String mode, String quality, String mid, int pos, String mrl) {
        String play_mode = "D".equalsIgnoreCase(mode) ? "download" : "player";
        // The data part is seven fields joined by semicolons: mode, quality, authNo, pid, mid,
        // login id and the lesson's ordNo taken from the stored lesson list at pos. It requires
        // that list to have an entry at pos.
        String data = String.format("mimac-player://%s?site-id=%s&prod-type=%s&relm=%s&relm-name=%s&slogan=%s&info-url=%s&data=%s;%s;%s;%s;%s;%s;%s", play_mode, "59", this.lctrInfo.prodType, this.lctrInfo.relm, this.lctrInfo.relmName, this.lctrInfo.slogan, AppConfig.getInstance().getUrlProtocol() + AppConstants.INFO_URL, mode, quality, this.lctrInfo.authNo, this.lctrInfo.pid, mid, AppConfig.getInstance().getLoginId(), this.app.crclmList.crclmList.get(pos).ordNo);
        Logger.i("ID-PLAYER url:" + data);

        try {
            // The URI is parsed into an Intent only to hand it to DownloadHelper. A malformed URI
            // is caught and printed, and nothing happens.
            Intent intent = Intent.parseUri(data, Intent.URI_INTENT_SCHEME);
            if ("D".equalsIgnoreCase(mode)) {
                String course_id = this.lctrInfo.pid + "_" + this.lctrInfo.authNo;
                int file_id = findDownloadedFileId(mid, course_id, mrl);
                Logger.v("ID-DPLAY mid:" + mid);
                Logger.v("ID-DPLAY courseId:" + course_id);
                Logger.v("ID-DPLAY fileName:" + mrl);
                Logger.v("ID-DPLAY fileID:" + file_id);

                // A file id other than -1 means a matching downloaded file exists on disk, so it
                // is played instead of being downloaded again.
                if (file_id != -1) {
                    ContentFileInfo info = this.contentDb.getFileInfoDetail(file_id);
                    playContents(info);
                } else if (hasPendingDownload(mid, course_id, mrl)) {
                    Toast.makeText(MiMacStudyApp.context, "이미 다운로드 진행중입니다. 다운로드 진행함을 확인해주세요.", Toast.LENGTH_LONG).show();
                } else {
                    // Off Wi-Fi, the Wi-Fi-only setting shows a dialog leading to settings.
                    // Otherwise a warning lets the user go on with the download.
                    if (!AppUtils.isWifi(MiMacStudyApp.context)) {
                        if (OrientationHelper.getWiFiOnly(MiMacStudyApp.context)) {
                            showNetworkLteWarning();
                        } else {
                            showNetworkDownloadWarning(intent);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("intent", intent);
                        DownloadHelper.getInstance(bundle).startDownloadManager(this);
                    }
                }
            } else {
                // Streaming follows the same Wi-Fi rules, with the warning's OK button calling
                // requestStreaming.
                if (!AppUtils.isWifi(MiMacStudyApp.context)) {
                    if (OrientationHelper.getWiFiOnly(MiMacStudyApp.context)) {
                        showNetworkLteWarning();
                    } else {
                        showNetworkPlayWarning(mode, quality, mid, pos, mrl);
                    }
                } else {
                    requestStreaming(mode, quality, mid, pos, mrl);
                }
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Explains that mobile data use is blocked by the Wi-Fi-only setting. The right button opens
     * SettingActivity and the left button just closes.
     */
    private void showNetworkLteWarning() {
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_two_button, (ViewGroup) this.findViewById(R.id.alert_layout));
        TextView messageView = (TextView) dialogView.findViewById(R.id.alert_message);
        messageView.setText(R.string.dialog_message_lte_warning);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        cancel.setText("종료");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        ok.setText("환경설정으로");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent settingIntent = new Intent(LctrListDetailActivity.this, SettingActivity.class);
                startActivity(settingIntent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        dialog.setView(dialogView);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;// 애니메이션 설정
        dialog.show();

        // 넓이지정
        DisplayMetrics dm = getResources().getDisplayMetrics(); //디바이스 화면크기를 구하기위해
        int dialogWidth = (int)(dm.widthPixels * 0.7); //Display 사이즈의 70%
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Warns about mobile data before a download. Confirming hands the parsed player intent to
     * DownloadHelper, exactly as the Wi-Fi path does.
     */
    private void showNetworkDownloadWarning(final Intent intent) {
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_two_button, (ViewGroup) this.findViewById(R.id.alert_layout));
        TextView messageView = (TextView) dialogView.findViewById(R.id.alert_message);
        messageView.setText(R.string.dialog_message_network_warning);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        cancel.setText("종료");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        ok.setText("다운로드");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putParcelable("intent", intent);
                DownloadHelper.getInstance(bundle).startDownloadManager(LctrListDetailActivity.this);
            }
        });

        dialog.setView(dialogView);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;// 애니메이션 설정
        dialog.show();

        // 넓이지정
        DisplayMetrics dm = getResources().getDisplayMetrics(); //디바이스 화면크기를 구하기위해
        int dialogWidth = (int)(dm.widthPixels * 0.7); //Display 사이즈의 70%
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Warns about mobile data before streaming. Confirming calls requestStreaming with the same
     * arguments.
     */
    private void showNetworkPlayWarning(final String mode, final String quality, final String mid, final int pos, final String mrl) {
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_two_button, (ViewGroup) this.findViewById(R.id.alert_layout));
        TextView messageView = (TextView) dialogView.findViewById(R.id.alert_message);
        messageView.setText(R.string.dialog_message_network_warning);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        cancel.setText("종료");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        ok.setText("재생");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestStreaming(mode, quality, mid, pos, mrl);
            }
        });

        dialog.setView(dialogView);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;// 애니메이션 설정
        dialog.show();

        // 넓이지정
        DisplayMetrics dm = getResources().getDisplayMetrics(); //디바이스 화면크기를 구하기위해
        int dialogWidth = (int)(dm.widthPixels * 0.7); //Display 사이즈의 70%
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Requests streaming playback data from the player API. It stores the result in playData and
     * adds display and Q&A fields, then either asks to resume or starts playback at 0.
     */
    private void requestStreaming(String mode, String quality, String mid, int pos, String mrl) {
        // The same seven semicolon-separated fields as the data part of the player URI in
        // launchPlayerScheme.
        String userData = String.format("%s;%s;%s;%s;%s;%s;%s", mode, quality, this.lctrInfo.authNo, this.lctrInfo.pid, mid, AppConfig.getInstance().getLoginId(), this.app.crclmList.crclmList.get(pos).ordNo);
        setLoadingVisible(true);
        app.getPlayerNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).streaming(AppConfig.getInstance().getUrlProtocol() + AppConstants.INFO_URL, userData).enqueue(new Callback<PlayData>() {
            @Override
            public void onResponse(Call<PlayData> call, Response<PlayData> response) {
                setLoadingVisible(false);
                if (response == null || !response.isSuccessful()) {
                    int errorCode = -1;
                    try {
                        // A null response makes code() throw, so the toast then shows -1.
                        errorCode = response.code();
                    } catch (Exception e) {
                    }
                    Toast.makeText(MiMacStudyApp.context, "서버 응답 에러[" + errorCode + "]", Toast.LENGTH_LONG).show();
                    return;
                }
                response.headers().get("Date");

                // The body replaces playData, so a later resume answer in onDialog reads this
                // response's playcurtime.
                playData = response.body();
                playData.relmName = lctrInfo.relmName;
                playData.tname = lctrInfo.tname;
                playData.appProdName = lctrInfo.prodName;
                try {
                    // Same extinfo layout as in playContents; tcd is cut at its first underscore.
                    String[] prodNames = playData.extinfo.split(":");
                    playData.qna_relm = lctrInfo.relm;
                    playData.qna_tcd = playData.tcd.split("_")[0];
                    playData.qna_pid = prodNames[1];
                    playData.qna_crclmNo = prodNames[2];
                    playData.qna_ordNo = prodNames[5];
                    playData.qna_mid = prodNames[4];
                    playData.qna_video_quality = prodNames[3];
                    playData.qna_authNo = prodNames[0];
                } catch (Exception e) {
                    Logger.e("ID-QNA ERROR " + e.toString());
                }

                Logger.v("ID-CONTINUE mPlayData.playcurtime:" + playData.playcurtime );
                // A resume prompt appears only when a saved position exists, is not "0", and
                // continue mode is 0. Any other mode starts from the beginning.
                if (StringUtils.isNotBlank(playData.playcurtime) && !StringUtils.equals(playData.playcurtime, "0") && AppConfig.getInstance().getContinueMode() == 0) {
                    long millis = 0;
                    try {
                        millis = Long.parseLong(playData.playcurtime);
                    } catch (NumberFormatException e) {
                    }
                    // playcurtime is in seconds. Example: "125" becomes 125000 ms for the dialog
                    // title. A value that fails to parse gives 0.
                    String title = AppUtils.millisToString(millis * 1000);
                    showContinueDialog(title, 0);
                } else {
                    playStream("0");
                }
            }

            @Override
            public void onFailure(Call<PlayData> call, Throwable e) {
                Log.v("ID-SERVER onFailure:", e.toString());
                setLoadingVisible(false);
                try {
                    Toast.makeText(LctrListDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e2) {
                }
            }
        });
    }

    /**
     * Sets the "Native" extra to true when asked to, or when NativeSettings has it turned on.
     * Otherwise it is false.
     */
    private void putNativeExtra(Intent intent, boolean putNative) {
        if (putNative) {
            intent.putExtra("Native", putNative);
        } else if (NativeSettings.isUseNative(this)) {
            intent.putExtra("Native", true);
        } else {
            intent.putExtra("Native", putNative);
        }
    }

    /**
     * Creates missing parent folders as well. The result of mkdirs is not checked.
     */
    private void ensureDirectory(File dir) {
        if (!dir.exists()) {
            // directory is not exist, create
            dir.mkdirs();
        }
    }

    // 압축풀기
    private void unzipFile(File inputFile, File outputDir) throws IOException {
        // Extracts each entry of the zip into outputDir using a 2 KB copy buffer. Names are run
        // through FileUtils.getFileNameWithExt, and any name that would resolve outside outputDir
        // is skipped.
        byte[] buffer = new byte[2048];
        FileInputStream fis = new FileInputStream (inputFile);

        ensureDirectory(outputDir);
        // Entry names are decoded as EUC-KR. The false argument tells Commons Compress not to use
        // Unicode extra fields, so the EUC-KR decoding is used for names.
        ZipArchiveInputStream zis = new ZipArchiveInputStream(fis, "EUC-KR", false);

        ZipArchiveEntry entry;
        while ((entry = zis.getNextZipEntry()) != null) {
            String fileName = FileUtils.getFileNameWithExt(entry.getName());
            if (!isInsideDir(outputDir, fileName)) {
                continue;
            }
            File tmpFile = new File(outputDir, fileName);
            // Directory entries only create a folder. The containment check above applies to them
            // too.
            if (entry.isDirectory()) {
                ensureDirectory(tmpFile);
                continue;
            }
            tmpFile.createNewFile();

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
            int len;
            // read returns -1 at the end of the current entry, which ends the copy for that file.
            while ((len = zis.read(buffer)) >= 0) {
                bos.write(buffer, 0, len);
            }
            bos.close();
        }
        zis.close();
    }

    /**
     * Despite the parameter name, this takes a file name and checks for a ".zip" suffix in any
     * case.
     */
    private boolean isZipFile(String mimeType) {
        return mimeType.toUpperCase().endsWith(".ZIP");
    }

    /**
     * Resolves both paths canonically and requires the target to start with the base plus a
     * separator. Example: base /data/dl and "a.pdf" gives true, "../a.pdf" gives false, and a
     * sibling such as /data/dl2/x also gives false because of the separator.
     */
    private boolean isInsideDir(File baseDir, String fileName) {
        if (baseDir == null || fileName == null) {
            return false;
        }
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = new File(baseDir, fileName).getCanonicalPath();
            // The separator is added so that a sibling folder whose name begins with the base name
            // does not pass the check.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A zip counts as downloaded when the path FileUtils.getFileName derives from it is a folder
     * that lists at least one file. Any other file counts when it exists.
     */
    private boolean isFileDownloaded(File file) {
        final String filePath = file.getPath();
        if (filePath.toUpperCase().endsWith(".ZIP")) {
            File zipExtractPath = new File(FileUtils.getFileName(filePath));
            return (zipExtractPath.exists() && zipExtractPath.list() != null && zipExtractPath.list().length > 0);
        } else {
            return file.exists();
        }
    }

    /**
     * Opens the file through this app's FileProvider authority with read permission granted. When
     * no app handles the type, it searches the store app for the extension, and failing that the
     * store website.
     */
    private void openFileWithIntent(File file) {
        Uri apkUri = FileProvider.getUriForFile(MiMacStudyApp.context, "com.ds.mimacstudy.smartnplayer", file);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, FileUtils.getMimeType(FileUtils.getExtension(file.getPath())));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch(android.content.ActivityNotFoundException anfe){
            // We were unable to open the file
            try {
                Intent market =new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=" + FileUtils.getExtension(file.getPath()) + "&c=apps"));
                startActivity(market);
            } catch(android.content.ActivityNotFoundException anfe2){
                Intent store= new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=" + FileUtils.getExtension(file.getPath()) + "&c=apps"));
                startActivity(store);
            }
        }
    }

    public void onBackBtn(final View view) {
        onBackPressed();
    }
    /**
     * Runs only when the activity handles the configuration change itself instead of being
     * recreated. The orientation layout is then re-applied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // changed current configuration
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout(newConfig);
    }
    /**
     * Order matters. requestFeature must come before setContentView, lctrInfo and app must be set
     * before initViews, and the receivers are registered last because their handlers touch bound
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        int osVersion = Build.VERSION.SDK_INT;
        // Window features must be requested before any content is set, or Android throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_lctrlist_detail);
        contentDb = ContentDb.getInstance(MiMacStudyApp.context);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        firstLoad = true;
        if (getIntent() != null) {
            // The lecture is required. A missing bundle throws here, and a null lctrInfo fails a
            // few lines later.
            this.lctrInfo = getIntent().getBundleExtra(ARG_LCTR_BUNDLE).getParcelable(ARG_LCTR_INFO);
        }
        if (savedInstanceState != null) {
            try {
                MiMacStudyApp.isLogin = savedInstanceState.getBoolean("isLogin", false);
                // API 33 added the typed getSerializable overload. Older versions use the cast
                // form.
                if (osVersion >= 33) {
                    playData = savedInstanceState.getSerializable(ARG_PLAY_DATA, PlayData.class);
                } else {
                    playData = (PlayData) savedInstanceState.getSerializable(ARG_PLAY_DATA);
                }
            } catch (Exception e) {
            }
        }
        this.app = (MiMacStudyApp) getApplication(); // 전역변수 사용

        // Records which lecture is open on the shared application object.
        this.app.currentAuthNo = this.lctrInfo.authNo;

        initViews();

        registerStateReceiver();
        registerDownloadCompleteReceiver();
    }

    /**
     * Both receivers are unregistered before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        unregisterStateReceiver();
        unregisterDownloadCompleteReceiver();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting through a view delays the lesson-list load by 500 ms after each resume.
        waitProgress.postDelayed(new Runnable (){
            @Override
            public void run() {
                makeCrclmList();
            }
        }, 500);  // 0.5초 후에 실행

        refreshDownloadCount();
    }

    /**
     * Used as the OK handler of the content-limit dialog; the clicked view is not used.
     */
    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Keeps the login flag and the current playData so onCreate can restore them after the process
     * or activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            Logger.v("ID-LOGIN Lctr onSaveInstanceState " + MiMacStudyApp.isLogin);
            outState.putBoolean("isLogin", MiMacStudyApp.isLogin);
            if (playData != null) {
                outState.putSerializable(ARG_PLAY_DATA, playData);
            }
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    /**
     * Opens a URL in the in-app web screen, passed as the "load_url" extra.
     */
    public void startWebview(String url) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("load_url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
    }

    /**
     * Receives ConfirmDialog results. Only type 5, the resume prompt from showContinueDialog, is
     * handled.
     */
    @Override
    public void onDialog(int type, int code, int result) {
        switch(type) {
            case 5:
                Logger.v("ID-LOG code:" + code + ", result:" + result);
                switch(result) {
                    // result -1 starts from 0 and 1 resumes from playcurtime. Any other value
                    // does nothing.
                    case -1:
                        // 0: 스트리밍, 1: 로컬 재생
                        if (code == 0) {
                            playStream("0");
                        } else {
                            playLocalFile("0");
                        }
                        break;
                    case 1:
                        if (code == 0) {
                            playStream(playData.playcurtime);
                        } else {
                            playLocalFile(playData.playcurtime);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onParseMessage(int i, String s) {

    }

    @Override
    public void onParseFail(int i) {

    }

    /**
     * 스트리밍 재생을 시작한다.
     */
    private void playStream(String playcurtime) {
        // Builds the streaming parameter string, encrypts it with the system manager, and opens
        // the player with that URL and the lesson context. playcurtime is in seconds and a value
        // that fails to parse plays from 0.
        int pos = 0;
        try {
            pos = Integer.parseInt(playcurtime);
        } catch (Exception e) {
        }
        // Seconds become milliseconds, for example "90" gives 90000.
        if (pos > 0) {
            pos = pos * 1000;
            // 이어계속 재생
        }


        String parameter = "";
        // A. 암호화할 parameter
        // Aqua setting (master key)
        parameter += "MasterKey=MASTER_KEY_PLACEHOLDER";
        parameter += "&userid=" + AppConfig.getInstance().getLoginId();

        // web server time
        String webServerTime = Integer.toString((int) (System.currentTimeMillis() / 1000));
        // Current time in whole seconds since the epoch, truncated to int.
        parameter += "&WebServerTime=" + webServerTime;

        // Aqua auth (always 1)
        String aquaAuth = "1";
        parameter += "&AquaAuth=" + aquaAuth;

        // timeout
        String timeout = "60";
        parameter += "&timeout=" + timeout;

        // dup_user
        parameter += "&dup_user=2";

        // dup_scope
        parameter += "&dup_scope=1";

        // dup_cycle
        parameter += "&dup_cycle=60";

        // dup_custom_key
        parameter += "&dup_custom_key=mimacstudy";


        // 실제 재생할 주소
        try {
            // The media URL is EUC-KR URL-encoded inside the parameter string. If encoding fails,
            // the url parameter is left out.
            parameter += "&url=" + URLEncoder.encode(playData.mrl, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
        }

        Class playerClass = SmartPlayerFragmentActivity.class;

        // The intro player is used only when intros are on, playback starts from the beginning,
        // and the response included an intro URL.
        if (AppConfig.getInstance().isIntro() && pos == 0 && !TextUtils.isEmpty(this.playData.intromrl)) {
            try {
                parameter += "&url_intro=" + URLEncoder.encode(this.playData.intromrl, "EUC-KR");
                playerClass = IntroPlayerFragmentActivity.class;
            } catch (UnsupportedEncodingException e) {
            }
        }

        // B. 암호화된 url을 생성해서 재생
        String streamingUrl = "ds-mimacplayer://cddr_dnp/webstream?param=";

        // The whole parameter string is encrypted and appended after "param=".
        String encDefaultUrl = this.app.getSystemMgr().encryptStr(parameter);
        streamingUrl += encDefaultUrl;

        // The player gets the encrypted URL, the start position in ms, the lesson index, the
        // product name, the lesson list and playData.
        Intent intent = new Intent(this, playerClass);
        intent.putExtra("url", streamingUrl);  // 동영상 재생경로
        intent.putExtra("pos", pos);
        intent.putExtra(ARG_CRCLM_INDEX, selectedIndex);
        intent.putExtra(ARG_PROD_NAME, lctrInfo.prodName);
        intent.putParcelableArrayListExtra(ARG_CRCLM_LIST, crclmList);
        intent.putExtra(ARG_PLAY_DATA, this.playData);
        startActivity(intent);
    }

    /**
     * 로컬 재생을 시작한다.
     */
    private void playLocalFile(String playcurtime) {
        // Plays the downloaded file at playData.mrl with the DRM content info. The start offset
        // goes from seconds to ms as in playStream. Any failure, such as a null content info, is
        // only logged.
        int pos = 0;
        try {
            pos = Integer.parseInt(playcurtime);
        } catch (Exception e) {
        }

        try {
            if (pos > 0) {
                pos = pos * 1000;
                // 이어계속 재생
            }

            String filePath = this.playData.mrl;

            // The user, customer and content ids are read from the file's content info and passed
            // to the player as extras.
            ContentInfo data = this.app.getSystemMgr().contentInfo(filePath);
            Logger.v("ID-DPLAY data.getCid:" + data.getCid());
            Logger.v("ID-DPLAY data.getUserid:" + data.getUserid());
            Logger.v("ID-DPLAY data.getCustomerid:" + data.getCustomerid());


            String userID = data.getUserid();
            String customerID = data.getCustomerid();
            String cid = data.getCid();

            String play_url = this.app.getSystemMgr().cdnPlayerUrl(filePath);
            Logger.v("ID-DPLAY filePath:" + filePath);
            Logger.v("ID-DPLAY play_url:" + play_url);

            // lmsoption is true only when the customer's option value is greater than 0.
            boolean lmsoption = isOptionEnabled(customerID);
            Intent intent = new Intent(this, SmartPlayerFragmentActivity.class);
            intent.putExtra("file", true);
            intent.putExtra("filepath", filePath);
            intent.putExtra("url", play_url);  // 동영상 재생경로
            intent.putExtra("userId", userID);
            intent.putExtra("customerid", customerID);
            intent.putExtra("cid", cid);
            intent.putExtra("pos", pos);

            intent.putExtra("lmsoption", lmsoption);
            putNativeExtra(intent, false);
            intent.putExtra(ARG_PLAY_DATA, playData);
            intent.putExtra(ARG_PROD_NAME, lctrInfo.prodName);
            // SINGLE_TOP with CLEAR_TOP reuses an existing player instance already in the task
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            Logger.e("DB ERROR " + e);
        }
    }


    /**
     * customerId의 CustomerInfo 옵션값을 확인한다.
     * @return 옵션값이 0보다 크면 true 반환
     */
    private boolean isOptionEnabled(String customerId) throws Exception {
        // A null customer record gives false.
        CustomerInfo customerInfo =  this.app.getSystemMgr().getCustommerId(customerId);
        boolean option = false;
        if (customerInfo != null) {
            Logger.i("Option : [ " + customerInfo.getOption() + " ]");
            if (customerInfo.getOption() > 0) {
                option = true;
            }
        }

        return option;
    }


    /**
     * Checks that the file exists and that its content info can be read within its time window. It
     * then asks to resume from playData.playcurtime under the same rules as streaming, or plays
     * from 0.
     */
    public void callPlayer(String filePath) {

        Logger.i("CALLPLAY : [" + filePath + "]");

        if (!this.app.getSystemMgr().isFileExists(filePath)) {
            Logger.d("[ File not Exists ]");
            Toast.makeText(MiMacStudyApp.context,"콘텐츠 파일이 존재하지 않습니다.",Toast.LENGTH_LONG).show();

        } else {
            ContentInfo data = loadContentInfo(filePath);
            if (data == null) {
                Toast.makeText(MiMacStudyApp.context,"콘텐츠 정보를 확인할 수 없습니다.",Toast.LENGTH_LONG).show();

            } else {
                if (StringUtils.isNotBlank(this.playData.playcurtime) && !StringUtils.equals(this.playData.playcurtime, "0") && AppConfig.getInstance().getContinueMode() == 0) {
                    long millis = 0;
                    try {
                        millis = Long.parseLong(this.playData.playcurtime);
                    } catch (NumberFormatException e) {
                    }
                    String title = AppUtils.millisToString(millis * 1000);
                    // Code 1 sends the resume answer back to playLocalFile through onDialog.
                    showContinueDialog(title, 1);
                } else {
                    playLocalFile("0");
                }
            }
        }
    }

    /**
     * Returns the file's content info unless it is null or its header time window has not started
     * or has ended; both of those cases show a toast and return null. Other error codes are
     * returned unchanged.
     */
    private ContentInfo loadContentInfo(String filePath) {
        ContentInfo data = this.app.getSystemMgr().contentInfo(filePath);
        if (data == null) {
            Toast.makeText(this,"play_info == null", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (data.getErrCode() != ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_NOT_START
            && data.getErrCode() != ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED) {
            return data;
        }
        Toast.makeText(this,"getErrCode:"+data.getErrCode(),Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * True when the request database already holds a row for this user, course key and file name.
     * Mids that contain a comma, or an empty file name, give false without a query.
     */
    private boolean hasPendingDownload(String mid, String course_id, String fileName) {
        boolean pending = false;

        if (!mid.contains(",")) {
            if (!TextUtils.isEmpty(fileName)) {
                String selectQuery = "SELECT file_id FROM download_req_info WHERE site_id=? and user_id=? and course_id=? and file_name=?";
                String[] args = new String[]{"59", AppConfig.getInstance().getLoginId(), course_id, fileName};
                try {
                    Cursor cursor = this.contentDb.rawQuery("cdndownload.request.db", selectQuery, args);
                    // Only the row count matters; the file_id column is not read.
                    if (cursor != null && cursor.getCount() > 0) {
                        pending = true;
                    }
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return pending;
    }

    /**
     * Returns the file id of a downloaded file that matches this user, course key and file name
     * and whose path still exists on disk, otherwise -1. A comma in mid or an empty file name also
     * returns -1.
     */
    private int findDownloadedFileId(String mid, String course_id, String fileName) {
        int fileId = -1;
        if (!mid.contains(",")) {
            if (!TextUtils.isEmpty(fileName)) {
                String selectQuery = "SELECT file_id, file_path FROM file_info WHERE site_id=? and user_id=? and course_id=? and file_name=?";
                String[] args = new String[]{"59", AppConfig.getInstance().getLoginId(), course_id, fileName};
                try {
                    Cursor cursor = this.contentDb.rawQuery("cdncontents.db", selectQuery, args);
                    // Only the first matching row is checked. If its file was removed from disk,
                    // the result is -1 even when the table still lists it.
                    if (cursor != null && cursor.moveToFirst()) {
                        String filePath = cursor.getString(1);
                        File file = new File(filePath);
                        if (file.exists()) {
                            fileId = cursor.getInt(0);
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return fileId;
    }

    /**
     * Shows and starts, or hides, the loading animation. The view's background must be an
     * AnimationDrawable for the cast to succeed.
     */
    private void setLoadingVisible(boolean visible) {
        this.waitProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            AnimationDrawable anim = (AnimationDrawable)this.waitProgress.getBackground();
            anim.start();
        }
    }
}
