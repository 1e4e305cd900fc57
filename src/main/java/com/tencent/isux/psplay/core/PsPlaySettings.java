/*
 * Keeps app settings in two places: the singleton's BooleanOptions and BackgroundOptions objects,
 * which the instance setters change, and the private "PsPlay" SharedPreferences file, which the
 * static getters read. Setters change memory only, so an edit reaches storage only when save()
 * writes all four values together. Without save() an edit is lost at restart, and the static
 * getters never see unsaved edits. Building the singleton does not load the stored values into
 * memory, so save() writes the in-memory defaults over any value that was never set.
 */
package com.tencent.isux.psplay.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.isux.psplay.components.PsPlayApplication;

public final class PsPlaySettings {
	public static Context context = null;
	
	// 布尔型选项
	public BooleanOptions booleanOptions = null;
	// 屏幕背景显示模式
	public BackgroundOptions backgroundOptions = null;
	
	private PsPlaySettings() {
		booleanOptions = new BooleanOptions(this);
		backgroundOptions = new BackgroundOptions(this);
	}
	
	public final static PsPlaySettings getInstance() {
		// The holder class is initialised on the first call, so the JVM builds the instance lazily
		// and only once, even across threads.
		return SettingsHolder.INSTANCE;
	}
	
	/**
	 * 从持久化存储器读取是否自动刷新设置
	 * 
	 * @return	布尔型表示是否自动刷新
	 */
	public static boolean isAutoRefresh() {
		context = PsPlayApplication.getInstance();
		
		// Returns true when the key has never been saved.
		return context.getSharedPreferences(	
				"PsPlay",
				Context.MODE_PRIVATE).getBoolean(	
				"PsPlay.KEY_AUTO_REFRESH", true);
	}
	
	/**
	 * 从持久化存储器读取是否自动调整画面设置
	 * 
	 * @return	布尔型表示是否自动调整画面
	 */
	public static boolean isScreenAutoAdaptation() {
		context = PsPlayApplication.getInstance();
		
		return context.getSharedPreferences(	
				"PsPlay",
				Context.MODE_PRIVATE).getBoolean(	
				"PsPlay.KEY_SCREEN_AUTO_ADAPTATION", true);
	}
	
	/**
	 * 从持久化存储器读取背景图片显示模式设置
	 * 
	 * @return	整型表示显示模式
	 */
	public static int getBackgroundOption() {
		context = PsPlayApplication.getInstance();
		
		// Returns 0 when the key has never been saved, which differs from the in-memory starting
		// value of 1.
		return context.getSharedPreferences(	
				"PsPlay",
				Context.MODE_PRIVATE).getInt(	
				"PsPlay.KEY_BACKGROUND_OPTION", 0);
	}
	
	/**
	 * 从持久化存储器读取是否应用高速预览模式设置
	 * 
	 * @return	布尔型表示是否应用高速预览模式
	 */
	public static boolean isHighSpeedPreview() {
		context = PsPlayApplication.getInstance();
		
		return context.getSharedPreferences(	
				"PsPlay",
				Context.MODE_PRIVATE).getBoolean(	
				"PsPlay.KEY_HIGH_SPEED_PREVIEW", true);
	}
	
	/**
	 * 设置背景图片显示模式设置
	 * 
	 * @param backgroundMode 背景图片显示模式
	 */
	public final void setBackgroundOption(int backgroundMode) {
		backgroundOptions.option = backgroundMode;
	}
	
	public final void setAutoRefresh(boolean on) {
		booleanOptions.autoRefresh = on;
	}
	
	public final void save() {
		context = PsPlayApplication.getInstance();
		SharedPreferences settings = context.getSharedPreferences(
				"PsPlay", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("PsPlay.KEY_AUTO_REFRESH", booleanOptions.autoRefresh);
		editor.putBoolean("PsPlay.KEY_SCREEN_AUTO_ADAPTATION", booleanOptions.screenAutoAdaptation);
		editor.putBoolean("PsPlay.KEY_HIGH_SPEED_PREVIEW", booleanOptions.highSpeedPreview);
		
		editor.putInt("PsPlay.KEY_BACKGROUND_OPTION", backgroundOptions.option);
		
		// commit writes to disk synchronously; its boolean result is ignored.
		editor.commit();
	}

	public final void setScreenAutoAdaptation(boolean on) {
		booleanOptions.screenAutoAdaptation = on;
	}
	
	public final void setHighSpeedPreview(boolean on) {
		booleanOptions.highSpeedPreview = on;
	}
	
	private static final class SettingsHolder {// Initialization-on-demand Holders
		static final PsPlaySettings INSTANCE = new PsPlaySettings();
    }
}
