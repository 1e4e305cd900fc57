/*
 * Drives HistoryRecordActivity under Robolectric over snapshot files that HistorySnapshots writes
 * before each activity is built. The tests cover browsing with the dot strip, the pager and taps,
 * and deleting through a confirm dialog until nothing is left. They also cover reading a file that
 * was removed after the provider listed it, and the background and orientation settings being
 * reread on resume. Each test writes its files first, so the activity sees exactly those when it
 * is set up.
 */
package com.tencent.isux.psplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.isux.psplay.components.HistoryDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryRecordActivityTest {

	/**
	 * A down and an up 40 ms apart at one point, with y fixed at 5, which the view takes as a
	 * single tap; x picks which part of a wide view is hit.
	 */
	private static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/**
	 * The header the tests check: it shows a snapshot's file name with dashes turned to slashes
	 * and the seconds and ".png" dropped.
	 */
	private static String title(HistoryRecordActivity activity) {
		return ((TextView) activity.findViewById(R.id.fileNameTextView)).getText().toString();
	}

	/**
	 * Presses delete, checks that the confirm dialog names the title shown right now, then
	 * confirms. getLatestDialog is the dialog this click just opened.
	 */
	private static void confirmDelete(HistoryRecordActivity activity) {
		activity.findViewById(R.id.deleteButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.textview_message)).getText().toString()
				.contains(title(activity)));
		dialog.findViewById(R.id.button_positive).performClick();
	}

	@Test
	public void browsesTheTenNewestSnapshotsByDotsAndSwipes() throws Exception {
		// Eleven files, one more than the ten the activity keeps. write gives later names later
		// modification times, so the last name is the newest.
		String[] names = new String[11];
		for (int i = 0; i < 11; i++) {
			names[i] = String.format("2026-03-%02d 9:07:02 PM.png", i + 1);
		}
		HistorySnapshots.write(names);
		HistoryRecordActivity activity = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.linearlayout_dots_container);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_history_snapshot);
		LinearLayout scrollBar = (LinearLayout) activity.findViewById(R.id.linearlayout_horizontalScrollView_content);

		// Ten dots and ten scroll-bar entries only: the oldest of the eleven is left out, and the
		// newest shows first.
		assertEquals(10, dots.getChildCount());
		assertEquals(10, scrollBar.getChildCount());
		assertEquals("2026/03/11 9:07 PM", title(activity));

		// A tap at three quarters of the strip's width lands on a later dot. The title moves to
		// the second newest and the pager reports item 2.
		tap(dots, dots.getWidth() * 3 / 4f);
		assertEquals("2026/03/10 9:07 PM", title(activity));
		assertEquals(2, pager.getCurrentItem());
		tap(dots, dots.getWidth() / 4f);
		assertEquals("2026/03/11 9:07 PM", title(activity));
		// Setting the pager directly also updates the title, so the title follows the page and not
		// only the dots.
		pager.setCurrentItem(3);
		assertEquals("2026/03/09 9:07 PM", title(activity));

		View topBar = activity.findViewById(R.id.framelayout_top_bar);
		// A first tap on the pager hides the top bar and a second tap shows it again.
		tap(pager, 10);
		assertEquals(View.INVISIBLE, topBar.getVisibility());
		tap(pager, 10);
		assertEquals(View.VISIBLE, topBar.getVisibility());

		// Back finishes the activity directly, with no dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteAsksThenRemovesFilePageAndDotUntilNoneIsLeft() throws Exception {
		// Two files; the second is newer, so it is shown first and deleted first.
		HistorySnapshots.write("2026-03-01 8:00:00 AM.png", "2026-03-02 9:30:00 PM.png");
		HistoryRecordActivity activity = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
		View deleteButton = activity.findViewById(R.id.deleteButton);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.linearlayout_dots_container);

		confirmDelete(activity);
		assertFalse(HistorySnapshots.file("2026-03-02 9:30:00 PM.png").exists());
		assertEquals("2026/03/01 8:00 AM", title(activity));
		assertEquals(1, dots.getChildCount());
		// After the first delete, one page is left.
		assertEquals(1, activity.snapshotViews.size());

		confirmDelete(activity);
		assertFalse(HistorySnapshots.file("2026-03-01 8:00:00 AM.png").exists());
		// With nothing left, the delete button hides and no dots remain, yet one page stays and
		// still shows a drawable.
		assertEquals(View.INVISIBLE, deleteButton.getVisibility());
		assertEquals(0, dots.getChildCount());
		assertEquals(1, activity.snapshotViews.size());
		assertNotNull(((ImageView) activity.snapshotViews.get(0)).getDrawable());
	}

	@Test
	public void aSnapshotWhoseFileIsGoneLoadsAsNoBitmap() throws Exception {
		HistorySnapshots.write("2026-03-01 8:00:00 AM.png");
		// The provider is the shared singleton. updateArrayListData lists the file while it
		// exists, then the file is deleted, so getItemBitmap(0) must cope with a missing file and
		// gives null.
		HistoryDataProvider provider = HistoryDataProvider.getInstance();
		provider.updateArrayListData();
		assertTrue(HistorySnapshots.file("2026-03-01 8:00:00 AM.png").delete());
		assertNull(provider.getItemBitmap(0));
	}

	@Test
	public void appliesTheBackgroundAndOrientationSettingsOnResume() throws Exception {
		// No snapshots at all, so the settings are checked on the empty screen.
		HistorySnapshots.write();
		// Background 5 with auto adaptation off gives a black ColorDrawable and portrait.
		// Background 2 with auto adaptation on, written while paused, gives a non-colour
		// background and unspecified orientation after resume.
		put(5, false);
		ActivityController<HistoryRecordActivity> controller = Robolectric.buildActivity(HistoryRecordActivity.class).setup();
		HistoryRecordActivity activity = controller.get();
		View global = activity.findViewById(R.id.framelayout_global);
		assertEquals(0xFF000000, ((ColorDrawable) global.getBackground()).getColor());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.deleteButton).getVisibility());
		assertNotNull(((ImageView) activity.snapshotViews.get(0)).getDrawable());

		// Writing the settings between pause and resume shows that onResume rereads them, not only
		// onCreate.
		controller.pause();
		put(2, true);
		controller.resume();
		assertFalse(global.getBackground() instanceof ColorDrawable);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	/**
	 * Writes straight into the app's "PsPlay" preferences under the keys the activity reads.
	 * commit, not apply, so the values are stored before the next line runs.
	 */
	private static void put(int background, boolean autoAdaptation) {
		RuntimeEnvironment.getApplication().getSharedPreferences("PsPlay", Context.MODE_PRIVATE).edit()
				.putInt("PsPlay.KEY_BACKGROUND_OPTION", background)
				.putBoolean("PsPlay.KEY_SCREEN_AUTO_ADAPTATION", autoAdaptation).commit();
	}
}
