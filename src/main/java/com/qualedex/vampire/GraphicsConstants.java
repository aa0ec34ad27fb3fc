/*
 * Builds and holds the screen-dependent drawing resources for the game: paints, animated gradient
 * shaders, scaled bitmaps and the pixel rectangles of the screen regions. init constructs the
 * sub-layouts and empty rectangles, and createPaints makes the paints. GenerateScaledImages then
 * fits a 16:9 box (9:16 in portrait) to the screen, maps the layout grid onto it, and scales
 * bitmaps and builds shader tables from the resulting rectangles. update is called per frame after
 * that; it steps through the shader tables and installs the current gradient on shared paints,
 * including paints owned by the title, the message boards and the story layout.
 * releaseScaledBitmaps and releasePaints undo the two build steps.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.qualedex.game.BaseGraphicsConstants;
import com.qualedex.game.BigStar;

/**
 * Every Rect here ends up in screen pixels, but is first placed on an abstract grid of 32x18 units
 * (landscape) or 18x32 units (portrait) and converted by setAreaRect.
 */
public class GraphicsConstants extends BaseGraphicsConstants  {

    public final float aspectRatio = 1.6f;
    /**
     * Size in pixels of the largest 16:9 or 9:16 box that fits the screen; the layout grid is
     * stretched over this box, and the rest of the screen is margin.
     */
    int adjustedWidth;
    int adjustedHeight;
    /**
     * Pixels per grid unit horizontally and vertically; the box keeps the grid's ratio, so the two
     * match up to rounding, e.g. 60 and 60 for a 1920x1080 box.
     */
    float widthFactor;
    float heightFactor;

    /**
     * Thirteen layout regions, indexed as in setRectsLandscape and setRectsPortrait: index 4 is
     * the board, 5 the clock, 6 and 9 the two large squares, and the others smaller slots around
     * them. They stay zero-sized until GenerateScaledImages runs.
     */
    public Rect[] area;
    public Rect playfield;
    public Rect title;
    public PanelHandler panelHandler;
    public Rect leftButtonPad;
    public ButtonPad buttonPad;
    public Paint basicTextPaint;
    public Paint fieldContentPaint;
    public Paint fieldBorderPaint;
    public Paint highlightBorderPaint;
    public Paint markBorderPaint;
    public Paint borderPaint;
    public Paint fieldTextPaint;
    private Paint timeFieldPaint;
    private Drawable backgroundGradient;
    public Bitmap timeDisplayBitmap;
    public Bitmap scoreDisplayBitmap;
    public Bitmap titleBackground;
    public Bitmap playfieldBackground;
    public Bitmap paperBackground;
    public Bitmap cartBitmap;
    public Bitmap levelCartBitmap;

    /**
     * 160 rainbow steps over 9600 ms give 60 ms per step, the same step length as the 40 text
     * steps over SHADER_DURATION's 2400 ms.
     */
    static final int RAINBOW_SHADER_COUNT = 160;
    static final int RAINBOW_SHADER_DURATION = 9600;
    /**
     * Index into rainbowTextShader for the current frame, kept in 0..159 by update.
     */
    public int currentRainbowShaderCount;
    public Shader blueTextShader;
    public Shader blackTextShader;
    public Shader whiteTextShader;
    private final int SHADER_DURATION = 2400;
    public static final int TEXT_SHADER_COUNT = 40;
    public Shader[] textShader;
    public Shader[] textShaderWhite;
    public Shader[] textShaderYellow;
    public Shader[] textShaderGold;
    public Shader[] textShaderGoldBrown;
    public Shader[] textShaderRed;
    public Shader[] textShaderGreen;
    public Shader[] textShaderBrown;
    public Shader[] rainbowTextShader;
    /**
     * Index into each 40-entry text shader table for the current frame, kept in 0..39 by update.
     */
    public int currentShader;

    public int headingTextSize;
    public Paint.FontMetrics basicTextFontMetrics;
    public final Typeface FONT_NORMAL = Typeface.create("sans-serif",
            Typeface.NORMAL);
    public final Typeface FONT_BOLD = Typeface.create("sans-serif",
            Typeface.BOLD);
    public final Typeface FONT_MONOSPACE = Typeface.create("monospace",
            Typeface.NORMAL);
    public final Typeface FONT_SMALLMONO = Typeface.create("monospace",
            Typeface.NORMAL);
    public final Typeface FONT_MONO_BOLD = Typeface.create("monospace",
            Typeface.BOLD);
    public InfoText generateInfoText;
    public InfoText purchaseInfoText;
    public int gameWidth;
    public int gameHeight;
    public HighscoreText highscoreText;
    public static final int NUMBER_OF_AREAS = 13;
    private int startX;
    private int targetX;
    public BigStar bigStar;
    public BigStar bigStar2;
    public YellowHighlight yellowHighlight;
    /**
     * Milliseconds into the current text and rainbow cycles; update wraps each back below its
     * duration.
     */
    private long startTextElapsed = 0;
    private long rainbowTextElapsed = 0;
    /**
     * Scale for border stroke widths, at least 1; set from the screen width in
     * GenerateScaledImages.
     */
    public int strokeMultiplier = 1;
    /**
     * Sample string passed with area[5]'s size to calculateTextSize for the clock paint.
     */
    private static final String TIME_MEASURE_TEXT = "-99:99:99-";
    private String timeString;
    public MessageBoard noticeMessageBoard;
    public Title titleText;
    public LevelSelectLayout levelSelectLayout;
    public IntroLayout introLayout;
    public StoryLayout storyLayout;
    public static final int PUSH_DURATION = 500;

    /**
     * Stroke widths are set later in GenerateScaledImages, and the highlight's shader in update.
     * The four sub-layout calls at the end dereference objects built in init, so init has to run
     * first.
     */
    @Override
    public void createPaints() {
        super.createPaints();
        basicTextPaint = new Paint();
        basicTextPaint.setAntiAlias(true);
        basicTextPaint.setDither(true);
        basicTextPaint.setFilterBitmap(true);

        fieldContentPaint = new Paint();
        fieldContentPaint.setAntiAlias(true);
        fieldContentPaint.setDither(true);
        fieldContentPaint.setFilterBitmap(true);
        fieldContentPaint.setStyle(Paint.Style.FILL);

        fieldBorderPaint = new Paint();
        fieldBorderPaint.setAntiAlias(true);
        fieldBorderPaint.setDither(true);
        fieldBorderPaint.setFilterBitmap(true);
        fieldBorderPaint.setStyle(Paint.Style.STROKE);

        highlightBorderPaint = new Paint();
        highlightBorderPaint.setAntiAlias(true);
        highlightBorderPaint.setDither(true);
        highlightBorderPaint.setFilterBitmap(true);
        highlightBorderPaint.setStyle(Paint.Style.STROKE);

        markBorderPaint = new Paint();
        markBorderPaint.setAntiAlias(true);
        markBorderPaint.setDither(true);
        markBorderPaint.setFilterBitmap(true);
        markBorderPaint.setStyle(Paint.Style.STROKE);
        markBorderPaint.setColor(Color.YELLOW);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        fieldTextPaint = new Paint();
        fieldTextPaint.setAntiAlias(true);
        fieldTextPaint.setDither(true);
        fieldTextPaint.setTypeface(FONT_NORMAL);
        fieldTextPaint.setStyle(Paint.Style.FILL);
        fieldTextPaint.setAntiAlias(true);

        timeFieldPaint = new Paint();
        timeFieldPaint.setAntiAlias(true);
        timeFieldPaint.setDither(true);
        timeFieldPaint.setTypeface(FONT_MONOSPACE);
        timeFieldPaint.setStyle(Paint.Style.FILL);
        timeFieldPaint.setAntiAlias(true);

        titleText.createPaints(this);
        levelSelectLayout.createPaints();
        introLayout.createPaints();
        storyLayout.createPaints();
    }

    /**
     * Drops the paints so createPaints can rebuild them. update must not run until that happens,
     * because it sets shaders on highlightBorderPaint and timeFieldPaint.
     */
    @Override
    public void releasePaints() {
        super.releasePaints();

        basicTextPaint = null;
        fieldContentPaint = null;
        fieldBorderPaint = null;
        highlightBorderPaint = null;
        markBorderPaint = null;
        borderPaint = null;
        fieldTextPaint = null;
        timeFieldPaint = null;

        titleText.releasePaints();
        levelSelectLayout.releasePaints();
        noticeMessageBoard.releasePaints();
        // yellowHighlight only exists once GenerateScaledImages has run, hence the null check.
        if(yellowHighlight != null) yellowHighlight.destroy();
    }

    @Override
    public void init(Context context, boolean new_mode) {
        titleText = new Title();
        levelSelectLayout = new LevelSelectLayout(context);
        introLayout = new IntroLayout();
        storyLayout = new StoryLayout();

        super.init(context, new_mode);
        // Rects are created once here and later overwritten in place by the layout methods rather
        // than replaced.
        area = new Rect[NUMBER_OF_AREAS];
        for(int i = 0; i < NUMBER_OF_AREAS; i++) {
            area[i] = new Rect(0,0,0,0);
        }
        playfield = new Rect();
        title = new Rect();
        leftButtonPad = new Rect();
        buttonPad = new ButtonPad(this);
        panelHandler = new PanelHandler(this);

        noticeMessageBoard = new MessageBoard(10, 1.0f, MessageBoard.MESSAGE_BOARD_COLOR_BLUE);
    }

    /**
     * Advances both animation clocks by elapsed milliseconds and picks the shader index for this
     * frame. It needs the shader tables from GenerateScaledImages and the paints from
     * createPaints. The while loops wrap even an elapsed value spanning several cycles.
     */
    public void update(long elapsed) {
        startTextElapsed += elapsed;
        while (startTextElapsed >= SHADER_DURATION) startTextElapsed -= SHADER_DURATION;
        // Maps the time in the cycle to a table index at 60 ms per entry. For example, 1200 ms
        // gives 20 - 0.5 = 19.5, rounded to 20; 0 ms gives round(-0.5) = 0; 2399 ms gives 39.48,
        // rounded to 39. The clamp below holds the index in 0..39 at the edges.
        currentShader = Math.round((startTextElapsed / ((float)SHADER_DURATION)) * TEXT_SHADER_COUNT - 0.5f);
        if (currentShader < 0)
            currentShader = 0;
        else if (currentShader >= TEXT_SHADER_COUNT)
            currentShader = TEXT_SHADER_COUNT - 1;
            // One index selects the entry from every table, so all animated paints move in step.
            highlightBorderPaint.setShader(textShaderYellow[currentShader]);
        timeFieldPaint.setShader(textShaderGoldBrown[currentShader]);
        titleText.titleTextPaint.setShader(textShaderWhite[currentShader]);
        noticeMessageBoard.messageShaderPaint.setShader(textShaderWhite[currentShader]);
        noticeMessageBoard.messageFramePaint.setShader(textShaderWhite[currentShader]);
        storyLayout.messageBoard.messageShaderPaint.setShader(textShaderBrown[currentShader]);
        storyLayout.messageBoard.rainbowShaderPaint.setShader(textShaderGold[currentShader]);
        storyLayout.messageBoard.redShaderPaint.setShader(textShaderRed[currentShader]);
        storyLayout.messageBoard.greenShaderPaint.setShader(textShaderGreen[currentShader]);
        storyLayout.messageBoard.messageFramePaint.setShader(textShaderWhite[currentShader]);
        rainbowTextElapsed += elapsed;
        while(rainbowTextElapsed >= RAINBOW_SHADER_DURATION) rainbowTextElapsed -= RAINBOW_SHADER_DURATION;
        // Same mapping for the rainbow table, with 9600 ms over 160 entries; e.g. 4800 ms gives
        // 79.5, rounded to 80.
        currentRainbowShaderCount = Math.round((rainbowTextElapsed / ((float)RAINBOW_SHADER_DURATION)) * RAINBOW_SHADER_COUNT - 0.5f);
        if (currentRainbowShaderCount < 0)
            currentRainbowShaderCount = 0;
        else if (currentRainbowShaderCount >= RAINBOW_SHADER_COUNT)
            currentRainbowShaderCount = RAINBOW_SHADER_COUNT - 1;
    }

    /**
     * Fits the largest 16:9 box into the screen and derives pixels per unit of a 32x18 grid. For
     * 2400x1080 the ratio 2.22 exceeds 1.78, so the box is 1920x1080 and both factors are 60. For
     * 1920x1200 the box is also 1920x1080, again giving 60 and 60.
     */
    private void calibrateScreenSizeLandscape() {
        if((float)gameWidth / (float)gameHeight > 16.0f / 9.0f) { // free space left and right
            adjustedWidth = Math.round(16.0f * (float)gameHeight / 9.0f);
            adjustedHeight = gameHeight;
        } else { // free space above and below
            adjustedWidth = gameWidth;
            adjustedHeight = Math.round(9.0f * (float)gameWidth / 16.0f);
        }
        widthFactor = adjustedWidth / 32.0f;
        heightFactor = adjustedHeight / 18.0f;
    }

    /**
     * Portrait counterpart with a 9:16 box and an 18x32 grid. For 1080x2400 the ratio 0.45 is
     * below 0.5625, so the box is 1080x1920 and both factors are 60.
     */
    private void calibrateScreenSizePortrait() {
        if((float)gameWidth / (float)gameHeight > 9.0f / 16.0f) { // free space left and right
            adjustedWidth = Math.round(9.0f * (float)gameHeight / 16.0f);
            adjustedHeight = gameHeight;
        } else { // free space above and below
            adjustedWidth = gameWidth;
            adjustedHeight = Math.round(16.0f * (float)gameWidth / 9.0f);
        }
        widthFactor = adjustedWidth / 18.0f;
        heightFactor = adjustedHeight / 32.0f;
    }

    /**
     * Converts a rectangle in grid units into pixels inside the centred box by adding half the
     * spare width and height as an offset. The offset uses integer division before the float
     * product, and each edge is rounded separately. For 2400x1080 the offset is 240, so the board
     * at (8.5, 2.75) sized 15x15 becomes (750, 165)-(1650, 1065), a 900-pixel square.
     */
    private void setAreaRect(Rect rect, float startX, float startY, float width, float height) {
        rect.set(Math.round((gameWidth - adjustedWidth) / 2 + widthFactor * startX),
                Math.round((gameHeight - adjustedHeight) / 2 + heightFactor * startY),
                Math.round((gameWidth - adjustedWidth) / 2 + widthFactor * (startX + width)),
                Math.round((gameHeight - adjustedHeight) / 2 + heightFactor * (startY + height)));
    }

    /**
     * Launches every star from near the screen centre toward the opposite side edge. Even indices
     * start up to 30% of the width left of centre and fly to the right edge; odd indices start at
     * or right of centre and fly to x = 0. Start heights lie in the middle 40% of the screen and
     * end heights anywhere in the top 80%. GenerateScaledImages must set gameWidth and gameHeight
     * first, since Random.nextInt rejects a zero bound.
     */
    public void triggerStars() {
        for(int i = 0; i < GameConstants.MAX_STARS; i++) {
            if(i % 2 == 0) {
                startX = Math.round((gameWidth / 2.0f) - random.nextInt(Math.round(0.3f * gameWidth)));
            } else {
                startX = Math.round((gameWidth / 2.0f) + random.nextInt(Math.round(0.3f * gameWidth)));
            }
            // An even index drawing 0 starts exactly at the centre; on an even width that is not
            // left of gameWidth / 2, so that star flies to x = 0.
            if(startX < gameWidth / 2) {
                targetX = gameWidth;
            } else {
                targetX = 0;
            }
            stars[i].init(startX,
                    Math.round(((float)gameHeight / 2.0f) - gameHeight * 0.2f) + random.nextInt(Math.round(gameHeight * 0.4f)),
                    0,
                    targetX,
                    random.nextInt(Math.round(0.8f * gameHeight)),
                    0,
                    Math.round(1600f) + random.nextInt(Math.round(800f)));
            // duration of 1600 to 2400 ms
        }
        Log.i("V-SUDOKU", "Stars triggered");
    }

    /**
     * Lays out the 32x18 grid: a title band in rows 0 to 2.5, the board as a 15x15 square at x
     * 8.5, and an 8-unit column on each side at x 0.25 and x 23.75. Small slots are 3.875 by 3.25
     * units (8 times 0.484375 and 0.40625), two per row with a 0.25 gap, hence x 0.25 and 4.375 on
     * the left and 23.75 and 27.875 on the right. Squares 6 and 9 sit at y 6.25, centred in the
     * board's 15-unit height. Areas 5, 10, 11 and 12 are full column width and overlap the slots
     * in their row.
     */
    private void setRectsLandscape() {
        setAreaRect(area[0], 1.0f * 0.25f, 1.0f * 2.75f, 8.0f * 0.484375f, 8.0f * 0.40625f); // tl
        setAreaRect(area[1], 4.375f, 1.0f * 2.75f, 8.0f * 0.484375f, 8.0f * 0.40625f); // tr
        setAreaRect(area[2], 1.0f * 0.25f, 14.5f, 8.0f * 0.484375f, 8.0f * 0.40625f); // dl
        setAreaRect(area[3], 4.375f, 14.5f, 8.0f * 0.484375f, 8.0f * 0.40625f); // dr
        setAreaRect(area[4], 8.5f, 1.0f * 2.75f, 15.0f * 1.0f, 15.0f * 1.0f); // pf
        setAreaRect(area[5], 23.75f, 1.0f * 2.75f, 8.0f * 1.0f, 8.0f * 0.40625f); // right top
        setAreaRect(area[6], 23.75f, 1.0f * 2.75f + (15.0f - 8.0f) / 2.0f, 8.0f * 1.0f, 8.0f * 1.0f); // score
        setAreaRect(area[7], 23.75f, 14.5f, 8.0f * 0.484375f, 8.0f * 0.40625f); // right down
        setAreaRect(area[8], 27.875f, 14.5f, 8.0f * 0.484375f, 8.0f * 0.40625f); // down right
        setAreaRect(area[9], 1.0f * 0.25f, 1.0f * 2.75f + (15.0f - 8.0f) / 2.0f, 8.0f * 1.0f, 8.0f * 1.0f); // highscore
        setAreaRect(playfield, 0f, 2.5f, 32f, 15.5f);
        setAreaRect(title, 0f, 0f, 32f, 2.5f);
        setAreaRect(area[10], 1.0f * 0.25f, 1.0f * 2.75f, 8.0f * 1.0f, 8.0f * 0.40625f); // left top
        setAreaRect(area[11], 1.0f * 0.25f, 14.5f, 8.0f * 1.0f, 8.0f * 0.40625f); // down left
        setAreaRect(area[12], 23.75f, 14.5f, 8.0f * 1.0f, 8.0f * 0.40625f); // down right
    }

    /**
     * Lays out the 18x32 grid: the title in rows 0 to 2.4167, the board as a 17.5 square below it,
     * the two 8.625 squares side by side at y 20.1667, and a bottom row of 4.1875-wide slots at x
     * 0.25, 4.6875, 9.125 and 13.5625. Areas 0 to 3 all share the first slot. Area 10 covers the
     * left half of the row, and 11 and 12 both cover the right half.
     */
    private void setRectsPortrait() {
        setAreaRect(area[0], 0.25f, 29.0417f, 4.1875f, 2.7083f);
        setAreaRect(area[1], 0.25f, 29.0417f, 4.1875f, 2.7083f);
        setAreaRect(area[2], 0.25f, 29.0417f, 4.1875f, 2.7083f);
        setAreaRect(area[3], 0.25f, 29.0417f, 4.1875f, 2.7083f);
        setAreaRect(area[4], 0.25f, 2.4167f, 17.5f, 17.5f); // pf
        setAreaRect(area[5], 4.6875f, 29.0417f, 4.1875f, 2.7083f);
        setAreaRect(area[7], 9.125f, 29.0417f, 4.1875f, 2.7083f);
        setAreaRect(area[8], 13.5625f, 29.0417f, 4.1875f, 2.7083f);
        setAreaRect(area[6], 9.125f, 20.1667f, 8.625f, 8.625f); // score
        setAreaRect(area[9], 0.25f, 20.1667f, 8.625f, 8.625f); // highscore
        setAreaRect(playfield, 0f, 2.4167f, 18f, 29.5833f);
        setAreaRect(title, 0f, 0f, 18f, 2.4167f);
        setAreaRect(area[10], 0.25f, 29.0417f, 8.625f, 2.7083f);
        setAreaRect(area[11], 9.125f, 29.0417f, 8.625f, 2.7083f);
        setAreaRect(area[12], 9.125f, 29.0417f, 8.625f, 2.7083f);
    }

    /**
     * Spreads the layout into whatever margin the 16:9 box left. At most one branch applies,
     * because calibration matches the box to the screen in at least one dimension.
     */
    private void adjustRectsLandscape() {
        if(adjustedWidth != gameWidth) { // need to adjust left / right
            // The shift is a quarter of the spare width. The left column moves left and the right
            // column moves right by that much, while the board stays centred. For 2400x1080 the
            // spare is 480 and the shift 120, so area[0] moves from x 255 to 135.
            int displace = (gameWidth - adjustedWidth) / 4;
            area[0].set(area[0].left - displace, area[0].top, area[0].right - displace, area[0].bottom); // tl
            area[1].set(area[1].left - displace, area[1].top, area[1].right - displace, area[1].bottom); // tr
            area[2].set(area[2].left - displace, area[2].top, area[2].right - displace, area[2].bottom); // dl
            area[3].set(area[3].left - displace, area[3].top, area[3].right - displace, area[3].bottom); // dr
            area[9].set(area[9].left - displace, area[9].top, area[9].right - displace, area[9].bottom); // highscore
            area[10].set(area[10].left - displace, area[10].top, area[10].right - displace, area[10].bottom); // left top
            area[11].set(area[11].left - displace, area[11].top, area[11].right - displace, area[11].bottom); // down left

            area[5].set(area[5].left + displace, area[5].top, area[5].right + displace, area[5].bottom); // right top
            area[6].set(area[6].left + displace, area[6].top, area[6].right + displace, area[6].bottom); // score
            area[7].set(area[7].left + displace, area[7].top, area[7].right + displace, area[7].bottom); // right down
            area[8].set(area[8].left + displace, area[8].top, area[8].right + displace, area[8].bottom); // down right
            area[12].set(area[12].left + displace, area[12].top, area[12].right + displace, area[12].bottom); // down right

            // Title and playfield then span the full width, and the playfield runs to the screen
            // bottom.
            title.set(0,0, gameWidth, title.bottom);
            playfield.set(0, playfield.top, gameWidth, gameHeight);
        } else if(adjustedHeight != gameHeight) { // need to adjust top / bottom
            // Half the empty height below the playfield. It has to be measured before the
            // playfield is stretched to the bottom on the next lines. For 1920x1200 the box is
            // offset 60 down and the playfield spans 210 to 1140, so the gap is 60 and every area
            // moves down 30.
            int displace = gameHeight - playfield.top - playfield.height();
            displace /= 2;
            title.set(0,0, gameWidth, title.bottom);
            playfield.set(0, playfield.top, gameWidth, gameHeight);

            for(int i = 0; i < NUMBER_OF_AREAS; i++) {
                area[i].set(area[i].left,
                        area[i].top + displace,
                        area[i].right,
                        area[i].bottom + displace);
            }
        }
    }

    /**
     * Portrait counterpart: the tall-screen case moves the board and bottom row, while a wide
     * screen only stretches the title and playfield across the full width.
     */
    private void adjustRectsPortrait() {

        // The playfield top, and with it the title bottom, first rises by twice the gap between
        // square 6 and the bottom row, using positions before the displacement below. At 60 pixels
        // per unit that gap is 0.25 units, 15 pixels after rounding, so the top rises 30.
        playfield.set(playfield.left, playfield.top - 2 * (area[7].top - area[6].bottom), playfield.right, playfield.bottom);
        title.set(0,0, gameWidth, playfield.top);
        if(adjustedHeight != gameHeight) { // need to adjust top / bottom
            // A quarter of the spare height. The board moves up and the bottom button row moves
            // down by this much, spreading into the margins; areas 6 and 9 keep their place.
            int displace = (gameHeight - adjustedHeight) / 4;
            area[4].set(area[4].left, area[4].top - displace, area[4].right, area[4].bottom - displace); // pf
            area[0].set(area[0].left, area[0].top + displace, area[0].right, area[0].bottom + displace);
            area[1].set(area[1].left, area[1].top + displace, area[1].right, area[1].bottom + displace);
            area[2].set(area[2].left, area[2].top + displace, area[2].right, area[2].bottom + displace);
            area[3].set(area[3].left, area[3].top + displace, area[3].right, area[3].bottom + displace);
            area[5].set(area[5].left, area[5].top + displace, area[5].right, area[5].bottom + displace);
            area[7].set(area[7].left, area[7].top + displace, area[7].right, area[7].bottom + displace);
            area[8].set(area[8].left, area[8].top + displace, area[8].right, area[8].bottom + displace);
            area[10].set(area[10].left, area[10].top + displace, area[10].right, area[10].bottom + displace);
            area[11].set(area[11].left, area[11].top + displace, area[11].right, area[11].bottom + displace);
            area[12].set(area[12].left, area[12].top + displace, area[12].right, area[12].bottom + displace);

            // The title shrinks by the amount the board rose, and the playfield restarts at the
            // title's new bottom and runs to the screen bottom. For 1080x2400 the title bottom
            // goes from 385 to 355 above, then to 235, while the board's top goes from 385 to 265.
            title.set(0,0, gameWidth, title.bottom - displace);
            playfield.set(0, title.bottom, gameWidth, gameHeight);
        } else if(adjustedWidth != gameWidth) { // need to adjust left / right
            title.set(0,0, gameWidth, title.bottom);
            playfield.set(0, playfield.top, gameWidth, gameHeight);
        }
    }

    @Override
    public void GenerateScaledImages(int width, int height, Context context) {
        // A zero or negative size leaves the previous resources untouched.
        if (width <= 0 || height <= 0) return;
        if(width != old_width || old_height != height) { // resolution changed

        }

        // Releasing first means the old and new bitmap sets are not held at the same time.
        releaseScaledBitmaps();

        super.GenerateScaledImages(width, height, context);
        // The layout methods below read gameWidth and gameHeight, so these are set before them.
        gameWidth = width;
        gameHeight = height;

        if(portrait_mode) {
            calibrateScreenSizePortrait();
            setRectsPortrait();
            adjustRectsPortrait();
        } else {
            calibrateScreenSizeLandscape();
            setRectsLandscape();
            adjustRectsLandscape();
        }
        // Bounding box from area[0]'s top-left to area[3]'s bottom-right; in portrait all four
        // areas coincide, so it equals area[0].
        leftButtonPad.set(area[0].left,
                area[0].top,
                area[3].right,
                area[3].bottom);

        backgroundGradient =  context.getDrawable(R.drawable.boardgradientblue);
        backgroundGradient.setBounds(0, 0, gameWidth, gameHeight);
        // The gradient is painted once into backgroundCanvas at full screen size.
        backgroundGradient.draw(backgroundCanvas);

        Bitmap bitmap;

        // TimeDisplayBitmap
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_display, bitmapOptions);
        // createScaledBitmap can return the source itself when no resize is needed, and recycling
        // it then would destroy the result, hence the identity check. Each bitmap below follows
        // the same pattern.
        timeDisplayBitmap = Bitmap.createScaledBitmap(bitmap, area[5].width(), area[5].height(), true);
        if(bitmap != timeDisplayBitmap) {
            bitmap.recycle();
        }
        plusPercent();

        // scorebox
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.score_display, bitmapOptions);
        // The score display image is scaled to area[9], not area[6].
        scoreDisplayBitmap = Bitmap.createScaledBitmap(bitmap, area[9].width(), area[9].height(), true);
        if(bitmap != scoreDisplayBitmap) {
            bitmap.recycle();
        }
        plusPercent();
        // playfieldBackground
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.page, bitmapOptions);
        playfieldBackground = Bitmap.createScaledBitmap(bitmap, playfield.width(), playfield.height(), true);
        if(bitmap != playfieldBackground) {
            bitmap.recycle();
        }
        plusPercent();

        // titleBackground
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bookback, bitmapOptions);
        titleBackground = Bitmap.createScaledBitmap(bitmap, title.width(), title.height(), true);
        if(bitmap != titleBackground) {
            bitmap.recycle();
        }
        plusPercent();
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.page, bitmapOptions);
        // The page image is decoded again, this time scaled to the whole screen.
        paperBackground = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if(bitmap != paperBackground) {
            bitmap.recycle();
        }
        plusPercent();

        int blueStart = Color.BLUE;
        int blueEnd = Color.argb(150, 0 ,0 ,255);
        blueTextShader = new LinearGradient(0, 0, padding * 5, padding * 5, blueStart, blueEnd, Shader.TileMode.MIRROR);
        blackTextShader = new LinearGradient(0, 0, padding * 5, padding * 5, Color.BLACK, Color.DKGRAY, Shader.TileMode.MIRROR);
        whiteTextShader = new LinearGradient(0, 0, padding * 5, padding * 5, Color.WHITE, Color.GRAY, Shader.TileMode.MIRROR);

        textShader = new Shader[TEXT_SHADER_COUNT];
        float stepSize;
        for(int i = 0; i < TEXT_SHADER_COUNT; i++) {
            // stepSize runs from 0 to 3.9 in steps of 0.1, sliding each gradient 2 padding units
            // right per entry along a 20-padding diagonal. That advances the colour phase by 0.05
            // per entry and by 2 over all 40, exactly one mirrored period, so wrapping from entry
            // 39 back to 0 continues smoothly.
            stepSize = 4.0f * (float)i / TEXT_SHADER_COUNT;
            textShader[i] = new LinearGradient(stepSize * padding * 20, 0,
                    padding * 20 + stepSize * padding * 20, padding * 20,
                    Color.BLUE, Color.argb(150, 0 ,0 ,255),
                    Shader.TileMode.MIRROR);
        }

        // The tables below repeat this geometry with other colour pairs; textShaderGoldBrown uses
        // the same blue pair as textShader.
        textShaderWhite = new Shader[TEXT_SHADER_COUNT];
        for(int i = 0; i < TEXT_SHADER_COUNT; i++) {
            stepSize = 4.0f * (float)i / TEXT_SHADER_COUNT;
            textShaderWhite[i] = new LinearGradient(stepSize * padding * 20, 0,
                    padding * 20 + stepSize * padding * 20, padding * 20,
                    Color.WHITE, Color.rgb( 230, 230, 230),
                    Shader.TileMode.MIRROR);
        }

        textShaderYellow = new Shader[TEXT_SHADER_COUNT];
        for(int i = 0; i < TEXT_SHADER_COUNT; i++) {
            stepSize = 4.0f * (float)i / TEXT_SHADER_COUNT;
            textShaderYellow[i] = new LinearGradient(stepSize * padding * 20, 0,
                    padding * 20 + stepSize * padding * 20, padding * 20,
                    Color.rgb( 0, 155, 80), Color.rgb( 0, 255, 120),
                    Shader.TileMode.MIRROR);
        }

        textShaderGold = new Shader[TEXT_SHADER_COUNT];
        for(int i = 0; i < TEXT_SHADER_COUNT; i++) {
            stepSize = 4.0f * (float)i / TEXT_SHADER_COUNT;
            textShaderGold[i] = new LinearGradient(stepSize * padding * 20, 0,
                    padding * 20 + stepSize * padding * 20, padding * 20,
                    Color.rgb( 252, 234, 143), Color.rgb( 197, 179, 88),
                    Shader.TileMode.MIRROR);
        }

        textShaderGoldBrown = new Shader[TEXT_SHADER_COUNT];
        for(int i = 0; i < TEXT_SHADER_COUNT; i++) {
            stepSize = 4.0f * (float)i / TEXT_SHADER_COUNT;
            textShaderGoldBrown[i] = new LinearGradient(stepSize * padding * 20, 0,
                    padding * 20 + stepSize * padding * 20, padding * 20,
                    Color.BLUE, Color.argb(150, 0 ,0 ,255),
                    Shader.TileMode.MIRROR);
        }

        textShaderRed = new Shader[TEXT_SHADER_COUNT];
        for(int i = 0; i < TEXT_SHADER_COUNT; i++) {
            stepSize = 4.0f * (float)i / TEXT_SHADER_COUNT;
            textShaderRed[i] = new LinearGradient(stepSize * padding * 20, 0,
                    padding * 20 + stepSize * padding * 20, padding * 20,
                    Color.RED, Color.argb(200, 255 ,100 ,150),
                    Shader.TileMode.MIRROR);
        }

        textShaderGreen = new Shader[TEXT_SHADER_COUNT];
        for(int i = 0; i < TEXT_SHADER_COUNT; i++) {
            stepSize = 4.0f * (float)i / TEXT_SHADER_COUNT;
            textShaderGreen[i] = new LinearGradient(stepSize * padding * 20, 0,
                    padding * 20 + stepSize * padding * 20, padding * 20,
                    Color.BLUE, Color.argb(200, 100 ,150 ,255),
                    Shader.TileMode.MIRROR);
        }

        textShaderBrown = new Shader[TEXT_SHADER_COUNT];
        for(int i = 0; i < TEXT_SHADER_COUNT; i++) {
            stepSize = 4.0f * (float)i / TEXT_SHADER_COUNT;
            textShaderBrown[i] = new LinearGradient(stepSize * padding * 20, 0,
                    padding * 20 + stepSize * padding * 20, padding * 20,
                    Color.rgb( 153, 101, 21), Color.rgb( 90, 30, 41),
                    Shader.TileMode.MIRROR);
        }

        rainbowTextShader = new Shader[RAINBOW_SHADER_COUNT];
        for(int i = 0; i < RAINBOW_SHADER_COUNT; i++) {
            // The rainbow table has 160 entries and a gradient ten times longer in x, with seven
            // colour stops spread evenly because positions are null.
            stepSize = 4.0f * (float)i / RAINBOW_SHADER_COUNT;
            rainbowTextShader[i] = new LinearGradient(stepSize * padding * 200, 0,
                    padding * 200 + stepSize * padding * 200, padding * 20,
                    new int[]{Color.YELLOW, Color.GREEN, Color.CYAN, Color.argb(255, 100, 100, 255), Color.RED, Color.YELLOW, Color.GREEN},
                    null,
                    Shader.TileMode.MIRROR);
        }

        plusPercent();
        buttonPad.generateScaledImages(context);
        plusPercent();
        // fieldTextPaint gets the static blue gradient, which update does not step.
        fieldTextPaint.setShader(blueTextShader);

        // The context must be the Game activity, or the cast throws.
        Game game = (Game)context;
        String infoString = game.getRString(R.string.generationMessage);
        generateInfoText = new InfoText(infoString,this,
                Math.round(area[9].width() * 0.8f),
                Math.round(area[9].height() * 0.8f));

        infoString = game.getRString(R.string.purchaseMessage);
        purchaseInfoText = new InfoText(infoString,this,
                Math.round(area[9].width() * 0.8f),
                Math.round(area[9].height() * 0.8f));

        // Each box is 80% of area[9], and the highscore is inset 10% on the left and top, which
        // centres it. For example, a 480-pixel square gives a 384-pixel box at offset 48.
        highscoreText = new HighscoreText(game, this,
                Math.round(area[9].width() * 0.8f),
                Math.round(area[9].height() * 0.8f),
                area[9].left + Math.round(area[9].width() * 0.1f),
                area[9].top + Math.round(area[9].height() * 0.1f));

        if(portrait_mode) {
            // One multiple per 1080 (portrait) or 1920 (landscape) pixels of width, rounded, so a
            // 3840-wide landscape screen gives 2 and 14-pixel borders. Narrow screens round to 0,
            // which is raised to 1.
            strokeMultiplier = Math.round((float)width / 1080.0f);
        } else {
            strokeMultiplier = Math.round((float)width / 1920.0f);
        }
        if(strokeMultiplier <= 0) strokeMultiplier = 1;
        highlightBorderPaint.setStrokeWidth(strokeMultiplier * 7);
        markBorderPaint.setStrokeWidth(strokeMultiplier * 7);

        // Inputs are 80% of area[5] and TIME_MEASURE_TEXT; drawTime later centres text with this
        // same paint.
        calculateTextSize(
                area[5].width() * 0.8f,
                area[5].height() * 0.8f,
                timeFieldPaint,
                TIME_MEASURE_TEXT);

        titleText.resize(title, this);
        plusPercent();
        // levelSelectLayout.resize must precede the lock scaling, which reads levelRect[0].
        levelSelectLayout.resize(this);
        plusPercent();
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock, bitmapOptions);
        // Two sizes come from one decode, each keeping the source aspect ratio: cartBitmap is 80%
        // of area[9]'s width wide, and levelCartBitmap is 80% of the first level rectangle's
        // height tall. The source is recycled only if neither result is the source itself.
        cartBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(area[9].width() * 0.8f), Math.round(area[9].width() * 0.8f * bitmap.getHeight() / bitmap.getWidth()), true);
        levelCartBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(levelSelectLayout.levelRect[0].height() * 0.8f * bitmap.getWidth() / bitmap.getHeight()), Math.round(levelSelectLayout.levelRect[0].height() * 0.8f), true);
        if(bitmap != cartBitmap && bitmap != levelCartBitmap) {
            bitmap.recycle();
        }
        plusPercent();

        introLayout.generateScaledBitmaps(context, this);
        storyLayout.generateScaledBitmaps(context, this);

        // Board cells are square, with a side of one twelfth of the board width, rounded, so the
        // 12x12 grid can differ from area[4] by a few pixels. A 910-pixel board gives 76-pixel
        // cells and a 912-pixel grid.
        int widthField = Math.round(area[4].width() / 12.0f);
        GeneratePanels(widthField, context);
        int index = 0;
        // Cells are filled row by row, so panel index = y * 12 + x, and panels must hold at least
        // 144 entries after GeneratePanels.
        for(int y = 0; y < 12; y++) {
            for(int x = 0; x < 12; x++) {
                panels[index].init(new Rect(area[4].left + x * widthField,
                        area[4].top + y * widthField,
                        area[4].left + (x + 1) * widthField,
                        area[4].top + (y + 1) * widthField));
                index++;
            }
        }
        plusPercent();

        // Stars are sized from 80% of area[6]'s width. The big stars are placed on areas 6 and 9
        // and the highlight on the board, all using the final rectangles.
        GenerateStars(Math.round(area[6].width() * 0.8f), context);
        plusPercent();
        bigStar = new BigStar(this);
        bigStar.init(area[6]);

        bigStar2 = new BigStar(this);
        bigStar2.init(area[9]);

        yellowHighlight = new YellowHighlight(this, area[4]);

        noticeMessageBoard.generateScaledImages(width, height, context, this);

        System.gc();
        imagesCreated = true;
    }

    @Override
    public void releaseScaledBitmaps() {
        super.releaseScaledBitmaps();
        if(timeDisplayBitmap != null) timeDisplayBitmap.recycle();
        timeDisplayBitmap = null;
        if(scoreDisplayBitmap != null) scoreDisplayBitmap.recycle();
        scoreDisplayBitmap = null;
        if(titleBackground != null) titleBackground.recycle();
        titleBackground = null;
        if(playfieldBackground != null) playfieldBackground.recycle();
        playfieldBackground = null;
        if(paperBackground != null) paperBackground.recycle();
        paperBackground = null;
        if(cartBitmap != null) cartBitmap.recycle();
        cartBitmap = null;
        if(levelCartBitmap != null) levelCartBitmap.recycle();
        levelCartBitmap = null;

        buttonPad.releaseScaledBitmaps();
        introLayout.releaseScaledBitmaps();
        storyLayout.releaseScaledBitmaps();

        System.gc();
    }

    /**
     * Chooses the clock text from GameConstants.gameStatus. Tutorial and story states show fixed
     * strings; other states show the formatted time, unless help mode was used. Portrait screens
     * skip drawing during IN_AFTER_GAME.
     */
    public void drawTime(Canvas canvas, long timeInMillis, Game caller) {
        if(GameConstants.gameStatus == GameConstants.IN_TUTORIAL || GameConstants.gameStatus == GameConstants.IN_STORY_TUTORIAL) {
            timeString = caller.getRString(R.string.tutorial);
        } else if(GameConstants.gameStatus == GameConstants.IN_STORY_GAME) {
            timeString = caller.getRString(R.string.riddle);
        } else if(GameConstants.gameStatus == GameConstants.IN_STORY_AFTER_GAME) {
            timeString = caller.getRString(R.string.riddle);
        } else if(!caller.helpModeUsed)
            timeString = GameConstants.longTimeToString(timeInMillis);
        else
            timeString = caller.getRString(R.string.helpTime);
        // Centres the text horizontally from its measured width and vertically from the font
        // metrics, where ascent is negative. With height 195, ascent -40 and descent 10, the
        // baseline sits 112.5 below the top, putting the middle of the glyph box at 97.5, half the
        // height.
        if(!portrait_mode || GameConstants.gameStatus != GameConstants.IN_AFTER_GAME) canvas.drawText(timeString,
            area[5].left + (area[5].width() - timeFieldPaint.measureText(timeString)) / 2.0f,
            area[5].top + ( area[5].height() - (timeFieldPaint.getFontMetrics().ascent + timeFieldPaint.getFontMetrics().descent)) / 2.0f,
            timeFieldPaint);
    }
}
