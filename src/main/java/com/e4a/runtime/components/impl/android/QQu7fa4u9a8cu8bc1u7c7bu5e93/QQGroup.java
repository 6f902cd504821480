/*
 * Shows a full-screen dialog that checks the user's web login for a group number and reports the
 * outcome through LoginCallBack. validation reads the login cookie with findUser. If an account is
 * found, it shows the avatar and nickname with buttons (MOD_USER); otherwise it loads the login
 * page in the WebView (MOD_LOGIN). The WebViewClient routes each page by the first three letters
 * of its host: "qun" pages show the wait panel and inject GETHTML so MYJS passes the markup to
 * handler, which opens BBSURL plus gid; a finished "bbs" page or a started "qgc" page closes the
 * dialog and calls validationed.
 */
package com.e4a.runtime.components.impl.android.QQu7fa4u9a8cu8bc1u7c7bu5e93;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class QQGroup {
	private WebView webView;
	private CookieManager cookManager;
	private Dialog dialog;		//主窗口
	private LinearLayout dialogLayout;	//主布局

	private LinearLayout userLayout;	//用户信息
	private LinearLayout waitLayout;	//等待
	private TextView userInfo;			//用户信息
	private Button loginButton;
	private Button checkButton;
	private Button cancelButton;
	private ImageView imageView;

	private Context conText;
	/**
	 * These are static, so every QQGroup instance shares the account number, nickname, avatar path
	 * and group id; validation resets QQ and nickName to empty strings before reading the cookie
	 * again.
	 */
	private static String QQ = "";			//QQ号码
	private static String nickName = "";	//QQ昵称
	private static String html = "";
	private static String QQPICPATH = "";
	private static int gid =0;


	/**
	 * Screen size in pixels, set by the constructor and used to size the dialog window and
	 * layouts; being static, the most recently constructed instance's values apply.
	 */
	private static int HEIGHT = 0;
	private static int WIDTH = 0;

	private static final String  INDEX = "https://qun.qzone.qq.com/";
	private static final String  LOGINURL = "https://xui.ptlogin2.qq.com/cgi-bin/xlogin?appid=549000912&daid=5&style=40&s_url=https://qun.qzone.qq.com/group";
	private static final String  BBSURL = "https://bbs.qun.qq.com/forumdisplay?gId=";
	private static final String  GETHTML = "javascript:window.myjs.getHtml(document.documentElement.innerHTML);";
	private static final String  LOGIN = "立即登录";
	private static final String  CHECK = "切换账号";
	private static final String  BACK = "返回";
	private static final String  WAIT = "验证中，请稍候...";
	/**
	 * Selects which of the three panels MOD makes visible.
	 */
	private static final int MOD_USER = 0;
	private static final int MOD_LOGIN = 1;
	private static final int MOD_WAIT = 2;

	private LoginCallBack loginCallBack;

	/**
	 * validationed receives 0 when a "bbs" page finishes loading, or the number parsed from the
	 * last path segment of a "qgc" URL; cancel follows a dialog cancel.
	 */
	interface LoginCallBack{
		public void validationed (int state);
		public void cancel ();
	}

	/**
	 * WIDTH and HEIGHT must be set before init, because init sizes the window and views from them.
	 */
	QQGroup(Context context)
	{
		conText = context;
		WIDTH  = conText.getResources().getDisplayMetrics().widthPixels;
		HEIGHT = conText.getResources().getDisplayMetrics().heightPixels;
		cookManager = CookieManager.getInstance();
		init(conText);
	}

	/**
	 * The null checks make the dialog and its views get built only once per instance, even if init
	 * is called again.
	 */
	private void init(Context context){
		if (dialog == null){
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
			windowParams.width  = WIDTH;
			windowParams.height = HEIGHT;
			dialog.getWindow().setAttributes(windowParams);
			// Runs when the back key or cancelButton cancels the dialog; it dismisses the dialog
			// and then notifies the callback.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (loginCallBack != null){
						loginCallBack.cancel();
					}
				}
			});
			// Fires on every dismissal, including the success paths, and points the WebView away
			// from the current page.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					webView.loadUrl("about:back");
				}
			});
		}
		if (dialogLayout == null){
			dialogLayout = new LinearLayout(context);
			dialogLayout.setLayoutParams(new LayoutParams(WIDTH, HEIGHT));
			dialogLayout.setGravity(Gravity.CENTER);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setBackgroundColor(Color.WHITE);

			LinearLayout panel = new LinearLayout(context);
			panel.setLayoutParams(new LayoutParams(WIDTH, HEIGHT));
			panel.setGravity(Gravity.CENTER);
			panel.setOrientation(LinearLayout.VERTICAL);
			panel.setBackgroundColor(Color.WHITE);



			webView = new WebView(context);
			// The shorter screen side; for example, 1080x1920 gives a 1080-pixel square WebView
			// and a 360-pixel avatar.
			int webSIZE =  WIDTH < HEIGHT ? WIDTH : HEIGHT;
			webView.setLayoutParams(new LayoutParams(webSIZE, webSIZE));
			webView.setVisibility(View.GONE);
			webView.getSettings().setJavaScriptEnabled(true);
			// Exposed as "myjs" so the javascript: URL in GETHTML can call MYJS.getHtml with the
			// page markup.
			webView.addJavascriptInterface(new MYJS(), "myjs");
			webView.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The three appended spaces keep substring(0,3) in range for short hosts; a
					// null host becomes "nul" through string concatenation.
					String mod = (Uri.parse(url).getHost() + "   ").substring(0,3);	//主机名的前三个字母
					// Pages with these prefixes are stopped and handed to another app through
					// ACTION_VIEW instead of loading here.
					if (url.startsWith("https://ss") || url.startsWith("https://su")){

						view.stopLoading();
						Intent aIntent = new Intent();
						aIntent.setAction(Intent.ACTION_VIEW);
						aIntent.setData(Uri.parse(url));
						conText.startActivity(aIntent);
					}else if (mod.equals("qgc")){
						dialog.dismiss();
						if (loginCallBack != null){
							// For example, a URL whose last path segment is "123" reports 123.
							loginCallBack.validationed(Integer.parseInt(Uri.parse(url).getLastPathSegment()));
						}
					}else if (mod.equals("qun")){
						// The wait panel is not cancelable. If the cookie now holds an account,
						// the avatar cache path is computed and a download starts, but only a
						// later validation call displays it.
						MOD(MOD_WAIT);
						if (findUser()){
							QQPICPATH=conText.getCacheDir().getAbsolutePath()+"/"+QQ+".png";
							downQQIcon();
						}
					}

				}
				public void onPageFinished(WebView view, String url) {
					String mod = (Uri.parse(url).getHost() + "   ").substring(0,3);
					if (mod.equals("bbs")){
						dialog.dismiss();
						if (loginCallBack != null){
							loginCallBack.validationed(0);
						}
					}else if (mod.equals("qun")){

						// Starts the markup round trip: MYJS.getHtml forwards the page HTML to
						// handler.
						view.loadUrl(GETHTML);
					}


				}
			});
			panel.addView(webView);


			userLayout = new LinearLayout(context);
			userLayout.setOrientation(LinearLayout.VERTICAL);
			userLayout.setGravity(Gravity.CENTER);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new LayoutParams(webSIZE/3, webSIZE/3));
			userInfo = new TextView(context);
			userInfo.setGravity(Gravity.CENTER);
			loginButton = new Button(context);
			loginButton.setBackgroundColor(Color.TRANSPARENT);
			loginButton.setText(LOGIN);
			loginButton.setOnClickListener(onClickListener);
			checkButton = new Button(context);
			checkButton.setBackgroundColor(Color.TRANSPARENT);
			checkButton.setOnClickListener(onClickListener);
			checkButton.setText(CHECK);
			cancelButton = new Button(context);
			cancelButton.setBackgroundColor(Color.TRANSPARENT);
			cancelButton.setOnClickListener(onClickListener);
			cancelButton.setText(BACK);
			userLayout.addView(imageView);
			userLayout.addView(userInfo);
			userLayout.addView(loginButton);
			userLayout.addView(checkButton);
			userLayout.addView(cancelButton);
			userLayout.setVisibility(View.GONE);
			panel.addView(userLayout);

			waitLayout = new LinearLayout(context);
			waitLayout.setGravity(Gravity.CENTER);
			waitLayout.setOrientation(LinearLayout.VERTICAL);
			TextView wText = new TextView(context);
			wText.setText(WAIT);
			wText.setGravity(Gravity.CENTER);
			ProgressBar pBar = new ProgressBar(context);
			waitLayout.addView(wText);
			waitLayout.addView(pBar);
			waitLayout.setVisibility(View.GONE);
			panel.addView(waitLayout);
			dialogLayout.addView(panel);
			dialog.setContentView(dialogLayout);
		}
	}
	/**
	 * One listener serves all three buttons and tells them apart by reference.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {
			if (v == loginButton){
				webView.loadUrl(LOGINURL);
				MOD(MOD_LOGIN);
			}else if (v == checkButton){
				// Clearing and flushing every cookie before taking the login branch means the next
				// findUser sees no earlier session.
				cookManager.removeAllCookie();
				cookManager.flush();
				onClick(loginButton);		//login
			}else if (v == cancelButton){
				dialog.cancel();
			}
		}};
	/**
	 * Hides all panels and restores cancelability first, so exactly one panel shows; wait mode
	 * blocks back-key cancellation. An unknown M leaves all panels hidden.
	 */
	private void MOD(int M){
		userLayout.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		waitLayout.setVisibility(View.GONE);
		dialog.setCancelable(true);
		switch(M){
		case MOD_USER:
			userLayout.setVisibility(View.VISIBLE);
			break;
		case MOD_LOGIN:
			webView.setVisibility(View.VISIBLE);
			break;
		case MOD_WAIT:
			waitLayout.setVisibility(View.VISIBLE);
			dialog.setCancelable(false);
			break;
		}
	}

	/**
	 * Returns the text between the first start and the next end, or null if either is absent. For
	 * example, "a=1; ptui_loginuin=123; b=2" with start "ptui_loginuin=" and end ";" gives "123".
	 */
	private String subString(String page,String start,String end){
		String ret = null;
		int index = page.indexOf(start);
		if (index >= 0){
			int endIndex = page.indexOf(end,index+1);
			if (endIndex > 0){
				ret = page.substring(index + start.length(),endIndex);
			}
		}
		return ret;
	}

	/**
	 * A null cookie returns false and leaves QQ and nickName untouched; otherwise both are
	 * overwritten, possibly with null, and the result is true only when an account number was
	 * found.
	 */
	private boolean findUser(){
		String cookie = cookManager.getCookie(INDEX);

		if (cookie==null)return false;
		QQ = subString(cookie,"ptui_loginuin=",";");
		nickName = subString(cookie,"nickname=",";");

		return QQ!=null ;
	}

	/**
	 * gid is stored for handler to append to BBSURL later; the dialog is shown before the panel is
	 * chosen.
	 */
	public void validation (int groupId){
		gid = groupId;
		dialog.show();
		nickName = QQ = "";
		if (findUser()){
			QQPICPATH=conText.getCacheDir().getAbsolutePath()+"/"+QQ+".png";
			// getQQIcon returns null when the avatar is not yet cached, leaving the image empty.
			imageView.setImageBitmap(getQQIcon());
			// A null nickname gives an empty heading above the blue underlined account number.
			html = "<h1>"+(nickName == null ? "" : nickName)+"</h1><h6>(<font color='blue'><u>"+QQ+"</u></font>)</h6>";
			userInfo.setText(Html.fromHtml(html));
			MOD(MOD_USER);
		}else{
			MOD(MOD_LOGIN);
			webView.loadUrl(LOGINURL);
		}
	}




	public void setLoginCallBack(LoginCallBack call){
		loginCallBack = call;
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String nickname = subString(msg.toString(),"ownerProfileSummary = ['","']");
			if (nickname != null){
				cookManager.setCookie(INDEX, "nickname="+nickname+";");
				cookManager.setCookie(INDEX, "temp="+System.currentTimeMillis()+";");
				cookManager.flush();
				webView.loadUrl(BBSURL+gid);
			}else{
				webView.loadUrl(GETHTML);
			}

		}

	};
	/**
	 * getHtml is called from the JavaScript bridge, so it only posts a Message and leaves the
	 * WebView work to handler.
	 */
	class MYJS{
		MYJS(){

		}
		@JavascriptInterface
		public void getHtml(String msg){
			Message message = new Message();
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

	/**
	 * Returns at once if the avatar is cached. Otherwise a background thread sends a GET with a
	 * 5-second connect timeout and copies the body in 1024-byte chunks. A non-200 reply or any
	 * exception deletes the file, so a later call retries.
	 */
	private void downQQIcon() {
		final File file = new File(QQPICPATH);
		if (file.exists()){
			return;
		}
		final String source = "http://q2.qlogo.cn/headimg_dl?dst_uin="+QQ+"&spec=100";
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream in = null;
				FileOutputStream out = null;
				try {
					file.createNewFile();
					URL url = new URL(source);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						in = conn.getInputStream();
						out = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} else {
						file.delete();
					}
				} catch (Exception e) {
					file.delete();
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Crops the cached avatar to a circle. A 100x100 image gives radius 100/2-1 = 49, centred at
	 * (50,50); SRC_IN then keeps the bitmap's pixels only inside that circle, and the rest stays
	 * transparent.
	 */
	private Bitmap getQQIcon() {
		final File file = new File(QQPICPATH);
		if (!file.exists()){
			return null;
		}
		Bitmap bm = BitmapFactory.decodeFile(QQPICPATH);
		// 文件可能还没下载完，或不是图片，无法解码
		if (bm == null){
			return null;
		}
		int width = bm.getWidth();
		int height = bm.getHeight();
		int size = (width < height? width:height)/2-1;
		Bitmap roundBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundBitmap);
		canvas.drawARGB(0, 0, 0, 0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff424242);
		// 画圆形或裁剪成圆形
		canvas.drawCircle(width / 2, height / 2, size, paint);
		paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, 0, 0, paint);
		return roundBitmap;
	}

}
