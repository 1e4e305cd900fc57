/*
 * Drives the connection list and its add and password screens under Robolectric, with the real
 * HistoryDatabaseAdapter and real sockets on the loopback address. setUp clears the process-wide
 * state the app keeps and turns wifi on; each test seeds rows with save, calls start, then acts
 * through tap, longPress and the dialogs. Connections finish on background threads, so waitFor
 * polls while idling the main looper, letting the messages those threads post reach the list.
 * tearDown stops any engine, the peer from startStandIn and the silent socket, so nothing carries
 * into the next test.
 */
package com.tencent.isux.psplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.isux.psplay.components.CustomListView;
import com.tencent.isux.psplay.components.ProgressView;
import com.tencent.isux.psplay.core.NetworkChecker;
import com.tencent.isux.psplay.database.HistoryDatabaseAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import photoshop.PhotoshopStandIn;

/**
 * The connection list as the app starts it; connections go to the Photoshop stand-in on
 * 127.0.0.1, or to the app's port there with nothing listening.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionListActivityTest {

	/**
	 * Loopback address shared by the peer from startStandIn and by the silent socket.
	 */
	private static final String HOST = "127.0.0.1";
	/**
	 * Stored with every seeded row and also given to the peer, so saved hosts carry the password
	 * it accepts.
	 */
	private static final String PASSWORD = "secret1";
	/**
	 * Seeded last-connection time; tests compare against it to tell a seeded time from one the app
	 * wrote itself.
	 */
	private static final String TIME = "2026/01/02 3:04 PM";

	private PhotoshopStandIn standIn = null;
	/**
	 * Opened by listenSilently; tearDown closes it so port 49494 is free for a later
	 * assertNothingListens.
	 */
	private ServerSocket silent = null;
	private ConnectionListActivity list;

	@Before
	public void setUp() throws Exception {
		// The app keeps these per process; each test has a new application.
		setStatic(NetworkChecker.class, "connectivityManager", null);
		// Loaded by name and set by reflection, so a renamed field makes getDeclaredField throw
		// and fails every test in setUp.
		setStatic(Class.forName("com.tencent.isux.psplay.database.ConnectionListDbHelper"), "instance", null);
		// Engines and flags left over from an earlier test would change what a tap or a delete
		// does.
		ConnectionListActivity.connectingEngine = null;
		ConnectionListActivity.activeEngine = null;
		ConnectionListActivity.delayThread = null;
		ConnectionListActivity.reconnectAfterLongPress = false;
		ConnectionListActivity.reconnectAfterUpdate = false;
		ConnectionListActivity.disconnectPending = false;
		wifi(true);
	}

	@After
	public void tearDown() throws Exception {
		// Aborting the engine and stopping its message processor keeps a background connection
		// from posting into the next test.
		if (ConnectionListActivity.connectingEngine != null) {
			ConnectionListActivity.connectingEngine.abort();
			if (ConnectionListActivity.connectingEngine.getMessageProcessor() != null) {
				ConnectionListActivity.connectingEngine.getMessageProcessor().stopProcessing();
			}
		}
		if (standIn != null) {
			standIn.stop();
		}
		if (silent != null) {
			silent.close();
		}
	}

	@Test
	public void listsSavedHostsInHistoryOrder() {
		save(null, "10.0.0.9", null);
		save("Studio", "10.0.0.7", TIME);
		save(null, "10.0.0.10", null);
		start();
		assertEquals(3, list.serverListView.getChildCount());
		assertRow(0, "Studio", R.string.textview_text_have_connected);
		// Compared only up to the minutes and the space after them.
		assertTrue(text(0, R.id.textview_lastConnectedTime).startsWith("2026/01/02 3:04 "));
		assertRow(1, "10.0.0.10", R.string.textview_text_have_never_connected);
		assertEquals("", text(1, R.id.textview_lastConnectedTime));
		assertRow(2, "10.0.0.9", R.string.textview_text_have_never_connected);
	}

	@Test
	public void withoutWifiTheNoteShowsUntilWifiConnects() {
		save(null, "10.0.0.9", TIME);
		wifi(false);
		start();
		assertEquals(View.GONE, list.serverListView.getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.textview_no_wifi).getVisibility());

		wifi(true);
		// The receiver runs only once idle pumps the main looper; the shadow manager already
		// reports wifi as connected.
		list.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.VISIBLE, list.serverListView.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.textview_no_wifi).getVisibility());
	}

	@Test
	public void addSavesTheNewHostAndConnectsToIt() throws Exception {
		// The peer is up before the list starts, so the connection made after the add finds it
		// listening.
		startStandIn();
		start();
		list.findViewById(R.id.button_add_connection).performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(NewConnectionActivity.class.getName(), opened.getComponent().getClassName());

		NewConnectionActivity add = Robolectric.buildActivity(NewConnectionActivity.class, opened).setup().get();
		add.serverNameView.setText(HOST);
		add.passwordView.setText(PASSWORD);
		add.findViewById(R.id.button_new_connection_sure_and_commit).performClick();
		assertTrue(add.isFinishing());
		// Hands the add screen's result to the list as onActivityResult would, and idle lets the
		// list save the host and start connecting.
		shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		idle();

		assertEquals(PASSWORD, record(HOST));
		// The new host is row 0, and its spinner is already turning before any preview opens.
		assertTrue(spinner(0).isRunning());
		awaitPreview();
		assertEquals(list.getString(R.string.textview_text_have_connected), text(0, R.id.textview_connectedOrNot));
	}

	@Test
	public void newConnectionChecksShowTheirDialogsAndReturnToTheField() {
		NewConnectionActivity add = Robolectric.buildActivity(NewConnectionActivity.class).setup().get();
		// Each case gives server text, password and the expected code. The code picks the message
		// and the field: below 2 the server field, otherwise the password field. For example
		// "1.2.3" gives code 1, so message error_msg__cn_01 and focus on the server field.
		String[][] cases = { { "", PASSWORD, "0" }, { "1.2.3", PASSWORD, "1" }, { "1.2.3.12345678901", PASSWORD, "1" }, { HOST, "", "2" },
				{ HOST, "12345", "3" } };
		int[] messages = { R.string.error_msg__cn_00, R.string.error_msg__cn_01, R.string.error_msg__cn_02,
				R.string.error_msg__cn_03 };
		for (String[] c : cases) {
			add.serverNameView.setText(c[0]);
			add.passwordView.setText(c[1]);
			add.findViewById(R.id.button_new_connection_sure_and_commit).performClick();
			int code = Integer.parseInt(c[2]);
			TextView field = code < 2 ? add.serverNameView : add.passwordView;
			assertEquals(add.getString(messages[code]), closeDialog());
			assertTrue(c[2], field.isFocused());
			// The offending field must get focus and be emptied, and the screen stays open for
			// another try.
			assertEquals(c[2], "", field.getText().toString());
			assertFalse(add.isFinishing());
		}
	}

	@Test
	public void tappingAConnectedHostConnectsSavesTheTimeAndOpensThePreview() throws Exception {
		save(null, HOST, TIME);
		startStandIn();
		start();
		tap(0);
		assertTrue(spinner(0).isRunning());
		assertEquals(HOST, ConnectionListActivity.connectingEngine.getServer().address);
		awaitPreview();
		assertFalse(spinner(0).isRunning());
		String shown = text(0, R.id.textview_lastConnectedTime);
		// The shown time differs from the seeded one and equals what the database now holds, so a
		// fresh time was written.
		assertFalse(shown.equals(TIME));
		assertEquals(shown, lastTime(HOST));
		assertFalse(row(0).hasExplicitFocusable()); // the row with its tick still takes a tap
	}

	@Test
	public void aFailedConnectionShowsItsDialogAndStopsTheSpinner() throws Exception {
		// Nothing listens on port 49494, so the connection is refused and the failure path runs.
		assertNothingListens();
		save(null, HOST, TIME);
		start();
		tap(0);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(list.getString(R.string.tips_connect_failed, HOST), closeDialog());
		assertFalse(spinner(0).isRunning());
		// The clicked position is cleared back to -1 and no screen opens.
		assertEquals(-1, list.serverListView.get_pos_lastClickedItem());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aNeverConnectedHostAsksItsPasswordThenConnects() throws Exception {
		save(null, HOST, null);
		startStandIn();
		start();
		tap(0);
		// A host saved without a time is treated as never connected, so the tap starts
		// UpdateConnectionActivity for a result with request code 42405 instead of connecting.
		assertEquals(42405, shadowOf(list).getNextStartedActivityForResult().requestCode);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(UpdateConnectionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(HOST, opened.getStringExtra("PsServer_ServerNameOrIPAddress"));

		UpdateConnectionActivity update = Robolectric.buildActivity(UpdateConnectionActivity.class, opened).setup().get();
		// An empty password gives error_msg__cn_02 and a five-character one gives
		// error_msg__cn_03; each time focus returns to the password field.
		String[] wrong = { "", "12345" };
		int[] messages = { R.string.error_msg__cn_02, R.string.error_msg__cn_03 };
		for (int i = 0; i < wrong.length; i++) {
			update.passwordView.setText(wrong[i]);
			update.findViewById(R.id.button_new_connection_sure_and_commit).performClick();
			assertEquals(update.getString(messages[i]), closeDialog());
			assertTrue(update.passwordView.isFocused());
			assertFalse(update.isFinishing());
		}
		update.passwordView.setText(PASSWORD);
		update.findViewById(R.id.button_new_connection_sure_and_commit).performClick();
		shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(update).getResultIntent());
		idle();
		assertEquals(PASSWORD, record(HOST));
		awaitPreview();
		assertEquals(lastTime(HOST), text(0, R.id.textview_lastConnectedTime));
	}

	@Test
	public void longPressDeletesAfterAskingAndATouchElsewhereHidesTheButton() {
		save(null, "10.0.0.9", TIME);
		save(null, "10.0.0.8", null);
		start();
		longPress(1);
		assertEquals(View.VISIBLE, deleteButton(1).getVisibility());
		touchBelowTheRows();
		// Hidden as INVISIBLE rather than GONE, so the row keeps its space.
		assertEquals(View.INVISIBLE, deleteButton(1).getVisibility());

		longPress(1);
		deleteButton(1).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.tips_delete_connection, "10.0.0.8"), dialogText(ask, R.id.textview_message));
		// Confirming removes the database row and the list row, and resets the long-pressed
		// position to -1.
		ask.findViewById(R.id.button_positive).performClick();
		idle();
		assertNull(record("10.0.0.8"));
		assertEquals(1, list.serverListView.getChildCount());
		assertEquals(-1, list.serverListView.get_pos_lastLongClickedItem());
	}

	@Test
	public void optionsMenuOpensAboutAndSettingsAndBackLeaves() {
		start();
		shadowOf(list).clickMenuItem(R.id.option_menu_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		shadowOf(list).clickMenuItem(R.id.option_menu_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}

	/** ConnectionListMessageHandler keeps the clicked row in step with a deleted long-pressed row. */
	@Test
	public void deleteKeepsTheClickedPositionInStep() {
		for (int i = 0; i < 4; i++) {
			save(null, "10.0.0." + i, TIME);
		}
		start();
		CustomListView rows = list.serverListView;
		// deleted before the clicked row: it moves up one
		rows.set_pos_lastClickedItem(2);
		rows.set_pos_lastLongClickedItem(0);
		confirmDelete();
		assertEquals(1, rows.get_pos_lastClickedItem());
		assertEquals(-1, rows.get_pos_lastLongClickedItem());
		// deleted after it: it stays
		rows.set_pos_lastLongClickedItem(2);
		confirmDelete();
		assertEquals(1, rows.get_pos_lastClickedItem());
		// the clicked row itself: none is clicked
		rows.set_pos_lastLongClickedItem(1);
		confirmDelete();
		assertEquals(-1, rows.get_pos_lastClickedItem());
		assertEquals(1, rows.getChildCount());
		// no long-pressed row: nothing is deleted and nothing reset
		rows.set_pos_lastClickedItem(0);
		// The previous delete left no long-pressed row, so this confirm removes nothing.
		confirmDelete();
		assertEquals(1, rows.getChildCount());
		assertEquals(0, rows.get_pos_lastClickedItem());
	}

	@Test
	public void abortWhileConnecting() throws Exception {
		assertNothingListens();
		// The silent socket accepts but never answers, so the engine stays connecting long enough
		// to be aborted.
		listenSilently();
		save(null, HOST, TIME);
		start();
		tap(0);
		waitFor(() -> ConnectionListActivity.connectingEngine.isConnecting());
		// a tap on the spinning row aborts
		tap(0);
		assertFalse(spinner(0).isRunning());
		// Waiting 300 ms after the socket closes gives a late failure time to surface; the abort
		// must still show no dialog and open no screen.
		silent.close();
		Thread.sleep(300);
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(list).getNextStartedActivity());

		// a long press on the connecting row aborts it; cancelling the delete connects again
		listenSilently();
		tap(0);
		waitFor(() -> ConnectionListActivity.connectingEngine.isConnecting());
		Object first = ConnectionListActivity.connectingEngine;
		longPress(0);
		// Long-pressing the connecting row aborts it and sets the flag asking for a reconnect if
		// the delete is not carried out.
		assertTrue(ConnectionListActivity.reconnectAfterLongPress);
		deleteButton(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
		idle();
		assertFalse(ConnectionListActivity.reconnectAfterLongPress);
		assertNotNull(record(HOST));
		// Cancelling clears the flag, keeps the record and connects again with a new engine
		// object.
		assertFalse(first == ConnectionListActivity.connectingEngine);
	}

	@Test
	public void aDeleteThatFailsSaysSoAndKeepsTheRow() {
		save(null, "10.0.0.9", TIME);
		start();
		longPress(0);
		// The record is removed behind the list's back, so the row stays shown and the list's own
		// delete then fails.
		new HistoryDatabaseAdapter().deleteRecord(null, "10.0.0.9");
		deleteButton(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		idle();
		assertEquals(list.getString(R.string.tips_delete_connection_failed, "10.0.0.9"), closeDialog());
		assertEquals(1, list.serverListView.getChildCount());
	}

	// ---- helpers

	private void start() {
		list = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		// long enough for the list's layout pass
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void wifi(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Sets both the detailed and the plain state of the TYPE_WIFI entry, so either kind of
		// check sees the same answer.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private static void save(String name, String address, String time) {
		// saveRecord must return 1, so a failed seed stops the test here rather than at a later
		// assertion.
		assertEquals(1, new HistoryDatabaseAdapter().saveRecord(name, address, PASSWORD, time));
	}

	/** The saved password of a host, or null when it is not saved. */
	private static String record(String address) {
		return column(address, "server_password");
	}

	private static String lastTime(String address) {
		return column(address, "last_connecting_time");
	}

	private static String column(String address, String name) {
		android.database.Cursor c = new HistoryDatabaseAdapter().queryByKey("server_ip", address);
		// A null cursor means the address has no row, so record and lastTime return null.
		if (c == null) {
			return null;
		}
		String value = c.getString(c.getColumnIndex(name));
		c.close();
		return value;
	}

	private void startStandIn() throws Exception {
		// A blank 8 by 6 PNG in a temp file, removed when the JVM exits, is handed to the peer
		// together with HOST and PASSWORD.
		File image = File.createTempFile("document", ".png");
		image.deleteOnExit();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", image);
		standIn = new PhotoshopStandIn(HOST, PASSWORD, image);
		standIn.start();
	}

	/** Accepts connections on the app's port and never answers. */
	private void listenSilently() throws Exception {
		silent = new ServerSocket();
		// Address reuse lets abortWhileConnecting bind the port again right after closing it; the
		// backlog of 4 caps queued connections.
		silent.setReuseAddress(true);
		silent.bind(new InetSocketAddress(HOST, 49494), 4);
	}

	private static void assertNothingListens() {
		// Connecting must throw IOException; the AssertionError from fail is not caught, so a
		// listener on the port fails the test.
		try (Socket socket = new Socket(HOST, 49494)) {
			fail("something listens on " + HOST + ":49494");
		} catch (java.io.IOException expected) {
		}
	}

	private View row(int position) {
		// getChildAt counts from the first visible row, so it matches the list position only while
		// the list sits at its top, as it does with these few rows.
		return list.serverListView.getChildAt(position);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private ProgressView spinner(int position) {
		return (ProgressView) row(position).findViewById(R.id.progress_view);
	}

	private View deleteButton(int position) {
		return row(position).findViewById(R.id.button_icon_del_connection);
	}

	private void assertRow(int position, String name, int connected) {
		assertEquals(name, text(position, R.id.textview_serverName_or_IpAddress));
		assertEquals(list.getString(connected), text(position, R.id.textview_connectedOrNot));
	}

	private void tap(int position) {
		// The position doubles as the row id, and idle runs whatever the click posted.
		list.serverListView.performItemClick(row(position), position, position);
		idle();
	}

	private void longPress(int position) {
		list.serverListView.getOnItemLongClickListener().onItemLongClick(list.serverListView, row(position),
				position, position);
		idle();
	}

	private void touchBelowTheRows() {
		// The list's last pixel row lies below the entries while they do not fill it; DOWN then UP
		// are sent there at x = 1.
		float y = list.serverListView.getHeight() - 1;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, 1, y, 0);
			list.serverListView.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private void confirmDelete() {
		Message message = new Message();
		// Sent through uiHandler as the confirmed delete of the long-pressed row, as the delete
		// test shows; idle then runs it.
		message.what = 4370;
		list.uiHandler.sendMessage(message);
		idle();
	}

	private void awaitPreview() throws Exception {
		// peek leaves the intent in place while polling; the get below removes it and checks that
		// it opens PreviewActivity.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(PreviewActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Reads the latest dialog's message and presses its only button. */
	private static String closeDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String message = dialogText(dialog, R.id.textview_message);
		// button_public is pressed as the single button, and after idle the dialog must be closed.
		dialog.findViewById(R.id.button_public).performClick();
		idle();
		assertFalse(dialog.isShowing());
		return message;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for up to 10 s, idling the main looper between checks so work posted
		// by background threads runs; past the deadline, fail ends the test.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}
}
