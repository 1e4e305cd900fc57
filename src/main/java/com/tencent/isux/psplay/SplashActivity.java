/*
 * Shows the splash layout with a fade animation and, when the animation ends, opens
 * BeginnersGuideActivity and finishes. onCreate first tries to tune the Dalvik heap, then attaches
 * the animation, answers a create-shortcut request with the shortcut intent, and starts an
 * Analytics session. The static logger kept here is handed out through getLogger to other
 * activities, such as SettingsActivity.
 */
package com.tencent.isux.psplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.tencent.isux.psplay.components.BaseActivity;
import com.tencent.isux.psplay.core.LauncherShortcut;
import com.tencent.stats.Analytics;
import com.tencent.stats.StatsException;

import dalvik.system.VMRuntime;

/**
 * <p/>
 * While splash screen shows, you can initialize any stuff which your application
 * needed. After the Animation animation ends,launch BeginnersGuideActivity and finish yourself.
 */
public class SplashActivity extends BaseActivity implements Animation.AnimationListener {
	/**
	 * Created when the class loads, so getLogger works before any SplashActivity exists.
	 */
	private static com.tencent.stats.common.Logger logger = new com.tencent.stats.common.Logger("MTADemon");

	/**
	 * 这是SplashActivity中使用到的控件成员变量
	 */
	private Animation welcomeAnimation = null;
	private LinearLayout globalLayout = null;

	/**
	 * 获得全局统一的Log输出句柄
	 */
	public static com.tencent.stats.common.Logger getLogger() {
		return logger;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Called when welcomeAnimation finishes, because onCreate registers this activity as its
		// listener.
		startActivity(new Intent(SplashActivity.this,
				BeginnersGuideActivity.class));
		overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);

		this.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Sets the minimum heap to 2 * 1024 * 1024 = 2,097,152 bytes and the target heap
		// utilization to 0.9, building a text line with the values before and after each step.
		try {
			// 调整Dalvik堆最小空间大小
			String info = new StringBuilder(
					"1. adjustMinimumHeapSize(), oldSize = ")
					.append(VMRuntime.getRuntime().getMinimumHeapSize())
					.append(" Bytes.").toString();
			// 以最小的堆空间调整为2M为例
			info = new StringBuilder("2. adjustMinimumHeapSize(), oldSize = ")
					.append(VMRuntime.getRuntime().setMinimumHeapSize(
							2 * 1024L * 1024L)).append(" Bytes.").toString();
			info = new StringBuilder("3. adjustMinimumHeapSize(), newSize = ")
					.append(VMRuntime.getRuntime().getMinimumHeapSize())
					.append(" Bytes.").toString();

			// 测试应用程序所使用堆最大空间相对于当前仍然存活的对象所占用的堆空间大小的比例
			float oldRatio = VMRuntime.getRuntime().getTargetHeapUtilization();
			info = new StringBuilder(
					"1. adjustTargetHeapUtilization(), oldRatio = ").append(
					100 * oldRatio).append(" %.").toString();

			// 以0.9为例
			VMRuntime.getRuntime().setTargetHeapUtilization(0.9f);
			info = new StringBuilder(
					"2. adjustTargetHeapUtilization(), oldRatio = ").append(
					100 * oldRatio).append(" %.").toString();
			info = new StringBuilder("3. adjustMinimumHeapSize(), newRatio = ")
					.append(100 * VMRuntime.getRuntime()
							.getTargetHeapUtilization()).append(" %.")
					.toString();
		} catch (NoSuchMethodError e) {
			// Newer Android hides VMRuntime from apps and may lack these methods there; the
			// splash then goes on without the tuning.
		}

		welcomeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.welcome_alpha);
		// Fill-after keeps the last animation frame on screen until the next activity appears.
		welcomeAnimation.setFillEnabled(true);
		welcomeAnimation.setFillAfter(true);
		welcomeAnimation.setAnimationListener(this);

		globalLayout = (LinearLayout) this
				.findViewById(R.id.linearlayout_global_layout);
		globalLayout.setAnimation(welcomeAnimation);

		Intent intent = getIntent();
		String action = intent.getAction();

		// 出现创建快捷方式的上下文情形，立即启动创建
		if (intent != null && action != null) {
			// The shortcut is set up, its intent is returned to the caller with RESULT_OK, and
			// only then is it released and the activity finished.
			if (getIntent().getAction().equals(
					Intent.ACTION_CREATE_SHORTCUT)) {
				LauncherShortcut
						.initShortcut(SplashActivity.class);
				// 完成Intent与Shortcut的绑定
				setResult(RESULT_OK, LauncherShortcut
						.getShortcutIntent(SplashActivity.class));
				LauncherShortcut.releaseShortcut();

				this.finish();
			} else {
				// Any other action returns RESULT_CANCELED, but the splash still plays.
				setResult(RESULT_CANCELED);
			}
		}

		SplashActivity.getLogger().info(
				"isDebugMode:false");

		/* 此处进行MTA启动统计 */
		// A startup failure is logged and reported, and the splash continues.
		try {
			// Starts the Analytics session for this launch.
			Analytics.startSession(this,
					"1.0.1");
		} catch (StatsException e) {
			SplashActivity.getLogger().warn("MTA start failed.");
			SplashActivity.getLogger().error(e);
			Analytics.reportError(this,
					"SplashActivity: initMTA(), MTA start failed. MtaSDkException");
			Analytics.reportException(this, e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
