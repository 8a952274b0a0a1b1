/*
 * An image button that opens a floating promotion view on click. It draws a badge with a digit
 * over its top-right corner while showBadge is set, which happens at most once per day.
 * Construction needs an Activity: it loads and density-scales the default image and badge icon,
 * pads the button for the badge, and creates a MoreGameAd listening to this button, then starts a
 * load. Layout applies the default image unless a custom one was set. The AdListener callbacks are
 * forwarded to the listener from setAdListener, and detaching destroys the ad.
 */
package com.jalvatia.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalvatia.exception.PBException;
import com.jalvatia.k.g;
import com.jalvatia.k.h;
import com.jalvatia.k.j;
import com.jalvatia.listener.AdListener;

import java.util.Calendar;

public class MoreGameButton extends ImageButton implements View.OnClickListener,
		AdListener {

	private static final String TAG = MoreGameButton.class.getSimpleName();

	/**
	 * Halves of the scaled badge icon size. initialize replaces these defaults, and they set both
	 * the padding and the badge square.
	 */
	private int iconHalfHeight = 10;
	private int iconHalfWidth = 10;
	private int badgeTextSize = 16; // 文字大小
	/**
	 * Field initialisers run after super returns, so a flag set by a setImage override during the
	 * superclass constructor is reset here. The XML constructor therefore recomputes the flag from
	 * the src attribute.
	 */
	private boolean hasCustomImage = false;

	// 推荐角标
	private boolean showBadge = false;
	private Rect badgeRect = null;
	private Drawable recommendedDrawable = null;
	private Bitmap iconBitmap = null;
	private Paint badgePaint = null;
	private DisplayMetrics displayMetrics = null;

	private Activity activity = null;

	// 推荐回调
	private AdListener adListener = null;
	private MoreGameAd moreGameAd = null;
	/**
	 * Float-view scale, kept in (0.5, 1] by setScale; onClick treats 0 as 0.9.
	 */
	private float scale = 0.9f;

	private String placementId = null;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            Activity
	 * @param placementId
	 *            推荐的广告位ID
	 */
	public MoreGameButton(Activity activity, String placementId)
			throws PBException {
		super(activity);
		initialize(activity, placementId);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public MoreGameButton(Context context, AttributeSet attrs) throws Exception {
		this(context, attrs, 0);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 * @param defStyle
	 *            默认样式
	 */
	public MoreGameButton(Context context, AttributeSet attrs, int defStyle)
			throws Exception {
		super(context, attrs, defStyle);

		String placementId = null;

		// initialize and onClick need an Activity, so any other context fails with PBException
		// code 2008. If reading placementID throws, the trace is printed and null is passed on.
		if (context instanceof Activity) {
			try {
				placementId = j.a("placementID", context, attrs, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initialize((Activity) context, placementId);

			// 是否有自定义的 image
			hasCustomImage = hasSrcAttribute(attrs);
		} else {
			throw new PBException(2008,
					"context is not type of Activity.");
		}
	}

	/***
	 * Converts the given number of density independent pixels to raw pixels.
	 * 
	 * @param dips
	 */
	private int dipToPx(int dips) {
		// Example: 16 dip at a density factor of 2.0 gives 32 px; the int cast truncates any
		// fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dips, displayMetrics);
	}

	/**
	 * 根据屏幕 Dpi 进行 Drawable 缩放
	 * 
	 * @param bitmap
	 */
	private Drawable scaleForDensity(Bitmap bitmap) {
		// 屏幕 dpi
		int density = this.getResources().getDisplayMetrics().densityDpi;
		Drawable drawable = null;
		// Up to 240 dpi the bitmap is kept as is, up to 320 dpi it is doubled, and above that it
		// is tripled; for example, a 30x30 icon on a 480 dpi screen becomes 90x90.
		if (density <= DisplayMetrics.DENSITY_LOW) {
			// 120
			drawable = new BitmapDrawable(bitmap);
		} else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
			// 160
			drawable = new BitmapDrawable(bitmap);
		} else if (density <= DisplayMetrics.DENSITY_HIGH) {
			// 240
			drawable = new BitmapDrawable(bitmap);
		} else if (density <= DisplayMetrics.DENSITY_XHIGH) {
			drawable = scaleBitmap(bitmap, 2.0f);
		} else {
			drawable = scaleBitmap(bitmap, 3.0f);
		}
		return drawable;
	}

	/**
	 * 图片缩放
	 * 
	 * @param bitmap
	 * @param multiple
	 */
	private static Drawable scaleBitmap(Bitmap bitmap, float multiple) {
		int pWidth = bitmap.getWidth();
		int pHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(multiple, multiple);
		Bitmap map = Bitmap.createBitmap(bitmap, 0, 0, pWidth, pHeight, matrix,
				true);
		return new BitmapDrawable(map);
	}

	/**
	 * 
	 * @param width
	 *            View width
	 * @param height
	 *            View height
	 */
	private void applyLayoutStyle(int width, int height) {
		// Because setImageDrawable is overridden to set hasCustomImage, the default image is
		// applied on the first layout only; later layouts just reset the background.
		if (!hasCustomImage) {
			if (recommendedDrawable != null) {
				setScaleType(ImageView.ScaleType.FIT_CENTER);
				setImageDrawable(recommendedDrawable);
			}
		}
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Called when MoreGameButton is created
	 * 
	 * @param activity
	 * @param placementId
	 */
	private void initialize(Activity activity, String placementId)
			throws PBException {
		this.activity = activity;
		badgePaint = new Paint();
		displayMetrics = activity.getResources().getDisplayMetrics();

		this.placementId = placementId;

		recommendedDrawable = j.b(activity,
				"jalvatia_recommended.png");
		recommendedDrawable = scaleForDensity(((BitmapDrawable) recommendedDrawable)
				.getBitmap());

		iconBitmap = ((BitmapDrawable) j.b(activity,
				"jalvatia_icon_new.png")).getBitmap();
		iconBitmap = ((BitmapDrawable) scaleForDensity(iconBitmap)).getBitmap();
		iconHalfWidth = iconBitmap.getWidth() / 2;
		iconHalfHeight = iconBitmap.getHeight() / 2;
		// Top and right padding of half the icon size move the image down and left, so the badge
		// square in the top-right corner overlaps only its corner.
		setPadding(0, iconHalfHeight, iconHalfWidth, 0);
		moreGameAd = new MoreGameAd(activity);
		moreGameAd.setAdListener(this);

		moreGameAd.loadAd(new AdRequest());
		// isShownToday also records today, so only the first button built on a given day shows the
		// badge.
		showBadge = !isShownToday();

		invalidate();
		setOnClickListener(this);
	}

	/**
	 * 是否今天已经展示
	 */
	private boolean isShownToday() {
		boolean shownToday = false;
		// Example: on day 45, if h.b returns 44 for the key, the result is false and 45 is passed
		// to h.a; a later call on day 45 returns true. Days are compared by day of year only.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		h prefs = new h(
				activity);
		if (prefs.b(
				"today-moregame", 0) == today) {
			// has show new icon today
			shownToday = true;
		} else {
			prefs.a("today-moregame",
					today);
		}
		return shownToday;
	}

	/**
	 * 是否有图片等属性
	 * 
	 * @param attrs
	 *            AttributeSet
	 */
	private boolean hasSrcAttribute(AttributeSet attrs) {
		boolean hasSrc = false;
		// try to get the src attribute to see if a drawable was set
		if (attrs != null) {
			// The TypedArray is recycled on every branch. The result is true only for a src
			// resource other than the two default button drawables; a missing src yields
			// btn_default through the fallback and counts as no custom image.
			TypedArray a = getResources().obtainAttributes(attrs,
					new int[] { android.R.attr.src });
			if (a != null) {
				if (a.length() == 0) {
					a.recycle();
				} else {
					// If no src specified, then resource ID is the default
					// button instead of 0
					int resourceId = a.getResourceId(0,
							android.R.drawable.btn_default);
					if (resourceId != android.R.drawable.btn_default
							&& resourceId != android.R.drawable.btn_default_small) {
						a.recycle();
						// custom image
						hasSrc = true;
					} else {
						a.recycle();
					}
				}
			}
		}
		return hasSrc;
	}

	/**************************************** 外部调用的方法 ********************************************/

	/**
	 * 销毁更多游戏的相关资源
	 */
	public void destroy() {
		moreGameAd.destroy();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		try {
			// The badge is cleared only after showFloatView returns without PBException; on
			// failure the error code goes to g.a and the badge stays.
			moreGameAd.showFloatView(activity, scale == 0 ? 0.9f
					: scale, placementId);
			showBadge = false;
			this.invalidate();
		} catch (PBException e) {
			g.a(TAG,
					"show moregame ad failed:" + e.getErrorCode());
		}
	}

	@Override
	public void onDetachedFromWindow() {
		g.a(TAG, "onDetachFromWindow");
		destroy();
		super.onDetachedFromWindow();
	}

	/**
	 * 游戏推荐开屏回调
	 */
	@Override
	public void onDismissScreen() {
		if (adListener != null) {
			adListener.onDismissScreen();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = this.getWidth();
		// A square of the scaled icon size in the top-right corner; for example, width 200 with a
		// 40x40 icon gives (160, 0, 200, 40).
		badgeRect = new Rect(width - iconHalfWidth * 2, 0, width, iconHalfHeight
				* 2);
		if (showBadge && iconBitmap != null && badgeRect != null
				&& canvas != null && !iconBitmap.isRecycled()) {
			Rect rect = new Rect(0, 0, iconBitmap.getWidth(),
					iconBitmap.getHeight());
			canvas.drawBitmap(iconBitmap, rect, badgeRect, badgePaint);

			badgePaint.setColor(Color.WHITE);
			badgePaint.setTextAlign(Paint.Align.LEFT);
			badgePaint.setTextSize(dipToPx(badgeTextSize));
			badgePaint.setAntiAlias(true);
			// A new digit is chosen on every redraw: 0 to 9 from Math.random, with 0 turned into
			// 1, so 1 appears twice as often as each of 2 to 9.
			String numStr = String
					.valueOf((int) (Math.random() * 10.0));
			if (numStr.equals("0")) {
				numStr = "1";
			}
			float measureText[] = new float[1];
			badgePaint.getTextWidths(numStr, measureText);
			// The glyph width serves as the size on both axes: x centres the digit in the icon,
			// and the baseline sits half a glyph width below the icon's middle.
			float x = badgeRect.left + iconBitmap.getWidth() / 2
					- measureText[0] / 2;
			float y = iconBitmap.getHeight() / 2;
			canvas.drawText(numStr, x, y + measureText[0] / 2, badgePaint);
		}
	}

	/**
	 * 接收失败
	 */
	@Override
	public void onFailedToReceiveAd(PBException e) {
		if (adListener != null) {
			adListener.onFailedToReceiveAd(e);
		}
	}

	/**
	 * 布局
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		applyLayoutStyle(right - left, bottom - top);
	}

	/**
	 * 游戏推荐界面反馈
	 */
	@Override
	public void onPresentScreen() {
		if (adListener != null) {
			adListener.onPresentScreen();
		}
	}

	/**
	 * 接收广告
	 */
	@Override
	public void onReceiveAd() {
		if (adListener != null) {
			adListener.onReceiveAd();
		}
	}

	/**
	 * 设置广告的响应事件
	 * 
	 * @param listener
	 *            AdListener
	 */
	public void setAdListener(AdListener listener) {
		adListener = listener;
		if (moreGameAd != null) {
			moreGameAd.setAdListener(listener);
		}
	}

	/**
	 * Any image set from outside marks the image as custom, so layout no longer replaces it with
	 * the default.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		hasCustomImage = true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		hasCustomImage = true;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		hasCustomImage = true;
	}

	@Override
	public void setImageState(int[] state, boolean merge) {
		super.setImageState(state, merge);
		hasCustomImage = true;
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		hasCustomImage = true;
	}

	/**
	 * 设置推荐界面的缩放比例
	 * 
	 * @param scale
	 *            float 0.5-1 default:0.9
	 * @throws PBException
	 */
	public void setScale(float scale) throws PBException {
		// Accepts scales above 0.5 up to 1: 0.5 itself throws code 2007, while 0.75 or 1.0 is
		// stored.
		if (scale <= 0.5 || scale > 1) {
			throw new PBException(2007,
					"Parameter \"scale\" is out of bound,must between 0.5 and 1.0.");
		} else {
			this.scale = scale;
		}
	}

}
