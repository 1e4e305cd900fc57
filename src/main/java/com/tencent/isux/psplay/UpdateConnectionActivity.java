/*
 * Screen for re-entering the password of an existing connection. The server name arrives read-only
 * in the launching intent's extras, and the user either submits a password or goes back. Submit
 * checks the trimmed password and either shows an error dialog or returns RESULT_OK with the
 * server and password in the result extras. Back, by button or key, returns RESULT_CANCELED. One
 * Timer delays soft-keyboard requests after creation and resume, and it is cancelled in onDestroy;
 * after that, scheduling on it throws IllegalStateException.
 */
package com.tencent.isux.psplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.isux.psplay.components.BaseActivity;
import com.tencent.isux.psplay.components.CustomDialogBuilder;
import com.tencent.isux.psplay.core.AppUtils;
import com.tencent.stats.Analytics;

import java.util.Timer;

/**
 * 打开已有连接时弹出更新连接窗口
 */
public class UpdateConnectionActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnTouchListener {

	private com.tencent.stats.common.Logger logger = SplashActivity.getLogger();

	/** 返回按钮 */
	private Button returnButton = null;

	/** 返回虚拟按钮 */
	private ImageButton returnVirtualButton = null;

	/** 提交按钮 */
	private Button sureButton = null;

	/** 提交虚拟按钮 */
	private ImageButton sureVirtualButton = null;

	/** 服务器名或IP地址 */
	private TextView serverNameView = null;

	/** 服务器密码 */
	EditText passwordView = null;

	/** ImageButton for clearing password EditText */
	ImageButton clearPasswordButton = null;

	/** 软键盘 */
	InputMethodManager inputMethodManager = null;

	/** Runs the delayed keyboard requests; cancelled in onDestroy. */
	final Timer inputMethodManagerTimer = new Timer();

	/** 默认为-1，等待用户点击提交按钮后根据输入内容才是能确定密码框状态 */
	int passwordStatus = -1;

	/** 密码监控对象 */
	private TextWatcher passwordWatcher = new ConnectionTextWatcher(this);

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {

		// Each Button and its ImageButton counterpart share a case, so either id triggers the same
		// action.
		switch (v.getId()) {

		/* 返回已有连接列表 */
		case R.id.button_return_available_connections:
		case R.id.button_return_available_connections_virtual: {

			// The keyboard is hidden using returnButton's window token, even when the ImageButton
			// counterpart was the one pressed.
			inputMethodManager.hideSoftInputFromWindow(returnButton.getWindowToken(), 0);

			// RESULT_CANCELED with no data tells the caller that no new connection details were
			// produced.
			setResult(RESULT_CANCELED, null);

			finish();

			this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

			break;

		}

		/* 服务器信息提交 */
		case R.id.button_new_connection_sure_and_commit:
		case R.id.button_new_connection_sure_and_commit_virtual: {

			inputMethodManager.hideSoftInputFromWindow(sureButton.getWindowToken(), 0);

			// Clearing focus fires onFocusChange with hasFocus false, which hides the clear
			// button.
			passwordView.clearFocus();

			/* 读入服务器名或IP */
			String serverNameOrIpAddress = serverNameView.getText().toString().trim();

			/* 读入服务器密码 */
			String serverPassword = passwordView.getText().toString().trim();

			// Status 2 means AppUtils.isEmpty accepted the trimmed password, 3 means fewer than
			// six characters after trimming, and 4 means acceptable. For example, "  abc " trims
			// to 3 characters and gives 3.
			passwordStatus = AppUtils.isEmpty(serverPassword) ? 2 : serverPassword.length() < 6 ? 3
					: 4;

			// Statuses 2 and 3 index ERROR_MESSAGES directly, so only entries 2 and 3 are reached
			// here; the break keeps the activity open.
			if (passwordStatus != 4) {

				CustomDialogBuilder builder = new CustomDialogBuilder(this);

				builder.setTitle(R.string.title_password_is_not_available);

				builder.setMessage(ERROR_MESSAGES[passwordStatus]);

				builder.setPositiveButton(R.string.button_text_sure,
						new ScheduleRefocusClickListener(this));

				builder.create().show();

				break;
			}

			Bundle bundle = new Bundle();

			// ps_server_ip and ps_server_password are the keys the caller must read from the
			// result Intent.
			bundle.putString("ps_server_ip", serverNameOrIpAddress);

			bundle.putString("ps_server_password", serverPassword);

			Intent data = new Intent();

			data.putExtras(bundle);

			setResult(RESULT_OK, data);

			finish();

			this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

			break;
		}

		/* 清空EditText内容 */
		case R.id.imagebutton_edittext_edit_cancel:
			passwordView.setText(null);
			break;

		default:
			break;
		}
	}

	/**
	 * Activity创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_update_connection);

		// Get Buttons

		returnButton = (Button) this.findViewById(R.id.button_return_available_connections);
		returnVirtualButton = (ImageButton) this
				.findViewById(R.id.button_return_available_connections_virtual);
		sureButton = (Button) this.findViewById(R.id.button_new_connection_sure_and_commit);
		sureVirtualButton = (ImageButton) this
				.findViewById(R.id.button_new_connection_sure_and_commit_virtual);

		// Set click listener to buttons

		returnButton.setOnClickListener(this);
		// Every button gets both listeners: onTouch swaps the pressed artwork, and onClick
		// performs the action.
		returnButton.setOnTouchListener(this);
		returnVirtualButton.setOnClickListener(this);
		returnVirtualButton.setOnTouchListener(this);
		sureButton.setOnClickListener(this);
		sureButton.setOnTouchListener(this);
		sureVirtualButton.setOnClickListener(this);
		sureVirtualButton.setOnTouchListener(this);

		// Get EditText

		serverNameView = (TextView) this.findViewById(R.id.textview_serverName_Or_IpAddress);
		passwordView = (EditText) this.findViewById(R.id.edittext_serverPassword);
		clearPasswordButton = (ImageButton) this.findViewById(R.id.imagebutton_edittext_edit_cancel);

		// Set click listener to clearing button

		clearPasswordButton.setOnClickListener(this);
		clearPasswordButton.setOnTouchListener(this);

		// Set the invisibility of the clear button

		clearPasswordButton.setVisibility(View.INVISIBLE);

		// Set the text watchers

		passwordView.addTextChangedListener(passwordWatcher);

		// Set the focus change listener
		passwordView.setOnFocusChangeListener(this);

		// Get Input Method Manager

		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

		// Get the server name or IP address
		Bundle selectedAvailableConnection = this.getIntent().getExtras();

		// A missing bundle or empty name is only reported to Analytics, and the screen stays open.
		// With a null bundle the name view keeps its layout text.
		if (selectedAvailableConnection == null) {

			Analytics.reportError(this,
					"UpdateConnectionActivity: Fatal error: mBundle is null!");

		} else {

			String serverNameOrIpAddress = selectedAvailableConnection
					.getString("PsServer_ServerNameOrIPAddress");

			if (AppUtils.isEmpty(serverNameOrIpAddress)) {

				Analytics.reportError(this,
						"UpdateConnectionActivity: Fatal error: serverNameOrIpAddress is empty!");

			}

			serverNameView.setText(serverNameOrIpAddress);

		}

		// Input method automatically shows up

		passwordView.requestFocus();

		// Focus is requested now, and the keyboard is requested 200 ms later on the timer's
		// thread.
		inputMethodManagerTimer.schedule(new ShowSoftInputTask(this), 200L);

	}

	/**
	 * 创建选项菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The shared about/settings menu is inflated here, and onPrepareOptionsMenu sets each
		// item's enablement and icon every time the menu opens.
		getMenuInflater().inflate(R.menu.menu_about_settings, menu);
		return true;
	}

	/**
	 * Activity销毁
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Cancelling discards pending keyboard tasks, so none runs after the fields below are set
		// to null.
		inputMethodManagerTimer.cancel();

		returnButton = null;

		returnVirtualButton = null;

		sureButton = null;

		sureVirtualButton = null;

		serverNameView = null;

		passwordView = null;

		clearPasswordButton = null;

		inputMethodManager = null;

		System.gc();

	}

	/**
	 * EditText焦点变化监听
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

		/* 密码编辑框获取焦点时，清除按钮可用和显示，否则不可见 */
		case R.id.edittext_serverPassword:

			// An empty field always hides the button; otherwise the button follows focus. For
			// example, "abc" shows it while focused and hides it on blur.
			boolean noContent = (passwordView.getText().toString().length() == 0);

			clearPasswordButton.setVisibility(noContent ? View.INVISIBLE
					: (hasFocus ? View.VISIBLE : View.INVISIBLE));

			break;

		default:
			break;
		}

	}

	/**
	 * 键盘事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// BACK is consumed (true) and ends the screen with RESULT_CANCELED; every other key,
		// including MENU after it is tracked, goes to the superclass.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {

			Analytics.trackEvent(this, "key_menu_click", "KeyMenu");

		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Analytics.trackEvent(this, "key_back_click", "KeyBack");

		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			setResult(RESULT_CANCELED, null);

			finish();

			this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

		} else {

			result = super.onKeyDown(keyCode, event);

		}

		return result;

	}

	/**
	 * 选项菜单事件处理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Both items open their screen sliding in from the right, the reverse of the slide used
		// when this screen closes.
		case R.id.option_menu_about:
			Analytics.trackEvent(this, "menu_about_click", "MenuAbout");
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(this, AboutActivity.class);
			startActivity(aboutIntent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			return true;
		case R.id.option_menu_settings:
			Analytics.trackEvent(this, "menu_settings_click", "MenuSettings");
			Intent settingsIntent = new Intent();
			settingsIntent.setClass(this, SettingsActivity.class);
			startActivity(settingsIntent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 选项菜单关闭
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) {

	}

	/**
	 * Activity暂停
	 */
	@Override
	protected void onPause() {

		super.onPause();

	}

	/**
	 * 选项菜单准备
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// findItem returns null for an id the menu lacks, so these items must exist in
		// menu_about_settings.
		MenuItem settingsItem = menu.findItem(R.id.option_menu_settings);
		settingsItem.setEnabled(true);
		settingsItem.setIcon(R.drawable.bg_options_menu_settings);
		MenuItem aboutItem = menu.findItem(R.id.option_menu_about);
		aboutItem.setEnabled(true);
		aboutItem.setIcon(R.drawable.bg_options_menu_about);
		return true;
	}

	/**
	 * Activity恢复
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// onResume also runs right after onCreate, so on first launch focus is requested twice and
		// two keyboard tasks are scheduled.
		passwordView.requestFocus();

		inputMethodManagerTimer.schedule(new DelayedShowSoftInputTask(this), 200L);

	}

	/**
	 * 触摸事件处理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {

		/* 返回已有连接 */
		case R.id.button_return_available_connections:
		// Both ids restyle returnButton, so pressing the ImageButton changes the text button's
		// background.
		case R.id.button_return_available_connections_virtual: {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// Padding is saved first and reapplied after setBackgroundResource, because a
				// nine-patch background replaces the view's padding with its own.
				int paddingLeft = returnButton.getPaddingLeft();

				int paddingTop = returnButton.getPaddingTop();

				int paddingRight = returnButton.getPaddingRight();

				int paddingBottom = returnButton.getPaddingBottom();

				returnButton
						.setBackgroundResource(R.drawable.about_us_top_bar_return_button_pressed_ninepatch);

				returnButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				int paddingLeft = returnButton.getPaddingLeft();

				int paddingTop = returnButton.getPaddingTop();

				int paddingRight = returnButton.getPaddingRight();

				int paddingBottom = returnButton.getPaddingBottom();

				returnButton
						.setBackgroundResource(R.drawable.about_us_top_bar_return_button_ninepatch);

				returnButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			}

			break;
		}

		/* 提交服务器连接信息 */
		case R.id.button_new_connection_sure_and_commit:
		case R.id.button_new_connection_sure_and_commit_virtual: {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// Padding is saved and restored here for the same nine-patch reason as the return
				// button.
				int paddingLeft = sureButton.getPaddingLeft();

				int paddingTop = sureButton.getPaddingTop();

				int paddingRight = sureButton.getPaddingRight();

				int paddingBottom = sureButton.getPaddingBottom();

				sureButton
						.setBackgroundResource(R.drawable.add_new_connection_top_bar_sure_btn_bg_pressed_ninepatch);

				sureButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				int paddingLeft = sureButton.getPaddingLeft();

				int paddingTop = sureButton.getPaddingTop();

				int paddingRight = sureButton.getPaddingRight();

				int paddingBottom = sureButton.getPaddingBottom();

				sureButton
						.setBackgroundResource(R.drawable.add_new_connection_top_bar_sure_btn_bg_ninepatch);

				sureButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			}

			break;
		}

		/* 清空EditText内容 */
		case R.id.imagebutton_edittext_edit_cancel: {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				clearPasswordButton
						.setImageResource(R.drawable.add_new_connection_edittext_close_btn_pressed);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				clearPasswordButton
						.setImageResource(R.drawable.add_new_connection_edittext_close_btn);

			}

			break;
		}

		default:
			break;
		}

		// Returning false leaves the touch unconsumed, so normal click handling still runs and
		// reaches onClick.
		return false;
	}

	/** 密码不可用时的错误提示信息 */
	private static final int[] ERROR_MESSAGES = { R.string.error_msg__cn_00,
			R.string.error_msg__cn_01, R.string.error_msg__cn_02, R.string.error_msg__cn_03 };

}
