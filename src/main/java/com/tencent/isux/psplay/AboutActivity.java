package com.tencent.isux.psplay;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.stats.Analytics;
import com.tencent.stats.common.Logger;
import com.tencent.isux.psplay.components.BaseActivity;
import com.tencent.isux.psplay.core.AppUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Timer;

public class AboutActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	// 统计代理对象
	private Logger logger = SplashActivity.getLogger();
	// 顶部返回按钮
	private Button returnButton = null;
	// 中央虚拟的返回按钮
	private ImageButton returnVirtualButton = null;
	// 应用评分
	private Button scoreButton = null;
	// 应用反馈
	private Button feedbackButton = null;
	// 艺术网络版权描述
	private TextView isuxCopyrightView = null;
	// 腾讯版权描述
	private TextView tencentCopyrightView = null;

	// 应用评分的提示窗口
	AlertDialog rateDialog = null;
	// 应用评分提示窗口的builder
	private AlertDialog.Builder rateDialogBuilder = null;

	// Bitmap相关
	private FrameLayout logoFrame = null;
	private FrameLayout logoBackFrame = null;
	/**
	 * Maps the logo URI string from getLogoUrl to a SoftReference to its Bitmap. The collector may
	 * clear the reference under memory pressure, so readers treat a cleared reference like a
	 * missing entry.
	 */
	private HashMap bitmapCache = null;

	/**
	 * Set true when onCreate builds the cache. Both exit paths, the return buttons and the back
	 * key, set it back to false, and onDestroy frees the bitmap only while it is false.
	 */
	private volatile boolean initialized = false;

	private String getLogoUrl() {
		String logoUrl = Uri
				.parse("android.resource://"
						+ getResources().getResourcePackageName(
						R.drawable.about_us_logo_isux_gradient_ninepatch)
						+ '/'
						+ getResources().getResourceTypeName(
						R.drawable.about_us_logo_isux_gradient_ninepatch)
						+ '/'
						+ getResources().getResourceEntryName(
						R.drawable.about_us_logo_isux_gradient_ninepatch))
				.toString();

		return logoUrl;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both return buttons leave exactly like the back key in onKeyDown. Clearing initialized
		// first lets onDestroy release the logo bitmap, and the slide animations reverse the
		// forward transition.
		case R.id.button_return_back:
		case R.id.button_return_back_virtual:
			// 释放内存
			initialized = false;
			// 退出Activity
			finish();
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
			break;
		case R.id.button_score:
			// do stat
			Analytics.trackEvent(this,
					"btn_rate_click", "AppRate");

			// 配置提示用户进行应用评分的对话框布局
			rateDialogBuilder = new AlertDialog.Builder(this);
			rateDialogBuilder.setMessage(getString(R.string.app_score_tips));
			// The dialog cannot be cancelled, so the back key and outside touches leave it open.
			// Closing it is left to the AboutDismissTask, which a new Timer thread runs 1000 ms
			// after show().
			rateDialogBuilder.setCancelable(false);
			rateDialog = rateDialogBuilder.create();
			// 显示提示用户进行应用评分的对话框
			rateDialog.show();
			// 1000毫秒后将此对话框退出
			new Timer().schedule(new AboutDismissTask(this), 1000);
			break;
		// The mail body format resource is filled, in order, with the device model, the SDK level
		// string and the OS release. A format that uses more than three arguments makes
		// String.format throw. The message/rfc822 type limits the chooser to apps that handle
		// mail.
		case R.id.button_feedback:
			// do stat
			Analytics.trackEvent(this,
					"btn_feedback_click", "Feedback");

			// 收件人邮箱地址
			String[] emailStrings = { getString(R.string.to_mail_address) };
			// 邮件主题
			String subjectString = getString(R.string.mail_subject);
			// 邮件内容
			String contentString = String.format(
					getResources().getString(R.string.mail_content_signature),
					Build.MODEL, Build.VERSION.SDK, Build.VERSION.RELEASE);
			// 意图变量
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// 初始化邮件信息
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailStrings);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					subjectString);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentString);
			// 设置邮件格式为RFC822
			emailIntent.setType("message/rfc822");
			// 开启邮件发送
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.mail_choose_client)));
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			break;
		case R.id.textview_copyright_isux:
		case R.id.textview_copyright_tencent:
			// do stat
			Analytics.trackEvent(this,
					"text_copyright_click", "Copyright");

			// 从连接String获取Uri
			Uri uri = Uri.parse(getString(R.string.isux_blog_url));
			// 建立从当前活动到浏览器活动的意图
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);
			// 添加自定义转场
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置Activity的现实布局
		setContentView(R.layout.activity_about);

      /* 仅仅在_haveInited==false的时候,才进行以下部件的实例化操作
       */
		// A new instance starts with initialized false, so the cache map is created here.
		if (initialized == false) {
			// Bitmap的缓冲池
			bitmapCache = new HashMap();

			// 将_haveInited设置为true
			initialized = true;
		}

		// 顶部返回按钮
		returnButton = (Button) findViewById(R.id.button_return_back);
		// 中央虚拟的返回按钮
		returnVirtualButton = (ImageButton) findViewById(R.id.button_return_back_virtual);
		// 应用评分按钮
		scoreButton = (Button) findViewById(R.id.button_score);
		// 应用反馈按钮
		feedbackButton = (Button) findViewById(R.id.button_feedback);
		// 版权描述
		isuxCopyrightView = (TextView) findViewById(R.id.textview_copyright_isux);
		tencentCopyrightView = (TextView) findViewById(R.id.textview_copyright_tencent);

		// 设置按钮的点击事件监听器
		returnButton.setOnClickListener(this);
		// The touch handler only swaps pressed backgrounds and returns false, so the click
		// listener still gets the tap.
		returnButton.setOnTouchListener(this);
		returnVirtualButton.setOnClickListener(this);
		returnVirtualButton.setOnTouchListener(this);
		// 设定应用评分按钮点击事件监听器
		scoreButton.setOnClickListener(this);
		scoreButton.setOnTouchListener(this);
		scoreButton.setTextColor(getResources().getColor(R.color.blackColorForBeta));
		// The rating button is disabled with a fixed text color. A disabled view passes neither
		// touches nor clicks to these listeners until something enables it.
		scoreButton.setEnabled(false);
		// 设定应用反馈按钮点击事件监听器
		feedbackButton.setOnClickListener(this);
		feedbackButton.setOnTouchListener(this);
		// 设定版权描述点击事件的监听器
		isuxCopyrightView.setOnClickListener(this);
		tencentCopyrightView.setOnClickListener(this);

		// 初始化Bitmap的相关设置
		logoFrame = (FrameLayout) this
				.findViewById(R.id.framwlayout_about_us_logo);
		logoBackFrame = (FrameLayout) this
				.findViewById(R.id.framelayout_about_us_logo_back_gradient);

		// 艺术网络的logo以及背后的Gradient, 缓冲池中没有可用的Bitmap时才重新加载
		String logoUrl = getLogoUrl();
		Bitmap logoBitmap;
		// On a miss, or when the soft reference has been cleared, the bitmap is decoded again from
		// the resource and stored under the same key. On a hit, the assignment inside the
		// condition already holds the cached bitmap, and the short-circuit || keeps get() from
		// running on a missing key.
		if (!bitmapCache.containsKey(logoUrl)
				|| (logoBitmap = (Bitmap) ((SoftReference) bitmapCache.get(logoUrl)).get()) == null) {
			logoBitmap = AppUtils.loadRawBitmap(this,
					R.drawable.about_us_logo_isux_gradient_ninepatch);
			bitmapCache.put(logoUrl, new SoftReference<Bitmap>(logoBitmap));
		}
		logoBackFrame.setBackgroundDrawable(new BitmapDrawable(logoBitmap));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 导入OpitonMenu
		getMenuInflater().inflate(R.menu.menu_about_settings, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 部件
		returnButton = null;
		returnVirtualButton = null;
		scoreButton = null;
		feedbackButton = null;
		isuxCopyrightView = null;
		tencentCopyrightView = null;
		rateDialog = null;
		rateDialogBuilder = null;
		// Bitmap相关
		logoFrame = null;
		logoBackFrame = null;

		// This block runs only after an exit path has cleared initialized. It recycles the cached
		// logo if one is still held and not yet recycled, then empties and releases the map. When
		// the activity is destroyed any other way, the block is skipped and the bitmap is not
		// recycled here.
		if (initialized == false) {
			if (bitmapCache != null) {
				// 将Bitmap进行释放
				String logoUrl = getLogoUrl();
				if (bitmapCache.containsKey(logoUrl)) {
					// The bitmap is read before its entry is removed so it can still be recycled
					// afterwards. get() returns null if the soft reference was cleared, and the
					// check below handles that.
					Bitmap bitmapToRecycle = (Bitmap) (((SoftReference) (bitmapCache
							.get(logoUrl))).get());

					bitmapCache.remove(logoUrl);

					if ((bitmapToRecycle != null)
							&& (bitmapToRecycle.isRecycled() == false)) {
						bitmapToRecycle.recycle();
						System.gc();
					}
				}

				bitmapCache.clear();
				bitmapCache = null;
				System.gc();
			}

			System.gc();
		}

		System.gc();
	}

	/**
	 * Logs both the menu and the back key. Back is then handled like the return buttons, and
	 * returning true keeps the default back handling from also running. Every other key goes to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断是否是按下菜单键
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Analytics.trackEvent(this, "key_menu_click", "KeyMenu");
		}

		// 判断是否是按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Analytics.trackEvent(this, "key_back_click", "KeyBack");
		}

		boolean returnValue = false;

		// 判断是否是按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键的处理
			// 释放内存
			initialized = false;
			// 退出Activity
			finish();
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);

			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;

		// 菜单的响应事件监听
		switch (item.getItemId()) {
		// Settings opens SettingsActivity on top of this screen. The About item is only logged and
		// returns true, and onPrepareOptionsMenu also disables it.
		case R.id.option_menu_settings:
			// do stat
			Analytics.trackEvent(this,
					"menu_settings_click", "MenuSettings");

			// 建立到SettingsActivity的意图
			Intent settingsIntent = new Intent();

			settingsIntent.setClass(AboutActivity.this,
					SettingsActivity.class);
			// 启动SettingsActivity这个子Activity
			startActivity(settingsIntent);
			// 添加自定义转场
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);

			returnValue = true;
			break;
		case R.id.option_menu_about:
			// do stat
			Analytics.trackEvent(this,
					"menu_about_click", "MenuAbout");

			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs before each showing of the menu. Both calls assume the menu inflated in
	 * onCreateOptionsMenu contains these ids, because findItem returns null otherwise.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 配置咱应用的OptionsItemMenu
		// 配置个性定制菜单项
		MenuItem settingsItem = menu.findItem(R.id.option_menu_settings);
		settingsItem.setEnabled(true);
		settingsItem.setIcon(R.drawable.bg_options_menu_settings);
		MenuItem aboutItem = menu.findItem(R.id.option_menu_about);
		aboutItem.setEnabled(false);
		aboutItem.setIcon(R.drawable.bg_options_menu_about);

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.button_return_back:
		// Either return button changes returnButton's background, so touching the central virtual
		// button also shows the top button as pressed.
		case R.id.button_return_back_virtual:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Padding is read first and restored afterwards because setting a nine-patch
				// background replaces the view's padding with the drawable's own padding.
				int paddingLeft = returnButton.getPaddingLeft();
				int paddingTop = returnButton.getPaddingTop();
				int paddingRight = returnButton.getPaddingRight();
				int paddingBottom = returnButton.getPaddingBottom();

				returnButton
						.setBackgroundResource(R.drawable.about_us_top_bar_return_button_pressed_ninepatch);
				returnButton.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int paddingLeft = returnButton.getPaddingLeft();
				int paddingTop = returnButton.getPaddingTop();
				int paddingRight = returnButton.getPaddingRight();
				int paddingBottom = returnButton.getPaddingBottom();

				returnButton
						.setBackgroundResource(R.drawable.about_us_top_bar_return_button_ninepatch);
				returnButton.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}

			break;
		case R.id.button_score:
			// 应用评分
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setBackgroundResource(R.drawable.about_us_button_score_feedback_back_pressed);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundResource(R.drawable.about_us_button_score_feedback_back);
			}
			break;
		case R.id.button_feedback:
			// 应用反馈
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setBackgroundResource(R.drawable.about_us_button_score_feedback_back_pressed);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundResource(R.drawable.about_us_button_score_feedback_back);
			}
			break;
		default:
			break;
		}

		return false;
	}
}
