/*
 * Checks the options menu on the history, about and settings screens: each opens the other two,
 * and the entry for the screen already open starts nothing. opened clicks one item through
 * ShadowActivity and returns the class name of the next started activity, or null if none was
 * started.
 */
package com.tencent.isux.psplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	private static String opened(Activity activity, int itemId) {
		ShadowActivity shadow = shadowOf(activity);
		shadow.clickMenuItem(itemId);
		android.content.Intent next = shadow.getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void theMenuOpensAboutAndSettingsFromEachScreen() throws Exception {
		// An empty snapshot list is written first, so the history screen's provider starts from
		// this test's empty files dir.
		HistorySnapshots.write();
		Activity history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
		assertEquals(AboutActivity.class.getName(), opened(history, R.id.option_menu_about));
		assertEquals(SettingsActivity.class.getName(), opened(history, R.id.option_menu_settings));

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(SettingsActivity.class.getName(), opened(about, R.id.option_menu_settings));
		// The about entry on the about screen starts nothing, and likewise the settings entry on
		// the settings screen.
		assertNull(opened(about, R.id.option_menu_about));

		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(AboutActivity.class.getName(), opened(settings, R.id.option_menu_about));
		assertNull(opened(settings, R.id.option_menu_settings));
	}
}
