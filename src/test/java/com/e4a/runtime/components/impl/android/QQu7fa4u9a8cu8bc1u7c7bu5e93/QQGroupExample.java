/*
 * Drives the component once the way a host app would, and prints its events and page addresses
 * instead of asserting. It starts verification, plays a login and the group page, and starts the
 * forum load that the tests expect to report the result. It then reopens the dialog to print the
 * remembered account and presses cancel.
 */
package com.e4a.runtime.components.impl.android.QQu7fa4u9a8cu8bc1u7c7bu5e93;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.e4a.runtime.android.mainActivity;
import com.e4a.runtime.events.EventDispatcher;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** 扮演宿主运行一次组件：mvn -B -q test -Dtest=QQGroupExample */
@RunWith(RobolectricTestRunner.class)
public class QQGroupExample {
	@Test
	public void 运行() throws Exception {
		// Called directly because QQGroupTest's @BeforeClass does not run for this class.
		QQGroupTest.启动头像服务器();
		mainActivity 窗体 = Robolectric.setupActivity(mainActivity.class);
		QQu7fa4u9a8cu8bc1Impl 组件 = new QQu7fa4u9a8cu8bc1Impl(窗体);
		EventDispatcher.registerEventHandler(组件, (事件, 参数) -> System.out.println("事件: " + 事件 + Arrays.toString(参数)));
		QQPagePlayer 页面 = new QQPagePlayer(组件);

		组件.开始验证(123456);
		System.out.println("登录页: " + 页面.当前地址());
		QQPagePlayer.登录("10001");
		页面.打开群页面("小明");
		System.out.println("群论坛: " + 页面.当前地址());
		页面.开始加载("http://qgc.qq.com/123456");

		组件.开始验证(123456);
		Object qqgroup = ReflectionHelpers.getField(组件, "qqgroup");
		TextView 账号 = ReflectionHelpers.getField(qqgroup, "userInfo");
		// Runs of whitespace are collapsed so the account prints on one line.
		System.out.println("记住的账号: " + 账号.getText().toString().replaceAll("\\s+", " ").trim());
		ReflectionHelpers.<Button>getField(qqgroup, "cancelButton").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		QQGroupTest.停止头像服务器();
	}
}
