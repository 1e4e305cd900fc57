/*
 * On/off switch drawn from an on or off background bitmap and a thumb that can be dragged or
 * tapped. onTouchEvent feeds a GestureDetector, tracks the thumb while dragging, and on release
 * sets checked from the half of the background the thumb ended in. The framework's click handling
 * then calls onClick, which toggles only for a tap whose release changed nothing. onDraw clamps
 * the thumb inside the background and picks the background from the thumb's center.
 */
package com.tencent.isux.psplay.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.isux.psplay.R;
import com.tencent.isux.psplay.core.AppUtils;

public class SlipButton extends View implements View.OnClickListener,
		View.OnTouchListener {

	// 当前开关是否处于ON状态
	private boolean checked = false;

	// 当前是否正在拖动滑块
	private boolean dragging = false;

	// 刚开始按下去的坐标
	private float touchStartX = 0;

	// 滑动按钮当前所在位置，即上面的小图片离边框的距离
	private float thumbX = 0;

	// 是否有监听者
	private boolean hasListener = false;

	// 关闭状态矩形
	private Rect thumbOffRect = null;

	// 打开状态矩形
	private Rect thumbOnRect = null;

	// 回调监听器
	private OnSwitchChangedListener listener = null;

	// 打开状态背景
	private Bitmap onBackground = null;

	// 关闭状态背景
	private Bitmap offBackground = null;

	// 滑动拖即按钮背景
	private Bitmap thumbBitmap = null;

	// 背景的平移矩阵
	private Matrix matrix = null;

	// 画笔对象
	private Paint paint = null;

	/**
	 * moved is set by any ACTION_MOVE, tapped by the gesture listener's single tap, and clicked
	 * when a release has already fired the listener; onClick reads and then resets all three.
	 */
	private volatile boolean moved = false;
	private volatile boolean clicked = false;

	volatile boolean tapped = false;

	private GestureDetector gestureDetector = null;

	private int viewWidth = 0;
	private int viewHeight = 0;

	private int left = 0;
	private int top = 0;

	public SlipButton(Context context) {
		super(context);

		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {

		onBackground = AppUtils.loadRawBitmapPurgeable(getContext(),
				R.drawable.settings_switch_on_backbround);
		offBackground = AppUtils.loadRawBitmapPurgeable(getContext(),
				R.drawable.settings_switch_off_background);
		thumbBitmap = AppUtils.loadRawBitmapPurgeable(getContext(),
				R.drawable.settings_switch_on_off_button_face);

		thumbOffRect = new Rect(0, 0, thumbBitmap.getWidth(),
				thumbBitmap.getHeight());
		thumbOnRect = new Rect(onBackground.getWidth()
				- thumbBitmap.getWidth(), 0, onBackground.getWidth(),
				thumbBitmap.getHeight());

		// onTouch returns false, so this listener never consumes events and onTouchEvent still
		// receives them.
		setOnTouchListener(this);
		setOnClickListener(this);

		matrix = new Matrix();
		paint = new Paint();

		gestureDetector = new GestureDetector(new SlipGestureListener(this));
	}

	public final void setOnCheckedChangeListener(OnSwitchChangedListener listener) {
		hasListener = true;
		this.listener = listener;
	}

	public final boolean isChecked() {
		return this.checked;
	}

	@Override
	public void onClick(View view) {

		// Example: switch off, tap on the right half; the release sets checked and fires the
		// listener, so clicked blocks a second toggle here. Switch already on, same tap; the
		// release leaves it on, so this branch toggles it off. Either way a tap flips the state
		// once.
		if ((moved == false || tapped == true) && clicked == false) {
			dragging = false;

			checked = checked ? false : true;

			if (hasListener) {
				listener.onSwitchChanged(SlipButton.this);
			}
			invalidate();
			// 使SlipButton的switchChanged回调只执行一次
			clicked = true;
		}

		moved = false;
		tapped = false;
		clicked = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float x = 0;

		viewWidth = getWidth();
		viewHeight = getHeight();

		// The background is centred. A view width of 120 with a 100-wide background and 40-wide
		// thumb gives left 10, a dragged center held within 30..90 and a thumb left edge within
		// 10..70.
		top = (viewHeight - onBackground.getHeight()) / 2 + 1;
		left = (viewWidth - onBackground.getWidth()) / 2;

		matrix.reset();

		matrix.postTranslate(left, top);

		if (dragging) {
			if (thumbX >= (left + onBackground.getWidth() - thumbBitmap
					.getWidth() / 2))// 滑动到按钮右边
				thumbX = left + onBackground.getWidth() - thumbBitmap.getWidth()
						/ 2;
			else if (thumbX <= left + thumbBitmap.getWidth() / 2)// 滑动到按钮左边
				thumbX = left + thumbBitmap.getWidth() / 2;

			x = thumbX - thumbBitmap.getWidth() / 2;// 由于设置了偏移量，所以要减去
		} else {
			if (checked == false) {
				x = left + thumbOffRect.left;
			} else {
				x = left + thumbOnRect.left;
			}
		}

		// 对滑块滑动进行异常判断，绝对不能让滑块滑出边界
		if (x < (left + 0)) {
			x = (left + 0);
		} else if (x > onBackground.getWidth() - thumbBitmap.getWidth() + left) {
			x = onBackground.getWidth() - thumbBitmap.getWidth() + left;
		}

		// 当前应该显示的背景
		thumbX = x + thumbBitmap.getWidth() / 2;
		if (thumbX < (onBackground.getWidth() / 2) + left) {
			canvas.drawBitmap(offBackground, matrix, paint);
		} else {
			canvas.drawBitmap(onBackground, matrix, paint);
		}

		// The +1 in top and the -1 here cancel, so only the background is drawn one pixel below
		// centre.
		canvas.drawBitmap(thumbBitmap, x, (onBackground.getHeight() - thumbBitmap
				.getHeight()) / 2 - 1 + top, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		gestureDetector.onTouchEvent(event);

		switch (event.getAction()) {
		// 当屏幕按下
			case MotionEvent.ACTION_DOWN:
				// viewWidth and viewHeight come from the last onDraw, so they are 0 before the
				// first draw. A rejected down returns false without calling super, so the view
				// gets no more events from that gesture.
				if (!(event.getX() > viewWidth || event.getY() > viewHeight)) {
					dragging = true;
					touchStartX = event.getX();// 记录位置
					thumbX = touchStartX;// 设置按钮位置

					result = super.onTouchEvent(event);
				}
				return result;

			// 滑动时
			case MotionEvent.ACTION_MOVE:
				moved = true;
				float moveX = event.getX();
				thumbX = moveX;
				break;

			// 当屏幕松开
			default:
				// Handles every action other than down and move, including up and cancel.
				dragging = false;
				boolean wasChecked = this.checked;

				if (thumbX >= onBackground.getWidth() / 2 + left)// 如果大于背景图片宽度的一半
				{
					this.checked = true;// 打开状态
				} else {
					this.checked = false;
				}

				if (hasListener && (wasChecked != this.checked)) {
					listener.onSwitchChanged(SlipButton.this);
					// 使SlipButton的switchChanged回调只执行一次
					clicked = true;
				}
				break;
		}

		invalidate();// 重画控件

		// super runs after the state is updated, so the click it triggers on release sees the
		// final checked, moved and clicked values.
		result = super.onTouchEvent(event);

		return result;
	}

	/**
	 * 强制设置当前状体
	 * 
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		// Sets the state without calling the listener; the thumb is redrawn at that side unless a
		// drag is in progress.
		this.checked = checked;

		invalidate();
	}
}
