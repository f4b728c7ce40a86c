/*
 * Keeps a running total while books are checked or unchecked, then sends the checked ones to the
 * cart. The books list from the arguments is shared by everything in the class. The adapter's
 * check boxes write each book's checked flag, updateTotal sums from those flags, and addCart
 * builds its request from them. The positive button is hooked after the dialog is shown, so
 * tapping it runs addCart without closing the dialog. Only a successful server answer dismisses
 * the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.WebviewActivity;
import com.ds.mimacstudy.smartnplayer.network.gson.ReqBuyList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResCrclmList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResNormal;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import common.AppConfig;
import common.AppConstants;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The textbooks of a course (LctrListDetailActivity's "buy books"): each with a check box (the
 * book's checked flag, which the screen sets for a course that comes with books) and its price,
 * and the total of the checked ones. "Add to cart" puts the checked books in the member's cart on
 * the server (addCart with the ReqBuyList items as JSON) and opens the cart page.
 */
public class BookDialog extends DialogFragment {

    /**
     * Bundle keys for the product name and the book list, and the fixed mode and type values sent
     * with addCart.
     */
    private static final String ARG_PROD_NAME = "prodName";
    private static final String ARG_BOOK_LIST = "bookList";
    private static final String MODE_CART = "cart";
    private static final String CO_TYPE_BOOK = "book";

    /**
     * Set in onCreateDialog before the adapter or updateTotal touch it; the checked flags on these
     * beans are the only record of the user's picks.
     */
    private List<ResCrclmList.BookListBean> books;
    /**
     * Assigned before the first updateTotal call, which writes the total into it.
     */
    private TextView totalTv;

    /**
     * The list is copied into an ArrayList so it can be stored as Serializable; a null bookList
     * would throw here.
     */
    public static BookDialog newInstance(String prodName, List<ResCrclmList.BookListBean> bookList) {
        BookDialog dialog = new BookDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PROD_NAME, prodName);
        args.putSerializable(ARG_BOOK_LIST, new ArrayList<>(bookList));
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unchecked cast: the key holds the ArrayList of books that newInstance stored.
        books = (List<ResCrclmList.BookListBean>) requireArguments().getSerializable(ARG_BOOK_LIST);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_book, null);
        ((TextView) view.findViewById(R.id.prodname_tv)).setText(requireArguments().getString(ARG_PROD_NAME));
        totalTv = (TextView) view.findViewById(R.id.book_total_tv);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.book_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setAdapter(new BookAdapter());
        // Shows the total straight away, so books already checked when the dialog opens are
        // counted.
        updateTotal();

        // A null positive listener here, with the real one set in onShow, stops AlertDialog from
        // closing itself on the tap.
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.book_title)
                .setView(view)
                .setPositiveButton(R.string.book_add_cart, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // wired after show, so that the dialog stays open until the server has answered
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> addCart(v));
            }
        });
        return dialog;
    }

    /**
     * A price that does not parse as an int (null, empty, or with a separator such as "12,000")
     * counts as 0 in both the total and the row.
     */
    private static int price(ResCrclmList.BookListBean book) {
        try {
            return Integer.parseInt(book.price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Example: checked "15000", unchecked "9000", checked "abc" gives 15000 + 0 + 0 = 15000.
     */
    private void updateTotal() {
        int total = 0;
        for (ResCrclmList.BookListBean book : books) {
            total += book.checked ? price(book) : 0;
        }
        totalTv.setText(getString(R.string.book_total, total));
    }

    /**
     * Builds one cart item per checked book, in list order, using the book's id and upper id;
     * pushYn is always "N".
     */
    private void addCart(final View button) {
        ReqBuyList req = new ReqBuyList();
        for (ResCrclmList.BookListBean book : books) {
            if (book.checked) {
                ReqBuyList.BuyListBean item = new ReqBuyList.BuyListBean();
                item.pid = book.bookId;
                item.upPid = book.bookUpId;
                item.pushYn = "N";
                req.buyList.add(item);
            }
        }
        // With nothing checked, no request is sent and the button stays enabled.
        if (req.buyList.isEmpty()) {
            Toast.makeText(requireContext(), R.string.book_none_picked, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabling the button prevents a second cart request while one is in flight. Both
        // callbacks enable it again.
        button.setEnabled(false);
        MiMacStudyApp app = (MiMacStudyApp) requireActivity().getApplication();
        // The URL is the configured protocol plus the server host. The items go as a JSON array
        // string, along with the cart mode, the login id and the book type.
        app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL)
                .addCart(new Gson().toJson(req.buyList), MODE_CART, AppConfig.getInstance().getLoginId(), CO_TYPE_BOOK)
                .enqueue(new Callback<ResNormal>() {
                    @Override
                    public void onResponse(Call<ResNormal> call, Response<ResNormal> response) {
                        button.setEnabled(true);
                        ResNormal data = response.body();
                        // No body (for example a non-2xx status): the toast shows only the HTTP
                        // status code.
                        if (data == null) {
                            Toast.makeText(MiMacStudyApp.context, "서버 응답 에러[" + response.code() + "]", Toast.LENGTH_LONG).show();
                        } else if (!data.ok) {
                            // Uses the server's errorState message when present, otherwise the
                            // top-level msg.
                            String msg = data.errorState != null ? data.errorState.msg : data.msg;
                            Toast.makeText(MiMacStudyApp.context, msg, Toast.LENGTH_LONG).show();
                        } else if (isAdded()) {
                            Toast.makeText(MiMacStudyApp.context, R.string.book_added, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(requireContext(), WebviewActivity.class);
                            // WebviewActivity is given the cart page URL as its "load_url" extra.
                            intent.putExtra("load_url", AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_CART_LIST);
                            startActivity(intent);
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResNormal> call, Throwable t) {
                        // On a network failure the dialog stays open with the button enabled, so
                        // the same picks can be sent again.
                        button.setEnabled(true);
                        Toast.makeText(MiMacStudyApp.context, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Rows bind straight to the beans in books, so the checked flag set here is what updateTotal
     * and addCart read.
     */
    private class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookHolder> {

        @Override
        public int getItemCount() {
            return books.size();
        }

        @Override
        public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false));
        }

        @Override
        public void onBindViewHolder(BookHolder holder, int position) {
            ResCrclmList.BookListBean book = books.get(position);
            // The main title comes first, then each part on its own line prefixed with " - "; a
            // null title shows as empty.
            StringBuilder name = new StringBuilder(book.bookName == null ? "" : book.bookName);
            if (book.bookNameList != null) {
                for (ResCrclmList.BookListBean.BookNameListBean part : book.bookNameList) {
                    name.append("\n - ").append(part.bookName);
                }
            }
            holder.nameTv.setText(name);
            holder.priceTv.setText(getString(R.string.book_price, price(book)));
            // The listener is removed first, because setChecked on a recycled holder would
            // otherwise fire the previous book's listener and change that book's flag.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(book.checked);
            // Every toggle recomputes the total over all books rather than adjusting it by one
            // price.
            holder.checkBox.setOnCheckedChangeListener((b, checked) -> {
                book.checked = checked;
                updateTotal();
            });
        }

        class BookHolder extends RecyclerView.ViewHolder {
            final CheckBox checkBox;
            final TextView nameTv;
            final TextView priceTv;

            BookHolder(View view) {
                super(view);
                checkBox = (CheckBox) view.findViewById(R.id.book_cbox);
                nameTv = (TextView) view.findViewById(R.id.book_name_tv);
                priceTv = (TextView) view.findViewById(R.id.book_price_tv);
                // A tap anywhere on the row toggles the box, which goes through the same change
                // listener.
                view.setOnClickListener(v -> checkBox.toggle());
            }
        }
    }
}
