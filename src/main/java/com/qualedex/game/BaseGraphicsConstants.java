/*
 * Holds the shared drawing state for the game: density-scaled padding, paints, full-screen
 * background and buffer bitmaps, and the star and panel frame sets, plus helpers that fill or copy
 * a clipped rectangle on a canvas. init must run first, since it sets context, padding, the paints
 * and the object arrays that GenerateStars and GeneratePanels fill; GenerateScaledImages then
 * builds the screen-size bitmaps whenever the size changes. Each bitmap creation step calls
 * plusPercent, so scalingPercent tracks loading progress, and grey turns that progress into a
 * fading grey level. releaseScaledBitmaps and releaseAll recycle the bitmaps and reset progress,
 * after which init has to run again before drawing.
 */
package com.qualedex.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;

import com.qualedex.vampire.R;

import java.util.Random;

public abstract class BaseGraphicsConstants {
	// Initialization
	public boolean portrait_mode;

	// Colours
	private int internal_grey;
	/**
	 * Current grey level drawn by grey, from 255 (white) down to 0; init starts it at 255.
	 */
	public int grey_value;
	/**
	 * Level from the previous grey call, used as the base for its gradual step down.
	 */
	private int previous_grey;

	/**
	 * Screen-size RGB_565 source that clear and clearAsynch copy from, rebuilt by
	 * GenerateScaledImages when the size changes.
	 */
	public Bitmap backgroundBitmap;
	public Canvas backgroundCanvas;

	public Bitmap bufferBitmap;
	public Canvas bufferCanvas;

	/**
	 * Decoded full-resolution source, kept only until its scaled copies are made.
	 */
	Bitmap tempPanelBitmap;
	Bitmap tempStarBitmap;
	
	/**
	 * Flip animation frames, PANEL_BITMAPS entries; Panel shows index 0 while unflipped and the
	 * last index once flipped.
	 */
	public Bitmap[] panelBitmap;
	public Bitmap playfieldBackgroundBitmap;

	/**
	 * Twelve animation frames each, filled by GenerateStars; smallStarBitmap holds the one-third
	 * size versions.
	 */
	public Bitmap[] starBitmap;
	public Bitmap[] smallStarBitmap;

	public Bitmap loadingBitmap;
	public Bitmap qualedexBitmap;

	public Paint cPaint;
	public Paint loadingPaint;
	public Paint loadingBarPaint;
	public Paint starPaint;
	public Paint panelPaint;

	// Keep reference to Context
	public Context context;

	public Star[] stars;
	public SmallStar[] smallStars;
	public Panel[] panels;

	/**
	 * Pixel padding; init replaces these defaults with density-scaled values.
	 */
	public int padding = 4;
	public int small_padding = 2;

	public Random random;

	public boolean surfaceExists = false;
	/**
	 * Loading progress from 0 to 100, raised by plusPercent and read by grey.
	 */
	public float scalingPercent = 0;
	/**
	 * Progress added per loading step: 41 steps reach 98.4 and the 42nd is clamped to 100.
	 */
	public float singlePercent = 2.4f;

	// old width, old height
	public int old_width = 0;
	/**
	 * Size the screen-size bitmaps were last built for; -1 after init and 0 after
	 * invalidateScaledImages both force the next positive size to rebuild them.
	 */
	public int old_height = 0;

	public boolean imagesCreated = false;

	/**
	 * BigStar and Panel map elapsed time onto frame indices below these counts, so each count must
	 * match its array length and the number of resources decoded into it.
	 */
	public static final int STAR_BITMAPS = 12;
	public static final int PANEL_BITMAPS = 13;
	public static final int STAR_DURATION = 2000;
	/**
	 * Panel uses this as its flip length in milliseconds.
	 */
	public static final int PANEL_DURATION = 500;

	public BitmapFactory.Options bitmapOptions;

	// Mutual Methods

	public void plusPercent() {
		// Clamp so progress never passes 100: at 98.4 the next step would give 100.8, so 100 is
		// stored instead.
		if (scalingPercent + singlePercent < 100)
			scalingPercent = scalingPercent + singlePercent;
		else
			scalingPercent = 100;

		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME, "scalingPercent at "
					+ String.valueOf(scalingPercent));
	}

	/**
	 * Same clamp with a scaled step: percentPlus 5 adds 12 points.
	 */
	public void plusPercent(float percentPlus) {
		if (scalingPercent + (singlePercent * percentPlus) < 100)
			scalingPercent = scalingPercent + (singlePercent * percentPlus);
		else
			scalingPercent = 100;
	}

	/**
	 * Returns the largest whole text size, starting near size, at which text fits within
	 * maxTextWidth, and leaves paint set to that size.
	 */
	public int calculateTextSize(float maxTextWidth, float size, Paint paint,
			String text) {
		// Get text dimensions

		int adjustedTextSize = Math.round(size - 0.5f); // pixels

		// Subtracting 0.5 before rounding drops the fraction, so 20.9 starts the search at 20
		// rather than 21.
		paint.setTextSize(adjustedTextSize);
		float textWidth = paint.measureText(text);

		// while width larger than maximum, shrink it down
		while (textWidth > maxTextWidth) {
			// Shrink one pixel at a time and re-measure; the loop stops at the first size whose
			// width fits.
			adjustedTextSize--;
			paint.setTextSize(adjustedTextSize);
			textWidth = paint.measureText(text);
		}

		return adjustedTextSize;
	}

	/**
	 * Clears the rectangle to fully transparent; CLEAR mode zeroes the pixels, so the resource
	 * colour has no effect. save and restore keep the clip from reaching later draws.
	 */
	public void wipe(Canvas canvas, int width, int height, int x_offset,
			int y_offset) {

		canvas.save();
		canvas.clipRect(x_offset, y_offset, width + x_offset, height
				+ y_offset);
		canvas.drawColor(
				context.getResources().getColor(R.color.empty_background),
				PorterDuff.Mode.CLEAR);
		canvas.restore();
	}

	/**
	 * SRC replaces the pixels in the clipped rectangle with opaque white instead of blending over
	 * them.
	 */
	public void whiten(Canvas canvas, int width, int height, int x_offset,
			int y_offset) {

		canvas.save();
		canvas.clipRect(x_offset, y_offset, width + x_offset, height
				+ y_offset);
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
		canvas.restore();
	}

	/**
	 * Same as whiten, with opaque black.
	 */
	public void blacken(Canvas canvas, int width, int height, int x_offset,
			int y_offset) {

		canvas.save();
		canvas.clipRect(x_offset, y_offset, width + x_offset, height
				+ y_offset);
		canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
		canvas.restore();
	}

	/**
	 * Fills the rectangle with a grey tied to loading progress: the target is 255 at 0 percent and
	 * 0 at 100. A darker target is reached in steps of round(255 / count) per call, never going
	 * below it; a lighter target is taken at once. Example: previous 255 and scalingPercent 50
	 * give target 128; count 10 gives a step of 26, so 229, then 203, down to 128.
	 */
	public void grey(Canvas canvas, int width, int height, int x_offset,
			int y_offset, int count) {

		previous_grey = grey_value;

		canvas.save();
		canvas.clipRect(x_offset, y_offset, width + x_offset, height
				+ y_offset);

		float tempGreyFloat;
		tempGreyFloat = (100.0f - scalingPercent) / 100.0f;
		tempGreyFloat = tempGreyFloat * 255.0f;
		internal_grey = Math.round(tempGreyFloat);

		// Step only when getting darker, so a full fade from white spreads over about count calls.
		if (internal_grey < previous_grey) {
			grey_value = previous_grey - Math.round(255.0f / count);

			if (grey_value < internal_grey)
				grey_value = internal_grey;
		} else {
			grey_value = internal_grey;
		}

		canvas.drawColor(Color.rgb(grey_value, grey_value, grey_value),
				PorterDuff.Mode.SRC);
		canvas.restore();

	}

	// Rects
	private Rect rect1;
	/**
	 * Scratch rectangles reused by the copy helpers to avoid allocating on every draw; releaseAll
	 * nulls them, which is why each helper creates them when missing.
	 */
	private Rect rect2;

	/**
	 * Copies the backgroundBitmap rectangle at (x_offset, y_offset) to the canvas origin at the
	 * same size, for a canvas that covers only that region. Example: offsets 40, 60 and size 100
	 * by 50 copy source (40,60)-(140,110) onto (0,0)-(100,50).
	 */
	public void clearAsynch(Canvas canvas, int width, int height, int x_offset,
			int y_offset) {

		if (rect1 == null)
			rect1 = new Rect();

		if (rect2 == null)
			rect2 = new Rect();

		rect1.set(x_offset, y_offset, x_offset + width, y_offset + height);
		rect2.set(0, 0, width, height);

		canvas.drawBitmap(backgroundBitmap, rect1, rect2, cPaint);

	}

	/**
	 * Restores the rectangle from backgroundBitmap at the same position, erasing whatever was
	 * drawn over it.
	 */
	public void clear(Canvas canvas, int width, int height, int x_offset,
			int y_offset) {

		if (rect1 == null)
			rect1 = new Rect();

		rect1.set(x_offset, y_offset, width + x_offset, height + y_offset);

		canvas.drawBitmap(backgroundBitmap, rect1, rect1, cPaint);

	}

	/**
	 * Stretches playfieldBackgroundBitmap over the whole canvas, so its aspect ratio follows the
	 * canvas rather than the image.
	 */
	public void drawBackgroundBitmap(Canvas canvas) {

		if (rect1 == null)
			rect1 = new Rect();

		if (rect2 == null)
			rect2 = new Rect();

		rect1.set(0, 0, playfieldBackgroundBitmap.getWidth(),
				playfieldBackgroundBitmap.getHeight());
		rect2.set(0, 0, canvas.getWidth(), canvas.getHeight());

		canvas.drawBitmap(playfieldBackgroundBitmap, rect1, rect2, cPaint);

	}

	/**
	 * Creates the star and panel objects and empty frame arrays. The bitmaps come later from
	 * GenerateStars and GeneratePanels; Panel.init reads panelBitmap[0], so it must run after
	 * GeneratePanels.
	 */
	public void initGraphics() {

		// Init stars
		stars = new Star[BaseGameConstants.MAX_STARS];
		smallStars = new SmallStar[BaseGameConstants.MAX_STARS];
		for (int i = 0; i < BaseGameConstants.MAX_STARS; i++) {
			stars[i] = new Star(this);
			smallStars[i] = new SmallStar(this);
		}

		starBitmap = new Bitmap[STAR_BITMAPS];
		smallStarBitmap = new Bitmap[STAR_BITMAPS];

		// Init Panels
		// 12x12 = 144
		panels = new Panel[BaseGameConstants.MAX_PANELS];

		for (int i = 0; i < BaseGameConstants.MAX_PANELS; i++) {
			panels[i] = new Panel(this);
		}

		panelBitmap = new Bitmap[PANEL_BITMAPS];
	}

	/**
	 * Uses padding, so it has to run after init has scaled it.
	 */
	public void createPaints() {

		loadingPaint = new Paint();
		loadingPaint.setAntiAlias(false);
		loadingPaint.setDither(true);
		loadingPaint.setFilterBitmap(true);

		loadingBarPaint = new Paint();
		loadingBarPaint.setAntiAlias(false);
		loadingBarPaint.setDither(true);
		loadingBarPaint.setFilterBitmap(true);

		loadingBarPaint.setColor(Color.BLUE);
		// Gradient runs diagonally over padding*20 pixels and mirrors beyond, from opaque blue to
		// blue at alpha 80; with padding 8 one sweep spans 160 pixels.
		loadingBarPaint.setShader(new LinearGradient(0, 0, padding * 20,
				padding * 20, Color.BLUE, Color.argb(80, 0, 0, 255),
				Shader.TileMode.MIRROR));
	}

	public void init(Context context, boolean portrait_mode) {

		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME, "Initializing Graphics");
		// Keep reference to Context
		this.context = context;

		// Initialize Random
		random = new Random();
		random.setSeed(System.currentTimeMillis());

		grey_value = 255;

		// Set padding depending on screen density
		float screen_density = context.getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel: density 2.0 gives padding 8 and small_padding 4, density
		// 1.5 gives 6 and 3.
		padding = (int) ((4 * screen_density) + 0.5f);
		small_padding = (int) ((2 * screen_density) + 0.5f);

		// Initialize Variables
		imagesCreated = false;
		// Loading progress restarts from zero on each init.
		scalingPercent = 0;
		this.portrait_mode = portrait_mode;

		bitmapOptions = new BitmapFactory.Options();
		// RGB_565 stores 16 bits per pixel with no alpha; playfieldBackgroundBitmap is decoded
		// without these options and keeps the default format.
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmapOptions.inDither = true;

		// Decode small Bitmaps
		qualedexBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.qualedex, bitmapOptions);

		// -1 differs from any positive size, so the first GenerateScaledImages call always builds
		// the screen-size bitmaps.
		old_width = -1;
		old_height = -1;

		rect1 = new Rect();
		rect2 = new Rect();

		initGraphics();

		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME, "Graphics Initialized");

		// Decode static Bitmaps
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.loading, bitmapOptions);
		playfieldBackgroundBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.playfield_background);

		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME, "Static Bitmaps decoded");

		// Set up Paints
		cPaint = new Paint();
		cPaint.setAntiAlias(true);
		cPaint.setDither(true);
		cPaint.setFilterBitmap(true);

		starPaint = new Paint();
		starPaint.setAntiAlias(true);
		starPaint.setDither(true);
		starPaint.setFilterBitmap(true);

		panelPaint = new Paint();
		panelPaint.setAntiAlias(true);
		panelPaint.setDither(true);
		panelPaint.setFilterBitmap(true);

		// Init Paints
		createPaints();

		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME, "Paints initialized");
	}

	/**
	 * Stores a full-size copy and a one-third-size copy in slot index; size 90 gives 30. Each call
	 * adds one loading step.
	 */
	private void getStarBitmap(int id, int index, int size) {
		tempStarBitmap = BitmapFactory.decodeResource(context.getResources(),
				id, bitmapOptions);
		starBitmap[index] = Bitmap.createScaledBitmap(tempStarBitmap, size,
				size, true);
		smallStarBitmap[index] = Bitmap.createScaledBitmap(tempStarBitmap,
				Math.round(size / 3.0f), Math.round(size / 3.0f), true);

		// createScaledBitmap can return its source when no scaling is needed, so the decoded
		// bitmap is recycled only if neither copy is that same object.
		if (tempStarBitmap != starBitmap[index]
				&& tempStarBitmap != smallStarBitmap[index])
			tempStarBitmap.recycle();

		plusPercent();
	}

	/**
	 * Fills all twelve star slots at square_width pixels, adding twelve progress steps (28.8
	 * points).
	 */
	public void GenerateStars(int square_width, Context context) {
		getStarBitmap(R.drawable.star1, 0, square_width);
		getStarBitmap(R.drawable.star2, 1, square_width);
		getStarBitmap(R.drawable.star3, 2, square_width);
		getStarBitmap(R.drawable.star4, 3, square_width);
		getStarBitmap(R.drawable.star5, 4, square_width);
		getStarBitmap(R.drawable.star6, 5, square_width);
		getStarBitmap(R.drawable.star7, 6, square_width);
		getStarBitmap(R.drawable.star8, 7, square_width);
		getStarBitmap(R.drawable.star9, 8, square_width);
		getStarBitmap(R.drawable.star10, 9, square_width);
		getStarBitmap(R.drawable.star11, 10, square_width);
		getStarBitmap(R.drawable.star12, 11, square_width);

		// Collection hint once the twelve temporary decodes have been recycled.
		System.gc();

		if (BaseGameConstants.SHOW_LOG)
			Log.i("GRAPHICS", "Garbage Collection hinted");
	}

	/**
	 * Decodes one panel frame with the passed context, scales it to a square_width square, stores
	 * it in slot index and adds one progress step.
	 */
	private void getPanelBitmap(int id, int index, int square_width,
			Context context) {
		tempPanelBitmap = BitmapFactory.decodeResource(context.getResources(),
				id, bitmapOptions);

		panelBitmap[index] = Bitmap.createScaledBitmap(tempPanelBitmap,
				square_width, square_width, true);

		// Same identity check as for the stars, done before recycling the source.
		if (tempPanelBitmap != panelBitmap[index])
			tempPanelBitmap.recycle();

		plusPercent();
	}

	/**
	 * Thirteen frames in the order Panel plays them, adding 31.2 progress points.
	 */
	public void GeneratePanels(int square_width, Context context) {
		getPanelBitmap(R.drawable.panel1, 0, square_width, context);
		getPanelBitmap(R.drawable.panel2, 1, square_width, context);
		getPanelBitmap(R.drawable.panel3, 2, square_width, context);
		getPanelBitmap(R.drawable.panel4, 3, square_width, context);
		getPanelBitmap(R.drawable.panel5, 4, square_width, context);
		getPanelBitmap(R.drawable.panel6, 5, square_width, context);
		getPanelBitmap(R.drawable.panel7, 6, square_width, context);
		getPanelBitmap(R.drawable.panel8, 7, square_width, context);
		getPanelBitmap(R.drawable.panel9, 8, square_width, context);
		getPanelBitmap(R.drawable.panel10, 9, square_width, context);
		getPanelBitmap(R.drawable.panel11, 10, square_width, context);
		getPanelBitmap(R.drawable.panel12, 11, square_width, context);
		getPanelBitmap(R.drawable.panel13, 12, square_width, context);

		System.gc();

		if (BaseGameConstants.SHOW_LOG)
			Log.i("GRAPHICS", "Garbage Collection hinted");
	}

	/**
	 * Zero never equals a positive size, so the next GenerateScaledImages call rebuilds;
	 * BaseHelperThread calls this before restarting the game thread.
	 */
	public void invalidateScaledImages()
	{
		old_width = 0;
		old_height = 0;
	}

	/**
	 * Rebuilds backgroundBitmap, bufferBitmap and their canvases only for a positive size that
	 * differs from the last one; zero or negative sizes and repeated sizes change nothing except
	 * the stored context.
	 */
	public void GenerateScaledImages(int new_width, int new_height,
									 Context context) {

		this.context = context;

		// Check if the height or width has changed and regenerate the scaled
		// images
		if (new_width > 0 && new_height > 0
				&& (new_width != old_width || new_height != old_height)) {

			System.gc();

			if (BaseGameConstants.SHOW_LOG)
				Log.i(BaseGameConstants.LOG_NAME,
						"Resizing Graphics to fit resolution: " + new_width
								+ "/" + new_height);

			// New scaled images created, set old_width and old_height
			old_width = new_width;
			old_height = new_height;

			// generate backgroundBitmap and its Canvas, releasing the ones of the previous size
			if (backgroundBitmap != null)
				backgroundBitmap.recycle();
			// The old bitmap is recycled first, so anything still drawing into it must switch to
			// the new backgroundCanvas.
			backgroundBitmap = Bitmap.createBitmap(new_width, new_height,
					Bitmap.Config.RGB_565);
			backgroundCanvas = new Canvas(backgroundBitmap);
			// Each of the two bitmaps counts as one progress step.
			plusPercent();

			// generate bufferBitmap and its Canvas
			if (bufferBitmap != null)
				bufferBitmap.recycle();
			bufferBitmap = Bitmap.createBitmap(new_width, new_height,
					Bitmap.Config.RGB_565);
			bufferCanvas = new Canvas(bufferBitmap);
			plusPercent();
		}

	}

	/**
	 * Recycles and nulls every star and panel frame and resets progress so loading starts over;
	 * the frame arrays must already exist from initGraphics.
	 */
	public void releaseScaledBitmaps() {
		Log.i("V-SUDOKU", "releaseScaledBitmaps() - reset scaling percent");
		imagesCreated = false;
		scalingPercent = 0;

		// Release Star Bitmaps
		for (int i = 0; i < STAR_BITMAPS; i++) {
			if (starBitmap[i] != null)
				starBitmap[i].recycle();
			// Nulling after recycle keeps the null checks correct if this runs twice.
			starBitmap[i] = null;

			if (smallStarBitmap[i] != null)
				smallStarBitmap[i].recycle();
			smallStarBitmap[i] = null;
		}

		// Release Panel Bitmaps
		for (int i = 0; i < PANEL_BITMAPS; i++) {
			if (panelBitmap[i] != null)
				panelBitmap[i].recycle();
			panelBitmap[i] = null;
		}
	}

	/**
	 * Only init recreates all five paints; createPaints alone restores just the two loading
	 * paints.
	 */
	public void releasePaints() {
		cPaint = null;
		starPaint = null;
		panelPaint = null;
		loadingPaint = null;
		loadingBarPaint = null;
	}

	/**
	 * Tears down what init and the Generate methods built: frame bitmaps through
	 * releaseScaledBitmaps, then the screen-size and static bitmaps, each recycled if present and
	 * then nulled. Context is dropped, so wipe and the decode helpers need init again before use.
	 */
	public void releaseAll() {
		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME, "releaseAll() called");

		context = null;

		// Garbage collection of paints
		cPaint = null;
		releasePaints();

		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME, "Sounds released");

		rect1 = null;
		rect2 = null;

		// Release small bitmaps
		qualedexBitmap = null;

		releaseScaledBitmaps();

		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME, "Scaled Bitmaps recycled");

		// Release Scaled Bitmaps (and their canvass)
		if (backgroundBitmap != null)
			backgroundBitmap.recycle();
		backgroundCanvas = null;
		backgroundBitmap = null;

		if (bufferBitmap != null)
			bufferBitmap.recycle();
		bufferCanvas = null;
		bufferBitmap = null;
		
		// Release Static Bitmaps
		if (loadingBitmap != null)
			loadingBitmap.recycle();
		loadingBitmap = null;

		if (playfieldBackgroundBitmap != null)
			playfieldBackgroundBitmap.recycle();
		playfieldBackgroundBitmap = null;
		
		// Collection hint after the large bitmaps are released.
		System.gc();

		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME, "Garbage Collection hinted");
	}
}
