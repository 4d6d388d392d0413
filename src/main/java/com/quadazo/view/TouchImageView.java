/*
 * Shows a picture through an image matrix: fit() fits and centres it whenever the size or drawable
 * changes, pinches scale it around the fingers and one-finger drags move it once zoomed. Every
 * change ends in keepInside(), which measures the transformed picture, closes edge gaps through
 * correction() and applies the matrix.
 */
package com.quadazo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the full-screen viewer: the picture is fitted to the view, zooms with a pinch (1x
 * to 4x) and pans with a drag while zoomed.
 */
public class TouchImageView extends ImageView
{
	/**
	 * Limits on the scale field, which is relative to the fit() size (1 means fitted), not to the
	 * picture's pixels.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private Matrix matrix = new Matrix();
	private float scale = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context)
	{
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// MATRIX makes the view draw through setImageMatrix instead of a built-in scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// Clamps the step so the total stays within 1..4: at scale 3 a pinch factor of 2
				// becomes 4/3, ending at 4.
				float factor = Math.max(MIN_SCALE / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > MIN_SCALE)
			{
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				keepInside();
			}
			// Updated on every move, even when not panning, so the first drag step after a pinch
			// doesn't jump.
			last.set(event.getX(), event.getY());
			break;
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		fit();
	}

	/**
	 * Centres the picture and scales it to fit the view; the zoom starts again from 1x.
	 */
	private void fit()
	{
		Drawable d = getDrawable();
		// Overridden calls made from the ImageView constructor arrive before this class's field
		// initializers have run, while matrix is still null.
		if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(fit, fit);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2, (getHeight() - d.getIntrinsicHeight() * fit) / 2);
		scale = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Keeps the zoomed picture over the view: no empty border opens on a side it covers.
	 */
	private void keepInside()
	{
		float[] v = new float[9];
		matrix.getValues(v);
		Drawable d = getDrawable();
		if (d != null)
		{
			float w = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
			float h = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
			matrix.postTranslate(correction(v[Matrix.MTRANS_X], w, getWidth()), correction(v[Matrix.MTRANS_Y], h, getHeight()));
		}
		setImageMatrix(matrix);
	}

	/**
	 * Shift for one axis: content no larger than the view is centred (view 1000, content 600,
	 * trans 100 gives +100); larger content is pulled back so no gap shows at either edge.
	 */
	private static float correction(float trans, float content, float view)
	{
		if (content <= view)
			return (view - content) / 2 - trans;
		if (trans > 0)
			return -trans;
		if (trans + content < view)
			return view - content - trans;
		return 0;
	}
}
