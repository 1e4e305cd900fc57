/*
 * Collects a server address and password, checks them, and hands them back to the calling activity
 * as its result. onCreate binds the views and registers this activity as the click, touch and
 * focus listener for the buttons and fields. The two text watchers and onFocusChange show or hide
 * each field's clear button. Pressing commit in onClick checks the input and stores the outcome in
 * errorCode. A failure opens a dialog whose listener reads that same field to choose which input
 * to refocus; success finishes with RESULT_OK, while back or return finishes with RESULT_CANCELED.
 */
package com.tencent.isux.psplay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.tencent.isux.psplay.components.BaseActivity;
import com.tencent.isux.psplay.components.CustomDialogBuilder;
import com.tencent.isux.psplay.components.PsPlayApplication;
import com.tencent.isux.psplay.core.AppUtils;
import com.tencent.stats.Analytics;

import java.util.StringTokenizer;
import java.util.Timer;

public class NewConnectionActivity extends BaseActivity 
implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

	private com.tencent.stats.common.Logger logger = SplashActivity.getLogger();

	/** 输入错误代码错误码消息数组 */
	private static final int errorMessageIds[] = {
			R.string.error_msg__cn_00,
			R.string.error_msg__cn_01,
			R.string.error_msg__cn_02,
			R.string.error_msg__cn_03
	};
	
	/**
	 * Both the text button and the image ("virtual") variant of return and commit share the same
	 * handlers; onTouch always restyles the text button, even when the virtual one was touched.
	 */
	private Button returnButton = null;
	private ImageButton returnVirtualButton = null;
	private Button commitButton = null;
	private ImageButton commitVirtualButton = null;
	
	AutoCompleteTextView serverNameView = null;
	EditText passwordView = null;
	ImageButton serverNameClearButton = null; 
    ImageButton passwordClearButton = null;
	
	InputMethodManager inputMethodManager = null;
	
	/** Runs the delayed keyboard requests; cancelled in onDestroy. */
	final Timer inputMethodManagerTimer = new Timer();
	
	/**
	 * Result of the last commit check: -1 before any commit, 0 empty name, 1 bad IPv4 address, 2
	 * empty password, 3 password under 6 characters, 4 accepted. Kept as a field because the
	 * dialog listener reads it after onClick returns.
	 */
	int errorCode = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_connection);
		
		returnButton = (Button) findViewById(R.id.button_return_available_connections);
		
		returnVirtualButton = (ImageButton) findViewById(R.id.button_return_available_connections_virtual);
		
		commitButton = (Button) findViewById(R.id.button_new_connection_sure_and_commit);
		
		commitVirtualButton = (ImageButton) findViewById(R.id.button_new_connection_sure_and_commit_virtual);
		
		
		// Each button gets both listeners: onTouch only swaps its pressed look and returns false,
		// so the click still reaches onClick.
		returnButton.setOnClickListener(this);
		returnButton.setOnTouchListener(this);
		
		returnVirtualButton.setOnClickListener(this);
		returnVirtualButton.setOnTouchListener(this);
		
		commitButton.setOnClickListener(this);
		commitButton.setOnTouchListener(this);
		
		commitVirtualButton.setOnClickListener(this);
		commitVirtualButton.setOnTouchListener(this);
		
		
		serverNameView = (AutoCompleteTextView) findViewById(R.id.autocomplete_textview_serverName_Or_IpAddress);
		
		passwordView = (EditText) findViewById(R.id.edittext_serverPassword);
		
		serverNameClearButton = (ImageButton) findViewById(R.id.imagebutton_autocomplete_textview_edit_cancel);
		
		passwordClearButton = (ImageButton) findViewById(R.id.imagebutton_edittext_edit_cancel);
		
		serverNameClearButton.setOnClickListener(this);
		serverNameClearButton.setOnTouchListener(this);
		
		passwordClearButton.setOnClickListener(this);
		passwordClearButton.setOnTouchListener(this);
		
		// Clear buttons start hidden because both fields start empty; the watchers and
		// onFocusChange keep them in step afterwards.
		serverNameClearButton.setVisibility(View.INVISIBLE);
		passwordClearButton.setVisibility(View.INVISIBLE);
		
		serverNameView.addTextChangedListener(serverNameWatcher);
		serverNameView.setOnFocusChangeListener(this);
		
		passwordView.addTextChangedListener(passwordWatcher);
		passwordView.setOnFocusChangeListener(this);
		
		// Must be set before any keyboard call in onClick or the dialog listener, which use it
		// without a null check.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		serverNameView.requestFocus();
		inputMethodManagerTimer.schedule(new ServerNameInputTask(this), 200);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_about_settings, menu);
		return true;
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Returns true for back so the default back handling does not also run. The menu key is only
	 * counted, then passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Analytics.trackEvent(NewConnectionActivity.this, "key_menu_click", "KeyMenu");
			
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Analytics.trackEvent(NewConnectionActivity.this, "key_back_click", "KeyBack");
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Uses the same cancel result and slide-out animation as the return button in onClick,
			// so both exits look alike to the caller.
			setResult(Activity.RESULT_CANCELED, null);
			NewConnectionActivity.this.finish();
			NewConnectionActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is about to show, re-enabling both items and resetting their
		// icons; findItem relies on both IDs being in menu_about_settings.
		MenuItem settingsItem = menu.findItem(R.id.option_menu_settings);
		settingsItem.setEnabled(true);
		settingsItem.setIcon(R.drawable.bg_options_menu_settings);
		MenuItem aboutItem = menu.findItem(R.id.option_menu_about);
		aboutItem.setEnabled(true);
		aboutItem.setIcon(R.drawable.bg_options_menu_about);
		return true;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer first, so no queued task runs after the activity is gone; the field
		// references are dropped after that.
		inputMethodManagerTimer.cancel();
		returnButton = null;
		returnVirtualButton = null;
		commitButton = null;
		commitVirtualButton = null;
		
		serverNameView = null;
		passwordView = null;
		serverNameClearButton = null;
		passwordClearButton = null;

		inputMethodManager = null;
		
		System.gc();
	}


	@Override
	protected void onPause() {
		super.onPause();
		
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		
	}



	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		serverNameView.requestFocus();
		// Runs after onCreate too, so focus and a delayed task are requested again on every return
		// to the foreground, such as coming back from About or Settings.
		inputMethodManagerTimer.schedule(new ServerNameInputDelayTask(this), 200);

		
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		
		// The About and Settings screens open on top without finishing this one, and slide in from
		// the right, the reverse of the animation used when this screen closes.
		switch (item.getItemId()) {

		case R.id.option_menu_about:
			Analytics.trackEvent(NewConnectionActivity.this, "menu_about_click", "MenuAbout");
			Intent aboutActivityIntent = new Intent();
			aboutActivityIntent.setClass(NewConnectionActivity.this, AboutActivity.class);
			
			startActivity(aboutActivityIntent);
			
			NewConnectionActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		case R.id.option_menu_settings:
			Analytics.trackEvent(NewConnectionActivity.this, "menu_settings_click", "MenuSettings");
			Intent settingsActivityIntent = new Intent();
			settingsActivityIntent.setClass(NewConnectionActivity.this, SettingsActivity.class);
			
			startActivity(settingsActivityIntent);
			
			NewConnectionActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return_available_connections:
		case R.id.button_return_available_connections_virtual:
			// The keyboard is hidden before finishing so it does not stay on screen over the
			// previous activity.
			inputMethodManager.hideSoftInputFromWindow(returnButton.getWindowToken(), 0);
			setResult(Activity.RESULT_CANCELED, null);
			NewConnectionActivity.this.finish();
			NewConnectionActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			break;
		case R.id.button_new_connection_sure_and_commit:
		case R.id.button_new_connection_sure_and_commit_virtual:
			inputMethodManager.hideSoftInputFromWindow(commitButton.getWindowToken(), 0);
			// Clearing focus on both fields makes onFocusChange hide both clear buttons while the
			// result dialog is up.
			serverNameView.clearFocus();
			passwordView.clearFocus();
			
			// 检验输入
			String serverNameValue = serverNameView.getText().toString().trim();
			String serverPasswordValue = passwordView.getText().toString().trim();
			
			// Order decides the code: an empty name wins over an empty password, and format checks
			// run only when both are present.
			if (AppUtils.isEmpty(serverNameValue)) {
				errorCode = 0;
			} else if (AppUtils.isEmpty(serverPasswordValue)) {
				errorCode = 2;
			}  else {
				//若检验正确.
				// 检验ip是否合法
				boolean isIpValidation = true;
				
				// 1)先检验点字符数量
				int dotNum = 0;
				// First test: exactly three dots. "10.0.0" (two dots) fails here with code 1
				// before any tokenizing.
				for (int i = 0; i < serverNameValue.length(); i++) {
					if ('.' == serverNameValue.charAt(i)) {
						dotNum ++;
					}
				}
				if (dotNum != 3) {
					isIpValidation = false;
				} else {
					// 2) 检验4组xxx
					StringTokenizer strtok = new StringTokenizer(serverNameValue, ".");
					
					String[] strs = new String[4];
					int index = 0;
					
					// StringTokenizer skips empty tokens, so "1..2.3" has three dots but only
					// three tokens and fails here. A leading or trailing dot fails the same way.
					if (strtok.countTokens() != 4) {
						isIpValidation = false;
						Analytics.reportError(PsPlayApplication.getInstance(), "PsServer: Error: IP Address is invalid!");
					} else {
						while (strtok.hasMoreTokens()) {
							strs[index] = strtok.nextToken();
							
							// Each token must pass AppUtils.isAllDigits before parsing; the loop
							// stops at the first bad token.
							if (!AppUtils.isAllDigits(strs[index])) {
								isIpValidation = false;
								Analytics.reportError(PsPlayApplication.getInstance(), "PsServer: Error: IP Address must be digit!");
								break;
							} 
							
							int octet;
							try {
								// Parsing can still overflow on long digit runs such as
								// "99999999999"; the catch maps that to -1 so the range check
								// below rejects it.
								octet = Integer.valueOf(strs[index]);
							} catch (NumberFormatException e) {
								octet = -1; // more digits than an int holds
							}
							if (octet > 255 || octet < 0) {
								isIpValidation = false;
								Analytics.reportError(PsPlayApplication.getInstance(), "PsServer: Error: IP Address must be digit!");
								break;
							}
							
							index ++;
						}
					}
					
				}
				
				
				
				if  (!isIpValidation) {
					errorCode = 1;
				} else if (serverPasswordValue.length() < 6) {
					errorCode = 3;
				} else {
					errorCode = 4;
				}
			}
			
			if (errorCode != 4) {
				// A fresh dialog is built for each failed commit; its only button goes to
				// ConnectionDialogClickListener, which acts on errorCode as it stands when
				// pressed.
				CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(this);
				dialogBuilder.setTitle(R.string.title_add_new_connection_failed);
				dialogBuilder.setMessage(errorMessageIds[errorCode]);
				dialogBuilder.setPositiveButton(R.string.button_text_sure, new ConnectionDialogClickListener());
				
				dialogBuilder.create().show();
			} else {
				
				// The caller has to read these two extra keys; renaming either here without
				// changing the caller breaks the handoff.
				Bundle connectBundle = new Bundle();
				connectBundle.putString("ps_server_ip", serverNameValue);
				connectBundle.putString("ps_server_password", serverPasswordValue);
				
				Intent connectIntent = new Intent();
				connectIntent.putExtras(connectBundle);
				
				setResult(Activity.RESULT_OK, connectIntent);
				NewConnectionActivity.this.finish();
				NewConnectionActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			}

			break;
		case R.id.imagebutton_autocomplete_textview_edit_cancel:
			// Setting null empties the field, which fires the watcher and hides this same clear
			// button again.
			serverNameView.setText(null);
			break;
		case R.id.imagebutton_edittext_edit_cancel:
			passwordView.setText(null);
			break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A clear button shows only when its field both has text and has focus, so leaving a field
		// hides its button even if the field still has text.
		switch (v.getId()) {
		case R.id.autocomplete_textview_serverName_Or_IpAddress:
			serverNameClearButton.setVisibility((serverNameView.getText().toString().length() != 0) && hasFocus 
					? View.VISIBLE : View.INVISIBLE);
			break;
		case R.id.edittext_serverPassword:
			passwordClearButton.setVisibility((passwordView.getText().toString().length() != 0) && hasFocus 
					? View.VISIBLE : View.INVISIBLE);
			break;
		}
		
	}
	
	/**
	 * Handles the error dialog's button and moves focus back to the field at fault, cleared: the
	 * password for codes 2 and 3, the server name for codes 0 and 1.
	 */
	private class ConnectionDialogClickListener implements DialogInterface.OnClickListener {
		

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed before the field is cleared; clearing it fires the watcher,
			// which hides that field's clear button.
			dialog.dismiss();
			switch (errorCode) {
			case 0:
				serverNameView.requestFocus();
				inputMethodManager.showSoftInput(serverNameView, 0);
				serverNameView.setText(null);
				break;
			case 2:
			case 3:
				passwordView.requestFocus();
				inputMethodManager.showSoftInput(passwordView, 0);
				passwordView.setText(null);
				break;
			default:
				serverNameView.requestFocus();
				inputMethodManager.showSoftInput(serverNameView, 0);
				serverNameView.setText(null);
				break;

			}
		}
		
	}
	
	private class ServerNameTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Hides or shows the clear button from text length alone, without checking focus;
			// onFocusChange adds the focus condition when focus moves.
			if (s.toString().length() != 0) {
				serverNameClearButton.setVisibility(View.VISIBLE);
			} else {
				serverNameClearButton.setVisibility(View.INVISIBLE);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			
		}
		
	}
	
	private class PasswordTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Works like the server-name watcher, but for the password field and its clear button.
			if (s.toString().length() != 0) {
				passwordClearButton.setVisibility(View.VISIBLE);
			} else {
				passwordClearButton.setVisibility(View.INVISIBLE);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			
		}
		
	}
	
	/**
	 * These are created during construction, before onCreate runs, so the watchers are never null
	 * when onCreate registers them.
	 */
	private ServerNameTextWatcher serverNameWatcher = new ServerNameTextWatcher();
	
	private PasswordTextWatcher passwordWatcher = new PasswordTextWatcher();


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.button_return_available_connections:
		case R.id.button_return_available_connections_virtual:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Padding is saved before the background swap and put back after it, because
				// setting a nine-patch background can replace the view's padding with the image's
				// own.
				int leftPadding = returnButton.getPaddingLeft();
				int topPadding = returnButton.getPaddingTop();
				int rightPadding = returnButton.getPaddingRight();
				int bottomPadding = returnButton.getPaddingBottom();
				returnButton.setBackgroundResource(R.drawable.about_us_top_bar_return_button_pressed_ninepatch);
				returnButton.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int leftPadding = returnButton.getPaddingLeft();
				int topPadding = returnButton.getPaddingTop();
				int rightPadding = returnButton.getPaddingRight();
				int bottomPadding = returnButton.getPaddingBottom();
				returnButton.setBackgroundResource(R.drawable.about_us_top_bar_return_button_ninepatch);
				returnButton.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
			}
			break;
		case R.id.button_new_connection_sure_and_commit:
		case R.id.button_new_connection_sure_and_commit_virtual:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int leftPadding = commitButton.getPaddingLeft();
				int topPadding = commitButton.getPaddingTop();
				int rightPadding = commitButton.getPaddingRight();
				int bottomPadding = commitButton.getPaddingBottom();
				// The commit button uses the same save-and-restore of padding as the return
				// button, with its own pressed and normal nine-patches.
				commitButton.setBackgroundResource(R.drawable.add_new_connection_top_bar_sure_btn_bg_pressed_ninepatch);
				commitButton.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int leftPadding = commitButton.getPaddingLeft();
				int topPadding = commitButton.getPaddingTop();
				int rightPadding = commitButton.getPaddingRight();
				int bottomPadding = commitButton.getPaddingBottom();
				commitButton.setBackgroundResource(R.drawable.add_new_connection_top_bar_sure_btn_bg_ninepatch);
				commitButton.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
			}
			break;
		case R.id.imagebutton_autocomplete_textview_edit_cancel:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The clear buttons change only their image and not their background, so padding
				// needs no restoring here.
				serverNameClearButton.setImageResource(R.drawable.add_new_connection_edittext_close_btn_pressed);
			} else if (event.getAction() == MotionEvent.ACTION_UP){
				serverNameClearButton.setImageResource(R.drawable.add_new_connection_edittext_close_btn);
			}
			break;
		case R.id.imagebutton_edittext_edit_cancel:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				passwordClearButton.setImageResource(R.drawable.add_new_connection_edittext_close_btn_pressed);
			} else if (event.getAction() == MotionEvent.ACTION_UP){
				passwordClearButton.setImageResource(R.drawable.add_new_connection_edittext_close_btn);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the normal click handling still runs and
		// onClick is called.
		return false;
	}
	
}
