/*
 * Shares the image the preview shows, both through the WeChat button and by e-mail, with
 * PreviewSession driving PreviewActivity. Without WeChat the button shows a dialog. With WeChat it
 * sends a request intent, and once WXEntryActivity has recorded an asked transaction it sends a
 * response instead. assertShownPreviewSaved checks that every shared path is a JPEG in
 * cacheDir/JPEGCache with a red centre. PreviewActivity keeps static fields that outlive one
 * activity and one test, so @Before and @After reset them. The rest calls createThumbnail by
 * reflection, HistoryDataProvider's cache save and AppUtils.readBitmapFromPath directly.
 */
package com.tencent.isux.psplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import com.tencent.isux.psplay.components.HistoryDataProvider;
import com.tencent.isux.psplay.components.ImageFormat;
import com.tencent.isux.psplay.core.AppUtils;
import com.tencent.isux.psplay.wxapi.WXEntryActivity;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Sharing the shown preview by WeChat (its SDK stand-in in stubs/wechat) and by e-mail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@Before
	public void freshProcess() {
		PreviewActivity.snapshotHistory = null; // as in a new process: no provider yet
	}

	/**
	 * The statics outlive the test in the same JVM; a response still pending would turn the next
	 * test's WeChat click into an answer.
	 */
	@After
	public void endSession() {
		PreviewSession.stop();
		PreviewActivity.shouldSendResponseToWeChat = false;
		PreviewActivity.shareBundle = null;
	}

	@Test
	public void withoutWeChatTheDialogOffersTheWebsiteAndSurvivesRotation() {
		// Nothing is installed in Robolectric's package manager yet, so the click takes the
		// not-installed branch.
		ActivityController<PreviewActivity> controller = PreviewSession.start();
		controller.get().findViewById(R.id.imagebutton_wechat).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(controller.get().getString(R.string.tips_wechat_have_not_been_installed),
				((TextView) dialog.findViewById(R.id.textview_message)).getText().toString());

		// recreate destroys and rebuilds the activity: the dialog must be a new object yet still
		// showing, so it is restored with the activity.
		controller.recreate();
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
		// The negative button only dismisses; nothing is started.
		again.findViewById(R.id.button_negative).performClick();
		assertFalse(again.isShowing());

		// After recreate, controller.get() returns the new instance; views of the old one would
		// not react.
		PreviewActivity preview = controller.get();
		preview.findViewById(R.id.imagebutton_wechat).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		// The positive button opens the website string with ACTION_VIEW and closes the dialog.
		offer.findViewById(R.id.button_positive).performClick();
		Intent web = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse(preview.getString(R.string.wechat_official_website_url)), web.getData());
		assertFalse(offer.isShowing());
	}

	@Test
	public void withWeChatTheShownPreviewIsSentAndAnsweredWhenAsked() throws Exception {
		// A PackageInfo holding only the package name is enough for the shadow package manager to
		// report the app as installed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		ActivityController<PreviewActivity> controller = PreviewSession.start();
		PreviewActivity preview = controller.get();
		// It is installed after the activity starts, so the check happens at click time, not in
		// onCreate.
		shadowOf(preview.getPackageManager()).installPackage(wechat);

		preview.findViewById(R.id.imagebutton_wechat).performClick();
		Intent sent = shadowOf(preview).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("request", sent.getStringExtra("kind"));
		// A request's transaction starts with "img"; the answer later reuses the transaction it
		// was asked with.
		assertTrue(sent.getStringExtra("transaction").startsWith("img"));
		assertShownPreviewSaved(preview, sent.getStringExtra("imagePath"));
		byte[] thumb = sent.getByteArrayExtra("thumbData");
		Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		// The thumbnail must fit in 32 * 1024 bytes and be square.
		assertTrue(thumb.length <= 32 * 1024 && thumbnail.getWidth() == thumbnail.getHeight());
		String name = preview.getString(R.string.psplay_screenshot);
		// The title is the screenshot string followed by the saved file's name, and the
		// description is the string alone.
		assertEquals(name + new File(sent.getStringExtra("imagePath")).getName(), sent.getStringExtra("title"));
		assertEquals(name, sent.getStringExtra("description"));
		assertFalse(shadowOf(preview).isTaskMovedToBack());

		Intent asked = new Intent().putExtra("transaction", "asked-1"); // WeChat's request
		ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, asked);
		shadowOf(entry.get()).setIsTaskRoot(false); // the preview is open under it
		// With the preview beneath it, WXEntryActivity finishes at once and starts nothing; it
		// only records the transaction for the preview's next click.
		assertTrue(entry.create().get().isFinishing());
		assertNull(shadowOf(entry.get()).getNextStartedActivity());
		preview.findViewById(R.id.imagebutton_wechat).performClick();
		// That click answers with kind "response" and the asked transaction, moves the task back,
		// and clears both statics.
		Intent answer = shadowOf(preview).getNextStartedActivity();
		assertEquals("response", answer.getStringExtra("kind"));
		assertEquals("asked-1", answer.getStringExtra("transaction"));
		assertShownPreviewSaved(preview, answer.getStringExtra("imagePath"));
		assertTrue(shadowOf(preview).isTaskMovedToBack());
		assertFalse(PreviewActivity.shouldSendResponseToWeChat);
		assertNull(PreviewActivity.shareBundle);

		// As the root of its task, with no preview under it, WXEntryActivity starts SplashActivity
		// instead.
		WXEntryActivity alone = Robolectric.buildActivity(WXEntryActivity.class, asked).create().get();
		assertEquals(SplashActivity.class.getName(), shadowOf(alone).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emailAttachesTheShownPreviewWithSubjectAndSignature() throws Exception {
		PreviewActivity preview = PreviewSession.start().get();
		preview.findViewById(R.id.imagebutton_email).performClick();

		// The mail intent is wrapped in a chooser and is found under EXTRA_INTENT.
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(preview.getString(R.string.psplay_snapshot_screenshot), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body must name the device model, SDK and release.
		assertTrue(text, text.contains(Build.MODEL) && text.contains(Build.VERSION.SDK)
				&& text.contains(Build.VERSION.RELEASE));
		Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertShownPreviewSaved(preview, file.getPath());
	}

	@Test
	public void thumbnailStaysWithin32KbForOneTwoAndFourBytePixels() throws Exception {
		// createThumbnail is private and static, so invoke takes null as its target.
		Method createThumbnail = PreviewActivity.class.getDeclaredMethod("createThumbnail", Bitmap.class);
		createThumbnail.setAccessible(true);
		// A 400x300 source in one, two and four byte pixels: the config is kept, and the square
		// side must shrink to fit, e.g. at 4 bytes 90 * 90 * 4 = 32400 fits 32768 but 91 * 91 * 4
		// = 33124 does not.
		for (Bitmap.Config config : new Bitmap.Config[] { Bitmap.Config.ALPHA_8, Bitmap.Config.RGB_565,
				Bitmap.Config.ARGB_8888 }) {
			Bitmap thumb = (Bitmap) createThumbnail.invoke(null, Bitmap.createBitmap(400, 300, config));
			assertEquals(config, thumb.getConfig());
			assertEquals(thumb.getWidth(), thumb.getHeight());
			assertTrue(config + ": " + thumb.getByteCount(), thumb.getByteCount() <= 32 * 1024);
		}
	}

	@Test
	public void cacheFolderIsEmptiedBeforeEachSave() throws Exception {
		// The provider is a singleton; the first save fixes where the cache folder is.
		HistoryDataProvider history = HistoryDataProvider.getInstance();
		Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		assertTrue(history.saveAsJpegToCacheDir(image, ImageFormat.jpeg));
		File folder = new File(history.getCacheFilePath()).getParentFile();
		// A stray file and a non-empty subfolder are planted to see that the next save removes
		// both.
		assertTrue(new File(folder, "older.jpeg").createNewFile());
		assertTrue(new File(folder, "sub").mkdir() && new File(folder, "sub/inner.jpeg").createNewFile());

		assertTrue(history.saveAsJpegToCacheDir(image, ImageFormat.jpeg));
		// Only the one cache file may remain, and the subfolder with its contents is gone.
		assertArrayEquals(new String[] { history.getCacheFileName() }, folder.list());
	}

	@Test
	public void readingTheSavedShareBackLeavesItsFileClosed() throws Exception {
		HistoryDataProvider history = HistoryDataProvider.getInstance();
		assertTrue(history.saveAsJpegToCacheDir(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), ImageFormat.jpeg));
		// Canonical, so it compares with the resolved targets of the descriptor links.
		String saved = new File(history.getCacheFilePath()).getCanonicalPath();
		assertNotNull(AppUtils.readBitmapFromPath(saved));
		// /proc/self/fd holds one link per open descriptor; none resolving to the saved file means
		// readBitmapFromPath closed its stream.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(saved.equals(fd.getCanonicalPath()));
		}
	}

	/** The file is a JPEG in the cache folder holding what the preview shows. */
	private static void assertShownPreviewSaved(PreviewActivity preview, String path) throws Exception {
		File file = new File(path);
		// The file must sit straight in the JPEGCache folder under the activity's cache dir.
		assertEquals(new File(preview.getCacheDir(), "JPEGCache"), file.getParentFile());
		byte[] bytes = Files.readAllBytes(file.toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertTrue((bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8); // JPEG
		Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The centre pixel is checked with loose bounds, since JPEG compression shifts colours a
		// little.
		int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		assertTrue(Integer.toHexString(centre), Color.red(centre) > 200 && Color.green(centre) < 60
				&& Color.blue(centre) < 60); // the red image the session shows
	}
}
