/*
 * Shows and edits the user's push notification settings: a master switch, a receive-time spinner,
 * an event/promotion ("ad") switch and seven per-type switches. Every value on screen comes from
 * the server: onCreate builds the views and calls fetchPushSettings, whose response fills the
 * switches and the spinner. A tap on a row never flips a switch directly. It sends the opposite of
 * the switch's current state to the server, and only a success response flips the switch or
 * triggers a full reload. Spinner picks go through ItemSelectedListener to updatePushTime, where
 * ignoreSpinnerSelection and confirmedTimeSelection stop programmatic selections from sending
 * requests and let rejected changes be undone.
 */
package com.ds.mimacstudy.smartnplayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ds.mimacstudy.smartnplayer.network.gson.Bean;
import com.ds.mimacstudy.smartnplayer.network.gson.ResNormal;
import com.ds.mimacstudy.smartnplayer.network.gson.ResPushSetting;
import com.ds.mimacstudy.smartnplayer.view.CustomSpinner;
import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import logging.Logger;
import common.AppConfig;
import common.AppConstants;
import util.NetworkUtils;

import java.util.Arrays;
import java.util.Objects;

import adapter.TimeSpinnerAdapter;

public class PushSettingActivity extends AppCompatActivity {

    /**
     * Only entries in the settings list whose smsType matches this value, ignoring case, drive the
     * switches and the spinner; all other entries are skipped.
     */
    public static final String SMS_TYPE_PUSH = "P";

    private MiMacStudyApp app;

    /**
     * Mirrors the server's master push state, which is on when at least one push entry exists. It
     * gates per-type updates, time updates and opening the spinner.
     */
    private CheckBox allSwitch;
    private CustomSpinner rcvTimeSpinner;
    /**
     * These checkboxes only display state. Row click listeners send the change, and the code
     * toggles the box only after the server accepts it.
     */
    private CheckBox push01Switch;
    private CheckBox push02Switch;
    private CheckBox push03Switch;
    private CheckBox push04Switch;
    private CheckBox push07Switch;
    private CheckBox push08Switch;
    private CheckBox push09Switch;
    private CheckBox adSwitch;

    /**
     * When true, the next spinner selection callback is swallowed instead of being sent to the
     * server. It starts true so the callback caused by the first programmatic setSelection is
     * absorbed.
     */
    private boolean ignoreSpinnerSelection = true;

    private TextView rcvTimeTv;

    private ImageView progressView;

    /**
     * Stays null until the first settings response body arrives. While it is null, row clicks are
     * ignored and spinner touches are consumed.
     */
    private ResPushSetting pushSetting;

    /**
     * Spinner position of the receive time last loaded from or accepted by the server.
     */
    private int confirmedTimeSelection = 0;

    /**
     * Handles a server-side error. A not-logged-in code leads the user to log in, and any other
     * code shows the message. Both paths finish this activity, and any exception thrown while
     * building the UI is swallowed.
     */
    private void showErrorDialog(final Bean.ErrorStateBean errorState) {
        try {

            // The code is compared ignoring case, so "exp_not_login" also takes the login path.
            if("EXP_NOT_LOGIN".equalsIgnoreCase(errorState.code)) {
                final AlertDialog alertDialog = (new AlertDialog.Builder(PushSettingActivity.this)).setCancelable(false).create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup)findViewById(R.id.alert_layout));
                TextView messageText = dialogLayout.findViewById(R.id.alert_message);
                messageText.setText(getString(R.string.do_login_msg));
                TextView okText = dialogLayout.findViewById(R.id.ok);
                okText.setText("확인");
                okText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // Login is first delegated to MainActivity through its static context. If
                        // that throws for any reason, such as a null or wrong-typed context,
                        // LoginActivity is started with auto-login disabled.
                        try {
                            ((MainActivity) MainActivity.mContext).doLogin();
                        } catch (Exception e) {
                            Intent intent = new Intent(PushSettingActivity.this, LoginActivity.class);
                            intent.putExtra("need_auto_login", false);
                            startActivity(intent);
                        }
                        // Runs on both login paths, so the settings screen is closed once the user
                        // has been sent to log in.
                        finish();
                    }
                });

                alertDialog.setView(dialogLayout);
                Window window = alertDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // The animation style is set on the window attributes before show(), so it applies
                // when the dialog appears.
                wlp.windowAnimations = R.style.DialogAnimation;
                alertDialog.show();

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // setLayout is called after show() so the width sticks. The dialog takes 70% of
                // the screen width, for example 756 px on a 1080 px wide screen.
                alertDialog.getWindow().setLayout((int)(dm.widthPixels * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                // Any other error is fatal for this screen: the server's message is shown and the
                // activity closes.
                Toast.makeText(PushSettingActivity.this, errorState.msg, Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the full settings list and rebuilds the whole UI from it. appSwitchChanged is true
     * only after an ad switch update, and it makes the result also appear in the agreement dialog.
     */
    private void fetchPushSettings(final boolean appSwitchChanged) {
        setProgressVisible(true);

        Call<ResPushSetting> call = app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).pushSettingListApi();
        call.enqueue(new Callback<ResPushSetting>() {
            @Override
            public void onFailure(Call<ResPushSetting> call, Throwable t) {
                setProgressVisible(false);

                // A failure toast appears only while the device reports a connection. Offline
                // failures just hide the progress view.
                if(NetworkUtils.isNeworkConnected(MiMacStudyApp.context)) {
                    Toast.makeText(MiMacStudyApp.context, t.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<ResPushSetting> call, Response<ResPushSetting> response) {
                setProgressVisible(false);

                // An HTTP error body is not parsed. The UI keeps its previous state and only a
                // generic toast appears.
                if(response == null || !response.isSuccessful()) {
                    Toast.makeText(MiMacStudyApp.context, "Setting List Error", Toast.LENGTH_LONG).show();
                    return;
                }

                // Stored before the ok check, so even an error response makes pushSetting non-null
                // and enables the click handlers.
                pushSetting = response.body();

                if(pushSetting.ok) {
                    // A null or empty list means push is entirely off. The else branch resets
                    // every control.
                    if(pushSetting.pushSetting != null && pushSetting.pushSetting.size() > 0) {
                        boolean isPushOn = false;
                        int timeSelection = 0;

                        for(ResPushSetting.PushSettingBean push : pushSetting.pushSetting) {
                            if(SMS_TYPE_PUSH.equalsIgnoreCase(push.smsType)) {
                                // Each push entry overwrites the time, so the last one wins. The
                                // server value is 1-based and the spinner is 0-based: "03" gives
                                // position 2. A non-numeric value throws NumberFormatException.
                                timeSelection = Integer.parseInt(push.smsRcvTime) - 1;
                                if("01".equalsIgnoreCase(push.smsNtcnType)) {
                                    push01Switch.setChecked("Y".equalsIgnoreCase(push.rcvYn));
                                } else if("02".equalsIgnoreCase(push.smsNtcnType)) {
                                    push02Switch.setChecked("Y".equalsIgnoreCase(push.rcvYn));
                                } else if("03".equalsIgnoreCase(push.smsNtcnType)) {
                                    push03Switch.setChecked("Y".equalsIgnoreCase(push.rcvYn));
                                } else if("04".equalsIgnoreCase(push.smsNtcnType)) {
                                    push04Switch.setChecked("Y".equalsIgnoreCase(push.rcvYn));
                                } else if("07".equalsIgnoreCase(push.smsNtcnType)) {
                                    push07Switch.setChecked("Y".equalsIgnoreCase(push.rcvYn));
                                } else if("08".equalsIgnoreCase(push.smsNtcnType)) {
                                    push08Switch.setChecked("Y".equalsIgnoreCase(push.rcvYn));
                                } else if("09".equalsIgnoreCase(push.smsNtcnType)) {
                                    push09Switch.setChecked("Y".equalsIgnoreCase(push.rcvYn));
                                }

                                // Any push entry turns the master switch on, even one whose type
                                // code matches none of the seven switches.
                                isPushOn = true;
                            }
                        }

                        allSwitch.setChecked(isPushOn);

                        if( isPushOn ) {

                            Logger.v("ID-0701 mRcvTimeSpinner.setSelection:" + timeSelection);
                            // Records the server's time so rollbackPushTime can return to it if a
                            // later change fails.
                            confirmedTimeSelection = timeSelection;
                            // The listener is detached so this programmatic selection does not
                            // send an update. Callbacks the spinner delivers after the listener is
                            // reattached are absorbed by ignoreSpinnerSelection.
                            rcvTimeSpinner.setOnItemSelectedListener(null);
                            rcvTimeSpinner.setSelection(timeSelection);
                            rcvTimeSpinner.setOnItemSelectedListener(spinnerListener);

                            // At position 0 the spinner's selection does not change, so no
                            // callback is expected to consume the flag. It is cleared here so the
                            // user's first real pick is not swallowed.
                            if(0 == timeSelection) {
                                ignoreSpinnerSelection = false;
                            }

                            // The ad switch comes from the top-level pushYn field, not from the
                            // per-type entries, and it is read only when master push is on.
                            boolean adPushSwitchOn = "Y".equalsIgnoreCase(pushSetting.pushYn);

                            adSwitch.setChecked(adPushSwitchOn);

                            if (adPushSwitchOn) {
                                rcvTimeTv.setVisibility(View.VISIBLE);
                                rcvTimeTv.setText(String.format("수신동의일시 : %s", pushSetting.pushDate));
                            } else {
                                rcvTimeTv.setVisibility(View.GONE);
                            }

                            // Only after an ad switch change does the user see a dialog confirming
                            // the new consent state and its date.
                            if (appSwitchChanged) {
                                showPushAgreementDialog(adPushSwitchOn, pushSetting.pushDate);
                            }

                        } else {
                            // With master push off the ad switch is shown off whatever pushYn
                            // says. The per-type switches keep their previous state.
                            adSwitch.setChecked(false);
                            rcvTimeTv.setVisibility(View.GONE);
                        }
                    } else {
                        allSwitch.setChecked(false);
                        Logger.v("ID-0701 mRcvTimeSpinner.setSelection 000:");
                        // Resets the spinner to the first time with the listener detached so no
                        // update request is sent.
                        rcvTimeSpinner.setOnItemSelectedListener(null);
                        rcvTimeSpinner.setSelection(0);
                        rcvTimeSpinner.setOnItemSelectedListener(spinnerListener);
                        adSwitch.setChecked(false);
                        rcvTimeTv.setVisibility(View.GONE);
                        push01Switch.setChecked(false);
                        push02Switch.setChecked(false);
                        push03Switch.setChecked(false);
                        push04Switch.setChecked(false);
                        push07Switch.setChecked(false);
                        push08Switch.setChecked(false);
                        push09Switch.setChecked(false);
                    }
                } else {
                    // ok false: a dialog is shown if the server sent an error state, otherwise an
                    // "unknown error" toast. Exceptions from either are only logged.
                    try {
                        if (pushSetting.errorState != null) {
                            showErrorDialog(pushSetting.errorState);
                        } else {
                            Toast.makeText(MiMacStudyApp.context, "알수 없는 에러", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("ID-ERROR", "makeLctrList:" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Binds views and listeners. It must run before fetchPushSettings, whose callback writes to
     * these fields.
     */
    private void initViews() {
        progressView = (ImageView) findViewById(R.id.wait_progress);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Fails fast if the toolbar did not become the support action bar.
        final ActionBar ab = Objects.requireNonNull(getSupportActionBar());
        ab.setDisplayShowTitleEnabled(false);

        // Clicks are taken on the whole row layout, not on the checkbox, so every change goes
        // through singleClickListener and the server.
        findViewById(R.id.push_all_layout).setOnClickListener(singleClickListener);
        allSwitch = (CheckBox) findViewById(R.id.push_all_switch);
        allSwitch.setButtonDrawable(R.drawable.selector_switch);

        rcvTimeSpinner = (CustomSpinner) findViewById(R.id.push_rcv_time_spinner);
        TimeSpinnerAdapter spinnerAdapter = new TimeSpinnerAdapter(this, Arrays.asList(getResources().getStringArray(R.array.push_rcv_time).clone()));
        rcvTimeSpinner.setAdapter(spinnerAdapter);
        // Blocks the spinner from opening until settings are loaded and master push is on. The
        // toast explains the block only after loading.
        rcvTimeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is filtered. Other events return false, so the spinner's own
                // handling proceeds.
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    if (pushSetting != null) {
                        if (!allSwitch.isChecked()) {
                            Toast.makeText(PushSettingActivity.this, "PUSH 수신 설정을 켜주세요.", Toast.LENGTH_SHORT).show();
                        } else {
                            return false;
                        }
                    }
                    // Consuming the down event (true) stops the dropdown from opening. This covers
                    // both the not-yet-loaded case and the master-off case.
                    return true;
                } else {
                    return false;
                }
            }
        });

        findViewById(R.id.push_ad_layout).setOnClickListener(singleClickListener);
        adSwitch = (CheckBox) findViewById(R.id.push_ad_switch);
        adSwitch.setButtonDrawable(R.drawable.selector_switch);

        rcvTimeTv = (TextView) findViewById(R.id.push_ad_rcv_time_tv);

        findViewById(R.id.push_01_layout).setOnClickListener(singleClickListener);
        push01Switch = (CheckBox) findViewById(R.id.push_01_switch);
        push01Switch.setButtonDrawable(R.drawable.selector_switch);

        findViewById(R.id.push_02_layout).setOnClickListener(singleClickListener);
        push02Switch = (CheckBox) findViewById(R.id.push_02_switch);
        push02Switch.setButtonDrawable(R.drawable.selector_switch);

        findViewById(R.id.push_03_layout).setOnClickListener(singleClickListener);
        push03Switch = (CheckBox) findViewById(R.id.push_03_switch);
        push03Switch.setButtonDrawable(R.drawable.selector_switch);

        findViewById(R.id.push_04_layout).setOnClickListener(singleClickListener);
        push04Switch = (CheckBox) findViewById(R.id.push_04_switch);
        push04Switch.setButtonDrawable(R.drawable.selector_switch);

        findViewById(R.id.push_07_layout).setOnClickListener(singleClickListener);
        push07Switch = (CheckBox) findViewById(R.id.push_07_switch);
        push07Switch.setButtonDrawable(R.drawable.selector_switch);

        findViewById(R.id.push_08_layout).setOnClickListener(singleClickListener);
        push08Switch = (CheckBox) findViewById(R.id.push_08_switch);
        push08Switch.setButtonDrawable(R.drawable.selector_switch);

        findViewById(R.id.push_09_layout).setOnClickListener(singleClickListener);
        push09Switch = (CheckBox) findViewById(R.id.push_09_switch);
        push09Switch.setButtonDrawable(R.drawable.selector_switch);
    }

    private SingleClickListener singleClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Nothing is sent before the first settings response, since the switches do not yet
            // reflect server state.
            if(pushSetting == null) {
                return;
            }

            int viewId = view.getId();

            if (viewId == R.id.push_all_layout) {
                requestToggleAll();
            } else if (viewId == R.id.push_ad_layout) {
                // Turning the ad switch off needs confirmation first. Turning it on is sent
                // immediately.
                if (adSwitch.isChecked()) {
                    showUnsubscribeDialog();
                } else {
                    updatePushSetting("ad", adSwitch);
                }
            } else if (viewId == R.id.push_01_layout) {
                updatePushSetting("01", push01Switch);
            } else if (viewId == R.id.push_02_layout) {
                updatePushSetting("02", push02Switch);
            } else if (viewId == R.id.push_03_layout) {
                updatePushSetting("03", push03Switch);
            } else if (viewId == R.id.push_04_layout) {
                updatePushSetting("04", push04Switch);
            } else if (viewId == R.id.push_07_layout) {
                updatePushSetting("07", push07Switch);
            } else if (viewId == R.id.push_08_layout) {
                updatePushSetting("08", push08Switch);
            } else if (viewId == R.id.push_09_layout) {
                updatePushSetting("09", push09Switch);
            }
        }
    };

    /**
     * Closes the unsubscribe dialog without sending anything, so the ad switch stays on.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Sends the ad update after confirmation. The switch is still checked here, so
     * updatePushSetting requests "N".
     */
    private void confirmUnsubscribe(AlertDialog dialog, View view) {
        dialog.dismiss();
        updatePushSetting("ad", adSwitch);
    }

    /**
     * 전체 In/Active
     *         Y : 전체 On / N : 전체 Off
     */
    private void requestToggleAll() {

        // Requests the opposite of the displayed master state: a checked switch sends "N".
        String newAppSwitchValue = allSwitch.isChecked() ? "N" : "Y";

        Call<ResNormal> call = app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).pushSettingApi(newAppSwitchValue);
        call.enqueue(new Callback<ResNormal>() {
            @Override
            public void onFailure(Call<ResNormal> call, Throwable t) {
                Toast.makeText(MiMacStudyApp.context, "일시적인 장애가 발생하였습니다.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<ResNormal> call, Response<ResNormal> response) {
                // Hides the progress view even though this request never showed it.
                setProgressVisible(false);

                // HTTP errors are dropped silently, and the switch keeps its old state.
                if(response == null || !response.isSuccessful()) {
                    return;
                }

                ResNormal resNormal = response.body();

                if (resNormal.ok) {
                    // Success reloads everything instead of flipping one switch. A master change
                    // can alter all switches and the time, so the server state is taken as a
                    // whole.
                    fetchPushSettings(false);
                } else {
                    try {
                        if (resNormal.errorState != null) {
                            showErrorDialog(resNormal.errorState);
                        } else {
                            Toast.makeText(MiMacStudyApp.context, "알수 없는 에러", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("ID-ERROR", "makeLctrList:" + e.toString());
                    }
                }

            }
        });
    }

    /**
     * A single instance, so the same listener can be detached and reattached around programmatic
     * setSelection calls.
     */
    private ItemSelectedListener spinnerListener = new ItemSelectedListener();

    /**
     * Puts the spinner back on the last time the server confirmed, with the listener detached so
     * no new request is sent. Any failure leaves the spinner as it is.
     */
    private void rollbackPushTime() {
        try {
            rcvTimeSpinner.setOnItemSelectedListener(null);
            int timeSelection = confirmedTimeSelection;
            Logger.v("ID-0701 rollbackPushTime:" + timeSelection);
            rcvTimeSpinner.setSelection(timeSelection);
            rcvTimeSpinner.setOnItemSelectedListener(spinnerListener);
        } catch(Exception e) {}
    }

    /**
     * Confirms turning off event and promotion notifications. The dialog cannot be cancelled, so
     * one of the two buttons must be pressed.
     */
    private void showUnsubscribeDialog() {
        final AlertDialog alertDialog = (new AlertDialog.Builder(PushSettingActivity.this)).setCancelable(false).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.alert_two_button, (ViewGroup)findViewById(R.id.alert_layout));
        TextView messageText = dialogLayout.findViewById(R.id.alert_message);
        messageText.setText("이벤트 및 프로모션 알림 해제 시\n알림 혜택을 받을 수 없습니다.\n해제하시겠습니까?");

        TextView cancelText = dialogLayout.findViewById(R.id.cancel);
        cancelText.setText("취소");
        // Cancel only closes the dialog and sends no request.
        cancelText.setOnClickListener(v -> dismissDialog(alertDialog, v));

        TextView okText = dialogLayout.findViewById(R.id.ok);
        okText.setText("확인");
        // OK closes the dialog and sends the ad-off request.
        okText.setOnClickListener(v -> PushSettingActivity.this.confirmUnsubscribe(alertDialog, v));

        alertDialog.setView(dialogLayout);
        Objects.requireNonNull(alertDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        alertDialog.getWindow().setLayout((int)(dm.widthPixels * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows a notice of the consent result with its server-supplied date. agree chooses between
     * the "agreed" and "refused" text.
     */
    private void showPushAgreementDialog(boolean agree, String date) {
        final AlertDialog alertDialog = (new AlertDialog.Builder(PushSettingActivity.this)).setCancelable(false).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and without a later setLayout call, so the dialog keeps its
        // default window width.
        View dialogLayout = inflater.inflate(R.layout.alert_event_push_noti, null);

        TextView timeText = dialogLayout.findViewById(R.id.pushDateTv);
        timeText.setText(String.format("일시 : %s", date));

        if(agree) {
            TextView contentText = dialogLayout.findViewById(R.id.pushContentTv);
            contentText.setText("  1-1. 앱 푸시 동의 완료");
        } else {
            TextView contentText = dialogLayout.findViewById(R.id.pushContentTv);
            contentText.setText("  1-1. 앱 푸시 동의 거부");
        }

        // SingleClickListener is used here the same way as on the setting rows.
        dialogLayout.findViewById(R.id.confirm_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(dialogLayout);
        Objects.requireNonNull(alertDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();
    }

    /**
     * Precondition: progressView's background must be an AnimationDrawable, or the cast throws
     * when visible is true. Hiding only changes visibility and does not stop the animation.
     */
    private void setProgressVisible( boolean visible) {
        progressView.setVisibility( visible ? View.VISIBLE : View.GONE);

        if( visible ) {
            ((AnimationDrawable)(progressView.getBackground())).start();
        }
    }

    /**
     * Sends the opposite of mPushSwitch's current state for one notification type, or for "ad".
     * The checkbox changes only after the server accepts the change.
     */
    private void updatePushSetting(final String smsType, final CheckBox mPushSwitch) {
        // Per-type changes are refused while master push is off. The toast matches the one shown
        // on spinner touch.
        if(!allSwitch.isChecked()) {
            Toast.makeText(PushSettingActivity.this, "PUSH 수신 설정을 켜주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        String newPushSwitch = mPushSwitch.isChecked() ? "N" : "Y";

        Call<ResNormal> call = app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).updatePushSettingApi(smsType, newPushSwitch);
        call.enqueue(new Callback<ResNormal>() {
            @Override
            public void onFailure(Call<ResNormal> call, Throwable t) {
                Toast.makeText(MiMacStudyApp.context, "일시적인 장애가 발생하였습니다.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<ResNormal> call, Response<ResNormal> response) {
                setProgressVisible(false);

                if(response == null || !response.isSuccessful()) {
                    return;
                }

                ResNormal resNormal = response.body();

                if (resNormal.ok) {
                    // The ad change reloads settings with appSwitchChanged true, so the consent
                    // dialog shows the server's new state and date.
                    if("ad".equalsIgnoreCase(smsType)) {
                        // 앱 푸시 On / Off 관련하여 Dialog 처리를 위해
                        fetchPushSettings(true);
                    } else {
                        // Flipping the box locally matches the value just sent, since the request
                        // carried the opposite of the old state.
                        mPushSwitch.setChecked(!mPushSwitch.isChecked());
                    }
                } else {
                    try {
                        if (resNormal.errorState != null) {
                            showErrorDialog(resNormal.errorState);
                        } else {
                            Toast.makeText(MiMacStudyApp.context, "알수 없는 에러", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("ID-ERROR", "makeLctrList:" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * PUSH 수신 시간 설정
     */
    private void updatePushTime(final String rcvTime) {
        // Without master push nothing is sent. The spinner touch listener normally keeps users
        // from reaching this case.
        if(allSwitch.isChecked()) {
            Call<ResNormal> call = app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).updatePushTimeApi(rcvTime);
            call.enqueue(new Callback<ResNormal>() {
                @Override
                public void onFailure(Call<ResNormal> call, Throwable t) {
                    // A network failure puts the spinner back on the last confirmed time.
                    rollbackPushTime();
                    Toast.makeText(MiMacStudyApp.context, "일시적인 장애가 발생하였습니다.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<ResNormal> call, Response<ResNormal> response) {
                    setProgressVisible(false);

                    if(response == null || !response.isSuccessful()) {
                        return;
                    }

                    ResNormal resNormal = response.body();

                    if (resNormal.ok) {
                        // Converts the 2-digit value back to a spinner position, so "05" gives 4,
                        // which a later rollback will return to.
                        confirmedTimeSelection = Integer.parseInt(rcvTime) - 1;
                    }
                    // On rejection the spinner is rolled back before the error is shown, so the
                    // dialog's finish path does not leave an unconfirmed time on screen.
                    if (!resNormal.ok) {
                        rollbackPushTime();
                        try {
                            if (resNormal.errorState != null) {
                                showErrorDialog(resNormal.errorState);
                            } else {
                                Toast.makeText(MiMacStudyApp.context, "알수 없는 에러", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Log.e("ID-ERROR", "makeLctrList:" + e.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns user spinner picks into updatePushTime calls. It is attached only after the first
     * settings load.
     */
    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            Logger.v("ID-0628 onItemSelected position:" + position + ", " + ignoreSpinnerSelection);
            // Consumes exactly one callback, the one caused by a programmatic selection, and then
            // lets later picks through.
            if(ignoreSpinnerSelection) {
                ignoreSpinnerSelection = false;
            } else {
                // The server time is 1-based and zero-padded: position 2 gives "03".
                String mRcvTime = String.format("%02d", position + 1);

                Logger.v("ID-0628 onItemSelected position:" + position + ", " + mRcvTime);
                updatePushTime(mRcvTime);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Logger.v("ID-0628 onNothingSelected ");
        }
    }

    /**
     * Every finish, including the ones from error dialogs, uses the fade-in and slide-out-right
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out_right);
    }

    /**
     * The View parameter matches the signature Android requires for a handler named in a layout's
     * onClick attribute.
     */
    public void onBackBtn(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);

        app = (MiMacStudyApp) getApplication();

        // Reset before the views and the first load, so the callback from the first programmatic
        // spinner selection is swallowed.
        ignoreSpinnerSelection = true;

        initViews();

        // The initial load passes false, so no consent dialog appears on opening the screen.
        fetchPushSettings(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
