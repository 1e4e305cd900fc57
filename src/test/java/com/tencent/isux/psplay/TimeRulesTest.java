/*
 * Checks how time text is reshaped for display. HistoryDataProvider turns snapshot file names into
 * titles, AppUtils.adjustAmPmSymbol swaps AM/PM symbols for the default locale's, and
 * ConnectionListAdapter shows a cursor's last connecting time. All output follows
 * Locale.getDefault, which is global to the JVM, so each test sets it and restoreLocale puts back
 * the value seen when the test instance was built.
 */
package com.tencent.isux.psplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.MatrixCursor;
import android.widget.TextView;

import com.tencent.isux.psplay.components.ConnectionListAdapter;
import com.tencent.isux.psplay.components.CustomListView;
import com.tencent.isux.psplay.components.HistoryDataProvider;
import com.tencent.isux.psplay.core.AppUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** History titles, AM/PM symbols and the connection list's last connected time. */
@RunWith(RobolectricTestRunner.class)
public class TimeRulesTest {
	/**
	 * JUnit builds a new instance per test, so this is the locale in force before each test
	 * changes it.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void historyNamesAreParsedAndOrderedNewestFirst() throws Exception {
		Locale.setDefault(Locale.US);
		// One name uses English AM, one is no time at all, and one uses the Chinese afternoon
		// symbol; all are parsed from the seconds-bearing file-name form.
		HistorySnapshots.write("2026-03-06 10:15:40 AM.png", "notes.png", "2026-03-05 9:07:02 下午.png");
		HistoryDataProvider provider = HistoryDataProvider.getInstance();
		provider.updateArrayListData();

		// Seconds are dropped and the symbol follows the US locale; a name that does not parse
		// yields the failure text rather than an exception.
		assertEquals("2026/03/05 9:07 PM", provider.getItemFileName(0));
		assertEquals("Get fileName failed!", provider.getItemFileName(1));
		assertEquals("2026/03/06 10:15 AM", provider.getItemFileName(2));
		// Titles are formatted when read, so changing the locale alters an item that is already
		// loaded.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		assertEquals("2026/03/06 10:15 上午", provider.getItemFileName(2));
	}

	@Test
	public void amPmFollowsTheLocale() {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		// Under Chinese, English AM becomes the Chinese morning symbol, and a Chinese symbol is
		// kept.
		assertEquals("上午", AppUtils.adjustAmPmSymbol("AM"));
		assertEquals("下午", AppUtils.adjustAmPmSymbol("下午"));
		Locale.setDefault(Locale.FRANCE);
		// Under any other locale a Chinese symbol becomes English, and English is kept.
		assertEquals("AM", AppUtils.adjustAmPmSymbol("上午"));
		assertEquals("PM", AppUtils.adjustAmPmSymbol("PM"));
		// Matching is exact: lowercase "pm" and a blank both give null.
		assertNull(AppUtils.adjustAmPmSymbol("pm"));
		assertNull(AppUtils.adjustAmPmSymbol(" "));
	}

	@Test
	public void lastConnectedTimesAreShownInShortFormOrNotAtAll() {
		Context context = RuntimeEnvironment.getApplication();
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "server_name", "server_ip", "last_connecting_time" });
		// Row 1 is already in display form, row 2 is in the file-name form with 24-hour time, and
		// row 3 has no time.
		cursor.addRow(new Object[] { 1, "Studio", "127.0.0.1", "2026/03/05 9:07 PM" });
		cursor.addRow(new Object[] { 2, "", "127.0.0.2", "2026-03-05 21:07:00 PM" });
		cursor.addRow(new Object[] { 3, "", "127.0.0.3", null });
		ConnectionListAdapter adapter = new ConnectionListAdapter(context, cursor);
		CustomListView list = new CustomListView(context);

		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		// Only the display form is shown, with the locale's PM symbol; the other form and null
		// both give empty text, not an error.
		assertEquals("2026/03/05 9:07 下午", lastConnected(adapter, list, 0));
		assertEquals("", lastConnected(adapter, list, 1));
		assertEquals("", lastConnected(adapter, list, 2));
		cursor.close();
	}

	private static String lastConnected(ConnectionListAdapter adapter, CustomListView list, int position) {
		// A null convertView makes getView inflate a fresh row each time.
		return ((TextView) adapter.getView(position, null, list).findViewById(R.id.textview_lastConnectedTime))
				.getText().toString();
	}
}
