/*
 * Runs the row of on-screen buttons: it keeps which button has the cursor, moves that cursor on
 * directional input, times each button's pressed look, and paints the buttons with centred,
 * shadowed labels. The button constants are indexes into both the per-button press timers and the
 * layout rectangles in gc.area. The shared GameConstants state decides which group is live: the
 * after-game group, or the in-game group. In-game, the orientation and the interface that has
 * focus (number-pad buttons or otherwise) choose the navigation rules. generateScaledImages must
 * run before any draw call, because it creates the bitmaps and both Paints; releaseScaledBitmaps
 * frees the bitmaps again.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

public class ButtonPad {
	private GraphicsConstants gc;

	/**
	 * SOLVE and MENU share slot 0, so they use one rectangle and one timer; drawButton labels that
	 * slot "menu" in portrait and "solve" in landscape.
	 */
	public static final int SOLVE = 0;
	public static final int MENU = 0;
	public static final int HELP = 1;
	public static final int RESET = 2;
	public static final int UNDO = 3;
	public static final int FIELD = 4;
	public static final int BUY = 5;
	public static final int KEYPAD = 6;
	public static final int PENCIL_IN = 7;
	public static final int CLEAR = 8;
	public static final int LOCK = 9;
	public static final int NEW_GAME = 10;
	public static final int LEVEL_SELECT = 11;
	public static final int MORE_GAMES = 12;

	private Bitmap bigButtonUp, bigButtonDown;
	public Bitmap smallButtonUp, smallButtonDown, smallYellowButtonDown;

	private Paint textPaint;
	private Paint shaderPaint;
	private float textSize;
	private float smallTextSize;
	/**
	 * Remaining pressed-look time per button id, indexed 0..12; push sets it and update counts it
	 * down to 0.
	 */
	private int[] pushCounter;
	/**
	 * PENCIL_IN is a toggle rather than a timed press; while this is true its button is drawn down
	 * with the yellow bitmap.
	 */
	private boolean pencilInPressed;
	/**
	 * Reference label used only to shrink the text size until this width fits inside the small
	 * RESET button.
	 */
	private final String MEASURE_TEXT = "-RESTART--";
	public int selectedButton;
	/**
	 * Remembers the landscape column (true for the SOLVE/RESET side) when the cursor moves onto
	 * LOCK, so the next vertical move returns to the same side.
	 */
	private boolean previousWasLeft;
	/**
	 * Loop counter for update kept as a field; nothing else reads it.
	 */
	private int updateIndex;

	/**
	 * Length of pushCounter, one past the highest id MORE_GAMES (12).
	 */
	private final int maxButton = 13;

	/**
	 * Ids below 9 are treated as in-game buttons and ids 9..12 as after-game buttons by
	 * adjustSelectedButton and update.
	 */
	private final int gameButtons = 9;

	public ButtonPad(GraphicsConstants gc) {
		this.gc = gc;
		pushCounter = new int[maxButton];
		pencilInPressed = false;
	}

	public void reset() {
		for (int i = 0; i < maxButton; i++) {
			pushCounter[i] = 0;
		}
		pencilInPressed = false;
	}

	public boolean pencilInPressed() {
		return pencilInPressed;
	}

	/**
	 * Acts on selectedButton, which must be a valid id (0..12) or the array write fails. PENCIL_IN
	 * flips its toggle and leaves its timer untouched.
	 */
	public void push() {
		if (selectedButton == PENCIL_IN) {
			pencilInPressed = !pencilInPressed;
		} else {
			pushCounter[selectedButton] = GraphicsConstants.PUSH_DURATION;
		}
	}

	/**
	 * Stores the id as given; the caller must pass a valid id because push and drawCursor index
	 * arrays with it.
	 */
	public void selectButton(int b) {
		selectedButton = b;
	}

	/**
	 * Pulls the cursor into the live group after gameStatus changes. Example: an in-game cursor on
	 * CLEAR (8) becomes NEW_GAME once the game ends. Because LOCK is 9, a cursor on LOCK during
	 * play is reset to SOLVE.
	 */
	public void adjustSelectedButton() {
		if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME && selectedButton < gameButtons) {
			selectedButton = NEW_GAME;
		} else if (GameConstants.gameStatus != GameConstants.IN_AFTER_GAME && selectedButton >= gameButtons) {
			selectedButton = SOLVE;
		}
	}

	/**
	 * Portrait navigation; always returns true. When dx and dy are both non-zero, a later vertical
	 * check can override the horizontal result.
	 */
	public boolean moveCursorPortrait(Game game, int dx, int dy) {
		// After the game, NEW_GAME and LEVEL_SELECT swap on horizontal moves and both go to LOCK
		// on vertical ones. LOCK goes back only to NEW_GAME, and only vertically.
		if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
			if (selectedButton == NEW_GAME) {
				if (dx == 1 || dx == -1) {
					selectedButton = LEVEL_SELECT;
				}
				if (dy == 1 || dy == -1) {
					selectedButton = LOCK;
				}
			} else if (selectedButton == LEVEL_SELECT) {
				if (dx == 1 || dx == -1) {
					selectedButton = NEW_GAME;
				}
				if (dy == 1 || dy == -1) {
					selectedButton = LOCK;
				}
			} else if (selectedButton == LOCK) {
				if (dy == 1 || dy == -1) {
					selectedButton = NEW_GAME;
				}
			} else {
				// Any other selection, such as a leftover in-game id, snaps to NEW_GAME on any
				// move.
				selectedButton = NEW_GAME;
			}
		} else {
			// in game - portrait mode
			if (GameConstants.selectedInterface == GameConstants.NUMBER_PAD_BUTTONS) {
				// Number-pad-buttons focus: LOCK hands focus back to the number pad on either
				// horizontal move instead of changing the selection.
				if (dx == -1) { // left pressed
					if (selectedButton == CLEAR) {
						selectedButton = PENCIL_IN;
					} else if (selectedButton == LOCK) {
						GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
					} else if (selectedButton == PENCIL_IN
							&& GameConstants.inStoryGameMode()) {
						selectedButton = BUY;
					} else {
						// Catch-all: BUY, SOLVE, and PENCIL_IN outside story mode all land on
						// SOLVE.
						selectedButton = SOLVE;
					}
				} else if (dx == 1) { // right pressed
					if (selectedButton == PENCIL_IN) {
						selectedButton = CLEAR;
					} else if (selectedButton == LOCK) {
						GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
					} else if (selectedButton == BUY) {
						selectedButton = PENCIL_IN;
					} else if (selectedButton == SOLVE) {
						if (GameConstants.inStoryGameMode()) {
							selectedButton = BUY;
						} else {
							selectedButton = PENCIL_IN;
						}
					}
				} else if (dy == -1) { // up pressed
					// The left buttons toggle with LOCK vertically. PENCIL_IN or CLEAR pass focus
					// up to the number pad; moving down does the same but first moves the pad to
					// its first line.
					if (selectedButton == SOLVE || selectedButton == BUY) {
						selectedButton = LOCK;
					} else if (selectedButton == LOCK) {
						selectedButton = SOLVE;
					} else {
						GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
					}
				} else if (dy == 1) { // down pressed
					if (selectedButton == SOLVE || selectedButton == BUY) {
						selectedButton = LOCK;
					} else if (selectedButton == LOCK) {
						selectedButton = SOLVE;
					} else {
						// to first row:
						game.numberPad.toFirstLine();
						GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
					}
				}
			} else {
				// Other focus: moving left from SOLVE wraps to CLEAR, while moving right walks
				// SOLVE, then BUY (story mode only), then PENCIL_IN. LOCK hands focus to the
				// number pad.
				if (dx == -1) { // left pressed
					if (selectedButton == SOLVE) {
						selectedButton = CLEAR;
					} else if (selectedButton == BUY) {
						selectedButton = SOLVE;
					} else if (selectedButton == LOCK) {
						GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
					}
				} else if (dx == 1) { // right pressed
					if (selectedButton == SOLVE) {
						if (GameConstants.inStoryGameMode()) {
							selectedButton = BUY;
						} else {
							selectedButton = PENCIL_IN;
						}
					} else if (selectedButton == BUY) {
						selectedButton = PENCIL_IN;
					} else if (selectedButton == LOCK) {
						GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
					}
				} else if (dy != 0) { // up or down pressed
					if (selectedButton == SOLVE || selectedButton == BUY) {
						selectedButton = LOCK;
					} else if (selectedButton == LOCK) {
						selectedButton = SOLVE;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Landscape navigation; portrait is delegated entirely. Always returns true.
	 */
	public boolean moveCursor(Game game, int dx, int dy) {
		if (gc.portrait_mode) {
			return moveCursorPortrait(game, dx, dy);
		}
		if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
			// After the game, MORE_GAMES forms its own column: a horizontal move from NEW_GAME,
			// LEVEL_SELECT or LOCK goes there, and from MORE_GAMES it goes to LEVEL_SELECT.
			if (dx == -1 || dx == 1) {
				if (selectedButton == NEW_GAME || selectedButton == LEVEL_SELECT
						|| selectedButton == LOCK) {
					selectedButton = MORE_GAMES;
				} else {
					selectedButton = LEVEL_SELECT;
				}
			} else {
				GameConstants.isLocked();
				// Vertical moves cycle NEW_GAME, LEVEL_SELECT, LOCK upward and run the reverse
				// order downward, wrapping at both ends.
				if (dy == -1) { // up pressed
					if (selectedButton == NEW_GAME) {
						selectedButton = LEVEL_SELECT;
					} else if (selectedButton == LEVEL_SELECT) {
						selectedButton = LOCK;
					} else if (selectedButton == LOCK) {
						selectedButton = NEW_GAME;
					}
				} else if (dy == 1) { // down pressed
					if (selectedButton == NEW_GAME) {
						selectedButton = LOCK;
					} else if (selectedButton == LOCK) {
						selectedButton = LEVEL_SELECT;
					} else if (selectedButton == LEVEL_SELECT) {
						selectedButton = NEW_GAME;
					}
				}
			}
		} else {
			// Only PENCIL_IN and CLEAR swap here. Other left moves give focus to the playfield,
			// other right moves raise the conflict-sound flag, and vertical moves return focus to
			// the number pad.
			if (GameConstants.selectedInterface == GameConstants.NUMBER_PAD_BUTTONS) {
				if (dx == -1) { // left pressed
					if (selectedButton == CLEAR) {
						selectedButton = PENCIL_IN;
					} else {
						GameConstants.selectedInterface = GameConstants.PLAYFIELD;
					}
				} else if (dx == 1) { // right pressed
					if (selectedButton == PENCIL_IN) {
						selectedButton = CLEAR;
					} else {
						// Sets a flag in the sound array instead of playing a sound directly, so
						// whatever reads that array plays it later.
						game.getSc().playSound[game.getSc().CONFLICT_SOUND] = true;
					}
				} else if (dy == -1) { // up pressed
					GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
				} else if (dy == 1) { // down pressed
					// to first row:
					game.numberPad.toFirstLine();
					GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
				}
			} else {
				// Navigation treats SOLVE/HELP and RESET/UNDO as two horizontal pairs, with LOCK
				// between them vertically. Moving right off HELP or UNDO gives focus to the
				// playfield.
				if (dx == -1) { // left pressed
					if (selectedButton == UNDO) {
						selectedButton = RESET;
					} else if (selectedButton == HELP) {
						selectedButton = SOLVE;
					} else {
						game.getSc().playSound[game.getSc().CONFLICT_SOUND] = true;
					}
				} else if (dx == 1) { // right pressed
					if (selectedButton == RESET) {
						selectedButton = UNDO;
					} else if (selectedButton == SOLVE) {
						selectedButton = HELP;
					} else {
						GameConstants.selectedInterface = GameConstants.PLAYFIELD;
					}
				} else if (dy == -1) { // up pressed
					GameConstants.isLocked();
					if (selectedButton == RESET || selectedButton == UNDO) {
						// Records the column before entering LOCK. Example: from RESET, up sets it
						// true, and the next up from LOCK goes to SOLVE rather than HELP.
						previousWasLeft = (selectedButton == RESET);
						selectedButton = LOCK;
					} else if (selectedButton == LOCK) {
						if (previousWasLeft) {
							selectedButton = SOLVE;
						} else {
							selectedButton = HELP;
						}
					} else {
						game.getSc().playSound[game.getSc().CONFLICT_SOUND] = true;
					}
				} else if (dy == 1) { // down pressed
					GameConstants.isLocked();
					if (selectedButton == SOLVE || selectedButton == HELP) {
						previousWasLeft = (selectedButton == SOLVE);
						selectedButton = LOCK;
					} else if (selectedButton == LOCK) {
						if (previousWasLeft) {
							selectedButton = RESET;
						} else {
							selectedButton = UNDO;
						}
					} else {
						game.getSc().playSound[game.getSc().CONFLICT_SOUND] = true;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Centres text in the button rectangle, then shifts it by offset on both axes. The baseline is
	 * top + (height - (ascent + descent)) / 2; with ascent -30, descent 8 and height 40, that is
	 * top + 31.
	 */
	private void innerDrawButtonText(Canvas canvas, int b, String text,
			int offset, Paint p) {
		fontMetrics = p.getFontMetrics();
		canvas.drawText(
				text, //
				(float) Math.round(gc.area[b].left
						+ (gc.area[b].width() - p.measureText(text)) / 2
						+ offset), //
				(float) Math.round(gc.area[b].top
						+ (gc.area[b].height() - (fontMetrics.ascent + fontMetrics.descent)) / 2
						+ offset), //
				p);
	}

	/**
	 * Shadow offset in pixels, recomputed on each drawButtonText call from the paint's current
	 * size.
	 */
	int textPadding;

	/**
	 * Draws a black copy offset down-right, then the shader-filled copy on top, giving a drop
	 * shadow. Example: size 35 gives round(1.75) = 2 pixels; any size below 10 rounds to 0 and is
	 * raised to the minimum of 1.
	 */
	public void drawButtonText(Canvas canvas, int b, String text) {
		textPadding = Math.round(textPaint.getTextSize() / 20);
		if (textPadding < 1) {
			textPadding = 1;
		}
		innerDrawButtonText(canvas, b, text, textPadding, textPaint);
		innerDrawButtonText(canvas, b, text, 0, shaderPaint);
	}

	/**
	 * Every id is valid in landscape. Portrait hides MORE_GAMES after the game and hides HELP,
	 * RESET and UNDO during play.
	 */
	public boolean isValidButton(int b) {
		if (!gc.portrait_mode) {
			return true;
		}
		if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
			return (b != MORE_GAMES);
		} else {
			return (b != HELP && b != RESET && b != UNDO);
		}
	}

	/**
	 * Redraws one button in its current state. It also sets both paints' text size, so later text
	 * drawing inherits either the full or the reduced size.
	 */
	public void drawButton(Canvas canvas, Game game, int b) {
		if (!isValidButton(b)) {
			return;
		}
		// Uses the large bitmaps for every after-game button, and for BUY in a landscape story
		// game; drawBackground makes the same choice for BUY.
		if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME
				|| (GameConstants.gameStatus == GameConstants.IN_STORY_GAME && b == BUY && !gc.portrait_mode)) {
			if (pushCounter[b] <= 0) { // button-up
				canvas.drawBitmap(bigButtonUp, gc.area[b].left,
						gc.area[b].top, gc.cPaint);
				textPaint.setTextSize(textSize);
				shaderPaint.setTextSize(textSize);
			} else { // button-down
				canvas.drawBitmap(bigButtonDown, gc.area[b].left,
						gc.area[b].top, gc.cPaint);
				textPaint.setTextSize(smallTextSize);
				shaderPaint.setTextSize(smallTextSize);
			}
		} else {
			// A small button looks pressed while its timer runs, or while PENCIL_IN is toggled on
			// or help mode is on for HELP.
			if (pushCounter[b] <= 0
					&& !(b == PENCIL_IN && pencilInPressed)
					&& !(b == HELP && game.helpMode)) { // button-up
				canvas.drawBitmap(smallButtonUp, gc.area[b].left,
						gc.area[b].top, gc.cPaint);
				textPaint.setTextSize(textSize);
				shaderPaint.setTextSize(textSize);
			} else { // button-down
				// PENCIL_IN always gets the yellow down bitmap when drawn pressed, even during a
				// timed press.
				if (b == PENCIL_IN || (b == HELP && game.helpMode)) {
					canvas.drawBitmap(smallYellowButtonDown, gc.area[b].left,
							gc.area[b].top, gc.cPaint);
				} else {
					canvas.drawBitmap(smallButtonDown, gc.area[b].left,
							gc.area[b].top, gc.cPaint);
				}
				textPaint.setTextSize(smallTextSize);
				shaderPaint.setTextSize(smallTextSize);
			}
		}
		if (b == SOLVE) {
			if (gc.portrait_mode) {
				drawButtonText(canvas, SOLVE, game.getRString(R.string.menu));
			} else {
				drawButtonText(canvas, SOLVE, game.getRString(R.string.solve));
			}
		} else if (b == HELP) { // upper right
			drawButtonText(canvas, HELP, game.getRString(R.string.help));
		} else if (b == RESET) {
			drawButtonText(canvas, RESET, game.getRString(R.string.restart));
		} else if (b == UNDO) {
			drawButtonText(canvas, UNDO, game.getRString(R.string.undo));
		} else if (b == BUY) {
			drawButtonText(canvas, BUY, noAdsString(game));
		} else if (b == PENCIL_IN) {
			drawButtonText(canvas, PENCIL_IN, game.getRString(R.string.note));
		} else if (b == CLEAR) {
			drawButtonText(canvas, CLEAR, game.getRString(R.string.clear));
		} else if (b == NEW_GAME) {
			drawButtonText(canvas, NEW_GAME, game.getRString(R.string.newGame));
		} else if (b == LEVEL_SELECT) {
			drawButtonText(canvas, LEVEL_SELECT,
					game.getRString(R.string.levelSelectButton));
		} else if (b == MORE_GAMES) {
			drawButtonText(canvas, MORE_GAMES,
					game.getRString(R.string.moreGames));
		}
	}

	/**
	 * Picks BUY's label from orientation and lock state, using the shorter strings in portrait.
	 */
	private String noAdsString(Game game) {
		if (gc.portrait_mode) {
			if (GameConstants.isLocked()) {
				return game.getRString(R.string.buy);
			} else {
				return game.getRString(R.string.more);
			}
		} else {
			if (GameConstants.isLocked()) {
				return game.getRString(R.string.noAds);
			} else {
				return game.getRString(R.string.moreGames);
			}
		}
	}

	/**
	 * Reused by innerDrawButtonText on each call; it holds the metrics of whichever paint was
	 * measured last.
	 */
	private Paint.FontMetrics fontMetrics;

	/**
	 * Paints every live button in its released state, as a base for update to overdraw pressed
	 * buttons.
	 */
	public void drawBackground(Canvas canvas, Game game) {
		// Resets to full size, because drawButton may have left the paints at the reduced pressed
		// size.
		textPaint.setTextSize(textSize);
		shaderPaint.setTextSize(textSize);
		if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
			canvas.drawBitmap(bigButtonUp, gc.area[NEW_GAME].left,
					gc.area[NEW_GAME].top, gc.cPaint);
			drawButtonText(canvas, NEW_GAME, game.getRString(R.string.newGame));
			canvas.drawBitmap(bigButtonUp, gc.area[LEVEL_SELECT].left,
					gc.area[LEVEL_SELECT].top, gc.cPaint);
			drawButtonText(canvas, LEVEL_SELECT,
					game.getRString(R.string.levelSelectButton));
			if (!gc.portrait_mode) {
				canvas.drawBitmap(bigButtonUp, gc.area[MORE_GAMES].left,
						gc.area[MORE_GAMES].top, gc.cPaint);
				drawButtonText(canvas, MORE_GAMES,
						game.getRString(R.string.moreGames));
			}
		} else {
			if (!gc.portrait_mode) {
				canvas.drawBitmap(smallButtonUp, gc.area[SOLVE].left,
						gc.area[SOLVE].top, gc.cPaint);
				drawButtonText(canvas, SOLVE, game.getRString(R.string.solve));
				canvas.drawBitmap(smallButtonUp, gc.area[HELP].left,
						gc.area[HELP].top, gc.cPaint);
				drawButtonText(canvas, HELP, game.getRString(R.string.help));
				canvas.drawBitmap(smallButtonUp, gc.area[RESET].left,
						gc.area[RESET].top, gc.cPaint);
				drawButtonText(canvas, RESET, game.getRString(R.string.restart));
				canvas.drawBitmap(smallButtonUp, gc.area[UNDO].left,
						gc.area[UNDO].top, gc.cPaint);
				drawButtonText(canvas, UNDO, game.getRString(R.string.undo));
			} else {
				canvas.drawBitmap(smallButtonUp, gc.area[SOLVE].left,
						gc.area[SOLVE].top, gc.cPaint);
				drawButtonText(canvas, SOLVE, game.getRString(R.string.menu));
			}
			canvas.drawBitmap(smallButtonUp, gc.area[PENCIL_IN].left,
					gc.area[PENCIL_IN].top, gc.cPaint);
			drawButtonText(canvas, PENCIL_IN, game.getRString(R.string.note));
			canvas.drawBitmap(smallButtonUp, gc.area[CLEAR].left,
					gc.area[CLEAR].top, gc.cPaint);
			drawButtonText(canvas, CLEAR, game.getRString(R.string.clear));
		}
		// BUY is drawn in story mode in both states of gameStatus, small in portrait and large in
		// landscape.
		if (GameConstants.inStoryGameMode()) {
			if (gc.portrait_mode) {
				canvas.drawBitmap(smallButtonUp, gc.area[BUY].left,
						gc.area[BUY].top, gc.cPaint);
				drawButtonText(canvas, BUY, noAdsString(game));
			} else {
				canvas.drawBitmap(bigButtonUp, gc.area[BUY].left,
						gc.area[BUY].top, gc.cPaint);
				drawButtonText(canvas, BUY, noAdsString(game));
			}
		}
	}

	/**
	 * Recycles each bitmap and nulls the field. generateScaledImages must run again before
	 * drawing, and the null checks let this run twice safely.
	 */
	public void releaseScaledBitmaps() {
		if (bigButtonUp != null) {
			bigButtonUp.recycle();
		}
		bigButtonUp = null;
		if (bigButtonDown != null) {
			bigButtonDown.recycle();
		}
		bigButtonDown = null;
		if (smallButtonUp != null) {
			smallButtonUp.recycle();
		}
		smallButtonUp = null;
		if (smallButtonDown != null) {
			smallButtonDown.recycle();
		}
		smallButtonDown = null;
		if (smallYellowButtonDown != null) {
			smallYellowButtonDown.recycle();
		}
		smallYellowButtonDown = null;
	}

	/**
	 * Large bitmaps take NEW_GAME's rectangle and small ones take RESET's, so those areas must be
	 * laid out first; this also builds the paints and text sizes.
	 */
	public void generateScaledImages(Context context) {
		Bitmap unscaled = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.big_white_button_up, gc.bitmapOptions);
		bigButtonUp = Bitmap.createScaledBitmap(unscaled,
				gc.area[NEW_GAME].width(), gc.area[NEW_GAME].height(), true);
		// Bitmap.createScaledBitmap can return its input when no scaling is needed, so the source
		// is recycled only when it is a separate object.
		if (unscaled != bigButtonUp) {
			unscaled.recycle();
		}
		// Called once after each of the five bitmaps is ready.
		gc.plusPercent();
		unscaled = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.big_white_button_down, gc.bitmapOptions);
		bigButtonDown = Bitmap.createScaledBitmap(unscaled,
				gc.area[NEW_GAME].width(), gc.area[NEW_GAME].height(), true);
		if (unscaled != bigButtonDown) {
			unscaled.recycle();
		}
		gc.plusPercent();
		unscaled = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_white_button_up, gc.bitmapOptions);
		smallButtonUp = Bitmap.createScaledBitmap(unscaled,
				gc.area[RESET].width(), gc.area[RESET].height(), true);
		if (unscaled != smallButtonUp) {
			unscaled.recycle();
		}
		gc.plusPercent();
		unscaled = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_white_button_down, gc.bitmapOptions);
		smallButtonDown = Bitmap.createScaledBitmap(unscaled,
				gc.area[RESET].width(), gc.area[RESET].height(), true);
		if (unscaled != smallButtonDown) {
			unscaled.recycle();
		}
		gc.plusPercent();
		unscaled = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_yellow_button_down, gc.bitmapOptions);
		smallYellowButtonDown = Bitmap.createScaledBitmap(unscaled,
				gc.area[RESET].width(), gc.area[RESET].height(), true);
		if (unscaled != smallYellowButtonDown) {
			unscaled.recycle();
		}
		gc.plusPercent();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setFilterBitmap(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(gc.FONT_NORMAL);
		shaderPaint = new Paint();
		shaderPaint.setAntiAlias(true);
		shaderPaint.setDither(true);
		shaderPaint.setFilterBitmap(true);
		shaderPaint.setShader(gc.blueTextShader);
		shaderPaint.setTypeface(gc.FONT_NORMAL);
		// Starts at 80% of the SOLVE height. Example: a height of 50 starts at 40; if ten 0.5
		// steps are needed before the reference label fits RESET's width, the size ends at 35.
		textSize = gc.area[SOLVE].height() * 0.8f;
		textPaint.setTextSize(textSize);
		Log.i("V-SUDOKU", "ButtonTextSize=" + String.valueOf(textSize));
		// Assumes a size exists at which the label fits; the loop has no lower bound.
		while (textPaint.measureText(MEASURE_TEXT) > gc.area[RESET].width()) {
			textSize -= (float) 0.5;
			textPaint.setTextSize(textSize);
		}
		shaderPaint.setTextSize(textSize);
		// The pressed label is 90% of the full size, so 35 gives 31.5.
		smallTextSize = textSize * 0.9f;
	}

	/**
	 * Redraws only buttons whose timers are running, and only within the live group (ids 9..12
	 * after the game, 0..8 during play). Example: a timer at 150 with elapsedTime 200 drops to
	 * -50, is clamped to 0, and is drawn released.
	 */
	public void update(Canvas canvas, Game game, long elapsedTime) {
		if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
			for (updateIndex = gameButtons; updateIndex < maxButton; updateIndex++) {
				if (pushCounter[updateIndex] > 0) {
					pushCounter[updateIndex] -= (int) elapsedTime;
					if (pushCounter[updateIndex] < 0) {
						pushCounter[updateIndex] = 0;
					}
					drawButton(canvas, game, updateIndex);
				}
			}
		} else {
			for (updateIndex = 0; updateIndex < gameButtons; updateIndex++) {
				// PENCIL_IN is skipped because its state is the toggle, not the timer; it is
				// redrawn below while the toggle is on.
				if (pushCounter[updateIndex] > 0 && updateIndex != PENCIL_IN) {
					pushCounter[updateIndex] -= (int) elapsedTime;
					if (pushCounter[updateIndex] < 0) {
						pushCounter[updateIndex] = 0;
					}
					drawButton(canvas, game, updateIndex);
				}
			}
			if (pencilInPressed) {
				drawButton(canvas, game, PENCIL_IN);
			}
			// HELP is redrawn every update while help mode is on, to keep its yellow pressed look.
			if (game.helpMode) {
				drawButton(canvas, game, HELP);
			}
		}
	}

	/**
	 * Outlines the selected button's rectangle with the highlight paint.
	 */
	public void drawCursor(Canvas canvas) {
		canvas.drawRect(gc.area[selectedButton], gc.highlightBorderPaint);
	}

}
