/*
 * Shows a course's bookmarks as fetched from the server and lets each one be deleted. bookmarks is
 * the one list the adapter shows. loadBookmarks replaces its contents on every answer, and
 * showList then refreshes the rows. emptyTv shows the loading, empty or error text, whichever was
 * set last. A delete does not remove the row locally: deleteBookmark calls loadBookmarks again, so
 * the list matches the server's answer.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBookmarkList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResNormal;
import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

import common.AppConfig;
import common.AppConstants;
import model.LctrItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's bookmarks of a course (LctrListDetailActivity's bookmark button), as the server
 * keeps them (getBookmarkList by authNo): lecture, time, title and memo, each with a delete
 * button (delBookmarkApi), after which the list is loaded again. The listener hears when the
 * dialog closes.
 */
public class BookmarkDialog extends DialogFragment {

    /**
     * Called from onDismiss, whichever way the dialog was closed.
     */
    public interface OnCloseListener {
        void onClose();
    }

    private static final String ARG_LCTR_INFO = "lctrInfo";

    /**
     * Set only by newInstance, not kept in the arguments; onDismiss checks it for null.
     */
    private OnCloseListener listener;
    private LctrItem lctrInfo;
    /**
     * Final and cleared in place, so the adapter always reads this same list object.
     */
    private final List<ResBookmarkList.BookmarkBean> bookmarks = new ArrayList<>();
    private BookmarkAdapter adapter;
    /**
     * Shown only while bookmarks is empty; its text says why (loading, none, or error).
     */
    private TextView emptyTv;

    public static BookmarkDialog newInstance(LctrItem lctrInfo, OnCloseListener listener) {
        BookmarkDialog dialog = new BookmarkDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LCTR_INFO, lctrInfo);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The course's prodName fills the header, and its authNo selects the bookmarks to load.
        lctrInfo = requireArguments().getParcelable(ARG_LCTR_INFO);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_bookmark, null);
        ((TextView) view.findViewById(R.id.prodname_tv)).setText(lctrInfo.prodName);
        emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.bookmark_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new BookmarkAdapter();
        recycler.setAdapter(adapter);
        // Only starts the request; the rows arrive later in the callback, after the dialog is on
        // screen.
        loadBookmarks();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.bookmark_title)
                .setView(view)
                .setNegativeButton(R.string.bookmark_close, null)
                .create();
    }

    /**
     * Runs after the Close button, the back key or an outside tap alike.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Reaches the application object through the static context, so it works even when the
     * fragment is detached.
     */
    private MiMacStudyApp app() {
        return (MiMacStudyApp) MiMacStudyApp.context;
    }

    private String baseUrl() {
        return AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL;
    }

    /**
     * The loading text is set first and is replaced by the result message when the answer arrives.
     */
    private void loadBookmarks() {
        emptyTv.setText(R.string.bookmark_loading);
        app().getNetworkInterface(baseUrl()).getBookmarkList(lctrInfo.authNo).enqueue(new Callback<ResBookmarkList>() {
            @Override
            public void onResponse(Call<ResBookmarkList> call, Response<ResBookmarkList> response) {
                ResBookmarkList data = response.body();
                // Cleared on every answer, so a failed reload shows the error text instead of
                // stale rows.
                bookmarks.clear();
                // Success needs a body, the ok flag and a non-null list. An empty list leaves the
                // "no bookmarks" text showing.
                if (data != null && data.ok && data.bookmarkList != null) {
                    bookmarks.addAll(data.bookmarkList);
                    emptyTv.setText(R.string.bookmark_empty);
                } else if (data != null && data.errorState != null) {
                    emptyTv.setText(data.errorState.msg);
                } else {
                    // No body and no server message: the text shows only the HTTP status code.
                    emptyTv.setText("서버 응답 에러[" + response.code() + "]");
                }
                showList();
            }

            @Override
            public void onFailure(Call<ResBookmarkList> call, Throwable t) {
                bookmarks.clear();
                emptyTv.setText(t.getMessage());
                showList();
            }
        });
    }

    /**
     * Must run after bookmarks changes, so the visibility and the rows agree.
     */
    private void showList() {
        emptyTv.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * The bookmark is identified on the server by its seqNo.
     */
    private void deleteBookmark(ResBookmarkList.BookmarkBean bookmark) {
        app().getNetworkInterface(baseUrl()).delBookmarkApi(bookmark.seqNo).enqueue(new Callback<ResNormal>() {
            @Override
            public void onResponse(Call<ResNormal> call, Response<ResNormal> response) {
                ResNormal data = response.body();
                if (data != null && data.ok) {
                    Toast.makeText(MiMacStudyApp.context, R.string.bookmark_deleted, Toast.LENGTH_SHORT).show();
                } else {
                    String msg = data == null ? "서버 응답 에러[" + response.code() + "]" : data.errorState != null ? data.errorState.msg : data.msg;
                    Toast.makeText(MiMacStudyApp.context, msg, Toast.LENGTH_LONG).show();
                }
                // Reloads after both a success and a refusal from the server, but only while the
                // fragment is attached. A network failure only shows a toast.
                if (isAdded()) {
                    loadBookmarks();
                }
            }

            @Override
            public void onFailure(Call<ResNormal> call, Throwable t) {
                Toast.makeText(MiMacStudyApp.context, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkHolder> {

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }

        @Override
        public BookmarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BookmarkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark, parent, false));
        }

        @Override
        public void onBindViewHolder(BookmarkHolder holder, int position) {
            ResBookmarkList.BookmarkBean bookmark = bookmarks.get(position);
            // The lecture line is built from crclmNo and mvptName. The second line is time plus
            // title, with a null title shown as empty.
            holder.lectureTv.setText(getString(R.string.crclm_title, bookmark.crclmNo, bookmark.mvptName));
            holder.titleTv.setText(getString(R.string.bookmark_time_title, bookmark.time, bookmark.title == null ? "" : bookmark.title));
            holder.memoTv.setText(bookmark.memo);
            // The memo row is hidden when the memo is null or empty.
            holder.memoTv.setVisibility(TextUtils.isEmpty(bookmark.memo) ? View.GONE : View.VISIBLE);
        }

        class BookmarkHolder extends RecyclerView.ViewHolder {
            final TextView lectureTv;
            final TextView titleTv;
            final TextView memoTv;

            BookmarkHolder(View view) {
                super(view);
                lectureTv = (TextView) view.findViewById(R.id.bookmark_lecture_tv);
                titleTv = (TextView) view.findViewById(R.id.bookmark_title_tv);
                memoTv = (TextView) view.findViewById(R.id.bookmark_memo_tv);
                view.findViewById(R.id.bookmark_delete_btn).setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The position is read at click time, not bind time, so the row's current
                        // bookmark is the one deleted. A click is ignored while the position is
                        // NO_POSITION.
                        int position = getBindingAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            deleteBookmark(bookmarks.get(position));
                        }
                    }
                });
            }
        }
    }
}
