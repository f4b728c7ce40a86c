/*
 * Robolectric tests of WebviewActivity opened through the same intents its callers build. The
 * helpers reach the WebView's chrome and view clients through Robolectric shadows and call their
 * callbacks directly, as the page itself would. A JavaScript alert whose message is a command word
 * such as doLeave or doClose makes the screen act rather than just show text. URL overriding sends
 * payment schemes, outside sites and video links to other apps or the store, or refuses them with
 * a message. The file chooser offers capture intents and hands a photo's URI back to the page.
 */
package com.ds.mimacstudy.smartnplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import model.LctrItem;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrList;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;

import common.AppConfig;
import common.AppConstants;

/** The in-app web pages, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * The rule's server() gives the URL the pages are actually served from.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * The first test loads HOST plus a path but finds the rule's server URL plus the same path, so
     * addresses built from HOST are redirected there.
     */
    private static final String HOST = "https://" + AppConstants.SERVER_URL;

    private static WebviewActivity open(Intent intent) {
        // setup() runs the full lifecycle, so the initial page is already loaded when the test
        // reads it.
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    /** A page opened as the settings, app info and course screens open theirs. */
    private static WebviewActivity open(String page) {
        Application context = ApplicationProvider.getApplicationContext();
        return open(new Intent(context, WebviewActivity.class).putExtra("load_url", HOST + page));
    }

    private static WebView webView(Activity web) {
        return web.findViewById(R.id.webview);
    }

    /** A JavaScript alert of the page, and how the screen answered it. */
    static class Alert implements JsResult.ResultReceiver {
        /**
         * The JsResult reports confirm and cancel to this receiver, so both outcomes can be read
         * afterwards.
         */
        final JsResult result = new JsResult(this);
        boolean confirmed;

        @Override
        public void onJsResultComplete(JsResult answered) {
            confirmed = answered.getResult();
        }

        boolean cancelled() {
            // JsResult exposes no public getter for cancellation, so the shadow is extracted to
            // read it.
            return ((ShadowJsResult) Shadow.extract(result)).wasCancelled();
        }
    }

    private static Alert alert(WebviewActivity web, String message) {
        Alert alert = new Alert();
        WebView view = webView(web);
        // onJsAlert must return true, meaning the activity handles the alert with its own dialog;
        // the message is the command word or text.
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, view.getUrl(), message, alert.result));
        return alert;
    }

    /** Reads the alert on screen and presses its OK. */
    private static String pressOk() {
        // The message is read before OK is clicked, because OK dismisses the dialog.
        String message = SettingJobsTest.dialogMessage();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        return message;
    }

    private static boolean opens(WebviewActivity web, String url) {
        WebView view = webView(web);
        // True means the activity took the URL itself; false means the WebView loads it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private static String nextView(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started; otherwise the data URI of the view intent.
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void opensTheCallersPageWithTheAppsUserAgentAndSession() throws Exception {
        // Signs in first so there is a session for the page to receive.
        SettingJobsTest.signIn();
        SettingActivity settings = SettingJobsTest.openSettings();
        settings.findViewById(R.id.member_layout).performClick();
        WebviewActivity web = open(shadowOf(settings).getNextStartedActivity());

        WebView view = webView(web);
        String page = shadowOf(view).getLastLoadedUrl();
        assertEquals(app.server().url() + "mobile/mem/modifyForm.ds", page);
        assertTrue(view.getSettings().getUserAgentString().endsWith(" sampleacademy.app.android"));
        // The session from the sign-in is copied into the WebView's CookieManager for the page
        // URL.
        assertTrue(CookieManager.getInstance().getCookie(page).startsWith("JSESSIONID="));

        settings.findViewById(R.id.modify_layout).performClick();
        pressOk();
        WebviewActivity leave = open(shadowOf(settings).getNextStartedActivity());
        // The leave page gets an additional top_hidden token in its user agent.
        assertTrue(webView(leave).getSettings().getUserAgentString().endsWith(" sampleacademy.app.android sampleacademy.top_hidden"));
        assertEquals("이용약관", ((TextView) open("mobile/etc/terms.ds").findViewById(R.id.titleTv)).getText().toString());
    }

    @Test
    public void pageMessagesCloseSignInAgainOrLeave() {
        // A stored login ID, so its clearing by doLeave can be seen.
        AppConfig.getInstance().setLoginId("student1");
        WebviewActivity web = open("mobile/mem/leaveForm.ds");
        Alert alert = alert(web, "doLeave");
        assertEquals(web.getString(R.string.do_leave_msg), pressOk());
        // doLeave cancels the JsResult, clears the login ID, and opens LoginActivity.
        assertTrue(alert.cancelled());
        assertEquals("", AppConfig.getInstance().getLoginId());
        Intent login = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default passed here is true, so false proves the extra was put explicitly.
        assertFalse(login.getBooleanExtra("need_auto_login", true));
        assertTrue(web.isFinishing());

        web = open("mobile/mem/modifyForm.ds");
        alert(web, "doLogin");
        assertEquals(web.getString(R.string.do_login_msg), pressOk());
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());

        web = open("mobile/myzone/mypage/lctrExtend.ds");
        alert(web, "doCrclmList");
        assertEquals(web.getString(R.string.do_extend_msg), pressOk());
        assertTrue(web.isFinishing());

        web = open("mobile/mem/modifyForm.ds");
        // Plain text is shown as is and confirmed, and the screen stays open.
        alert = alert(web, "저장되었습니다.");
        assertEquals("저장되었습니다.", pressOk());
        assertTrue(alert.confirmed);
        alert(web, "doClose");
        // doClose finishes later, not at once; within one second of looper time the screen is
        // finishing.
        assertFalse(web.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(web.isFinishing());
    }

    @Test
    public void snsSignUpPagePostsItsFormAndAnswersTheLogin() {
        // as LoginActivity opens the sign-up form for an SNS account with no member yet
        Application context = ApplicationProvider.getApplicationContext();
        WebviewActivity web = open(new Intent(context, WebviewActivity.class)
                .putExtra("load_url", HOST + "mobile/mem/snsJoinForm.ds").putExtra("post_data", "snsid=k1&snsgubun=kakao"));
        // With a post_data extra the page is posted rather than loaded, and the shadow records
        // only loads.
        assertNull(shadowOf(webView(web)).getLastLoadedUrl());  // posted, not loaded
        alert(web, "doSnsLogin");
        // doSnsLogin sets RESULT_OK and finishes within one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());
    }

    @Test
    public void restingACourseClosesItAndDropsItFromTheList() {
        MiMacStudyApp application = ApplicationProvider.getApplicationContext();
        // The app's course list holds one course with the same authNo as the detail screen below.
        ResLctrList.LctrListBean course = new ResLctrList.LctrListBean();
        course.authNo = "A100";
        application.lctrList = new ResLctrList();
        application.lctrList.lctrList = new ArrayList<>();
        application.lctrList.lctrList.add(course);
        // MainActivity is created as well, as it would exist when the app runs.
        Robolectric.buildActivity(MainActivity.class).create();
        LctrItem item = new LctrItem();
        item.authNo = "A100";
        Bundle bundle = new Bundle();
        bundle.putParcelable(LctrListDetailActivity.ARG_LCTR_INFO, item);
        // The course item travels in a bundle under ARG_LCTR_BUNDLE, as the detail screen expects.
        LctrListDetailActivity detail = Robolectric.buildActivity(LctrListDetailActivity.class,
                new Intent(application, LctrListDetailActivity.class).putExtra(LctrListDetailActivity.ARG_LCTR_BUNDLE, bundle)).create().get();

        WebviewActivity web = open("mobile/myzone/mypage/lctrRest.ds");
        // doLctrList removes the matching course from the app's list and finishes both the page
        // and the detail screen.
        alert(web, "doLctrList");
        assertEquals(web.getString(R.string.do_rest_msg), pressOk());
        assertTrue(application.lctrList.lctrList.isEmpty());
        assertTrue(web.isFinishing() && detail.isFinishing());
    }

    @Test
    public void paymentAndCardSchemesGoToTheirAppsOrTheStore() throws Exception {
        WebviewActivity web = open("mobile/payment/payment.ds");
        // Unresolvable starts now throw; only ispmobile and market links have handlers.
        shadowOf(web.getApplication()).checkActivities(true);
        SettingJobsTest.install("ispmobile");
        SettingJobsTest.install("market");

        assertTrue(opens(web, "ispmobile://TID=1234"));
        assertEquals("ispmobile://TID=1234", nextView(web));
        // A scheme with no installed app is answered with a store page for a fixed package.
        assertTrue(opens(web, "lguthepay://pay?x=1"));
        assertEquals("market://details?id=com.lguplus.paynow", nextView(web));
        assertTrue(opens(web, "smartxpay-transfer://pay"));
        assertEquals("market://details?id=kr.co.uplus.ecredit", nextView(web));
        // An intent URI without a handler leads to the store page of its package parameter.
        assertTrue(opens(web, "intent://pay#Intent;scheme=cardapp;package=com.card.app;end"));
        assertEquals("market://details?id=com.card.app", nextView(web));
        // When the intent URI carries browser_fallback_url, its decoded value is loaded in the
        // WebView instead.
        assertTrue(opens(web, "intent://pay#Intent;scheme=cardapp;S.browser_fallback_url=https%3A%2F%2Fcard.example%2Fpay;end"));
        assertEquals("https://card.example/pay", shadowOf(webView(web)).getLastLoadedUrl());
        assertFalse(opens(web, HOST + "mobile/payment/cartList.ds"));  // the app's own pages stay
    }

    @Test
    public void youtubeFollowsTheMemberAndTheSettingOtherSitesOpenOutside() {
        WebviewActivity web = open("mobile/cs/qnaList.ds");
        String video = "https://www.youtube.com/watch?v=abc";
        // With default settings, a video link is refused with a restricted-member message.
        assertTrue(opens(web, video));
        assertEquals("유튜브 사용 제한된 회원입니다.\n고객센터로 문의하세요.", pressOk());

        // With mediacast set but youtube not, a different message appears and still nothing is
        // started.
        AppConfig.getInstance().setMediacast(true);
        assertTrue(opens(web, video));
        assertEquals("학습 중 유튜브 실행이 제한됩니다.\n환경설정에서 차단기능을 해제 후 다시 이용해주세요.", pressOk());
        assertNull(nextView(web));

        // With youtube set, the video opens outside the app, as do other sites.
        AppConfig.getInstance().setYoutube(true);
        assertTrue(opens(web, video));
        assertEquals(video, nextView(web));
        assertTrue(opens(web, "https://m.naver.com/"));
        assertEquals("https://m.naver.com/", nextView(web));

        // The login-form page is taken over and the screen finishes.
        assertTrue(opens(web, HOST + "mobile/mem/callLoginForm.ds"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void fileChooserOffersCameraVideoAndSoundAndHandsBackThePhoto() {
        Application context = ApplicationProvider.getApplicationContext();
        // The camera permission is granted, so the chooser can offer capture intents.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        WebviewActivity web = open("mobile/tcher/studyQna.ds?tcd=T1");
        WebView view = webView(web);
        // A one-slot array lets the lambda store the page's answer.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;

        // The chooser wraps a GET_CONTENT intent and offers image capture, video capture and sound
        // recording, in that order.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null));
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent[] others = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, others[0].getAction());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, others[1].getAction());
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, others[2].getAction());

        Uri photo = others[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // RESULT_OK with null data hands the page the output URI of the image capture.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, null);  // a photo taken
        assertNotNull(photo);
        assertEquals(photo, chosen[0][0]);

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        // A cancelled chooser answers the page with null.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }
}
