/*
 * Lets the user pick one of six background options and set three on/off switches, and keeps these
 * in step with PsPlaySettings. restoreSettings pushes the stored values into the views and clicks
 * the stored background button. saveSettings reads them back, records the chosen background with
 * Analytics and saves. onCreate builds the views and listeners and then restores; onResume
 * restores again, and onPause and the back key save. Option images go through
 * getBackgroundDrawable into a cache of soft references keyed by resource URI, and the haveInited
 * flag links onCreate, the back key and onDestroy, which recycles the cached bitmaps only once the
 * flag has been set false again.
 */
package com.tencent.isux.psplay;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.tencent.isux.psplay.components.BaseActivity;
import com.tencent.isux.psplay.components.CustomButton;
import com.tencent.isux.psplay.components.SlipButton;
import com.tencent.isux.psplay.core.AppUtils;
import com.tencent.isux.psplay.core.PsPlaySettings;
import com.tencent.stats.Analytics;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

public class SettingsActivity extends BaseActivity {
	/**
	 * Indexed by the stored background option: PsPlaySettings.getBackgroundOption() picks the
	 * button to click, and saveSettings stores the index of the first selected button. Entries 4
	 * and 5 are buttons 6 and 5, so a stored value of 4 selects button_background_option_6.
	 */
	private static final int[] optionButtonIds = { 
		R.id.button_background_option_1, R.id.button_background_option_2,
		R.id.button_background_option_3, R.id.button_background_option_4,
		R.id.button_background_option_6, R.id.button_background_option_5 };

	/**
	 * This and the next three arrays each list six drawables: the normal, selected, pressed and
	 * selected-pressed images of the options. onDestroy walks all four to recycle whatever bitmaps
	 * getBackgroundDrawable cached for them.
	 */
	private static int[] normalPicIds = { R.drawable.settings_pic_01,
			R.drawable.settings_pic_02, R.drawable.settings_pic_03,
			R.drawable.settings_pic_04, R.drawable.settings_pic_05,
			R.drawable.settings_pic_06 };

	private static int[] selectedPicIds = { R.drawable.settings_pic_01_sel,
			R.drawable.settings_pic_02_sel, R.drawable.settings_pic_03_sel,
			R.drawable.settings_pic_04_sel, R.drawable.settings_pic_05_sel,
			R.drawable.settings_pic_06_sel };

	private static int[] pressedPicIds = { R.drawable.settings_pic_01_pressed,
			R.drawable.settings_pic_02_pressed,
			R.drawable.settings_pic_03_pressed,
			R.drawable.settings_pic_04_pressed,
			R.drawable.settings_pic_05_pressed,
			R.drawable.settings_pic_06_pressed };

	private static int[] selectedPressedPicIds = {
			R.drawable.settings_pic_01_sel_pressed,
			R.drawable.settings_pic_02_sel_pressed,
			R.drawable.settings_pic_03_sel_pressed,
			R.drawable.settings_pic_04_sel_pressed,
			R.drawable.settings_pic_05_sel_pressed,
			R.drawable.settings_pic_06_sel_pressed };

	/**
	 * Shares the single static logger held by SplashActivity.
	 */
	private com.tencent.stats.common.Logger logger = SplashActivity.getLogger();

	/**
	 * 这是SettingsActivity中使用到的控件成员变量
	 */
	Button returnButton = null;
	private ImageButton virtualReturnButton = null;
	CustomButton backgroundOption1 = null;
	CustomButton backgroundOption2 = null;
	CustomButton backgroundOption3 = null;
	CustomButton backgroundOption4 = null;
	CustomButton backgroundOption5 = null;
	CustomButton backgroundOption6 = null;
	private BackgroundOptionClickListener optionClickListener = null;
	private BackgroundOptionLongClickListener optionLongClickListener = null;

	private SlipButtonCheckListener switchChangeListener = null;
	private SlipButton autoRefreshSwitch = null;
	private SlipButton screenAutoAdaptationSwitch = null;
	private SlipButton highSpeedPreviewSwitch = null;

	/**
	 * Maps a resource URI string built by getResourceUri to a SoftReference holding the decoded
	 * Bitmap, so the garbage collector may clear an entry and getBackgroundDrawable then decodes
	 * it again. It is set to null in onDestroy after recycling, so getBackgroundDrawable and
	 * recycleBitmap must not run after that.
	 */
	private HashMap bitmapCache = null;

	/**
	 * Guards creation of bitmapCache in onCreate and its release in onDestroy; within this class
	 * only the back key and clearInited set it back to false.
	 */
	volatile boolean haveInited = false;

	/**
	 * 这是SettingsActivity中使用到的事件侦听器
	 */
	// 点击或松开返回按钮事件侦听器
	private View.OnClickListener returnClickListener = new SettingsBackClickListener(
			this);
	private View.OnTouchListener returnTouchListener = new BackButtonTouchListener(
			this);

	private String getResourceUri(int resId) {
		return Uri.parse(
				new StringBuilder()
						.append(ContentResolver.SCHEME_ANDROID_RESOURCE)
						.append("://")
						.append(getResources().getResourcePackageName(resId))
						.append("/")
						.append(getResources().getResourceTypeName(resId))
						.append("/")
						.append(getResources().getResourceEntryName(resId))
						.toString()).toString();
	}

	/**
	 * Must run after onCreate has found the views and attached the listeners, since it sets the
	 * switches and clicks a background button.
	 */
	private void restoreSettings() {
		PsPlaySettings.getInstance();
		autoRefreshSwitch.setChecked(PsPlaySettings.isAutoRefresh());
		screenAutoAdaptationSwitch.setChecked(PsPlaySettings
				.isScreenAutoAdaptation());
		highSpeedPreviewSwitch.setChecked(PsPlaySettings
				.isHighSpeedPreview());
		// The stored option must lie in 0..5 or the array access throws; performClick runs the
		// button's click listener as if the user had tapped it.
		int buttonId = optionButtonIds[PsPlaySettings.getBackgroundOption()];
		((CustomButton) this.findViewById(buttonId)).performClick();
	}

	/**
	 * Returns a new BitmapDrawable around a cached bitmap, decoding the resource only when its key
	 * is absent or its soft reference has been cleared. Requires bitmapCache to be non-null.
	 */
	final Drawable getBackgroundDrawable(int resId) {
		Bitmap bitmap = null;
		String key = getResourceUri(resId);

		// The assignment inside the condition fetches the referent, so a key that is present but
		// whose reference was cleared falls to the else branch.
		if (bitmapCache.containsKey(key)
				&& ((bitmap = (Bitmap) (((SoftReference) bitmapCache.get(key))
						.get())) != null)) {
			// do nothing;
		} else {
			bitmap = AppUtils.loadRawBitmap(this, resId);
			// put replaces any stale entry with a fresh soft reference.
			bitmapCache.put(key, new SoftReference(bitmap));
		}

		return new BitmapDrawable(bitmap);
	}

	/**
	 * Copies the three switch states and the chosen background into the PsPlaySettings instance
	 * and persists it. It runs from onPause and from the back key, so leaving by the back key
	 * saves twice.
	 */
	final void saveSettings() {
		PsPlaySettings settings = PsPlaySettings.getInstance();

		settings.setAutoRefresh(autoRefreshSwitch.isChecked());
		settings.setScreenAutoAdaptation(screenAutoAdaptationSwitch
				.isChecked());
		settings.setHighSpeedPreview(highSpeedPreviewSwitch.isChecked());
		int i = 0;
		// Stops at the first button whose selected flag is set; if none is set, i ends equal to
		// the array length, 6.
		for (; i < optionButtonIds.length; i++) {
			if (((CustomButton) this.findViewById(optionButtonIds[i])).selected) {
				break;
			}
		}
		// 没有选中项时默认使用第二个选项
		if (i >= optionButtonIds.length) {
			i = 1;
		}

		Properties properties = new Properties();
		// For example, index 3 is reported as opt03.
		properties.setProperty("index", "opt0" + i);
		Analytics.trackEvent(this, "option_background_selected",
				properties);
		settings.setBackgroundOption(i);

		// Runs after all setters so the saved state holds every value.
		settings.save();
	}

	/**
	 * Lets other code mark the activity so that its next onDestroy recycles the cached bitmaps.
	 */
	static void clearInited(SettingsActivity activity) {
		activity.haveInited = false;
	}

	/**
	 * Removes the cache entry for the resource and, if the soft reference still holds a bitmap
	 * that is not yet recycled, recycles it and requests a collection. Ids that were never cached
	 * are skipped.
	 */
	private void recycleBitmap(int resId) {
		Bitmap bitmap = null;

		String key = getResourceUri(resId);

		if (bitmapCache.containsKey(key)) {
			bitmap = (Bitmap) (((SoftReference) bitmapCache.get(key)).get());

			// The entry is removed even when its reference was already cleared.
			bitmapCache.remove(key);

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}

		}
	}

	// 将所有背景选项还原为未选中状态
	static void resetBackgroundOptions(SettingsActivity activity) {
		// Sets all six buttons to their normal images through the cache, then clears every
		// selected flag. saveSettings reads these flags, so with none set again it would fall back
		// to index 1.
		activity.backgroundOption1.setBackgroundDrawable(activity
				.getBackgroundDrawable(R.drawable.settings_pic_06));
		activity.backgroundOption2.setBackgroundDrawable(activity
				.getBackgroundDrawable(R.drawable.settings_pic_02));
		activity.backgroundOption3.setBackgroundDrawable(activity
				.getBackgroundDrawable(R.drawable.settings_pic_03));
		activity.backgroundOption4.setBackgroundDrawable(activity
				.getBackgroundDrawable(R.drawable.settings_pic_04));
		activity.backgroundOption5.setBackgroundDrawable(activity
				.getBackgroundDrawable(R.drawable.settings_pic_05));
		activity.backgroundOption6.setBackgroundDrawable(activity
				.getBackgroundDrawable(R.drawable.settings_pic_01));

		activity.backgroundOption1.selected = false;
		activity.backgroundOption2.selected = false;
		activity.backgroundOption3.selected = false;
		activity.backgroundOption4.selected = false;
		activity.backgroundOption5.selected = false;
		activity.backgroundOption6.selected = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		{

			// haveInited starts false on each new instance, so this creates the cache once per
			// activity.
			if (!haveInited) {
				bitmapCache = new HashMap();
				haveInited = true;
			}
		}

		ScrollView scrollView = (ScrollView) this
				.findViewById(R.id.scrollview_body);

		// Above API level 9, setOverScrollMode is looked up and called by reflection to turn off
		// the over-scroll effect on the body. Each failure below is printed and reported to
		// Analytics, and setup goes on without it.
		if (AppUtils.getAndroidSdkVersion() > Build.VERSION_CODES.GINGERBREAD) {
			try {
				Class<?> cls = Class.forName("android.widget.ScrollView");
				Method method = cls.getMethod("setOverScrollMode", int.class);
				method.invoke(scrollView,
						View.OVER_SCROLL_NEVER);
			} catch (IllegalArgumentException iaex) {
				iaex.printStackTrace();
				Analytics.reportError(
						this,
						"SettingsActivity: initView(), IllegalArgumentException");
				Analytics.reportException(
						this,
						iaex);
			} catch (IllegalAccessException iaex) {
				iaex.printStackTrace();
				Analytics.reportError(
						this,
						"SettingsActivity: initView(), IllegalAccessException");
				Analytics.reportException(
						this,
						iaex);
			} catch (ClassNotFoundException cnfex) {
				cnfex.printStackTrace();
				Analytics.reportError(
						this,
						"SettingsActivity: initView(), ClassNotFoundException");
				Analytics.reportException(
						this,
						cnfex);
			} catch (SecurityException secex) {
				secex.printStackTrace();
				Analytics.reportError(
						this,
						"SettingsActivity: initView(), SecurityException");
				Analytics.reportException(
						this,
						secex);
			} catch (NoSuchMethodException nsmex) {
				nsmex.printStackTrace();
				Analytics.reportError(
						this,
						"SettingsActivity: initView(), NoSuchMethodException");
				Analytics.reportException(
						this,
						nsmex);
			} catch (InvocationTargetException itex) {
				itex.printStackTrace();
				Analytics.reportError(this,
						"SettingsActivity: initView(), InvocationTargetException");
				Analytics.reportException(
						this,
						itex);
			}
		}

		// These views must exist in activity_settings, or the casts and the listener calls below
		// fail.
		returnButton = (Button) this
				.findViewById(R.id.button_return_back);
		virtualReturnButton = (ImageButton) this
				.findViewById(R.id.button_return_back_virtual);

		backgroundOption1 = (CustomButton) this
				.findViewById(R.id.button_background_option_1);
		backgroundOption2 = (CustomButton) this
				.findViewById(R.id.button_background_option_2);
		backgroundOption3 = (CustomButton) this
				.findViewById(R.id.button_background_option_3);
		backgroundOption4 = (CustomButton) this
				.findViewById(R.id.button_background_option_4);
		backgroundOption5 = (CustomButton) this
				.findViewById(R.id.button_background_option_5);
		backgroundOption6 = (CustomButton) this
				.findViewById(R.id.button_background_option_6);

		autoRefreshSwitch = (SlipButton) this
				.findViewById(R.id.slipbutton_auto_refresh_switch);
		screenAutoAdaptationSwitch = (SlipButton) this
				.findViewById(R.id.slipbutton_screen_auto_adaptation_switch);
		highSpeedPreviewSwitch = (SlipButton) this
				.findViewById(R.id.slipbutton_high_speed_preview_switch);

		// The visible and virtual return buttons share one click listener and one touch listener.
		returnButton.setOnClickListener(returnClickListener);
		returnButton.setOnTouchListener(returnTouchListener);
		virtualReturnButton.setOnClickListener(returnClickListener);
		virtualReturnButton.setOnTouchListener(returnTouchListener);

		optionClickListener = (new BackgroundOptionClickListener(this));
		optionLongClickListener = (new BackgroundOptionLongClickListener(this));
		switchChangeListener = (new SlipButtonCheckListener(this));

		backgroundOption1.setOnClickListener(optionClickListener);
		backgroundOption2.setOnClickListener(optionClickListener);
		backgroundOption3.setOnClickListener(optionClickListener);
		backgroundOption4.setOnClickListener(optionClickListener);
		backgroundOption5.setOnClickListener(optionClickListener);
		backgroundOption6.setOnClickListener(optionClickListener);

		backgroundOption1.setOnLongClickListener(optionLongClickListener);
		backgroundOption2.setOnLongClickListener(optionLongClickListener);
		backgroundOption3.setOnLongClickListener(optionLongClickListener);
		backgroundOption4.setOnLongClickListener(optionLongClickListener);
		backgroundOption5.setOnLongClickListener(optionLongClickListener);
		backgroundOption6.setOnLongClickListener(optionLongClickListener);

		autoRefreshSwitch.setOnCheckedChangeListener(switchChangeListener);
		screenAutoAdaptationSwitch.setOnCheckedChangeListener(switchChangeListener);
		highSpeedPreviewSwitch.setOnCheckedChangeListener(switchChangeListener);

		// These defaults are overwritten at once by restoreSettings below.
		autoRefreshSwitch.setChecked(true);
		screenAutoAdaptationSwitch.setChecked(false);
		highSpeedPreviewSwitch.setChecked(true);

		// Runs last because it clicks a background button, which needs the click listener attached
		// above.
		restoreSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_about_settings, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		int i = 0, n = 0;

		super.onDestroy();

		// Drops the references to views and listeners.
		returnButton = null;
		virtualReturnButton = null;

		backgroundOption1 = null;
		backgroundOption2 = null;
		backgroundOption3 = null;
		backgroundOption4 = null;
		backgroundOption5 = null;
		backgroundOption6 = null;

		optionClickListener = null;
		optionLongClickListener = null;
		switchChangeListener = null;

		autoRefreshSwitch = null;
		screenAutoAdaptationSwitch = null;
		highSpeedPreviewSwitch = null;

		// Bitmaps are recycled only when haveInited is false, as after the back key; otherwise the
		// cache is left as it is.
		if (!haveInited) {
			if (bitmapCache != null) {

				// Covers 4 x 6 = 24 resource ids; recycleBitmap skips any id with no cache entry.
				for (i = 0, n = normalPicIds.length; i < n; i++) {
					recycleBitmap(normalPicIds[i]);
				}

				for (i = 0, n = selectedPicIds.length; i < n; i++) {
					recycleBitmap(selectedPicIds[i]);
				}

				for (i = 0, n = pressedPicIds.length; i < n; i++) {
					recycleBitmap(pressedPicIds[i]);
				}

				for (i = 0, n = selectedPressedPicIds.length; i < n; i++) {
					recycleBitmap(selectedPressedPicIds[i]);
				}

				bitmapCache.clear();
				bitmapCache = null;

				System.gc();
			}

			System.gc();
		}

		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Menu and back presses are each tracked; the menu key then still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Analytics.trackEvent(
					this, "key_menu_click",
					"KeyMenu");
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 从当前位置进入返回键处理
			Analytics.trackEvent(
					this, "key_back_click",
					"KeyBack");
		}

		// Back saves, clears haveInited so onDestroy recycles the cached bitmaps, finishes with a
		// slide-to-the-right transition and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			saveSettings();

			haveInited = false;

			this.finish();
			// 注册自定义Activity切换动画效果
			this.overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both known items count as handled; only other items go to the superclass.
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.option_menu_settings:
			Analytics.trackEvent(this,
					"menu_settings_click", "MenuSettings");
			break;
		case R.id.option_menu_about:
			Analytics.trackEvent(this,
					"menu_about_click", "MenuAbout");

			// Opens AboutActivity with a slide-to-the-left transition.
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(this, AboutActivity.class);
			// 启动About子Activity
			startActivity(aboutIntent);

			// 注册自定义Activity切换动画效果
			this.overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);

			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	@Override
	protected void onPause() {
		// Saving here keeps the settings whenever the activity is paused, not just when it is left
		// by the back key.
		super.onPause();

		// 执行配置保存操作
		saveSettings();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem settingsMenuItem = menu.findItem(R.id.option_menu_settings);
		// The settings item is shown disabled because this screen is already settings; about stays
		// enabled.
		settingsMenuItem.setEnabled(false);
		settingsMenuItem.setIcon(R.drawable.bg_options_menu_settings);

		MenuItem aboutMenuItem = menu.findItem(R.id.option_menu_about);
		aboutMenuItem.setEnabled(true);
		aboutMenuItem.setIcon(R.drawable.bg_options_menu_about);

		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Reapplies the stored settings each time the activity returns to the foreground; right
		// after onCreate this is a second restore.
		super.onResume();

		restoreSettings();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
