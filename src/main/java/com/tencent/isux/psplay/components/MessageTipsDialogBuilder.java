/*
 * Builds a MessageTipsDialog from the message_tips_dialog layout with a message, set either from a
 * string or from the capture-failed resource. build also stores the layout's ok and error icons in
 * static fields, which MessageTipsDialog.showTips later hides.
 */
package com.tencent.isux.psplay.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.isux.psplay.R;

public final class MessageTipsDialogBuilder {

	private Context context;
	private String message;

	/**
	 * Static, so each build overwrites them; they always refer to the icons of the latest built
	 * dialog.
	 */
	public static ImageView okIcon = null;
	public static ImageView errorIcon = null;

	public MessageTipsDialogBuilder(final Context context) {
		this.context = context;
	}

	public final MessageTipsDialogBuilder setCaptureFailedMessage() {
		message = (String) context.getText(R.string.message_tips_capture_failed);
		return this;
	}

	public final MessageTipsDialogBuilder setMessage(final String message) {
		this.message = message;
		return this;
	}

	public final MessageTipsDialog build() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final MessageTipsDialog dialog = new MessageTipsDialog(context);
		View layout = inflater.inflate(R.layout.message_tips_dialog, null);

		okIcon = ((ImageView) layout.findViewById(R.id.imageview_message_tips_ok));
		errorIcon = ((ImageView) layout
				.findViewById(R.id.imageview_message_tips_error));

		okIcon.setVisibility(View.GONE);
		errorIcon.setVisibility(View.GONE);

		// A null message clears the text view rather than leaving the inflated text.
		if (message != null) {
			((TextView) layout.findViewById(R.id.textview_message))
					.setText(message);
		} else {
			((TextView) layout.findViewById(R.id.textview_message)).setText(null);
		}

		dialog.setContentView(layout);
		return dialog;
	}
}
