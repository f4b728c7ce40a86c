/*
 * Binds each lecture bean of a course to one item_crclm_detail row: the title, a clamped progress
 * percent, a status line, an attachment button and a play button. The only state is the item list
 * and the quality flag. updateData and setQuality replace them and redraw every row, and each bind
 * works out the play button's enabled state again from the quality. A click is resolved to the
 * row's current position at tap time, so the listener should look the lecture up with getItem at
 * that position.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.network.gson.ResCrclmList;
import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The lectures of one course (LctrListDetailActivity): number and title, length, progress
 * (pLctrTime is the percent studied) and the last study date, an attachment button when the
 * lecture has files, and a play button. A lecture plays in the quality chosen on the screen: the
 * play button is enabled only when the lecture has a stream in it (mvHUrl for HD, mvUrl
 * otherwise). Taps go to the ActionListener with the row's position.
 */
public class CrclmAdapter extends RecyclerView.Adapter<CrclmAdapter.CrclmViewHolder> {

    /**
     * Implemented by the screen; each position indexes the items list as it is at the moment of
     * the tap.
     */
    public interface ActionListener {
        void onPlayClicked(int position);

        void onAttachClicked(int position);
    }

    private final LayoutInflater inflater;
    private final ActionListener listener;
    private List<ResCrclmList.CrclmListBean> items;
    private boolean isHd;

    public CrclmAdapter(Context context, List<ResCrclmList.CrclmListBean> items, ActionListener listener, boolean isHd) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getItemCount and getItem never meet null.
        this.items = items != null ? items : new ArrayList<ResCrclmList.CrclmListBean>();
        this.listener = listener;
        this.isHd = isHd;
    }

    public ResCrclmList.CrclmListBean getItem(int position) {
        return items.get(position);
    }

    public List<ResCrclmList.CrclmListBean> getItems() {
        return items;
    }

    /** The list of a reload: the same lectures with their progress and streams brought up to date. */
    public void updateData(List<ResCrclmList.CrclmListBean> items) {
        this.items = items != null ? items : new ArrayList<ResCrclmList.CrclmListBean>();
        notifyDataSetChanged();
    }

    /**
     * Every row is rebound because the quality decides which stream URL each play button checks.
     */
    public void setQuality(boolean isHd) {
        this.isHd = isHd;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A course's lectures keep their order, so the position is the row's stable id. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CrclmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CrclmViewHolder(inflater.inflate(R.layout.item_crclm_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(CrclmViewHolder holder, int position) {
        ResCrclmList.CrclmListBean item = items.get(position);
        Context context = holder.itemView.getContext();
        holder.titleTv.setText(context.getString(R.string.crclm_title, item.crclmNo, item.mvptName));

        // pLctrTime arrives as text. A value that is not an integer leaves 0, and other values are
        // clamped: "130" shows 100 and "-5" shows 0.
        int percent = 0;
        try {
            percent = Math.max(0, Math.min(100, Integer.parseInt(item.pLctrTime)));
        } catch (NumberFormatException e) {
        }
        holder.progressBar.setProgress(percent);
        // The status line uses the clamped percent, and an empty lctrTime is shown as "-".
        String status = context.getString(R.string.crclm_status, TextUtils.isEmpty(item.lctrTime) ? "-" : item.lctrTime, percent);
        if (!TextUtils.isEmpty(item.recentStudyDate)) {
            // The last study date is appended only when present, so the line for a lecture never
            // studied ends at the percent.
            status += context.getString(R.string.crclm_recent, item.recentStudyDate);
        }
        holder.statusTv.setText(status);

        holder.attachBtn.setVisibility(item.fileList != null && item.fileList.size() > 0 ? View.VISIBLE : View.GONE);
        // Example: with isHd true and an empty mvHUrl, the button is disabled even though mvUrl is
        // set.
        holder.playBtn.setEnabled(!TextUtils.isEmpty(isHd ? item.mvHUrl : item.mvUrl));
    }

    /**
     * Click listeners are set once per holder rather than on every bind; each one reads the
     * position when tapped.
     */
    class CrclmViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTv;
        final TextView statusTv;
        final ProgressBar progressBar;
        final View attachBtn;
        final View playBtn;

        CrclmViewHolder(View view) {
            super(view);
            titleTv = (TextView) view.findViewById(R.id.crclm_title_tv);
            statusTv = (TextView) view.findViewById(R.id.crclm_status_tv);
            progressBar = (ProgressBar) view.findViewById(R.id.crclm_progress);
            attachBtn = view.findViewById(R.id.crclm_attach_btn);
            playBtn = view.findViewById(R.id.crclm_play_btn);
            playBtn.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // NO_POSITION means the row is being removed or not yet laid out after a data
                    // change, so the tap is ignored.
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onPlayClicked(position);
                    }
                }
            });
            attachBtn.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onAttachClicked(position);
                    }
                }
            });
        }
    }
}
