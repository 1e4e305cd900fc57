/*
 * Runs PreviewActivity against a PhotoshopStandIn server on the loopback host through
 * PreviewSession. The tests cover connection events, pixmap and JPEG transfer, the refresh
 * timeout, auto refresh, error tips, zoom and drag, the menu, capture and disconnect. Native
 * graphics mode gives bitmaps real pixels to compare. The app works on its own threads while tests
 * wait through waitFor, which idles the main looper in a loop. tearDown calls stop, so no session,
 * timer or static flag carries into the next test.
 */
package com.tencent.isux.psplay;

import static com.tencent.isux.psplay.PreviewSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.isux.psplay.components.MessageTipsDialog;
import com.tencent.isux.psplay.components.PreviewImageView;
import com.tencent.isux.psplay.components.PsPlayApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The live preview against the Photoshop stand-in on 127.0.0.1, one test per job. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

	@After
	public void tearDown() {
		// Runs even when the test fails, so the port and the static flags never leak into the next
		// test.
		PreviewSession.stop();
	}

	@Test
	public void connectingWithThePasswordOpensThePreviewOnThatSessionWithItsEvents() throws Exception {
		PreviewActivity preview = PreviewSession.start().get();
		// The preview uses the engine's message processor as its connection rather than opening a
		// new one.
		assertSame(PreviewSession.engine.getMessageProcessor(), preview.connection);
		assertEquals(PreviewSession.HOST, preview.connection.getHost());

		// subscribed: closing the document and opening another reach the preview
		Bitmap first = PreviewImageView.sourceBitmap;
		BufferedImage picture = javax.imageio.ImageIO.read(PreviewSession.image);
		// Deleting the file makes standIn report the document closed (id 0); show then writes it
		// back, and the preview must pick it up as a new document.
		assertTrue(PreviewSession.image.delete());
		waitFor("the document to close", () -> PreviewSession.standIn.getDocumentId() == 0);
		PreviewSession.show(picture);
		waitFor("the new document to show", () -> PreviewImageView.sourceBitmap != null
				&& PreviewImageView.sourceBitmap != first && !preview.loadingDialog.isShowing());
	}

	@Test
	public void documentIsShownAsPixmapOrAsJpegWithHighSpeedPreviewWhileLoadingShows() throws Exception {
		// With high speed preview off the document comes as a pixmap, which must match pixel for
		// pixel (tolerance 0).
		settings().putBoolean("PsPlay.KEY_HIGH_SPEED_PREVIEW", false).commit();
		BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 40; x++) {
				// left half green, right half a one-pixel red and blue checkerboard
				picture.setRGB(x, y, x < 20 ? 0x00FF00 : (x + y) % 2 == 0 ? 0xFF0000 : 0x0000FF);
			}
		}
		ActivityController<PreviewActivity> controller = PreviewSession.open(picture);
		PreviewActivity preview = controller.get();
		waitFor("the pixmap", () -> PreviewImageView.sourceBitmap != null);
		// The loading dialog may already be gone, so getShownDialogs, which still lists it, is
		// checked rather than isShowing.
		assertTrue(ShadowDialog.getShownDialogs().contains(preview.loadingDialog));
		waitFor("the loading dialog to go", () -> !preview.loadingDialog.isShowing());
		assertTrue(sameAs(picture, PreviewImageView.sourceBitmap, 0));

		settings().putBoolean("PsPlay.KEY_HIGH_SPEED_PREVIEW", true).commit();
		// pause and resume make the activity reread the setting; the refresh click then fetches a
		// JPEG.
		controller.pause().resume();
		Bitmap pixmap = PreviewImageView.sourceBitmap;
		preview.findViewById(R.id.imagebutton_refresh).performClick();
		waitFor("the JPEG", () -> PreviewImageView.sourceBitmap != pixmap && PreviewImageView.sourceBitmap != null
				&& !preview.loadingDialog.isShowing());
		Bitmap jpeg = PreviewImageView.sourceBitmap;
		assertEquals(40, jpeg.getWidth());
		// Pixel (5, 15) lies in the green half, which survives compression within 40 per channel;
		// the one-pixel checkerboard does not.
		assertTrue(near(0x00FF00, jpeg.getPixel(5, 15), 40));
		assertFalse(sameAs(picture, jpeg, 40)); // lossy: the checkerboard blurs
	}

	@Test
	public void withNoAnswerForThirtySecondsTheRefreshFailedDialogNamesTheHost() {
		PreviewActivity preview = PreviewSession.start().get();
		// standIn stops answering, so the refresh that follows gets no reply.
		PreviewSession.standIn.stop();
		preview.findViewById(R.id.imagebutton_refresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(preview.loadingDialog.isShowing());
		// Rather than waiting 30 s, the test checks the delay and runs RefreshTimeoutTask itself.
		assertEquals(30000, PreviewActivity.refreshDelayMs);

		new RefreshTimeoutTask(preview).run(); // what the refresh timer runs after those 30 s
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(preview.loadingDialog.isShowing());
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing());
		// The failure message is the string resource with the host filled in.
		assertEquals(preview.getString(R.string.tips_server_connecting_has_been_disconnect, PreviewSession.HOST),
				((TextView) failed.findViewById(R.id.textview_message)).getText().toString());
		failed.findViewById(R.id.button_public).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(failed.isShowing());
		// Dismissing also clears refreshFailedShowing, which PreviewSession.stop would otherwise
		// reset between tests.
		assertFalse(PreviewActivity.refreshFailedShowing);
	}

	@Test
	public void changedDocumentIsFetchedOnlyWithAutoRefreshButTheRefreshButtonAlwaysFetches() throws Exception {
		ActivityController<PreviewActivity> controller = PreviewSession.start();
		PreviewActivity preview = controller.get();
		// With the settings as they start, a changed file alone brings the new picture.
		PreviewSession.show(solid(0x0000FF));
		waitFor("the changed image", () -> isShown(preview, Color.BLUE));

		settings().putBoolean("PsPlay.KEY_AUTO_REFRESH", false).commit();
		controller.pause().resume();
		PreviewSession.show(solid(0x00FF00));
		// 800 ms spans several of standIn's 100 ms file checks, so a fetch would have shown by
		// then if auto refresh were still on.
		long end = System.currentTimeMillis() + 800; // the stand-in looks at the file every 100 ms
		waitFor("a while", () -> System.currentTimeMillis() > end);
		assertTrue(isShown(preview, Color.BLUE));

		// The button fetches even with auto refresh off.
		preview.findViewById(R.id.imagebutton_refresh).performClick();
		waitFor("the refreshed image", () -> isShown(preview, Color.GREEN));
	}

	@Test
	public void anotherHostMessageShowsAsShortTipThenRefreshes() throws Exception {
		PreviewActivity preview = PreviewSession.start().get();
		// Bytes that are not an image make standIn send an error, which the preview shows as a
		// short tip with that text.
		Files.write(PreviewSession.image.toPath(), "not an image".getBytes());
		waitFor("the tip", () -> ShadowDialog.getLatestDialog() instanceof MessageTipsDialog);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("Error:cannot read " + PreviewSession.image.getName(),
				((TextView) tip.findViewById(R.id.textview_message)).getText().toString());
		// refreshStartedAt rising past its value at the tip shows that a refresh began after the
		// tip.
		long shownAt = PreviewActivity.refreshStartedAt;
		waitFor("the tip to go and a refresh", () -> !tip.isShowing() && PreviewActivity.refreshStartedAt > shownAt);
	}

	@Test
	public void actualSizeFitScreenPinchAndDragMoveTheImage() {
		PreviewActivity preview = PreviewSession.start().get();
		// Actual size sets the matrix scale (values[0]) to 1; fit screen then scales the 40 x 30
		// image up.
		preview.findViewById(R.id.imagebutton_realsize).performClick();
		assertEquals(1f, values(preview)[0], 0.001f);
		preview.findViewById(R.id.imagebutton_fullscreen).performClick();
		float fit = values(preview)[0];
		assertTrue(fit > 1f); // 40 x 30 pixels fill the screen's width

		// later() idles a second first, so these touches are not read as a double tap with earlier
		// ones.
		long down = later();
		touch(preview, down, MotionEvent.ACTION_DOWN, 100, 200);
		// A second finger goes down at (200, 200), then the fingers spread from 100 px apart to
		// 140 px apart, which zooms in.
		touch(preview, down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200,
				200, 200);
		touch(preview, down, MotionEvent.ACTION_MOVE, 80, 200, 220, 200);
		touch(preview, down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 200,
				220, 200);
		touch(preview, down, MotionEvent.ACTION_UP, 80, 200);
		float[] pinched = values(preview);
		assertTrue(pinched[0] > fit);

		// A one-finger move of (+10, +30) shifts the translations values[2] and values[5] by
		// exactly that.
		down = later();
		touch(preview, down, MotionEvent.ACTION_DOWN, 100, 200);
		touch(preview, down, MotionEvent.ACTION_MOVE, 110, 230);
		touch(preview, down, MotionEvent.ACTION_UP, 110, 230);
		float[] dragged = values(preview);
		assertEquals(pinched[2] + 10, dragged[2], 0.01f);
		assertEquals(pinched[5] + 30, dragged[5], 0.01f);
		// Neither the pinch nor the drag opened the menu, as a tap would.
		assertEquals(View.INVISIBLE, preview.disconnectRefreshLayout.getVisibility()); // no menu
	}

	@Test
	public void tapTogglesTheMenuAndMoreOpensTheSubmenu() {
		PreviewActivity preview = PreviewSession.start().get();
		// A tap shows the menu with the short bar (menuGlobalPushedLayout) visible and the full
		// bar hidden.
		tap(preview);
		waitFor("the menu", () -> preview.disconnectRefreshLayout.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, preview.menuGlobalPushedLayout.getVisibility());
		assertEquals(View.INVISIBLE, preview.menuGlobalLayout.getVisibility());

		preview.findViewById(R.id.imagebutton_more_pushed).performClick();
		// The switch between bars is animated, so the looper runs a second past the click before
		// the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, preview.menuGlobalLayout.getVisibility());
		assertEquals(View.INVISIBLE, preview.menuGlobalPushedLayout.getVisibility());
		assertTrue(preview.findViewById(R.id.imagebutton_wechat).isShown());
		preview.findViewById(R.id.imagebutton_more).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, preview.menuGlobalLayout.getVisibility());
		assertEquals(View.VISIBLE, preview.menuGlobalPushedLayout.getVisibility());

		tap(preview);
		waitFor("the menu to hide", () -> preview.disconnectRefreshLayout.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void captureFlashesKeepsTenInHistorySavesAJpegAndTellsOnlyAFailedSave() throws Exception {
		// Ten existing snapshots, so the capture must drop one. The names differ in their minute
		// digit, so all ten are distinct even where the day repeats.
		String[] old = new String[10];
		for (int i = 0; i < 10; i++) {
			old[i] = "2020-01-0" + (i % 9 + 1) + " 1:0" + i + ":00 AM";
		}
		HistorySnapshots.write(old);
		PreviewActivity preview = PreviewSession.start().get();
		File folder = new File(Environment.getExternalStorageDirectory(), "Ps Play");
		// Set after start, so external storage counts as mounted for the captures; the "Ps Play"
		// folder under it receives the JPEG copies.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card, as on a device

		// capture returns whether the overlay was showing with an animation 50 ms after release.
		assertTrue(capture(preview)); // the flash
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, preview.splashOverlay.getVisibility());
		File[] files = PsPlayApplication.getInstance().getFilesDir().listFiles();
		// Still ten files: the new snapshot was added and old[0], the one with the earliest
		// modification time, was removed.
		assertEquals(10, files.length);
		assertFalse(HistorySnapshots.file(old[0]).exists());
		assertEquals(1, folder.list().length);
		byte[] saved = Files.readAllBytes(folder.listFiles()[0].toPath());
		// 0xFF 0xD8 are the JPEG start-of-image bytes, and the bytes must also decode.
		assertTrue(BitmapFactory.decodeByteArray(saved, 0, saved.length) != null && saved[0] == (byte) 0xFF
				&& saved[1] == (byte) 0xD8); // a JPEG
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MessageTipsDialog));
		assertEquals(preview.getResources().getColor(R.color.ic_menu_text_color),
				preview.captureLabel.getCurrentTextColor()); // icon idle again
		List<Intent> sent = shadowOf(PsPlayApplication.getInstance()).getBroadcastIntents();
		// The last broadcast asks the media scanner to pick up the saved file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		// The capture must leave the drawing cache unrecycled.
		assertFalse(preview.mainView.getDrawingCache().isRecycled()); // the view draws on from its cache

		// A second capture within the same second would reuse the name and leave one file, so the
		// test waits for the next second.
		long second = System.currentTimeMillis() / 1000; // saved files are named to the second
		waitFor("the next second", () -> System.currentTimeMillis() / 1000 > second);
		assertTrue(capture(preview));
		assertEquals(2, folder.list().length);

		// With storage unmounted the capture still flashes, but a tip reports the failed save and
		// names the folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertTrue(capture(preview));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof MessageTipsDialog && tip.isShowing());
		assertEquals(preview.getString(R.string.message_tips_capture_completed_but_save_to_sd_failed, "Ps Play"),
				((TextView) tip.findViewById(R.id.textview_message)).getText().toString());
	}

	@Test
	public void backAsksBeforeDisconnectingAndTheDisconnectButtonDoesNot() {
		ActivityController<PreviewActivity> controller = PreviewSession.start();
		PreviewActivity preview = controller.get();
		// Back opens a dialog whose message is the host. Its negative button keeps the preview
		// open and clears disconnectDialogShowing.
		preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(PreviewSession.HOST, ((TextView) ask.findViewById(R.id.textview_message)).getText().toString());
		ask.findViewById(R.id.button_negative).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(PreviewActivity.disconnectDialogShowing);
		assertFalse(preview.isFinishing());

		preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask = ShadowDialog.getLatestDialog();
		// Confirming finishes the activity. After destroy, sendJavaScript on the processor returns
		// -1.
		ask.findViewById(R.id.button_positive).performClick();
		assertTrue(preview.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(-1, PreviewSession.engine.getMessageProcessor().sendJavaScript("1;"));

		controller = PreviewSession.start();
		preview = controller.get();
		// The disconnect button finishes at once: the count of shown dialogs does not change.
		int dialogs = ShadowDialog.getShownDialogs().size();
		preview.findViewById(R.id.imagebutton_disconnect).performClick();
		assertTrue(preview.isFinishing());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		controller.pause().stop().destroy();
		assertEquals(-1, PreviewSession.engine.getMessageProcessor().sendJavaScript("1;"));
	}

	/**
	 * An editor on the same preferences file the activity reads. Callers commit, so values are
	 * stored before the next step.
	 */
	private static android.content.SharedPreferences.Editor settings() {
		return PsPlayApplication.getInstance().getSharedPreferences("PsPlay", Context.MODE_PRIVATE).edit();
	}

	private static BufferedImage solid(int rgb) {
		BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 40; x++) {
				picture.setRGB(x, y, rgb);
			}
		}
		return picture;
	}

	/**
	 * Samples the image centre and also requires the loading dialog to be gone, so a half-finished
	 * refresh does not count.
	 */
	private static boolean isShown(PreviewActivity preview, int color) {
		Bitmap shown = PreviewImageView.sourceBitmap;
		return shown != null && !preview.loadingDialog.isShowing() && near(color, shown.getPixel(20, 15), 40);
	}

	/**
	 * Compares every pixel of picture with the same position in bitmap, so the bitmap must be at
	 * least as large.
	 */
	private static boolean sameAs(BufferedImage picture, Bitmap bitmap, int tolerance) {
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				if (!near(picture.getRGB(x, y), bitmap.getPixel(x, y), tolerance)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Compares the three channels separately, each within tolerance, and ignores alpha; e.g.
	 * expected 0x00FF00 and actual 0x10F008 differ by 16, 15 and 8, so they pass at 40.
	 */
	private static boolean near(int expected, int actual, int tolerance) {
		return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
	}

	/** The shown image's matrix values. */
	private static float[] values(PreviewActivity preview) {
		float[] values = new float[9];
		// Index 0 is the x scale, and 2 and 5 are the x and y translation, as the tests read them.
		preview.mainView.getImageMatrix().getValues(values);
		return values;
	}

	/** A time a second after the last touch, so no touch reads as a double tap. */
	private static long later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return SystemClock.uptimeMillis();
	}

	private static void touch(PreviewActivity preview, long down, int action, float... xy) {
		// xy holds x, y pairs, one per finger, and pointer ids follow their order.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Every event of a gesture carries the same down time, with the current uptime as its
		// event time.
		preview.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties,
				coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private static void tap(PreviewActivity preview) {
		// Each tap waits a second first, so two taps in a row toggle twice instead of reading as a
		// double tap.
		long down = later();
		touch(preview, down, MotionEvent.ACTION_DOWN, 150, 250);
		touch(preview, down, MotionEvent.ACTION_UP, 150, 250);
	}

	/**
	 * Touches and releases the capture icon as a finger does and waits until the icon is idle.
	 * Returns whether the screen flashed (the overlay shown with its fade as the icon is released).
	 */
	private static boolean capture(PreviewActivity preview) {
		long down = SystemClock.uptimeMillis();
		View icon = preview.captureButton;
		// Down and up carry the same time, so the release follows the press at once.
		icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 5, 5, 0));
		boolean[] flashed = { false };
		// The flash is only visible while it animates, so a check is queued on the main looper;
		// the one-element array lets the lambda report back.
		new Handler(Looper.getMainLooper()).postDelayed(() -> flashed[0] = preview.splashOverlay.isShown()
				&& preview.splashOverlay.getAnimation() != null, 50); // right after the icon's own 50 ms task
		// The extra 50 ms after captureFinished lets the queued check run if the wait ended before
		// it.
		waitFor("the capture", () -> preview.captureFinished);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return flashed[0];
	}
}
