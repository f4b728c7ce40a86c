/*
 * Shows the installed app version next to the latest store version. It offers an update button
 * only when the two differ, and opens the terms and privacy pages in WebviewActivity. onCreate
 * reads both versions from the MiMacStudyApp instance, sets the button's visibility and makes this
 * activity the click listener for the three views; onClick then dispatches by view id. The update
 * dialog sends the user to the store app's details page and falls back to the web store page if
 * that launch throws. Outgoing launches slide in from the right, and finish plays the reverse
 * pair.
 */
package com.ds.mimacstudy.smartnplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import common.AppConfig;
import common.AppConstants;

public class AppInfoActivity extends AppCompatActivity implements View.OnClickListener {

	 private MiMacStudyApp app;
	  
	 /**
	  * Passes the target through the "load_url" extra; WebviewActivity must read that same key.
	  */
	 private void startWebview(String url) {
	  Intent intent = new Intent(this, WebviewActivity.class);
	  intent.putExtra("load_url", url);
	  startActivity(intent);
	  
	  overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
	 }
	 
	 private void showUpdateDialog() {
	  // Not cancelable, so only the two buttons can close the dialog.
	  final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
	    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.alert_two_button, (ViewGroup)findViewById(R.id.alert_layout));
	 
	    TextView text = (TextView)view.findViewById(R.id.alert_message);
	    // Shows marketAppVersion, which is non-empty here because onCreate shows the update button
	    // only in that case.
	    text.setText(app.marketAppVersion + " 버전 업데이트가 있습니다. 지금 업데이트하시겠습니까?");
	    TextView cancel = (TextView)view.findViewById(R.id.cancel);
	    cancel.setText("취소");
	    cancel.setOnClickListener(new View.OnClickListener() {
	     @Override
	     public void onClick(View v) {
	      dialog.dismiss();
	     }
	    });
	    TextView ok = (TextView)view.findViewById(R.id.ok);
	    ok.setText("확인");
	    ok.setOnClickListener(new View.OnClickListener() {
	     @Override
	     public void onClick(View v) {
	      dialog.dismiss();
	       
	      try {
	       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ds.mimacstudy.smartnplayer")));
	       overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
	      }
	      catch (Exception e) {
	       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ds.mimacstudy.smartnplayer")));
	       overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
	      }
	     }
	    });
	 
	    dialog.setView(view);
	    // Set before show() so the entry animation applies.
	    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	    dialog.show();
	    
	    // Width is 70% of the screen width, for example 1080 px gives 756 px; height wraps the
	    // content.
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    dialog.getWindow().setLayout((int)(metrics.widthPixels * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
	 }
	 
	 @Override
	 public void finish() {
	  super.finish();
	  overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out_right);
	 }
	 
	 /**
	  * Public with a single View parameter, the form a layout onClick attribute can bind to.
	  */
	 public void onBackBtn(View view) {
	  onBackPressed();
	 }
	 
	 @Override
	 public void onClick(View view) {
	  int id = view.getId();
	   
	  if (id == R.id.update_btn) {
	   showUpdateDialog();
	  }
	  else if (id == R.id.terms_tv) {
	   // Both legal URLs are the configured protocol prefix followed by a fixed path constant.
	   startWebview(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_TREMS);
	  }
	  else if (id == R.id.policy_tv) {
	   startWebview(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_POLICY);
	  }
	 }
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_app_info);
	  app = (MiMacStudyApp)getApplication();
	  
	  Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
	  setSupportActionBar(toolbar);
	  getSupportActionBar().setDisplayShowTitleEnabled(false);
	  
	  ((TextView)findViewById(R.id.current_version_tv)).setText("현재 버전 " + app.currentAppVersion);
	  ((TextView)findViewById(R.id.market_version_tv)).setText("최신 버전 " + (TextUtils.isEmpty(app.marketAppVersion) ? "-" : app.marketAppVersion));
	  
	  // Any string inequality counts as an update, not an ordering: current 1.0.3 with market
	  // 1.0.4 shows the button, and an empty market value hides it.
	  boolean hasUpdate = !TextUtils.isEmpty(app.marketAppVersion)
	    && !String.valueOf(app.currentAppVersion).equals(app.marketAppVersion.toString());
	  findViewById(R.id.update_btn).setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
	  // Registered even when the button is GONE, so it still works if shown later.
	  findViewById(R.id.update_btn).setOnClickListener(this);
	  
	  findViewById(R.id.terms_tv).setOnClickListener(this);
	  findViewById(R.id.policy_tv).setOnClickListener(this);
	 }

}
