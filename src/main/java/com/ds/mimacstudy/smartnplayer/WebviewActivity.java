/*
 * Hosts one web page of the app in a WebView. onCreate configures the view, cookies, dark mode and
 * user agent, reads the target URL and an optional POST body from the launching intent, sets the
 * toolbar title from the URL, and then loads the page. CustomWebViewClient's handleUrl sends app
 * schemes, store links, payment schemes, video and PDF links to other activities and returns true
 * so the WebView does not load them itself. CustomWebChromeClient handles fullscreen video, file
 * choosers (a permission check, then an activity result with request code 1), alert and confirm
 * dialogs whose message can be a command, and popup windows kept in childWebViews. onBackPressed
 * and onDestroy tear those popups down before they touch the main view.
 */
package com.ds.mimacstudy.smartnplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Browser;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.ds.mimacstudy.smartnplayer.permission.MiMacPermission;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import permission.PermissionListener;
import logging.Logger;
import common.AppConfig;
import common.AppConstants;
import common.FileUtils;

public class WebviewActivity extends AppCompatActivity {
    /**
     * onShowCustomView passes these to both the fullscreen container and the video view inside it,
     * so both fill the whole window.
     */
    private static final FrameLayout.LayoutParams FULLSCREEN_LAYOUT_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Set by parseIntentExtras and sent through AppConstants.serverUrl when loaded. updateTitle
     * and isLeaveUrl also match against its suffix, and the child popup's cash handler reloads it.
     */
    private String url = "";
    /**
     * URL-encoded form body. When it is non-empty, onCreate and the popup cash handler load the
     * page with postUrl instead of loadUrl.
     */
    private String postData = "";
    /**
     * Holds the Uri[] callback from onShowFileChooser. Every path that ends a chooser calls
     * onReceiveValue on it and then sets it to null, so each request is answered once.
     */
    private ValueCallback fileCallback;
    /**
     * Holds the single-Uri callback from the openFileChooser overloads. Only the non-OK branch of
     * onActivityResult answers it, and only with null.
     */
    private ValueCallback filePathCallback;
    /**
     * The same object as this, set in onCreate. The inner clients use it for dialogs, the decor
     * view, the window and the orientation.
     */
    private Activity activity;
    /**
     * MediaStore row created by launchFileChooser before the chooser opens. onActivityResult
     * returns it when the result carries no parsable URIs.
     */
    private Uri cameraImageUri;
    /**
     * Popup WebViews from onCreateWindow, kept in creation order. The last element is the newest
     * popup, which the popup onPageStarted relies on to find the view beneath it.
     */
    private List childWebViews = new ArrayList();

    /**
     * Used only below TIRAMISU by the download listener. The download runs only from the granted
     * callback, after the user answers the prompt. On denial a toast is shown and the download is
     * dropped.
     */
    private void requestStoragePermissionAndDownload(String str, String user_agent, String contentDisposition, String mimetype) {
        MiMacPermission miMacPermission = new MiMacPermission(this);
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                downloadFile(str, user_agent, contentDisposition, mimetype);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText((Context)WebviewActivity.this, "권한 요청에 동의하지 않으면 사용할 수 없습니다.",Toast.LENGTH_SHORT).show();
            }
        };

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        miMacPermission.setPermissionListener(listener)
                .setPermissions(permissions)
                .check();
    }

    /**
     * Tears down every tracked popup. It stops loading and detaches both clients before destroy so
     * a dying view sends no more callbacks here, then removes the popup from the main webView.
     * Returns true if at least one popup was destroyed; onBackPressed uses this to consume the
     * press instead of navigating history.
     */
    private boolean destroyChildWebViewsAndReport() {
        boolean retValue = false;
        Iterator it = childWebViews.iterator();
        while (it.hasNext()) {
            WebView childView  = (WebView)it.next();
            if (childView != null ) {
                childView.stopLoading();
                childView.setWebViewClient(null);
                childView.setWebChromeClient(null);
                childView.destroy();
                childView.removeAllViews();
                webView.removeView(childView);
                retValue = true;
            }
        }

        // A fresh list replaces the old one. Example: with two popups open, both are destroyed,
        // the list becomes empty and the method returns true. With none open, it returns false.
        childWebViews = new ArrayList();
        return retValue;
    }

    /**
     * Hands the URL to the system DownloadManager. The WebView's cookies for that URL and the
     * page's user agent are forwarded, so the download uses the same session as the page. Any
     * exception is only logged, and the user sees no error.
     */
    private void downloadFile(String str, String user_agent, String contentDisposition, String mimetype) {
        Logger.v("ID-1230 downloadStart:" + str + ", mimeType:" + mimetype);
        try {
            Logger.v("ID-1230 downloadStart after:" + str + ", mimeType:" + mimetype);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(str));
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(str));
            request.addRequestHeader("User-Agent", user_agent);
            request.setDescription("Downloading file...");

            // guessFileName builds a name from Content-Disposition, falling back to the URL path
            // and the MIME type.
            String fileName = URLUtil.guessFileName(str, contentDisposition, mimetype);

            // 파일명 끝에 붙은 ';' 제거
            if (fileName.endsWith(";")) {
                fileName = fileName.substring(0, fileName.length() - 1);
            }

            try {
                // Decoding turns percent escapes into characters, for example "a%20b.pdf" becomes
                // "a b.pdf". Replacing '/' afterwards keeps a decoded "%2F" from creating a
                // sub-folder under Downloads. If decoding throws, both steps are skipped and the
                // name stays as guessed.
                fileName = URLDecoder.decode(fileName, "UTF-8");
                fileName = fileName.replace('/', '_');
            } catch (Exception ignore) {}

            Logger.v("ID-DEBUG UTF fileName:" + fileName);

            // The MIME type is recomputed from the final file name's extension; the mimetype
            // parameter was only used to guess the name.
            request.setMimeType(FileUtils.getMimeType(FileUtils.getExtension(fileName)));
            request.setTitle(fileName);
            request.allowScanningByMediaScanner();
            // The notification stays visible while downloading and after completion. The file
            // lands in the public Downloads directory under the cleaned name.
            request.setNotificationVisibility (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager manager = (DownloadManager) getSystemService (Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            // The toast uses the application context, so it does not depend on this activity's
            // window.
            Toast.makeText(MiMacStudyApp.context, "Downloading File", Toast.LENGTH_LONG).show();

        } catch(Exception e) {
            Logger.v("ID-ERROR downloadStart:" + e);
        }
    }

    /**
     * True when url ends with URL_MEMBERLEAVE. onCreate then appends an extra user-agent token, so
     * this must run after parseIntentExtras has set url.
     */
    private boolean isLeaveUrl() {
        return url.endsWith(AppConstants.URL_MEMBERLEAVE) ? true : false;
    }

    /**
     * Reads one of two intent shapes. A "tcd" extra holds up to three parts separated by
     * underscores. For example, "T100_p7_a9" gives tcd "T100", pid "p7" and authNo "a9"; url is
     * built from tcd and the body becomes "authNo=a9&pid=p7". Parts after the third are ignored.
     * If pid or authNo is missing, no body is built and the page is fetched with GET. Without tcd,
     * load_url and post_data are used as given.
     */
    private void parseIntentExtras() {
        if (getIntent() != null) {
            String tcd = getIntent().getStringExtra("tcd");

            if (!TextUtils.isEmpty(tcd)) {
                String pid = "";
                String authNo = "";

                String [] params = tcd.split("_");
                int i = 0;
                for (String s : params) {
                    if (i == 0) {
                        tcd = s;
                    } else if (i == 1) {
                        pid = s;
                    } else if (i == 2) {
                        authNo = s;
                    }

                    i++;
                }

                // The protocol prefix is joined with the URL_LCTR_QNA pattern, and tcd fills its
                // format placeholder.
                url = String.format(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_LCTR_QNA, tcd);

                if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(authNo)) {
                    try {
                        // Both values are URL-encoded, so an '&' or '=' inside them cannot split
                        // the form body.
                        postData = "authNo=" + URLEncoder.encode(authNo,"UTF-8") + "&pid=" + URLEncoder.encode(pid, "UTF-8");
                    } catch (Exception e) {
                        Log.e("ID-ERROR", "parseIntent:" + e.toString());
                    }
                }
            } else {
                // Either extra may be absent, in which case getStringExtra leaves the field null.
                url = getIntent().getStringExtra("load_url");
                postData = getIntent().getStringExtra("post_data");
            }
        }
    }

    /**
     * Picks the toolbar text by testing url in a fixed order; the first match wins, and anything
     * unmatched gets the default title. Most checks compare the suffix, but the study Q&A and
     * review-popup paths match anywhere in the URL. It must run after parseIntentExtras and after
     * setContentView, because it reads url and titleTv.
     */
    private void updateTitle() {
        String title = "";

        if (url.endsWith(AppConstants.URL_MEMBER_JOIN)) {
            title = "회원가입";
        } else if (url.endsWith(AppConstants.URL_FIND_ID)) {
            title = "아이디 찾기";
        } else if (url.endsWith(AppConstants.URL_FIND_PW)) {
            title = "비밀번호 찾기";
        } else if (url.endsWith(AppConstants.URL_CHANGE_PW)) {
            title = "비밀번호변경";
        } else if (url.endsWith(AppConstants.URL_CASH) || url.endsWith(AppConstants.URL_POINT) || url.endsWith(AppConstants.URL_COUPON)) {
            title = "나의 통장";
        } else if (url.endsWith(AppConstants.URL_CART_LIST)) {
            title = "장바구니";
        } else if (url.endsWith(AppConstants.URL_ORDER)) {
            title = "주문/배송 조회";
        } else if (url.endsWith(AppConstants.URL_MSG)) {
            title = "나의 쪽지";
        } else if (url.endsWith(AppConstants.URL_QNA)) {
            title = "나의 학습 Q&A";
        } else if (url.endsWith(AppConstants.URL_CSONLINE)) {
            title = "고객센터 Q&A";
        } else if (url.endsWith(AppConstants.URL_TREMS)) {
            title = "이용약관";
        } else if (url.endsWith(AppConstants.URL_POLICY)) {
            title = "개인정보처리방침";
        } else if (url.contains("mobile/tcher/studyQna.ds")) {
            title = "학습Q&A";
        } else if (url.contains("mobile/tcher/regLctrReviewPop.ds")) {
            title = "수강후기";
        } else if (url.endsWith(AppConstants.URL_LCTR_EXTEND)) {
            title = "수강연장";
        } else if (url.endsWith(AppConstants.URL_LCTR_REST)) {
            title = "휴강신청";
        } else if (url.endsWith(AppConstants.URL_PAYMENT)) {
            title = "주문결제";
        } else if (url.endsWith(AppConstants.URL_CLOSE_LCTR)) {
            title = "수강종료 강좌";
        } else if (url.endsWith(AppConstants.URL_REST_LCTR)) {
            title = "휴강중인 강좌";
        } else if (url.endsWith(AppConstants.URL_MYPAGE_PASS)) {
            title = "강좌 신청하기";
        } else if (url.endsWith(AppConstants.URL_MYPAGE_PASS_BOOK)) {
            title = "교재패스";
        } else if (url.endsWith(AppConstants.URL_BOOK_BUY)) {
            title = "교재 구매하기";
        } else {
            title = "샘플아카데미";
        }

        ((TextView)findViewById(R.id.titleTv)).setText(title);
    }

    /**
     * Every close path, including the JavaScript commands, goes through here, so all of them play
     * the same slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out_right);
    }


    /**
     * Request code 1 is shared by launchFileChooser and the one-argument openFileChooser. On
     * success, parseResult reads the picked URIs. When the result has no data, the URI that
     * launchFileChooser created for the camera is returned instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 파일 선택기에서 파일을 선택한 경우 처리
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A successful result with no pending array callback is left to the default handling.
            if ( fileCallback == null ) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            // 선택된 파일의 경로 가져오기
            Uri[] results = null;

            if (data != null) {
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            }
            if (results == null) {
                results = new Uri[] { cameraImageUri };
            }

            // The callback is cleared after delivery, so a later chooser cannot be answered twice
            // with stale results.
            fileCallback.onReceiveValue(results);
            fileCallback = null;

        } else {
            // 파일 선택기에서 취소한 경우 처리 (값을 반환해야 한다.)
            if ( fileCallback != null ) {
                // On a cancel or any other result, both pending callbacks are answered with null.
                // The WebView needs an answer before it will open another chooser for the page.
                fileCallback.onReceiveValue(null);
            }

            if ( filePathCallback != null ) {
                filePathCallback.onReceiveValue(null);
            }

            fileCallback = null;
            filePathCallback = null;

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Toolbar back handler. It routes through onBackPressed, so popups are closed first, then
     * history is used, and only then is the screen closed.
     */
    public void onBackBtn(View v) {
        onBackPressed();
    }

    /**
     * Order of steps: close any open popups and stop; otherwise go back in the main history;
     * otherwise leave the activity.
     */
    @Override
    public void onBackPressed() {
        if ( destroyChildWebViewsAndReport() ) {
            return;
        }

        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes the screen directly, ignoring popups and history; onDestroy still tears the popups
     * down.
     */
    public void onClose(View v) {
        finish();
    }

    /**
     * The order matters here. Settings and cookies are applied before the load, and
     * parseIntentExtras runs before the user agent is built (isLeaveUrl reads url), before
     * updateTitle, and before the page is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Stored for the inner client classes, which need the activity for dialogs, windows and
        // orientation.
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in action bar title is hidden; updateTitle writes the title into titleTv.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Logger.d("WebviewActivity oonCreate:");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Together with setSupportMultipleWindows below, this sends window.open calls to
        // onCreateWindow, where popups become child WebViews.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // Lets media start without a user tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Dark mode follows the night mode the system reports when the activity is created. Any
        // exception is swallowed, so the page still loads with default colours.
        if (AppConstants.WEBVIEW_DARKMODE) {
            try {
                if (Build.VERSION.SDK_INT >= 33) {
                    { // the platform's own setting from API 33 (webkit 1.4.0 knows no ALGORITHMIC_DARKENING)
                        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                            // 다크 모드 설정을 적용합니다.
                            webView.getSettings().setAlgorithmicDarkeningAllowed(true);
                        } else
                            webView.getSettings().setAlgorithmicDarkeningAllowed(false);
                    }
                }else{
                    // Below API 33, the force-dark setting is applied only when the installed
                    // WebView reports support for it; otherwise nothing changes.
                    if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                            // 다크 모드 설정을 적용합니다.
                            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                        } else
                            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    }
                }

            } catch (Exception ignor) {

            }
        }

        // 적용을 위해서 반드시 필요
        // Default is false
        CookieManager cookieManager = CookieManager.getInstance();

        // Cookies, including third-party ones for this WebView, are accepted. The same
        // CookieManager supplies the cookie header in downloadFile.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        // Compatibility mode lets some insecure subresources load inside secure pages instead of
        // blocking all of them.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        parseIntentExtras();

        // Appends app tokens to the default user agent so requests from this screen identify the
        // app. The leave page gets one more token.
        StringBuffer userAgent = new StringBuffer(webView.getSettings().getUserAgentString());
        userAgent.append(" sampleacademy.app.android");

        if (isLeaveUrl()) {
            userAgent.append(" sampleacademy.top_hidden");
        }

        webView.getSettings().setUserAgentString(userAgent.toString());
        // The clients are installed before the first load, so progress and page-start callbacks
        // drive progressBar from the start.
        webView.setWebViewClient(new WebviewActivity.CustomWebViewClient());
        webView.setWebChromeClient(new WebviewActivity.CustomWebChromeClient());

        // Below TIRAMISU a storage permission check comes first; from TIRAMISU on, the download is
        // queued directly.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String user_agent, final String contentDisposition, final String mimetype, final long contentLength) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                    requestStoragePermissionAndDownload(url, user_agent, contentDisposition, mimetype);
                } else {
                    downloadFile(url, user_agent, contentDisposition, mimetype);
                }
            }
        });

        Logger.v("ID-TITLE mUrl:" + url);

        updateTitle();

        // Without a body the page is fetched with GET; otherwise the body's bytes are sent with
        // POST to the same resolved URL.
        if (TextUtils.isEmpty(postData)) {
            webView.loadUrl(AppConstants.serverUrl(url));
        }
        else {
            Logger.v("ID-DEBUG mPostData length:" + postData.length());
            webView.postUrl(AppConstants.serverUrl(url), postData.getBytes());
        }
    }

    /**
     * Popups are destroyed first because they sit inside webView. Then the main view stops
     * loading, is destroyed and its field is nulled, before the superclass runs.
     */
    @Override
    public void onDestroy() {
        destroyChildWebViewsAndReport();

        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    // 웹뷰 설정 클라이언트
    private class CustomWebViewClient extends WebViewClient {
        /**
         * Errors are only logged; no custom error page is shown. The newer overload below forwards
         * here, so both API paths log alike.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v("ID-WEBVIEW","onReceivedError errorCode:[" + errorCode + "], description:" + description + ", failingUrl:" + failingUrl);
        }

        /**
         * Returning true means handleUrl dealt with the URL outside the WebView. Otherwise the
         * default lets the WebView load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("ID-0126 Web shouldOverrideUrlLoading :" + url);

            if(handleUrl(view, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        /**
         * Unpacks the request-based error into the legacy parameters and reuses the logging
         * overload.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        /**
         * Same routing as the string overload, using the URL taken from the request.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.d("ID-0126 WEBVIEW shouldOverrideUrlLoading LOLLIPOP:" + request.getUrl());

            if(handleUrl(view, request.getUrl().toString())) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        private boolean handleUrl(final WebView view, final String url) {
            Logger.d("ID-Web handleUrl :" + url + "," + view.getTag());

            if (url.startsWith("intent:")) {

                try {
                    Context context = view.getContext();
                    Intent intent = new Intent();

                    // URI_INTENT_SCHEME rebuilds the full intent, including package and extras,
                    // from an "intent:" URL.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent == null) {
                        return false;
                    }

                    view.stopLoading();

                    PackageManager packageManager = context.getPackageManager();
                    // Checks whether any installed activity can take the intent before trying to
                    // start it.
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        // Adds the browsable category and clears component and selector, so the
                        // intent is resolved again from its action, data and categories rather
                        // than from an explicit target in the URL.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        context.startActivity(intent);
                    } else {
                        // If no app handles it, the browser_fallback_url extra is loaded in the
                        // same view, but only when isNetworkUrl accepts it (http or https).
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                        if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }

                        // Next it falls back to the store page for the intent's package. If the
                        // store cannot start, execution drops to the final return true. Without a
                        // package, false lets the WebView try the URL.
                        String packageName = intent.getPackage();

                        if (packageName != null) {

                            try {
                                Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                startActivity(goMarket);
                                return true;
                            } catch (Exception e) {
                            }
                        } else {
                            return false;
                        }
                    }
                }
                catch (URISyntaxException e) {
                    Log.e("ID-AAAA", "handleUrl Can't resolve intent://", e);
                    return false;
                }

            } else if (url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")) {
                Uri uri = Uri.parse(url);
                String id = uri.getQueryParameter("id");

                if ( id != null && id.equals("") == false) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                }
            } else if (url.startsWith("market://")||url.startsWith("vnd:youtube")||url.startsWith("tel:")||url.startsWith("mailto:")) {
                // Market, video-app, phone and mail schemes go to whichever app handles them.
                // Launch failures are swallowed and the URL still counts as handled.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else if (url.contains("mobile/mem/callLoginForm.ds")) {
                // The login page is handed to MainActivity through its static mContext. Any
                // failure, such as a null or different activity, is swallowed, and this screen
                // closes either way.
                try {
                    ((MainActivity) MainActivity.mContext).doLogin();
                } catch (Exception e) {
                }
                finish();
            } else if (url.contains("mobile/myzone/mypage/index.ds")) {
                // Switches MainActivity to its mypage tab and closes LctrListDetailActivity;
                // errors are logged. This screen then closes.
                try {
                    ((MainActivity) MainActivity.mContext).selectTab(MainActivity.ID_BOX_MYPAGE);
                    ((LctrListDetailActivity) LctrListDetailActivity.mContext).finish();
                } catch (Exception e) {
                    Log.v("ID-ERROR", "e:" + e.toString());
                }

                finish();
            } else if (url.startsWith("smartxpay-transfer://")) {
                // Payment scheme: the app is opened with the browsable category and tagged with
                // this package name. If no app is installed, its store page opens; if that also
                // fails, nothing happens and the URL is still consumed.
                try {
                    Intent danalApp = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    danalApp.addCategory(Intent.CATEGORY_BROWSABLE);
                    danalApp.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                    startActivity(danalApp);
                } catch (ActivityNotFoundException ane) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+"kr.co.uplus.ecredit"));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                        startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        // 구글마켓 미설치시 죽음
                    }
                }
            } else if (url.startsWith("lguthepay://")) {
                // Second payment scheme, with the same steps: app first, then its store page, then
                // silence.
                try {
                    Intent lgupsdkApp = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    lgupsdkApp.addCategory(Intent.CATEGORY_BROWSABLE);
                    lgupsdkApp.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                    startActivity(lgupsdkApp);
                } catch (ActivityNotFoundException ane) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+"com.lguplus.paynow"));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                        startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        // 구글마켓 미설치시 죽음
                    }
                }
            } else if (url.startsWith("ispmobile://")) {
                // Third payment scheme, with the same app-then-store order as the two branches
                // above.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                    startActivity(intent);
                } catch (ActivityNotFoundException ane) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+"kvp.jjy.MispAndroid320"));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                        startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        // 구글마켓 미설치시 죽음
                    }
                }
            } else if (url.contains("youtube") || url.contains("youtu.be")) {

                // Video links open outside only when allowMediacast and isYoutube are both true.
                // Otherwise a one-button dialog explains why: a restricted member when mediacast
                // is off, or a block set in settings when only isYoutube is false. The URL is
                // consumed.
                if (!AppConfig.getInstance().allowMediacast() || !AppConfig.getInstance().isYoutube()) {
                    final AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) activity.findViewById(R.id.alert_layout));

                    if (!AppConfig.getInstance().allowMediacast()) {
                        TextView message = (TextView) alertLayout.findViewById(R.id.alert_message);
                        message.setText("유튜브 사용 제한된 회원입니다.\n고객센터로 문의하세요.");
                    } else {
                        TextView message = (TextView) alertLayout.findViewById(R.id.alert_message);
                        message.setText("학습 중 유튜브 실행이 제한됩니다.\n환경설정에서 차단기능을 해제 후 다시 이용해주세요.");
                    }
                    TextView okBtn = (TextView) alertLayout.findViewById(R.id.ok);
                    okBtn.setText("확인");

                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setView(alertLayout);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.show();

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int deviceWidth = dm.widthPixels;

                    Window window = dialog.getWindow();
                    // The dialog is sized to 70% of the screen width, for example 1080 px gives
                    // 756 px. The size is applied after show(), once the window exists.
                    int x = (int)(deviceWidth * 0.7);
                    window.setLayout(x, ViewGroup.LayoutParams.WRAP_CONTENT);
                    return true;
                }

                // The allowed link goes to an external viewer. If none exists, a toast shows the
                // link and false lets the WebView load it instead.
                Uri uLink 			= Uri.parse(url);
                Intent intent 		= new Intent(Intent.ACTION_VIEW, uLink);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MiMacStudyApp.context, "" + uLink, Toast.LENGTH_LONG).show();
                    return false;
                } catch (IllegalStateException e1) {
                    return false;
                }
            } else if (url.contains("naver.com") || url.contains("google.com") || url.contains("daum.net")|| url.contains("twitch.tv")) {
                Uri uLink 			= Uri.parse(url);
                Intent intent 		= new Intent(Intent.ACTION_VIEW, uLink);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MiMacStudyApp.context, "" + uLink, Toast.LENGTH_LONG).show();
                    return false;
                } catch (IllegalStateException e1) {
                    return false;
                }
            } else if (url.toLowerCase().endsWith(".pdf")) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), FileUtils.getMimeType(FileUtils.getExtension("pdf")));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + FileUtils.getExtension("pdf"))));
                    }
                    catch (ActivityNotFoundException e1) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=" + FileUtils.getExtension("pdf") + "&c=apps")));
                    }
                }
            } else {
                // Anything not matched above loads normally in the WebView.
                return false;
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.v("ID-WEBVIEW mProgressBar onPageStarted:");
            // Shown when a page starts; onProgressChanged updates the value and onPageFinished
            // hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.v("ID-WEBVIEW mProgressBar onPageFinished:");
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, SslError error) {
            // Logs the primary SSL error code, or -1 when no error object was given. It then
            // clears remembered SSL choices and leaves the decision to the default handler.
            int errCode = error != null ? error.getPrimaryError() : -1;
            Logger.v("ID-WEBVIEW onReceivedSslError errCode:" + errCode);

            try {
                webView.clearSslPreferences();
            } catch (Exception ignore) {
            }

            super.onReceivedSslError(webView, handler, error);
        }
    }

    /**
     * A new instance is made for the main view and for each popup, so fullscreen state belongs to
     * one WebView. File callbacks, cameraImageUri and childWebViews live in the activity and are
     * shared by all instances.
     */
    private class CustomWebChromeClient extends WebChromeClient {

        /**
         * Non-null exactly while a fullscreen view is shown; both onShowCustomView and
         * onHideCustomView test it first.
         */
        private View customView;
        /**
         * Orientation saved on entering fullscreen and put back when leaving it.
         */
        private int originalOrientation;
        private FullscreenContainer fullscreenContainer;
        /**
         * Told when fullscreen ends, so the WebView can reclaim its video view.
         */
        private WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            // Only one fullscreen view is allowed at a time; a second request is refused at once
            // by hiding it.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The orientation is only recorded here, not changed; onHideCustomView restores it.
            originalOrientation = activity.getRequestedOrientation();
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

            fullscreenContainer = new FullscreenContainer(activity);
            fullscreenContainer.addView(view, FULLSCREEN_LAYOUT_PARAMS);

            // The container is added to the decor view, on top of the toolbar and the WebView, and
            // covers the whole window.
            decorView.addView(fullscreenContainer, FULLSCREEN_LAYOUT_PARAMS);

            customView = view;
            setFullscreen(true);

            customViewCallback = callback;

            super.onShowCustomView(view, callback);
        }

        /**
         * One-argument form: it stores the single-Uri callback and opens a content picker with the
         * literal type string, using request code 1 and skipping the permission check.
         */
        public void openFileChooser( ValueCallback<Uri> uploadMsgs )
        {
            filePathCallback = uploadMsgs;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("thumbImg/*");
            startActivityForResult(i, 1);
        }

        /**
         * Forwards with an empty capture value to the three-argument form.
         */
        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType )
        {
            openFileChooser(uploadMsg, acceptType, "");
        }

        /**
         * acceptType and capture are ignored. The request goes through the same permission step as
         * onShowFileChooser.
         */
        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture )
        {

            filePathCallback = uploadMsg;
            requestPermissionAndChooseFile();
        }


        /**
         * Only one chooser can be pending: an earlier unanswered callback is answered with null
         * first. Returning true tells the WebView that this class now owns the callback. The
         * accept types in fileChooserParams are not used; the picker always allows any type.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackLollipop, WebChromeClient.FileChooserParams fileChooserParams) {
            if (fileCallback != null) {
                // 이전 콜백은 null로 완료 처리
                fileCallback.onReceiveValue(null);
            }

            fileCallback = filePathCallbackLollipop;

            requestPermissionAndChooseFile();

            return true;
        }

        /**
         * Ignores the requested orientation and uses the two-argument path.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        /**
         * Black backdrop behind fullscreen video. onTouchEvent returns true, so touches the video
         * does not take stop at the container and never reach the page beneath.
         */
        private class FullscreenContainer extends FrameLayout {

            public FullscreenContainer(Context context) {
                super(context);
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
            }

            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }

        /**
         * Asks for the camera permission, plus write storage below TIRAMISU, before opening the
         * chooser. On denial a toast is shown and fileCallback is answered with null, so the page
         * can try again; filePathCallback is not answered here.
         */
        private void requestPermissionAndChooseFile() {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    launchFileChooser();
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText((Context)activity, "권한 요청에 동의하지 않으면 사용할 수 없습니다.",Toast.LENGTH_SHORT).show();
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null); // 파일 선택이 취소되면 null을 반환하여 콜백을 실행
                    }
                    fileCallback = null;
                }
            };

            String[] permissionList;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissionList = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            } else {
                permissionList = new String[]{Manifest.permission.CAMERA};
            }

            MiMacPermission miMacPermission = new MiMacPermission(activity);
            miMacPermission.setPermissionListener(permissionlistener)
                    .setPermissions(permissionList)
                    .check();
        }

        /**
         * A MediaStore image row named "<current millis>.jpg" is created before launch, so the
         * camera intent has a place to write. The row exists even if the user then picks a file
         * instead. The chooser offers the document picker plus camera, video and audio recording,
         * and the result comes back to onActivityResult with code 1.
         */
        private void launchFileChooser() {
            // 파일 선택 인텐트 생성
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // 카메라 인텐트 생성
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes into cameraImageUri, which onActivityResult uses when the result
            // holds no URIs.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            // 동영상 캡처 인텐트 생성
            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            // 오디오 녹음 인텐트 생성
            Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

            // 파일 선택과 함께 다른 인텐트들을 선택지로 제공
            Intent chooserIntent = Intent.createChooser(intent, "작업 선택");
            // The capture intents appear next to the picker as extra choices in the same chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent, videoIntent, audioIntent});

            // 파일 선택기 실행
            startActivityForResult(chooserIntent, 1);
        }

        /**
         * From API R on, system and navigation bars are hidden through the insets controller, and
         * a swipe shows them briefly. On older versions FLAG_FULLSCREEN is toggled; when leaving
         * fullscreen the custom view's UI visibility is reset to visible.
         */
        private void setFullscreen(boolean enabled) {
            Logger.v("ID-0522 setFullscreen:" + enabled);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowInsetsController insetsController = getWindow().getInsetsController();
                if (enabled) {
                    insetsController.hide(WindowInsets.Type.systemBars() | WindowInsets.Type.navigationBars());
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                } else {
                    insetsController.show(WindowInsets.Type.systemBars() | WindowInsets.Type.navigationBars());
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
                }
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                if (enabled) {
                    winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                } else {
                    winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    if (customView != null) {
                        customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

                // The edited attributes take effect only once they are written back to the window.
                window.setAttributes(winParams);
            }
        }

        /**
         * Undoes onShowCustomView in reverse: restore the bars, remove the container, clear the
         * fields, notify the WebView, then restore the orientation. It returns early if nothing is
         * shown.
         */
        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }

            setFullscreen(false);
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.removeView(fullscreenContainer);

            fullscreenContainer = null;
            // Cleared before the callback runs, so a new show request arriving from that callback
            // is accepted.
            customView = null;

            customViewCallback.onCustomViewHidden();
            activity.setRequestedOrientation(originalOrientation);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar becomes visible on any progress report and hides at 100. For example, 35
            // shows a bar at 35; 100 sets the value and then hides it.
            if(progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }

            progressBar.setProgress(newProgress);

            if(newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * A popup's window.close() lands here. The popup is hidden, dropped from childWebViews and
         * detached from the main webView; errors are only logged.
         */
        @Override
        public void onCloseWindow(WebView window) {
            Logger.d("ID-DEBUG  onCloseWindow:" + window);
            super.onCloseWindow(window);

            try {
                window.setVisibility(View.GONE);

                childWebViews.remove(window);
                webView.removeView(window);
            } catch (Exception e) {
                Logger.e("onCloseWindow:" + e.toString());
            }
        }

        @Override
        public boolean onConsoleMessage(android.webkit.ConsoleMessage cm) {
            // Page console output is forwarded to the app log, then the default handling runs.
            String message = "ID-DEBUG onConsoleMessage: " + cm.message();
            Logger.d(message);
            return super.onConsoleMessage(cm);
        }
        /**
         * Called for window.open or target links. It removes any views already inside parentView,
         * then builds a child WebView, tracks it, configures it, attaches it to parentView and
         * hands it back through WebViewTransport. Returning true tells the WebView that a window
         * was supplied. parentView is either the main view or an earlier popup.
         */
        @Override
        public boolean onCreateWindow(WebView parentView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Logger.d("ID-DEBUG   onCreateWindow [" + isDialog + "]" + parentView.getUrl());
            parentView.removeAllViews();

            // The popup uses the parent's context, which is this activity.
            WebView childView = new WebView(parentView.getContext());
            Logger.d("add childView:" + childView);
            childWebViews.add(childView);

            // Popups get their own client. Its handleUrl is close to the main one but differs in
            // several branches, and its onPageStarted decides whether the popup page stays in the
            // app.
            childView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.d("Web shouldOverrideUrlLoading :" + url);

                    if(handleUrl(view, url)) {
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if(handleUrl(view, request.getUrl().toString())) {
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                }

                // Routing for popup navigations. Unlike the main client, it also watches for
                // URL_CASH, has no separate web store-link branch, loads permitted video links in
                // the popup itself, and discards the popup after handling a blocked video or a
                // PDF.
                private boolean handleUrl(final WebView view, final String url) {
                    Logger.d("Web handleUrl :" + url + "," + view.getTag());

                    // When the popup reaches URL_CASH, the main view reloads the activity's own
                    // page, with the original POST body if one exists, and every popup is
                    // destroyed.
                    if(url.endsWith(AppConstants.URL_CASH)) {
                        Logger.d("Web handleUrl hasPostData:" + !TextUtils.isEmpty(postData));
                        if (TextUtils.isEmpty(postData)) {
                            webView.loadUrl(AppConstants.serverUrl(WebviewActivity.this.url));
                        } else {
                            webView.postUrl(AppConstants.serverUrl(WebviewActivity.this.url), postData.getBytes());
                        }

                        destroyChildWebViewsAndReport();

                        return true;
                    } else if (url.startsWith("intent:")) {

                        try {
                            Context context = view.getContext();
                            Intent intent = new Intent();

                            // Rebuilds the intent from the "intent:" URL as in the main client.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if (intent == null) {
                                return false;
                            }

                            view.stopLoading();

                            PackageManager packageManager = context.getPackageManager();
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                // Browsable category added and explicit targets cleared, so the
                                // intent is resolved again from its action and data.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                context.startActivity(intent);
                            } else {
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                                // Only an http or https fallback is loaded, and it loads in the
                                // popup itself.
                                if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                                    view.loadUrl(fallbackUrl);
                                    return true;
                                }

                                String packageName = intent.getPackage();

                                // The store page for the package is opened; a missing store is
                                // ignored and the URL still counts as handled.
                                if (packageName != null) {
                                    Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                    try {
                                        startActivity(goMarket);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                        catch (URISyntaxException e) {
                            Log.e("ID-AAAA", "handleUrl Can't resolve intent://", e);
                            return false;
                        }

                    } else if (url.startsWith("market://") ||url.startsWith("vnd:youtube") ||url.startsWith("tel:") || url.startsWith("mailto:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else if (url.contains("mobile/mem/callLoginForm.ds")) {
                        ((MainActivity) MainActivity.mContext).doLogin();
                        // Unlike the main client, the doLogin call here has no guard; the screen
                        // closes afterwards.
                        finish();
                    } else if (url.contains("mobile/myzone/mypage/index.ds")) {
                        ((MainActivity) MainActivity.mContext).selectTab(MainActivity.ID_BOX_MYPAGE);
                        // Only the LctrListDetailActivity close is guarded here; the tab switch
                        // just above is not.
                        try {
                            ((LctrListDetailActivity) LctrListDetailActivity.mContext).finish();
                        } catch (Exception e) {
                            Log.v("ID-ERROR", "e:" + e.toString());
                        }

                        finish();
                    } else if (url.startsWith("smartxpay-transfer://")) {
                        // Payment scheme, tried in the same order as in the main client: the app,
                        // then its store page, then nothing.
                        try {
                            Intent danalApp = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            danalApp.addCategory(Intent.CATEGORY_BROWSABLE);
                            danalApp.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                            startActivity(danalApp);
                        } catch (ActivityNotFoundException ane) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+"kr.co.uplus.ecredit"));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                                startActivity(intent);
                            } catch (ActivityNotFoundException anf) {
                                // 구글마켓 미설치시 죽음
                            }
                        }
                    } else if (url.startsWith("lguthepay://")) {
                        // Second payment scheme, with the same app-then-store order.
                        try {
                            Intent lgupsdkApp = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            lgupsdkApp.addCategory(Intent.CATEGORY_BROWSABLE);
                            lgupsdkApp.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                            startActivity(lgupsdkApp);
                        } catch (ActivityNotFoundException ane) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+"com.lguplus.paynow"));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                                startActivity(intent);
                            } catch (ActivityNotFoundException anf) {
                                // 구글마켓 미설치시 죽음
                            }
                        }
                    } else if (url.startsWith("ispmobile://")) {
                        // Third payment scheme, with the same app-then-store order.
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                            startActivity(intent);
                        } catch (ActivityNotFoundException ane) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+"kvp.jjy.MispAndroid320"));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                                startActivity(intent);
                            } catch (ActivityNotFoundException anf) {
                                // 구글마켓 미설치시 죽음
                            }
                        }
                    } else if (url.contains("youtube") || url.contains("youtu.be")) {
                        // When both checks allow video, false lets the popup load the link itself
                        // instead of handing it out.
                        if (AppConfig.getInstance().allowMediacast() && AppConfig.getInstance().isYoutube()) {
                            return false;
                        }

                        final AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) activity.findViewById(R.id.alert_layout));

                        if (!AppConfig.getInstance().allowMediacast()) {
                            TextView message = (TextView) alertLayout.findViewById(R.id.alert_message);
                            message.setText("유튜브 사용 제한된 회원입니다.\n고객센터로 문의하세요.");
                        } else {
                            TextView message = (TextView) alertLayout.findViewById(R.id.alert_message);
                            message.setText("학습 중 유튜브 실행이 제한됩니다.\n환경설정에서 차단기능을 해제 후 다시 이용해주세요.");
                        }
                        TextView okBtn = (TextView) alertLayout.findViewById(R.id.ok);
                        okBtn.setText("확인");

                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.setView(alertLayout);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        dialog.show();

                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int deviceWidth = dm.widthPixels;

                        Window window = dialog.getWindow();
                        int x = (int)(deviceWidth * 0.7);
                        window.setLayout(x, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // After the dialog the popup is discarded. removeAllViews clears
                        // everything inside parentView, and then the popup is stopped, detached,
                        // destroyed and dropped from the list, the same steps
                        // destroyChildWebViewsAndReport takes for one view.
                        parentView.removeAllViews();

                        if (childView != null) {
                            childView.stopLoading();
                            childView.setWebViewClient(null);
                            childView.setWebChromeClient(null);
                            childView.destroy();
                            childWebViews.remove(childView);
                        }
                    } else if (url.toLowerCase().contains(".pdf")) {
                        Logger.v("ID-0401 url:" + url);
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.parse(url), FileUtils.getMimeType(FileUtils.getExtension("pdf")));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
                            startActivity(i);

                        } catch (ActivityNotFoundException e) {

                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + FileUtils.getExtension("pdf"))));
                            }
                            catch (ActivityNotFoundException e1) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=" + FileUtils.getExtension("pdf") + "&c=apps")));
                            }
                        }

                        // Same discard sequence as after the video dialog.
                        parentView.removeAllViews();

                        if (childView != null) {
                            childView.stopLoading();
                            childView.setWebViewClient(null);
                            childView.setWebChromeClient(null);
                            childView.destroy();
                            childWebViews.remove(childView);
                        }
                    } else {
                        return false;
                    }

                    return true;
                }

                @Override
                public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                    Logger.d("ID-onPageStarted dialog:"+isDialog+", "+childWebViews.size()+", " + url);
                    Logger.d("onPageStarted getUserAgentString:" + view.getSettings().getUserAgentString());

                    boolean bPass = false;
                    if(url.contains("sampleacademy.example") || url.contains("xpay.lgdacom.net/xpay/") || url.contains("xpay.lgdacom.net:7080/xpay/") || url.contains("nice.checkplus") || url.startsWith("about:blank") || url.startsWith("https://ui.teledit.com/")) {
                        bPass = true;
                    }

                    if(url.contains("facebook.com") || url.contains("kakao.com") || url.contains("twitter.com")) {
                        bPass = false;
                    }

                    if (bPass) {
                        // A popup-style page, whose path contains "Pop.ds" or "pop.ds" or which
                        // was opened as a dialog, stays in the popup. The view beneath it is
                        // scrolled to the top.
                        if (url.contains("Pop.ds")||url.contains("pop.ds") || isDialog) {
                            Logger.d("onPageStarted scrollTo:");
                            if (childWebViews.size() > 1)
                            {
                                Logger.d("onPageStarted mChildViewList.scrollTo:");
                                // The view beneath the newest popup is the second-to-last entry.
                                // For example, with popups [A, B], index 2 - 2 = 0 gives A. With
                                // one popup, the main view is used.
                                WebView parentWebView = (WebView)childWebViews.get(childWebViews.size() - 2);

                                parentWebView.scrollTo(0, 0);
                            }
                            else
                            {
                                Logger.d("onPageStarted mWebView.scrollTo:");
                                webView.scrollTo(0, 0);
                            }
                        }
                        else {
                            // Allowed full pages open in a new instance of this activity that
                            // receives only load_url, so they load with GET. The popup is then
                            // discarded.
                            Intent i = new Intent(WebviewActivity.this, WebviewActivity.class);
                            i.putExtra("load_url", url);
                            startActivity(i);
                            activity.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);

                            parentView.removeAllViews();

                            if (childView != null) {
                                childView.stopLoading();
                                childView.setWebViewClient(null);
                                childView.setWebChromeClient(null);
                                childView.destroy();
                                childWebViews.remove(childView);
                            }
                        }
                    }
                    else {
                        // Pages not on the list open in an outside app. If none exists, a "try
                        // again later" toast is shown. The popup is discarded either way.
                        Uri uLink = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uLink);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "잠시 후 다시 이용해 주세요.", Toast.LENGTH_LONG).show();
                        }

                        parentView.removeAllViews();

                        if (childView != null) {
                            childView.stopLoading();
                            childView.setWebViewClient(null);
                            childView.setWebChromeClient(null);
                            childView.destroy();
                            childWebViews.remove(childView);
                        }
                    }
                }
            });

            // The popup gets the main view's core settings, so it can run scripts, use storage and
            // open further popups.
            childView.getSettings().setJavaScriptEnabled(true);
            childView.getSettings().setDatabaseEnabled(true);
            childView.getSettings().setDomStorageEnabled(true);
            childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            childView.getSettings().setUseWideViewPort(true);
            childView.getSettings().setSaveFormData(true);
            childView.getSettings().setLoadWithOverviewMode(true);
            childView.getSettings().setSupportMultipleWindows(true);

            // Dark mode is decided the same way as for the main view, from the current night mode.
            if (AppConstants.WEBVIEW_DARKMODE) {
                try {
                    if (Build.VERSION.SDK_INT >= 33) {
                        { // the platform's own setting from API 33 (webkit 1.4.0 knows no ALGORITHMIC_DARKENING)
                            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                                // 다크 모드 설정을 적용합니다.
                                childView.getSettings().setAlgorithmicDarkeningAllowed(true);
                            } else
                                childView.getSettings().setAlgorithmicDarkeningAllowed(false);
                        }
                    } else {
                        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                                // 다크 모드 설정을 적용합니다.
                                WebSettingsCompat.setForceDark(childView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                            } else
                                WebSettingsCompat.setForceDark(childView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                        }
                    }

                } catch (Exception ignor) {

                }
            }

            // Popups get only the base app token, never the leave token.
            StringBuffer userAgent = new StringBuffer(childView.getSettings().getUserAgentString());
            userAgent.append(" sampleacademy.app.android");

            childView.getSettings().setUserAgentString(userAgent.toString());

            // The main page is scrolled to the top when a popup appears over it.
            webView.scrollTo(0, 0);

            // A new chrome client lets nested popups keep their own fullscreen state and open
            // further windows, with this child as their parent.
            childView.setWebChromeClient(new CustomWebChromeClient());

            childView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            parentView.addView(childView);

            // The WebView supplied the transport in resultMsg. Setting the child and sending the
            // message makes the popup's target load into childView.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

            transport.setWebView(childView);
            resultMsg.sendToTarget();

            return true;
        }

        /**
         * The alert text is first checked, ignoring case, against command words. Anything else is
         * shown as a normal alert. The method always returns true, so the default alert never
         * appears. The page's script waits until the JsResult is resolved: command branches call
         * cancel, a normal alert calls confirm on OK.
         */
        @Override
        public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {
            if (view != null) {
                Logger.v("ID-DEBUG onJsAlert getOriginalUrl:" + view.getOriginalUrl());
                Logger.v("ID-DEBUG onJsAlert getUrl:" + view.getUrl());
                Logger.v("ID-DEBUG onJsAlert url:" + url);
                Logger.v("ID-DEBUG onJsAlert message:" + message);
                Logger.v("ID-DEBUG onJsAlert canGoBack:" + view.canGoBack());
            }

            // Close command: after a 1000 ms delay the alert is resolved and the screen closes.
            if ("doClose".equalsIgnoreCase(message)) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        result.cancel();
                        finish();
                    }
                }, 1000);
            } else if ("doLogin".equalsIgnoreCase(message)) {
                // Login-required command: a one-button dialog is shown. OK asks MainActivity to
                // log in; if that throws, LoginActivity starts with need_auto_login false. The
                // screen then closes.
                String msg = getString(R.string.do_login_msg);

                final AlertDialog dialog = new AlertDialog.Builder(WebviewActivity.this).setCancelable(false).create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) findViewById(R.id.alert_layout));

                TextView textView = (TextView) alertLayout.findViewById(R.id.alert_message);
                textView.setText(msg);

                TextView okBtn = (TextView) alertLayout.findViewById(R.id.ok);
                okBtn.setText("확인");

                // if button is clicked, close the custom dialog
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        result.cancel();
                        dialog.dismiss();

                        try {
                            ((MainActivity) MainActivity.mContext).doLogin();
                        } catch (Exception e) {
                            Intent i = new Intent(WebviewActivity.this, LoginActivity.class);
                            i.putExtra("need_auto_login", false);
                            startActivity(i);
                        }

                        finish();
                    }
                });

                // Errors while showing the dialog are swallowed.
                try {
                    dialog.setView(alertLayout);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.show();

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int deviceWidth = dm.widthPixels;

                    Window window = dialog.getWindow();
                    int x = (int)(deviceWidth * 0.7);
                    window.setLayout(x, ViewGroup.LayoutParams.WRAP_CONTENT);

                } catch (Exception e) {
                }
            } else if ("doLctrList".equalsIgnoreCase(message)) {
                // OK asks MainActivity to show the lecture list, then closes both this screen and
                // LctrListDetailActivity. Neither static call is guarded.
                Logger.d("Web doLctrList");
                String msg = getString(R.string.do_rest_msg);

                final AlertDialog dialog = new AlertDialog.Builder(WebviewActivity.this).setCancelable(false).create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) findViewById(R.id.alert_layout));

                TextView textView = (TextView) alertLayout.findViewById(R.id.alert_message);
                textView.setText(msg);

                TextView okBtn = (TextView) alertLayout.findViewById(R.id.ok);
                okBtn.setText("확인");

                // if button is clicked, close the custom dialog
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        result.cancel();
                        dialog.dismiss();
                        ((MainActivity) MainActivity.mContext).doLctrList();
                        finish();
                        ((LctrListDetailActivity) LctrListDetailActivity.mContext).finish();
                    }
                });

                dialog.setView(alertLayout);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.show();

                DisplayMetrics dm = getResources().getDisplayMetrics();
                int deviceWidth = dm.widthPixels;

                Window window = dialog.getWindow();
                int x = (int)(deviceWidth * 0.7);
                window.setLayout(x, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if ("doCrclmList".equalsIgnoreCase(message)) {
                // The OK button only resolves the alert and closes this screen.
                String msg = getString(R.string.do_extend_msg);

                final AlertDialog dialog = new AlertDialog.Builder(WebviewActivity.this).setCancelable(false).create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) findViewById(R.id.alert_layout));

                TextView textView = (TextView) alertLayout.findViewById(R.id.alert_message);
                textView.setText(msg);

                TextView okBtn = (TextView) alertLayout.findViewById(R.id.ok);
                okBtn.setText("확인");

                // if button is clicked, close the custom dialog
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        result.cancel();
                        dialog.dismiss();
                        finish();
                    }
                });

                dialog.setView(alertLayout);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.show();

                DisplayMetrics dm = getResources().getDisplayMetrics();
                int deviceWidth = dm.widthPixels;

                Window window = dialog.getWindow();
                int x = (int)(deviceWidth * 0.7);
                window.setLayout(x, ViewGroup.LayoutParams.WRAP_CONTENT);

            } else if ("doSnsLogin".equalsIgnoreCase(message)) {
                // RESULT_OK, with the launching intent as data, is returned to a caller that
                // started this screen for a result. The screen closes after a 1000 ms delay.
                Logger.v("ID-DEBUG setResult:" + message);

                setResult(RESULT_OK, getIntent());

                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        result.cancel();
                        finish();
                    }
                }, 1000);

            } else if ("doLeave".equalsIgnoreCase(message)) {
                // OK clears the stored login name, id, password and social id, resets the login
                // type to "idpw", then goes to login. A failure falls back to LoginActivity as in
                // the login command.
                String msg = getString(R.string.do_leave_msg);

                final AlertDialog dialog = new AlertDialog.Builder(WebviewActivity.this).setCancelable(false).create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) findViewById(R.id.alert_layout));

                TextView textView = (TextView) alertLayout.findViewById(R.id.alert_message);
                textView.setText(msg);

                TextView okBtn = (TextView) alertLayout.findViewById(R.id.ok);
                okBtn.setText("확인");

                // if button is clicked, close the custom dialog
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        result.cancel();
                        dialog.dismiss();
                        try {
                            AppConfig.getInstance().setLoginName("");
                            AppConfig.getInstance().setLoginId("");
                            AppConfig.getInstance().setLoginPw("");
                            AppConfig.getInstance().setKakaoLoginId("");
                            AppConfig.getInstance().setLoginType("idpw");

                            ((MainActivity) MainActivity.mContext).doLogin();
                        } catch (Exception e) {
                            Intent i = new Intent(WebviewActivity.this, LoginActivity.class);
                            i.putExtra("need_auto_login", false);
                            startActivity(i);
                        }

                        finish();
                    }
                });

                try {
                    dialog.setView(alertLayout);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.show();

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int deviceWidth = dm.widthPixels;

                    Window window = dialog.getWindow();
                    int x = (int)(deviceWidth * 0.7);
                    window.setLayout(x, ViewGroup.LayoutParams.WRAP_CONTENT);

                } catch (Exception e) {
                }
            } else {

                // After the Q&A submit page, history is cleared so back navigation cannot return
                // to the pages before it.
                if (url != null && url.contains("regMobileStudyQnaExe.ds")) {
                    view.clearHistory();
                }

                final AlertDialog dialog = new AlertDialog.Builder(WebviewActivity.this).setCancelable(false).create();
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) findViewById(R.id.alert_layout));

                TextView alertMessage = (TextView) alertLayout.findViewById(R.id.alert_message);
                alertMessage.setText(message);

                TextView okBtn = (TextView) alertLayout.findViewById(R.id.ok);
                okBtn.setText("확인");

                // if button is clicked, close the custom dialog
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // confirm lets the page's script continue after the user taps OK.
                        result.confirm();
                        dialog.dismiss();
                    }
                });

                try {
                    dialog.setView(alertLayout);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.show();

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int deviceWidth = dm.widthPixels;

                    Window window = dialog.getWindow();
                    int x = (int)(deviceWidth * 0.7);
                    window.setLayout(x, ViewGroup.LayoutParams.WRAP_CONTENT);

                } catch (Exception e) {

                }
            }

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // A confirm() with two buttons: Cancel returns false to the script, OK returns true.
            // The dialog cannot be cancelled, so one of the buttons must resolve it.
            final AlertDialog dialog = new AlertDialog.Builder(WebviewActivity.this).setCancelable(false).create();
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View alertLayout = inflater.inflate(R.layout.alert_two_button, (ViewGroup)findViewById(R.id.alert_layout));

            TextView alertMessage = (TextView) alertLayout.findViewById(R.id.alert_message);
            alertMessage.setText(message);

            TextView cancelBtn = (TextView) alertLayout.findViewById(R.id.cancel);
            cancelBtn.setText("취소");

            // if button is clicked, close the custom dialog
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    result.cancel();
                    dialog.dismiss();
                }
            });

            TextView okBtn = (TextView) alertLayout.findViewById(R.id.ok);
            okBtn.setText("확인");

            // if button is clicked, close the custom dialog
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    result.confirm();
                    dialog.dismiss();
                }
            });

            dialog.setView(alertLayout);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.show();

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int deviceWidth = dm.widthPixels;

            Window window = dialog.getWindow();
            // The confirm dialog uses the same 70%-of-screen width as the alerts, applied after
            // show().
            int x = (int)(deviceWidth * 0.7);
            window.setLayout(x, ViewGroup.LayoutParams.WRAP_CONTENT);

            return true;
        }
    }
}
