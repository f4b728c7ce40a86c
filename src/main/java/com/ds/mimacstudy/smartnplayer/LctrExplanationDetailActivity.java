/*
 * Shows the explanation videos of one program, grouped by subject tab and filtered by teacher.
 * onCreate builds the subject tabs and lists, then fetches the program detail over Retrofit. A
 * successful response is regrouped into a per-subject teacher map kept on the response object.
 * Changing tabs or teacher checks rebuilds the teacher list and then the filtered video list, and
 * both read the shared explanationData and the teacher adapter's rows. Tapping a video builds an
 * encrypted parameter string and opens the player activity with it.
 */
package com.ds.mimacstudy.smartnplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.ds.mimacstudy.smartnplayer.cdn.SimpleSmartPlayer;
import com.ds.mimacstudy.smartnplayer.network.gson.ResExplanationDetail;
import com.ds.mimacstudy.smartnplayer.view.CheckableLinearLayout;
import com.ds.mimacstudy.smartnplayer.view.CheckableToggleLinearLayout;
import com.ds.mimacstudy.smartnplayer.view.EmptyRecyclerView;
import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;
import com.google.android.material.tabs.TabLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import logging.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import settings.NativeSettings;
import common.AppConfig;
import common.AppConstants;
import common.FileUtils;
import util.NetworkUtils;

public class LctrExplanationDetailActivity extends AppCompatActivity {

    /**
     * Intent extra keys read by initViews: ARG_PID is the program id sent to the server, and
     * ARG_TITLE is the header text.
     */
    public static final String ARG_PID = "pid";
    public static final String ARG_TITLE = "title";

    private RecyclerView teacherRecyclerView;
    private EmptyRecyclerView detailRecyclerView;
    private TabLayout tabLayout;
    private String programId;
    private String titleText;
    private ImageView progressView;
    private View emptyView;
    /**
     * Null until the first successful response, so refreshTeacherList does nothing before then.
     * Its relmTlistMap is filled here and is not part of the server payload as read.
     */
    private ResExplanationDetail explanationData;
    private TeacherListAdapter teacherAdapter;
    private MiMacStudyApp app;
    /**
     * Tab positions follow this array's order, and each title is also the key used to look up
     * relmTlistMap. Because of that, a subject's relmName must match a title exactly to get
     * teacher rows.
     */
    private static final String[] tabTitles = new String[] {"국어", "수학", "영어", "사회", "과학", "한국사", "제2외국어"};

    public LctrExplanationDetailActivity() {

    }

    /**
     * Returns true only if every teacher stored for the subject key is checked. If the key has no
     * list, the loop throws on null, the error is logged, and true is returned, so a subject with
     * no teachers shows its "전체" row as checked.
     */
    private boolean isAllTeachersChecked(String key) {
        boolean result = true;
        try {
            // These TeacherData objects are the same ones the teacher adapter shows. Check flags
            // set in the adapter stay here and survive tab switches.
            for(ResExplanationDetail.TeacherData tdata : explanationData.relmTlistMap.get(key)) {
                if (tdata.isChecked == false) {
                    result = false;
                    break;
                }
            }
        }
        catch(Exception e) {
            Logger.e("ID-0620 isAllCheck ERR:"+e);
        }
        return result;
    }

    /**
     * Linear scan by teacher code, compared with TextUtils.equals so null codes compare without
     * throwing.
     */
    private boolean containsTeacher(List<ResExplanationDetail.TeacherData> tlist, String tcd) {
        for (ResExplanationDetail.TeacherData tdata : tlist) {
            if (TextUtils.equals(tdata.tcd, tcd)) return true;
        }
        return false;
    }

    /**
     * Requests the detail for programId and shows the progress animation until either callback
     * hides it. Retrofit on Android delivers these callbacks on the main thread, so they can touch
     * views directly.
     */
    private void loadExplanationDetail() {
        showProgress(true);
        final Call<ResExplanationDetail> networkCall = app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL)
                .getExplanationDetail(programId);
        networkCall.enqueue(new Callback<ResExplanationDetail>() {
            @Override
            public void onResponse(Call<ResExplanationDetail> call, Response<ResExplanationDetail> response) {
                showProgress(false);
                if (response != null && response.isSuccessful()) {
                    explanationData = response.body();
                    // The body is read without a null check, so a successful HTTP response must
                    // carry a JSON body.
                    if (explanationData.ok) {
                        explanationData.relmTlistMap = new ArrayMap<>();
                        // teacher codes already added for the current subject
                        List<String> classes = new ArrayList<>();
                        // Groups the flat rows into one teacher list per subject, keyed by
                        // relmName. A teacher code is skipped if it is already in that subject's
                        // teacher list, wherever the subject's rows appear in the response.
                        for(ResExplanationDetail.ExplanationDetail data : explanationData.explanationDetail) {
                            // Example rows (국어,T1), (국어,T2), (수학,T1), (국어,T1) give 국어→[T1,T2] and
                            // 수학→[T1]. The fourth row is dropped by containsTeacher.
                            if (explanationData.relmTlistMap.containsKey(data.relmName)) {
                                if (containsTeacher(explanationData.relmTlistMap.get(data.relmName), data.tcd)) continue;

                                classes.add(data.tcd);
                                List<ResExplanationDetail.TeacherData> tlist = explanationData.relmTlistMap.get(data.relmName);
                                tlist.add(new ResExplanationDetail.TeacherData(data.tcd, data.tchrName));
                            }
                            else {
                                List<ResExplanationDetail.TeacherData> tlist = new ArrayList<ResExplanationDetail.TeacherData>();
                                tlist.add(new ResExplanationDetail.TeacherData(data.tcd, data.tchrName));
                                explanationData.relmTlistMap.put(data.relmName, tlist);

                                classes = new ArrayList<>();
                                classes.add(data.tcd);
                            }
                        }
                        // Rebuilds the teacher list for whichever tab is selected now, which also
                        // rebuilds the video list.
                        updateTeacherList();
                    } else {
                        try {
                            if (explanationData.errorState != null) {
                                // A not-logged-in error gets a modal dialog, while any other
                                // server error message is shown as a toast.
                                if ("EXP_NOT_LOGIN".equalsIgnoreCase(explanationData.errorState.code)) {
                                    final AlertDialog dialog = new AlertDialog.Builder(LctrExplanationDetailActivity.this)
                                            .setCancelable(false)
                                            .create();
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // Inflated with a root taken from this activity's layout. If
                                    // that id is absent the root is null and the view is inflated
                                    // without parent layout params.
                                    View v = inflater.inflate(R.layout.alert_one_button, (ViewGroup) findViewById(R.id.alert_layout));
                                    TextView msgText = (TextView) v.findViewById(R.id.alert_message);
                                    msgText.setText(getString(R.string.do_login_msg));
                                    TextView btn = (TextView) v.findViewById(R.id.ok);
                                    btn.setText("확인");
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            // Prefers the main screen's login flow. If that
                                            // throws, for example when MainActivity.mContext is
                                            // null or not a MainActivity, a LoginActivity is
                                            // started with auto-login turned off instead.
                                            try {
                                                ((MainActivity) MainActivity.mContext).doLogin();
                                            } catch (Exception e) {
                                                Intent intent = new Intent(LctrExplanationDetailActivity.this, LoginActivity.class);
                                                intent.putExtra("need_auto_login", false);
                                                startActivity(intent);
                                            }

                                            // This screen closes in both cases, so it is reloaded
                                            // from scratch after login.
                                            finish();
                                        }
                                    });
                                    dialog.setView(v);
                                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                    dialog.show();
                                    DisplayMetrics dm = getResources().getDisplayMetrics();
                                    // The dialog takes 70% of the screen width, for example 756 px
                                    // on a 1080 px wide display. The width is applied after
                                    // show(), once the dialog window exists.
                                    int width = (int) (dm.widthPixels * 0.7);
                                    dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                } else {
                                    Toast.makeText(LctrExplanationDetailActivity.this, explanationData.errorState.msg, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(LctrExplanationDetailActivity.this, "알수 없는 에러", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any failure while building the error UI is only logged, so the
                            // screen stays with an empty list.
                            Log.e("ID-ERROR", "makeLctrList:" + e.toString());
                        }
                    }
                }
                else {
                    // Non-2xx responses end here. Only a generic toast is shown, and
                    // explanationData keeps its earlier value.
                    Toast.makeText(MiMacStudyApp.context, "ExplanationList Error", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResExplanationDetail> call, Throwable t) {
                showProgress(false);
                // Transport failures show their message only while the device reports a
                // connection. When offline, nothing is shown.
                if (NetworkUtils.isNeworkConnected(MiMacStudyApp.context)) {
                    Toast.makeText(MiMacStudyApp.context, t.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Restores the app-wide static login flag that onSaveInstanceState stored. It defaults to
     * false when the key is missing.
     */
    private void restoreLoginState(Bundle savedInstanceState){
        if(savedInstanceState != null) {
            try{
                MiMacStudyApp.isLogin = savedInstanceState.getBoolean("isLogin", false);
            }catch (Exception e){}
        }
    }

    /**
     * Builds the teacher rows for the selected tab: a synthetic "<subject> 전체" row with an empty
     * code comes first, then that subject's teachers. The adapter's getItemViewType relies on this
     * row being first.
     */
    private void refreshTeacherList() {
        try {
            if (explanationData != null) {
                int current = tabLayout.getSelectedTabPosition();
                String relmCode = tabTitles[current];
                List<ResExplanationDetail.TeacherData> tlist = new ArrayList<>();
                // The "전체" row is rebuilt on each refresh, so its checked state is recomputed from
                // the stored teachers rather than kept.
                tlist.add(new ResExplanationDetail.TeacherData("", String.format("%s 전체", relmCode), isAllTeachersChecked(relmCode)));

                List<ResExplanationDetail.TeacherData> t = explanationData.relmTlistMap.get(relmCode);
                if (t != null) {
                    tlist.addAll(t);
                }

                // The adapter is created once and then reused, and teacherAdapter must be set
                // before refreshDetailList runs because that method reads its rows.
                teacherAdapter = (TeacherListAdapter) teacherRecyclerView.getAdapter();
                if (teacherAdapter == null) {
                    teacherAdapter = new TeacherListAdapter(tlist);
                    teacherRecyclerView.setAdapter(teacherAdapter);
                } else {
                    teacherAdapter.updateList(tlist);
                }
                refreshDetailList();
            }
        }
        catch (Exception e) {
            Logger.e("ID-0620 refresh ERR:"+e);
        }
    }

    /**
     * Keeps the detail rows whose relmName equals the tab title, ignoring case, and whose teacher
     * name matches a checked teacher row. Then it shows the count and toggles the empty view.
     */
    private void refreshDetailList() {
        int current = tabLayout.getSelectedTabPosition();
        String relmCode = tabTitles[current];
        List<ResExplanationDetail.ExplanationDetail> list = new ArrayList<>();
        for(ResExplanationDetail.ExplanationDetail data : explanationData.explanationDetail) {
            if (relmCode.equalsIgnoreCase(data.relmName)) {
                for (ResExplanationDetail.TeacherData tdata : teacherAdapter.getDataList()) {
                    // A detail row is added once for each checked teacher row with the same name.
                    // The "전체" row's name ends in " 전체", so it matches only a teacher with that
                    // exact name.
                    if (tdata.isChecked && tdata.tchrName.equalsIgnoreCase(data.tchrName)) {
                        list.add(data);
                    }
                }
            }
        }
        TextView tv = (TextView) findViewById(R.id.cnt_tv);
        tv.setText(""+list.size());

        ExplanationListAdapter adapter = (ExplanationListAdapter) detailRecyclerView.getAdapter();
        if (adapter == null) {
            adapter= new ExplanationListAdapter(list);
            detailRecyclerView.setAdapter(adapter);
        }
        else {
            adapter.updateList(list);
        }
        // The empty view is driven here from the filtered count, after the adapter has the new
        // list.
        if (list.size() > 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    public void onBackBtn(View v) {
        onBackPressed();
    }

    /**
     * The progress view's background must be an AnimationDrawable or the cast throws. Hiding only
     * sets it to GONE and does not stop the animation.
     */
    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            AnimationDrawable frameAnimation = (AnimationDrawable) progressView.getBackground();
            frameAnimation.start();
        }
    }

    /**
     * Must run before loadExplanationDetail, because showProgress and the refresh methods use the
     * views found here.
     */
    private void initViews() {
        if (getIntent() != null) {
            programId = getIntent().getStringExtra(ARG_PID);
            titleText = getIntent().getStringExtra(ARG_TITLE);
            TextView titleTv = findViewById(R.id.title_tv);
            titleTv.setText(titleText);
        }
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.home_relm_bg_on));
        // Each tab uses a custom TextView layout, and the listeners below bold or un-bold that
        // TextView to mark the selection.
        for(String title : tabTitles)
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_custom_explanation).setText(title));

        // TabLayout selects the first tab added on its own, so tab 0 starts out bold to match.
        TextView cntTab = (TextView) tabLayout.getTabAt(0).getCustomView();
        cntTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.v("ID-0705 onTabSelected:"+tab.getPosition());
                TextView tabCount = (TextView) tab.getCustomView();
                tabCount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // During initViews explanationData is still null, so this call does nothing until
                // data arrives.
                updateTeacherList();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabCount = (TextView) tab.getCustomView();
                tabCount.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                Logger.v("ID-0705 onTabUnselected:"+tab.getPosition());
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        Random r = new Random();

        // nextInt(5) picks one of the first five subjects, 국어 to 과학, as the starting tab. If it
        // picks 0, the tab is already selected, so only onTabReselected fires and nothing is
        // rebuilt.
        TabLayout.Tab tabt = tabLayout.getTabAt(r.nextInt(5));
        tabt.select();

        progressView = (ImageView)findViewById(R.id.wait_progress);
        emptyView = findViewById(R.id.empty_tv);

        teacherRecyclerView = (RecyclerView)findViewById(R.id.tname_recyclerview);
        teacherRecyclerView.setHasFixedSize(true);

        detailRecyclerView = (EmptyRecyclerView)findViewById(R.id.detail_recycler_view);
        detailRecyclerView.setHasFixedSize(true);

        // Landscape shows videos in a two-column grid, and portrait shows a single column.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            detailRecyclerView.setLayoutManager(new GridLayoutManager(LctrExplanationDetailActivity.this, 2));
        else
            detailRecyclerView.setLayoutManager(new LinearLayoutManager(LctrExplanationDetailActivity.this));
    }

    /**
     * Both wrappers simply forward to the refresh methods. The teacher refresh always ends with a
     * detail refresh.
     */
    private void updateTeacherList() {
        refreshTeacherList();
    }
    private void updateDetailList() {
        refreshDetailList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MiMacStudyApp)getApplication();
        // The window feature must be requested before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_lctrexplanation_detail);

        restoreLoginState(savedInstanceState);

        initViews();

        // Runs last, after the views it needs have been found in initViews.
        loadExplanationDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the static login flag for restoreLoginState. Exceptions are swallowed, which also
        // skips the super call if putBoolean throws.
        try{
            outState.putBoolean("isLogin", MiMacStudyApp.isLogin);
            super.onSaveInstanceState(outState);
        }catch (Exception e){}
    }

    /**
     * Called only when the activity handles orientation changes itself. Otherwise it is recreated,
     * and initViews picks the layout manager again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            detailRecyclerView.setLayoutManager(new GridLayoutManager(LctrExplanationDetailActivity.this, 2));
        else
            detailRecyclerView.setLayoutManager(new LinearLayoutManager(LctrExplanationDetailActivity.this));
    }

    /**
     * Teacher filter list. Row 0 is the "전체" row and the other rows are single teachers, and both
     * kinds write their check state into the shared TeacherData objects.
     */
    public class TeacherListAdapter extends RecyclerView.Adapter {

        private List<ResExplanationDetail.TeacherData> items;

        public List<ResExplanationDetail.TeacherData> getDataList() {
            return items;
        }

        public class AllViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumb_iv;
            public TextView tname_tv;
            public CheckableLinearLayout root_layout;

            public AllViewHolder(View view) {
                super(view);
                thumb_iv = (ImageView) view.findViewById(R.id.thumb_iv);
                tname_tv = (TextView) view.findViewById(R.id.tname_tv);
                root_layout = view.findViewById(R.id.root_layout);
                root_layout.setOnCheckedChangeListener(new CheckableLinearLayout.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CheckableLinearLayout root, boolean isChecked) {
                        Logger.v("ID-0620 AllHolder onCheckedChanged:"+isChecked);
                        // Checking "전체" marks every row, including itself, and refreshes the
                        // videos. Unchecking it changes no data here.
                        if (isChecked) {
                            for(ResExplanationDetail.TeacherData data : items) {
                                data.isChecked = true;
                            }
                            notifyDataSetChanged();
                            updateDetailList();
                        }
                    }
                });
            }
        }

        public class TeacherViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumb_iv;
            public TextView tname_tv;
            public CheckableToggleLinearLayout root_layout;

            public TeacherViewHolder(View view) {
                super(view);
                thumb_iv = (ImageView) view.findViewById(R.id.thumb_iv);
                tname_tv = (TextView) view.findViewById(R.id.tname_tv);
                root_layout = view.findViewById(R.id.root_layout);
                root_layout.setOnCheckedChangeListener(new CheckableToggleLinearLayout.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CheckableToggleLinearLayout root, boolean isChecked) {
                        Logger.v("ID-0620 TeacherHolder onCheckedChanged:"+isChecked);
                        if (isChecked) {
                            // Example with teachers A, B, C: if only B is checked and the user
                            // checks A, then C, the last check completes the set and row 0 is
                            // marked too.
                            items.get(getBindingAdapterPosition()).isChecked = isChecked;
                            if (isAllChecked()) {
                                items.get(0).isChecked = true;
                            }
                        }
                        else {
                            // When everything, including "전체", is checked, tapping one teacher
                            // selects only that teacher. For example, tapping B clears A, B, C and
                            // row 0, then sets B back to true.
                            if (isAllCheckedWithAll()) {
                                setChecked(false);
                                items.get(getBindingAdapterPosition()).isChecked = true;
                            }
                            else {
                                items.get(getBindingAdapterPosition()).isChecked = isChecked;
                            }
                        }
                        // A full rebind is needed because one tap can change other rows, such as
                        // row 0 or all teachers.
                        notifyDataSetChanged();
                        updateDetailList();
                    }
                });
            }
        }

        /**
         * Ignores rows with an empty code, which means the "전체" row, and reports whether every
         * real teacher is checked.
         */
        public boolean isAllChecked() {
            boolean isChecked = true;
            for(ResExplanationDetail.TeacherData data : items) {
                if (data.isChecked == false && !TextUtils.isEmpty(data.tcd)) {
                    isChecked = false;
                    break;
                }
            }
            return isChecked;
        }

        /**
         * Like isAllChecked but includes the "전체" row, so it is true only when the whole list is
         * selected.
         */
        public boolean isAllCheckedWithAll() {
            boolean isChecked = true;
            for(ResExplanationDetail.TeacherData data : items) {
                if (data.isChecked == false) {
                    isChecked = false;
                    break;
                }
            }
            return isChecked;
        }

        /**
         * Sets every row, including row 0, to the given state. The closing log reads items.get(0),
         * so the list must not be empty.
         */
        public void setChecked(boolean isChecked) {
            for(ResExplanationDetail.TeacherData data : items) {

                Logger.v("ID-0620 setChecked:"+data.tchrName);
                data.isChecked = isChecked;
            }
            Logger.v("ID-0620 setChecked get:"+items.get(0).isChecked);
        }

        public TeacherListAdapter(List<ResExplanationDetail.TeacherData> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // View type 0 is the "전체" row layout and type 1 is a teacher layout. getItemViewType
            // returns only these two values.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_explanation_all, parent, false /*attachToRoot*/);
                viewHolder = new AllViewHolder(view);
            }
            else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_explanation_tcd, parent, false /*attachToRoot*/);
                viewHolder = new TeacherViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AllViewHolder) {
                AllViewHolder allViewHolder = (AllViewHolder)holder;
                Logger.v("ID-0620 AllHolder:"+position+", "+items.get(position).isChecked);
                // The row's checked look is taken from the model on each bind, so views follow the
                // TeacherData flags after notifyDataSetChanged.
                allViewHolder.root_layout.setCheckedNoAct(items.get(position).isChecked);
                if (items.get(position).isChecked)
                    allViewHolder.tname_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                else
                    allViewHolder.tname_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                allViewHolder.tname_tv.setText(items.get(position).tchrName);
            }
            else if (holder instanceof TeacherViewHolder) {
                TeacherViewHolder teacherViewHolder = (TeacherViewHolder)holder;
                Logger.v("ID-0620 TeacherHolder:"+position+", "+items.get(position).isChecked);
                teacherViewHolder.root_layout.setCheckedNoAct(items.get(position).isChecked);
                if (items.get(position).isChecked)
                    teacherViewHolder.tname_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                else
                    teacherViewHolder.tname_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                teacherViewHolder.tname_tv.setText(items.get(position).tchrName);

                // TEACHER_URL is formatted with the teacher code twice. The signature from
                // FileUtils.getToday() makes Glide treat the image as new whenever that value
                // changes, and a 20% size thumbnail is shown while the full image loads.
                Glide.with(MiMacStudyApp.context)
                        .load(AppConstants.serverUrl(String.format(AppConfig.getInstance().getUrlProtocol() + AppConstants.TEACHER_URL, items.get(position).tcd, items.get(position).tcd)))
                        .thumbnail(0.2f)
                        .circleCrop()
                        .signature( new ObjectKey(FileUtils.getToday()) )
                        .into(teacherViewHolder.thumb_iv);
            }
        }

        @Override
        public int getItemViewType(int position){
            // Only position 0 uses the "전체" layout, matching the row order built in
            // refreshTeacherList.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Replaces the list reference without copying it, so later flag changes act on the
         * caller's TeacherData objects.
         */
        public void updateList(List<ResExplanationDetail.TeacherData> data) {
            items = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Filtered video list for the selected subject and teachers. Each row opens the player.
     */
    public class ExplanationListAdapter extends RecyclerView.Adapter {

        private List<ResExplanationDetail.ExplanationDetail> items;

        /**
         * In this file the list always comes from refreshDetailList as an ArrayList, so the cast
         * holds there.
         */
        public ArrayList<ResExplanationDetail.ExplanationDetail> getDataList() {
            return (ArrayList)items;
        }

        public ResExplanationDetail.ExplanationDetail getItem(int position) {
            return items.get(position);
        }

        public class ExplanationViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbIv;
            public TextView tnameTv;
            public TextView prodnameTv;
            public View playBtn;

            public ExplanationViewHolder(View view) {
                super(view);
                thumbIv = (ImageView) view.findViewById(R.id.thumbIv);
                tnameTv = (TextView) view.findViewById(R.id.tnameTv);
                prodnameTv = (TextView) view.findViewById(R.id.prodnameTv);
                playBtn = view.findViewById(R.id.root_layout);

                playBtn.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // Builds a query string of login id, current Unix time in seconds, auth
                        // flag "0", timeout "60" and the video URL. The whole string is then
                        // encrypted by the app's system manager.
                        String timeout = "60";
                        String asan_auth = "0";

                        String param = "";
                        param += "MasterKey=" + "MASTER_KEY_PLACEHOLDER";
                        param += "&userid=" + AppConfig.getInstance().getLoginId();
                        // Milliseconds divided by 1000, for example 1700000000123 ms becomes
                        // "1700000000".
                        String sec = Integer.toString((int) (System.currentTimeMillis() / 1000));
                        param += "&WebServerTime=" + sec;
                        param += "&AquaAuth=" + asan_auth;
                        param += "&timeout=" + timeout;
                        try {
                            // The video URL is percent-encoded as EUC-KR. If that charset were
                            // unsupported, the url parameter would be left out.
                            param += "&url=" + URLEncoder.encode(getItem(getAdapterPosition()).expUrl, "EUC-KR");
                        } catch (UnsupportedEncodingException e) {
                        }

                        // The encrypted parameter is appended to a custom-scheme URL and handed to
                        // SimpleSmartPlayer as the "url" extra.
                        String playUrl = "ds-mimacplayer://cddr_dnp/webstream?param=";
                        playUrl +=  app.getSystemMgr().encryptStr(param);

                        Intent intent = new Intent(LctrExplanationDetailActivity.this, SimpleSmartPlayer.class);
                        intent.putExtra("url", playUrl);
                        // Starts the player in a new task. The "Native" extra is added only when
                        // the native player setting is on.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (NativeSettings.isUseNative(LctrExplanationDetailActivity.this)) {
                            intent.putExtra("Native", true);
                        }
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lctr_explanation_detail, parent, false /*attachToRoot*/);
            ExplanationViewHolder viewHolder = new ExplanationViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ExplanationViewHolder) {
                ExplanationViewHolder allViewHolder = (ExplanationViewHolder)holder;

                // A non-empty subject name is put in front of the title, for example subjName "수학"
                // and title "1강" become "[수학] 1강". The result then goes through FileUtils.fromHtml
                // before display.
                String title = items.get(position).title;
                if (TextUtils.isEmpty(items.get(position).subjName) == false) {
                    title = String.format("[%s] %s", items.get(position).subjName, items.get(position).title);
                }

                allViewHolder.tnameTv.setText(items.get(position).tchrName);
                allViewHolder.prodnameTv.setText(FileUtils.fromHtml(title));
            }
        }


        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public ExplanationListAdapter(List<ResExplanationDetail.ExplanationDetail> items) {
            this.items = items;
        }

        /**
         * Swaps in the new filtered list and rebinds every row. refreshDetailList builds a new
         * list each time, so nothing is shared with the previous one.
         */
        public void updateList(List<ResExplanationDetail.ExplanationDetail> data) {
            items = data;
            notifyDataSetChanged();
        }
    }
}
