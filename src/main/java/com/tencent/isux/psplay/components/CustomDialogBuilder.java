/*
 * Collects a title, a message and up to two button labels with listeners; create then inflates the
 * custom_dialog layout and wires these into a new CustomDialog. Setters return the builder for
 * chaining and read their strings from resources through the constructor's Context. Button clicks
 * go through small listener classes that hold this builder and the dialog, and read the builder's
 * listener fields only when clicked.
 */
package com.tencent.isux.psplay.components;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.isux.psplay.R;

public final class CustomDialogBuilder {

	private Context context;
	private String title;
	public String message;
	private String positiveText;
	private String negativeText;
	/**
	 * Package-private so the click-listener classes in this package can read them at click time;
	 * setting a new listener after create therefore changes what an existing dialog's button
	 * calls.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	private View contentView;

	public CustomDialogBuilder(final Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a fresh dialog from the current fields, so one builder can produce several
	 * dialogs.
	 */
	public final CustomDialog create() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final CustomDialog dialog = new CustomDialog(context);
		View layout = inflater.inflate(R.layout.custom_dialog, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		((TextView) layout.findViewById(R.id.textview_title)).setText(title);
		// Both labels set shows the two-button row. A single label goes on the one shared button,
		// with positive taking priority. No labels hides every button. A label without a listener
		// still shows its button, which then gets no click listener from here.
		if (positiveText != null && negativeText != null) {
			((LinearLayout) layout.findViewById(R.id.linearlayout_two_buttons))
					.setVisibility(View.VISIBLE);
			((FrameLayout) layout.findViewById(R.id.framelayout_one_button))
					.setVisibility(View.GONE);
			((Button) layout.findViewById(R.id.button_positive))
					.setText(positiveText);
			// PositiveClickListener only forwards the click as BUTTON_POSITIVE and does not
			// dismiss the dialog; the supplied listener has to do that.
			if (positiveListener != null) {
				((Button) layout.findViewById(R.id.button_positive))
						.setOnClickListener(new PositiveClickListener(this,
								dialog));
			}
			((Button) layout.findViewById(R.id.button_negative))
					.setText(negativeText);
			if (negativeListener != null) {
				((Button) layout.findViewById(R.id.button_negative))
						.setOnClickListener(new NegativeClickListener(this,
								dialog));
			}
		} else if (positiveText != null) {
			((LinearLayout) layout.findViewById(R.id.linearlayout_two_buttons))
					.setVisibility(View.GONE);
			((FrameLayout) layout.findViewById(R.id.framelayout_one_button))
					.setVisibility(View.VISIBLE);
			((Button) layout.findViewById(R.id.button_public))
					.setText(positiveText);
			if (positiveListener != null) {
				((Button) layout.findViewById(R.id.button_public))
						.setOnClickListener(new SingleButtonClickListener(
								this, dialog));
			}
		} else if (negativeText != null) {
			((LinearLayout) layout.findViewById(R.id.linearlayout_two_buttons))
					.setVisibility(View.GONE);
			((FrameLayout) layout.findViewById(R.id.framelayout_one_button))
					.setVisibility(View.VISIBLE);
			((Button) layout.findViewById(R.id.button_public))
					.setText(negativeText);
			if (negativeListener != null) {
				((Button) layout.findViewById(R.id.button_public))
						.setOnClickListener(new SingleNegativeButtonClickListener(this, dialog));
			}
		} else {
			((LinearLayout) layout.findViewById(R.id.linearlayout_two_buttons))
					.setVisibility(View.GONE);
			((FrameLayout) layout.findViewById(R.id.framelayout_one_button))
					.setVisibility(View.GONE);
		}

		// A message takes priority over contentView; when neither is set, the message text view is
		// left as inflated.
		if (message != null) {
			((TextView) layout.findViewById(R.id.textview_message))
					.setText(message);
		} else if (contentView != null) {
			((LinearLayout) layout.findViewById(R.id.linearlayout_content))
					.removeAllViews();
			((LinearLayout) layout.findViewById(R.id.linearlayout_content))
					.addView(contentView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		dialog.setContentView(layout);
		return dialog;
	}

	public final CustomDialogBuilder setMessage(final int resourceId) {
		message = (String) context.getText(resourceId);
		return this;
	}

	public final CustomDialogBuilder setPositiveButton(final int resourceId,
			final DialogInterface.OnClickListener listener) {
		positiveText = (String) context.getText(resourceId);
		positiveListener = listener;
		return this;
	}

	/**
	 * Unlike the positive button, the negative label is always the cancel string resource; the
	 * caller chooses only the listener.
	 */
	public final CustomDialogBuilder setNegativeButton(
			final DialogInterface.OnClickListener listener) {
		negativeText = (String) context
				.getText(R.string.button_text_cancel);
		negativeListener = listener;
		return this;
	}

	public final CustomDialogBuilder setTitle(final int resourceId) {
		title = (String) context.getText(resourceId);
		return this;
	}

}
