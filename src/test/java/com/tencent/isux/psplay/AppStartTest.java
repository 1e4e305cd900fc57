/*
 * Starts the app the way a launcher would. It resolves the MAIN/LAUNCHER intent from the manifest,
 * builds whichever activity that names, then advances the main looper's clock so the splash hands
 * over to the guide. Each screen reached is printed with its visible texts, giving a readable
 * trace of the start in the test output.
 */
package com.tencent.isux.psplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host: the launcher intent is resolved from the manifest, the activity it
 * names is started, and each screen it reaches is printed (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherIntentStartsSplashWithItsLayoutAndReachesTheGuide() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// Fails if the manifest declares no launcher entry or more than one.
		assertEquals(1, found.size());
		String name = found.get(0).activityInfo.name;
		assertEquals(SplashActivity.class.getName(), name);

		// The class comes from the resolved name rather than a literal, so the test follows
		// whatever the manifest declares.
		Activity screen = Robolectric.buildActivity(
				Class.forName(name).asSubclass(Activity.class),
				launcher.setClassName(RuntimeEnvironment.getApplication(), name)).create().start().resume().get();
		assertNotNull(screen.findViewById(R.id.linearlayout_global_layout));
		show(screen);
		// The guide opens when the welcome animation ends, and the splash finishes.
		assertNull(shadowOf(screen).peekNextStartedActivity());

		// Ten seconds of main-looper time runs the delayed handover; after it the splash must have
		// started the guide and be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BeginnersGuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		show(Robolectric.buildActivity(BeginnersGuideActivity.class, next).setup().get());
	}

	/** Prints a screen: its activity and the texts it shows. */
	private static void show(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collectTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("screen: " + screen.getClass().getSimpleName() + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Walks the view tree depth first from the decor view and skips empty texts, so a screen
		// with labels A then B prints as "screen: Name [A] [B]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
