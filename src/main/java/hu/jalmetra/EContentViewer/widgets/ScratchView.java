/*
 * Draws an optional background bitmap, possibly rotated, and covers it with a scratch-surface
 * drawable rendered into an off-screen bitmap. Touch strokes are added to one path, which is drawn
 * into that bitmap with a clearing paint. This punches transparent holes that reveal the
 * background. After each touch event the callback gets the ratio of the path's bounding box to the
 * view area, plus a length-based factor. onDraw relies on the off-screen bitmap and canvas made by
 * onSizeChanged or clear, and clear also empties the path.
 */
package hu.jalmetra.EContentViewer.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;
import java.util.Random;

public class ScratchView extends View {
	public ScratchView(Context context) {
		super(context);
		init();
	}
	
	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ScratchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Collects every stroke since the last clear; onDraw redraws it whole each frame.
	 */
	private final Path mNullPath = new Path();
	/**
	 * A transparent round-capped stroke, 64 px wide by default; its CLEAR mode zeroes the pixels
	 * it covers whatever its colour.
	 */
	private final Paint mNullPaint = new Paint();
	private final RectF mPathBounds = new RectF();

	private Bitmap mFillCache;
	private Canvas mFillCanvas;

	private Drawable mScratchSurface;

	/**
	 * The denominator of the reported percentage, kept as width times height plus 0.1.
	 */
	private float mViewArea = 0.0f;

	private final PathMeasure measure = new PathMeasure();
	
	/** 
	 * Initializes the view
	 */
	private void init() {
		setFocusableInTouchMode(true);
		
		mNullPaint.setColor(0x00000000);
		mNullPaint.setStyle(Paint.Style.STROKE);
		mNullPaint.setStrokeWidth(64);
		mNullPaint.setStrokeCap(Paint.Cap.ROUND);
		mNullPaint.setStrokeJoin(Paint.Join.ROUND);
		mNullPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
		
		ColorDrawable d = new ColorDrawable(Color.GRAY);
		setScratchSurfaceDrawable(d);
	}
	
	/**
	 * Sets the scratch surface drawable
	 * @param drawable scratch surface drawable
	 */
	public void setScratchSurfaceDrawable(Drawable drawable) {
		Objects.requireNonNull(drawable, "Scratch Surface can not be null");

		mScratchSurface = drawable;
		// During construction the width and height are still 0, so these bounds last only until
		// onSizeChanged sets them again.
		drawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

		mViewArea = getWidth() * getHeight() + 0.1f;
		postInvalidate();
	}

	private Bitmap background;
	private float xBg, yBg;
	private float angle;

	/**
	 * The angle is a whole number of degrees from 0 to 359. The centring offsets are computed only
	 * in onSizeChanged, so a bitmap set later uses the offsets from the last size change.
	 */
	public void setBackgroundBitmap(Bitmap background, boolean randomAngle) {
		this.background = background;
		this.angle = 0;
		if(randomAngle) {
			Random rnd = new Random();
			this.angle = rnd.nextInt(360);
		}
	}
	
	/**
	 * Returns the scratch width.
	 * @return scratch width
	 */
	public float getScratchWidth() {
		return mNullPaint.getStrokeWidth();
	}
	
	/**
	 * Sets the scratch width.
	 * @param width scratch width
	 */
	public void setScratchWidth(float width) {
		// The new width applies to the whole path at the next draw and to the next lengthFactor.
		mNullPaint.setStrokeWidth(width);
	}
	
	/**
	 * Sets the callback for scratch events.
	 * See {@link OnScratchCallback}
	 * @param callback callback
	 */
	public void setOnScratchCallback(OnScratchCallback callback) {
		mScratchCallback = callback;		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(mScratchSurface != null)
			mScratchSurface.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

		if(background != null) {
			// Centres the bitmap using integer division; for example, w=500 and a 301-px-wide
			// bitmap give (500-301)/2 = 99.
			xBg = (w - background.getWidth()) / 2;
			yBg = (h - background.getHeight()) / 2;
		}

		this.w = w;
		this.h = h;

		// The 0.1 guard keeps a zero-sized view from making the percentage infinite or NaN.
		mViewArea = w * h + 0.1f;
		// The old bitmap is recycled before a new one at least 1x1 replaces it.
		if(mFillCanvas != null)
			mFillCache.recycle();
		mFillCache = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Config.ARGB_8888);
		mFillCanvas = new Canvas(mFillCache);
	}

	private float w, h;
	private OnScratchCallback mScratchCallback = null;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN ) {
			mNullPath.moveTo(event.getX(), event.getY());
			// Adding a line to the same point leaves a segment in the path even if the finger
			// never moves.
			mNullPath.lineTo(event.getX(), event.getY());
		} else if(event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mNullPath.lineTo(event.getX(), event.getY());			
		}
		
		OnScratchCallback callback = mScratchCallback;
		if(callback != null) {
			mNullPath.computeBounds(mPathBounds, false);

			// For example, a 100x50 box on a 400x300 view gives 5000/120000.1, about 0.042; stroke
			// width is ignored here.
			float pathArea = mPathBounds.width() * mPathBounds.height();

			measure.setPath(mNullPath, false);
			// PathMeasure.getLength measures the path's first contour, the first stroke since
			// clear. For example, length 300, width 64 and a 100x100 box give 1.92; a perfectly
			// straight horizontal or vertical path has zero box area and gives 0.
			float lengthFactor = pathArea > 0 ? measure.getLength() * mNullPaint.getStrokeWidth() / pathArea : 0f;

			callback.onScratch(pathArea / mViewArea, lengthFactor);
		}
		
		postInvalidate();
		// Returning true keeps the MOVE events of the gesture coming to this view.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(background != null) {
			canvas.save();
			canvas.rotate(this.angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.drawBitmap(background, xBg, yBg, null);
			canvas.restore();
		}

		// Clears the whole off-screen bitmap, then repaints the surface and erases the full path
		// again, so holes never build up between frames.
		mFillCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		
		if(mScratchSurface != null)
			mScratchSurface.draw(mFillCanvas);
		
		mFillCanvas.drawPath(mNullPath, mNullPaint);
		
		canvas.drawBitmap(mFillCache, 0, 0, null);
	}

	/**
	 * Interface for listening to the scratch events.
	 */
	public static interface OnScratchCallback {
		/**
		 * Called on every touch event.
		 * @param percentage scratch percentage, maximum range is [0..1]
		 */
		void onScratch(float percentage, float factor);
	}

	/**
	 * Clears the scratch view.
	 */
	public void clear() {
		// Rebuilds the off-screen bitmap with the last recorded size and empties the path, so the
		// surface is whole again at the next draw.
		if(mFillCanvas != null)
			mFillCache.recycle();
		// Uses the last size recorded by onSizeChanged; before layout this is 0, so at least
		// 1x1 is made, as Bitmap.createBitmap rejects 0.
		mFillCache = Bitmap.createBitmap(Math.max((int)w, 1), Math.max((int)h, 1), Config.ARGB_8888);
		mFillCanvas = new Canvas(mFillCache);
		mNullPath.reset();
		invalidate();
	}

}
