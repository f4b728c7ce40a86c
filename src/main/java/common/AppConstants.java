package common;

import java.util.Arrays;
import java.util.List;

/**
 * The app server's addresses and the player's presets. Addresses are written without a scheme:
 * callers put AppConfig.getUrlProtocol() in front of them, and String.format fills the %s.
 */
public final class AppConstants {

	/**
	 * Host of the app server and base of its Retrofit services.
	 */
	public static final String SERVER_URL = "m.lecture.example/";

	// player calls
	public static final String INFO_URL = SERVER_URL + "mobile/zonePlayer/mediaPlayerInfoProcess.ds";
	public static final String URL_DOWN_URL = SERVER_URL + "mobile/zonePlayerCallback/DownloadCompleteProcess.ds";
	public static final String ATTACH_DOWNLOAD_URL = SERVER_URL + "file/getFileDownload.ds?sysFileName=%s&uploadFileName=%s&filePath=%s";
	public static final String TEACHER_URL = SERVER_URL + "upload/tcher/%s/%s.png";

	// web pages (WebviewActivity names its title by the page a URL ends with)
	public static final String CALL_SNS_FORM_URL = SERVER_URL + "mobile/mem/snsJoinForm.ds";
	public static final String URL_MEMBER_JOIN = SERVER_URL + "mobile/mem/joinForm.ds";
	public static final String URL_FIND_ID = SERVER_URL + "mobile/mem/findIdForm.ds";
	public static final String URL_FIND_PW = SERVER_URL + "mobile/mem/findPwForm.ds";
	public static final String URL_CHANGE_PW = SERVER_URL + "mobile/mem/changePwForm.ds";
	public static final String URL_MODIFY = SERVER_URL + "mobile/mem/modifyForm.ds";
	public static final String URL_MEMBERLEAVE = SERVER_URL + "mobile/mem/leaveForm.ds";
	public static final String URL_TREMS = SERVER_URL + "mobile/etc/terms.ds";
	public static final String URL_POLICY = SERVER_URL + "mobile/etc/policy.ds";
	public static final String URL_CASH = SERVER_URL + "mobile/myzone/mypage/cash.ds";
	public static final String URL_POINT = SERVER_URL + "mobile/myzone/mypage/point.ds";
	public static final String URL_COUPON = SERVER_URL + "mobile/myzone/mypage/coupon.ds";
	public static final String URL_CART_LIST = SERVER_URL + "mobile/payment/cartList.ds";
	public static final String URL_ORDER = SERVER_URL + "mobile/myzone/mypage/orderList.ds";
	public static final String URL_PAYMENT = SERVER_URL + "mobile/payment/payment.ds";
	public static final String URL_BOOK_BUY = SERVER_URL + "mobile/payment/bookBuy.ds";
	public static final String URL_MSG = SERVER_URL + "mobile/myzone/mypage/msgList.ds";
	public static final String URL_QNA = SERVER_URL + "mobile/cs/qnaList.ds";
	public static final String URL_CSONLINE = SERVER_URL + "mobile/cs/online.ds";
	public static final String URL_LCTR_EXTEND = SERVER_URL + "mobile/myzone/mypage/lctrExtend.ds";
	public static final String URL_LCTR_REST = SERVER_URL + "mobile/myzone/mypage/lctrRest.ds";
	public static final String URL_CLOSE_LCTR = SERVER_URL + "mobile/myzone/mypage/closeLctr.ds";
	public static final String URL_REST_LCTR = SERVER_URL + "mobile/myzone/mypage/restLctr.ds";
	public static final String URL_MYPAGE_PASS = SERVER_URL + "mobile/myzone/mypage/pass.ds";
	public static final String URL_MYPAGE_PASS_BOOK = SERVER_URL + "mobile/myzone/mypage/passBook.ds";
	public static final String URL_LCTR_QNA = SERVER_URL + "mobile/tcher/studyQna.ds?tcd=%s";
	public static final String URL_QNA_WITH_PARAMS = SERVER_URL + "mobile/tcher/studyQna.ds?relm=%s&tcd=%s";
	public static final String URL_LCTR_REVIEW = SERVER_URL + "mobile/tcher/regLctrReviewPop.ds?authNo=%s&relm=%s&tcd=%s&pid=%s";

	/**
	 * Web pages follow the app's dark theme.
	 */
	public static final boolean WEBVIEW_DARKMODE = true;

	/**
	 * Player presets, in the order of the settings panel's radios (rateX06 ... rateX20,
	 * skip005 ... skip180).
	 */
	public static final List<Double> PRESET_RATE = Arrays.asList(0.6, 1.0, 1.2, 1.4, 1.6, 1.8, 2.0);
	public static final List<Integer> PRESET_SKIP = Arrays.asList(5, 10, 15, 30, 60, 180);

	/**
	 * Names of the theme modes, indexed by AppConfig.getThemeMode().
	 */
	public static final List<String> THEME_MODE = Arrays.asList("시스템 설정", "라이트 모드", "다크 모드");

	/**
	 * System property naming the server that stands in for the app server's hosts, e.g.
	 * http://127.0.0.1:8080/. Unset, the hosts are used as written.
	 */
	public static final String SERVER_URL_PROPERTY = "server.url";

	/**
	 * The hosts of the app server that the code names (the dev host takes LMS records too).
	 */
	private static final List<String> SERVER_HOSTS = Arrays.asList("m.lecture.example", "pdev.lecture.example");

	private AppConstants() {
	}

	/**
	 * Points a URL of the app server at the server that the server.url property names: scheme,
	 * host and port are replaced, the path and query are kept. Other URLs, and all URLs while the
	 * property is unset, come back unchanged.
	 * Example: https://m.lecture.example/mobile/a.ds?x=1 gives http://127.0.0.1:8080/mobile/a.ds?x=1.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_URL_PROPERTY);
		int hostStart = url == null ? -1 : url.indexOf("://");
		if (server == null || server.isEmpty() || hostStart < 0) {
			return url;
		}
		hostStart += 3;
		int hostEnd = hostStart;
		while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
			hostEnd++;
		}
		String host = url.substring(hostStart, hostEnd).replaceFirst(":\\d*$", "");
		if (!SERVER_HOSTS.contains(host.toLowerCase())) {
			return url;
		}
		String rest = url.substring(hostEnd);
		return server.replaceFirst("/$", "") + (rest.startsWith("/") ? rest : "/" + rest);
	}
}
