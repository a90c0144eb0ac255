package com.aviary.android.feather.library.services.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.aviary.android.feather.library.utils.EasingManager;

import it.sephiroth.android.library.imagezoom.easing.Linear;
import it.sephiroth.android.library.imagezoom.easing.Quint;

/**
 * The Class DragView.
 */
@SuppressLint ("ViewConstructor")
public class DragView extends View implements EasingManager.EasingCallback {

	/** The log tag. */
	private static final String LOG_TAG = "DragView";

	/** The m bitmap. */
	private Bitmap mBitmap;

	/** The m animation scale. */
	private float mAnimationScale = 1.0f;

	/** The m scale. */
	private float mScale;

	/** The m window manager. */
	private WindowManager mWindowManager;

	/** The m tween. */
	private EasingManager mTween;

	/** The m paint. */
	private Paint mPaint;

	/** The m default paint. */
	private Paint mDefaultPaint;

	/** The m registration x. */
	private int mRegistrationX;

	/** The m registration y. */
	private int mRegistrationY;

	/** The m texture width. */
	private int mTextureWidth;

	/** The m texture height. */
	private int mTextureHeight;

	/** The m layout params. */
	private WindowManager.LayoutParams mLayoutParams;

	/**
	 * Instantiates a new drag view.
	 * 
	 * @param mContext
	 *            the m context
	 * @param sourceBitmap
	 *            the source bitmap
	 * @param touchOffsetX
	 *            the touch offset x
	 * @param touchOffsetY
	 *            the touch offset y
	 * @param textureX
	 *            the texture x
	 * @param textureY
	 *            the texture y
	 * @param textureWidth
	 *            the texture width
	 * @param textureHeight
	 *            the texture height
	 */
	public DragView(final Context mContext, Bitmap sourceBitmap, int touchOffsetX, int touchOffsetY, int textureX, int textureY, int textureWidth,
			int textureHeight) {
		super(mContext);

		mTextureWidth = textureWidth;
		mTextureHeight = textureHeight;

		mDefaultPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		mDefaultPaint.setColor( Color.BLACK );

		mWindowManager = (WindowManager) mContext.getSystemService( Context.WINDOW_SERVICE );

		setPaint( new Paint() );

		mTween = new EasingManager( this );

		// For any nonzero textureWidth this works out to 1.0, so the copied region keeps its size.
		// mScale also feeds the easing math and getScaleFactor().
		Matrix matrix = new Matrix();
		float scale = 0;
		scale = scale + textureWidth;
		scale /= textureWidth;
		mScale = scale;
		matrix.setScale( scale, scale );
		mBitmap = Bitmap.createBitmap( sourceBitmap, textureX, textureY, textureWidth, textureHeight, matrix, false );

		int deltaX = 0;
		int deltaY = 0;

		// The view's top-left is placed at the touch point minus this offset. That keeps the
		// grabbed pixel of the texture under the finger while dragging.
		mRegistrationX = touchOffsetX + deltaX;
		mRegistrationY = touchOffsetY + deltaY;
	}

	/**
	 * Gets the scale factor.
	 * 
	 * @return the scale factor
	 */
	public float getScaleFactor() {
		return mScale;
	}

	/**
	 * Move.
	 * 
	 * @param touchX
	 *            the touch x
	 * @param touchY
	 *            the touch y
	 */
	public void move( int touchX, int touchY ) {
		// Call only after show(), which creates mLayoutParams. Before that this line throws a
		// NullPointerException.
		WindowManager.LayoutParams lp = mLayoutParams;
		lp.x = touchX - mRegistrationX;
		lp.y = touchY - mRegistrationY;
		mWindowManager.updateViewLayout( this, lp );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// The bitmap is freed once the view leaves its window. If the view is drawn again, onDraw
		// falls back to a black rectangle.
		if ( mBitmap != null ) {
			if ( !mBitmap.isRecycled() ) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw( Canvas canvas ) {
		// The transform is skipped near full size to allow for float error. The offset keeps the
		// shrunk image centred: width 100 at scale 0.5 gives an offset of 25.
		if ( mAnimationScale < 0.999f ) {
			final float offset = ( mTextureWidth - ( mTextureWidth * mAnimationScale ) ) / 2.0f;
			canvas.translate( offset, offset );
			canvas.scale( mAnimationScale, mAnimationScale );
		}

		if ( mBitmap == null || mBitmap.isRecycled() ) {
			Log.e( LOG_TAG, "invalid bitmap or recycled bitmap" );
			canvas.drawRect( 0, 0, mTextureWidth, mTextureHeight, mDefaultPaint );
		} else {
			canvas.drawBitmap( mBitmap, 0f, 0f, mPaint );
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aviary.android.feather.library.utils.EasingManager.EasingCallback#onEasingFinished(double)
	 */
	@Override
	public void onEasingFinished( double value ) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aviary.android.feather.library.utils.EasingManager.EasingCallback#onEasingStarted(double)
	 */
	@Override
	public void onEasingStarted( double value ) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aviary.android.feather.library.utils.EasingManager.EasingCallback#onEasingValueChanged(double, double)
	 */
	@Override
	public void onEasingValueChanged( double value, double mEasingTotalSteps ) {
		// value runs from 0 to 1, so the drawn scale rises from 1/mScale to 1 and alpha from 0 to
		// 255. With mScale 2, value 0.5 gives (1 + 0.5) / 2 = 0.75 and alpha 127.
		final double scale = value * ( mScale - 1 );
		mAnimationScale = (float) ( ( 1.0d + scale ) / mScale );
		mPaint.setAlpha( (int) ( value * 255 ) );
		invalidate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		setMeasuredDimension( mBitmap.getWidth(), mBitmap.getHeight() );
	}

	/**
	 * Removes the view from the window.
	 * 
	 * @param animated
	 *            the animated
	 */
	public void remove( boolean animated ) {

		if ( animated ) {
			// Plays the show animation in reverse, from 1 down to 0 over 250 ms. The view leaves
			// the window only once the fade has ended.
			EasingManager tween = new EasingManager( new EasingManager.EasingCallback() {

				@Override
				public void onEasingFinished( double value ) {
					mWindowManager.removeView( DragView.this );
				}

				@Override
				public void onEasingStarted( double value ) {}

				@Override
				public void onEasingValueChanged( double value, double totalEasingSteps ) {
					final double scale = value * ( mScale - 1 );
					mAnimationScale = (float) ( ( 1.0d + scale ) / mScale );
					mPaint.setAlpha( (int) ( value * 255 ) );
					invalidate();
				}
			} );
			tween.start( Quint.class, EasingManager.EaseType.EaseIn, 1.0, 0.0, 250 );
		} else {
			// When the view is attached, removal is posted so it runs after the work already
			// queued. getHandler() is null when the view is not attached, so it is then removed at
			// once.
			if ( getHandler() != null )
				getHandler().post( new Runnable() {

					@Override
					public void run() {
						mWindowManager.removeView( DragView.this );
					}
				} );
			else {
				mWindowManager.removeView( DragView.this );
			}
		}
	}

	/**
	 * Sets the paint.
	 * 
	 * @param mPaint
	 *            the new paint
	 */
	public void setPaint( Paint mPaint ) {
		this.mPaint = mPaint;
		invalidate();
	}

	/**
	 * Show.
	 * 
	 * @param token
	 *            the token
	 * @param touchX
	 *            the touch x
	 * @param touchY
	 *            the touch y
	 * @param animated
	 *            the animated
	 */
	public void show( IBinder token, int touchX, int touchY, boolean animated ) {
		WindowManager.LayoutParams lp;
		int pixelFormat;
		pixelFormat = PixelFormat.TRANSLUCENT;

		// WRAP_CONTENT takes its size from onMeasure, which is the bitmap's size. TRANSLUCENT lets
		// the alpha fade show, and LEFT|TOP gravity makes x and y offsets from the top-left, as
		// move() expects.
		lp = new WindowManager.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, touchX - mRegistrationX, touchY
				- mRegistrationY, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, pixelFormat );
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.token = token;
		lp.setTitle( "DragView" );
		// Kept so that move() updates these same params.
		mLayoutParams = lp;
		mWindowManager.addView( this, lp );

		if ( animated ) {
			// Set before the tween begins, so a frame drawn before its first step already uses the
			// starting size.
			mAnimationScale = 1.0f / mScale;
			mTween.start( Linear.class, EasingManager.EaseType.EaseOut, 0, 1, 200 );
		} else {
			// Jumps straight to the end state: full size and alpha 255.
			onEasingValueChanged( 1, 1 );
		}
	}

}
