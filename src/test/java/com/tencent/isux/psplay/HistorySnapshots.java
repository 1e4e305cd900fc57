/*
 * Fills the app's files dir with snapshot images and makes HistoryDataProvider and
 * HistoryRecordActivity read them afresh. Tests call write before building an activity and use
 * file to check what remains on disk.
 */
package com.tencent.isux.psplay;

import android.graphics.Bitmap;

import com.tencent.isux.psplay.components.HistoryDataProvider;
import com.tencent.isux.psplay.components.PsPlayApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Writes small JPEG snapshots into the files dir, where HistoryDataProvider looks for them, named
 * as its saves name them. The provider is a process-wide singleton that reloads only after its own
 * saves, while each test gets a new files dir, so it is marked for reloading here.
 */
final class HistorySnapshots {

	/** names[i] gets a modification time one minute after names[i - 1]. */
	static void write(String... names) throws Exception {
		File dir = PsPlayApplication.getInstance().getFilesDir();
		for (int i = 0; i < names.length; i++) {
			File file = new File(dir, names[i]);
			FileOutputStream out = new FileOutputStream(file);
			// An 8 x 8 blank bitmap compressed as JPEG, so each file is small but still decodes.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			// Times step by 60000 ms from a fixed base, so ordering by modification time follows
			// the argument order.
			file.setLastModified(1700000000000L + i * 60000L);
		}
		// dirty is private, so reflection sets it. Without it the singleton would keep the list
		// from an earlier test's files dir.
		Field dirty = HistoryDataProvider.class.getDeclaredField("dirty");
		dirty.setAccessible(true);
		dirty.set(HistoryDataProvider.getInstance(), true);
		// The activity's resetInitialized is called as well, so both shared states are reset
		// together before an activity is built.
		HistoryRecordActivity.resetInitialized();
	}

	static File file(String name) {
		return new File(PsPlayApplication.getInstance().getFilesDir(), name);
	}

	private HistorySnapshots() {
	}
}
