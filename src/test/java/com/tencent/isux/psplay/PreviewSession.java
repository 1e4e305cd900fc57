/*
 * Builds and tears down the static session the preview tests share. open writes the image file,
 * starts the PhotoshopStandIn on it, connects a ConnectingEngine and hands that engine to
 * ConnectionListActivity before PreviewActivity is built. start does this with a red picture and
 * waits until it shows. All state is static, so stop must run between tests. waitFor is how every
 * wait drives the main looper while the app's threads work.
 */
package com.tencent.isux.psplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.isux.psplay.components.PreviewImageView;
import com.tencent.isux.psplay.core.PsServer;
import com.tencent.isux.psplay.session.ConnectingEngine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import photoshop.PhotoshopStandIn;

/**
 * A preview session as the connection list opens it: the Photoshop stand-in (stubs/photoshop)
 * listens on 127.0.0.1 with an image file, a ConnectingEngine connects to it with the password,
 * and PreviewActivity is started on that connection. Tests call stop() when done; start() also
 * ends the session before it.
 */
final class PreviewSession {

	static final String HOST = "127.0.0.1";
	static final String PASSWORD = "secret1";

	static PhotoshopStandIn standIn = null;
	static ConnectingEngine engine = null;
	static File image = null;
	/**
	 * Starts at a fixed base and grows by 2000 ms per show, so each replacement has a later
	 * modification time than the last.
	 */
	private static long modified = 1700000000000L;

	/** A session on a red image, once the preview shows it. */
	static ActivityController<PreviewActivity> start() {
		BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 40; x++) {
				red.setRGB(x, y, 0xFF0000);
			}
		}
		// open does not wait for the picture, so start waits for a bitmap and for the loading
		// dialog to close.
		final ActivityController<PreviewActivity> controller = open(red);
		waitFor("the image to show", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return PreviewImageView.sourceBitmap != null && !controller.get().loadingDialog.isShowing();
			}
		});
		// the screen draws the frame (Robolectric has no screen to do it)
		PreviewImageView view = controller.get().mainView;
		// The canvas is sized to the view, so the view draws once as it would on a screen.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return controller;
	}

	/** Connects to a stand-in showing this picture and starts the preview; does not wait for it. */
	static ActivityController<PreviewActivity> open(BufferedImage picture) {
		// Ends any earlier session first, so only one standIn holds the port.
		stop();
		try {
			image = File.createTempFile("document", ".png");
			// The temp file is removed when the JVM exits, even if a test leaves it behind.
			image.deleteOnExit();
			show(picture);
			standIn = new PhotoshopStandIn(HOST, PASSWORD, image);
			// the port is the app's own; another test run on this machine may hold it a while
			for (long end = System.currentTimeMillis() + 120000;; Thread.sleep(200)) {
				try {
					standIn.start();
					break;
				} catch (java.net.BindException busy) {
					if (System.currentTimeMillis() > end) {
						throw busy;
					}
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Holds the first message code the engine sends to the main-thread handler; 0 means no
		// message yet.
		final int[] outcome = { 0 };
		engine = new ConnectingEngine();
		engine.setMessageHandler(new Handler(Looper.getMainLooper(), new Handler.Callback() {
			public boolean handleMessage(Message message) {
				outcome[0] = message.what;
				return true;
			}
		}));
		PsServer server = new PsServer();
		server.address = HOST;
		server.password = PASSWORD;
		engine.setServer(server);
		engine.start();
		waitFor("the connection", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return outcome[0] != 0;
			}
		});
		assertEquals("8742 connected, 8743 failed", 8742, outcome[0]);
		// PreviewActivity takes its connection from this static field, so it is set before the
		// activity is built.
		ConnectionListActivity.connectingEngine = engine;
		return Robolectric.buildActivity(PreviewActivity.class).setup();
	}

	/** Replaces the image file at once (a new modification time), as an editor saving it. */
	static void show(BufferedImage picture) throws Exception {
		// Writing a side file and moving it over with ATOMIC_MOVE means a reader never sees a
		// half-written image. The modification time is set before the move.
		File next = new File(image.getPath() + ".new");
		ImageIO.write(picture, "png", next);
		modified += 2000;
		next.setLastModified(modified);
		Files.move(next.toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.ATOMIC_MOVE);
	}

	/** Ends the session and the stand-in; the preview's shared state starts afresh. */
	static void stop() {
		// stopProcessing ends the connection the preview used, if a processor exists.
		if (engine != null && engine.getMessageProcessor() != null) {
			engine.getMessageProcessor().stopProcessing();
		}
		// The timer is cancelled and cleared, so no refresh from this session fires in the next.
		if (PreviewActivity.refreshTimer != null) {
			PreviewActivity.refreshTimer.cancel();
			PreviewActivity.refreshTimer = null;
		}
		if (standIn != null) {
			standIn.stop();
		}
		engine = null;
		standIn = null;
		// These statics outlive the activity, so each is reset; a dialog flag left true would
		// carry into the next test's preview.
		PreviewActivity.hasInitialized = false;
		PreviewActivity.isMenuOpen = false;
		PreviewActivity.refreshTipsShowing = false;
		PreviewActivity.refreshFailedShowing = false;
		PreviewActivity.disconnectDialogShowing = false;
		PreviewActivity.wechatDialogShowing = false;
	}

	/** Runs the main looper until the condition holds; the app's own threads run meanwhile. */
	static void waitFor(String what, BooleanSupplier condition) {
		// Wall-clock time bounds the wait because the app's own threads run on real time; 20 s
		// without the condition fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited 20 s for " + what);
			}
			try {
				// A short sleep gives the app's threads time between idles.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private PreviewSession() {
	}
}
