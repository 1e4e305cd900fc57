/*
 * Drives the live preview screen: it holds a MessageProcessor connection, asks PS over JavaScript
 * for the active document id and then for that document's image, and shows the returned bytes in a
 * PreviewImageView. Server notices arrive in handleServerCommand, which restarts a refresh timeout
 * through scheduleRefresh and asks for the id again. The documentID reply leads to
 * requestPhotoshopImage, and handleImageData decodes the answer. Many fields are static so that
 * menu, dialog and timer state survive re-creation of the activity, with hasInitialized gating
 * one-time setup in onCreate and the full teardown in onDestroy. Menu buttons capture snapshots to
 * history and the SD card, share them by email or WeChat, and open other screens.
 */
package com.tencent.isux.psplay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.isux.psplay.components.BaseActivity;
import com.tencent.isux.psplay.components.CustomDialog;
import com.tencent.isux.psplay.components.CustomDialogBuilder;
import com.tencent.isux.psplay.components.HistoryDataProvider;
import com.tencent.isux.psplay.components.ImageFormat;
import com.tencent.isux.psplay.components.MessageTipsDialog;
import com.tencent.isux.psplay.components.MessageTipsDialogBuilder;
import com.tencent.isux.psplay.components.PreviewImageView;
import com.tencent.isux.psplay.components.PsPlayApplication;
import com.tencent.isux.psplay.components.RefreshDialogFactory;
import com.tencent.isux.psplay.components.RefreshTipsDialog;
import com.tencent.isux.psplay.core.AppUtils;
import com.tencent.isux.psplay.core.PsPlaySettings;
import com.tencent.isux.psplay.session.ConnectingEngine;
import com.tencent.isux.psplay.session.MessageProcessor;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.stats.Analytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

/**
 * Acts as both click and touch listener for every menu button and label: onTouch swaps pressed and
 * normal icons, and onClick performs the action. Touches on the preview itself reach onTouchEvent,
 * which feeds the gesture detector, drives the PreviewImageView and toggles the menu.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * These format codes are written into the image request script. handleImageData reads the same
	 * values back from the first byte of each reply, with 1 for JPEG and 2 for raw pixels.
	 */
	private static final String jpegFormatCode = new String("1");
	private static final String pixmapFormatCode = new String("2");
	/**
	 * The command words are matched in handleServerCommand with compareTo(...) == 0, so only an
	 * exact, case-sensitive match selects a branch.
	 */
	private static final String closedDocumentCommand = new String("closedDocument");
	private static final String newDocumentViewCreatedCommand = new String("newDocumentViewCreated");
	private static final String currentDocumentChangedCommand = new String("currentDocumentChanged");
	private static final String activeViewChangedCommand = new String("activeViewChanged");
	private static final String documentChangedCommand = new String("documentChanged");
	private static final String subscribeSuccessCommand = new String("subscribeSuccess");
	private static final String documentNamesChangedCommand = new String("documentNamesChanged");
	private static final String activeDocumentCommand = new String("activeDocument");
	private static final String documentIdCommand = new String("documentID");
	/**
	 * "0" stands for no open document, which is the value the id script returns when PS has none;
	 * handleServerCommand asks for an image only for other ids.
	 */
	private static String activeDocumentId = new String("0"); // Active Document ID on PS
	/**
	 * Each requestPhotoshopImage call increments this count, even when nothing is sent, and each
	 * decoded image in handleImageData decrements it.
	 */
	private static int pendingRequestCount = 0; // The total number of request made to PS but not fulfilled
	/**
	 * Created on the first onCreate. It never holds more than one id, because
	 * requestPhotoshopImage cancels whatever is queued just before it adds the new id.
	 */
	private static Vector pendingRequestIds = null; // Pending Request IDs

	static HistoryDataProvider snapshotHistory = null;

	public static Bundle shareBundle = null;
	/**
	 * When true, the next WeChat click answers with a reply built from shareBundle instead of
	 * sending a fresh request, and then clears the flag and shareBundle.
	 */
	public static volatile boolean shouldSendResponseToWeChat = false;
	public static volatile boolean mainViewReady = false;

	/**
	 * isMenuOpen picks which of the two menu layouts toggleMenu fades: the expanded one or the
	 * pushed one. isMenuShown records whether that layout is currently faded in.
	 */
	static volatile boolean isMenuOpen = false; // Open or closed menu
	private static volatile boolean isMenuShown = false; // Handled menu visibility through a transparency animation
	private static boolean isFirstLaunch = false;

	/**
	 * updateBackground indexes this array directly with the background option for options 0 to 4;
	 * option 5 is drawn as plain black and does not use it.
	 */
	private static final int backgroundResIds[] = { R.drawable.patterns_background01, R.drawable.patterns_background02,
			R.drawable.patterns_background03, R.drawable.patterns_background04, R.drawable.patterns_background06,
			R.drawable.patterns_background05 };

	// display related settings
	private static volatile boolean isPreviewEnabled = false;
	/**
	 * Copied from PsPlaySettings by loadDisplayPrefs in onCreate and onResume.
	 * useSensorOrientation picks between portrait lock and free rotation, and
	 * highSpeedPreviewEnabled selects the JPEG format code.
	 */
	private static volatile boolean useSensorOrientation = false;
	private static volatile boolean highSpeedPreviewEnabled = false;

	/**
	 * Set in onPause and cleared in onResume. While it is set, documentChanged notices do not
	 * trigger a new image request.
	 */
	private static volatile boolean isPaused = false; // keep track of whether the user switches to another application
	/**
	 * Becomes true at the end of the first onCreate setup. In this class only the disconnect click
	 * sets it back to false, and onDestroy runs its full teardown only when it is false.
	 */
	static volatile boolean hasInitialized = false; // For resume from BG (not destroyed)

	// Dialog states kept across re-creation of the activity
	static volatile boolean refreshTipsShowing = false; // indicates the loading window status
	/**
	 * Each flag is set when its dialog is shown, and onDestroy sets it again if the dialog is
	 * still open. The next onCreate then shows the dialog anew.
	 */
	static volatile boolean refreshFailedShowing = false;
	static volatile boolean disconnectDialogShowing = false;
	static volatile boolean wechatDialogShowing = false;

	static volatile boolean isDoubleTouch = false;
	static Timer refreshTimer = null; // restarted with every refresh request
	static long refreshDelayMs = 0; // total milliSeconds set for this time
	/**
	 * onCreate uses this with refreshDelayMs to work out what is left of the timeout. For example,
	 * a 30000 ms delay started 12000 ms before re-creation leaves refreshRemainingMs at 18000.
	 */
	static long refreshStartedAt = 0; // stores screen tick when timer start
	static long refreshRemainingMs = 0; // timer remaining in milliSeconds when the activity is re-created

	private com.tencent.stats.common.Logger logger = SplashActivity.getLogger();

	// background color modes variables
	private final int darkBgColor = -14145496;
	private final int lightBgColor = -3355444;

	// Connection to Photoshop
	MessageProcessor connection = null;
	/**
	 * Created afresh in every onCreate and added to previewBackground. Its bitmaps live in static
	 * PreviewImageView fields, which onDestroy recycles only on full teardown.
	 */
	PreviewImageView mainView = null; // screen for preview image

	/**
	 * Refreshed each time requestPhotoshopImage runs, whether or not a script was actually sent.
	 */
	long lastRequestTime = System.currentTimeMillis(); // keeps time since last request was sent to server

	// Variables for the subscribe thread
	public Thread subscribeThread = null;
	private SubscribeThreadRunnable subscribeTask = null;

	// Paths of the last image saved to the SD card
	private volatile String v_PSBiu_DetailDirInAlbum = null;
	/**
	 * writeBitmapFile fills in both paths before it creates the file, so they keep the last
	 * attempted location even when a later step fails.
	 */
	private volatile String v_PSBiu_DetailFilePathInAlbum = null;
	// Variables for WeChat sharing
	private com.tencent.mm.sdk.openapi.f wxApi = null;

	private ImageButton disconnectButton;
	private ImageButton refreshButton;
	/** 实际大小 */
	private ImageButton realSizeButton;
	/** 满屏 */
	private ImageButton fullScreenButton;
	/** 捕获 */
	ImageButton captureButton;
	/** 历史记录 */
	private ImageButton historyButton;
	/** 更多 */
	private ImageButton moreButton;
	private ImageButton realSizePushedButton;
	private ImageButton fullScreenPushedButton;
	/** 捕获图标按钮 <按下时> */
	ImageButton capturePushedButton;
	/** 历史图标按钮 <按下时> */
	private ImageButton historyPushedButton;
	/** 菜单图标按钮 <按下时> */
	private ImageButton morePushedButton;
	private ImageButton wechatButton;
	/** 邮箱图标按钮 */
	private ImageButton emailButton;
	/** 设置图标按钮：转到设置界面 */
	private ImageButton settingsButton;
	private ImageButton wechatVirtualButton;
	private ImageButton emailVirtualButton;
	private ImageButton settingsVirtualButton;

	/** 实际大小标签 */
	private TextView realSizeLabel;
	/** 满屏标签 */
	private TextView fullScreenLabel;
	/** 捕获标签 */
	TextView captureLabel;
	/** 历史标签 */
	private TextView historyLabel;
	/** 菜单标签 */
	private TextView moreLabel;
	private TextView wechatLabel;
	/** 邮箱标签 */
	private TextView emailLabel;
	private TextView settingsLabel;

	/** "更多"按钮显内容 */
	LinearLayout menuGlobalLayout;
	/** "断开"与"刷新"的图标 */
	LinearLayout disconnectRefreshLayout;
	/** "更多"主菜单文字以及子菜单图标 */
	private LinearLayout primaryMenuLayout;
	/** "更多"按钮<按下时>显内容 */
	LinearLayout menuGlobalPushedLayout;
	/** 检视屏幕滑动 */
	private GestureDetector gestureDetector = null;
	/**
	 * hasScrolled, hasPinched and hasTapped are cleared on every ACTION_DOWN in onTouchEvent;
	 * their values at ACTION_UP decide between a delayed and an immediate menu toggle.
	 */
	volatile boolean hasScrolled = false;
	private volatile boolean isShortMenuAnim = false;
	volatile boolean hasPinched = false;
	/**
	 * Holds the event time of the last ACTION_UP. A new ACTION_DOWN less than 200 ms after it
	 * counts as a double touch.
	 */
	long lastTouchTime = 0;
	volatile boolean hasTapped = false;

	// spare counter fields
	private int spareCount = 0;
	private int spareIndex = 0;
	private int spareX = 0;
	private int spareY = 0;
	private int spareDeltaX = 0;
	private int spareDeltaY = 0;
	private int spareWidth = 0;
	private int spareHeight = 0;

	/**
	 * Runs the delayed menu toggle after a plain tap and is cancelled in onDestroy. A Timer cannot
	 * be rescheduled after cancel, so each instance lasts for one activity lifetime.
	 */
	private Timer menuTimer = new Timer();
	private LinearLayout previewBackground = null; 
	private Bitmap cachedPreviewBitmap = null; 

	RefreshTipsDialog loadingDialog = null; // loading dialog shown while refreshing
	private RefreshDialogFactory loadingDialogBuilder = null;
	MessageTipsDialog tipDialog = null; // short message tips
	MessageTipsDialogBuilder tipDialogBuilder = null;
	private CustomDialog refreshFailedDialog = null;
	private CustomDialogBuilder refreshFailedBuilder = null;
	private CustomDialog disconnectDialog = null;
	private CustomDialogBuilder disconnectBuilder = null;
	private CustomDialog wechatDialog = null;
	private CustomDialogBuilder wechatDialogBuilder = null;

	Bitmap historyBitmap = null;
	private Bitmap wechatBitmap = null;
	private Bitmap emailBitmap = null;
	Bitmap drawingCacheBitmap = null;
	private Bitmap thumbnailBitmap = null;

	LinearLayout splashOverlay = null;
	/**
	 * captureFinished is cleared when a capture thread starts. onClick starts a new capture only
	 * when captureFinished is true and captureTouched was set by an ACTION_DOWN in onTouch, so two
	 * captures never overlap.
	 */
	volatile boolean captureFinished = true;
	volatile boolean captureTouched = false;
	volatile boolean captureInProgress = false;

	Handler captureHandler;
	Handler menuToggleHandler;
	Handler refreshHandler;

	/**
	 * Each Handler is built from a callback object that is given this activity. Handler(Callback)
	 * binds to the looper of the thread that constructs the activity, so the messages are handled
	 * on that thread.
	 */
	public PreviewActivity() {
		captureHandler = new Handler(new CaptureFinishedHandler(this));
		menuToggleHandler = new Handler(new MenuToggleHandler(this));
		refreshHandler = new Handler(new PreviewMessageHandler(this));
	}

	/**
	 * Wraps writeBitmapFile, turning an IOException into a false result after reporting it to
	 * Analytics.
	 */
	private boolean saveBitmapToSdCard(Bitmap bitmap) {
		boolean success = false;

		try {
			success = writeBitmapFile(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			Analytics.reportError(this, "PreviewActivity: saveBitmapToSDCard(), IOException");
			Analytics.reportException(this, e);
			success = false;
		}
		/* Refresh the SD Card */
		Intent scanMediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// A media scan of the whole external storage root is broadcast whether or not the write
		// succeeded, so the gallery picks up the new file when there is one.
		scanMediaIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
		sendBroadcast(scanMediaIntent);
		return success;
	}

	/**
	 * 发出刷新消息并重新启动刷新计时器
	 * 
	 * @param delayMs
	 */
	private void scheduleRefresh(long delayMs) {
		// Message code 4370 goes to refreshHandler first, ahead of the timer restart;
		// PreviewMessageHandler decides what that code does.
		Message message = new Message();
		message.what = 4370;
		refreshHandler.sendMessage(message);

		// Cancelling and purging the old timer first leaves at most one RefreshTimeoutTask
		// pending. A second refresh request therefore restarts the countdown instead of adding
		// another timeout.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
			refreshDelayMs = 0;
			refreshStartedAt = 0;
			refreshRemainingMs = 0;
		}
		refreshTimer = new Timer();
		// RefreshTimeoutTask fires after delayMs unless another scheduleRefresh or onDestroy
		// cancels the timer before then.
		refreshTimer.schedule(new RefreshTimeoutTask(this), delayMs);

		// The delay and start time are kept in statics so onCreate can work out the remaining time
		// after the activity is re-created.
		refreshDelayMs = delayMs;
		refreshStartedAt = System.currentTimeMillis();
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG under a "Ps Play" folder on external storage. It
	 * returns false when storage is not mounted writable, the folder or file cannot be created,
	 * the stream cannot be opened, or compression fails. An IOException from createNewFile
	 * propagates to saveBitmapToSdCard.
	 */
	private boolean writeBitmapFile(Bitmap bitmap) throws IOException {
		long spaceNeeded = 0;
		String fileName = "Ps Play";
		// The name is "Ps Play" followed by year, month, day, 12-hour hour, minute, second and the
		// AM/PM marker, so two captures in the same second map to the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss-a", Locale.getDefault());
		fileName += dateFormat.format(new Date());

		String sdpath = null;
		// Only MEDIA_MOUNTED gives a path. Read-only and absent storage are reported to Analytics
		// and leave sdpath null, which ends the method with false.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			sdpath = Environment.getExternalStorageDirectory().toString();
		} else if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
			Analytics.reportError(this, "PreviewActivity: Error: SD card is present, but it is read-only!!!");
		} else {
			Analytics.reportError(this, "PreviewActivity: getSDPath(), Error: The SD card is not available!!!");
		}
		if (sdpath == null) {
			Analytics.reportError(this, "PreviewActivity: saveMyBitmap(), Error: The SD card is not available!!!");
			return false;
		}

		String folderPath = sdpath + File.separator + "Ps Play";
		File dir = new File(folderPath);

		// mkdir creates only the last path level, which is enough here because the storage root
		// already exists when it is mounted.
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				Analytics.reportError(this, "PreviewActivity: create dir " + folderPath + " failed!");
				return false;
			}
		}

		String filePath = folderPath + File.separator + fileName + ".jpeg";
		v_PSBiu_DetailDirInAlbum = folderPath;
		v_PSBiu_DetailFilePathInAlbum = filePath;

		File imageFile = new File(filePath);

		// createNewFile returns false when the file already exists, for example after a second
		// capture within the same second, and the save is then abandoned.
		if (!imageFile.createNewFile()) {
			Analytics.reportError(this, "PreviewActivity: createNewFile() failed!!!");
			return false;
		}

		// create outputStream:
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Analytics.reportError(this, "PreviewActivity: saveMyBitmap(), FileNotFoundException");
			Analytics.reportException(this, e);
			return false;
		}

		// Uncompressed size in bytes, from getBitmapSizeInBytes.
		long getBitmapRealSizeInBytes = getBitmapSizeInBytes(bitmap);

		// Size of the image once compressed
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		if (bitmap == null) {
			Analytics.reportError(this,
					"PreviewActivity: getImageSizeCompressedFromBitmapInBytes(), parameter mBitmap is invalid!!!");
		} else if (format != Bitmap.CompressFormat.JPEG && format != Bitmap.CompressFormat.PNG) {
			Analytics.reportError(this,
					"PreviewActivity: getImageSizeCompressedFromBitmapInBytes(), parameter format is invalid!!!");
		} else {
			// The bitmap is compressed into memory once only to learn the JPEG size. That size
			// feeds the free-space warning below, and the real write compresses it a second time
			// into the file.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!bitmap.compress(format, 100, baos)) {
				Analytics.reportError(this,
						"PreviewActivity: getImageSizeCompressedFromBitmapInBytes(), image compress failed!!!");
			} else {
				spaceNeeded = baos.toByteArray().length;
			}
		}

		// get free space of the SD card
		long freeSpaceOfSDCardInBytes = getFreeSpaceBytes();

		// The space check only reports to Analytics. The write is still attempted, and a lack of
		// space then shows up as compress returning false.
		if (spaceNeeded > freeSpaceOfSDCardInBytes) {
			Analytics.reportError(this, "PreviewActivity: THRER MAY BE NOT ENOUTH SPACE TO SAVE THIS IMAGE.");
		}
		/**
		 * 将bitmap压缩为一个JPEG图片，并写入到指定的输出流（outStream）中。
		 */
		boolean res = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

		// Flush and close are caught separately, so a failed flush still lets close run, and
		// neither failure changes the returned result.
		try {
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			Analytics.reportError(this, "PreviewActivity: saveMyBitmap(), flush(), IOException");
			Analytics.reportException(this, e);
		}
		try {
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			Analytics.reportError(this, "PreviewActivity: saveMyBitmap(), close(), IOException");
			Analytics.reportException(this, e);
		}

		// On a failed compress, the partial file length and the free space, in MB and in bytes,
		// are reported; the partial file stays on the card.
		if (!res) {
			Analytics.reportError(this, "PreviewActivity: Error: compress file: " + filePath + " failed!!!");

			long fileLength = imageFile.length();
			long restSpace = getFreeSpaceMb();
			long restSpaceInBytes = getFreeSpaceBytes();
			Analytics.reportError(this, "PreviewActivity: " + fileLength + " Bytes have been saved but didn't completly!");
			Analytics.reportError(this, "PreviewActivity: Error: there isn't enough space to save file " + filePath
					+ "!!!");
			Analytics.reportError(this, "PreviewActivity: The remaining free space of SD Card is " + restSpace + " MB ("
					+ restSpaceInBytes + " Bytes).");
			return false;
		}
		return true;
	}

	/**
	 * // 计算一个Bitmap对象实际占用内存空间（以字节为单位）
	 * 
	 * @param mBitmap
	 * @return
	 */
	private static long getBitmapSizeInBytes(Bitmap mBitmap) {
		// Gives width × height × bytes per pixel: 1 for ALPHA_8, 2 for ARGB_4444 and RGB_565, 4
		// for ARGB_8888, and 0 for any other config. For example, a 1080×1920 ARGB_8888 bitmap
		// gives 4 × 2073600 = 8294400 bytes.
		int bytesPerPixel = 2;
		switch (mBitmap.getConfig()) {
		case ALPHA_8:
			bytesPerPixel = 1;
			break;
		case ARGB_4444:
		case RGB_565:
			break;
		case ARGB_8888:
			bytesPerPixel = 4;
			break;
		default:
			bytesPerPixel = 0;
			break;
		}
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();

		return bytesPerPixel * (w * h);
	}

	/**
	 * 生成不超过32KB的正方形缩略图，并回收原图
	 */
	private static Bitmap createThumbnail(Bitmap mBitmap) {
		// scaleFactor is width over height, so a 1080×1920 portrait source gives 0.5625 and a
		// 1920×1080 landscape source gives about 1.778.
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		double scaleFactor = (double) width / height;

		// A scaled copy tells the pixel format the thumbnail will get
		Bitmap configSample = Bitmap.createScaledBitmap(mBitmap, 150, 150, false);
		// A 150×150 scaled copy is made only to read which Bitmap.Config the scaled output gets.
		// Its bytes per pixel then set the side of the square, and the copy is recycled right
		// after.
		int bytesPerPixel = 2;
		switch (configSample.getConfig()) {
		case ALPHA_8:
			bytesPerPixel = 1;
			break;
		case ARGB_4444:
		case RGB_565:
			break;
		case ARGB_8888:
			bytesPerPixel = 4;
			break;
		default:
			bytesPerPixel = 0;
			break;
		}

		// pixels is the side of a square that fits in 32 KB: for 4 bytes per pixel, 32768 / 4 =
		// 8192 and the square root truncates to 90; for 2 bytes, 16384 gives 128.
		final int MaxSize = 32 * 1024; // 限定最大缩略图大小
		// side length of a square thumbnail that fits into MaxSize
		int pixels = (int) Math.sqrt(MaxSize / bytesPerPixel);
		int scaledWidth;
		int scaledHeight;

		// The shorter side is scaled to pixels and the longer side keeps the aspect ratio. For a
		// 1080×1920 source with pixels = 90, width stays 90 and height becomes 90 / 0.5625 = 160.
		if (width > height) {
			scaledHeight = pixels;
			scaledWidth = (int) (pixels * scaleFactor);
		} else {
			scaledHeight = (int) (pixels / scaleFactor);
			scaledWidth = pixels;
		}
		AppUtils.recycleBitmap(configSample);

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(mBitmap, scaledWidth, scaledHeight, true);
		// The input bitmap is recycled here, so the caller must not draw or read it after this
		// call.
		AppUtils.recycleBitmap(mBitmap);

		// crop the centre square
		int x0 = scaledWidth > scaledHeight ? (scaledWidth - scaledHeight) / 2 : 0;
		// The crop starts halfway into the extra length of the longer side. For the 90×160
		// example, x0 = 0 and y0 = (160 − 90) / 2 = 35, giving the 90×90 square from rows 35 to
		// 124.
		int y0 = scaledWidth <= scaledHeight ? (scaledHeight - scaledWidth) / 2 : 0;
		int x1 = pixels;
		int y1 = pixels;

		// The crop is pixels × pixels in both directions, which matches the shorter scaled side
		// exactly. The result stays within the 32 KB pixel budget for the config measured above.
		Bitmap thumbnail = Bitmap.createBitmap(scaledBitmap, x0, y0, x1, y1, null, true);
		AppUtils.recycleBitmap(scaledBitmap);

		return thumbnail;
	}

	/**
	 * 播放屏幕闪烁动画（截图时）
	 */
	final void showScreenSplash() {
		// A 600 ms fade-out is played on the white overlay after making it visible.
		// HideAnimationListener gets this activity, which it can use once the fade ends.
		Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.screensplash_fade_out_anim);
		fadeOutAnim.setDuration(600);
		fadeOutAnim.setAnimationListener(new HideAnimationListener(this));
		splashOverlay.startAnimation(fadeOutAnim);
		// The overlay is made visible after the animation starts, so the fade begins from a fully
		// shown overlay.
		splashOverlay.setVisibility(View.VISIBLE);
	}

	/**
	 * 将当前预览加入历史记录并保存到SD卡
	 */
	final void captureScreenshot() {
		// Runs on the capture thread started from onClick. result stays -1 unless the history
		// insert returns 0, and only then is the image also written to the SD card.
		int result = -1;
		if (snapshotHistory == null)
			snapshotHistory = HistoryDataProvider.getInstance();

		// Turning the drawing cache off and on drops any stale cache, so getDrawingCache renders
		// the current preview again.
		mainView.setDrawingCacheEnabled(false);
		mainView.setDrawingCacheEnabled(true);
		String message = "================ _mMainView = " + mainView + ", _mMainView.getDrawingCache() = "
				+ mainView.getDrawingCache();
		AppUtils.recycleBitmap(drawingCacheBitmap);
		AppUtils.recycleBitmap(historyBitmap);
		drawingCacheBitmap = null;
		historyBitmap = null;
		drawingCacheBitmap = mainView.getDrawingCache();
		// The cache bitmap belongs to the view and is destroyed below, so a separate copy is what
		// goes into history and onto the card.
		historyBitmap = Bitmap.createBitmap(drawingCacheBitmap);

		addRecord: {
			// At 10 or more records, the entry at index 9 is removed first. If removal returns
			// non-zero, the labelled break skips the insert entirely and result stays -1.
			if (HistoryDataProvider.getHistoryFileCount() >= 10) {
				snapshotHistory.updateArrayListData();
				if (snapshotHistory.removeOneHistoryRecord(9) != 0) {
					Analytics.reportError(this,
							"PreviewActivity: addHistoryRecord(), sum of snapshot is 8 and can't delete the oldest one!");
					break addRecord;
				}
			}
			// A return of 0 from addOneItem means success. Any other value shows the default tip,
			// which DismissTipsTask dismisses after 2000 ms.
			if (snapshotHistory.addOneItem(historyBitmap) == 0) {
				result = 0;
			} else {
				tipDialog = null;
				tipDialogBuilder = new MessageTipsDialogBuilder(this);
				tipDialogBuilder.setCaptureFailedMessage();
				runOnUiThread(new ShowTipsRunnable(this));
				new Timer().schedule(new DismissTipsTask(this), 2000);
			}
		}

		// On failure the cache and the copy are released at once. On success the copy is still
		// needed for the SD card write before it is released.
		if (result != 0) {
			mainView.destroyDrawingCache();
			AppUtils.recycleBitmap(historyBitmap);
			drawingCacheBitmap = null;
			historyBitmap = null;
		} else {
			// The card write happens after the history insert, so a failed write still leaves the
			// snapshot in history; the tip text says so, using "Ps Play" as the folder name.
			boolean saved = saveBitmapToSdCard(historyBitmap);
			mainView.destroyDrawingCache();
			AppUtils.recycleBitmap(historyBitmap);
			drawingCacheBitmap = null;
			historyBitmap = null;
			tipDialog = null;
			tipDialogBuilder = new MessageTipsDialogBuilder(this);
			if (!saved) {
				String tip = String.format(getResources()
						.getString(R.string.message_tips_capture_completed_but_save_to_sd_failed), "Ps Play");
				tipDialogBuilder.setMessage(tip);
				runOnUiThread(new ShowTipsRunnable(this));
			}
			// The dismiss task comes after 500 ms when the save worked and no tip was shown, or
			// after 2000 ms so the failure tip stays readable.
			new Timer().schedule(new PreviewDialogDismissTask(this), saved ? 500 : 2000);
		}
	}

	/**
	 * 通知订阅线程继续运行
	 */
	final void notifySubscribeThread() {
		try {
			String message = "Subscribe Thread ID = " + subscribeThread.getId() + ", ===> step 2 end!";
			// The flag is set and notify is called while holding the connection's monitor. A
			// thread waiting on that monitor then sees stepTwoDone already true when it wakes.
			// Any exception drops the connection reference, and the null checks in the request
			// methods then skip sending.
			synchronized (connection) {
				ConnectingEngine.stepTwoDone = true;
				connection.notify();
			}
		} catch (Exception ex) {
			String message = "Subscribe Thread ID = " + subscribeThread.getId() + ", ===> tryToConnect Exception:"
					+ ex.toString();
			Analytics.reportError(this,
					"PreviewActivity: Subscribe Thread ID = ***, ===> tryToConnect Exception:" + ex.toString());
			Analytics.reportException(this, ex);
			connection = null;
		}
	}

	/**
	 * Reads the background option from PsPlaySettings each time. Option 5 paints plain black, and
	 * any other value indexes backgroundResIds, so it must be between 0 and 4.
	 */
	private void updateBackground() {
		PsPlaySettings settings = PsPlaySettings.getInstance();
		int backgroundOption = settings.getBackgroundOption();

		if (backgroundOption == 5)
			previewBackground.setBackgroundColor(Color.BLACK);
		else
			previewBackground.setBackgroundResource(backgroundResIds[backgroundOption]);
	}

	/**
	 * Static because the flags it fills are static and are read outside any particular activity
	 * instance.
	 */
	private static void loadDisplayPrefs() {
		PsPlaySettings settings = PsPlaySettings.getInstance();

		isPreviewEnabled = settings.isAutoRefresh();
		useSensorOrientation = settings.isScreenAutoAdaptation();
		highSpeedPreviewEnabled = settings.isHighSpeedPreview();
	}

	/**
	 * Builds the dialog shown when the WeChat check in onClick fails. Its positive button goes to
	 * WechatWebsiteClickListener, and its dismiss listener receives this activity.
	 */
	private void showWeChatMissingDialog() {
		wechatDialog = null;
		wechatDialogBuilder = new CustomDialogBuilder(this);
		wechatDialogBuilder.setTitle(R.string.title_shared_to_wechat_failed);
		wechatDialogBuilder.setMessage(R.string.tips_wechat_have_not_been_installed);

		wechatDialogBuilder.setPositiveButton(R.string.button_text_install_now, new WechatWebsiteClickListener(this));
		wechatDialogBuilder.setNegativeButton(new PreviewDialogCancelListener(this));

		wechatDialog = wechatDialogBuilder.create();
		wechatDialog.setOnDismissListener(new PreviewDialogDismissListener(this));
		wechatDialog.show();
		// Setting the flag after show lets onDestroy and the next onCreate restore the dialog
		// across re-creation.
		wechatDialogShowing = true;
	}

	/**
	 * 淡入/淡出菜单
	 */
	final void toggleMenu() {
		// One fade animation is shared by the active menu layout and the disconnect/refresh row,
		// so both fade in step. The end listeners receive this activity.
		if (isMenuShown) {
			// Play fade out animation

			Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.menu_fade_out_anim);
			// isShortMenuAnim is cleared on every ACTION_DOWN in onTouchEvent; when it is set the
			// fade takes 180 ms instead of 200 ms.
			if (isShortMenuAnim)
				fadeOutAnim.setDuration(180);
			else
				fadeOutAnim.setDuration(200);
			fadeOutAnim.setAnimationListener(new AnimationEndHideListener(this));

			if (isMenuOpen)
				menuGlobalLayout.startAnimation(fadeOutAnim);
			else
				menuGlobalPushedLayout.startAnimation(fadeOutAnim);
			disconnectRefreshLayout.startAnimation(fadeOutAnim);

			// Visibility is set to the target state right after starting the animation, so the
			// views stay in that state once the fade finishes.
			if (isMenuOpen)
				menuGlobalLayout.setVisibility(View.INVISIBLE);
			else
				menuGlobalPushedLayout.setVisibility(View.INVISIBLE);
			disconnectRefreshLayout.setVisibility(View.INVISIBLE);

			// Remember status
			isMenuShown = false;
		} else {
			// Play fade in animation
			Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.menu_fade_in_anim);
			if (isShortMenuAnim)
				fadeInAnim.setDuration(180);
			else
				fadeInAnim.setDuration(200);
			fadeInAnim.setAnimationListener(new AnimationEndShowListener(this));

			if (isMenuOpen)
				menuGlobalLayout.startAnimation(fadeInAnim);
			else
				menuGlobalPushedLayout.startAnimation(fadeInAnim);
			disconnectRefreshLayout.startAnimation(fadeInAnim);

			if (isMenuOpen)
				menuGlobalLayout.setVisibility(View.VISIBLE);
			else
				menuGlobalPushedLayout.setVisibility(View.VISIBLE);
			disconnectRefreshLayout.setVisibility(View.VISIBLE);

			// Remember status
			isMenuShown = true;
		}
	}

	/**
	 * Returns free external storage in whole MB, or 0 when storage is not mounted. For example,
	 * 262144 free blocks of 4096 bytes give 1073741824 bytes / 1048576 = 1024 MB.
	 */
	private static long getFreeSpaceMb() {
		String sdCardPath = null;
		long availableBlocks = 0L;
		long blockSize = 0L;
		long freeSpace = 0L;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdCardPath = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdCardPath);
			blockSize = statFs.getBlockSize(); // 每个block 占字节数
			availableBlocks = statFs.getAvailableBlocks(); // 可用的block 数
			// blockSize and availableBlocks are longs, so their product is computed in 64 bits
			// before the division by 1024 × 1024.
			freeSpace = blockSize * availableBlocks / (1024L * 1024L); // 剩余空间,得到单位为MB
		}
		return freeSpace;
	}

	/**
	 * Same calculation as getFreeSpaceMb without the division, giving bytes, or 0 when storage is
	 * not mounted.
	 */
	private static long getFreeSpaceBytes() {
		String sdCardPath = null;
		long availableBlocks = 0L;
		long blockSize = 0L;
		long freeSpace = 0L;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdCardPath = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdCardPath);
			blockSize = statFs.getBlockSize(); // 每个block 占字节数
			availableBlocks = statFs.getAvailableBlocks(); // 可用的block 数
			freeSpace = blockSize * availableBlocks; // 剩余空间,得到单位为B
		}
		return freeSpace;
	}

	/**
	 * 要求PS图像
	 * 
	 */
	private void requestPhotoshopImage() {
		// Send a message to PS to send us the active document when it can

		boolean wantPixmap = (!highSpeedPreviewEnabled);
		// requestId stays 0 when nothing is sent, and the pending count and request time below are
		// updated either way.
		int requestId = 0;

		// An empty id sends nothing. handleServerCommand calls this only for ids other than "0",
		// and that case reaches PS with an id no document has.
		if (activeDocumentId.length() != 0) {
			// Build the Photoshop JavaScript request
			String script = "if (documents.length) {";
			script = script + "var idNS = stringIDToTypeID( 'sendDocumentThumbnailToNetworkClient' );";
			script = script + "var desc1 = new ActionDescriptor();";
			script = script + "desc1.putInteger( stringIDToTypeID( 'documentID' ),";
			script = script + activeDocumentId + ");";
			// The document id is inserted as a bare number, and width and height are fixed at
			// 16000 and 24000 in every request; only the format code varies.
			script = script + "desc1.putInteger( stringIDToTypeID( 'width' ),16000);";
			script = script + "desc1.putInteger( stringIDToTypeID( 'height' ),24000);";
			script = script + "desc1.putInteger( stringIDToTypeID( 'format' ),";
			// With high-speed preview off the raw pixmap format "2" is requested, and with it on
			// JPEG format "1" is requested. handleImageData reads whichever byte comes back.
			if (wantPixmap) {
				script = script + pixmapFormatCode + ");";
			} else {
				script = script + jpegFormatCode + ");";
			}
			script = script + "executeAction( idNS, desc1, DialogModes.NO );";
			script = script + "'Image Request Sent';";
			script = script + "}";

			if (connection != null) {
				// Send command to PS and add ID to the list of pending requests
				requestId = connection.sendJavaScript(script);
				// Older queued ids are handed to connection.addPendingId before the new id is
				// queued, so only the newest request stays in pendingRequestIds.
				cancelPendingRequests();
				Integer value = new Integer(requestId);
				pendingRequestIds.add(value);
			}
		}
		// See if we are caught up with requests
		pendingRequestCount++;
		// Save time we last sent a request
		lastRequestTime = System.currentTimeMillis();
	}

	/**
	 * 請求活动的文件ID
	 * 
	 */
	private void requestActiveDocumentId() {
		// The script evaluates to the documentID command word, a carriage return (char code 13),
		// and the id, or '0' when no documents are open. This is the same word that the
		// documentIdCommand branch of handleServerCommand matches.
		String script = "var docID = '0';";
		script = script + "if (app.documents.length)";
		script = script + "{";
		script = script + "  docID = activeDocument.id;";
		script = script + "}";
		script = script + "'" + documentIdCommand + "' + String.fromCharCode(13) + docID;";

		// With no connection the request is silently dropped, which notifySubscribeThread also
		// relies on after it clears connection.
		if (connection != null) {
			connection.sendJavaScript(script);
		}
	}

	/**
	 * 取消待处理的请求
	 * 
	 */
	private void cancelPendingRequests() {
		// Check if there currently is anything in the pending queue
		int requestCount = pendingRequestIds.size();

		// Called only from requestPhotoshopImage once connection is known to be non-null, because
		// every queued id is passed to connection.addPendingId.
		if (requestCount > 0) {
			// Cancel the pending requests, starting with the newest
			int cancelChainStartIndex = requestCount - 1;

			// With the single queued id that requestPhotoshopImage leaves, index 0 is passed to
			// addPendingId and removed, the size drops to 0, and the loop ends.
			while (pendingRequestIds.size() > 0) {
				// Get the ID
				Integer value = (Integer) pendingRequestIds.elementAt(cancelChainStartIndex);
				int id = value.intValue();
				// Tell server to cancel request with this ID
				connection.addPendingId(id);
				// Remove ID from the list
				pendingRequestIds.removeElementAt(cancelChainStartIndex);
				cancelChainStartIndex++;
			}
		}
	}

	/**
	 * Expects connection to be non-null, because its host becomes the dialog message. Used by the
	 * back key and by onCreate when disconnectDialogShowing survived re-creation.
	 */
	private void showDisconnectDialog() {
		disconnectDialog = null;
		disconnectBuilder = new CustomDialogBuilder(this);
		disconnectBuilder.setTitle(R.string.title_disconnect_connection_inquire);
		disconnectBuilder.message = connection.getHost();
	
		disconnectBuilder.setPositiveButton(R.string.button_text_sure, new ExitDialogOkListener(this));
		disconnectBuilder.setNegativeButton(new ExitDialogCancelListener(this));

		disconnectDialog = disconnectBuilder.create();
		disconnectDialog.setOnDismissListener(new ExitDialogDismissListener(this));
		disconnectDialog.show();
		disconnectDialogShowing = true;
	}

	/**
	 * Also expects connection to be non-null for the host text. The flag set at the end lets
	 * onDestroy and onCreate bring the dialog back after re-creation.
	 */
	final void showRefreshFailedDialog() {
		refreshFailedDialog = null;
		refreshFailedBuilder = new CustomDialogBuilder(this);
		refreshFailedBuilder.setTitle(R.string.title_refresh_failed);
		// The text includes the host of the dropped connection.
		refreshFailedBuilder.message = String.format(getResources().getString(R.string.tips_server_connecting_has_been_disconnect),
				connection.getHost());
		refreshFailedBuilder.setPositiveButton(R.string.button_text_sure, new DismissDialogClickListener(this));

		refreshFailedDialog = refreshFailedBuilder.create();
		refreshFailedDialog.setOnDismissListener(new PreviewDismissListener(this));
		refreshFailedDialog.show();
		refreshFailedShowing = true;
	}

	/**
	 * 预览尺寸改变时调用
	 */
	public final void onPreviewSizeChanged() {
		// The bitmap size is synced through PreviewImageView's static method; the id comparison
		// below does not feed any further step.
		PreviewImageView.syncBitmapSize();

		if (activeDocumentId.length() > 0) {
			int rslt = activeDocumentId.compareTo("0");
		}
	}

	/**
	 * Public entry for an explicit refresh: starts the timeout, then asks PS for the active
	 * document id, whose reply leads on to the image request.
	 */
	public final void refreshPreview(long ms) {
		scheduleRefresh(ms);
		requestActiveDocumentId();
	}

	/**
	 * Handles one parsed server notice. inExtra carries the document id where relevant and inID is
	 * not used in the shown branches. Most branches restart the 30000 ms timeout before asking PS
	 * for more.
	 */
	public final void handleServerCommand(String inCommand, String inExtra, int inID) {
		String message = "runFromThread(), inCommand = " + inCommand + ", inExtra = " + inExtra + ", inID = " + inID;

		// A closed-document notice changes nothing here; a following notice of another kind drives
		// any refresh.
		if (inCommand.compareTo(closedDocumentCommand) == 0) {
			// Nothing to do for a closed document

		} else if (inCommand.compareTo(newDocumentViewCreatedCommand) == 0) {
			// The new-view, current-document, active-view, names-changed and activeDocument
			// notices all do the same thing: a 30 s timeout and a fresh id request.
			scheduleRefresh(30000);
			requestActiveDocumentId();

		} else if (inCommand.compareTo(currentDocumentChangedCommand) == 0) {

			scheduleRefresh(30000);
			requestActiveDocumentId();
		} else if (inCommand.compareTo(activeViewChangedCommand) == 0) {
			scheduleRefresh(30000);
			requestActiveDocumentId();
		} else if (inCommand.compareTo(documentNamesChangedCommand) == 0) {
			scheduleRefresh(30000);
			requestActiveDocumentId();

		} else if (inCommand.compareTo(documentIdCommand) == 0) {

			scheduleRefresh(30000);
			message = "1. setDocID() mActiveDocumentID = " + activeDocumentId + ", inExtra = " + inExtra;

			// When AppUtils.isSameNonEmpty does not confirm that the incoming id matches the
			// stored one, PreviewImageView.isNewImage is set so the view treats the next image as
			// a different document.
			if (!AppUtils.isSameNonEmpty(inExtra, activeDocumentId)) {
				PreviewImageView.isNewImage = true;
				message = "_mMainView._isNewImage = " + PreviewImageView.isNewImage;
			}
			// The id is stored before the check below, so later documentChanged notices compare
			// against it.
			activeDocumentId = inExtra;
			message = "2. setDocID() mActiveDocumentID = " + activeDocumentId + ", inExtra = " + inExtra;

			// Ask PS for the document image if appropriate
			if (activeDocumentId.compareTo("0") != 0) {

				// For example, a reply of "57" stores "57" and sends an image request for document
				// 57.
				requestPhotoshopImage();
			} else {

				// An id of "0" means PS has no open document, so the shown bitmap is released and
				// no image is requested.
				mainView.recycleBitmap();
			}
		} else if (inCommand.compareTo(documentChangedCommand) == 0) {

			// An edit notice refreshes only when live preview is on, the activity is not paused,
			// and the notice names the stored active document.
			if (isPreviewEnabled && !isPaused && AppUtils.isSameNonEmpty(inExtra, activeDocumentId)) {
				scheduleRefresh(30000);
				requestPhotoshopImage();
			}
		} else if (inCommand.compareTo(activeDocumentCommand) == 0) {
			scheduleRefresh(30000);
			requestActiveDocumentId();

		} else if (inCommand.compareTo(subscribeSuccessCommand) == 0) {
		} else {
			// Show any other message as a short tip
			message = inCommand + ":" + inExtra;

			// Unknown commands are shown as "command:extra" in a centred tip, and
			// PreviewDismissAndRefreshTask runs one second later.
			tipDialog = null;
			tipDialogBuilder = new MessageTipsDialogBuilder(this);
			tipDialogBuilder.setMessage(message);
			tipDialog = tipDialogBuilder.build();
			Window window = tipDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.refreshTipsDialogAnimation);
			tipDialog.showTips();

			new Timer().schedule(new PreviewDismissAndRefreshTask(this), 1000);
		}
	}

	/**
	 * Nothing happens, and pendingRequestCount is left unchanged, when mainView is null. Otherwise
	 * the byte at offset gives the format and decoding starts at offset + 1.
	 */
	public final void handleImageData(byte[] imgData, int offset) {
		if (mainView == null) {
			String message = "runFromThread(), _mMainView = " + mainView;
		} else {
			// Parse image data to decide what to do with it
			int pos = offset;
			// First byte is the image format
			byte formatByte = imgData[pos];
			pos++;
			// 1 decodes as JPEG and 2 as raw pixels; any other first byte is ignored, but
			// pendingRequestCount is still decremented.
			if (1 == formatByte) {
				mainView.createBitmapFromJpeg(imgData, pos);
			} else if (2 == formatByte) {
				mainView.createBitmapFromRaw(imgData, pos);
			}
			// We got a response from a request
			pendingRequestCount--;
		}
	}

	/**
	 * 张贴命令的重绘
	 * 
	 */
	public final void postRedrawMessage() {
		// Message code 4371 is handled by PreviewMessageHandler through refreshHandler, on the
		// looper that handler was built on.
		Message message = new Message();
		message.what = 4371;
		refreshHandler.sendMessage(message);
	}

	/* ----------------------------------- 回调 ----------------------------------- */

	/**
	 * Click event call back method!
	 */
	@Override
	public void onClick(View v) {
		// Buttons, their pushed twins and their text labels share one case each, so any of the
		// three views runs the same action.
		switch (v.getId()) {
		case R.id.imagebutton_settings:
		case R.id.textview_settings:
		case R.id.imagebutton_settings_virtual: {
			Analytics.trackEvent(this, "icon_settings_click", "Settings");
			
			Intent settingsActivityIntent = new Intent();
			settingsActivityIntent.setClass(this, SettingsActivity.class);
			startActivity(settingsActivityIntent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}
		case R.id.imagebutton_disconnect: // 断开
			Analytics.trackEvent(this, "icon_disconnect_click", "Disconnect");
			// Clearing hasInitialized before finish makes onDestroy take its full teardown branch:
			// the connection is stopped, the JPEG cache cleared, and the static preview bitmaps
			// recycled.
			hasInitialized = false;
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			break;
		case R.id.imagebutton_refresh: // 刷新
			Analytics.trackEvent(this, "icon_refresh_click", "Refresh");
									
			// Explicit refresh uses the same 30000 ms timeout as server-driven refreshes.
			refreshPreview(30000);
			break;
		case R.id.imagebutton_realsize_pushed:
		case R.id.imagebutton_realsize: // 实际尺寸
		case R.id.textview_realsize:
			Analytics.trackEvent(this, "icon_actualSize_click", "ActualSize");

			// Actual size and fit to screen are skipped while the view reports no image.
			if (!mainView.isNoImage())
				mainView.resetToOriginal();
			break;
		case R.id.imagebutton_fullscreen_pushed:
		case R.id.imagebutton_fullscreen: // 全屏
		case R.id.textview_fullscreen:
			Analytics.trackEvent(this, "icon_fitScreen_click", "FitScreen");

			if (!mainView.isNoImage())
				mainView.fitToScreen();
			break;
		case R.id.imagebutton_capture_pushed:
		case R.id.imagebutton_capture: // 捕捉（开始捕获）
		case R.id.textview_capture: {
		
			Analytics.trackEvent(this, "icon_screenCapture_click", "ScreenCapture");

			Properties parameters = new Properties();
			parameters.setProperty("TimeConsume", "timeConsume_capture_once");
			Analytics.beginTimedEvent(PsPlayApplication.getInstance(), "timeConsume_operate_once", parameters);

			// The timed analytics event is begun and ended within this click, so it brackets only
			// the launch of the capture thread, not the capture itself.
			if (captureFinished && captureTouched) {
				captureFinished = false;
				captureInProgress = true;
			
				// Capture runs off the UI thread through CaptureScreenshotRunnable;
				// captureFinished stays false until something sets it back after the capture.
				new Thread(new CaptureScreenshotRunnable(this), "Capture Screenshot Thread!").start();
			}

			parameters.setProperty("TimeConsume", "timeConsume_capture_once");
			Analytics.endTimedEvent(PsPlayApplication.getInstance(), "timeConsume_operate_once", parameters);
			break;
		}
		case R.id.imagebutton_history_pushed:
		case R.id.imagebutton_history: // 历史
		case R.id.textview_history: {
			Analytics.trackEvent(this, "icon_hsitory_click", "History");

			Intent activityIntent = new Intent();
			activityIntent.setClass(this, HistoryRecordActivity.class);
			startActivity(activityIntent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}
		case R.id.imagebutton_more_pushed:
		case R.id.imagebutton_more: // 更多
		case R.id.textview_more:
			// Handle toggling of menu
			Analytics.trackEvent(this, "icon_more_click", "More");

			// Closing plays menu_push_anim with FadeOutAnimationListener and leaves visibility to
			// that listener; opening plays menu_pop_anim and makes the expanded layout visible at
			// once.
			if (isMenuOpen) {
				// Play close animation
				Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.menu_push_anim);
				rotateAnim.setInterpolator(new LinearInterpolator());
				rotateAnim.setAnimationListener(new FadeOutAnimationListener(this));
				menuGlobalLayout.startAnimation(rotateAnim);
				isMenuOpen = false;
			} else {
				// Play open animation
				Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.menu_pop_anim);
				rotateAnim.setInterpolator(new LinearInterpolator());
				rotateAnim.setAnimationListener(new AnimationStartHideListener(this));
				menuGlobalLayout.startAnimation(rotateAnim);

				menuGlobalLayout.setVisibility(View.VISIBLE);
				isMenuOpen = true;
			}
			break;
		case R.id.imagebutton_wechat:
		case R.id.textview_wechat:
		case R.id.imagebutton_wechat_virtual: {
			Analytics.trackEvent(this, "icon_weChat_click", "WeChat");

			// A false result from wxApi.a() shows the install dialog and leaves the click without
			// touching the drawing cache.
			boolean isWXAppInstalled = wxApi.a();

			if (!isWXAppInstalled) {
				showWeChatMissingDialog();
				break;
			}

			if (snapshotHistory == null)
				snapshotHistory = HistoryDataProvider.getInstance();

			// The preview is snapshotted the same way as in captureScreenshot: the cache is reset,
			// rendered, and copied into wechatBitmap.
			mainView.setDrawingCacheEnabled(false);
			mainView.setDrawingCacheEnabled(true);
			AppUtils.recycleBitmap(drawingCacheBitmap);
			AppUtils.recycleBitmap(wechatBitmap);
			drawingCacheBitmap = null;
			wechatBitmap = null;
			drawingCacheBitmap = mainView.getDrawingCache();
			wechatBitmap = Bitmap.createBitmap(drawingCacheBitmap);

			// The copy is saved as a JPEG in the history cache directory, and both branches below
			// send that file path, not the bitmap in memory.
			if (snapshotHistory.saveAsJpegToCacheDir(wechatBitmap, ImageFormat.jpeg)) {

				if (shouldSendResponseToWeChat) { // forwarding from the WeChat
				
					// The flag is cleared first, so a later click sends a normal request even if
					// this branch stops early.
					shouldSendResponseToWeChat = false;
				
					String path = snapshotHistory.getCacheFilePath();
		
					File file = new File(path);
					if (!file.exists()) { // file is not exist
						String tip = getString(R.string.send_img_file_not_exist);
						Toast.makeText(this, tip + " path = " + path, Toast.LENGTH_LONG).show();
					} else {
						WXImageObject imgObj = new WXImageObject();
						imgObj.setImagePath(path);
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						// set thumb nail
						Bitmap bmp = AppUtils.readBitmapFromPath(path);
						AppUtils.recycleBitmap(thumbnailBitmap);
						thumbnailBitmap = null;
						// createThumbnail recycles bmp itself; the following recycle call is
						// applied to that same bitmap.
						thumbnailBitmap = createThumbnail(bmp);
						AppUtils.recycleBitmap(bmp);
						bmp = null;
						msg.thumbData = com.tencent.mm.sdk.b.c.a(thumbnailBitmap);
						AppUtils.recycleBitmap(thumbnailBitmap);
						thumbnailBitmap = null;

						String appName = getResources().getString(R.string.psplay_screenshot);
						msg.title = appName + snapshotHistory.getCacheFileName();
						msg.description = appName;

						com.tencent.mm.sdk.openapi.e resp = new com.tencent.mm.sdk.openapi.e();
					
						// The reply takes a field of an object built from shareBundle and uses msg
						// as its payload, so shareBundle must still be set when this branch runs.
						resp.c = new com.tencent.mm.sdk.openapi.d(shareBundle).a_3;
						resp.d = msg;

						wxApi.a(resp);
					}

					// move this activity to the background
					moveTaskToBack(true);
					// After the reply, the task moves to the background and the saved bundle is
					// dropped, so only one reply is made per incoming request.
					shareBundle = null;
				
				} else {
					String path = snapshotHistory.getCacheFilePath();
		
					File file = new File(path);
					if (!file.exists()) { // file is not exist
						String tip = getString(R.string.send_img_file_not_exist);
						Toast.makeText(this, tip + " path = " + path, Toast.LENGTH_LONG).show();
					} else {
						// Send to wechat
						WXImageObject imgObj = new WXImageObject();
						imgObj.setImagePath(path);

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						// set thumb nail
						Bitmap bmp = AppUtils.readBitmapFromPath(path);
						AppUtils.recycleBitmap(thumbnailBitmap);
						thumbnailBitmap = null;

						thumbnailBitmap = createThumbnail(bmp);
						AppUtils.recycleBitmap(bmp);
						bmp = null;
						// The thumbnail size is checked again against 32768 bytes; an oversize
						// thumbnail is only reported and the request is not sent.
						long thumbDataInBytes = getBitmapSizeInBytes(thumbnailBitmap);
						final int MaxSize = 32 * 1024; // 限定最大缩略图大小
						if (thumbDataInBytes > MaxSize) {
							Analytics.reportError(this, "PreviewActivity: !!!!!! Fatal Error: thumbBmp datasize is greater than 32KB. ");// 最大不能超过32K
						} else {
							msg.thumbData = com.tencent.mm.sdk.b.c.a(thumbnailBitmap);
							AppUtils.recycleBitmap(thumbnailBitmap);
							thumbnailBitmap = null;

							String appName = getResources().getString(R.string.psplay_screenshot);
							msg.title = appName + snapshotHistory.getCacheFileName();
							msg.description = appName;

							com.tencent.mm.sdk.openapi.k req = new com.tencent.mm.sdk.openapi.k();
							// The request tag is "img" followed by the current time in
							// milliseconds, which gives each send a distinct value.
							req.a_3 = "img" + System.currentTimeMillis();
							req.b = msg;
							req.c = 0;
	
							wxApi.a(req); // send to wx
						}
					}
				}
			} else { // end of call saveAsJPEGFileToCacheDir
				Analytics.reportError(this, "PreviewActivity: saveAsJPEGFileToCacheDir failed!");
			}
			// Both outcomes release the cache and the copy here, so nothing from this click stays
			// in memory.
			mainView.destroyDrawingCache();
			AppUtils.recycleBitmap(wechatBitmap);
			drawingCacheBitmap = null;
			wechatBitmap = null;

			break;
		}
		case R.id.imagebutton_email:
		case R.id.textview_email:
		case R.id.imagebutton_email_virtual:
			Analytics.trackEvent(this, "icon_email_click", "Email");

			if (snapshotHistory == null)
				snapshotHistory = HistoryDataProvider.getInstance();

			mainView.setDrawingCacheEnabled(false);
			mainView.setDrawingCacheEnabled(true);
			AppUtils.recycleBitmap(drawingCacheBitmap);
			AppUtils.recycleBitmap(emailBitmap);
			drawingCacheBitmap = null;
			emailBitmap = null;
			drawingCacheBitmap = mainView.getDrawingCache();
			// The email snapshot follows the same cache, copy and save steps as the WeChat path,
			// with its own emailBitmap.
			emailBitmap = Bitmap.createBitmap(drawingCacheBitmap);

			if (snapshotHistory.saveAsJpegToCacheDir(emailBitmap, ImageFormat.jpeg)) {
				String attachmentUri = null;
				String subject = getResources().getString(R.string.psplay_snapshot_screenshot);
				String model = android.os.Build.MODEL;
				String androidVersion = android.os.Build.VERSION.SDK;
				String systemVersion = android.os.Build.VERSION.RELEASE;
				String contentText = String.format(getResources()
						.getString(R.string.mail_content_signature), model, androidVersion, systemVersion);

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, contentText);

				attachmentUri = "file://" + snapshotHistory.getCacheFilePath();
				
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachmentUri));

				intent.setType("image/*");
				// The second setType replaces the first, so the chooser lists apps that accept
				// message/rfc822.
				intent.setType("message/rfc822");
				startActivity(Intent.createChooser(intent, getString(R.string.mail_choose_client)));
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			} else {
				Analytics.reportError(this, "PreviewActivity: saveAsJPEGFileToCacheDir failed!");
			}
			// The cache is released whether or not the save worked, so the share intent must read
			// the file, not the bitmap.
			mainView.destroyDrawingCache();
			AppUtils.recycleBitmap(emailBitmap);
			drawingCacheBitmap = null;
			emailBitmap = null;
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the background and the view layout are refreshed here; whether rotation reaches
		// this method depends on the manifest configChanges for this activity.
		super.onConfigurationChanged(newConfig);

		updateBackground();
		mainView.onScreenChanged();
	}

	/**
	 * 创建有关布局（初始化）
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Static fields persist across re-creation, so most setup runs each time while session
		// state is reset only when hasInitialized is false. The method finally restores the menu,
		// the refresh timer and any dialogs that were open.
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_preview);
		previewBackground = (LinearLayout)findViewById(R.id.linearlayout_preview_bg);

		loadDisplayPrefs();
		// Without sensor orientation the screen is locked to portrait; with it, orientation is
		// left unspecified so the device can rotate.
		if (!useSensorOrientation) {// 自适应屏幕禁用（false：Portrait）！
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		updateBackground();

		// PreviewImageView static state is reset only on first creation, so a re-created activity
		// keeps the current image.
		if (!hasInitialized)
			PreviewImageView.resetState();
		// Create the main view that displays the image
		mainView = new PreviewImageView(this);
		mainView.setScaleType(ImageView.ScaleType.MATRIX);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// setKeepScreenOn keeps the display awake while the preview view is on screen.
		mainView.setKeepScreenOn(true);// 休眠时不锁屏
		previewBackground.addView(mainView);
		loadingDialog = null;
		loadingDialogBuilder = new RefreshDialogFactory(this);
		loadingDialog = loadingDialogBuilder.createDialog();
		// The loading dialog cannot be dismissed with back; only code that holds loadingDialog
		// closes it.
		loadingDialog.setCancelable(false);
		Window window = loadingDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.refreshTipsDialogAnimation);

		String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
		// The id string is passed to the factory method and again to wxApi.a before any share
		// click can use wxApi.
		wxApi = com.tencent.mm.sdk.openapi.o.a(this, APP_ID);
		wxApi.a(APP_ID);

		mainViewReady = true;
		// Expects ConnectionListActivity.connectingEngine to be set up already; the processor is
		// told about this activity so it can call the handlers here.
		connection = ConnectionListActivity.connectingEngine.getMessageProcessor();
		connection.setPreviewActivity(this);

		disconnectButton = (ImageButton)findViewById(R.id.imagebutton_disconnect);
		refreshButton = (ImageButton)findViewById(R.id.imagebutton_refresh);
		realSizeButton = (ImageButton)findViewById(R.id.imagebutton_realsize);
		fullScreenButton = (ImageButton)findViewById(R.id.imagebutton_fullscreen);
		captureButton = (ImageButton)findViewById(R.id.imagebutton_capture);
		historyButton = (ImageButton)findViewById(R.id.imagebutton_history);
		moreButton = (ImageButton)findViewById(R.id.imagebutton_more);
		realSizePushedButton = (ImageButton)findViewById(R.id.imagebutton_realsize_pushed);
		fullScreenPushedButton = (ImageButton)findViewById(R.id.imagebutton_fullscreen_pushed);
		capturePushedButton = (ImageButton)findViewById(R.id.imagebutton_capture_pushed);
		historyPushedButton = (ImageButton)findViewById(R.id.imagebutton_history_pushed);
		morePushedButton = (ImageButton)findViewById(R.id.imagebutton_more_pushed);
		wechatButton = (ImageButton)findViewById(R.id.imagebutton_wechat);
		emailButton = (ImageButton)findViewById(R.id.imagebutton_email);
		settingsButton = (ImageButton)findViewById(R.id.imagebutton_settings);
		wechatVirtualButton = (ImageButton)findViewById(R.id.imagebutton_wechat_virtual);
		emailVirtualButton = (ImageButton)findViewById(R.id.imagebutton_email_virtual);
		settingsVirtualButton = (ImageButton)findViewById(R.id.imagebutton_settings_virtual);

		realSizeLabel = (TextView)findViewById(R.id.textview_realsize);
		fullScreenLabel = (TextView)findViewById(R.id.textview_fullscreen);
		captureLabel = (TextView)findViewById(R.id.textview_capture);
		historyLabel = (TextView)findViewById(R.id.textview_history);
		moreLabel = (TextView)findViewById(R.id.textview_more);
		wechatLabel = (TextView)findViewById(R.id.textview_wechat);
		emailLabel = (TextView)findViewById(R.id.textview_email);
		settingsLabel = (TextView)findViewById(R.id.textview_settings);

		// Register the touch and click listeners
		realSizeButton.setOnTouchListener(this);
		fullScreenButton.setOnTouchListener(this);
		captureButton.setOnTouchListener(this);
		historyButton.setOnTouchListener(this);
		moreButton.setOnTouchListener(this);
		realSizePushedButton.setOnTouchListener(this);
		fullScreenPushedButton.setOnTouchListener(this);
		capturePushedButton.setOnTouchListener(this);
		historyPushedButton.setOnTouchListener(this);
		morePushedButton.setOnTouchListener(this);
		wechatButton.setOnTouchListener(this);
		emailButton.setOnTouchListener(this);
		settingsButton.setOnTouchListener(this);
		wechatVirtualButton.setOnTouchListener(this);
		emailVirtualButton.setOnTouchListener(this);
		settingsVirtualButton.setOnTouchListener(this);
		realSizeLabel.setOnTouchListener(this);
		fullScreenLabel.setOnTouchListener(this);
		captureLabel.setOnTouchListener(this);
		historyLabel.setOnTouchListener(this);
		moreLabel.setOnTouchListener(this);
		wechatLabel.setOnTouchListener(this);
		emailLabel.setOnTouchListener(this);
		settingsLabel.setOnTouchListener(this);

		// The same views get both listeners: onTouch returns false, so the click listener still
		// receives each tap.
		disconnectButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		realSizeButton.setOnClickListener(this);
		fullScreenButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		realSizePushedButton.setOnClickListener(this);
		fullScreenPushedButton.setOnClickListener(this);
		capturePushedButton.setOnClickListener(this);
		historyPushedButton.setOnClickListener(this);
		morePushedButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		wechatVirtualButton.setOnClickListener(this);
		emailVirtualButton.setOnClickListener(this);
		settingsVirtualButton.setOnClickListener(this);
		realSizeLabel.setOnClickListener(this);
		fullScreenLabel.setOnClickListener(this);
		captureLabel.setOnClickListener(this);
		historyLabel.setOnClickListener(this);
		moreLabel.setOnClickListener(this);
		wechatLabel.setOnClickListener(this);
		emailLabel.setOnClickListener(this);
		settingsLabel.setOnClickListener(this);

		// Heading for more button and submenu
		menuGlobalLayout = (LinearLayout)findViewById(R.id.linearlayout_menu_global);
		disconnectRefreshLayout = (LinearLayout)findViewById(R.id.linearlayout_disconnect_refresh_icons);
		// Hide at the beginning
		menuGlobalLayout.setVisibility(View.INVISIBLE);
		disconnectRefreshLayout.setVisibility(View.INVISIBLE);
		// primary menu is a sub-layout
		primaryMenuLayout = (LinearLayout)findViewById(R.id.linearlayout_primary_menu_text_and_submenu);

		// Heading for more button and submenu (pushed)
		menuGlobalPushedLayout = (LinearLayout)findViewById(R.id.linearlayout_menu_global_pushed);
		// Hide at the beginning
		menuGlobalPushedLayout.setVisibility(View.INVISIBLE);

		// The expanded menu layout is also clickable, but its id has no case in onClick, so a
		// click on its background falls to default.
		menuGlobalLayout.setOnClickListener(this);

		splashOverlay = (LinearLayout)findViewById(R.id.linearlayout_screensplash);
		splashOverlay.setVisibility(View.INVISIBLE);

		// PreviewGestureListener gets this activity; onTouchEvent feeds it every event before its
		// own handling.
		gestureDetector = new GestureDetector(new PreviewGestureListener(this));

		// One-time session setup: pending requests cleared, the id reset to "0", the subscribe
		// thread started and all saved dialog and timer flags cleared.
		if (!hasInitialized) {
			pendingRequestIds = new Vector();
			pendingRequestCount = 0; // 发送的无响应邀请的数目
			// Start off with no document
			activeDocumentId = new String("0");

			// 启动订阅线程
			subscribeTask = new SubscribeThreadRunnable(this);
			subscribeThread = new Thread(subscribeTask, "Subscribe Thread!");
			// A daemon thread does not keep the runtime alive when other threads end.
			subscribeThread.setDaemon(true);
			subscribeThread.start();

			isMenuOpen = false;
			isMenuShown = false;

			isFirstLaunch = false;

			refreshDelayMs = 0;
			refreshStartedAt = 0;
			refreshRemainingMs = 0;

			refreshTipsShowing = false;
			refreshFailedShowing = false;
			disconnectDialogShowing = false;
			wechatDialogShowing = false;
			hasInitialized = true;
		}

		// The view recomputes its layout for the current screen before the menu state is restored.
		mainView.onScreenChanged();

		// The static menu flags survive re-creation, so the same layout is shown or hidden again
		// without replaying the animation.
		if (isMenuShown) {
			if (isMenuOpen)
				menuGlobalLayout.setVisibility(View.VISIBLE);
			else
				menuGlobalPushedLayout.setVisibility(View.VISIBLE);
			disconnectRefreshLayout.setVisibility(View.VISIBLE);
		} else {
			if (isMenuOpen)
				menuGlobalLayout.setVisibility(View.INVISIBLE);
			else
				menuGlobalPushedLayout.setVisibility(View.INVISIBLE);
			disconnectRefreshLayout.setVisibility(View.INVISIBLE);
		}

		// Remaining time can be zero or negative when the timeout would already have fired while
		// the activity was away.
		if (refreshStartedAt != 0 && refreshDelayMs != 0) {
			long now = System.currentTimeMillis();
			refreshRemainingMs = (refreshDelayMs - (now - refreshStartedAt));
		}

		// If the loading tip was open when destroyed, ShowPreviewRunnable runs after 200 ms when
		// time remains, and DelayedPreviewRunnable runs when it has run out.
		if (refreshTipsShowing && refreshRemainingMs > 0) {
			new Handler().postDelayed(new ShowPreviewRunnable(this), 200);
		} else if (refreshTipsShowing) {
			new Handler().postDelayed(new DelayedPreviewRunnable(this), 200);
		} else {
			// With no loading tip to restore, all timer bookkeeping is cleared so a later
			// re-creation does not resume an old countdown.
			refreshDelayMs = 0;
			refreshStartedAt = 0;
			refreshRemainingMs = 0;
		}

		// Dialogs are rebuilt from their flags; each show method sets its flag again.
		if (refreshFailedShowing)
			showRefreshFailedDialog();

		if (disconnectDialogShowing)
			showDisconnectDialog();

		if (wechatDialogShowing)
			showWeChatMissingDialog();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_about_settings, menu);
		// Returning true makes the inflated options menu shown.
		return true;
	}

	@Override
	protected void onDestroy() {
		// The timer is always cancelled, but most teardown happens only when hasInitialized is
		// false, that is after a disconnect. Open dialogs are cancelled and flagged so a
		// re-created activity shows them again.
		super.onDestroy();

		// A countdown still running means the loading tip was up, so it is closed here and
		// refreshTipsShowing is set for onCreate to restore.
		if (refreshStartedAt != 0 && refreshDelayMs != 0) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog.cancel();
			}
			refreshTipsShowing = true;
		}
		// Timer threads are not tied to the activity, so the refresh timer is cancelled here to
		// keep RefreshTimeoutTask from firing on a destroyed instance.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		// menuTimer is an instance field, so a cancelled timer is never reused; each new activity
		// builds its own.
		menuTimer.cancel();

		disconnectButton = null;
		refreshButton = null;
		realSizeButton = null;
		fullScreenButton = null;
		captureButton = null;
		historyButton = null;
		moreButton = null;
		realSizePushedButton = null;
		fullScreenPushedButton = null;
		capturePushedButton = null;
		historyPushedButton = null;
		morePushedButton = null;

		wechatButton = null;
		emailButton = null;
		settingsButton = null;
		wechatVirtualButton = null;
		emailVirtualButton = null;
		settingsVirtualButton = null;

		realSizeLabel = null;
		fullScreenLabel = null;
		captureLabel = null;
		historyLabel = null;
		moreLabel = null;
		wechatLabel = null;
		emailLabel = null;
		settingsLabel = null;

		menuGlobalLayout = null;
		disconnectRefreshLayout = null;
		primaryMenuLayout = null;
		menuGlobalPushedLayout = null;

		splashOverlay = null;

		previewBackground = null;
		// cachedPreviewBitmap is recycled and dropped before an explicit garbage collection hint.
		if (cachedPreviewBitmap != null && !cachedPreviewBitmap.isRecycled()) {
			cachedPreviewBitmap.recycle();
			cachedPreviewBitmap = null;
			System.gc();
		}

		// Full teardown after a disconnect: processing stops, the cache directory is cleared, and
		// shared static bitmaps are recycled and nulled.
		if (!hasInitialized) {
			if (connection != null) {
				connection.stopProcessing();
			}
	
			if (snapshotHistory == null)
				snapshotHistory = HistoryDataProvider.getInstance();
			// The JPEG cache used for email and WeChat sharing is emptied on disconnect.
			snapshotHistory.clearJpegCache();
			snapshotHistory = null;

			mainViewReady = false;
			connection = null;
			mainView = null;

			// These static bitmaps are shared by every PreviewImageView, so they are freed only
			// when the session ends, not on each re-creation.
			AppUtils.recycleBitmap(PreviewImageView.sourceBitmap);
			AppUtils.recycleBitmap(PreviewImageView.noImageBitmap);
			AppUtils.recycleBitmap(PreviewImageView.primaryBitmap);

			PreviewImageView.sourceBitmap = null;
			PreviewImageView.noImageBitmap = null;
			PreviewImageView.primaryBitmap = null;

			subscribeThread = null;
			subscribeTask = null;

			wxApi = null;
			gestureDetector = null;

			loadingDialog = null;
			loadingDialogBuilder = null;
			tipDialog = null;
			tipDialogBuilder = null;
			refreshFailedDialog = null;
			refreshFailedBuilder = null;
			disconnectDialog = null;
			disconnectBuilder = null;
			wechatDialog = null;
			wechatDialogBuilder = null;
			AppUtils.recycleBitmap(historyBitmap);
			AppUtils.recycleBitmap(wechatBitmap);
			AppUtils.recycleBitmap(emailBitmap);
			AppUtils.recycleBitmap(drawingCacheBitmap);
			AppUtils.recycleBitmap(thumbnailBitmap);
			historyBitmap = null;
			wechatBitmap = null;
			emailBitmap = null;
			drawingCacheBitmap = null;
			thumbnailBitmap = null;

		}


		// These checks run after the teardown above; on that path the dialog fields are already
		// null, so only re-creation with an open dialog sets a flag here.
		if (refreshFailedDialog != null && refreshFailedDialog.isShowing()) {
			refreshFailedDialog.cancel(); refreshFailedShowing = true;
		}
		if (disconnectDialog != null && disconnectDialog.isShowing()) {
			disconnectDialog.cancel(); disconnectDialogShowing = true;
		}
		if (wechatDialog != null && wechatDialog.isShowing()) {
			wechatDialog.cancel(); wechatDialogShowing = true;
		}

		System.gc();
	}

	/**
	 * Key event call back method!
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back key presses are logged to Analytics before handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Analytics.trackEvent(this, "key_menu_click", "KeyMenu");
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Analytics.trackEvent(this, "key_back_click", "KeyBack");
		}

		boolean handled;
		// Back never leaves directly: it is consumed and opens the disconnect dialog, whose
		// buttons decide what happens next.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key asks whether to disconnect
			handled = true;
			showDisconnectDialog();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return (handled);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-delivery of an intent to the running instance marks the view ready again.
		mainViewReady = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retValue;
		// About and Settings each open their activity with a slide transition and report the item
		// as handled.
		switch (item.getItemId()) {
		case R.id.option_menu_about:
			Analytics.trackEvent(this, "menu_about_click", "MenuAbout");

			Intent intent;
			intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			retValue = true;
			break;
		case R.id.option_menu_settings:
			Analytics.trackEvent(this, "menu_settings_click", "MenuSettings");
			intent = new Intent();
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isPaused blocks documentChanged refreshes until onResume clears it.
		isPaused = true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both items are re-enabled and given their icons each time the menu is about to be shown.
		MenuItem setItem = menu.findItem(R.id.option_menu_settings);
		setItem.setEnabled(true);
		setItem.setIcon(R.drawable.bg_options_menu_settings);

		MenuItem aboutItem = menu.findItem(R.id.option_menu_about);
		aboutItem.setEnabled(true);
		aboutItem.setIcon(R.drawable.bg_options_menu_about);
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are reread on every resume so orientation, background and preview flags
		// follow the current settings.
		loadDisplayPrefs();
		if (!useSensorOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		updateBackground();

		// Clearing the flag last lets documentChanged notices trigger refreshes again.
		isPaused = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only icons and label colours change here; on ACTION_UP each group returns to its normal
		// drawable, and returning false passes the event on to onClick.
		switch (v.getId()) {
		case R.id.imagebutton_settings:
		case R.id.textview_settings:
		case R.id.imagebutton_settings_virtual:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				settingsButton.setImageResource(R.drawable.preview_ic_submenu_settings_pressed_light);
				settingsLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color_pressed));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				settingsButton.setImageResource(R.drawable.preview_ic_submenu_settings_1);
				settingsLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color));
			}
			break;
		case R.id.imagebutton_realsize_pushed:
		case R.id.imagebutton_realsize:
		case R.id.textview_realsize:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				realSizeButton.setImageResource(R.drawable.preview_ic_menu_realsize_pressed_light);
				realSizePushedButton.setImageResource(R.drawable.preview_ic_menu_realsize_pressed_light);
				realSizeLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color_pressed));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				realSizeButton.setImageResource(R.drawable.preview_ic_menu_realsize_1);
				realSizePushedButton.setImageResource(R.drawable.preview_ic_menu_realsize_1);
				realSizeLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color));
			}
			break;
		case R.id.imagebutton_fullscreen_pushed:
		case R.id.imagebutton_fullscreen:
		case R.id.textview_fullscreen:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				fullScreenButton.setImageResource(R.drawable.preview_ic_menu_fullscreen_pressed_light);
				fullScreenPushedButton.setImageResource(R.drawable.preview_ic_menu_fullscreen_pressed_light);
				fullScreenLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color_pressed));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				fullScreenButton.setImageResource(R.drawable.preview_ic_menu_fullscreen_1);
				fullScreenPushedButton.setImageResource(R.drawable.preview_ic_menu_fullscreen_1);
				fullScreenLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color));
			}
			break;
		case R.id.imagebutton_capture_pushed:
		case R.id.imagebutton_capture:
		case R.id.textview_capture: {
		
			// Capture icons react only when no capture is running; ACTION_DOWN sets
			// captureTouched, which onClick requires before starting a capture.
			if (captureFinished) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					captureTouched = true;
					captureButton.setImageResource(R.drawable.preview_ic_menu_capture_pressed_light);
					capturePushedButton.setImageResource(R.drawable.preview_ic_menu_capture_pressed_light);
					captureLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color_pressed));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (captureTouched) {
						// The icon reset waits 50 ms through ResetCaptureIconRunnable, which gets
						// this activity to restore the icons.
						new Handler().postDelayed(new ResetCaptureIconRunnable(this), 50);
					}
				}
			}

			break;
		}
		case R.id.imagebutton_history_pushed:
		case R.id.imagebutton_history:
		case R.id.textview_history:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				historyButton.setImageResource(R.drawable.preview_ic_menu_history_pressed_light);
				historyPushedButton.setImageResource(R.drawable.preview_ic_menu_history_pressed_light);
				historyLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color_pressed));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				historyButton.setImageResource(R.drawable.preview_ic_menu_history_1);
				historyPushedButton.setImageResource(R.drawable.preview_ic_menu_history_1);
				historyLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color));
			}
			break;
		case R.id.imagebutton_more_pushed:
		case R.id.imagebutton_more:
		case R.id.textview_more:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				moreButton.setImageResource(R.drawable.preview_ic_menu_more_pressed_light);
				morePushedButton.setImageResource(R.drawable.preview_ic_menu_more_pressed_light);
				moreLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color_pressed));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				moreButton.setImageResource(R.drawable.preview_ic_menu_more_1);
				morePushedButton.setImageResource(R.drawable.preview_ic_menu_more_1);
				moreLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color));
			}
			break;
		case R.id.imagebutton_wechat:
		case R.id.textview_wechat:
		case R.id.imagebutton_wechat_virtual:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				wechatButton.setImageResource(R.drawable.preview_ic_submenu_wechat_pressed_light);
				wechatLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color_pressed));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				wechatButton.setImageResource(R.drawable.preview_ic_submenu_wechat_1);
				wechatLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color));
			}
			break;
		case R.id.imagebutton_email:
		case R.id.textview_email:
		case R.id.imagebutton_email_virtual:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				emailButton.setImageResource(R.drawable.preview_ic_submenu_email_pressed_light);
				emailLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color_pressed));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				emailButton.setImageResource(R.drawable.preview_ic_submenu_email_1);
				emailLabel.setTextColor(getResources().getColor(R.color.ic_menu_text_color));
			}
			break;
		default:
			break;
		}

		// Returning false leaves the event unconsumed, so the click listener still runs.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Since onTouch doesn't handle motion events on the main view,
		// need to directly implement the handler for the image view
		gestureDetector.onTouchEvent(event);

		// Masking with ACTION_MASK strips the pointer index, so second-finger down and up events
		// match the POINTER cases.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mainView.isNoImage())
				mainView.handleTouch(event);

			// Two touches whose down comes less than 200 ms after the previous up count as a
			// double touch; for example, an up at 1000 and a down at 1150 give 150, which sets
			// isDoubleTouch.
			if ((event.getEventTime() - lastTouchTime) < 200)
				isDoubleTouch = true;
			else
				isDoubleTouch = false;
			hasScrolled = false;
			hasPinched = false;
			isShortMenuAnim = false;
			// Clear tapping flag
			hasTapped = false;
			break;
		case MotionEvent.ACTION_UP:
			if (!mainView.isNoImage())
				mainView.resetTouchMode();

			// A plain tap toggles the menu after a short delay
			if (hasScrolled == false && hasPinched == false) {
				// A plain tap, with no scroll and no pinch, goes through MenuToggleTask
				// after 180 ms. After a scroll or pinch, the menu is toggled at once.
				menuTimer.schedule(new MenuToggleTask(this), 180);
			} else {
				toggleMenu();
			}
			// The up time is stored after the toggle decision, ready for the double-touch test on
			// the next down.
			lastTouchTime = event.getEventTime();
			
			break;
		case MotionEvent.ACTION_MOVE:
			// Handle scrolling, panning, scaling
			if (!mainView.isNoImage())
				mainView.handleMove(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (!mainView.isNoImage())
				mainView.updateTouchMode(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (!mainView.isNoImage())
				mainView.release();
			break;
		default:
			break;
		}

		// The base handler still receives every event after the gesture detector and the view have
		// seen it.
		return super.onTouchEvent(event);
	}
}
