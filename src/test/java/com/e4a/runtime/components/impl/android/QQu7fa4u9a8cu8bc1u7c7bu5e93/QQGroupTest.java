/*
 * Checks the verification dialog against scripted QQ pages. Each test builds a fresh activity and
 * component, records dispatched events as strings, and drives the dialog's WebView through
 * QQPagePlayer. It reads the component's private views by reflection on its qqgroup field. Avatar
 * downloads go over plain HTTP to a local server that returns a generated 40×40 PNG, so caching
 * and decoding are checked without the network.
 */
package com.e4a.runtime.components.impl.android.QQu7fa4u9a8cu8bc1u7c7bu5e93;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.e4a.runtime.android.mainActivity;
import com.e4a.runtime.events.EventDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QQGroupTest {
	/**
	 * The dialog's WebView is expected to load this when there is no saved login.
	 */
	private static final String LOGINURL = "https://xui.ptlogin2.qq.com/cgi-bin/xlogin?appid=549000912&daid=5&style=40&s_url=https://qun.qzone.qq.com/group";
	/**
	 * A javascript: URL; loading it is how the component is expected to ask the page for its HTML
	 * through the myjs interface.
	 */
	private static final String GETHTML = "javascript:window.myjs.getHtml(document.documentElement.innerHTML);";

	private mainActivity 窗体;
	private QQu7fa4u9a8cu8bc1Impl 组件;
	private QQPagePlayer 页面;
	private Object qqgroup;
	/**
	 * Each event is stored as its name plus Arrays.toString of its arguments, for example
	 * 验证结果[123456], or 取消验证[] when there are none.
	 */
	private final List<String> 事件 = new ArrayList<>();

	private static HttpServer 头像服务器;
	private static byte[] 头像图片;

	/** 头像服务器的替身：JVM 的代理设置把头像下载指向本机 */
	@BeforeClass
	public static void 启动头像服务器() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		头像图片 = png.toByteArray();
		// Port 0 lets the OS pick a free port, which is read back below for the proxy setting.
		头像服务器 = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Any path under /headimg_dl gets the same PNG, with status 200 and its exact length.
		头像服务器.createContext("/headimg_dl", 请求 -> {
			请求.sendResponseHeaders(200, 头像图片.length);
			请求.getResponseBody().write(头像图片);
			请求.close();
		});
		头像服务器.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(头像服务器.getAddress().getPort()));
	}

	@AfterClass
	public static void 停止头像服务器() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		头像服务器.stop(0);
	}

	@Before
	public void 启动() {
		窗体 = Robolectric.setupActivity(mainActivity.class);
		组件 = new QQu7fa4u9a8cu8bc1Impl(窗体);
		EventDispatcher.registerEventHandler(组件, (名称, 参数) -> 事件.add(名称 + Arrays.toString(参数)));
		页面 = new QQPagePlayer(组件);
		qqgroup = ReflectionHelpers.getField(组件, "qqgroup");
	}

	private <T> T 控件(String 名称) {
		return ReflectionHelpers.getField(qqgroup, 名称);
	}

	private Bitmap 头像() {
		return ((BitmapDrawable) this.<ImageView>控件("imageView").getDrawable()).getBitmap();
	}

	private Dialog 对话框() {
		return 控件("dialog");
	}

	private void 点击(String 按钮) {
		this.<Button>控件(按钮).performClick();
		// Running the main looper's pending tasks lets the click's posted effects land before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void 无保存的登录时打开登录页() {
		组件.开始验证(123456);
		assertTrue(对话框().isShowing());
		assertEquals(View.VISIBLE, 页面.webView.getVisibility());
		assertEquals(LOGINURL, 页面.当前地址());
	}

	@Test
	public void 群页面读出昵称后转到论坛_跳转到群号时验证成功() {
		组件.开始验证(123456);
		QQPagePlayer.登录("10001");
		页面.开始加载(QQPagePlayer.群页面);
		assertEquals(View.VISIBLE, this.<View>控件("waitLayout").getVisibility());
		页面.加载完成(QQPagePlayer.群页面);
		assertEquals(GETHTML, 页面.当前地址());
		// The HTML carries the nickname, so the component is expected to store it as a cookie and
		// go on to the forum for group 123456.
		页面.交出网页(QQPagePlayer.群页面网页("小明"));
		assertEquals("https://bbs.qun.qq.com/forumdisplay?gId=123456", 页面.当前地址());
		assertTrue(CookieManager.getInstance().getCookie("http://qun.qzone.qq.com/").contains("nickname=小明;"));
		// A page start at the group's own address is expected to end verification with the group
		// number as the result.
		页面.开始加载("http://qgc.qq.com/123456");
		assertEquals(List.of("验证结果[123456]"), 事件);
		assertFalse(对话框().isShowing());
	}

	@Test
	public void 没有昵称的网页再读一次_论坛页加载完成时结果为0() {
		组件.开始验证(123456);
		页面.开始加载(QQPagePlayer.群页面);
		// HTML without ownerProfileSummary should make the component run the read script again
		// instead of moving on.
		页面.交出网页("<html><body>加载中</body></html>");
		assertEquals(GETHTML, 页面.当前地址());
		// Finishing the forum page with no nickname read yields result 0.
		页面.加载完成("https://bbs.qun.qq.com/forumdisplay?gId=123456");
		assertEquals(List.of("验证结果[0]"), 事件);
		assertFalse(对话框().isShowing());
	}

	@Test
	public void 返回按钮和可取消时的返回键取消验证_验证中返回键不取消() {
		组件.开始验证(123456);
		页面.开始加载(QQPagePlayer.群页面);
		// Once the group page has started, back must leave the dialog open and send nothing.
		对话框().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(对话框().isShowing());
		assertTrue(事件.isEmpty());
		组件.开始验证(123456);
		对话框().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("取消验证[]"), 事件);
		assertFalse(对话框().isShowing());
		// With login cookies present, the dialog is expected to show the saved account and its
		// cancel button.
		QQPagePlayer.登录("10001");
		组件.开始验证(123456);
		点击("cancelButton");
		assertEquals(List.of("取消验证[]", "取消验证[]"), 事件);
		assertFalse(对话框().isShowing());
	}

	@Test
	public void 记住的账号显示昵称和QQ号_切换账号清除cookie() {
		组件.开始验证(123456);
		QQPagePlayer.登录("10001");
		页面.打开群页面("小明");
		组件.开始验证(123456);
		assertEquals(View.VISIBLE, this.<View>控件("userLayout").getVisibility());
		String 账号 = this.<TextView>控件("userInfo").getText().toString();
		assertTrue(账号, 账号.contains("小明") && 账号.contains("10001"));
		// Switching account should clear every cookie and return to the login page.
		点击("checkButton");
		assertFalse(CookieManager.getInstance().hasCookies());
		assertEquals(View.VISIBLE, 页面.webView.getVisibility());
		assertEquals(LOGINURL, 页面.当前地址());
	}

	@Test
	public void QQ应用链接交给系统() {
		组件.开始验证(123456);
		String 链接 = "https://ssl.ptlogin2.qq.com/jump?clientuin=10001";
		页面.开始加载(链接);
		Intent intent = shadowOf(窗体).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(链接, intent.getDataString());
	}

	@Test
	public void 下载头像到缓存_下次显示() throws Exception {
		QQPagePlayer.登录("10001");
		组件.开始验证(123456);
		assertNull(头像());
		点击("loginButton");
		页面.开始加载(QQPagePlayer.群页面);
		File 文件 = new File(窗体.getCacheDir(), "10001.png");
		// Polls up to 100 × 50 ms (five seconds), because the file fills in after 开始加载 returns.
		for (int i = 0; i < 100 && 文件.length() < 头像图片.length; i++) {
			Thread.sleep(50);
		}
		assertEquals(头像图片.length, 文件.length());
		组件.开始验证(123456);
		assertEquals(40, 头像().getWidth());
		// The PNG is all black, so the centre reads opaque black; the corner of the shown avatar
		// is expected to be fully transparent.
		assertEquals(0, 头像().getPixel(0, 0));
		assertEquals(0xff000000, 头像().getPixel(20, 20));
	}

	@Test
	public void 无法解码的头像不显示() throws Exception {
		QQPagePlayer.登录("10001");
		// Bytes that are not an image sit where the cached avatar would be.
		Files.write(new File(窗体.getCacheDir(), "10001.png").toPath(), "not an image".getBytes());
		组件.开始验证(123456);
		assertNull(头像());
	}
}
