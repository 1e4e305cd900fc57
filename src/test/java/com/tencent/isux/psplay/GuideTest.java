/*
 * Robolectric tests for the splash's answer to a shortcut request and for the beginners guide.
 * They cover paging by arrows, swipe and dots, the buttons that open other screens, and the
 * first-run offer to install a launcher shortcut. Each guide is built with startGuide, which also
 * runs posted main-looper work before the test looks at it. assertShown checks the pager, the lit
 * dot and both arrows together for every move.
 */
package com.tencent.isux.psplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.isux.psplay.components.CustomViewPager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start, launcher shortcut, guide and first run, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Action of the install broadcast, used to pick the install out of the application's sent
	 * broadcasts.
	 */
	private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	@Test
	public void shortcutRequestReturnsTheShortcutOtherActionsAreCancelled() {
		// Only create runs, so the result must already be decided in onCreate.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		assertIsTheShortcut(shadowOf(splash).getResultIntent());
		assertTrue(splash.isFinishing());

		SplashActivity other = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW)).create().get();
		// Any other action leaves the result cancelled and, unlike the shortcut request, does not
		// finish the splash.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
		assertFalse(other.isFinishing());
	}

	@Test
	public void guideMovesOnePageBySwipeArrowAndDotAndOpensItsScreens() {
		BeginnersGuideActivity guide = startGuide();
		CustomViewPager pager = guide.findViewById(R.id.viewpager);
		// Traced from page 0: right arrow to 1, swipe to 2, dot 4 to 3, right arrow to 4, dot 0 to
		// 3, left arrow to 2. A dot moves one page toward itself, not straight to it.
		assertEquals(5, pager.getAdapter().getCount());
		assertShown(guide, 0);

		guide.findViewById(R.id.imagebutton_arraw_right).performClick();
		assertShown(guide, 1);
		swipeLeft(pager);
		assertShown(guide, 2);
		dot(guide, 4).performClick();
		assertShown(guide, 3);
		guide.findViewById(R.id.imagebutton_arraw_right).performClick();
		assertShown(guide, 4);
		dot(guide, 0).performClick();
		assertShown(guide, 3);
		guide.findViewById(R.id.imagebutton_arraw_left).performClick();
		assertShown(guide, 2);

		assertOpens(guide, R.id.imagebutton_about, AboutActivity.class);
		assertOpens(guide, R.id.imagebutton_settings, SettingsActivity.class);
		assertOpens(guide, R.id.button_start_use, ConnectionListActivity.class);
		assertTrue(guide.isFinishing());

		BeginnersGuideActivity again = startGuide();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void firstRunAsksForTheShortcutAndOkInstallsIt() {
		BeginnersGuideActivity guide = startGuide();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());

		// Confirming closes the dialog, keeps the guide open and makes the install the last
		// broadcast sent.
		ask.findViewById(R.id.button_positive).performClick();
		assertFalse(ask.isShowing());
		assertFalse(guide.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals(INSTALL_SHORTCUT, install.getAction());
		assertIsTheShortcut(install);
	}

	// Rules.

	@Test
	public void pageMovesStopAtTheFirstAndLastPageAndTheMiddleDotStays() {
		BeginnersGuideActivity guide = startGuide();
		// On page 0 the left arrow and dot 0 leave the page alone, and so does the middle dot 2.
		guide.findViewById(R.id.imagebutton_arraw_left).performClick();
		dot(guide, 0).performClick();
		assertShown(guide, 0);
		dot(guide, 2).performClick();
		assertShown(guide, 0);

		// scrollToPage jumps straight to the last page, where the right arrow and dot 4 must not
		// move it.
		guide.scrollToPage(4);
		guide.findViewById(R.id.imagebutton_arraw_right).performClick();
		dot(guide, 4).performClick();
		assertShown(guide, 4);
	}

	@Test
	public void shortcutIsAskedOnlyOnceAndCancelOnlyCloses() {
		BeginnersGuideActivity guide = startGuide();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.button_negative).performClick();
		assertFalse(ask.isShowing());
		assertFalse(guide.isFinishing());
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse(INSTALL_SHORTCUT.equals(sent.getAction()));
		}

		// reset forgets earlier dialogs, so a null latest dialog proves the second guide asked
		// nothing; the first answer holds across guide instances in this application.
		ShadowDialog.reset();
		startGuide();
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static BeginnersGuideActivity startGuide() {
		BeginnersGuideActivity guide =
				Robolectric.buildActivity(BeginnersGuideActivity.class).setup().get();
		// Runs posted main-looper work, so the first-run dialog is already showing when the guide
		// is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return guide;
	}

	private static ImageView dot(Activity guide, int index) {
		// The dots are the children of R.id.ll in page order, with index 0 for the first page.
		return (ImageView) ((LinearLayout) guide.findViewById(R.id.ll)).getChildAt(index);
	}

	/** The pager, the lit dot and the arrows all show page. */
	private static void assertShown(BeginnersGuideActivity guide, int page) {
		assertEquals(page, ((CustomViewPager) guide.findViewById(R.id.viewpager)).getCurrentItem());
		for (int i = 0; i < 5; i++) {
			// Compares the resource each drawable was created from, so exactly the dot for page is
			// lit.
			assertEquals(i == page ? R.drawable.bg_dot_light : R.drawable.bg_dot,
					shadowOf(dot(guide, i).getDrawable()).getCreatedFromResId());
		}
		// The left arrow is hidden only on page 0 and the right arrow only on page 4, both as
		// INVISIBLE.
		assertEquals(page == 0 ? View.INVISIBLE : View.VISIBLE,
				guide.findViewById(R.id.imagebutton_arraw_left).getVisibility());
		assertEquals(page == 4 ? View.INVISIBLE : View.VISIBLE,
				guide.findViewById(R.id.imagebutton_arraw_right).getVisibility());
	}

	private static void assertOpens(Activity guide, int buttonId, Class<?> screen) {
		guide.findViewById(buttonId).performClick();
		assertEquals(screen.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	/** A finger dragged from right to left across the pager. */
	private static void swipeLeft(View pager) {
		long down = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		// Starts at 90% of the width, moves 10% eight times, ends at 10% and lifts at 90 ms; on a
		// 480-pixel pager that runs from 432 down to 48.
		float x = pager.getWidth() * 0.9f;
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 8; step++) {
			x -= pager.getWidth() * 0.1f;
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10,
					MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Named after the app, with its icon, opening SplashActivity. */
	private static void assertIsTheShortcut(Intent shortcut) {
		Application app = RuntimeEnvironment.getApplication();
		// Checks the shortcut's name, its icon by resource name and the component of the intent it
		// launches.
		assertEquals(app.getString(R.string.app_name),
				shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon =
				shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
	}
}
