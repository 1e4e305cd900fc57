/*
 * Text watcher that keeps the password clear button in step with the field: invisible while the
 * field is empty, visible once it holds any character.
 */
package com.tencent.isux.psplay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 密码编辑框内容监听
 */
final class PasswordTextWatcher implements TextWatcher {

	/** NewConnectionActivity的引用 */
	final NewConnectionActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param newConnectionActivity
	 *            NewConnectionActivity的引用
	 */
	PasswordTextWatcher(NewConnectionActivity newConnectionActivity) {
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

		// Reads the field itself rather than s. For example, deleting the last character gives
		// length 0 and hides the button; spaces count as content.
		if (activity.passwordView.getText().toString().length() == 0) {

			activity.passwordClearButton.setVisibility(View.INVISIBLE);

		} else {

			activity.passwordClearButton.setVisibility(View.VISIBLE);

		}

	}

}
