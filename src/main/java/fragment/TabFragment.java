/*
 * A subclass supplies load and onRowClicked, and onActionClicked when its rows have action words.
 * onCreateView builds the shared layout and an adapter that reports taps back to this fragment,
 * and onResume then calls load every time the tab shows. load sends requests through api() wrapped
 * in Reply, whose onReply calls the subclass only while the fragment is attached. The subclass
 * checks the body with failed and draws rows with show. Every screen the rows open goes through
 * startScreen, which applies the same transition.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.LctrListDetailActivity;
import com.ds.mimacstudy.smartnplayer.MainActivity;
import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.WebviewActivity;
import com.ds.mimacstudy.smartnplayer.data.api.GomiNetworkInterface;
import com.ds.mimacstudy.smartnplayer.network.gson.Bean;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrList;

import java.util.List;

import common.AppConfig;
import common.AppConstants;
import logging.Logger;
import model.LctrItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.NetworkUtils;

/**
 * What the main tabs share: the tab layout (title bar, list, empty text), the server's interface,
 * its replies and error states, and the screens that the rows open.
 */
abstract class TabFragment extends Fragment implements RowAdapter.Listener {

    /**
     * Set in onCreateView, before onViewCreated and onResume, where the subclasses use them.
     */
    protected TextView titleText;
    protected TextView menuText;
    protected TextView emptyText;
    protected RecyclerView recycler;
    protected RowAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        titleText = view.findViewById(R.id.tab_title_tv);
        menuText = view.findViewById(R.id.tab_menu_tv);
        emptyText = view.findViewById(R.id.tab_empty_tv);
        recycler = view.findViewById(R.id.tab_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RowAdapter(this);
        recycler.setAdapter(adapter);
        return view;
    }

    /**
     * Reloads the tab each time it shows, so that changes made on the screens it opened appear,
     * and has the main screen check that the member's login was not taken over elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The login check runs only when the member is signed in, online and hosted by
        // MainActivity.
        if (MiMacStudyApp.isLogin && NetworkUtils.isNeworkConnected(MiMacStudyApp.context)
                && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).checkAndRunLogin();
        }
        // load runs offline too; each tab decides what to show then.
        load();
    }

    abstract void load();

    /**
     * Does nothing by default, for tabs without action words.
     */
    @Override
    public void onActionClicked(Object item) {
    }

    /**
     * Builds the server address from the configured protocol on each call, so a protocol change
     * takes effect on the next request.
     */
    GomiNetworkInterface api() {
        // requireActivity throws once the fragment is detached; Reply calls back only while it is
        // attached.
        MiMacStudyApp app = (MiMacStudyApp) requireActivity().getApplication();
        return app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL);
    }

    MiMacStudyApp app() {
        return (MiMacStudyApp) requireActivity().getApplication();
    }

    /**
     * Shows the rows, or the empty text when there are none.
     */
    void show(List<RowAdapter.Row> rows, int emptyRes) {
        adapter.setRows(rows);
        // Set on every call because each tab passes its own empty message.
        emptyText.setText(emptyRes);
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether a reply failed: EXP_NOT_LOGIN sends the member to the login (once, though the tab's
     * other calls fail alike), other error states are shown.
     */
    boolean failed(Bean reply) {
        // A successful response with no body counts as failed and shows the generic error.
        if (reply == null) {
            toast(getString(R.string.tab_server_error));
            return true;
        }
        if (reply.ok) {
            return false;
        }
        // The code is compared ignoring case. Login is not started while the activity is
        // finishing, and outside MainActivity the message is shown as a toast instead.
        if (reply.errorState != null && "EXP_NOT_LOGIN".equalsIgnoreCase(reply.errorState.code)
                && getActivity() instanceof MainActivity) {
            if (!getActivity().isFinishing()) {
                ((MainActivity) getActivity()).doLogin();
            }
        } else {
            toast(reply.errorState != null ? reply.errorState.msg : getString(R.string.tab_server_error));
        }
        // Every reply that reaches here is not ok, so the caller must stop.
        return true;
    }

    void toast(String message) {
        // The application context lets the toast outlive the fragment.
        Toast.makeText(MiMacStudyApp.context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The course's lecture list, as LctrListDetailActivity expects it: the course in lctrBundle.
     */
    void openCourse(ResLctrList.LctrListBean bean) {
        startScreen(courseIntent(getActivity(), bean));
    }

    /** The intent of the course's screen: the course as an LctrItem in lctrBundle. */
    public static Intent courseIntent(Context context, ResLctrList.LctrListBean bean) {
        // Only these fields are copied; the others keep what a new LctrItem holds.
        LctrItem item = new LctrItem();
        item.authNo = bean.authNo;
        item.pid = bean.pid;
        item.relm = bean.relm;
        item.relmName = bean.relmName;
        item.tcd = bean.tcd;
        item.tname = bean.tname;
        item.prodName = bean.prodName;
        item.prodType = bean.prodType;
        item.slogan = bean.slogan;
        item.favor = bean.favor;
        Bundle bundle = new Bundle();
        bundle.putParcelable(LctrListDetailActivity.ARG_LCTR_INFO, item);
        // The screen reads the item from the inner Bundle under ARG_LCTR_INFO, and that Bundle is
        // stored under ARG_LCTR_BUNDLE, so both keys are needed.
        return new Intent(context, LctrListDetailActivity.class).putExtra(LctrListDetailActivity.ARG_LCTR_BUNDLE, bundle);
    }

    void openWeb(String url) {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("load_url", url);
        startScreen(intent);
    }

    void startScreen(Intent intent) {
        FragmentActivity activity = requireActivity();
        activity.startActivity(intent);
        // Called right after startActivity so the new screen slides in from the right.
        activity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
    }

    /**
     * A server reply that reaches the tab only while it is still shown.
     */
    abstract class Reply<T> implements Callback<T> {

        /**
         * The body may be null, so subclasses pass it to failed first.
         */
        abstract void onReply(T body);

        @Override
        public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
            // Checked first because getString, toast and the views need an attached fragment; a
            // late reply is dropped.
            if (!isAdded()) {
                return;
            }
            // A non-2xx status never reaches onReply; only the generic error is shown.
            if (response.isSuccessful()) {
                onReply(response.body());
            } else {
                toast(getString(R.string.tab_server_error));
            }
        }

        @Override
        public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
            // Logged even when the fragment is detached, so failures still appear in the log.
            Logger.e("ID-TAB " + call.request().url() + " " + t);
            if (isAdded()) {
                toast(getString(R.string.tab_server_error));
            }
        }
    }
}
