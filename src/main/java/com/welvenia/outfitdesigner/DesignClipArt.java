/*
 * A movable, resizable image overlay for a RelativeLayout parent, driven like ClipArt through its
 * own LayoutParams margins and size, but with only a scale handle and a flip button. The
 * constructor inflates the design layout, sizes the view 450 pixels wide by the caller's height
 * and loads the image from a URI. Body drags move the view and bring it to the front. Scale-handle
 * drags resize it around its centre, with each move computed from the size and margins captured at
 * that drag's ACTION_DOWN. The freeze flag stops moving and resizing but not flipping.
 */
package com.welvenia.outfitdesigner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class DesignClipArt extends RelativeLayout
{
	public LayoutInflater mInflater;
	ImageView image, imgring;
	Bitmap shadowBitmap, originalBitmap;
	RelativeLayout clip, layBg, layGroup;
	ImageButton btnscl, btnflp;
	Context cntx;

	RelativeLayout.LayoutParams layoutParams;
	int basex, basey, basew, baseh, margl, margt, pivx, pivy;
	float startDegree;

	int imageIdCounter, h, iv;
	String[] v;
	String imageUri;
	int pos;
	boolean isShadow;
	boolean freeze = false;
	float opacity = 1f;

	public interface DoubleTapListener
	{
		public void onDoubleTap();
	}

	public DesignClipArt(Context context, Uri uri, int height)
	{
		super(context);
		cntx = context;
		layGroup = this;
		basex = 0;
		basey = 0;
		pivx = 0;
		pivy = 0;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.design_clipart, this, true);

		btnscl = findViewById(R.id.scale);
		btnflp = findViewById(R.id.flip);
		imgring = findViewById(R.id.image);

		// The width starts at 450 pixels and the height comes from the caller. The touch handlers
		// keep changing these params.
		layoutParams = new RelativeLayout.LayoutParams(450, height);
		layGroup.setLayoutParams(layoutParams);

		image = findViewById(R.id.clipart);
		image.setImageURI(uri);

		// The tag stays 0 until setColor stores the applied color.
		image.setTag(0);

		setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The handles are shown on every touch, frozen or not.
				visiball();
				if (!freeze)
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:

							layGroup.invalidate();
							gestureDetector.onTouchEvent(event);
							// The view is raised above its siblings before its own click listener
							// runs.
							layGroup.bringToFront();
							layGroup.performClick();
							// The finger's offset from the margins is kept constant during the
							// drag, so the grabbed point stays under the finger.
							basex = (int) (event.getRawX() - layoutParams.leftMargin);
							basey = (int) (event.getRawY() - layoutParams.topMargin);

							break;

						case MotionEvent.ACTION_MOVE:
							int x_cord = (int) event.getRawX();
							int y_cord = (int) event.getRawY();

							layBg = (RelativeLayout) getParent();

							// Each axis accepts the new margin only while at least a third of the
							// view remains inside the parent; otherwise it keeps the old margin.
							if (x_cord - basex > -(layGroup.getWidth() * 2 / 3)
									&& x_cord - basex < layBg.getWidth()
											- layGroup.getWidth() / 3)
								layoutParams.leftMargin = x_cord - basex;
							if (y_cord - basey > -(layGroup.getHeight() * 2 / 3)
									&& y_cord - basey < layBg.getHeight()
											- layGroup.getHeight() / 3)
								layoutParams.topMargin = y_cord - basey;

							layoutParams.rightMargin = -9999999;
							layoutParams.bottomMargin = -9999999;
							layGroup.setLayoutParams(layoutParams);
							break;
					}
				// Always consuming the event keeps MOVE events arriving after DOWN.
				return true;
			}

			// This detector is fed only ACTION_DOWN events, and its double-tap callback returns
			// false.
			final GestureDetector gestureDetector = new GestureDetector(cntx,
					new GestureDetector.SimpleOnGestureListener()
					{

						@Override
						public boolean onDoubleTap(MotionEvent e)
						{
							return (false);
						}

					});
		});

		btnscl.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (!freeze)
				{
					int x_cord = (int) event.getRawX();
					int y_cord = (int) event.getRawY();
					layoutParams = (RelativeLayout.LayoutParams) layGroup
							.getLayoutParams();

					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:

							layGroup.invalidate();
							basex = x_cord;
							basey = y_cord;

							// The base size and margins for this drag; every MOVE is measured from
							// them.
							basew = layGroup.getWidth();
							baseh = layGroup.getHeight();

							margl = layoutParams.leftMargin;
							margt = layoutParams.topMargin;
							break;

						case MotionEvent.ACTION_MOVE:
							float degree = (float) Math
									.toDegrees(Math.atan2(y_cord - basey,
											x_cord - basex));

							if (degree < 0)
								degree += 360;

							int dx = (x_cord - basex);
							int dy = (y_cord - basey);

							// The drag is projected onto the view's rotated x axis. The width
							// grows by twice the projection and the left margin moves back by it;
							// for example, basew 450 and a 40-pixel drag right at rotation 0 give
							// width 530 and leftMargin margl - 40.
							int newXCoord = (int) (Math.sqrt(dx * dx + dy * dy) * Math.cos(Math
									.toRadians(degree - layGroup.getRotation())));
							int newYCoord = (int) (Math.sqrt(newXCoord * newXCoord + dy * dy) * Math.sin(Math
									.toRadians(degree - layGroup.getRotation())));
							int newWidth = 2 * newXCoord + basew;
							int newHeight = 2 * newYCoord + baseh;

							// Results of 150 pixels or less are ignored, which leaves that
							// dimension and its margin unchanged.
							if (newWidth > 150)
							{
								layoutParams.width = newWidth;
								layoutParams.leftMargin = margl - newXCoord;
							}

							if (newHeight > 150)
							{
								layoutParams.height = newHeight;
								layoutParams.topMargin = margt - newYCoord;
							}
							layGroup.setLayoutParams(layoutParams);
							// Any long-click listener is notified after each resize step.
							layGroup.performLongClick();
							break;
					}
					return true;

				}
				// This line is reached only when frozen, so it returns true and the event is still
				// consumed.
				return freeze;
			}
		});

		btnflp.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles mirroring; any scaleX other than exactly 1 is reset to 1. This runs even
				// while frozen.
				if (image.getScaleX() == 1f)
					image.setScaleX(-1f);
				else
					image.setScaleX(1f);
			}
		});

	}

	public void disableAll()
	{
		// Hides the handles and the ring until the next body touch calls visiball.
		btnscl.setVisibility(View.INVISIBLE);
		btnflp.setVisibility(View.INVISIBLE);
		imgring.setVisibility(View.INVISIBLE);
	}

	public ImageView getImageView()
	{
		return image;

	}

	public float getOpacity()
	{
		return image.getAlpha();

	}

	public void resetImage()
	{
		originalBitmap = null;
		layGroup.performLongClick();
	}

	public void setColor(int color)
	{

		image.getDrawable().setColorFilter(null);

		// grayscale average of the channels, shifted by the chosen color
		float[] mat = new float[]
		{ 0.33f, 0.33f, 0.33f, 0f, Color.red(color), 0.33f, 0.33f, 0.33f, 0f,
				Color.green(color), 0.33f, 0.33f, 0.33f, 0f, Color.blue(color),
				0f, 0f, 0f, 1f, 0f };

		// Each RGB output is 0.33 of r+g+b plus the color's channel, with alpha kept. For example,
		// (90,90,90) tinted with (0,0,100) becomes about (89,89,189).
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);

		image.getDrawable().setColorFilter(filter);
		image.setTag(color);
		layGroup.performLongClick();
	}

	public void setFreeze(boolean frz)
	{
		freeze = frz;
	}

	public void setImageId()
	{
		// Consecutive calls give this view's id plus 0, 1, 2 and so on.
		image.setId(layGroup.getId() + imageIdCounter);
		imageIdCounter += 1;
	}

	public void setLocation()
	{

		layBg = (RelativeLayout) getParent();
		LayoutParams par = (LayoutParams) layGroup.getLayoutParams();
		// Needs a laid-out parent. A parent smaller than 400 pixels in a dimension yields a
		// negative margin there.
		par.topMargin = (int) (Math.random() * (layBg.getHeight() - 400));

		par.leftMargin = (int) (Math.random() * (layBg.getWidth() - 400));
		layGroup.setLayoutParams(par);

	}

	public void visiball()
	{
		btnscl.setVisibility(View.VISIBLE);
		btnflp.setVisibility(View.VISIBLE);
		imgring.setVisibility(View.VISIBLE);
	}

}
