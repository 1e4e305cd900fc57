/*
 * Button subclass that adds a public selected flag, set false by each of the three constructors;
 * nothing in the class itself reads or changes it afterwards.
 */
package com.tencent.isux.psplay.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {

	public boolean selected = false;

	public CustomButton(final Context context) {
		super(context);
		selected = false;
	}

	public CustomButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		selected = false;
	}

	public CustomButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		selected = false;
	}

}
