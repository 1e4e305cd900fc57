/*
 * Text watcher for the server name or IP field that shows the clear button while the field has
 * text and hides it when the field is empty.
 */
package com.tencent.isux.psplay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 服务器名或IP编辑框内容监听
 */
final class ServerNameTextWatcher implements TextWatcher {

	/** NewConnectionActivity的引用 */
	final NewConnectionActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param newConnectionActivity
	 *            NewConnectionActivity的引用
	 */
	ServerNameTextWatcher(NewConnectionActivity newConnectionActivity) {
		this.activity = newConnectionActivity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

		// The whole field is checked on every change. For example, typing one character gives
		// length 1 and shows the button; only onTextChanged does work.
		if (activity.serverNameView.getText().toString().length() == 0) {

			activity.serverNameClearButton.setVisibility(View.INVISIBLE);

		} else {

			activity.serverNameClearButton.setVisibility(View.VISIBLE);

		}

	}

}
