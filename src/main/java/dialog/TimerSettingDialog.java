/*
 * Lists the apps that have a launcher entry and lets the user tick which ones to block, starting
 * from the stored blocked set. Apps are sorted by label, and this app is left out. The packages,
 * names and checked lists line up by index, so entry i in each is the same app. The item listener
 * writes into checked, and only the OK button reads it back into the stored set. onStart then
 * sizes the window to the height in dp passed to newInstance.
 */
package dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ds.mimacstudy.smartnplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import common.AppConfig;

/**
 * The focus study's setting (FocusActivity): which of the installed apps the focus time blocks
 * (MyAccessibilityService). The choice is kept in AppConfig when it is confirmed. The dialog is
 * the given height in dp.
 */
public class TimerSettingDialog extends DialogFragment {

    /**
     * Bundle key for the dialog height in dp; onStart reads it back.
     */
    private static final String ARG_HEIGHT = "height";

    /**
     * The height goes into the arguments bundle rather than a field, so it is still there if the
     * system recreates the fragment.
     */
    public static TimerSettingDialog newInstance(int heightDp) {
        TimerSettingDialog dialog = new TimerSettingDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_HEIGHT, heightDp);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PackageManager pm = requireContext().getPackageManager();
        // Matches every activity that shows up as an app icon in a launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final List<String> packages = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        // Sorting before removing duplicates means an app with several launcher activities keeps
        // the entry whose label sorts first.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo app : apps) {
            String pkg = app.activityInfo.packageName;
            // This app is never offered, and each package appears only once, so a package is never
            // added twice to the blocked set.
            if (!pkg.equals(requireContext().getPackageName()) && !packages.contains(pkg)) {
                packages.add(pkg);
                names.add(String.valueOf(app.loadLabel(pm)));
            }
        }
        // Example: if the stored set is {"a.b"} and packages is ["a.b", "c.d"], checked becomes
        // [true, false].
        final Set<String> blocked = AppConfig.getInstance().getFocusBlockedApps();
        final boolean[] checked = new boolean[packages.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = blocked.contains(packages.get(i));
        }
        // The item listener keeps checked in step with the ticks, so OK sees the final state.
        // Cancel has no listener and stores nothing.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.focus_blocked_apps)
                .setMultiChoiceItems(names.toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The set is rebuilt from scratch, so a stored package that is no longer
                    // installed is not in the list and drops out on OK.
                    blocked.clear();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            blocked.add(packages.get(i));
                        }
                    }
                    AppConfig.getInstance().setFocusBlockedApps(blocked);
                })
                .create();
    }

    /**
     * The window exists only once super.onStart has shown the dialog, so the layout is set after
     * it. Example: 400 dp at density 2.0 gives 800 px, and the int cast truncates any fraction.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            float density = getResources().getDisplayMetrics().density;
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (requireArguments().getInt(ARG_HEIGHT) * density));
        }
    }
}
