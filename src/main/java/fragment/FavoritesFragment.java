/*
 * Fills the favourites tab from two independent requests, one for teachers and one for the
 * member's whole course list. Each reply stores its part and redraws every row, so one section may
 * show before the other arrives. The course reply is filtered down to favourites and also
 * published as app().favorLctrList. A remove button sends a removal request and, on success,
 * reloads both lists; a row tap only opens a course.
 */
package fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.network.gson.ResFavorite;
import com.ds.mimacstudy.smartnplayer.network.gson.ResFavoriteTcher;
import com.ds.mimacstudy.smartnplayer.network.gson.ResFvLctr;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrList;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites tab: the member's favourite teachers and favourite courses (kept as
 * app.favorLctrList), each with a button that takes it off the favourites. A course opens its
 * lecture list.
 */
public class FavoritesFragment extends TabFragment {

    /**
     * Both start empty so refresh can run before either reply arrives; each reply replaces its
     * list instead of adding to it.
     */
    private List<ResFavoriteTcher.Llst> teachers = new ArrayList<>();
    private List<ResLctrList.LctrListBean> courses = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(R.string.title_favorites);
    }

    @Override
    void load() {
        api().myFavoriteTcherListApi().enqueue(new Reply<ResFavoriteTcher>() {
            @Override
            void onReply(ResFavoriteTcher body) {
                if (!failed(body)) {
                    teachers = body.llst != null ? body.llst : new ArrayList<>();
                    refresh();
                }
            }
        });
        // The whole course list is fetched with no filters and narrowed here by each course's
        // favor flag.
        api().myLctrList(null, null, null).enqueue(new Reply<ResLctrList>() {
            @Override
            void onReply(ResLctrList body) {
                if (failed(body)) {
                    return;
                }
                // A fresh ResLctrList with ok set is built, so app().favorLctrList looks like a
                // good reply that holds only favourites.
                ResLctrList favourites = new ResLctrList();
                favourites.ok = true;
                favourites.lctrList = new ArrayList<>();
                for (ResLctrList.LctrListBean bean : body.lctrList != null ? body.lctrList : new ArrayList<ResLctrList.LctrListBean>()) {
                    if (bean.favor) {
                        favourites.lctrList.add(bean);
                        // Two courses with the same authNo both stay in the list, but only the
                        // later one stays in the map.
                        favourites.lctrListMap.put(bean.authNo, bean);
                    }
                }
                app().favorLctrList = favourites;
                courses = favourites.lctrList;
                refresh();
            }
        });
    }

    private void refresh() {
        List<RowAdapter.Row> rows = new ArrayList<>();
        if (!teachers.isEmpty()) {
            rows.add(RowAdapter.header(getString(R.string.favorites_teachers)));
            for (ResFavoriteTcher.Llst teacher : teachers) {
                // The row's object is the teacher itself, so onActionClicked can tell the two
                // kinds of row apart by type.
                rows.add(RowAdapter.row(teacher.tchrName, teacher.relmName, getString(R.string.favorites_remove), teacher));
            }
        }
        if (!courses.isEmpty()) {
            rows.add(RowAdapter.header(getString(R.string.favorites_courses)));
            for (ResLctrList.LctrListBean bean : courses) {
                rows.add(RowAdapter.row(bean.prodName, bean.relmName + " · " + bean.tname,
                        getString(R.string.favorites_remove), bean));
            }
        }
        show(rows, R.string.favorites_empty);
    }

    @Override
    public void onRowClicked(Object item) {
        if (item instanceof ResLctrList.LctrListBean) {
            openCourse((ResLctrList.LctrListBean) item);
        }
    }

    @Override
    public void onActionClicked(Object item) {
        if (item instanceof ResFavoriteTcher.Llst) {
            // The teacher's tcd is sent with "N"; a reply with ok set counts as removed and
            // reloads both lists.
            api().favoriteTcherApi(((ResFavoriteTcher.Llst) item).tcd, "N").enqueue(new Reply<ResFavorite>() {
                @Override
                void onReply(ResFavorite body) {
                    if (body != null && body.ok) {
                        toast(getString(R.string.favorites_removed));
                        load();
                    } else {
                        toast(body != null && body.errorState != null ? body.errorState.msg : getString(R.string.tab_server_error));
                    }
                }
            });
        } else if (item instanceof ResLctrList.LctrListBean) {
            final ResLctrList.LctrListBean bean = (ResLctrList.LctrListBean) item;
            api().fvMyLctrProcessApi(bean.authNo, "N").enqueue(new Reply<ResFvLctr>() {
                @Override
                void onReply(ResFvLctr body) {
                    // Course removal reports success differently: errorYn equal to N in any letter
                    // case, not an ok flag.
                    if (body != null && "N".equalsIgnoreCase(body.errorYn)) {
                        toast(getString(R.string.favorites_removed));
                        ResLctrList all = app().lctrList;
                        // The shared full course list is patched as well, so app().lctrList agrees
                        // with the server without a refetch; a course missing from that map is
                        // skipped.
                        if (all != null && all.lctrListMap.containsKey(bean.authNo)) {
                            all.lctrListMap.get(bean.authNo).favor = false;
                        }
                        load();
                    } else if (!failed(body)) {
                        toast(body.errorMsg);
                    }
                }
            });
        }
    }
}
