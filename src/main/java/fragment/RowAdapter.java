/*
 * Tabs build a list with header and row and pass it to setRows. The adapter picks a layout by the
 * header flag and sends taps on a row or its action word to the Listener, along with that row's
 * item.
 */
package fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main tabs' lists: section headers and rows of a title, a detail line and an optional action
 * word, each row carrying the bean that it shows.
 */
class RowAdapter extends RecyclerView.Adapter<RowAdapter.Holder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    /**
     * Immutable; a header uses only title.
     */
    static class Row {
        final boolean header;
        final String title;
        final String detail;
        final String action;
        /**
         * Handed back on taps; the tabs use its type to tell rows apart.
         */
        final Object item;

        Row(boolean header, String title, String detail, String action, Object item) {
            this.header = header;
            this.title = title;
            this.detail = detail;
            this.action = action;
            this.item = item;
        }
    }

    interface Listener {
        void onRowClicked(Object item);

        void onActionClicked(Object item);
    }

    private final List<Row> rows = new ArrayList<>();
    private final Listener listener;

    RowAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * The rows are copied, so the caller's list can change later without affecting what is shown;
     * every change redraws all rows.
     */
    void setRows(List<Row> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    static Row header(String title) {
        return new Row(true, title, null, null, null);
    }

    static Row row(String title, String detail, String action, Object item) {
        return new Row(false, title, detail, action, item);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).header ? TYPE_HEADER : TYPE_ROW;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.row_screen_header : R.layout.row_screen_item;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Row row = rows.get(position);
        holder.title.setText(row.title);
        // Headers bind only the title and get no click listeners, so they never reach the
        // Listener.
        if (row.header) {
            return;
        }
        holder.detail.setText(row.detail);
        // A null or empty detail hides its line, while the action word is hidden only when it is
        // null.
        holder.detail.setVisibility(row.detail == null || row.detail.isEmpty() ? View.GONE : View.VISIBLE);
        holder.action.setText(row.action);
        holder.action.setVisibility(row.action == null ? View.GONE : View.VISIBLE);
        // Listeners are set on every bind because holders are recycled; each one captures the row
        // at the holder's current position.
        holder.action.setOnClickListener(v -> listener.onActionClicked(row.item));
        holder.itemView.setOnClickListener(v -> listener.onRowClicked(row.item));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;
        final TextView action;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            detail = view.findViewById(R.id.row_detail);
            action = view.findViewById(R.id.row_action);
        }
    }
}
