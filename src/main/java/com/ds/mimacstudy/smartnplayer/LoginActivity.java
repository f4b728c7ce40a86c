/*
 * Runs the login screen. A user can sign in four ways: with an ID and password typed into the
 * form, through the Kakao or Naver SDK, or with a Seoul key passed in the launching intent. Each
 * route posts to the server login endpoint through the application's Retrofit interfaces. A
 * successful response stores the login type and identity in AppConfig, registers the push user and
 * starts the bookmark and LMS upload. It then either opens MainActivity or shows
 * DeviceRegisterDialog, whose button callbacks come back to this activity. While a request is in
 * flight the three sign-in buttons are disabled through setLoginBtnEnable, and every failure path
 * turns them back on.
 */
package com.ds.mimacstudy.smartnplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ds.mimacstudy.smartnplayer.network.gson.ReqDeviceRegister;
import com.ds.mimacstudy.smartnplayer.network.gson.ResDevice;
import com.ds.mimacstudy.smartnplayer.network.gson.ResFvLctr;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLms;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLogin;
import com.ds.mimacstudy.smartnplayer.view.CountClickListener;
import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;
import com.kakao.sdk.auth.model.OAuthToken;
import com.navercorp.nid.oauth.view.NidOAuthLoginButton;
import com.navercorp.nid.profile.data.NidProfile;
import com.navercorp.nid.profile.data.NidProfileResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import bookmark.BookmarkDatabase;

import common.AppConfig;
import common.AppConstants;
import common.FileUtils;

import device.DeviceRegisterDialog;

import kotlin.Unit;

import lms.LmsDatabase;

import logging.Logger;

import push.PushResultReceiver;

import kotlin.jvm.functions.Function2;

/**
 * Implements DeviceRegisterDialog.DialogListener so that the device dialog shown after login
 * reports its positive and negative choices back through onDialogPositiveClick and
 * onDialogNegativeClick.
 */
public class LoginActivity extends AppCompatActivity implements DeviceRegisterDialog.DialogListener {

	/**
	 * Request code used to open the SNS sign-up web form; onActivityResult matches on it to retry
	 * loginWithSnsAccount with the data the form returns.
	 */
	public static final int REQUEST_CODE_DO_SNS_LOGIN = 1111;

	/**
	 * Client id, secret and display name that initNaverSdk hands to NaverIdLoginSDK.initialize
	 * each time a Naver login starts.
	 */
	private static String naverClientId = "YOUR_NAVER_CLIENT_ID";
	private static String naverClientSecret = "YOUR_NAVER_CLIENT_SECRET";
	private static String naverAppName = "네이버 아이디로 로그인";

	/**
	 * Animated progress image shown while a Naver login runs; the Naver OAuth and profile
	 * callbacks hide it again on failure, and loginWithSnsAccount hides it when the server
	 * answers.
	 */
	private static ImageView naverLoginProgress;

	private ImageView kakaoLoginProgress;

	private NidOAuthLoginButton naverLoginButton;

	private AutoCompleteTextView loginIdField;

	private EditText passwordField;

	private ViewFlipper viewFlipper;

	private FrameLayout signContainer;

	private View welcomeText, signInButton, kakaoLoginButton;

	private View naverCustomLoginButton;

	private ViewGroup loginFormView;

	/**
	 * Forwarded to MainActivity by moveToMain. Only the ID/password path copies the server's
	 * need_pw_Change value into it, so the Seoul and SNS paths pass on whatever it already holds,
	 * initially "N".
	 */
	private String needPwChange = "N";

	/**
	 * isSlearn becomes true when a login response carries a non-empty seoulUserno; fromLauncher
	 * comes from the isFromLauncher extra and defaults to true.
	 */
	private boolean isSlearn, fromLauncher;

	/**
	 * When this intent extra is non-empty, checkAutoLogin signs in with it through
	 * loginWithSeoulKey and ignores any stored credentials.
	 */
	private String seoulRedisKey;

	/**
	 * Read from the need_auto_login extra, defaulting to true. When it is false, stored
	 * ID/password credentials are only filled into the form and not submitted.
	 */
	private boolean autoLoginEnabled;

	private MiMacStudyApp app;

	/**
	 * Copied from the launching intent and passed on to MainActivity by moveToMain, but only for
	 * values that are non-empty.
	 */
	private String pushExt, authNo, tname, relmName;

	private BroadcastReceiver pushReceiver;

	/**
	 * Set to 0 ms for automatic logins and 1000 ms for manual ones. It is applied twice in a row
	 * after a successful ID/password login, so a manual login waits about two seconds before the
	 * device check.
	 */
	private long loginDelay;

	/**
	 * Created while the activity is being constructed on the main thread, so posts to it run
	 * there; it schedules each tick of lmsRunnable.
	 */
	private final Handler handler = new Handler();

	/**
	 * Holds the LmsDatabase records still waiting to be uploaded. syncLms replaces it with a fresh
	 * query result and lmsRunnable takes one record from it per tick.
	 */
	private List lmsList = new ArrayList();

	// Sends the stored LMS records to the server one at a time, once per second
	private Runnable lmsRunnable = new Runnable() {
		// Each tick starts a new background thread for one upload, so the network call and the
		// list removal happen off the main thread while the handler only paces the ticks.
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					try {
						// Rescheduling happens only inside this check, so the chain of ticks stops
						// on its own once the list is empty.
						if (lmsList.size() > 0) {
							// The record leaves the in-memory list before the request is made. A
							// record whose upload fails stays in LmsDatabase and is picked up
							// again the next time syncLms queries the table.
							LmsDatabase.LmsRecord lmsData = (LmsDatabase.LmsRecord) lmsList.remove(0);
							String url = AppConfig.getInstance().getUrlProtocol() + "m.lecture.example/mobile/zonePlayerCallback/LMSProcess.ds";
							// A record whose stored url points at the pdev server is sent to that
							// server's callback path; all other records go to the default callback
							// path.
							if (lmsData.url.contains("pdev.lecture.example/")) {
								url = AppConfig.getInstance().getUrlProtocol() + "pdev.lecture.example/mobile/zonePlayerCallback/LMSProcess.ds";
							}
							// The full callback URL plus the record's stored query string is
							// passed to sendLms; the protocol plus SERVER_URL only serves as the
							// Retrofit base URL.
							retrofit2.Call<ResLms> call = app.getPlayerNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).sendLms(url+"?"+lmsData.params);
							call.enqueue(new retrofit2.Callback<ResLms>() {
								@Override
								public void onFailure(retrofit2.Call<ResLms> call, Throwable t) {
									Logger.v("ID-SERVER LMS onFailure:" + t.toString());
								}
								@Override
								public void onResponse(retrofit2.Call<ResLms> call, retrofit2.Response<ResLms> response) {
									if (response != null && response.isSuccessful()) {
										ResLms body = response.body();
										// A body code of "1", in any case, is the only answer
										// counted as success, and only then is the record deleted
										// from LmsDatabase by its id.
										if (body != null && "1".equalsIgnoreCase(body.code)) {
											Logger.v("ID-0127 :" + lmsData.params);
											LmsDatabase.getInstance().deleteLms(lmsData.id);
										}
									}
								}
							});
							// The next tick is queued one second later whether or not this request
							// succeeds, which is what paces the uploads at one record per second.
							handler.postDelayed(lmsRunnable, 1000);
						}
					} catch (Exception e) {
						Log.e("ID-LMS-TEST", "lmsRunnable sendLMS:" + e.toString());
					}
				}
			}).start();
		}
	};
	/**
	 * Trimmed so that stray spaces around the ID are never submitted or saved; attemptLogin, the
	 * success path and sendDeviceRegister all read the ID through this method.
	 */
	private String inputId() {
		return loginIdField.getText().toString().trim();
	}

	/**
	 * The hide runs 100 ms later on the ID field's message queue, and it uses the password field's
	 * window token, which belongs to the same window as the ID field.
	 */
	private void hideKeyboard() {
		loginIdField.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
			}
		}, 100);
	}

	//카카오
	Function2 kakaoCallback = new Function2<OAuthToken, Throwable, Unit>() {
		@Override
		public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
			if (oAuthToken != null) {
				Logger.v("ID-0910 oAuthToken received");
			}

			if (throwable != null) {
				Logger.v("ID-0910 throwable:" + throwable);
				// A message of exactly "user cancelled." (ignoring case) closes the login quietly;
				// any other error is shown as a toast before the buttons come back.
				if (!"user cancelled.".equalsIgnoreCase(throwable.getMessage())) {
					Toast.makeText(LoginActivity.this, throwable.toString(), Toast.LENGTH_LONG).show();
				}
				setLoginBtnEnable(true, true, true);
				kakaoLoginProgress.setVisibility(View.GONE);
				welcomeText.setVisibility(View.GONE);
			} else {
				// After a token arrives, the user profile is fetched with me(). Each field is read
				// in its own try, so a field that is missing or not consented to stays "" and the
				// rest are still read.
				com.kakao.sdk.user.UserApiClient.getInstance().me((user, meError) -> {
					String id="";
					String email="";
					String gender="";
					String birthday="";
					String age="";
					String nickname="";
					String profile_image="";
					// If me() fails, every field stays "" and loginWithSnsAccount is still called,
					// with an empty id.
					if (meError == null) {
						id = String.valueOf(user.getId());
						try {
							nickname = user.getKakaoAccount().getProfile().getNickname();
						} catch (Exception e) {
						}
						try {
							profile_image = user.getKakaoAccount().getProfile().getProfileImageUrl();
						} catch (Exception e) {
						}
						try {
							email = user.getKakaoAccount().getEmail();
						} catch (Exception e) {
						}
						try {
							gender = user.getKakaoAccount().getGender().name();
						} catch (Exception e) {
						}
						try {
							birthday = user.getKakaoAccount().getBirthday();
						} catch (Exception e) {
						}
						try {
							age = user.getKakaoAccount().getAgeRange().name();
						} catch (Exception e) {
						}
					}
					Logger.v("ID-0910 kakaoCallback id:" + id);
					Logger.v("ID-0910 kakaoCallback email:" + email);
					Logger.v("ID-0910 kakaoCallback gender:" + gender);
					Logger.v("ID-0910 kakaoCallback birthday:" + birthday);
					Logger.v("ID-0910 kakaoCallback age:" + age);
					Logger.v("ID-0910 kakaoCallback nickname:" + nickname);
					Logger.v("ID-0910 kakaoCallback profile_image:" + profile_image);
					// Kakao supplies no real name here, so the name slot is passed as an empty
					// string.
					loginWithSnsAccount("kakao", "", nickname, gender, id, profile_image,email, birthday, age);
					return null;
				});

			}
			return null;
		}
	};

	/**
	 * Installed on the hidden SDK button in initNaverButton; the custom Naver button and
	 * auto-login both trigger it through performClick.
	 */
	private com.navercorp.nid.oauth.OAuthLoginCallback naverOAuthCallback = new com.navercorp.nid.oauth.OAuthLoginCallback() {
		@Override
		public void onError(int errorCode, String message) {
			// Both error callbacks share one path, which restores the UI and reads the SDK's last
			// error code.
			onFailure(errorCode, message);
		}
		@Override
		public void onFailure(int httpStatus, String message) {
			// The progress image, welcome text and buttons are restored first. Any exception after
			// that, such as one raised while reading the SDK's last error, is swallowed.
			try {
				naverLoginProgress.setVisibility(View.GONE);
				welcomeText.setVisibility(View.GONE);
				setLoginBtnEnable(true, true, true);
				com.navercorp.nid.NaverIdLoginSDK oAuthLoginInstance = com.navercorp.nid.NaverIdLoginSDK.INSTANCE;
				String errorCode = oAuthLoginInstance.getLastErrorCode().getCode();
				String errorDesc = oAuthLoginInstance.getLastErrorDescription();
				String errorMessage = "";
				// A user-cancel code closes the flow without a toast; any other code is shown with
				// its description.
				if (!errorCode.equalsIgnoreCase(com.navercorp.nid.oauth.NidOAuthErrorCode.CLIENT_USER_CANCEL.getCode())) {
					errorMessage = "errorCode:" + errorCode + ", errorDesc:" + errorDesc;
					Toast.makeText(MiMacStudyApp.context, errorMessage, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
		}
		@Override
		public void onSuccess() {
			// A successful OAuth login only yields a token, so the profile is fetched next and
			// handled by naverProfileCallback.
			new com.navercorp.nid.oauth.NidOAuthLogin().callProfileApi(naverProfileCallback);
		}
	};
	/**
	 * Receives the Naver profile and turns it into the nine-field SNS login request.
	 */
	private com.navercorp.nid.profile.NidProfileCallback naverProfileCallback = new com.navercorp.nid.profile.NidProfileCallback<NidProfileResponse>() {
		@Override
		public void onSuccess(NidProfileResponse response) {
			NidProfile nidProfile = response.getProfile();
			String name = "";
			String nickname = "";
			String gender = "";
			String id = "";
			String profile = "";
			String email = "";
			String birthday = "";
			String age = "";
			// A null profile leaves every field "", and the login request is still sent.
			if (nidProfile != null) {
				id = nidProfile.getId();
				name = nidProfile.getName();
				nickname = nidProfile.getNickname();
				profile = nidProfile.getProfileImage();
				email = nidProfile.getEmail();
				gender = nidProfile.getGender();
				birthday = nidProfile.getBirthday();
				age = nidProfile.getAge();
			}
			Logger.v("ID-DEBUG name:" + name + ", nickname:" + nickname + ", gender:" + gender + ", id:" + id + ", profile:" + profile + ", email:" + email + ", birthday:" + birthday + ", age:" + age);
			loginWithSnsAccount("naver", name, nickname, gender, id, profile, email, birthday, age);
		}

		@Override
		public void onError(int httpStatus, String message) {
			onFailure(httpStatus, message);
		}

		@Override
		public void onFailure(int httpStatus, String message) {
			// Unlike the OAuth callback above, this failure path shows a toast for every error
			// code, including a user cancel.
			naverLoginProgress.setVisibility(View.GONE);
			welcomeText.setVisibility(View.GONE);
			setLoginBtnEnable(true, true, true);
			com.navercorp.nid.NaverIdLoginSDK oAuthLoginInstance = com.navercorp.nid.NaverIdLoginSDK.INSTANCE;
			String errorCode = oAuthLoginInstance.getLastErrorCode().getCode();
			String errorDesc = oAuthLoginInstance.getLastErrorDescription();
			String errorMessage = "errorCode:" + errorCode + ", errorDesc:" + errorDesc;
			Toast.makeText(MiMacStudyApp.context, errorMessage, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Order of precedence: a Seoul key from the intent comes first; then, if auto-login is on in
	 * AppConfig, the stored login type decides which flow to replay.
	 */
	private void checkAutoLogin() {
		if(!TextUtils.isEmpty(seoulRedisKey)) {
			loginWithSeoulKey();
		} else {
			if(AppConfig.getInstance().isAutoLogin()) {
				Logger.v("ID-DEBUG checkAndRunAutoLogin:"+AppConfig.getInstance().getLoginType());
				if (autoLoginEnabled) {
					// The SDK is initialized first, and the hidden SDK button is clicked in code
					// so the normal OAuth flow runs and reports to naverOAuthCallback.
					if ("naver".equals(AppConfig.getInstance().getLoginType())) {
						initNaverSdk();
						welcomeText.setVisibility(View.VISIBLE);
						naverLoginProgress.setVisibility(View.VISIBLE);
						setLoginBtnEnable(false, false, false);
						AnimationDrawable loadingAnimation = (AnimationDrawable) naverLoginProgress.getBackground();
						loadingAnimation.start();
						naverLoginButton.performClick();
					} else if ("kakao".equals(AppConfig.getInstance().getLoginType())) {
						Logger.v("ID-DEBUG LOGIN_TYPE_KAKAO");
						welcomeText.setVisibility(View.VISIBLE);
						kakaoLoginProgress.setVisibility(View.VISIBLE);
						setLoginBtnEnable(false, false, false);
						AnimationDrawable progressAnim = (AnimationDrawable) kakaoLoginProgress.getBackground();
						progressAnim.start();
						// The Kakao login is started 300 ms later through the Kakao button's
						// message queue instead of directly from onCreate.
						kakaoLoginButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								kakaoLogin();
							}
						}, 300);
					} else {
						// Any other stored type replays the form login. A stored type of "slearn"
						// has an empty saved password, so nothing is submitted for it.
						String id = AppConfig.getInstance().getLoginId();
						String pw = AppConfig.getInstance().getLoginPw();
						if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pw)) {
							welcomeText.setVisibility(View.VISIBLE);
							loginIdField.setText(id);
							passwordField.setText(pw);
							// immediate=true sets loginDelay to 0, so an automatic login skips the
							// one-second pauses a manual tap gets.
							attemptLogin(true);
						}
					}
				} else {
					// With auto-login suppressed by the intent, only an "idpw" login pre-fills the
					// form; it is not submitted.
					if ("idpw".equals(AppConfig.getInstance().getLoginType())) {
						String id = AppConfig.getInstance().getLoginId();
						String pw = AppConfig.getInstance().getLoginPw();
						if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pw)) {
							loginIdField.setText(id);
							passwordField.setText(pw);
						}
					}
				}
			} else {
				welcomeText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shrinks the view to 85% width and 88% height over 200 ms, then grows it back to full size
	 * over another 200 ms. Login begins only when the second phase ends, about 400 ms after the
	 * tap.
	 */
	private void playPressAnimation(View view, boolean interpol) {
		ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.85f);
		ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.88f);
		scaleDownX.setDuration(200);
		scaleDownY.setDuration(200);
		if(interpol) {
			scaleDownX.setInterpolator(new AccelerateDecelerateInterpolator());
			scaleDownY.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.play(scaleDownX).with(scaleDownY);
		scaleDown.start();
		// The listener is attached after start(), but the end callback arrives only after the 200
		// ms duration, so it is still delivered.
		scaleDown.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}
			@Override
			public void onAnimationEnd(Animator animator) {
				ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.85f, 1f);
				ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.85f, 1f);
				scaleDownX.setDuration(200);
				scaleDownY.setDuration(200);
				if(interpol) {
					scaleDownX.setInterpolator(new AccelerateDecelerateInterpolator());
					scaleDownY.setInterpolator(new AccelerateDecelerateInterpolator());
				}
				AnimatorSet scaleDown = new AnimatorSet();
				scaleDown.play(scaleDownX).with(scaleDownY);
				scaleDown.start();
				scaleDown.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}
					@Override
					public void onAnimationEnd(Animator animator) {
						// Called with immediate=false, so a tapped login also waits through the
						// two one-second loginDelay pauses after success.
						attemptLogin(false);
					}
					@Override
					public void onAnimationCancel(Animator animator) {
					}
					@Override
					public void onAnimationRepeat(Animator animator) {
					}
				});
			}
			@Override
			public void onAnimationCancel(Animator animator) {
			}
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
	}

	// Seoul LEARN members who opened the app from the launcher are sent to the Seoul LEARN site instead
	private boolean handleSlearnAccess(boolean enable) {
		// Returns true only when the activity was opened from the launcher and the member is a
		// Seoul LEARN member. In that case auto-login is switched off, so the next launch does not
		// sign in again automatically.
		boolean isMove = false;
		try {
			if(fromLauncher && enable) {
				AppConfig.getInstance().setAutoLogin(false);
				Toast.makeText(this, "회원님은 서울 LEARN 페이지를 통한 입장만 가능합니다.", Toast.LENGTH_LONG).show();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://slearn.seoul.go.kr")));
				overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
				isMove = true;
			}
		} catch (Exception e) {
		}
		return isMove;
	}

	/**
	 * Checks the form, switches the button flipper to its progress child and posts the ID/password
	 * login; the two callbacks below either restore the form or carry the login through to the
	 * device check.
	 */
	private void attemptLogin(boolean immediate) {
		hideKeyboard();
		loginIdField.setError(null);
		passwordField.setError(null);
		String userId = inputId();
		String password = passwordField.getText().toString();
		boolean cancel = false;
		View focusView = null;
		// The ID is checked first, so when both fields are empty only the ID error is shown and
		// focus goes to the ID field.
		if (TextUtils.isEmpty(userId)) {
			loginIdField.setError(getString(R.string.error_id_field_required));
			focusView = loginIdField;
			cancel = true;
		} else if (TextUtils.isEmpty(password)) {
			passwordField.setError(getString(R.string.error_pw_field_required));
			focusView = passwordField;
			cancel = true;
		}
		if (cancel) {
			// focusView is always set whenever cancel is true, because both error branches assign
			// it.
			focusView.requestFocus();
		} else {
			ImageView checkBtn = findViewById(R.id.login_ing_progress);
			AnimationDrawable progressAnim = (AnimationDrawable) checkBtn.getBackground();
			progressAnim.start();
			// Flipper child 1 holds the progress animation, child 2 is shown after a successful
			// login, and child 0 is the plain sign-in button.
			viewFlipper.setDisplayedChild(1);
			setLoginBtnEnable(false, false, false);
			// Earlier session cookies are cleared so that the new login request does not carry a
			// session from a previous account.
			clearCookies();
			// This overload takes nine SNS slots, left empty here, then the ID and password, then
			// device UUID, app version and OS version; loginWithSnsAccount uses the same overload
			// with the roles swapped.
			retrofit2.Call<ResLogin> call = app.getNetworkInterface("https://m.lecture.example/").login("", "", "", "", "", "", "", "", "", userId, password, FileUtils.getDeviceUUID(), FileUtils.getAppVersion(), FileUtils.getOSVersion());
			call.enqueue(new retrofit2.Callback<ResLogin>() {
				@Override
				public void onFailure(retrofit2.Call<ResLogin> call, Throwable t) {
					Log.v("ID-Server", "login onFailure:" + t.toString());
					Toast.makeText(LoginActivity.this, "Login :" + t.toString(), Toast.LENGTH_LONG).show();
					progressAnim.stop();
					viewFlipper.setDisplayedChild(0);
					setLoginBtnEnable(true, true, true);
					// This dialog cannot be cancelled, so the user must choose between relaunching
					// the app and going to the download screen.
					AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setCancelable(false).create();
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));
					TextView textView = (TextView) layout.findViewById(R.id.alert_message);
					textView.setText(R.string.network_disconnect_02);
					TextView cancelButton = (TextView) layout.findViewById(R.id.cancel);
					cancelButton.setText("새로고침");
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Relaunches the app from the package's own launch intent with
							// CLEAR_TOP, then finishes this screen.
							Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							finish();
						}
					});
					TextView okButton = (TextView) layout.findViewById(R.id.ok);
					okButton.setText("다운로드함으로 이동");
					okButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							// Marks the app as logged out and opens MainActivity with tname set to
							// the download tab label.
							MiMacStudyApp.isLogin = false;
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							intent.putExtra("tname", "다운로드");
							startActivity(intent);
							overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
							finish();
						}
					});
					try {
						dialog.setView(layout);
						dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
						dialog.show();
						DisplayMetrics dm = getResources().getDisplayMetrics();
						int device_width = dm.widthPixels;
						// The width is set after show(), to 70% of the screen; for example, a 1080
						// px wide screen gives a 756 px dialog.
						dialog.getWindow().setLayout((int) (device_width * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
					} catch (Exception e) {
					}
				}
				@Override
				public void onResponse(retrofit2.Call<ResLogin> call, retrofit2.Response<ResLogin> response) {
					Logger.v("ID-Server login onResponse:" + response);
					if (response != null && response.isSuccessful()) {
						ResLogin body = response.body();
						// The server reports success as the string "true", compared without regard
						// to case.
						if ("true".equalsIgnoreCase(body.result)) {
							if(body.seoulUserno!=null && !TextUtils.isEmpty(body.seoulUserno)) {
								isSlearn = true;
							}
							Logger.v("ID-S 0221:"+AppConfig.getInstance().getUrlProtocol());
							// If the member is redirected to the Seoul LEARN site, the activity
							// just finishes.
							if(!handleSlearnAccess(isSlearn)) {
								try {
									// The response's Date header is taken as the server's current
									// time; syncLms uses it to find the month to prune from the
									// LMS table.
									String seoulDate = response.headers().get("Date");
									syncLms(seoulDate);
								} catch (Exception e) {
									Log.e("ID-ERROR", "login getDate:" + e.toString());
								}
								if(immediate) {
									loginDelay = 0;
								} else {
									loginDelay = 1000;
								}
								// Two nested posts, each waiting loginDelay. A manual login shows
								// progress for 1 s and the success child for 1 s more; an
								// automatic login runs both steps at once.
								viewFlipper.postDelayed(new Runnable() {
									@Override
									public void run() {
										progressAnim.stop();
										viewFlipper.setDisplayedChild(2);
										viewFlipper.postDelayed(new Runnable() {
											@Override
											public void run() {
												// The credentials are read from the fields again at
												// this point and saved as an "idpw" login, so
												// auto-login can replay them later.
												AppConfig.getInstance().setLoginType("idpw");
												AppConfig.getInstance().setLoginId(inputId());
												AppConfig.getInstance().setLoginPw(passwordField.getText().toString());
												AppConfig.getInstance().setLoginUniqueId(body.loginUniqueId);
												AppConfig.getInstance().setLoginName(body.mbrName);
												if(body.allow_mediacast!=null) {
													AppConfig.getInstance().setMediacast(body.allow_mediacast.equalsIgnoreCase("Y")?true:false);
												}
												// Runs after the login ID and name are stored,
												// because registerPushUser reads them back from
												// AppConfig.
												registerPushUser();
												needPwChange = body.need_pw_Change;
												// Show the device dialog unless this device is already the registered one
												String mode = "";
												boolean isEmptyOwnId = TextUtils.isEmpty(body.device_ownMbrId);
												boolean isEmptyDeviceId = TextUtils.isEmpty(body.device_id);
												// No owner and no device id gives "Device Register".
												// No owner and a device id equal to this device's
												// UUID goes straight to main. Any other combination,
												// including any owner id, gives "Device RelAndReg".
												if (isEmptyOwnId) {
													if (isEmptyDeviceId) {
														mode = "Device Register";
													} else {
														if (body.device_id.equalsIgnoreCase(FileUtils.getDeviceUUID())) {
															moveToMain();
														} else {
															mode = "Device RelAndReg";
														}
													}
												} else {
													mode = "Device RelAndReg";
												}
												if (!TextUtils.isEmpty(mode)) {
													// The buttons are turned back on before the dialog
													// appears, so that cancelling it leaves a usable
													// form.
													setLoginBtnEnable(true, true, true);
													FragmentManager manager = getSupportFragmentManager();
													DialogFragment dialog = DeviceRegisterDialog.newInstance(mode, inputId(), body.selectMtool, body.device_model);
													try {
														// If the fragment manager refuses to show the
														// dialog, for example after state has been saved,
														// the activity finishes.
														dialog.show(manager, "");
													} catch (Exception e) {
														finish();
													}
												}
											}
										}, loginDelay);
									}
								}, loginDelay);
							} else {
								finish();
							}
						} else {
							try {
								// Error code 9001 opens the password-failure dialog; otherwise an
								// empty message gives a generic toast and a non-empty message
								// opens an alert.
								if ("9001".equalsIgnoreCase(body.errCode)) {
									showPasswordFailDialog(body.msg);
								} else if (TextUtils.isEmpty(body.msg)) {
									Toast.makeText(MiMacStudyApp.context, "알수 없는 에러가 발생하였습니다.", Toast.LENGTH_LONG).show();
								} else {
									showAlertDialog(body.msg);
								}
								progressAnim.stop();
								viewFlipper.setDisplayedChild(0);
								setLoginBtnEnable(true, true, true);
								welcomeText.setVisibility(View.GONE);
							} catch (Exception e) {
							}
						}
					} else {
						try {
							if (response != null) {
								// Non-2xx answers show the HTTP code and reason, for example
								// "[500]Internal Server Error", and then reset the form.
								Toast.makeText(MiMacStudyApp.context, "[" + response.code() + "]" + response.message(), Toast.LENGTH_LONG).show();
							}
							progressAnim.stop();
							viewFlipper.setDisplayedChild(0);
							setLoginBtnEnable(true, true, true);
							welcomeText.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}

	/**
	 * The KakaoTalk app login is preferred when it is available; otherwise the account login is
	 * used. Both report to kakaoCallback.
	 */
	private void kakaoLogin() {
		Logger.v("ID-0910 kakaoLogin:");
		if (com.kakao.sdk.user.UserApiClient.getInstance().isKakaoTalkLoginAvailable(LoginActivity.this)) {
			Logger.v("ID-0910 kakaoLogin:loginWithKakaoTalk");
			com.kakao.sdk.user.UserApiClient.getInstance().loginWithKakaoTalk(LoginActivity.this, kakaoCallback);
		} else {
			Logger.v("ID-0910 kakaoLogin:loginWithKakaoAccount");
			com.kakao.sdk.user.UserApiClient.getInstance().loginWithKakaoAccount(LoginActivity.this, kakaoCallback);
		}
	}

	/**
	 * Signs in with the intent's Seoul key through the four-argument login overload. No flipper
	 * progress is shown, and no Seoul LEARN redirect check is made, since this path already comes
	 * from that site.
	 */
	private void loginWithSeoulKey() {
		setLoginBtnEnable(false, false, false);
		clearCookies();
		retrofit2.Call<ResLogin> call = app.getNetworkInterface("https://m.lecture.example/").login(seoulRedisKey, FileUtils.getDeviceUUID(), FileUtils.getAppVersion(), FileUtils.getOSVersion());
		call.enqueue(new retrofit2.Callback<ResLogin>() {
			@Override
			public void onFailure(retrofit2.Call<ResLogin> call, Throwable t) {
				Log.v("ID-Server", "login onFailure:" + t.toString());
				Toast.makeText(LoginActivity.this, "S Login :" + t.toString(), Toast.LENGTH_LONG).show();
				setLoginBtnEnable(true, true, true);
				AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setCancelable(true).create();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));
				TextView textView = (TextView) layout.findViewById(R.id.alert_message);
				textView.setText(R.string.network_disconnect_02);
				TextView cancelButton = (TextView) layout.findViewById(R.id.cancel);
				cancelButton.setText("새로고침");
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				});
				TextView okButton = (TextView) layout.findViewById(R.id.ok);
				okButton.setText("다운로드함으로 이동");
				okButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						MiMacStudyApp.isLogin = false;
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						intent.putExtra("tname", "다운로드");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
						finish();
					}
				});
				try {
					dialog.setView(layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					dialog.show();
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int device_width = dm.widthPixels;
					dialog.getWindow().setLayout((int) (device_width * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
				} catch (Exception e) {
				}

			}
			@Override
			public void onResponse(retrofit2.Call<ResLogin> call, retrofit2.Response<ResLogin> response) {
				Logger.v("ID-Server login onResponse:" + response);
				if (response != null && response.isSuccessful()) {
					ResLogin body = response.body();
					if ("true".equalsIgnoreCase(body.result)) {
						if(body.seoulUserno!=null && !TextUtils.isEmpty(body.seoulUserno)) {
							isSlearn = true;
						}
						Logger.v("ID-S 0221:"+AppConfig.getInstance().getUrlProtocol());
						try {
							String seoulDate = response.headers().get("Date");
							syncLms(seoulDate);
						} catch (Exception e) {
							Log.e("ID-ERROR", "login getDate:" + e.toString());
						}
						// Saved as an "slearn" login with the server's member ID and an empty
						// password, so a later checkAutoLogin will not replay it as a form login.
						AppConfig.getInstance().setLoginType("slearn");
						AppConfig.getInstance().setLoginId(body.mbrId);
						AppConfig.getInstance().setLoginPw("");
						AppConfig.getInstance().setLoginUniqueId(body.loginUniqueId);
						AppConfig.getInstance().setLoginName(body.mbrName);
						if(body.allow_mediacast!=null) {
							AppConfig.getInstance().setMediacast(body.allow_mediacast.equalsIgnoreCase("Y")?true:false);
						}
						registerPushUser();
						// Only the response object is changed here; the needPwChange field that
						// moveToMain forwards keeps its current value.
						body.need_pw_Change = "N";
						String mode = "";
						boolean isEmptyOwnId = TextUtils.isEmpty(body.device_ownMbrId);
						boolean isEmptyDeviceId = TextUtils.isEmpty(body.device_id);
						if (isEmptyOwnId) {
							if (isEmptyDeviceId) {
								mode = "Device Register";
							} else {
								if (body.device_id.equalsIgnoreCase(FileUtils.getDeviceUUID())) {
									moveToMain();
								} else {
									mode = "Device RelAndReg";
								}
							}
						} else {
							mode = "Device RelAndReg";
						}
						if (!TextUtils.isEmpty(mode)) {
							setLoginBtnEnable(true, true, true);
							FragmentManager manager = getSupportFragmentManager();
							// The dialog gets the server's member ID, because this path has no
							// typed ID to read from the form.
							DialogFragment dialog = DeviceRegisterDialog.newInstance(mode, body.mbrId, body.selectMtool, body.device_model);
							try {
								dialog.show(manager, "");
							} catch (Exception e) {
								finish();
							}
						}
					} else {
						welcomeText.setVisibility(View.GONE);
						setLoginBtnEnable(true, true, true);
						if(TextUtils.isEmpty(body.msg)) {
							Toast.makeText(MiMacStudyApp.context, "알수 없는 에러가 발생하였습니다.", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MiMacStudyApp.context, body.msg, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					welcomeText.setVisibility(View.GONE);
					setLoginBtnEnable(true, true, true);
					if (response != null) {
						try {
							Toast.makeText(MiMacStudyApp.context, "[" + response.code() + "]" + response.message(), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}

	/**
	 * gubun is "kakao" or "naver" and picks which progress image to show. The profile fields go to
	 * the server, and if no member is linked yet, to the sign-up form.
	 */
	private void loginWithSnsAccount(String gubun, String snsname, String snsnickname, String snsgender, String snsid, String snsprofileImage, String snsemail, String snsbirthday, String snsage) {
		Logger.v("ID-DEBUG gubun:" + gubun + ", name:" + snsname + ", nickname:" + snsnickname + ", gender:" + snsgender + ", id:" + snsid + ", profile:" + snsprofileImage + ", email:" + snsemail + ", birthday:" + snsbirthday + ", age:" + snsage);
		if ("kakao".equalsIgnoreCase(gubun)) {
			kakaoLoginProgress.setVisibility(View.VISIBLE);
		} else if ("naver".equalsIgnoreCase(gubun)) {
			naverLoginProgress.setVisibility(View.VISIBLE);
		}
		setLoginBtnEnable(false, false, false);
		clearCookies();
		// The nine SNS fields fill the first slots, and the ID and password slots are sent empty.
		retrofit2.Call<ResLogin> call = app.getNetworkInterface("https://m.lecture.example/").login(gubun, snsname, snsnickname, snsgender, snsid, snsprofileImage, snsemail, snsbirthday, snsage, "", "", FileUtils.getDeviceUUID(), FileUtils.getAppVersion(), FileUtils.getOSVersion());
		call.enqueue(new retrofit2.Callback<ResLogin>() {
			@Override
			public void onFailure(retrofit2.Call<ResLogin> call, Throwable t) {
				Log.v("ID-Server", "login onFailure:" + t.toString());
				Toast.makeText(LoginActivity.this, "Sns Login :" + t.toString(), Toast.LENGTH_LONG).show();
				setLoginBtnEnable(true, true, true);
				kakaoLoginProgress.setVisibility(View.GONE);
				naverLoginProgress.setVisibility(View.GONE);
				AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setCancelable(false).create();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));
				TextView textView = (TextView) layout.findViewById(R.id.alert_message);
				textView.setText(R.string.network_disconnect_02);
				TextView cancelButton = (TextView) layout.findViewById(R.id.cancel);
				cancelButton.setText("새로고침");
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				});
				TextView okButton = (TextView) layout.findViewById(R.id.ok);
				okButton.setText("다운로드함으로 이동");
				okButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						MiMacStudyApp.isLogin = false;
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						intent.putExtra("tname", "다운로드");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
						finish();
					}
				});
				try {
					dialog.setView(layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					dialog.show();
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int device_width = dm.widthPixels;
					dialog.getWindow().setLayout((int) (device_width * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
				} catch (Exception e) {
				}

			}
			@Override
			public void onResponse(retrofit2.Call<ResLogin> call, retrofit2.Response<ResLogin> response) {
				Logger.v("ID-Server login onResponse:" + response);
				// Both progress images are hidden as soon as any response arrives, before the body
				// is examined.
				kakaoLoginProgress.setVisibility(View.GONE);
				naverLoginProgress.setVisibility(View.GONE);
				if (response != null && response.isSuccessful()) {
					ResLogin body = response.body();
					// snsyn "Y" means the server processed the SNS request; anything else is
					// treated as an error and its msg is shown.
					if ("Y".equalsIgnoreCase(body.snsyn)) {
						if(body.seoulUserno!=null && !TextUtils.isEmpty(body.seoulUserno)) {
							isSlearn = true;
						}
						Logger.v("ID-S 0221:"+AppConfig.getInstance().getUrlProtocol());
						if(handleSlearnAccess(isSlearn)) {
							finish();
						} else {
							// snsresult "true" means the SNS account is linked to a member and the
							// login succeeded; otherwise snsmsg decides between the sign-up form
							// and an error toast.
							if ("true".equalsIgnoreCase(body.snsresult)) {
								try {
									String seoulDate = response.headers().get("Date");
									syncLms(seoulDate);
								} catch (Exception e) {
									Log.e("ID-ERROR", "login getDate:" + e.toString());
								}
								// For Kakao, the SNS id is also saved separately, in addition to
								// the member ID below.
								if ("kakao".equalsIgnoreCase(gubun)) {
									AppConfig.getInstance().setKakaoLoginId(snsid);
								}
								AppConfig.getInstance().setLoginType(gubun);
								AppConfig.getInstance().setLoginId(body.mbrId);
								AppConfig.getInstance().setLoginPw("");
								AppConfig.getInstance().setLoginUniqueId(body.loginUniqueId);
								AppConfig.getInstance().setLoginName(body.mbrName);
								if(body.allow_mediacast!=null) {
									AppConfig.getInstance().setMediacast(body.allow_mediacast.equalsIgnoreCase("Y")?true:false);
								}
								registerPushUser();
								body.need_pw_Change = "N";
								String mode = "";
								boolean isEmptyOwnId = TextUtils.isEmpty(body.device_ownMbrId);
								boolean isEmptyDeviceId = TextUtils.isEmpty(body.device_id);
								if (isEmptyOwnId) {
									if (isEmptyDeviceId) {
										mode = "Device Register";
									} else {
										if (body.device_id.equalsIgnoreCase(FileUtils.getDeviceUUID())) {
											moveToMain();
										} else {
											mode = "Device RelAndReg";
										}
									}
								} else {
									mode = "Device RelAndReg";
								}
								if (!TextUtils.isEmpty(mode)) {
									setLoginBtnEnable(true, true, true);
									FragmentManager manager = getSupportFragmentManager();
									DialogFragment dialog = DeviceRegisterDialog.newInstance(mode, body.mbrId, body.selectMtool, body.device_model);
									try {
										dialog.show(manager, "");
									} catch (Exception e) {
										finish();
									}
								}
							} else {
								setLoginBtnEnable(true, true, true);
								// An empty snsmsg means no member is linked yet, which leads to
								// the sign-up form; a non-empty one is shown as a toast.
								if (TextUtils.isEmpty(body.snsmsg)) {
									// No linked account yet: open the SNS sign-up form with the profile data
									String params = "";
									try {
										params = "snsemail=" + (TextUtils.isEmpty(snsemail) ? "" : URLEncoder.encode(snsemail, "EUC-KR")) + "&snsid=" + URLEncoder.encode(snsid, "EUC-KR") + "&snsgubun=" + URLEncoder.encode(gubun, "EUC-KR") + "&snsname=" + (TextUtils.isEmpty(snsname) ? "" : URLEncoder.encode(snsname, "EUC-KR")) + "&snsnickname=" + (TextUtils.isEmpty(snsnickname) ? "" : URLEncoder.encode(snsnickname, "EUC-KR")) + "&snsgender=" + (TextUtils.isEmpty(snsgender) ? "" : URLEncoder.encode(snsgender, "EUC-KR")) + "&snsprofile_image=" + (TextUtils.isEmpty(snsprofileImage) ? "" : URLEncoder.encode(snsprofileImage, "EUC-KR")) + "&snsbirthday=" +
												(TextUtils.isEmpty(snsbirthday) ? "" : URLEncoder.encode(snsbirthday, "EUC-KR")) + "&snsage=" + (TextUtils.isEmpty(snsage) ? "" : URLEncoder.encode(snsage, "EUC-KR"));
									} catch (UnsupportedEncodingException e) {
										// If the encoding is not supported, params stays "" and
										// the form opens with no post data.
										Log.e("ID-ERROR", "startWebview:" + e.toString());
									}
									Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
									intent.putExtra("load_url", (AppConfig.getInstance().getUrlProtocol() + AppConstants.CALL_SNS_FORM_URL));
									intent.putExtra("post_data", params);
									// The raw values are also passed as extras; onActivityResult
									// reads these same keys from the result intent to retry the
									// login.
									intent.putExtra("gubun", gubun);
									intent.putExtra("name", snsname);
									intent.putExtra("nickname", snsnickname);
									intent.putExtra("gender", snsgender);
									intent.putExtra("id", snsid);
									intent.putExtra("profile_image", snsprofileImage);
									intent.putExtra("email", snsemail);
									intent.putExtra("birthday", snsbirthday);
									intent.putExtra("age", snsage);
									startActivityForResult(intent, REQUEST_CODE_DO_SNS_LOGIN);
									overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
								} else {
									welcomeText.setVisibility(View.GONE);
									Toast.makeText(MiMacStudyApp.context, body.snsmsg, Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						welcomeText.setVisibility(View.GONE);
						setLoginBtnEnable(true, true, true);
						if(TextUtils.isEmpty(body.msg)) {
							Toast.makeText(MiMacStudyApp.context, "알수 없는 에러가 발생하였습니다.", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MiMacStudyApp.context, body.msg, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					welcomeText.setVisibility(View.GONE);
					setLoginBtnEnable(true, true, true);
					if (response != null) {
						try {
							Toast.makeText(MiMacStudyApp.context, "[" + response.code() + "]" + response.message(), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}

	private void initViews() {
		welcomeText = findViewById(R.id.welcome_txt);
		// The welcome text hides itself on CountClickListener's count click.
		welcomeText.setOnClickListener(new CountClickListener() {
			@Override
			public void onCountClick(View v) {
				welcomeText.setVisibility(View.GONE);
			}
		});
		viewFlipper = (ViewFlipper) findViewById(R.id.btn_viewflipper);
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_top));
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_bottom));
		signContainer = (FrameLayout) findViewById(R.id.sign_container);
		loginIdField = (AutoCompleteTextView) findViewById(R.id.login_id);
		loginIdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				Log.d("ID-AAAA", "onEditorAction:" + id);
				// The keyboard's Next action moves focus to the password field and consumes the
				// event.
				if (id == EditorInfo.IME_ACTION_NEXT) {
					passwordField.requestFocus();
					return true;
				}
				return false;
			}
		});
		loginIdField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit to the ID returns the flipper to the plain button, so a progress or
				// success child never stays visible over changed input.
				if (viewFlipper.getDisplayedChild() != 0) {
					viewFlipper.setDisplayedChild(0);
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		passwordField = (EditText) findViewById(R.id.password);
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				Logger.d("ID-AAAA onEditorAction:" + id);
				// The custom login action id, IME_NULL (a hardware Enter) and Done all submit,
				// with the normal one-second delays.
				if (id == R.id.login || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
					attemptLogin(false);
					return true;
				}
				return false;
			}
		});
		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (viewFlipper.getDisplayedChild() != 0) {
					viewFlipper.setDisplayedChild(0);
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		AppCompatCheckBox passwordShow = (AppCompatCheckBox) findViewById(R.id.password_show);
		passwordShow.setButtonDrawable(R.drawable.selector_password_show);
		passwordShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Changing the transformation method can move the cursor, so it is put back at the
				// end of the text.
				passwordField.setSelection(passwordField.length());
			}
		});
		AppCompatCheckBox autoLogin = findViewById(R.id.auto_login_cb);
		// An empty StateListDrawable removes the default check box graphic.
		autoLogin.setButtonDrawable(new StateListDrawable());
		autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The box writes straight to AppConfig, so the choice persists even if login is
				// never attempted.
				AppConfig.getInstance().setAutoLogin(isChecked);
			}
		});
		// The box is loaded from the same AppConfig value its listener writes, so setting it here
		// does not change the stored setting.
		autoLogin.setChecked(AppConfig.getInstance().isAutoLogin());
		signInButton = findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new SingleClickListener() {
			public void onSingleClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
				// The keyboard is hidden right away, and the press animation then calls
				// attemptLogin(false) when it ends.
				playPressAnimation(signContainer, true);
			}
		});
		loginFormView = (ViewGroup) findViewById(R.id.login_form);
		loginFormView.setVerticalScrollBarEnabled(false);
	}

	private void readIntentExtras() {
		// Defaults are set first, so with no intent both launcher origin and auto-login are
		// treated as true and isSlearn starts false.
		autoLoginEnabled = true;
		fromLauncher = true;
		isSlearn = false;
		Intent intent = getIntent();
		if(intent!=null) {
			fromLauncher = intent.getBooleanExtra("isFromLauncher", true);
			autoLoginEnabled = intent.getBooleanExtra("need_auto_login", true);
			pushExt = intent.getStringExtra("push_ext");
			seoulRedisKey = intent.getStringExtra("seoulRedisKey");
			authNo = intent.getStringExtra("authNo");
			tname = intent.getStringExtra("tname");
			relmName = intent.getStringExtra("relmName");
			Logger.v("ID-0228 mTname:"+tname);
		}
	}

	private void initNaverSdk() {
		// Called before every Naver login, from the custom button and from checkAutoLogin, so the
		// SDK is always initialized before the hidden button is clicked.
		com.navercorp.nid.NaverIdLoginSDK.INSTANCE.initialize(this, naverClientId, naverClientSecret, naverAppName);
	}

	private void initNaverButton() {
		naverLoginButton = (NidOAuthLoginButton) findViewById(R.id.btn_naver_login);
		// The visible custom button never talks to the SDK itself; it clicks this SDK button,
		// which carries naverOAuthCallback.
		naverLoginButton.setOAuthLogin(naverOAuthCallback);
		naverLoginProgress = (ImageView) findViewById(R.id.naver_login_ing_progress);
		naverCustomLoginButton = findViewById(R.id.btn_naver_custom_login);
		naverCustomLoginButton.setOnClickListener(new SingleClickListener() {
			public void onSingleClick(View v) {
				initNaverSdk();
				setLoginBtnEnable(false, false, false);
				naverLoginProgress.setVisibility(View.VISIBLE);
				AnimationDrawable loadingAnimation = (AnimationDrawable) naverLoginProgress.getBackground();
				loadingAnimation.start();
				naverLoginButton.performClick();
			}
		});
	}

	private void initKakaoButton() {
		kakaoLoginProgress = (ImageView) findViewById(R.id.kakao_login_ing_progress);
		kakaoLoginButton = findViewById(R.id.btn_kakao_custom_login);
		kakaoLoginButton.setOnClickListener(new SingleClickListener() {
			public void onSingleClick(View v) {
				setLoginBtnEnable(false, false, false);
				kakaoLoginProgress.setVisibility(View.VISIBLE);
				AnimationDrawable progressAnim = (AnimationDrawable) kakaoLoginProgress.getBackground();
				progressAnim.start();
				kakaoLogin();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		app = (MiMacStudyApp) getApplication();
		registerPushReceiver();
		initViews();
		hideKeyboard();
		readIntentExtras();
		initNaverButton();
		initKakaoButton();
		checkAutoLogin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the local broadcast receiver does not
		// outlive the activity.
		unregisterPushReceiver();
	}

	/**
	 * Click handler that asks the server to release this device's registration, using the ID
	 * currently typed in the form.
	 */
	public void onDeviceRelease(View view) {
		String mode = "Device Release";
		sendDeviceRegister(mode);
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		welcomeText.setVisibility(View.GONE);
		viewFlipper.setDisplayedChild(0);
		dialog.dismissAllowingStateLoss();
		retrofit2.Call<ResLogin> call = app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).logout();
		call.enqueue(new retrofit2.Callback<ResLogin>() {
			@Override
			public void onFailure(retrofit2.Call<ResLogin> call, Throwable t) {
			}
			@Override
			public void onResponse(retrofit2.Call<ResLogin> call, retrofit2.Response<ResLogin> response) {
				if (response != null && response.isSuccessful()) {
				}
			}
		});
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Accepting the device dialog completes the login and moves to the main screen.
		moveToMain();
	}

	/**
	 * Click handlers for the find-ID, find-password and policy pages; each opens WebviewActivity
	 * at a configured path.
	 */
	public void onFindId(View view) {
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("load_url", AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_FIND_ID);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
	}

	public void onFindPw(View view) {
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("load_url", AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_FIND_PW);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
	}

	/**
	 * Opens member sign-up in an external browser. The application-id extra lets the browser reuse
	 * one tab for this app, and a missing browser is only logged.
	 */
	public void onMemberJoin(View view) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_MEMBER_JOIN));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
			startActivity(intent);
			overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
		} catch (ActivityNotFoundException e) {
			Logger.e("ID-ERROR " + e.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the transition animation when leaving this screen.
		overridePendingTransition(0, 0);
	}

	public void onPolicy(View view) {
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("load_url", AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_POLICY);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Does nothing if a receiver is already registered; the receiver listens for the package name
	 * plus ".ACTION_COMPLETED" on the local broadcast manager.
	 */
	public void registerPushReceiver() {
		if(pushReceiver!=null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(getPackageName() + ".ACTION_COMPLETED");
		pushReceiver = new PushResultReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				try {
					// Broadcasts that fail PushResultValidator are ignored. action, resultCode and
					// resultMsg are fields inherited from PushResultReceiver.
					if(!push.PushResultValidator.checkValidationOfCompleted(intent, context)) {
						return;
					}
					Logger.v("ID-PUSH Login bundle:" + action);
					if (action.equals(".REG_SERVICE_AND_USER")) {
						// Only a service-and-user registration whose result code is not "200" is
						// reported, as a toast.
						if(!resultCode.equals("200")) {
							Toast.makeText(context, "[Push]서비스 등록 오류 error code: " + resultCode + " msg: " + resultMsg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Logger.e("ID-PUSH Exception:" + e);
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, filter);
	}

	/**
	 * Each flag controls one button: form sign-in, Kakao and the custom Naver button.
	 */
	public void setLoginBtnEnable(boolean btnEnable, boolean kakaoBtnEnable, boolean naverBtnEnable) {
		signInButton.setEnabled(btnEnable);
		kakaoLoginButton.setEnabled(kakaoBtnEnable);
		naverCustomLoginButton.setEnabled(naverBtnEnable);
	}

	public void unregisterPushReceiver() {
		if(pushReceiver!=null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
			// Cleared so that registerPushReceiver can register again later.
			pushReceiver = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.d("ID-DEBUG onActivityResult:" + requestCode + ", resultCode:" + resultCode);
		// RESULT_OK from the sign-up form retries the SNS login with the profile returned in the
		// result intent; any other result just hides the welcome text.
		if (requestCode == REQUEST_CODE_DO_SNS_LOGIN) {
			if (resultCode == RESULT_OK) {
				Logger.d("ID-DEBUG onActivityResult:" + intent.getStringExtra("id"));
				loginWithSnsAccount(intent.getStringExtra("gubun"), intent.getStringExtra("name"), intent.getStringExtra("nickname"), intent.getStringExtra("gender"), intent.getStringExtra("id"), intent.getStringExtra("profile_image"), intent.getStringExtra("email"), intent.getStringExtra("birthday"), intent.getStringExtra("age"));
			} else {
				welcomeText.setVisibility(View.GONE);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void registerPushUser() {
		JSONObject params = new JSONObject();
		try {
			// Reads the ID and name that the login path has just stored, so it must run after
			// those setters.
			params.put("CUID", AppConfig.getInstance().getLoginId());
			params.put("CNAME", AppConfig.getInstance().getLoginName());
			push.PushService.getInstance().registerServiceAndUser(getApplicationContext(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void syncBookmarks() {
		try {
			// Uploads all locally saved bookmark ids as one comma-joined list; for example, ids 12
			// and 34 are sent as "12,34" with flag "Y".
			List<String> bookmarks = BookmarkDatabase.getInstance().queryBookMark();
			int length = bookmarks.size();
			if (length > 0) {
				String fv_lctr_id = TextUtils.join(",", bookmarks);
				retrofit2.Call<ResFvLctr> call = app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).fvMyLctrProcessApi(fv_lctr_id, "Y");
				call.enqueue(new retrofit2.Callback<ResFvLctr>() {
					@Override
					public void onFailure(retrofit2.Call<ResFvLctr> call, Throwable t) {
					}
					@Override
					public void onResponse(retrofit2.Call<ResFvLctr> call, retrofit2.Response<ResFvLctr> response) {
						try {
							if (response != null && response.isSuccessful()) {
								ResFvLctr body = response.body();
								if (body != null) {
									// The local bookmark table is cleared only when the request
									// succeeds and returns a body; on failure the bookmarks stay
									// for the next login.
									BookmarkDatabase.getInstance().deleteBookMark();
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}

	private void syncLms(String seoulDate) {
		try {
			// Bookmarks are synced first, so they still go out even if the date parsing below
			// throws.
			syncBookmarks();
			// Parses the HTTP Date header. A missing header throws here, and then no LMS records
			// are sent.
			Date date = new Date(seoulDate);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
			// Reduced to a year-month string, which is passed to deleteLms before the remaining
			// records are read.
			String seoulCurrentDate = simpleDateFormat.format(date);
			Logger.v("ID-DEBUG serverDate:" + seoulDate + ", yyyymm:" + seoulCurrentDate);
			LmsDatabase.getInstance().deleteLms(seoulCurrentDate);
			lmsList = LmsDatabase.getInstance().queryLms();
			// Starts the upload chain on the main handler; lmsRunnable then sends one record per
			// second until lmsList is empty.
			handler.post(lmsRunnable);
		} catch (Exception e) {
			Log.e("ID-LMS-TEST", "sendLMS:" + e.toString());
		}
	}

	/**
	 * Shows a server message in a one-button dialog that only the OK button can close.
	 */
	private void showAlertDialog(String message) {
		LayoutInflater inflater;
		View dialogView;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.alert_one_button, null);
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
		TextView alertMessage = (TextView) dialogView.findViewById(R.id.alert_message);
		alertMessage.setText(message);
		TextView okButton = (TextView) dialogView.findViewById(R.id.ok);
		okButton.setText("확인");
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		try {
			dialog.setView(dialogView);
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			dialog.show();
		} catch (Exception e) {
		}
	}

	private void showPasswordFailDialog(String message) {
		LayoutInflater inflater;
		View dialogView;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();

		// An empty server message falls back to the built-in text about five wrong password
		// entries.
		if (TextUtils.isEmpty(message)) {
			TextView alertMessage = (TextView) dialogView.findViewById(R.id.alert_message);
			alertMessage.setText("비밀번호를 5회 이상 잘못 입력하셨습니다.\n비밀번호 찾기를 통해 비밀번호 변경 후 이용하시기 바랍니다.");
		} else {
			TextView alertMessage = (TextView) dialogView.findViewById(R.id.alert_message);
			alertMessage.setText(message);
		}
		TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel);
		cancelButton.setText("닫기");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView okButton = (TextView) dialogView.findViewById(R.id.ok);
		okButton.setText("비밀번호 찾기");
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The password field is cleared before the find-password page opens.
				passwordField.setText("");
				onFindPw(null);
			}
		});
		try {
			dialog.setView(dialogView);
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			dialog.show();
		} catch (Exception e) {
		}
	}

	private void sendDeviceRegister(String mode) {
		ReqDeviceRegister params = new ReqDeviceRegister();
		params.invalid_telephony_id = "N";
		params.device_model = Build.MODEL;
		params.app_version = FileUtils.getAppVersion();
		params.os_version = FileUtils.getOSVersion();
		params.device_type = FileUtils.getDeviceType(this);
		params.device_id = FileUtils.getDeviceUUID();
		params.mode = mode;
		// user_id is a fixed prefix joined by "|" to the ID typed in the form.
		params.user_id = "0133" + "|" + inputId();
		retrofit2.Call<ResDevice> call = app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).deviceRegister(params);
		call.enqueue(new retrofit2.Callback<ResDevice>() {
			@Override
			public void onFailure(retrofit2.Call<ResDevice> call, Throwable t) {
				Toast.makeText(MiMacStudyApp.context, t.getMessage(), Toast.LENGTH_LONG).show();
			}
			@Override
			public void onResponse(retrofit2.Call<ResDevice> call, retrofit2.Response<ResDevice> response) {
				if (response != null && response.isSuccessful()) {
					ResDevice body = response.body();
					// A successful answer shows the server's own message; a non-2xx answer shows
					// only "Error".
					Toast.makeText(MiMacStudyApp.context, body.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MiMacStudyApp.context, "Error", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void moveToMain() {
		MiMacStudyApp.isLogin=true;
		MiMacStudyApp.initData();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("need_pw_Change", needPwChange);
		intent.putExtra("isSlearn", isSlearn);
		// Clears the task so that back navigation from the main screen does not return to login.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (!TextUtils.isEmpty(authNo)) {
			intent.putExtra("authNo", authNo);
		}
		if (!TextUtils.isEmpty(tname)) {
			intent.putExtra("tname", tname);
		}
		if (!TextUtils.isEmpty(relmName)) {
			intent.putExtra("relmName", relmName);
		}
		if (!TextUtils.isEmpty(pushExt)) {
			intent.putExtra("push_ext", pushExt);
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
		// The toast uses the application context, so it still appears after finish().
		Toast.makeText(MiMacStudyApp.context, String.format("%s 님 환영합니다.", AppConfig.getInstance().getLoginName()), Toast.LENGTH_LONG).show();

	}

	private void clearCookies() {
		// Clears both the app's HTTP cookie jar and the WebView session cookies; the two getCookie
		// reads only log the cookies before and after.
		MiMacStudyApp.getCookieJar().clear();
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			String host = "m.lecture.example/";
			String cookies = cookieManager.getCookie(host);
			Logger.v("ID-0126 getCookie 00:"+cookies);
			cookieManager.removeSessionCookies(null);
			cookies = cookieManager.getCookie(host);
			Logger.v("ID-0126 getCookie 11:"+cookies);
		} catch (Exception e) {
		}
	}

}
