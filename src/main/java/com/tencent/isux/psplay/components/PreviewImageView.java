/*
 * Full-screen image preview whose image, matrix and zoom state live in static fields, so all
 * instances share them. createBitmapFromRaw and createBitmapFromJpeg decode on new threads, which
 * replace the static sourceBitmap and post IMAGE_LOAD_COMPLETE; ImageLoadCallback then calls
 * initImage to compute the fit scale and offsets, and refresh. onDraw paints sourceBitmap through
 * imageMatrix, or the logo when showNoImage is set. Touch events reach handleTouch,
 * updateTouchMode and handleMove for double-tap zoom, clamped drags and stepwise pinch, and
 * initImage must have run before any of them touches imageMatrix.
 */
package com.tencent.isux.psplay.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.isux.psplay.PreviewActivity;
import com.tencent.isux.psplay.R;
import com.tencent.isux.psplay.core.AppUtils;

public final class PreviewImageView extends ImageView {
	/**
	 * Replaced by the decoder threads and read by onDraw and ImageLoadCallback.
	 */
	public static Bitmap sourceBitmap = null;
	Context context;
	/**
	 * Set by onSizeChanged; the getters return the bitmapWidth/bitmapHeight copy that
	 * syncBitmapSize makes, which lags behind until that call.
	 */
	private static int viewWidth = 0;
	private static int viewHeight = 0;
	private static int bitmapWidth = 0;
	private static int bitmapHeight = 0;

	private int borderColor = 0;
	private static volatile float screenWidth = 0.0F;
	private static volatile float screenHeight = 0.0F;
	private static int noImageBgColor = 0;
	public static Bitmap noImageBitmap = null;
	private static Matrix noImageMatrix = null;
	/**
	 * True whenever the last draw found no bitmap; ImageLoadCallback reads it to force a refit
	 * while the logo is showing.
	 */
	private static boolean noImageState = true;

	public static volatile boolean isNewImage;
	/**
	 * onDraw paints the logo only while this is true; recycleBitmap sets it, and a load that
	 * yields a bitmap clears it.
	 */
	static boolean showNoImage = false;

	static int lastWidth = 0;
	static int lastHeight = 0;

	public PreviewImageView(Context context) {
		super(context);
		this.context = context;
		borderColor = 0xFF282828;
		screenWidth = ((PreviewActivity) getContext()).getWindowManager()
				.getDefaultDisplay().getWidth();
		screenHeight = ((PreviewActivity) getContext()).getWindowManager()
				.getDefaultDisplay().getHeight();
		setFocusable(true);
		setFocusableInTouchMode(true);

		loadNoImageBitmap();
	}

	/** 用于变焦的矩阵 */
	private static Matrix imageMatrix = null;

	private static final int NONE = 0;
	private static final int DRAG = 1;

	private static final int ZOOM = 2;
	private static final int ZOOM_IN = 3;
	private static final int ZOOM_OUT = 4;

	private static int touchMode = NONE;
	/**
	 * True after a double-tap zoom, any pinch step or resetToOriginal; it decides what the next
	 * double tap does and whether a touch can start a drag.
	 */
	private static Boolean isZoomed = false;
	private static long lastTouchTime = 0;

	private static float startSpacing = 0.0f;
	private static float currentSpacing = 0.0f;
	private static float statusBarHeight = 0.0f;

	public static Bitmap primaryBitmap = null;

	private static float availWidth = 0.0f;
	private static float availHeight = 0.0f;
	private static float imageWidth = 0.0f;
	private static float imageHeight = 0.0f;

	private static float fitScale = 0.0f;
	private static Boolean canScrollX = true;
	private static Boolean canScrollY = true;
	private static float downX = 0.0f, downY = 0.0f;
	private static float moveX = 0.0f, moveY = 0.0f;

	private static float fitOffsetX = 0.0f;
	private static float fitOffsetY = 0.0f;

	private static float minTranslateX = 0.0f;
	private static float maxTranslateX = 0.0f;
	private static float minTranslateY = 0.0f;
	private static float maxTranslateY = 0.0f;

	private static float[] touchCenter = null;
	private static float scaleStep = 0.06f;
	/**
	 * Double-tap factor relative to the fit scale; it is static, so a value lowered by initImage
	 * persists across images until resetState.
	 */
	private static float bigScale = 3.0f;
	private static float maxScale = 0.0f;
	private static float minScale = 0.0f;
	private static float curScale = 0.0f;

	// message sent to the handler once a decoded bitmap is ready
	static final int IMAGE_LOAD_COMPLETE = 13108;

	/**
	 * Bound to the looper of the thread that builds the view, so decoder threads hand their
	 * results back to that thread.
	 */
	Handler handler = new Handler(new ImageLoadCallback(this));

	BooleanListener listener = null;

	private void applyScale(float scale, int scaleAction) {
		float[] tempScaleXY = getScaleXY(imageMatrix);
		// Stops once the x scale is at or past the limit in the requested direction; one step can
		// still overshoot, e.g. 2.9 × 1.06 = 3.074 with maxScale 3.
		if (((tempScaleXY[0] >= maxScale) && (scaleAction == ZOOM_IN))
				|| ((tempScaleXY[0] <= minScale) && (scaleAction == ZOOM_OUT))) {
			return;
		}
		// Turns the step into a multiplier: 1.06 to zoom in and 0.94 to zoom out. After the early
		// return, only another action value reaches the zero branch.
		if ((scaleAction == ZOOM_IN) && (tempScaleXY[0] < maxScale)) {
			scale = 1 + scale;
		} else if ((scaleAction == ZOOM_OUT) && (tempScaleXY[0] > minScale)) {
			scale = 1 - scale;
		} else {
			scale = 0;
		}

		imageMatrix.postScale(scale, scale);
		float newScale = scale;

		// Scaling about the origin moved the finger midpoint from c to c·s, so translating by
		// −c·(s − 1) puts it back; c = 200 and s = 1.06 give −12, with Y measured below
		// statusBarHeight.
		float oldCurX = touchCenter[0];
		float oldCurY = touchCenter[1];

		float[] newScaleXY = getScaleXY(imageMatrix);

		// keep the point between the fingers in place while scaling
		float transX = -(oldCurX * (newScale - 1));

		// These limits let the image be dragged until only 10 px of it remain on screen, on each
		// side.
		minTranslateX = -(newScaleXY[0] * imageWidth - 10.0f);
		maxTranslateX = availWidth - 10.0f;
		canScrollX = true;

		float transY = -((newScale - 1) * (oldCurY - statusBarHeight));

		minTranslateY = -(newScaleXY[1] * imageHeight - 10.0f);
		maxTranslateY = availHeight - 10.0f;
		canScrollY = true;

		imageMatrix.postTranslate(transX, transY);

		// Both flags were just set to true, so a pinch always leaves isZoomed true and the next
		// double tap returns to the fitted view.
		if (canScrollX || canScrollY) {
			isZoomed = true;
		} else {
			isZoomed = false;
		}
		setImageMatrix(imageMatrix);
	}

	/**
	 * Returns MSCALE_X and MSCALE_Y; this class only scales uniformly and translates, so both
	 * equal the current zoom.
	 */
	private static float[] getScaleXY(Matrix matrix) {
		float[] output = new float[9];
		matrix.getValues(output);
		return new float[] { output[Matrix.MSCALE_X], output[Matrix.MSCALE_Y] };
	}

	public static void resetState() {
		sourceBitmap = null;
		viewWidth = 0;
		viewHeight = 0;
		bitmapWidth = 0;
		bitmapHeight = 0;
		screenWidth = 0;
		screenHeight = 0;
		noImageBgColor = 0;
		noImageBitmap = null;
		noImageMatrix = null;
		noImageState = true;
		isNewImage = false;
		showNoImage = false;

		imageMatrix = null;

		touchMode = NONE;
		isZoomed = false;
		lastTouchTime = 0;

		startSpacing = 0.0f;
		currentSpacing = 0.0f;
		statusBarHeight = 0.0f;

		primaryBitmap = null;

		availWidth = 0.0f;
		availHeight = 0.0f;
		imageWidth = 0.0f;
		imageHeight = 0.0f;

		fitScale = 0.0f;
		canScrollX = true;
		canScrollY = true;
		downX = 0.0f;
		downY = 0.0f;
		moveX = 0.0f;
		moveY = 0.0f;

		fitOffsetX = 0.0f;
		fitOffsetY = 0.0f;

		minTranslateX = 0.0f;
		maxTranslateX = 0.0f;
		minTranslateY = 0.0f;
		maxTranslateY = 0.0f;

		touchCenter = null;
		scaleStep = 0.06f;
		bigScale = 3.0f;
		maxScale = 0.0f;
		minScale = 0.0f;
		curScale = 0.0f;

		lastWidth = 0;
		lastHeight = 0;
	}

	/**
	 * Expects a two-finger event. Spacing above 10 px arms ZOOM with startSpacing as the pinch
	 * baseline, and closer fingers disarm it.
	 */
	public static void updateTouchMode(MotionEvent event) {
		startSpacing = getFingerSpacing(event);
		if (startSpacing > 10) {
			touchMode = ZOOM;
		} else {
			touchMode = NONE;
		}
	}

	private static float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	public static void syncBitmapSize() {
		bitmapWidth = viewWidth + 0;
		bitmapHeight = viewHeight + 0;
	}

	// intentionally empty
	public static void release() {
	}

	public static void resetTouchMode() {
		touchMode = NONE;
	}

	/**
	 * Recycles the previous logo, reloads it with its background color and centers it at 1:1 on
	 * the full screen; a 400 px logo on a 1080 px screen gets 340 px of padding.
	 */
	private void loadNoImageBitmap() {
		AppUtils.recycleBitmap(noImageBitmap);
		noImageBitmap = null;
		noImageBitmap = AppUtils.loadRawBitmapPurgeable(context,
				R.drawable.preview_no_image_ps_logo_with_text);
		noImageBgColor = context.getResources().getColor(
				R.color._previewNoImage_psLogoBgColor);
		noImageMatrix = new Matrix();
		noImageMatrix.reset();
		float bitmapWidth = noImageBitmap.getWidth();
		float bitmapHeight = noImageBitmap.getHeight();
		float paddingX = (screenWidth - bitmapWidth) / 2.0f;
		float paddingY = (screenHeight - bitmapHeight) / 2.0f;
		noImageMatrix.postScale(1.0f, 1.0f);
		noImageMatrix.postTranslate(paddingX, paddingY);
	}

	final void refresh() {
		((PreviewActivity) getContext()).postRedrawMessage();
		invalidate();
	}

	final void initImage() {
		// The top of the visible window frame is taken as the status bar height and subtracted
		// from the display height.
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		int screenW = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int screenH = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight()
				- statusBarHeight;

		Bitmap bitmap = sourceBitmap;
		BooleanListener listener = new EmptyBooleanListener(this);
		primaryBitmap = bitmap;
		availWidth = screenW;
		availHeight = screenH;
		PreviewImageView.statusBarHeight = statusBarHeight;
		this.listener = listener;
		imageWidth = primaryBitmap.getWidth();
		imageHeight = primaryBitmap.getHeight();

		// E.g. a 2000×1000 image in a 1080×1800 area gives scaleX 0.54, scaleY 1.8, fitScale 0.54,
		// fitOffsetX 0 and fitOffsetY (1800 − 540) / 2 = 630.
		float scaleX = availWidth / imageWidth;
		float scaleY = availHeight / imageHeight;
		fitScale = (scaleX < scaleY) ? scaleX : scaleY;
		// Lowers bigScale for images shrunk by less than a third: fitScale 0.5 gives 1/0.5 + 0.5 =
		// 2.5, so a double tap shows 1.25 times native size.
		if (fitScale < 1 && (1 / fitScale) < bigScale) {
			bigScale = (float) (1 / fitScale + 0.5);
		}
		imageMatrix = new Matrix();
		fitOffsetX = (availWidth - (imageWidth * fitScale)) / 2.0f;
		fitOffsetY = (availHeight - (imageHeight * fitScale)) / 2.0f;

		setImageBitmap(primaryBitmap);
		setScaleType(ImageView.ScaleType.MATRIX);
		imageMatrix.postScale(fitScale, fitScale);
		curScale = fitScale;
		imageMatrix.postTranslate(fitOffsetX, fitOffsetY);
		setImageMatrix(imageMatrix);

		isZoomed = false;
		canScrollX = false;
		canScrollY = false;

		// Pinch ceiling in matrix scale: three times the fit when the fit is already at least 1:1,
		// otherwise three times native. The floor is the fit.
		if (fitScale >= 1) {
			maxScale = 3 * fitScale;
		} else {
			maxScale = 3;
		}
		minScale = 1 * fitScale;
	}

	private void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	private synchronized void setNoImage(boolean state) {
		noImageState = state;
	}

	/**
	 * Starts a new thread on each call and returns null at once; the result arrives later as
	 * IMAGE_LOAD_COMPLETE, and the buffer is read on that thread.
	 */
	public final String createBitmapFromRaw(byte[] buffer, int offset) {
		RawBitmapDecoder decoder = new RawBitmapDecoder(this);
		decoder.setData(buffer, offset);
		new Thread(decoder, "Create Bitmap Thread!").start();
		return null;
	}

	// -------------------------- touch events ---------------------------
	// get ready for the moving event
	public final void handleTouch(MotionEvent event) {
		touchMode = NONE;
		downX = event.getRawX();
		downY = event.getRawY();
		// Two single-finger downs less than 300 ms apart count as a double tap. Only the
		// zoomed state can be dragged.
		if (event.getPointerCount() == 1) {
			float delta = event.getEventTime() - lastTouchTime;
			if (delta < 300) {
				// Raw screen coordinates go to changeSize so that the zoom centers on the tapped
				// spot.
				changeSize(downX, downY);
			} else if (isZoomed) {
				touchMode = DRAG;
			}
		}
		// Updated on every down, so a third quick tap toggles the zoom again.
		lastTouchTime = event.getEventTime();
	}

	// toggle between fit-to-screen and zoomed-in display
	// x1, y1 is the touch point
	private void changeSize(float x1, float y1) {

		// When zoomed, this branch goes back to the fitted matrix.
		if (isZoomed) {
			imageMatrix.reset();
			imageMatrix.postScale(fitScale, fitScale);
			curScale = fitScale;
			imageMatrix.postTranslate(fitOffsetX, fitOffsetY);
			isZoomed = false;
		} else {
			// The matrix is at fit whenever isZoomed is false, so the total scale becomes
			// fitScale·bigScale, e.g. 0.54 × 3 = 1.62.
			imageMatrix.postScale(bigScale, bigScale);
			curScale = fitScale * bigScale;

			// The tapped point p moved to p·bigScale; translating by −p·(bigScale − 1) puts it
			// back under the finger.
			x1 = -(x1 * (bigScale - 1));
			y1 = -(y1 - statusBarHeight) * (bigScale - 1);

			float bigScaledImg_imageW = imageWidth * fitScale * bigScale;
			float bigScaledImg_imageH = imageHeight * fitScale * bigScale;

			// Taller than the area: the fit offset was scaled with the matrix, so the top edge
			// sits at bigFitOffsetY + y1, clamped between availHeight − height and 0 to leave no
			// gap.
			if (bigScaledImg_imageH > availHeight) {
				minTranslateY = -(bigScaledImg_imageH - availHeight);
				maxTranslateY = 0;
				canScrollY = true;
				float bigFitOffsetY = fitOffsetY * bigScale;
				if (-y1 < bigFitOffsetY) {
					y1 = -bigFitOffsetY;
				}
				if ((y1 + bigFitOffsetY) < minTranslateY) {
					y1 = -(bigScaledImg_imageH + bigFitOffsetY - availHeight);
				}
			} else {
				canScrollY = false;
				// Shorter than the area: the fitted center availHeight/2 moved to
				// availHeight/2·bigScale, and this translation brings it back to the middle.
				y1 = -((bigScale - 1) * availHeight / 2);
			}

			if (bigScaledImg_imageW > availWidth) {
				minTranslateX = -(bigScaledImg_imageW - availWidth);
				maxTranslateX = 0;
				canScrollX = true;
				float bigFitOffsetX = fitOffsetX * bigScale;
				if (-x1 < bigFitOffsetX) {
					x1 = -bigFitOffsetX;
				}
				if ((x1 + bigFitOffsetX) < minTranslateX) {
					x1 = -(bigScaledImg_imageW + bigFitOffsetX - availWidth);
				}
			} else {
				canScrollX = false;
				x1 = -((bigScale - 1) * availWidth / 2);
			}
			imageMatrix.postTranslate(x1, y1);
			isZoomed = true;
		}
		setImageMatrix(imageMatrix);
		if (listener != null) {
			listener.onValueChanged(isZoomed);
		}
	}

	// movement: drag the picture or pinch-zoom it
	public final void handleMove(MotionEvent event) {
		// A drag moves by the raw change since the last event, clamped so the translation stays in
		// range: translation −100, min −500 and a move of −450 give x = −400.
		if ((touchMode == DRAG) && (canScrollX || canScrollY)) {
			float x = 0.0f;
			float y = 0.0f;
			Matrix matrix = imageMatrix;
			float[] values = new float[9];
			matrix.getValues(values);
			float[] tempValues = { values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] };
			if (canScrollX) {
				moveX = event.getRawX();
				x = moveX - downX;
				if ((x + tempValues[0]) <= minTranslateX) {
					x = minTranslateX - tempValues[0];
				}
				if ((x + tempValues[0]) >= maxTranslateX) {
					x = maxTranslateX - tempValues[0];
				}
			}

			if (canScrollY) {
				moveY = event.getRawY();
				y = moveY - downY;
				if ((y + tempValues[1]) <= minTranslateY) {
					y = minTranslateY - tempValues[1];
				}
				if ((y + tempValues[1]) >= maxTranslateY) {
					y = maxTranslateY - tempValues[1];
				}
			}

			imageMatrix.postTranslate(x, y);
			downX = moveX;
			downY = moveY;
			setImageMatrix(imageMatrix);
		} else if ((touchMode == ZOOM) && (event.getPointerCount() > 1)) {
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);

			// Midpoint taken as the larger coordinate minus half the gap; fingers at 100 and 300
			// give 300 − 100 = 200.
			touchCenter = new float[2];
			touchCenter[0] = Math.abs(((x2 - x1)) / 2);
			touchCenter[1] = Math.abs(((y2 - y1)) / 2);

			float max_x = Math.max(x1, x2);
			float max_y = Math.max(y1, y2);
			touchCenter[0] = max_x - touchCenter[0];
			touchCenter[1] = max_y - touchCenter[1];

			currentSpacing = getFingerSpacing(event);

			// Steps only after the spacing changes by more than 5 px. Each step is one fixed 6%
			// scale however far the fingers moved, and then the baseline moves to the current
			// spacing.
			if (currentSpacing > 10) {
				float scaleDelta = currentSpacing - startSpacing;
				if (scaleDelta != 0.0f && Math.abs(scaleDelta) > 5.0f) {
					if (scaleDelta > 0.0f) {
						applyScale(scaleStep, ZOOM_IN);
					} else {
						applyScale(scaleStep, ZOOM_OUT);
					}
					startSpacing = currentSpacing;
				}
			}
		}
	}

	public final synchronized boolean isNoImage() {
		return noImageState;
	}

	public final String createBitmapFromJpeg(byte[] buffer, int offset) {
		JpegBitmapDecoder decoder = new JpegBitmapDecoder(this);
		decoder.setData(buffer, offset);
		new Thread(decoder, "Create Bitmap From JPEG Thread!").start();
		return null;
	}

	/**
	 * Recycles the image and shows the logo; the next draw marks noImageState, so the next decode
	 * gets a full refit.
	 */
	public final void recycleBitmap() {
		AppUtils.recycleBitmap(sourceBitmap);
		sourceBitmap = null;
		showNoImage = true;
		refresh();
	}

	/**
	 * Re-reads the display size and re-centers the logo. When the last draw showed an image, it
	 * also refits that image, which drops any zoom.
	 */
	public final void onScreenChanged() {
		screenWidth = ((PreviewActivity) getContext()).getWindowManager()
				.getDefaultDisplay().getWidth();
		screenHeight = ((PreviewActivity) getContext()).getWindowManager()
				.getDefaultDisplay().getHeight();

		loadNoImageBitmap();

		if (!isNoImage()) {
			initImage();
		}
	}

	public final int getBitmapHeight() {
		return bitmapHeight;
	}

	public final int getBitmapWidth() {
		return bitmapWidth;
	}

	/**
	 * Shows sourceBitmap at 1:1, centered on the screen; it must not be null. isZoomed true lets
	 * the next double tap return to the fit.
	 */
	public final void resetToOriginal() {
		imageMatrix.reset();
		imageMatrix.postScale(1.0f, 1.0f);
		curScale = 1.0f;

		float bitmapW = sourceBitmap.getWidth();
		float bitmapH = sourceBitmap.getHeight();
		float transX = (screenWidth - bitmapW) / 2.0f;
		float transY = (screenHeight - bitmapH) / 2.0f;
		imageMatrix.postTranslate(transX, transY);

		if (bitmapH > screenHeight) {
			minTranslateY = -(bitmapH - screenHeight);
			maxTranslateY = 0;
			canScrollY = true;
		} else {
			canScrollY = false;
		}
		if (bitmapW > availWidth) {
			minTranslateX = -(bitmapW - availWidth);
			maxTranslateX = 0;
			canScrollX = true;
		} else {
			canScrollX = false;
		}

		isZoomed = true;
		setImageMatrix(imageMatrix);
	}

	/**
	 * Restores the matrix initImage built from the stored fit values; the scroll flags stay as
	 * they were, but with isZoomed false no drag starts.
	 */
	public final void fitToScreen() {
		imageMatrix.reset();
		imageMatrix.postScale(fitScale, fitScale);
		curScale = fitScale;
		imageMatrix.postTranslate(fitOffsetX, fitOffsetY);
		isZoomed = false;
		setImageMatrix(imageMatrix);
	}

	/**
	 * Draws sourceBitmap itself through imageMatrix without calling super; a null bitmap marks
	 * noImageState even when showNoImage is false and nothing is painted.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		if (sourceBitmap == null) {
			if (showNoImage) {
				// Draw no image bg color and no image icon!
				canvas.drawColor(noImageBgColor);
				canvas.drawBitmap(noImageBitmap, noImageMatrix, null);
			}
			setNoImage(true);
			return;
		}

		int bitmapWidth = sourceBitmap.getWidth();
		int bitmapHeight = sourceBitmap.getHeight();
		if ((bitmapWidth > 0) && (bitmapHeight > 0)) {// 有图片
			canvas.drawBitmap(sourceBitmap, imageMatrix, null);
			setNoImage(false);
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		((PreviewActivity) getContext()).onPreviewSizeChanged();
	}
}
