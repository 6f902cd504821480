// 扮演 QQ 的网页（登录页、群页面、群论坛）：Robolectric 的 WebView 什么也不加载，
// 这里像 QQ 那样把登录 cookie 交给 CookieManager，把页面地址报给对话框 WebView 的 WebViewClient，
// 把页面 HTML 交给它的 "myjs" 接口。示例和测试共用。
package com.e4a.runtime.components.impl.android.QQu7fa4u9a8cu8bc1u7c7bu5e93;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.util.ReflectionHelpers;

/**
 * Each step calls the dialog WebView's own client or JavaScript interface directly and then idles
 * the main looper, so whatever the component posts has run before the caller checks.
 */
class QQPagePlayer {
	static final String 群页面 = "https://qun.qzone.qq.com/group";
	final WebView webView;

	QQPagePlayer(QQu7fa4u9a8cu8bc1Impl 组件) {
		// Reads the component's qqgroup and then its webView by reflection, so it must be built
		// after the component exists.
		webView = ReflectionHelpers.getField(ReflectionHelpers.getField(组件, "qqgroup"), "webView");
	}

	/** QQ 登录成功时写下的 cookie */
	static void 登录(String qq) {
		CookieManager cookies = CookieManager.getInstance();
		// For 登录("10001") the three cookies are uin=o10001, ptui_loginuin=10001 and skey=@abc, all
		// set on the group site.
		cookies.setCookie("http://qun.qzone.qq.com/", "uin=o" + qq);
		cookies.setCookie("http://qun.qzone.qq.com/", "ptui_loginuin=" + qq);
		cookies.setCookie("http://qun.qzone.qq.com/", "skey=@abc");
	}

	String 当前地址() {
		// Includes javascript: URLs passed to loadUrl, which is why tests see GETHTML here.
		return shadowOf(webView).getLastLoadedUrl();
	}

	void 开始加载(String url) {
		客户端().onPageStarted(webView, url, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void 加载完成(String url) {
		客户端().onPageFinished(webView, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 页面里的 GETHTML 脚本把 HTML 交给 myjs */
	void 交出网页(String html) {
		((QQGroup.MYJS) shadowOf(webView).getJavascriptInterface("myjs")).getHtml(html);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 登录后到了群页面：页面开始、加载完成，交出含群主昵称的 HTML */
	void 打开群页面(String 昵称) {
		开始加载(群页面);
		加载完成(群页面);
		交出网页(群页面网页(昵称));
	}

	/** 群页面的 HTML，含群主昵称 */
	static String 群页面网页(String 昵称) {
		return "<script>var ownerProfileSummary = ['" + 昵称 + "'];</script>";
	}

	private WebViewClient 客户端() {
		return shadowOf(webView).getWebViewClient();
	}
}
