/*
 * Shows the downloaded lectures of one course, whose id comes from the launching intent, and lets
 * the user play one lecture or delete lectures. On each resume the list is reloaded from ContentDb
 * into the adapter. Selecting an item builds crclmList and a PlayData in playContents, then
 * callPlayer may show a resume dialog whose answer reaches onDialog and then launchPlayer, which
 * starts the player for a result. The shared playData field is set by playContents and read later
 * by callPlayer, launchPlayer and onDialog, so an item must have been selected first. Deletes run
 * in a DeleteTask on a worker thread, with the UI update posted back to the main looper.
 */
package com.ds.mimacstudy.smartnplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.adapter.DownloadedDetailListAdapter;
import com.ds.mimacstudy.smartnplayer.cdn.SmartPlayerFragmentActivity;
import com.ds.mimacstudy.smartnplayer.view.CheckableToggleLinearLayout;
import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;
import com.ds.mimacstudy.smartnplayer.zone.AppUtils;
import com.ds.mimacstudy.smartnplayer.zone.ConfirmDialog;
import com.ds.mimacstudy.smartnplayer.zone.IndexItem;
import com.ds.mimacstudy.smartnplayer.zone.PlayListListener;
import com.ds.mimacstudy.smartnplayer.zone.StringUtils;
import com.ds.mimacstudy.smartnplayer.zone.ZoneDialogListener;

import dialogs.ProgressDialog;
import dialogs.SelectDialog;
import logging.Logger;
import player.PlayData;
import drm.ErrorCode;
import content.ContentInfo;
import content.CustomerInfo;
import common.AppConfig;
import db.ContentDb;
import model.ContentFileInfo;
import storage.FileManager;
import settings.NativeSettings;
import model.CrclmItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadedDetailActivity extends AppCompatActivity implements ZoneDialogListener, PlayListListener, DownloadedDetailListAdapter.SelectionListener
{

    /**
     * Request code for the player launch; onActivityResult sets needRefresh only when this code
     * comes back with result code 1.
     */
    public static final int REQUEST_CODE_NEED_DELETE = 1010;

    private ContentDb dbHelper;
    private MiMacStudyApp app;

    private DownloadedDetailListAdapter listAdapter;
    private RecyclerView crclmRecycler;
    private ViewFlipper menuFlipper;
    private CheckableToggleLinearLayout menuFlipperCheckbox;
    private View deleteButton;

    private String courseId;
    private String prodName;

    /**
     * Both are rebuilt on each item selection and passed to the player as extras; crclmList holds
     * one CrclmItem per listed file.
     */
    private int crclmIndex;
    private ArrayList crclmList = new ArrayList();

    /**
     * Stays null until playContents runs for a selected item.
     */
    private PlayData playData = null;

    /**
     * Set by onActivityResult and consumed once in the delayed runnable posted by onResume, which
     * then deletes every listed item.
     */
    private boolean needRefresh;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        needRefresh = false;
        // requestFeature has to be called before setContentView, because Android rejects window
        // features once content has been added.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_downloaded_detail);

        dbHelper = ContentDb.getInstance(MiMacStudyApp.context);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        app = (MiMacStudyApp) getApplication();
        initViews();
    }

    /**
     * itemIndex comes back as msgCode in onDialog and becomes the DeleteTask mode; the delete
     * button passes 0, so only checked items are deleted.
     */
    private void showSelectDialog(int itemIndex)
    {
        SelectDialog dialog = SelectDialog.getInstance(SelectDialog.TYPE_DELETE_CHECKED, itemIndex, this);
        dialog.show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * Dialog type 5 is handled in onDialog: result -1 restarts from zero and result 1 resumes at
     * playData.playcurtime.
     */
    private void showResumeDialog(String time)
    {
        String msg = String.format(getResources().getString(R.string.dialog_message_continue_yes_no), time);
        ConfirmDialog dialog = ConfirmDialog.getInstance(5, 0, msg, this, true);
        dialog.show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    private ProgressDialog progressDialog;

    private void showProgressDialog()
    {
        progressDialog = ProgressDialog.getInstance(0);
        try
        {
            progressDialog.show(getSupportFragmentManager(), "progressdialog");
        }
        catch (Exception ex)
        {
            // If show throws, the field is cleared so that dismissProgressDialog does nothing
            // later.
            progressDialog = null;
        }
    }

    private void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            // The state-loss variant lets the dialog be dismissed even after the activity's state
            // has been saved.
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    @Override public void onResume()
    {
        super.onResume();

        // The list is reloaded from the database on every resume, 500 ms after posting, so changes
        // made while the player was open appear here.
        crclmRecycler.postDelayed(new Runnable()
        {
            @Override public void run()
            {
                makeCrclmList();

                if (needRefresh)
                {
                    // The flag is cleared before the task is submitted, so a later resume does not
                    // repeat the delete.
                    needRefresh = false;
                    // A new single-thread executor is made per delete; the DeleteTask constructor
                    // shows the progress dialog on this main thread before the task is submitted.
                    ExecutorService service = Executors.newSingleThreadExecutor();
                    service.submit(new DeleteTask(-1));
                }
            }
        }, 500);
    }

    /**
     * Returns true as soon as any adapter item has isChecked == 1; onCheckedListener uses it to
     * keep the delete button enabled when other items are still checked.
     */
    private boolean hasCheckedItem()
    {
        List<ContentFileInfo> items = listAdapter.getCourseList();
        for (ContentFileInfo item : items)
        {
            if (item.isChecked == 1)
                return true;
        }

        return false;
    }

    /**
     * The not-started and expired time error codes are only logged and the info is still returned,
     * so only a null result stops callPlayer.
     */
    private ContentInfo getContentInfo(String fileName)
    {
        ContentInfo play_info = app.getSystemMgr().contentInfo(fileName);
        if (play_info != null)
        {
            if ((play_info.getErrCode() == ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_NOT_START) || (play_info
                    .getErrCode() == ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED))
            {
                Logger.v("ID-TIME play_info.getErrCode():" + play_info.getErrCode());
            }
        }
        else
        {
            Logger.v("ID-TIME play_info == null");
            play_info = null;
        }

        return play_info;
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Landscape uses a two-column grid and portrait a single column, the same rule initViews
        // applies for the starting orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            crclmRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        }
        else
        {
            crclmRecycler.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    private void initViews()
    {
        if (getIntent() != null)
        {
            courseId = getIntent().getStringExtra("course-id");
            // tname is split on "/": for "A/B" the first label shows A and the second shows B.
            String tname = getIntent().getStringExtra("tname");

            prodName = getIntent().getStringExtra("prodName");
            ((TextView) findViewById(R.id.relm_tv)).setText(tname.split("/")[0]);
            ((TextView) findViewById(R.id.tname_tv)).setText(tname.split("/")[1]);

            ((TextView) findViewById(R.id.prodname_tv)).setText(prodName);
        }

        menuFlipper = (ViewFlipper) findViewById(R.id.menu_viewflipper);
        menuFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_top));
        findViewById(R.id.edit_tv).setOnClickListener(new SingleClickListener()
        {
            @Override public void onSingleClick(View view)
            {
                // Child 1 of the flipper is the delete toolbar; the delete button stays disabled
                // until onCheckedListener sees a checked item.
                menuFlipper.setDisplayedChild(1);
                listAdapter.setDeleteMode(true);
                deleteButton.setEnabled(false);
            }
        });

        menuFlipperCheckbox = (CheckableToggleLinearLayout) findViewById(R.id.all_check_cbox);
        // Toggling the all-check box sets the check state of every item through the adapter.
        menuFlipperCheckbox.setOnCheckedChangeListener(allCheckListener);

        deleteButton = findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(new SingleClickListener()
        {
            @Override public void onSingleClick(View v)
            {
                showSelectDialog(0);
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                onCloseClick(v);
            }
        });

        crclmRecycler = (RecyclerView) findViewById(R.id.crclm_recycler);
        crclmRecycler.setHasFixedSize(false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            crclmRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        }
        else
        {
            crclmRecycler.setLayoutManager(new LinearLayoutManager(this));
        }

        listAdapter = new DownloadedDetailListAdapter(this);
        // The adapter reports check changes and item taps back to this activity through
        // SelectionListener.
        listAdapter.setOnSelectedListener(this);

        crclmRecycler.setAdapter(listAdapter);
    }

    /**
     * Returns true on an empty list, because the loop never runs.
     */
    private boolean allItemsChecked()
    {
        List<ContentFileInfo> items = listAdapter.getCourseList();
        for (ContentFileInfo item : items)
        {
            if (item.isChecked == 0)
            {
                return false;
            }
        }

        return true;
    }

    private CheckableToggleLinearLayout.CheckedChangeListener allCheckListener = new CheckableToggleLinearLayout.CheckedChangeListener()
    {
        @Override public void onCheckedChanged(CheckableToggleLinearLayout checkableView, boolean isChecked)
        {
            if (listAdapter != null)
            {
                listAdapter.setChecked(isChecked);
            }
        }
    };

    /**
     * A customer whose option value is above 0 counts as having the LMS option, and a null
     * customer gives false.
     */
    private boolean isLmsOption(String customerid) throws Exception
    {
        CustomerInfo customer = app.getSystemMgr().getCustommerId(customerid);

        boolean isOption = false;

        if (customer != null)
        {
            Logger.i("Option : [ " + customer.getOption() + " ]");
            if (customer.getOption() > 0)
            {
                isOption = true;
            }
        }

        return isOption;
    }

    private void onCloseClick(View v)
    {
        menuFlipper.setDisplayedChild(0);
        listAdapter.setDeleteMode(false);
    }

    private static void dismissAlert(AlertDialog dialog, View v)
    {
        dialog.dismiss();
    }

    /**
     * The stored flag works out to nativeExtra OR NativeSettings.isUseNative, so false is stored
     * only when both are false.
     */
    private void putNativeExtra(Intent intent, boolean nativeExtra)
    {
        if (nativeExtra)
        {
            intent.putExtra("Native", nativeExtra);
        }
        else
        {
            if (NativeSettings.isUseNative(MiMacStudyApp.context))
            {
                intent.putExtra("Native", true);
            }
            else
            {
                intent.putExtra("Native", nativeExtra);
            }
        }
    }

    private void showAlertOneButton()
    {
        // The alert cannot be cancelled, so it closes only through its confirm button, which calls
        // dismissAlert.
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_one_button, null);

        TextView title = (TextView) view.findViewById(R.id.alert_message);
        title.setText("사용이 제한된 콘텐츠입니다.");

        TextView confirm = (TextView) view.findViewById(R.id.ok);
        confirm.setText("확인");

        confirm.setOnClickListener(v -> dismissAlert(dialog, v));

        dialog.setView(view);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

        DisplayMetrics metrics = getResources()
                .getDisplayMetrics();
        // The width is set after show() to 70% of the screen width, for example 1080 px gives 756
        // px, while the height wraps the content.
        int width = (int) (metrics.widthPixels * 0.7);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setLayout(width, height);
    }

    /**
     * Checks that the file exists and that its content info loads, showing a long toast and
     * returning if either fails; playData must already be set by playContents.
     */
    public void callPlayer(String filename)
    {
        Logger.i("CALLPLAY : [" + filename + "]");
        if (!app.getSystemMgr().isFileExists(filename))
        {
            Logger.d("[ File not Exists ]");
            Toast.makeText(MiMacStudyApp.context, "콘텐츠 파일이 존재하지 않습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        if (getContentInfo(filename) == null)
        {
            Toast.makeText(MiMacStudyApp.context, "콘텐츠 정보를 확인할 수 없습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        // The resume prompt appears only when a saved position exists, is not "0", and the app's
        // continue mode is 0.
        if (StringUtils.isNotBlank(playData.playcurtime) && !StringUtils.equals(playData.playcurtime, "0") && AppConfig
                .getInstance().getContinueMode() == 0)
        {
            // playcurtime is in seconds and a non-numeric value leaves 0; "90" is shown as 90000
            // ms.
            long continueTime = 0;
            try
            {
                continueTime = Long.parseLong(playData.playcurtime);
            }
            catch (NumberFormatException ignored)
            { }

            showResumeDialog(AppUtils.millisToString(continueTime * 1000));
        }
        else
        {
            launchPlayer("'0");
        }
    }

    private void launchPlayer(String time)
    {
        try
        {
            // The time string is read as seconds and turned into milliseconds for the player, so
            // "125" gives a pos of 125000; an unparsable string gives 0.
            int pos = 0;
            try
            {
                pos = Integer.parseInt(time);
            }
            catch (Exception ignored)
            {
            }
            if (pos > 0)
            {
                pos = pos * 1000;
            }

            String filePath = playData.mrl;
            String play_url = null;

            // Any exception thrown in this block, including one from isLmsOption, is caught below
            // and logged, and the player is then not started.
            ContentInfo data = app.getSystemMgr().contentInfo(filePath);
            Logger.v("ID-DPLAY data.getCid:" + data.getCid());
            Logger.v("ID-DPLAY data.getUserid:" + data.getUserid());
            Logger.v("ID-DPLAY data.getCustomerid:" + data.getCustomerid());

            Intent intent = new Intent(this, SmartPlayerFragmentActivity.class);
            intent.putExtra("file", true);
            intent.putExtra("filepath", filePath);

            play_url = app.getSystemMgr().cdnPlayerUrl(filePath);

            Logger.v("ID-DPLAY filePath:" + filePath);
            Logger.v("ID-DPLAY play_url:" + play_url);

            intent.putExtra("url", play_url);
            intent.putExtra("userId", data.getUserid());
            intent.putExtra("customerid", data.getCustomerid());
            intent.putExtra("cid", data.getCid());
            intent.putExtra("pos", pos);

            boolean isLmsOption = isLmsOption(data.getCustomerid());

            intent.putExtra("lmsoption", isLmsOption);
            putNativeExtra(intent, false);

            intent.putExtra("playData", playData);
            intent.putExtra("crclmIndex", crclmIndex);
            intent.putParcelableArrayListExtra("crclmList", crclmList);
            intent.putExtra("prodName", prodName);
            // CLEAR_TOP with SINGLE_TOP reuses a player instance that is already in the task
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Started for a result so that the player can return result code 1, which
            // onActivityResult turns into needRefresh.
            startActivityForResult(intent, REQUEST_CODE_NEED_DELETE);
        }
        catch (Exception e)
        {
            Logger.e("DB ERROR " + e);
        }
    }

    public void makeCrclmList()
    {
        // Both counters are set to the number of rows read for courseId before the rows are handed
        // to the adapter.
        ArrayList courseArrayList = dbHelper.getAllFileInfoDetail("59", courseId);
        ((TextView) findViewById(R.id.count_tv)).setText("" + courseArrayList.size());
        ((TextView) findViewById(R.id.del_count_tv)).setText("" + courseArrayList.size());

        listAdapter.updateList(courseArrayList);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.d("ID-DEBUG Downloaded onActivityResult:" + requestCode + ", resultCode:" + resultCode);
        // Only the flag is set here; the delete runs in the delayed runnable that onResume posts.
        if (requestCode == REQUEST_CODE_NEED_DELETE && resultCode == 1)
        {
            needRefresh = true;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
    }

    public void onBackBtn(View view)
    {
        onBackPressed();
    }

    @Override public void onBackPressed()
    {
        // In delete mode, back leaves delete mode and restores the normal toolbar instead of
        // closing the activity.
        if (listAdapter != null && listAdapter.isDeleteMode())
        {
            menuFlipper.setDisplayedChild(0);
            listAdapter.setDeleteMode(false);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override public void onCheckedListener(int position, boolean isChecked)
    {
        // The button stays enabled when this item was just checked or any other item is still
        // checked.
        deleteButton.setEnabled(isChecked || hasCheckedItem());
        // The listener is detached while the all-check box is synced, so setChecked does not fire
        // allCheckListener and overwrite every item's state.
        menuFlipperCheckbox.setOnCheckedChangeListener(null);
        menuFlipperCheckbox.setChecked(allItemsChecked());
        menuFlipperCheckbox.setOnCheckedChangeListener(allCheckListener);
    }

    @Override public void onItemSelectedListener(int index)
    {
        crclmIndex = index;
        // A fresh list is built from the whole adapter list on each tap, so the player receives
        // the full course with the tapped index.
        crclmList = new ArrayList();
        for (ContentFileInfo item : listAdapter.getCourseList())
        {
            String durTime = "-";
            try
            {
                Logger.v("ID-0716 :" + item.durationTime);
                // The duration is divided by 60 using integer division, so "3599" becomes "59"; a
                // non-numeric value keeps "-".
                durTime = "" + Long.parseLong(item.durationTime) / 60;
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            crclmList.add(new CrclmItem(item.lectureID, item.lectureName, durTime, String.valueOf(item.progressRate), item.fileID));
        }

        ContentFileInfo item = listAdapter.getItem(index);
        playContents(item);
    }

    @Override public void onDialog(int msgType, int msgCode, int resultCode)
    {
        switch (msgType)
        {
            // Delete-all and delete-checked both run only when resultCode is 1; delete-all passes
            // -1 so that every item is removed.
            case SelectDialog.TYPE_DELETE_ALL:
                if (resultCode == 1)
                {
                    ExecutorService service = Executors.newSingleThreadExecutor();
                    service.submit(new DeleteTask(-1));
                }
                break;
            case 5:
                switch (resultCode)
                {
                    case -1:
                        // 처음부터
                        launchPlayer("0");
                        break;
                    case 1:
                        // 이어보기
                        launchPlayer(playData.playcurtime);
                        break;
                }
                break;
            // msgCode is the itemIndex given to showSelectDialog, 0 from the delete button, so the
            // mode is non-negative and only checked items are deleted.
            case SelectDialog.TYPE_DELETE_CHECKED:
                if (resultCode == 1)
                {
                    ExecutorService service = Executors.newSingleThreadExecutor();
                    service.submit(new DeleteTask(msgCode));
                }
                break;
        }
    }

    public void playContents(ContentFileInfo fileInfo)
    {
        Logger.v("ID-DPLAY data.filePath:" + fileInfo.filePath);
        // Expired content shows the restriction alert and is never played.
        if (MiMacStudyApp.isExpired(fileInfo.downloadedDate, fileInfo.recentStudyDate))
        {
            showAlertOneButton();
            return;
        }

        // Replaces any previous playData, so later dialog answers use the item chosen most
        // recently.
        playData = new PlayData();
        playData.siteid = fileInfo.siteID;
        playData.userid = fileInfo.userID;
        playData.mrl = fileInfo.filePath;
        playData.playtitle = fileInfo.lectureName;
        playData.fileID = Integer.toString(fileInfo.fileID);
        playData.lmsurl = fileInfo.lmsURL;
        playData.lmstime = fileInfo.lmsTime;
        playData.playcurtime = fileInfo.playCurTime;
        String extInfo = playData.extinfo = fileInfo.extInfo;
        playData.tcd = fileInfo.tcd;
        playData.drmurl = fileInfo.drmURL;
        playData.drmtime = fileInfo.drmTime;
        playData.bookmarklist = fileInfo.arrayListBookmark;
        playData.relmName = fileInfo.relmName;
        playData.tname = fileInfo.teacherName;
        playData.appProdName = fileInfo.courseName;
        String[] extInfoList = null;
        try
        {
            // extInfo is read as colon-separated fields, with indexes 0 to 5 assigned as shown; if
            // it is null or has fewer than six fields, the exception is logged, fields assigned
            // before the failure keep their values and the rest stay unset.
            extInfoList = extInfo.split(":");
            playData.qna_relm = fileInfo.relm;
            // Only the part of tcd before the first "_" is kept, so "A_B" gives "A".
            playData.qna_tcd = fileInfo.tcd.split("_")[0];
            playData.qna_pid = extInfoList[1];
            playData.qna_crclmNo = extInfoList[2];
            playData.qna_ordNo = extInfoList[5];
            playData.qna_mid = extInfoList[4];
            playData.qna_video_quality = extInfoList[3];
            playData.qna_authNo = extInfoList[0];
        }
        catch (Exception e)
        {
            Logger.e("ID-QNA ERROR " + e.toString());
        }

        // Each index entry's title, start and end times are copied into the player's own IndexItem
        // type.
        playData.indexlist = new ArrayList<PlayData.IndexItem>();
        for (IndexItem r : fileInfo.arrayListIndex)
        {
            playData.indexlist.add(new PlayData.IndexItem(r.title, r.startTime, r.endTime));
        }

        callPlayer(fileInfo.filePath);
    }

    @Override public void onParseMessage(int code, String message)
    { }

    @Override public void onParseFail(int code)
    { }

    /**
     * The constructor runs on the calling main thread and shows the progress dialog; run() deletes
     * on the worker thread, then posts onDeleteFinished to the main looper because it changes
     * views.
     */
    private class DeleteTask implements Runnable
    {
        private int deleteMode;

        ArrayList deletedItems;

        /**
         * Bound to the main looper so that the posted completion runs on the UI thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        public DeleteTask(int deleteMode)
        {
            this.deleteMode = deleteMode;
            showProgressDialog();
        }

        @Override public void run()
        {
            deletedItems = deleteSelected(deleteMode);
            handler.post(new Runnable()
            {
                @Override public void run()
                {
                    onDeleteFinished(deletedItems);
                }
            });
        }

        // A negative mode deletes every item, otherwise only the checked ones
        private ArrayList deleteSelected(int deleteMode)
        {
            ArrayList deletedItems = new ArrayList();

            if (deleteMode < 0)
            {
                // The shallow copy keeps this list unchanged when onDeleteFinished later removes
                // the same items from the adapter.
                deletedItems = (ArrayList) listAdapter.getCourseList().clone();
            }
            else if (listAdapter != null)
            {
                for (ContentFileInfo item : listAdapter.getCourseList())
                {
                    if (item != null && item.isChecked == 1)
                    {
                        deletedItems.add(item);
                    }
                }
            }

            // For each item, the system manager delete runs first, with a failure only logged,
            // then the media file, its subtitle and the database row are removed, with a 400 ms
            // pause between items.
            for (Object o : deletedItems)
            {
                ContentFileInfo item = (ContentFileInfo) o;
                try
                {
                    app.getSystemMgr().contentDelete(item.filePath);
                }
                catch (Exception e)
                {
                    Logger.e("ID-DELETE delectContent" + e);
                }
                FileManager.getInstance(DownloadedDetailActivity.this).deleteFile(item.filePath);
                // The subtitle path swaps ".mp4" for ".smi", so "a/b.mp4" becomes "a/b.smi".
                String subtitle = item.filePath.replace(".mp4", ".smi");

                FileManager.getInstance(DownloadedDetailActivity.this).deleteFile(subtitle);
                ContentDb.getInstance(DownloadedDetailActivity.this).deleteFileInfoDetail(item);
                try
                {
                    Thread.sleep(400);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            return deletedItems;
        }

        private void onDeleteFinished(ArrayList deletedItems)
        {
            // Ends up holding the last deleted item, whose ids are used below to remove the course
            // record.
            ContentFileInfo last = null;
            if (deletedItems != null)
            {
                Logger.v("ID-DELETE 2:" + deletedItems.size());
                for (Object v : deletedItems)
                {
                    last = (ContentFileInfo) v;
                    Logger.v("ID-DELETE 2:" + last.courseID + ", " + last.siteID + ", " + last.lectureID);
                    listAdapter.removeItem(last);
                }
            }

            // The UI is reset to the normal toolbar and the counters are refreshed from the
            // adapter after the removals.
            menuFlipper.setDisplayedChild(0);
            if (listAdapter != null)
            {
                ((TextView) findViewById(R.id.count_tv)).setText("" + listAdapter.getItemCount());
                ((TextView) findViewById(R.id.del_count_tv)).setText("" + listAdapter.getItemCount());
                listAdapter.setDeleteMode(false);
            }

            dismissProgressDialog();

            // When the list is empty the course record is removed using the last deleted item's
            // site, user and course ids, and the activity finishes; if nothing was deleted, last
            // is null and only finish() runs.
            if (listAdapter.getItemCount() == 0)
            {
                if (last != null)
                {
                    ContentDb.getInstance(MiMacStudyApp.context)
                            .deleteCourseInfo(last.siteID, last.userID, last.courseID);
                }

                finish();
            }
        }
    }
}
