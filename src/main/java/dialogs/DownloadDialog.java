/*
 * Hands each picked lecture to the download manager. items, the list from the arguments, is shared
 * by the adapter and the download path. The check boxes write item.isChecked, and
 * LectureAdapter.refresh fills a per-index states list from the two local databases. canPick
 * combines a lecture's file and state, so onDownloadClicked sends only lectures whose box the
 * adapter would enable. quality(), fileName() and hasFile() all read the stored HD setting, so a
 * quality change is saved first and then refreshes states. The start button is hooked after show,
 * so the dialog closes only from startDownloads.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.network.gson.ResCrclmList;
import com.ds.mimacstudy.smartnplayer.zone.AppUtils;
import com.ds.mimacstudy.smartnplayer.zone.OrientationHelper;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import common.AppConfig;
import common.AppConstants;
import db.ContentDb;
import download.DownloadHelper;
import logging.Logger;
import model.LctrItem;

/**
 * Picks lectures of a course to download (LctrListDetailActivity, for a course that offers
 * downloads) and the quality to download them in, which is also the screen's quality
 * (AppConfig.setHd). A lecture that is already downloaded or waiting in the download queue in that
 * quality, or that has no file in it, can't be picked. Each picked lecture is asked for with a
 * "mimac-player://download?..." intent, as LctrListDetailActivity builds it, through
 * DownloadHelper. Off Wi-Fi, the Wi-Fi-only setting refuses the download and otherwise the member
 * confirms it first. The listener hears when the dialog closes.
 */
public class DownloadDialog extends DialogFragment {

    public interface OnCloseListener {
        void onClose();
    }

    private static final String ARG_LCTR_INFO = "lctrInfo";
    private static final String ARG_CRCLM_LIST = "crclmList";
    /**
     * The same site id goes into the database lookups and the download URI, so a lecture's stored
     * rows match what it downloads.
     */
    private static final String SITE_ID = "59";

    private OnCloseListener listener;
    private LctrItem lctrInfo;
    /**
     * Shared with the adapter; isChecked and the exist flags on these beans are written during the
     * dialog's life.
     */
    private List<ResCrclmList.CrclmListBean> items;
    /**
     * Source of both the downloaded-file table and the download-request table queried by
     * downloadState.
     */
    private ContentDb contentDb;
    private LectureAdapter adapter;

    public static DownloadDialog newInstance(LctrItem lctrInfo, List<ResCrclmList.CrclmListBean> crclmList, OnCloseListener listener) {
        DownloadDialog dialog = new DownloadDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LCTR_INFO, lctrInfo);
        // Copied into an ArrayList so it can be stored as Serializable.
        args.putSerializable(ARG_CRCLM_LIST, new ArrayList<>(crclmList));
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        lctrInfo = requireArguments().getParcelable(ARG_LCTR_INFO);
        // Unchecked cast: the key holds the ArrayList of lectures that newInstance stored.
        items = (List<ResCrclmList.CrclmListBean>) requireArguments().getSerializable(ARG_CRCLM_LIST);
        contentDb = ContentDb.getInstance(requireContext());

        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_download, null);
        ((TextView) view.findViewById(R.id.prodname_tv)).setText(lctrInfo.prodName);

        RadioGroup qualityGroup = (RadioGroup) view.findViewById(R.id.quality_group);
        // Runs before the listener is attached, so the initial selection does not call refresh
        // while adapter is still null.
        qualityGroup.check(AppConfig.getInstance().isHd() ? R.id.quality_hd_rb : R.id.quality_normal_rb);
        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The setting is written before refresh, because refresh works out file names and
                // availability through quality().
                AppConfig.getInstance().setHd(checkedId == R.id.quality_hd_rb);
                adapter.refresh();
            }
        });

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.download_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new LectureAdapter();
        recycler.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.download_title)
                .setView(view)
                .setPositiveButton(R.string.download_start, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The positive button is wired after show, so that a refused download keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDownloadClicked();
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Runs after Cancel, after the back key, and after startDownloads dismisses.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * The same letter picks the file name here and is sent as the quality in the download URI.
     */
    private String quality() {
        return AppConfig.getInstance().isHd() ? "H" : "L";
    }

    /** The lecture's download file in the chosen quality: downHUrl for "H", downUrl for "L". */
    private String fileName(ResCrclmList.CrclmListBean item) {
        return "H".equals(quality()) ? item.downHUrl : item.downUrl;
    }

    /**
     * Example: pid 123 and authNo 456 give "123_456", the course id used in both tables.
     */
    private String courseId() {
        return lctrInfo.pid + "_" + lctrInfo.authNo;
    }

    /** 2 if the member has the lecture's file (file_info), 1 if it is asked for (download_req_info), else 0. */
    private int downloadState(String fileName) {
        // The argument order must match the placeholders in both queries: site, user, course, file
        // name.
        String[] args = new String[]{SITE_ID, AppConfig.getInstance().getLoginId(), courseId(), fileName};
        // The downloaded check comes first, so a lecture that is both stored and requested reports
        // 2.
        if (isDownloaded(args)) {
            return 2;
        }
        return exists(ContentDb.REQUEST_DB, "SELECT file_id FROM download_req_info WHERE site_id=? and user_id=? and course_id=? and file_name=?", args) ? 1 : 0;
    }

    /**
     * As LctrListDetailActivity.findDownloadedFileId: a stored lecture counts while its file is
     * there.
     */
    private boolean isDownloaded(String[] args) {
        // try-with-resources closes the cursor and copes with a null one. A row whose file_path is
        // missing on disk does not count, and any query error is logged and treated as not
        // downloaded.
        try (Cursor cursor = contentDb.rawQuery(ContentDb.CONTENTS_DB, "SELECT file_path FROM file_info WHERE site_id=? and user_id=? and course_id=? and file_name=?", args)) {
            while (cursor != null && cursor.moveToNext()) {
                if (new File(cursor.getString(0)).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.e("ID-DOWNLOAD isDownloaded " + e);
        }
        return false;
    }

    /**
     * True when any row matches. An error counts as no match, which leaves the lecture pickable.
     */
    private boolean exists(String dbName, String sql, String[] args) {
        try (Cursor cursor = contentDb.rawQuery(dbName, sql, args)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Logger.e("ID-DOWNLOAD exists " + e);
            return false;
        }
    }

    /**
     * canPick is checked again because isChecked survives a quality switch. A lecture checked
     * under one quality but unavailable in the other is dropped here.
     */
    private List<ResCrclmList.CrclmListBean> pickedLectures() {
        List<ResCrclmList.CrclmListBean> picked = new ArrayList<>();
        for (ResCrclmList.CrclmListBean item : items) {
            if (item.isChecked && adapter.canPick(item)) {
                picked.add(item);
            }
        }
        return picked;
    }

    /**
     * With nothing picked, a toast shows. Off Wi-Fi with Wi-Fi-only set, only a warning shows. Off
     * Wi-Fi otherwise, a confirmation appears first. In the first two cases the dialog stays open.
     */
    private void onDownloadClicked() {
        final List<ResCrclmList.CrclmListBean> picked = pickedLectures();
        if (picked.isEmpty()) {
            Toast.makeText(requireContext(), R.string.download_none_picked, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils.isWifi(MiMacStudyApp.context)) {
            if (OrientationHelper.getWiFiOnly(MiMacStudyApp.context)) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.dialog_message_lte_warning)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else {
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.dialog_message_network_warning)
                        .setPositiveButton(R.string.download_start, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Uses the list picked when the button was tapped; ticks changed
                                // while the confirmation is up are not seen.
                                startDownloads(picked);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
            return;
        }
        startDownloads(picked);
    }

    private void startDownloads(List<ResCrclmList.CrclmListBean> picked) {
        for (ResCrclmList.CrclmListBean item : picked) {
            // the same download intent as LctrListDetailActivity.launchPlayerScheme("D", ...)
            String data = String.format("mimac-player://%s?site-id=%s&prod-type=%s&relm=%s&relm-name=%s&slogan=%s&info-url=%s&data=%s;%s;%s;%s;%s;%s;%s",
                    "download", SITE_ID, lctrInfo.prodType, lctrInfo.relm, lctrInfo.relmName, lctrInfo.slogan,
                    AppConfig.getInstance().getUrlProtocol() + AppConstants.INFO_URL, "D", quality(), lctrInfo.authNo,
                    lctrInfo.pid, item.mid, AppConfig.getInstance().getLoginId(), item.ordNo);
            try {
                // URI_INTENT_SCHEME parses the custom-scheme string into an Intent. A parse error
                // is logged and that lecture is skipped.
                Intent intent = Intent.parseUri(data, Intent.URI_INTENT_SCHEME);
                Bundle bundle = new Bundle();
                // Each lecture gets its own bundle, with the intent under the "intent" key that
                // DownloadHelper.getInstance is given.
                bundle.putParcelable("intent", intent);
                DownloadHelper.getInstance(bundle).startDownloadManager(requireActivity());
            } catch (URISyntaxException e) {
                Logger.e("ID-DOWNLOAD " + e);
            }
            // Cleared whether or not the hand-off succeeded.
            item.isChecked = false;
        }
        Toast.makeText(MiMacStudyApp.context, getString(R.string.download_started, picked.size()), Toast.LENGTH_LONG).show();
        dismiss();
    }

    /** The course's lectures with a check box each, and why one can't be picked. */
    private class LectureAdapter extends RecyclerView.Adapter<LectureAdapter.LectureHolder> {

        /** Each lecture's downloadState in the chosen quality (0 without a file in it). */
        private final List<Integer> states = new ArrayList<>();

        /**
         * Fills states at once, so canPick can be called as soon as the adapter exists.
         */
        LectureAdapter() {
            refresh();
        }

        /** Looks up again which lectures are downloaded or queued in the chosen quality. */
        void refresh() {
            states.clear();
            for (ResCrclmList.CrclmListBean item : items) {
                // The availability flags are recomputed from the two URLs on every refresh,
                // replacing whatever the beans held.
                item.existdownUrl = !TextUtils.isEmpty(item.downUrl);
                item.existHdownUrl = !TextUtils.isEmpty(item.downHUrl);
                // Without a file in this quality the database is not queried; hasFile still keeps
                // the lecture unpickable.
                states.add(hasFile(item) ? downloadState(fileName(item)) : 0);
            }
            notifyDataSetChanged();
        }

        private boolean hasFile(ResCrclmList.CrclmListBean item) {
            return "H".equals(quality()) ? item.existHdownUrl : item.existdownUrl;
        }

        /**
         * Example: in HD with downHUrl set and state 1 (queued) the result is false; with state 0
         * it is true.
         */
        boolean canPick(ResCrclmList.CrclmListBean item) {
            return hasFile(item) && states.get(items.indexOf(item)) == 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public LectureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LectureHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_select, parent, false));
        }

        @Override
        public void onBindViewHolder(LectureHolder holder, int position) {
            ResCrclmList.CrclmListBean item = items.get(position);
            Context context = holder.itemView.getContext();
            holder.titleTv.setText(context.getString(R.string.crclm_title, item.crclmNo, item.mvptName));
            boolean canPick = canPick(item);
            // The listener is cleared first, so the setEnabled and setChecked calls below don't
            // write into the previous item's flag.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setEnabled(canPick);
            // A disabled box shows unchecked, but item.isChecked is left as it was.
            holder.checkBox.setChecked(canPick && item.isChecked);
            holder.checkBox.setOnCheckedChangeListener((button, checked) -> item.isChecked = checked);
            // The state text follows an order: no file first, then downloaded, then queued,
            // otherwise blank.
            if (!hasFile(item)) {
                holder.stateTv.setText(R.string.download_state_none);
            } else if (states.get(position) == 2) {
                holder.stateTv.setText(R.string.download_state_done);
            } else if (states.get(position) == 1) {
                holder.stateTv.setText(R.string.download_state_waiting);
            } else {
                holder.stateTv.setText("");
            }
        }

        class LectureHolder extends RecyclerView.ViewHolder {
            final CheckBox checkBox;
            final TextView titleTv;
            final TextView stateTv;

            LectureHolder(View view) {
                super(view);
                checkBox = (CheckBox) view.findViewById(R.id.download_cbox);
                titleTv = (TextView) view.findViewById(R.id.crclm_title_tv);
                stateTv = (TextView) view.findViewById(R.id.download_state_tv);
                // A row tap toggles the box only when it is enabled, so unpickable lectures cannot
                // be checked from the row either.
                view.setOnClickListener(v -> {
                    if (checkBox.isEnabled()) {
                        checkBox.toggle();
                    }
                });
            }
        }
    }
}
