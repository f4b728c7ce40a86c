/*
 * Runs a focus-study countdown screen. The user picks a duration and confirms, and a
 * once-per-second timer then counts it down while an arc progress view and a text label show the
 * remaining time. onStop writes the mode flag, end time and set time to AppConfig, and onStart
 * reads them back and recomputes the remaining time from the stored end time, so the countdown
 * continues after the activity has been stopped. Timer ticks hop onto the UI thread, so the
 * session fields are mutated there. Starting needs a nonzero time and this app's accessibility
 * service enabled, and the system bars are kept hidden in immersive mode.
 */
package com.ds.mimacstudy.smartnplayer;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;

import devlight.io.library.ArcProgressStackView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import dialog.TimerSettingDialog;
import logging.Logger;
import common.AppConfig;
import common.FileUtils;

public class FocusActivity extends AppCompatActivity {
  /**
   * mTimeLeftInMillis is the remaining time and drops by 1000 on each tick; mSetTime keeps the
   * starting duration so progress can be computed as a share of it.
   */
  private long mTimeLeftInMillis, mSetTime;
  /**
   * Wall-clock instant at which the session ends; a restarted activity uses it to work out the
   * remaining time as end minus now.
   */
  private long mEndTime;
  /**
   * True while a session is running; it gates the time picker, the settings dialog and the cancel
   * button.
   */
  private boolean mForcusMode;
  private TextView mTimerTextView;
  private View mStartButton;

  /**
   * Immersive flags saved by hideSystemUi and reapplied whenever the window regains focus.
   */
  private int mSystemUiFlags;
  /**
   * Null when no countdown is running; startCountDown and stopCountDown use the null check so only
   * one timer exists at a time.
   */
  private Timer mCountDownTimer;

  private View decorView;

  private ArcProgressStackView mProgressView;


  /**
   * Runs on the Timer's background thread each second and posts the real work to the UI thread,
   * because it touches views and fields that the click handlers also change.
   */
  private class CountDownTask extends TimerTask {
    @Override
    public void run() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mTimeLeftInMillis -= 1000;
          Logger.i("ID-RANK CountDownTimer:"+mTimeLeftInMillis);
          // On reaching zero the stored state is cleared at once and the timer is cancelled; the
          // rest of this tick still runs once more to refresh the view.
          if (mTimeLeftInMillis <= 0) {
            mForcusMode = false;
            mEndTime = 0;
            mSetTime = 0;
            mTimeLeftInMillis = 0;

            AppConfig.getInstance().setFocusMode(mForcusMode);
            AppConfig.getInstance().setFocusEndTime(mEndTime);
            AppConfig.getInstance().setFocusSetTime(mSetTime);
            stopCountDown();
          }
          Logger.v("ID-APP mTimeLeftInMillis:"+mTimeLeftInMillis+", mSetTime:"+mSetTime);

          int progress = 100;
          try {
            // Progress is the elapsed share in percent. For example, a 1,800,000 ms setting with
            // 900,000 ms left gives ceil(50.0) = 50, then 100 - 50 = 50. Because this is double
            // division, a zero mSetTime gives NaN or infinity instead of throwing, and the int
            // cast converts that value.
            progress = (int)Math.ceil( mTimeLeftInMillis * 100.0 / mSetTime);
            progress = 100 - progress;
            Logger.v("ID-APP mTimeLeftInMillis:"+mTimeLeftInMillis+", mSetTime:"+mSetTime+", progress:"+progress);
          } catch (Exception e) {
            Logger.e("ID-APP Error:" + e.toString());
          }

          mProgressView.getModels().get(0).setProgress(progress);
          mProgressView.animateProgress();


          // When the time left is 0, updateView resets the arc to 0 after the value set above.
          updateView();
        }

      });

    }
  }


  /**
   * 이 앱의 접근성 서비스가 켜져 있는지 확인한다.
   */
  private boolean isAccessibilityServiceEnabled() {
    // Only services registered with generic feedback are listed. The match is by package name, so
    // the first enabled service from this app's package returns true.
    AccessibilityManager accessibilityManager =
        (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
    List<AccessibilityServiceInfo> enabledServices = accessibilityManager
        .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);

    Logger.v("ID-ACCESS :" + enabledServices.size());
    for (int i = 0; i < enabledServices.size(); i++) {
      Logger.v("ID-ACCESS :" + enabledServices.get(i).getResolveInfo().serviceInfo.packageName
          + ", " + getPackageName());
      if (enabledServices.get(i).getResolveInfo().serviceInfo.packageName
          .equals(getPackageName())) {
        return true;
      }
    }
    return false;
  }


  /**
   * Asks for confirmation before ending a running session and shows the remaining time in red.
   * Confirming only clears the in-memory state and stops the timer; the cleared values reach
   * AppConfig when onStop persists them.
   */
  private void showCancelDialog() {

    final AlertDialog aDialog;


    aDialog = new AlertDialog.Builder(this).setCancelable(true).create();

    LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));

    TextView cancel;
    TextView ok;


    String message = "집중학습 시간이 " + FileUtils
        .getDuration(mTimeLeftInMillis) + " 남았습니다.\n해제하시겠습니까?";

    SpannableStringBuilder spannable = new SpannableStringBuilder(message);
    // Offset 9 is the length of the fixed prefix, so the red color starts at the duration. Because
    // the end offset is fixed at 20, how much gets colored depends on the length of the string
    // getDuration returns.
    spannable.setSpan(new ForegroundColorSpan(Color.RED), 9, 20,
                      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


    TextView textView = layout.findViewById(R.id.alert_message);
    try {

      // If reading the dimension fails, the error is swallowed and the layout's default text size
      // stays.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.alert_font_title));

    } catch (Exception e) {

    }

    textView.append(spannable);

    cancel = layout.findViewById(R.id.cancel);
    cancel.setText("취소");
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        aDialog.dismiss();
      }
    });

    ok = layout.findViewById(R.id.ok);
    ok.setText("확인");

    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        aDialog.dismiss();

        mForcusMode = false;
        mEndTime = 0;
        mSetTime = 0;
        mTimeLeftInMillis = 0;


        stopCountDown();
        mProgressView.getModels().get(0).setProgress(0);

        updateView();
      }
    });
    aDialog.setView(layout);
    aDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

    aDialog.show();

    // The dialog is sized to 70% of the screen width once it is showing; for example, a
    // 1080-pixel-wide screen gives a 756-pixel dialog.
    DisplayMetrics dm = getResources().getDisplayMetrics();
    int width = (int) (dm.widthPixels * 0.7); // Display 사이즈의 70%
    aDialog.getWindow()
        .setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Binds the views and click handlers, so it must run after setContentView.
   * onConfigurationChanged repeats the portrait/landscape rule for the top layout.
   */
  private void initViews() {
    Configuration configuration = getResources().getConfiguration();
    try {
      if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
      } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        findViewById(R.id.top_layout).setVisibility(View.GONE);
      }
    } catch (Exception e) {

    }

    mProgressView = findViewById(R.id.progress_arcview);
    mProgressView.setIsRounded(false);
    mProgressView.setIsShadowed(false);
    mProgressView.setIsAnimated(true);

    int defaultProgressColor = getResources().getColor(R.color.color_777777);
    int defaultProgressColor2 = getResources().getColor(R.color.color_647bc5);


    String text = "집중학습 중...";

    // The arc holds exactly one model, starting at 0, and every other method reaches it as
    // getModels().get(0).
    List<ArcProgressStackView.Model> models = new ArrayList<>();

    models.add(new ArcProgressStackView.Model(text, 0,
                                               Color.parseColor("#cccccc"),
                                               Color.parseColor("#ffffff")));
    mProgressView.setModels(models);

    mTimerTextView = findViewById(R.id.timer_tv);
    mTimerTextView.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View view) {
        if (!mForcusMode) {
          showTimePicker();
        } else {
          Toast.makeText(FocusActivity.this,
                         "집중학습 중에는 변경이 불가능합니다.", Toast.LENGTH_LONG).show();
        }
      }
    });

    mStartButton = findViewById(R.id.timer_start_btn);
    mStartButton.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View view) {
        // Starting passes three gates in order: a time must be picked, the accessibility service
        // must be on (otherwise the user is offered the settings screen), and the user must
        // confirm.
        if (mTimeLeftInMillis <= 0) {
          Toast.makeText(FocusActivity.this,
                         "시간을 먼저 설정해 주세요.", Toast.LENGTH_LONG).show();
        } else {
          if (!isAccessibilityServiceEnabled()) {
            showAccessibilityDialog();
          } else {
            showFocusStartDialog();
          }
        }
      }
    });

    // Like the time picker, the settings dialog is offered only while no session is running.
    findViewById(R.id.setting_tv).setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View view) {
        if (!mForcusMode) {
          TimerSettingDialog dialog = TimerSettingDialog.newInstance(400);
          dialog.show(getSupportFragmentManager(), dialog.getTag());
        } else {
          Toast.makeText(FocusActivity.this,
                         "집중학습 중에는 변경이 불가능합니다.", Toast.LENGTH_LONG).show();
        }
      }
    });

    findViewById(R.id.cancel_tv).setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View view) {

          // Cancelling applies only during a session; otherwise the user is told to start one.
          if (mForcusMode) {
            showCancelDialog();
          } else {
            Toast.makeText(FocusActivity.this,
                           "집중학습을 시작해주세요.", Toast.LENGTH_LONG).show();
          }

      }
    });
  }


  /**
   * Confirming copies the chosen duration into mSetTime before starting, which gives the progress
   * fraction its denominator; startCountDown then derives the end time.
   */
  private void showFocusStartDialog() {

    new AlertDialog.Builder(this)
        .setTitle("")
        .setMessage("집중학습 중에는 차단한 앱 실행이 불가합니다.\n집중학습 모드를 시작하시겠습니까?")
        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
          }
        })
        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            mSetTime = mTimeLeftInMillis;
            startCountDown();
            dialogInterface.dismiss();
          }


        }).create().show();
  }


  /**
   * Offers to open the system accessibility settings. The result is not checked here, so the start
   * button has to be pressed again after the user returns.
   */
  private void showAccessibilityDialog() {
    final AlertDialog aDialog = new AlertDialog.Builder(this).setCancelable(true).create();

    LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
    final View layout = inflater
        .inflate(R.layout.alert_focus, null);

    View ok = layout.findViewById(R.id.ok);
    ok.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(intent);
        aDialog.dismiss();
      }
    });

    View cancel = layout.findViewById(R.id.cancel);
    cancel.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        aDialog.dismiss();
      }
    });
    aDialog.setView(layout);
    aDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    aDialog.show();
  }


  /**
   * Adds the translucent-status, dismiss-keyguard and show-when-locked window flags. It then adds
   * immersive-sticky, fullscreen and hide-navigation to the current UI visibility. The combined
   * value and the cached decorView are both used later by onWindowFocusChanged.
   */
  private void hideSystemUi() {

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                         WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                         WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    decorView = getWindow().getDecorView();

    mSystemUiFlags = getWindow().getDecorView().getSystemUiVisibility();
    mSystemUiFlags = mSystemUiFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    decorView.setSystemUiVisibility(mSystemUiFlags);

  }


  /**
   * Opens the coach-mark screen in focus mode with a slide-up transition; onCreate calls it until
   * AppConfig reports the first focus run finished.
   */
  private void showCoachMark() {
    Intent intent = new Intent(this, CoachMarkActivity.class);
    intent.putExtra("mode", CoachMarkActivity.MODE_FOCUS);
    startActivity(intent);
    overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_top);
  }

  /**
   * The picker starts at 0:00 in 24-hour mode, and its hour and minute are read as a duration, not
   * a clock time.
   */
  private void showTimePicker() {
    TimePickerDialog timepickerdialog = new TimePickerDialog(this,
                                                             new TimePickerDialog.OnTimeSetListener() {
                                                               @Override
                                                               public void onTimeSet(
                                                                   TimePicker timePicker, int hour,
                                                                   int min) {
                                                                 // For example, 1 hour 30 minutes gives 3,600,000 +
                                                                 // 1,800,000 = 5,400,000 ms, and the 1000L factor
                                                                 // makes each term a long. Picking a time changes
                                                                 // only the label and the stored remaining time, not
                                                                 // the arc.
                                                                 mTimeLeftInMillis = hour * 60 * 60 * 1000L
                                                                     + min * 60 * 1000L;
                                                                 mTimerTextView.setText(
                                                                     FileUtils.getDuration(
                                                                         mTimeLeftInMillis));
                                                               }
                                                             },
                                                             0,
                                                             0, true);
    timepickerdialog.setTitle("집중학습");
    timepickerdialog.show();
  }

  public void __showTimePicker() {
    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
      @Override
      public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
        picker.isShown();
      }
    };
    TimePickerDialog dialog = new TimePickerDialog(this,
                                                   android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                                                   onTimeSetListener, 0, 0, true);
    dialog.setTitle("집중학습");
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    dialog.show();
  }


  /**
   * Repeats the orientation rule from initViews and reloads the timer text size so the dimension
   * value for the new configuration is used; errors are swallowed.
   */
  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    try {
      if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
      } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        findViewById(R.id.top_layout).setVisibility(View.GONE);
      }
      mTimerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
          R.dimen.focus_time_text_size));
    } catch (Exception e) {

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must come before setContentView, because Android rejects window feature requests once
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_focus);

    // hideSystemUi also caches decorView, which onWindowFocusChanged dereferences, so it has to
    // run here before focus arrives.
    hideSystemUi();
    initViews();

    if (!AppConfig.getInstance().isFirstFocusFinished()) {
      showCoachMark();
    }
  }


  @Override
  protected void onStart() {
    super.onStart();


    // The stored mode decides whether to resume. updateView runs first with whatever time is in
    // memory, and again below once the time is known.
    mForcusMode = AppConfig.getInstance().isFocusMode();
    updateView();

    Logger.v("ID-0327 onStart");

    /****************************************************
     * mForcusMode가 false이면 카운트다운 하지 않는다.
     ****************************************************/
    if(mForcusMode) {
    /****************************************************
            현재 시간과 목표 종료시간을 비교해서 큰 경우는 집중학습 모드를 해제해 준다.

     ****************************************************/

      mEndTime = AppConfig.getInstance().getFocusEndTime();
      mSetTime = AppConfig.getInstance().getFocusSetTime();
      long now = System.currentTimeMillis();
      // Remaining time is measured against the stored wall-clock end, so time spent while stopped
      // is counted; for example, an end 120,000 ms after now resumes with 120,000 ms left. An end
      // that has already passed clears the session instead of starting the timer.
      mTimeLeftInMillis = mEndTime - now;
      if (mTimeLeftInMillis <= 0) {
        mTimeLeftInMillis = 0;
        mForcusMode = false;
        mEndTime = 0;
        mSetTime = 0;
        updateView();
      }

      else {
        // startCountDown recomputes mEndTime as now plus the remaining time, which matches the
        // stored end up to the milliseconds spent here.
        startCountDown();
      }
    } else {

      // Outside focus mode, any time that was picked but not started is discarded each time the
      // activity starts.
      mTimeLeftInMillis = 0;
      updateView();

    }


    Logger.v("ID-0320 onStart mEndTime:"+mEndTime+", " + mSetTime+", "+mTimeLeftInMillis);
  }


  /**
   * Does nothing if a timer already exists, so a repeated call cannot double the tick rate. The
   * first tick comes after one second, and each tick subtracts 1000 ms instead of reading the
   * clock.
   */
  private void startCountDown() {
    Logger.i("ID-RANK startCountDownTimer:");
    if(mCountDownTimer == null) {
      mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;
      mCountDownTimer = new Timer();
      mCountDownTimer.schedule(new CountDownTask(), 1000,1000);

      mForcusMode = true;
    }
  }

  /**
   * Nulling the cancelled timer lets startCountDown create a fresh one later, because a
   * java.util.Timer cannot be scheduled again after cancel.
   */
  private void stopCountDown() {
    if(mCountDownTimer != null) {
      try {
        mCountDownTimer.cancel();
      } catch (Exception e) {
      }
      mCountDownTimer = null;
    }
  }


  /**
   * 타이머 상태에 맞게 화면을 갱신한다.
   */
  private void updateView() {
    Logger.v("ID-0327 updateView:" +mForcusMode + ", " + mTimeLeftInMillis);
    try {
      // The start button is disabled during a session, so its handler cannot replace mSetTime
      // while the timer runs.
      if(mForcusMode) {
        mStartButton.setEnabled(false);
      } else {
        mStartButton.setEnabled(true);
      }
      mTimerTextView.setText(FileUtils.getDuration(mTimeLeftInMillis));

      // Progress is reset only at exactly zero; otherwise the tick handler owns the arc value.
      if (mTimeLeftInMillis == 0) {
        mProgressView.getModels().get(0).setProgress(0);
      }
    } catch (Exception e) {
      Logger.e("ID-0327 updateView:" +e);
    }
  }

  /**
   * Persists the session state and stops ticking whenever the activity leaves the screen. onStart
   * rebuilds both from the same three values, so these writes and those reads must stay in step.
   */
  @Override
  protected void onStop() {
    super.onStop();
    AppConfig.getInstance().setFocusMode(mForcusMode);
    AppConfig.getInstance().setFocusEndTime(mEndTime);
    AppConfig.getInstance().setFocusSetTime(mSetTime);

    stopCountDown();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Immersive mode can be cleared while focus is elsewhere, so the saved flags are reapplied
    // each time the window regains focus.
    if (hasFocus) {
      decorView.setSystemUiVisibility(mSystemUiFlags);
    }
  }
}
