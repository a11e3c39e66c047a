/*
 * A movable, resizable, rotatable image overlay for a RelativeLayout parent, placed only through
 * its own RelativeLayout.LayoutParams margins and size. The constructor inflates the clip-art
 * layout, loads the image and sets up the touch handlers. Dragging the body moves the view, the
 * scale handle resizes it around its centre, the rotate handle spins it, and the delete and flip
 * buttons remove or mirror it. The handlers share the base*, marg* and piv* fields: each
 * ACTION_DOWN captures them and the following ACTION_MOVE events read them, so a move depends on
 * the down before it.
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

public class ClipArt extends RelativeLayout
{
	public LayoutInflater mInflater;
	ImageView image, imgring;
	Bitmap shadowBitmap, originalBitmap;
	RelativeLayout clip, layBg, layGroup;
	ImageButton btndel, btnrot, btnscl, btnflp;
	Context cntx;

	RelativeLayout.LayoutParams layoutParams;
	int basex, basey, basew, baseh, margl, margt, pivx, pivy;
	float startDegree;

	int imageIdCounter, h, iv;
	String[] v;
	String imageUri;
	int pos;
	boolean isShadow;
	/**
	 * While true, the body, scale and rotate handlers still consume events but change nothing, and
	 * delete does nothing. Flip ignores this flag.
	 */
	boolean freeze = false;
	float opacity = 1f;

	public interface DoubleTapListener
	{
		public void onDoubleTap();
	}

	public ClipArt(Context context, int id, Bitmap originalBitmap, Uri uri,
			int type, final RelativeLayout guidelines)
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
		mInflater.inflate(R.layout.clipart, this, true);

		btndel = findViewById(R.id.del);
		btnrot = findViewById(R.id.rotate);
		btnscl = findViewById(R.id.scale);
		btnflp = findViewById(R.id.flip);
		imgring = findViewById(R.id.image);

		// The view starts at 250 by 250 pixels. The handlers and setLocation keep changing margins
		// and size on these params.
		layoutParams = new RelativeLayout.LayoutParams(250, 250);
		layGroup.setLayoutParams(layoutParams);

		image = findViewById(R.id.clipart);
		// Type 1 shows the given bitmap. Any other type loads from the URI and ignores the bitmap.
		if (type == 1)
			image.setImageBitmap(originalBitmap);
		else
			image.setImageURI(uri);

		// The tag stays 0 until setColor stores the applied color.
		image.setTag(0);
		image.setId(id);

		setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The handles are shown on every touch, even while frozen.
				visiball();
				if (!freeze)
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:

							layGroup.invalidate();
							gestureDetector.onTouchEvent(event);
							layGroup.performClick();
							// Stores the finger's offset from the view's left and top margins, so
							// later moves keep the same point of the image under the finger.
							basex = (int) (event.getRawX() - layoutParams.leftMargin);
							basey = (int) (event.getRawY() - layoutParams.topMargin);

							break;
						case MotionEvent.ACTION_UP:
							guidelines.setVisibility(View.INVISIBLE);
							break;
						case MotionEvent.ACTION_MOVE:
							guidelines.setVisibility(View.VISIBLE);
							int x_cord = (int) event.getRawX();
							int y_cord = (int) event.getRawY();
							layBg = (RelativeLayout) getParent();

							// Each axis takes the new margin only while at least a third of the
							// view stays inside the parent. For example, width 300 in a 1080-wide
							// parent allows left margins strictly between -200 and 980; outside
							// that range the old margin is kept.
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
				// Returning true consumes ACTION_DOWN, which is what makes Android deliver the
				// gesture's later MOVE and UP events here.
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
							guidelines.setVisibility(View.VISIBLE);
							layGroup.invalidate();
							basex = x_cord;
							basey = y_cord;

							// The size and margins at the start of the drag are the base that
							// every MOVE is measured from.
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

							// The drag vector is projected onto the view's rotated axes. Each
							// dimension grows by twice the projection while its margin moves back
							// by one projection, so the view expands around its centre. For
							// example, rotation 0, basew 250 and a 50-pixel drag right give
							// newXCoord 50, width 350 and leftMargin margl - 50.
							int newXCoord = (int) (Math.sqrt(dx * dx + dy * dy) * Math.cos(Math
									.toRadians(degree - layGroup.getRotation())));
							int newYCoord = (int) (Math.sqrt(dx * dx + dy * dy) * Math.sin(Math
									.toRadians(degree - layGroup.getRotation())));
							int newWidth = 2 * newXCoord + basew;
							int newHeight = 2 * newYCoord + baseh;

							// A dimension changes only while the result exceeds 150 pixels;
							// otherwise both that size and its margin are left as they were.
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
							// Notifies any long-click listener on this view after each resize
							// step.
							layGroup.performLongClick();
							break;
						case MotionEvent.ACTION_UP:
							guidelines.setVisibility(View.INVISIBLE);
							break;
					}
					return true;

				}
				// This line is reached only when frozen, so it returns true and the event is still
				// consumed.
				return freeze;
			}
		});

		btnrot.setOnTouchListener(new OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				if (!freeze)
				{
					layoutParams = (RelativeLayout.LayoutParams) layGroup
							.getLayoutParams();
					layBg = (RelativeLayout) getParent();

					int[] location = new int[2];
					layBg.getLocationOnScreen(location);
					int x = (int) event.getRawX() - location[0];
					int y = (int) event.getRawY() - location[1];

					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							guidelines.setVisibility(View.VISIBLE);
							layGroup.invalidate();
							startDegree = layGroup.getRotation();

							// The pivot is the view's centre in parent coordinates, which match x
							// and y after they were converted from screen coordinates above.
							pivx = layoutParams.leftMargin + getWidth() / 2;
							pivy = layoutParams.topMargin + getHeight() / 2;

							basex = x - pivx;
							// The y difference is flipped so that atan2 measures angles with y
							// pointing up.
							basey = pivy - y;
							break;

						case MotionEvent.ACTION_MOVE:
							double a = Math.atan2(basey, basex);
							double b = Math.atan2(pivy - y, x - pivx);

							// Subtracting the current angle from the start angle makes a clockwise
							// drag positive, as setRotation expects. For example, starting right
							// of the pivot (basex 100, basey 0, a = 0°) and moving straight below
							// it gives b = -90° and deg 90.
							int deg = (int) (Math.toDegrees(a) - Math
									.toDegrees(b));

							if (deg < 0)
								deg += 360;

							// The angle is added to the rotation captured at ACTION_DOWN and
							// wrapped below 360.
							layGroup.setRotation((startDegree + deg) % 360);
							break;

						case MotionEvent.ACTION_UP:
							guidelines.setVisibility(View.INVISIBLE);
							break;
					}
					return true;

				}
				return freeze;
			}
		});

		btndel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!freeze)
				{
					layBg = (RelativeLayout) getParent();
					// The parent's click listener runs before this view is removed.
					layBg.performClick();
					layBg.removeView(layGroup);
					// alId, alImages and alTexts are kept index-aligned and keyed by the image id
					// as a string, so the same position is removed from all three.
					int pos = EditActivity.alId.indexOf("" + image.getId());
					EditActivity.alId.remove(pos);
					EditActivity.alImages.remove(pos);
					EditActivity.alTexts.remove(pos);
				}
			}
		});

		btnflp.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles horizontal mirroring; any scaleX other than exactly 1 becomes 1.
				if (image.getScaleX() == 1f)
					image.setScaleX(-1f);
				else
					image.setScaleX(1f);
			}
		});

	}

	/**
	 * Hides all four buttons and the ring. The next touch on the body calls visiball and shows
	 * them again.
	 */
	public void disableAll()
	{
		btndel.setVisibility(View.INVISIBLE);
		btnrot.setVisibility(View.INVISIBLE);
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
		// Notifies any long-click listener after clearing the stored bitmap field.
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

		// Each output RGB channel is 0.33 of r+g+b plus that channel of the color, and alpha is
		// untouched. For example, a grey pixel (90,90,90) with color (100,0,0) becomes about
		// (189,89,89).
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
		// The id is this view's id plus a per-instance counter, so repeated calls give consecutive
		// ids.
		image.setId(layGroup.getId() + imageIdCounter);
		imageIdCounter += 1;
	}

	public void setLocation()
	{

		layBg = (RelativeLayout) getParent();
		LayoutParams par = (LayoutParams) layGroup.getLayoutParams();
		// Picks a random margin within the parent's size minus 400 pixels, so the view must
		// already sit in a laid-out parent. If the parent is under 400 pixels in a dimension, the
		// product is negative and the margin lands above or left of the origin.
		par.topMargin = (int) (Math.random() * (layBg.getHeight() - 400));

		par.leftMargin = (int) (Math.random() * (layBg.getWidth() - 400));
		layGroup.setLayoutParams(par);

	}

	public void visiball()
	{
		btndel.setVisibility(View.VISIBLE);
		btnrot.setVisibility(View.VISIBLE);
		btnscl.setVisibility(View.VISIBLE);
		btnflp.setVisibility(View.VISIBLE);
		imgring.setVisibility(View.VISIBLE);
	}

}
