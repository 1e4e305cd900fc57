package com.tencent.isux.psplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void feedbackMailsAndCopyrightOpensTheBlogWhileRatingStaysDisabled() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertFalse(activity.findViewById(R.id.button_score).isEnabled());

		activity.findViewById(R.id.button_feedback).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { activity.getString(R.string.to_mail_address) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String signature = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body must mention both the device model and the system release, each read from
		// Build.
		assertTrue(signature.contains(Build.MODEL) && signature.contains(Build.VERSION.RELEASE));

		activity.findViewById(R.id.textview_copyright_isux).performClick();
		Intent blog = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, blog.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.isux_blog_url)), blog.getData());

		// Back is sent through onKeyDown, so the activity's own key handling decides to finish.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
