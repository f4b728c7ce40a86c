/*
 * Drives LoginActivity under Robolectric the way a member would: typing credentials, tapping the
 * SNS buttons, answering dialogs and following web forms. Each test then checks where the path
 * led: the next started intent, the AppConfig login fields, toasts, alert text and what the server
 * reports afterwards. The static helpers share one pattern. They build or click, then call pass or
 * AppTestRule.settle so server replies and posted work finish before anything is asserted. Every
 * test resets ProcessLifecycleOwner in @Before and stops it in @After, so foreground and
 * background state never carries from one test into the next.
 */
package com.ds.mimacstudy.smartnplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.core.app.ApplicationProvider;

import com.ds.mimacstudy.smartnplayer.data.api.GomiNetworkInterface;
import com.ds.mimacstudy.smartnplayer.network.gson.ResCrclmList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrList;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.data.NidProfile;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bookmark.BookmarkDatabase;
import common.AppConfig;
import common.AppConstants;
import lms.LmsDatabase;
import push.PushService;

/**
 * The start and sign-in jobs, run from the launcher and the login screen as a member runs them,
 * against the lecture server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The rule provides server(), whose url() the redirect test forwards to, and the static
     * settle() that pass and openLogin call.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * ProcessLifecycleOwner.get() is one object for the whole JVM, so it must be reset before each
     * test or the previous test's activity counts would decide whether ON_START fires.
     */
    @Before
    public void startProcess() throws ReflectiveOperationException {
        startProcessLifecycle();
    }

    /**
     * Paired with startProcess: stopping the registry here means the next test's reset starts from
     * a lifecycle below STARTED.
     */
    @After
    public void endProcess() {
        endProcessLifecycle();
    }

    /**
     * Starts the process lifecycle (ProcessLifecycleOwner) through the manifest's lifecycle-process
     * provider, as Android does when the process starts (Robolectric starts no provider), with the
     * counts of started activities that earlier tests left in it set back to none.
     */
    static void startProcessLifecycle() throws ReflectiveOperationException {
        Object owner = ProcessLifecycleOwner.get();
        // With both counters at zero, the first activity the test starts counts as the first one,
        // which is what dispatches ON_START and ON_RESUME.
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            field(counter).setInt(owner, 0);
        }
        // Marking pause and stop as already sent makes the owner treat the process as
        // backgrounded, so the next activity start dispatches its events again instead of skipping
        // them.
        for (String sent : new String[]{"mPauseSent", "mStopSent"}) {
            field(sent).setBoolean(owner, true);
        }
        // Creating the initializer provider under the manifest's authority runs its onCreate,
        // which attaches the owner to the application's activity callbacks.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.ds.mimacstudy.smartnplayer.lifecycle-process");
    }

    /** Leaves the process lifecycle as a process with no activity shown has it. */
    static void endProcessLifecycle() {
        // The cast works because the owner's lifecycle is a LifecycleRegistry, which lets the test
        // push events into it directly.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // From RESUMED, handling ON_STOP steps down through ON_PAUSE on its own, so one call
        // reaches CREATED. The guard keeps the call from moving a lifecycle that sits below
        // STARTED, where targeting CREATED could be a step up.
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets the server's replies and the screens' delayed steps (up to ms) run. */
    static void pass(long ms) {
        AppTestRule.settle();
        // Advances the main looper's clock by ms and runs everything posted up to then; the second
        // settle catches calls that those delayed steps just started.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        AppTestRule.settle();
    }

    /** Makes this device the one that the data registers to a member (e.g. "device-student1"). */
    static void onDevice(String deviceId) {
        Context context = ApplicationProvider.getApplicationContext();
        // commit() writes synchronously, unlike apply(), so the id is stored before the next
        // activity reads it.
        context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE).edit().putString("uuid", deviceId).commit();
    }

    static LoginActivity openLogin(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out
        // and showing before the caller types into it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Lets the calls made by the screen's startup finish before the screen is handed back.
        AppTestRule.settle();
        return login;
    }

    /** Types the id and password and presses the sign-in button. */
    static void signIn(LoginActivity login, String id, String password) {
        ((TextView) login.findViewById(R.id.login_id)).setText(id);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        // The 3000 ms wait covers steps that the login posts with a delay after its reply; a
        // shorter wait could assert before they run.
        login.findViewById(R.id.sign_in_button).performClick();
        pass(3000);
    }

    /** Signs in on the member's registered device and starts the main screen as the login does. */
    static ActivityController<MainActivity> loginToMain(String id, String password, String deviceId) {
        onDevice(deviceId);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        signIn(login.get(), id, password);
        // getNextStartedActivity removes the intent from the queue, so a later started() on this
        // login will not see it again.
        Intent main = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The order matters: pause the login, set up main, then stop and destroy the login. This
        // matches Android's hand-over, where the new screen resumes before the old one stops, so
        // the started count never drops to zero and the process is not seen as backgrounded in
        // between.
        login.pause();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, main).setup();
        login.stop().destroy();
        // Lets main's own startup calls finish before the controller is returned.
        pass(1000);
        return activity;
    }

    static String started(Activity activity) {
        // Returns the class name of the next queued intent, or its data URI when it has no
        // component (an ACTION_VIEW to a web page), or null when nothing was started. Reading it
        // removes it, so each start is reported once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    /** The message of the app's alert that shows last, or null. */
    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null for a dismissed dialog and also for a latest dialog that has no
        // R.id.alert_message view, so dialogs built from another layout read as no alert.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.alert_message);
        return message == null ? null : message.getText().toString();
    }

    static void press(Dialog dialog, int id) {
        // If the dialog has no view with this id, findViewById returns null and the click throws
        // NullPointerException.
        dialog.findViewById(id).performClick();
    }

    /** Posts a form to the server that the app's URL names, as a web page would; the reply's text. */
    static String post(String appUrl, String form) throws Exception {
        // AppConstants.serverUrl turns the app's URL into the address the WebView actually loads
        // (the last test checks this), so the post reaches the same page.
        HttpURLConnection http = (HttpURLConnection) new URL(AppConstants.serverUrl(appUrl)).openConnection();
        // With doOutput set, HttpURLConnection sends a POST once the body is written.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            // The form must already be URL-encoded: encoding as US-ASCII replaces any other
            // character with '?' rather than escaping it.
            out.write(form.getBytes(StandardCharsets.US_ASCII));
        }
        // getInputStream throws IOException for an error status, so a failed post fails the test
        // instead of returning an error page.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The app's server interface, with the app's session. */
    static GomiNetworkInterface server() {
        // The generic getApplicationContext cast throws ClassCastException unless the application
        // is a MiMacStudyApp, which LaunchTest checks.
        MiMacStudyApp application = ApplicationProvider.getApplicationContext();
        // The interface comes from the application, so its calls carry the session the sign-in
        // left. A logged-out session answers with an error state, as the other-device test checks.
        return application.getNetworkInterface("https://" + AppConstants.SERVER_URL);
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches view text as a case-insensitive substring, and the first match
        // in view order is clicked. With no match, views.get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    @Test
    public void startInitialisesTheDrmAndShowsLoginThenAutoLoginGoesToMain() {
        Context context = ApplicationProvider.getApplicationContext();
        // The login screen is built from the package's launch intent, so it receives the same
        // intent as a start from the home screen.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<LoginActivity> start = Robolectric.buildActivity(LoginActivity.class, launcher).setup();
        pass(1000);

        // A launcher start is expected to create the app's system manager and the aqua_dnp.db
        // database. With no saved credentials, the login form stays and nothing else starts.
        assertNotNull(((MiMacStudyApp) context).getSystemMgr());
        assertTrue(context.getDatabasePath("aqua_dnp.db").exists());
        assertTrue(start.get().findViewById(R.id.login_id).isShown());
        assertNull(started(start.get()));
        // Stopping the only activity and letting 1000 ms pass should leave AppLifecycleObserver
        // reporting background state.
        start.pause().stop();
        pass(1000);
        assertTrue(AppLifecycleObserver.Companion.getBackgroundState());

        // Saved auto-login settings for an id/password member on that member's device: the next
        // launch should reach MainActivity without typing.
        AppConfig.getInstance().setAutoLogin(true);
        AppConfig.getInstance().setLoginType("idpw");
        AppConfig.getInstance().setLoginId("student1");
        AppConfig.getInstance().setLoginPw("pass1234");
        onDevice("device-student1");
        Activity again = StartApp.launch();
        pass(1000);
        assertEquals(MainActivity.class.getName(), started(again));
        assertTrue(MiMacStudyApp.isLogin);
    }

    @Test
    public void idAndPasswordLoginReachesMainAndRegistersPush() {
        Context context = ApplicationProvider.getApplicationContext();
        // Registering the device as student1's avoids the move-device dialog that the other-device
        // test gets, so the sign-in goes straight through.
        onDevice("device-student1");
        LoginActivity login = openLogin(new Intent());

        signIn(login, "student1", "pass1234");

        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(MiMacStudyApp.isLogin);
        assertEquals("김하늘 님 환영합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("student1", AppConfig.getInstance().getLoginId());
        // Push registration is checked through the user id that PushService recorded for this
        // context.
        assertEquals("student1", PushService.getInstance().getRegisteredUser(context));
    }

    @Test
    public void loginFollowsTheServersRedirect() throws Exception {
        // a server on 127.0.0.1 that sends every call on to the stand-in with a 307
        HttpServer redirect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        redirect.createContext("/", exchange -> {
            // substring(1) drops the request URI's leading slash before it is joined to the base
            // URL; the path and query are kept.
            exchange.getResponseHeaders().add("Location", app.server().url() + exchange.getRequestURI().toString().substring(1));
            // A 307 keeps the method and body, so a POST sign-in reaches the target as a POST. A
            // length of 0 sends the body chunked.
            exchange.sendResponseHeaders(307, 0);
            exchange.getResponseBody().write("Moved".getBytes(StandardCharsets.US_ASCII));
            exchange.close();
        });
        redirect.start();
        try {
            // server.url is set before the login screen opens, which is what routes its calls
            // through the redirecting server.
            System.setProperty("server.url", "http://127.0.0.1:" + redirect.getAddress().getPort() + "/");
            onDevice("device-student1");
            LoginActivity login = openLogin(new Intent());

            signIn(login, "student1", "pass1234");

            assertEquals(MainActivity.class.getName(), started(login));
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges, and it runs
            // even when an assertion fails.
            redirect.stop(0);
        }
    }

    @Test
    public void emptyFieldsAndWrongPasswordsGetTheirMessagesAndTheFifthLocksTheAccount() {
        LoginActivity login = openLogin(new Intent());
        TextView id = login.findViewById(R.id.login_id);
        TextView password = login.findViewById(R.id.password);

        // An empty field only sets the field's error; no request is made, so no dialog appears, as
        // checked below.
        signIn(login, "", "pass1234");
        assertEquals(login.getString(R.string.error_id_field_required), String.valueOf(id.getError()));
        signIn(login, "student1", "");
        assertEquals(login.getString(R.string.error_pw_field_required), String.valueOf(password.getError()));
        assertNull(ShadowDialog.getLatestDialog());

        // Tries one to four each get the same mismatch alert, which must be dismissed with OK
        // before the next try.
        for (int i = 1; i <= 4; i++) {
            signIn(login, "student1", "wrong" + i);
            assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", alertMessage());
            press(ShadowDialog.getLatestDialog(), R.id.ok);
        }
        // The fifth wrong password gets the lock message instead, and OK on it opens the
        // find-password web page.
        signIn(login, "student1", "wrong5");
        assertTrue(alertMessage().startsWith("비밀번호를 5회 이상 잘못 입력하셨습니다."));
        press(ShadowDialog.getLatestDialog(), R.id.ok);
        Intent findPw = shadowOf(login).getNextStartedActivity();
        assertTrue(findPw.getStringExtra("load_url").endsWith("m.lecture.example/mobile/mem/findPwForm.ds"));
        assertFalse(MiMacStudyApp.isLogin);
    }

    @Test
    public void kakaoLoginSignsInTheLinkedMember() {
        onDevice("device-student1");
        // UserApiClient.setAccount sets the account that the SDK reports; id 1001 is expected to
        // sign in as student1 through its link on the server.
        UserApiClient.setAccount(new User(1001L, null));
        LoginActivity login = openLogin(new Intent());

        login.findViewById(R.id.btn_kakao_custom_login).performClick();
        pass(1000);

        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("kakao", AppConfig.getInstance().getLoginType());
        assertEquals("student1", AppConfig.getInstance().getLoginId());
    }

    @Test
    public void naverAccountOfNoMemberOpensTheSignUpFormWhoseScriptSignsInAgain() throws Exception {
        onDevice("device-student1");
        // The profile's id nv-77 belongs to no member, so the app is expected to open the sign-up
        // form for a result instead of signing in.
        NaverIdLoginSDK.setAccount(new NidProfile("nv-77", "하늘", "김하늘", null, "F", "10-19", "03-01", null));
        LoginActivity login = openLogin(new Intent());

        login.findViewById(R.id.btn_naver_custom_login).performClick();
        pass(1000);
        // The form is started for a result with REQUEST_CODE_DO_SNS_LOGIN and carries the SNS id
        // and provider in post_data.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        Intent form = forResult.intent;
        assertEquals(LoginActivity.REQUEST_CODE_DO_SNS_LOGIN, forResult.requestCode);
        assertEquals(WebviewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("https://m.lecture.example/mobile/mem/snsJoinForm.ds", form.getStringExtra("load_url"));
        assertTrue(form.getStringExtra("post_data").contains("snsid=nv-77&snsgubun=naver"));

        // the member fills in the form; the page's script answers with alert("doSnsLogin")
        String page = post(form.getStringExtra("load_url"), form.getStringExtra("post_data") + "&mbrId=student1&mbrPw=pass1234");
        assertTrue(page.contains("alert(\"doSnsLogin\")"));
        // The web screen is built from the same intent, so it has the same load_url and post_data.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, form).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // onJsAlert is called directly because Robolectric's WebView runs no script; the alert
        // text doSnsLogin is what makes the web screen finish with a result.
        shadowOf(view).getWebChromeClient().onJsAlert(view, form.getStringExtra("load_url"), "doSnsLogin", jsResult());
        pass(1500);
        assertTrue(web.isFinishing());
        // Robolectric does not pass results between separately built activities, so the web
        // screen's result code and intent are handed to the login by hand.
        shadowOf(login).receiveResult(form, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        pass(1000);

        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("naver", AppConfig.getInstance().getLoginType());
        assertEquals("student1", AppConfig.getInstance().getLoginId());
    }

    /** A JavaScript alert's result, as the WebView hands it to its chrome client. */
    private static JsResult jsResult() throws ClassNotFoundException {
        // JsResult's constructor takes its nested ResultReceiver interface, which the public SDK
        // hides, so both are reached by reflection. The proxy answers every call with null, so
        // confirming or cancelling the result does nothing.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object done = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        return ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(receiver, done));
    }

    @Test
    public void seoulLearnKeyLogsInAndItsMembersMayNotComeFromTheLauncher() {
        // The intent carries a seoulRedisKey instead of credentials, with isFromLauncher false.
        Intent fromSeoul = new Intent().putExtra("seoulRedisKey", "seoul-key-0002").putExtra("isFromLauncher", false);
        LoginActivity login = openLogin(fromSeoul);
        pass(1000);
        // The key login raises an androidx AlertDialog, and its positive button accepts it.
        Dialog device = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) device).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(1000);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isSlearn", false));
        assertEquals("slearn", AppConfig.getInstance().getLoginType());
        assertEquals("student2", AppConfig.getInstance().getLoginId());

        // Auto-login is switched on before the same member tries the launcher path, so the test
        // can check that the refusal switches it off.
        AppConfig.getInstance().setAutoLogin(true);
        LoginActivity launcher = openLogin(new Intent());
        signIn(launcher, "student2", "pass5678");
        assertEquals("회원님은 서울 LEARN 페이지를 통한 입장만 가능합니다.", ShadowToast.getTextOfLatestToast());
        // The refusal opens a web address through ACTION_VIEW, so started() reports its data URI,
        // and the login screen finishes.
        assertEquals("https://slearn.seoul.go.kr", started(launcher));
        assertTrue(launcher.isFinishing());
        assertFalse(AppConfig.getInstance().isAutoLogin());
    }

    @Test
    public void accountOfAnotherDeviceAsksToMoveItHereAndDecliningLogsOut() throws Exception {
        // No onDevice call is made, so the device id is not student1's registered one, and the
        // sign-in asks to move the account here. The message names the registered model.
        LoginActivity login = openLogin(new Intent());
        signIn(login, "student1", "pass1234");
        Dialog device = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) device.findViewById(android.R.id.message)).getText().toString().contains("SM-G991N"));
        ((androidx.appcompat.app.AlertDialog) device).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(1000);
        assertNull(started(login));
        assertEquals("EXP_NOT_LOGIN", server().myLctrList("0", "10", "").execute().body().errorState.code);

        signIn(login, "student1", "pass1234");
        device = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) device).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(1000);
        assertTrue(ShadowToast.showedToast("기기가 등록되었습니다."));
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(MiMacStudyApp.isLogin);
        // this device is now the account's own: the next sign-in goes straight on
        LoginActivity again = openLogin(new Intent());
        signIn(again, "student1", "pass1234");
        assertEquals(MainActivity.class.getName(), started(again));
        // a member with no device of their own is told that this one is another account's
        LoginActivity other = openLogin(new Intent());
        signIn(other, "student4", "pass3456");
        assertEquals("이 기기는 다른 계정의 학습 기기로 등록되어 있습니다.\n그 등록을 해제하고 student4 계정의 학습 기기로 이 기기를 등록하시겠습니까?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void signedInMemberReleasesThisPhoneAndTheNextSignInAsksToRegisterIt() {
        onDevice("device-student1");
        LoginActivity first = openLogin(new Intent());
        signIn(first, "student1", "pass1234");
        assertEquals(MainActivity.class.getName(), started(first));
        // A second login screen with only the id typed, as the release link needs no password.
        LoginActivity login = openLogin(new Intent());
        ((TextView) login.findViewById(R.id.login_id)).setText("student1");

        // The release works on the id in the field; afterwards this device belongs to no member.
        login.findViewById(R.id.device_release_tv).performClick();
        pass(1000);
        assertEquals("기기 등록이 해제되었습니다.", ShadowToast.getTextOfLatestToast());

        signIn(login, "student1", "pass1234");
        // The sign-in now stops at a dialog instead of starting MainActivity.
        assertNull(started(login));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginSendsTheOfflineStudyRecordsAndFavouritesThatTheServerThenHolds() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The queries run first so both database files exist; openDatabase with flags 0 opens
        // read-write and does not create a missing file.
        LmsDatabase.getInstance().queryLms();
        BookmarkDatabase.getInstance().queryBookMark();
        // One record is stamped now and the other 2000-01-05, so the checks below show which of
        // them the upload counts.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try (SQLiteDatabase lms = SQLiteDatabase.openDatabase(context.getDatabasePath("lms.db").getPath(), null, 0);
             SQLiteDatabase favourites = SQLiteDatabase.openDatabase(context.getDatabasePath("bookmark.db").getPath(), null, 0)) {
            lms.insert("lms", null, record("29885", 6, 12, now));
            lms.insert("lms", null, record("29886", 4, 10, "2000-01-05 10:00:00"));
            ContentValues favourite = new ContentValues();
            // A favourite is stored by auth_no alone; after the upload, the course with that
            // number should report favor.
            favourite.put("auth_no", "20240001002");
            favourites.insert("bookmark", null, favourite);
        }
        onDevice("device-student1");
        LoginActivity login = openLogin(new Intent());

        signIn(login, "student1", "pass1234");
        // An extra 2000 ms for the uploads that follow the sign-in.
        pass(2000);

        // Both local tables are expected to be empty once their rows have been sent.
        assertTrue(LmsDatabase.getInstance().queryLms().isEmpty());
        assertTrue(BookmarkDatabase.getInstance().queryBookMark().isEmpty());
        ResCrclmList lectures = server().myCrclmList("", "", "20240001001", "2").execute().body();
        // For mid 29885, play-cur-time 6 becomes a last time of 00:00:06, and progress 12 of
        // duration 12 reads as 100. The record for mid 29886, dated 2000-01-05, leaves its lecture
        // at 0 even though its progress is 10.
        assertEquals("00:00:06", lectures.crclmList.get(0).lastTime);
        assertEquals("100", lectures.crclmList.get(0).pLctrTime);
        assertEquals("0", lectures.crclmList.get(1).pLctrTime);
        ResLctrList courses = server().myLctrList("0", "10", "20240001002").execute().body();
        assertTrue(courses.lctrList.get(0).favor);
    }

    /** A study record as the lms table holds it: the LMS address, its parameters and when it was made. */
    private static ContentValues record(String mid, int playCur, int progress, String regDate) {
        ContentValues v = new ContentValues();
        v.put("url", "https://m.lecture.example/mobile/zonePlayerCallback/LMSProcess.ds");
        // ext-info is colon-separated. Its first field is 20240001001, the value that myCrclmList
        // asks for in the test, and its fifth is the mid passed in. normal-time copies progress
        // and rate-time is 0.
        v.put("params", "site-id=59&user-id=student1&ext-info=20240001001:20240573000:1:H:" + mid + ":187"
                + "&duration-time=12&play-cur-time=" + playCur + "&progress-time=" + progress
                + "&normal-time=" + progress + "&rate-time=0");
        v.put("reg_date", regDate);
        return v;
    }

    @Test
    public void accountPagesOpenWithTheAddressesThatTheCodeBuilds() {
        LoginActivity login = openLogin(new Intent());

        // Each click queues one intent, which is read right after it so the intents stay paired
        // with their labels.
        clickText(login, "아이디 찾기");
        Intent findId = shadowOf(login).getNextStartedActivity();
        clickText(login, "비밀번호 찾기");
        Intent findPw = shadowOf(login).getNextStartedActivity();
        clickText(login, "개인정보처리방침");
        Intent policy = shadowOf(login).getNextStartedActivity();
        clickText(login, "회원가입");
        Intent join = shadowOf(login).getNextStartedActivity();

        assertEquals(WebviewActivity.class.getName(), findId.getComponent().getClassName());
        assertEquals("https://m.lecture.example/mobile/mem/findIdForm.ds", findId.getStringExtra("load_url"));
        assertEquals("https://m.lecture.example/mobile/mem/findPwForm.ds", findPw.getStringExtra("load_url"));
        assertEquals("https://m.lecture.example/mobile/etc/policy.ds", policy.getStringExtra("load_url"));
        // Sign-up leaves the app through ACTION_VIEW with the page as data. The other three pages
        // open in WebviewActivity with load_url.
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://m.lecture.example/mobile/mem/joinForm.ds", join.getDataString());
        // The WebView is expected to load serverUrl(load_url), not load_url itself.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, findId).setup().get();
        assertEquals(AppConstants.serverUrl(findId.getStringExtra("load_url")),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
