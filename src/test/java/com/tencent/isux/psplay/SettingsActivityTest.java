/*
 * Exercises the settings screen under Robolectric, with the app's private "PsPlay" preferences
 * file linking each step. Values written to the file before the activity is built must show on its
 * switches and background buttons. Taps change those controls, and leaving the screen by back key,
 * pause or the return button must write them back. Background pictures are compared by bitmap
 * identity, so the expected picture comes from the activity's own getBackgroundDrawable. The last
 * test reads PsPlaySettings with nothing stored.
 */
package com.tencent.isux.psplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.isux.psplay.components.CustomButton;
import com.tencent.isux.psplay.components.SlipButton;
import com.tencent.isux.psplay.core.PsPlaySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Opens the file afresh on every call, so a read after the activity saves sees what it wrote.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PsPlay", Context.MODE_PRIVATE);
	}

	/**
	 * The cast to BitmapDrawable throws if the button shows any other drawable, which fails the
	 * test instead of passing it.
	 */
	private static Bitmap shown(View view) {
		return ((BitmapDrawable) view.getBackground()).getBitmap();
	}

	/**
	 * assertSame on the result holds only while the activity hands out the same Bitmap object for
	 * a given resource id on every call.
	 */
	private static Bitmap picture(SettingsActivity activity, int resId) {
		return ((BitmapDrawable) activity.getBackgroundDrawable(resId)).getBitmap();
	}

	@Test
	public void restoresTheStoredChoicesAndBackSavesTheTappedOnes() {
		// commit, not apply, so the values are on disk before onCreate reads them; background
		// option 3 is stored.
		prefs().edit().putBoolean("PsPlay.KEY_AUTO_REFRESH", false)
				.putBoolean("PsPlay.KEY_SCREEN_AUTO_ADAPTATION", true)
				.putBoolean("PsPlay.KEY_HIGH_SPEED_PREVIEW", false)
				.putInt("PsPlay.KEY_BACKGROUND_OPTION", 3).commit();
		// setup drives create, start and resume, so the stored choices have been applied by the
		// time the views are read.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SlipButton autoRefresh = (SlipButton) activity.findViewById(R.id.slipbutton_auto_refresh_switch);
		CustomButton option4 = (CustomButton) activity.findViewById(R.id.button_background_option_4);
		CustomButton option6 = (CustomButton) activity.findViewById(R.id.button_background_option_6);

		assertFalse(autoRefresh.isChecked());
		assertTrue(((SlipButton) activity.findViewById(R.id.slipbutton_screen_auto_adaptation_switch)).isChecked());
		assertFalse(((SlipButton) activity.findViewById(R.id.slipbutton_high_speed_preview_switch)).isChecked());
		// The stored option 3 selects the fourth button.
		assertTrue(option4.selected);
		assertSame(picture(activity, R.drawable.settings_pic_04_sel), shown(option4));

		// Auto refresh goes from its stored false to true, and tapping the sixth button must clear
		// the fourth: only one background stays selected.
		autoRefresh.performClick();
		option6.performClick();
		assertFalse(option4.selected);
		assertSame(picture(activity, R.drawable.settings_pic_01_sel), shown(option6));
		// A long click swaps the selected picture for its pressed variant.
		option6.performLongClick();
		assertSame(picture(activity, R.drawable.settings_pic_01_sel_pressed), shown(option6));

		// The back key both finishes the screen and saves the tapped choices.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// The getBoolean default is false, so true here can only come from the save.
		assertTrue(prefs().getBoolean("PsPlay.KEY_AUTO_REFRESH", false));
		// The sixth button stores 4, while option 3 showed as the fourth button, so the two are
		// not a fixed offset apart; -1 marks a missing key.
		assertEquals(4, prefs().getInt("PsPlay.KEY_BACKGROUND_OPTION", -1));
	}

	@Test
	public void aPauseAndTheReturnButtonSaveTheSwitches() {
		// The controller is kept so the test can pause and resume the same activity.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity activity = controller.get();

		activity.findViewById(R.id.slipbutton_high_speed_preview_switch).performClick();
		controller.pause();
		// High-speed preview starts true by default, and the click makes it false; a default of
		// true here means only the pause could have written false.
		assertFalse(prefs().getBoolean("PsPlay.KEY_HIGH_SPEED_PREVIEW", true));

		controller.resume();
		activity.findViewById(R.id.slipbutton_screen_auto_adaptation_switch).performClick();
		// The return button, like back, finishes the activity and saves both switches, so the
		// earlier saved value stays false.
		activity.findViewById(R.id.button_return_back).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(prefs().getBoolean("PsPlay.KEY_SCREEN_AUTO_ADAPTATION", true));
		assertFalse(prefs().getBoolean("PsPlay.KEY_HIGH_SPEED_PREVIEW", true));
	}

	@Test
	public void storedDefaults() {
		// Robolectric gives each test an empty preferences file, so these are the values used when
		// nothing is stored.
		assertTrue(PsPlaySettings.isAutoRefresh());
		assertTrue(PsPlaySettings.isScreenAutoAdaptation());
		assertTrue(PsPlaySettings.isHighSpeedPreview());
		assertEquals(0, PsPlaySettings.getBackgroundOption());
	}
}
