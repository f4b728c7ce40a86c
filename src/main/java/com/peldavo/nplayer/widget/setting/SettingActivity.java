/*
 * Shows a preference screen built from an XML resource id and keeps each known preference's
 * summary in step with the stored value. onCreate puts the resource id, taken from the "settings"
 * intent extra or defaulting to R.xml.settings, in the static field prefs. It then inflates it
 * through the fragment PF when the activity has getFragmentManager, or directly on the activity
 * otherwise. Both paths store the PreferenceManager in mPM before registering the activity as the
 * shared-preference listener. setSummary fills the first summaries, and onSharedPreferenceChanged
 * rewrites one summary per change, looking the preference up through mPM.
 */
package com.peldavo.nplayer.widget.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.SettingManager;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Resource id of the preference XML to inflate. It is static so the nested static fragment PF
	 * can read it, which means it is shared by every instance and must be set before PF.onCreate
	 * runs.
	 */
	static private int prefs;
	/**
	 * Set by whichever path inflated the preferences. onSharedPreferenceChanged dereferences it,
	 * so it has to be assigned before the listener is registered.
	 */
	private PreferenceManager mPM;
	public static final int REQUEST_CODE = 1001;

	public final String TAG = "SettingActivity";

	/**
	 * Relies on being hosted by a SettingActivity, because it casts getActivity() to reach the
	 * activity's mPM and listener.
	 */
	@TargetApi(11)
	public static class PF extends PreferenceFragment{
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Reads the static id that SettingActivity.onCreate stored beforehand.
			addPreferencesFromResource(prefs);
			((SettingActivity)getActivity()).mPM = getPreferenceManager();
			((SettingActivity)getActivity()).mPM.getSharedPreferences().registerOnSharedPreferenceChangeListener((SettingActivity)getActivity());

            // Runs after inflation, since findPreference returns null for keys not yet added.
            setSummary(getActivity(), getPreferenceManager());
		}
		
		
		
	}
	
	
    /**
     * Each key is null-checked, so the same method works for any of the XML screens passed in,
     * including those that lack some keys. Values come from DataManager and SettingManager, not
     * from the preference objects. For example, a buffer size of 5 gives the summary "5" followed
     * by the R.string.second text.
     */
    private static void setSummary(Context context, PreferenceManager prefMgr) {
        if(prefMgr.findPreference("buffer_size")!=null)
            prefMgr.findPreference("buffer_size").setSummary(DataManager.getInstance(context).getBufferSize()+context.getString(R.string.second));
        
		// Only 0 maps to quick navigation; any other value shows precise navigation.
		if(DataManager.getInstance(context).getNavigationValue() == 0) {
			if(prefMgr.findPreference("navigation")!=null)
				prefMgr.findPreference("navigation").setSummary(context.getString(R.string.quick_navigation));
		}
		else{
			if(prefMgr.findPreference("navigation")!=null)
				prefMgr.findPreference("navigation").setSummary(context.getString(R.string.precise_navigation));
		}

        if(DataManager.getInstance(context).getOutputSubtitle() == 0) {
        	if(prefMgr.findPreference("output_subtitle") != null) {
				prefMgr.findPreference("output_subtitle").setSummary(context.getString(R.string.screen_fit_subtitle));
			}
		}else{
			if(prefMgr.findPreference("output_subtitle")!=null)
				prefMgr.findPreference("output_subtitle").setSummary(context.getString(R.string.video_fit_subtitle));
        }

        if(prefMgr.findPreference("fast_foward")!=null) {
        	prefMgr.findPreference("fast_foward").setSummary(DataManager.getInstance(context).getFastFoward()+context.getString(R.string.second));
        }

        if(prefMgr.findPreference("fast_back_foward")!=null)
            prefMgr.findPreference("fast_back_foward").setSummary(DataManager.getInstance(context).getFastBackFoward()+context.getString(R.string.second));


        if(prefMgr.findPreference("screen_rotation")!=null) {
			int orientation = DataManager.getInstance(context).getScreenRotation();

			// Only 0 to 3 are mapped; any other value leaves the summary as the XML defines it.
			switch (orientation){
				case 0:
					prefMgr.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_0));
					break;
				case 1:
					prefMgr.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_1));
					break;
				case 2:
					prefMgr.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_2));
					break;
				case 3:
					prefMgr.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_3));
					break;
			}
		}

		if(prefMgr.findPreference("status_bar_mode")!=null) {
			int mode = SettingManager.getStatusBarMode(context);

			// 0 = gone, 1 = overlay, 2 = show
			switch (mode){
				case 0:
					prefMgr.findPreference("status_bar_mode").setSummary(context.getString(R.string.status_bar_mode_gone));
					break;
				case 1:
					prefMgr.findPreference("status_bar_mode").setSummary(context.getString(R.string.status_bar_mode_overlay));
					break;
				case 2:
					prefMgr.findPreference("status_bar_mode").setSummary(context.getString(R.string.status_bar_mode_show));
					break;
			}
		}

	}
    
    @TargetApi(11)
    protected void AddResourceApi11AndGreater() {
        PF setttingFragment = new PF();    //이 부분이 PF 객체를 생성하는 부분
        // Display the fragment as the main content
        getFragmentManager().beginTransaction().replace(android.R.id.content, setttingFragment).commit();
    }
    
    /**
     * Fallback when fragments are unavailable: the activity inflates the preferences and registers
     * itself.
     */
    protected void AddResourceApiLessThan11() {
        addPreferencesFromResource(prefs);
        setSummary(this, getPreferenceManager());
        
    	mPM = getPreferenceManager();
    	mPM.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate, because a PF restored from saved state during that call reads
		// prefs.
		prefs = R.xml.settings;
		if(getIntent() != null)
			prefs = getIntent().getIntExtra("settings", R.xml.settings);

		super.onCreate(savedInstanceState);

		Log.i(TAG, "is_landscape_view_fixed : " + PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_landscape_view_fixed", false));
		try {
			// getMethod finds public inherited methods, so the call succeeds only when the
			// platform Activity has getFragmentManager. A NoSuchMethodException selects the legacy
			// path instead.
			getClass().getMethod("getFragmentManager");
			AddResourceApi11AndGreater();
		} catch (NoSuchMethodException e) {
			AddResourceApiLessThan11();
		}
		
		// On the fragment path the transaction commits asynchronously, so the list may not exist
		// yet and the lookup can return null.
		View listView = this.findViewById(android.R.id.list);
		if(listView!=null)
			listView.setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// A key not shown on this screen yields null, which fails the instanceof check and is
		// ignored. Only ListPreference entries get summaries updated.
		Preference preference = mPM.findPreference(key);
		if (preference instanceof ListPreference) {

	        // Keys are matched ignoring case. The summary is the new list value plus the seconds
	        // label, so choosing "10" gives "10" followed by R.string.second.
	        if(key.equalsIgnoreCase("buffer_size")) {
	        	preference.setSummary(((ListPreference) preference).getValue()+getString(R.string.second));
	        }else if(key.equalsIgnoreCase("fast_foward")) {
	        	preference.setSummary(((ListPreference) preference).getValue()+getString(R.string.second));
	        }else if(key.equalsIgnoreCase("fast_back_foward")) {
	        	preference.setSummary(((ListPreference) preference).getValue()+getString(R.string.second));
	        }else if(key.equalsIgnoreCase("navigation")) {
		        // Navigation and the cases below re-read the stored value through DataManager or
		        // SettingManager rather than using the list value.
		        if(DataManager.getInstance(this).getNavigationValue() == 0)
		        	preference.setSummary(getString(R.string.quick_navigation));
		        else
		        	preference.setSummary(getString(R.string.precise_navigation));
	        }else if(key.equalsIgnoreCase("output_subtitle")) {
		        if(DataManager.getInstance(this).getOutputSubtitle() == 0)
		        	preference.setSummary(getString(R.string.screen_fit_subtitle));
		        else
		        	preference.setSummary(getString(R.string.video_fit_subtitle));
	        }else if(key.equalsIgnoreCase("screen_rotation")) {
				int orientation = DataManager.getInstance(this).getScreenRotation();

				switch (orientation){
					case 0:
						preference.setSummary(getString(R.string.screen_orientation_0));
						break;
					case 1:
						preference.setSummary(getString(R.string.screen_orientation_1));
						break;
					case 2:
						preference.setSummary(getString(R.string.screen_orientation_2));
						break;
					case 3:
						preference.setSummary(getString(R.string.screen_orientation_3));
						break;
				}
			}else if(key.equalsIgnoreCase("status_bar_mode")) {
				int mode = SettingManager.getStatusBarMode(this);

				switch (mode){
					case 0:
						preference.setSummary(getString(R.string.status_bar_mode_gone));
						break;
					case 1:
						preference.setSummary(getString(R.string.status_bar_mode_overlay));
						break;
					case 2:
						preference.setSummary(getString(R.string.status_bar_mode_show));
						break;
				}
			}
		}

	}


}
