/*
 * Runs a minesweeper game on a SurfaceView. A render thread loops in run, drawing the top bar
 * (flag counter, timer, face and settings buttons) and the cell grid on each pass, advancing the
 * timer and checking for a win once per elapsed second. Touches arrive in onTouchEvent, which maps
 * a point to a cell with cellIndexAt, reveals cells (flood-filling through revealEmptyCells),
 * toggles flags after a long press, and restarts through resetBoard when the face is tapped.
 * resetBoard reads the grid size and mine count from shared preferences, deals mines and counts
 * neighbours. resetBoard, drawBoard and the win count take the view's lock, while the touch
 * handler sets cell flags without it. Layout fields such as faceLeft and boardTop are recomputed
 * by the render thread and read by the touch handler.
 */
package app.board;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvitia.minesweeper.R;
import com.alvitia.minesweeper.SettingsActivity;

import java.util.Random;

/**
 * SurfaceView whose own thread (run) redraws the whole screen each pass and advances the timer;
 * touch input arrives on the UI thread and mutates the same fields, locking only to rebuild the
 * grid.
 */
public class BoardView extends SurfaceView implements Runnable {
	/**
	 * Index of the cell under the last ACTION_DOWN on the board. A release counts as a reveal only
	 * if it lands on this same index, and a flag toggle applies to this cell rather than to the
	 * cell under the release. It is static, so it is shared by every instance, as are the three
	 * sound ids below.
	 */
	public static int selectedCell;
	/**
	 * Stream ids returned by SoundPool.load in the constructor and passed to play for the
	 * long-press click, the explosion and the win.
	 */
	public static int clickSoundId;
	public static int explodeSoundId;
	public static int winSoundId;
	/**
	 * Board height divided by rows, in pixels; set by resetBoard and used by cellIndexAt to turn a
	 * y coordinate into a row.
	 */
	public float cellHeight;
	/**
	 * Flags still available. It starts at totalMines, drops when a flag is placed and rises when
	 * one is removed, and placing is refused at zero. It is drawn in the left counter.
	 */
	public int flagsLeft;
	public Cell[] cells;
	/**
	 * Distinct cell indices chosen as mines, totalMines long; read only while resetBoard marks
	 * isMine.
	 */
	public int[] minePositions;
	/**
	 * Horizontal bounds of the face (restart) and settings buttons in pixels, written each frame
	 * by run and hit-tested by onTouchEvent. They stay zero until the first frame is drawn, so no
	 * touch can match them before that.
	 */
	public int faceLeft;
	public int faceRight;
	public int settingsLeft;
	public int settingsRight;
	public float gearCenterX;
	public float gearCenterY;
	public float smallPad;
	/**
	 * Event time of a press that may become a long press, on the uptime clock; zero means no press
	 * is pending.
	 */
	public long touchTime;
	public int cellsWide;
	public String secondsText;
	public int cellsHigh;
	public String minutesText;
	public int mineCount;
	public SharedPreferences prefs;
	/**
	 * Volatile because the render thread's loop reads it while another thread may write it; run
	 * exits once it reads false.
	 */
	public volatile boolean running;
	public int totalMines;
	public int cellCount;
	public int columns;
	public int rows;
	public float cellWidth;
	/**
	 * Set by the win check in run and cleared by resetBoard; it selects the sunglasses face.
	 */
	public boolean won = false;
	public Thread gameThread = null;
	/**
	 * True while no game clock runs: before the first game and after a win or a loss has been
	 * noticed. The timer and the per-second checks advance only while it is false.
	 */
	public boolean stopped = true;
	/**
	 * Set when a mine is revealed after the first click. It switches to the frowning face and
	 * stops the game at the next second boundary.
	 */
	public boolean exploded = false;
	/**
	 * Timer state in SystemClock.uptimeMillis units. startTime is when the game began, now is the
	 * latest reading from the render thread, and elapsedSeconds counts whole seconds since
	 * startTime. lastCheckedSecond remembers the last second the win check ran for.
	 */
	public long startTime = 0L;
	public int minutes = 0;
	public int seconds = 0;
	public long now = 0L;
	public long elapsedMillis = 0L;
	public long elapsedSeconds = 0L;
	public long lastCheckedSecond = 0L;
	/**
	 * longPressing marks a press on an unrevealed cell that has not yet become a flag press;
	 * touching is true between down and up.
	 */
	public boolean longPressing = false;
	public boolean touching = false;
	public final Context context;
	public final SurfaceHolder holder;
	/**
	 * One Paint shared by all drawing code, so every drawing step sets its own style, colour and
	 * stroke width rather than relying on what an earlier step left.
	 */
	public final Paint paint;
	/**
	 * Grid area in pixels; boardHeight is reduced in the constructor by the top bar and the header
	 * so that it covers only the grid.
	 */
	public final float boardWidth;
	public float boardHeight;
	public final SoundPool soundPool;
	/**
	 * Set when a press has lasted over 200 ms; the next release toggles a flag instead of
	 * revealing, and clears it.
	 */
	public boolean flagMode;
	public boolean started;
	/**
	 * True from a restart until the first reveal; while it holds, a mine under the tap is dealt
	 * away.
	 */
	public boolean firstClick;
	/**
	 * Display density in pixels per dp, refreshed on every frame by run.
	 */
	public float density;
	/**
	 * Height in pixels of the black strip at the very top; every board y coordinate is offset by
	 * it when drawn or hit-tested.
	 */
	public final int topBarHeight;
	public float faceSize;
	public float topPadding;
	/**
	 * Height of the header that holds the counters and buttons, below the top bar; cells begin 5
	 * pixels below it.
	 */
	public float boardTop;
	public float cellSize;

	/**
	 * Draws every cell under the view's lock, using the cell's own x, y and size shifted down by
	 * topBarHeight. Revealed mines become a bomb, revealed numbered cells a coloured digit, and
	 * revealed empty cells a plain outlined square. Unrevealed cells become a raised tile, with a
	 * flag if flagged.
	 */
	public final synchronized void drawBoard(Canvas canvas) {
		for (int _i = 0; _i < cellCount; _i++) {
			// Only draw when the cell array matches the grid size
			if (cellCount <= columns * rows) {
				Cell _c = cells[_i];
				// resetBoard rebuilds the grid under the board's lock, which drawing also holds,
				// so no half-filled array is ever read here.
				if (_c.isRevealed) {
					// The mine the player clicked was marked by onTouchEvent and gets a red
					// background; other mines shown after a loss stay light grey.
					if (_c.isMine) {
						paint.setStyle(Paint.Style.FILL);
						if (_c.isHighlighted) {
							paint.setColor(Color.RED);
						} else {
							paint.setColor(Color.LTGRAY);
						}
						// Adding 0.5 before the int cast rounds the right and bottom edges to the
						// nearest whole pixel.
						float right = (int) (_c.width + _c.x + 0.5);
						float bottom = (int) (_c.y + _c.height + 0.5) + topBarHeight;
						canvas.drawRect(_c.x, topBarHeight + _c.y, right, bottom, paint);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(2f);
						paint.setColor(Color.BLACK);
						canvas.drawRect(_c.x, topBarHeight + _c.y, right, bottom, paint);
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.BLACK);
						double minSide = Math.min(_c.width, _c.height);
						// The bomb body radius is 3/8 of the shorter side less 2 dp; for example,
						// a 108-pixel cell at density 3 gives (int)(40.5 - 6) = 34 pixels.
						int radius = (int) (minSide * 0.375 - density * 2f);
						int x1 = (int) (_c.width / 2f + _c.x + 0.5);
						int y1 = (int) (_c.height / 2f + _c.y + 0.5) + topBarHeight;
						canvas.drawOval(new RectF(x1 - radius, y1 - radius, x1 + radius, y1 + radius), paint);
						// Spikes reach 4 dp past the body and are about 2 dp thick, so at density
						// 3 with radius 34 they extend 46 pixels from the centre with a half-width
						// of 3.
						float spikeLength = (int) (density * 4.0 + radius);
						int spikeHalfWidth = (int) (density * 1.0 + 0.5);
						paint.setColor(Color.BLACK);
						// Bomb spike left to right
						canvas.drawRect(new RectF((int) (x1 - spikeLength + 0.5), y1 - spikeHalfWidth,
								(int) (x1 + spikeLength + 0.5), y1 + spikeHalfWidth), paint);
						// Bomb spike top to bottom
						paint.setStrokeWidth(density);
						canvas.drawRect(new RectF(x1 - spikeHalfWidth, (int) (y1 - spikeLength + 0.5),
								spikeHalfWidth + x1, (int) (spikeLength + y1 + 0.5)), paint);
						// Bomb spike diagonals
						float diagonal = (int) (radius - density * 1.0);
						// Each diagonal runs corner to corner of a square whose half-side is the
						// radius less 1 dp; at radius 34 and density 3 that half-side is 31.
						float spikeLeft = (int) (x1 - diagonal + 0.5);
						float spikeTop = (int) (y1 - diagonal + 0.5);
						float spikeRight = (int) (x1 + diagonal + 0.5);
						float spikeBottom = (int) (y1 + diagonal + 0.5);
						canvas.drawLine(spikeLeft, spikeTop, spikeRight, spikeBottom, paint);
						canvas.drawLine(spikeLeft, spikeBottom, spikeRight, spikeTop, paint);
						// Shiny
						float shineRadius = (int) (density * 5.0 + 0.5);
						// Highlight circles are centred up and to the left of the bomb's centre by
						// 0.40625 of the radius (13 pixels at radius 34). They are drawn largest
						// and darkest first, so each smaller, lighter one sits on top.
						int innerRadius = (int) (radius * 0.40625);
						paint.setColor(Color.DKGRAY);
						float shineX = x1 - innerRadius;
						float shineY = y1 - innerRadius;
						canvas.drawOval(new RectF((int) (shineX - shineRadius + 0.5),
								(int) (shineY - shineRadius + 0.5), (int) (shineX + shineRadius + 0.5),
								(int) (shineRadius + shineY + 0.5)), paint);
						shineRadius = (int) (density * 4.0 + 0.5);
						paint.setColor(Color.GRAY);
						canvas.drawOval(new RectF((int) (shineX - shineRadius + 0.5),
								(int) (shineY - shineRadius + 0.5), (int) (shineX + shineRadius + 0.5),
								(int) (shineRadius + shineY + 0.5)), paint);
						shineRadius = (int) (density * 2.5 + 0.5);
						paint.setColor(Color.LTGRAY);
						canvas.drawOval(new RectF((int) (shineX - shineRadius + 0.5),
								(int) (shineY - shineRadius + 0.5), (int) (shineX + shineRadius + 0.5),
								(int) (shineRadius + shineY + 0.5)), paint);
						shineRadius = (int) (density * 1.5 + 0.5);
						paint.setColor(Color.WHITE);
						canvas.drawOval(new RectF((int) (shineX - shineRadius + 0.5),
								(int) (shineY - shineRadius + 0.5), (int) (shineX + shineRadius + 0.5),
								(int) (shineY + shineRadius + 0.5)), paint);
					} else if (_c.value > 0) {
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.LTGRAY);
						paint.setStrokeWidth(3);
						canvas.drawRect(_c.x, _c.y + topBarHeight, _c.x + _c.width,
								_c.y + _c.height + topBarHeight, paint);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(1);
						paint.setColor(Color.BLACK);
						float right = (int) (_c.width + _c.x + 0.5);
						float bottom = (int) (_c.y + _c.height + 0.5 + topBarHeight);
						canvas.drawRect(_c.x, topBarHeight + _c.y, right, bottom, paint);
						// Digit text is 25dp; glyphWidth approximates a digit's width so the number
						// can be roughly centred horizontally.
						int textSize = (int) (density * 25f + 0.5);
						// At density 3 the text is 75 pixels and glyphWidth is 42.
						int glyphWidth = (int) (textSize / 1.8 + 0.5);
						paint.setTextSize(textSize);
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.BLACK);
						// Values 1 to 6 get their own colours; 7 and 8 keep the black set just
						// above.
						if (_c.value == 1) {
							paint.setColor(Color.BLUE);
						}
						if (_c.value == 2) {
							paint.setColor(Color.rgb(0, 128, 0));
						}
						if (_c.value == 3) {
							paint.setColor(Color.RED);
						}
						if (_c.value == 4) {
							paint.setColor(Color.rgb(0, 0, 96));
						}
						if (_c.value == 5) {
							paint.setColor(Color.rgb(96, 0, 0));
						}
						if (_c.value == 6) {
							paint.setColor(Color.rgb(0, 128, 128));
						}
						double cellCenterX = _c.width / 2f + _c.x + 0.5;
						float textX = (int) (cellCenterX - (glyphWidth / 2));
						double cellCenterY = _c.height / 2f + _c.y + 0.5;
						// The baseline is the cell centre plus half the text size less an eighth
						// of it, which lowers the digit so it looks vertically centred; at
						// textSize 75 that is centre + 37 - 9.375, with the half taken by integer
						// division.
						float textY = (int) (cellCenterY + (textSize / 2) - textSize * 0.125) + topBarHeight;
						canvas.drawText(String.valueOf(_c.value), textX,
								textY, paint);
					} else {
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.LTGRAY);
						paint.setStrokeWidth(3);
						canvas.drawRect(_c.x, _c.y + topBarHeight, _c.x + _c.width,
								_c.y + _c.height + topBarHeight, paint);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(1);
						paint.setColor(Color.BLACK);
						float right = (int) (_c.width + _c.x + 0.5);
						float bottom = (int) (_c.y + _c.height + 0.5) + topBarHeight;
						canvas.drawRect(_c.x, topBarHeight + _c.y, right, bottom, paint);
					}
				} else {
					// Unrevealed cells are drawn as a raised tile with a 4 dp bevel. The tile's
					// top is pushed down 1 pixel, and drawRaisedFrame adds topBarHeight itself, so
					// plain board coordinates are passed.
					if (_c.isFlagged) {
						double minSide;
						if (_c.width < _c.height) {
							minSide = _c.width;
						} else {
							minSide = _c.height;
						}
						int radius = (int) (minSide * 0.375 - density * 2f);
						float y = _c.y;
						float x = _c.x;
						int bottom = (int) (y + _c.height + 0.5);
						int right = (int) (x + _c.width + 0.5);
						drawRaisedFrame(canvas, (int) y + 1, (int) x, bottom, right,
								(int) (density * 4f + 0.5));
						int x1 = (int) (_c.width / 2f + _c.x + 0.5);
						int y1 = (int) (_c.height / 2f + _c.y + 0.5) + topBarHeight;
						paint.setColor(Color.RED);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth((int) (density * 2.0 + 0.5));
						double halfRadius = radius / 2.0;
						// Flag: a pole half a radius left of centre, running from a radius below
						// to a radius above the centre. A triangular pennant then runs from the
						// pole top out to half a radius right of centre and back to the pole at
						// centre height.
						float poleX = (int) (x1 - halfRadius + 0.5);
						float poleBottom = (int) (y1 + radius + 0.5);
						float poleTop = (int) (y1 - radius + 0.5);
						canvas.drawLine(poleX, poleBottom, poleX, poleTop, paint);
						float tipX = (int) (x1 + halfRadius + 0.5);
						float tipY = (int) (y1 - halfRadius + 0.5);
						canvas.drawLine(poleX, poleTop, tipX, tipY, paint);
						canvas.drawLine(tipX, tipY, poleX, y1, paint);
					} else {
						int top = (int) _c.y + 1;
						int left = (int) _c.x;
						int bottom = (int) (_c.y + _c.height + 0.5);
						int right = (int) (_c.x + _c.width + 0.5);
						int strokeWidth = (int) (density * 4f + 0.5);
						drawRaisedFrame(canvas, top, left, bottom, right, strokeWidth);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the grid from stored preferences, places mines randomly and computes each cell's
	 * neighbour count; runs on whichever thread calls it, holding the board's lock so that the
	 * render thread never draws or checks a half-built grid.
	 */
	public final synchronized void resetBoard() {
		minutes = 0;
		seconds = 0;
		// Preferences hold the grid width, height and mine count. A zero mine count (also the
		// value when the key is absent) selects default sizing and writes it back, so later calls
		// take the else branch.
		prefs = ContextHolder.getInstance().context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		cellsWide = prefs.getInt("CELLSWIDE", 0);
		cellsHigh = prefs.getInt("CELLSHIGH", 0);
		mineCount = prefs.getInt("NUMMINES", 0);
		if (mineCount == 0) {
			if (boardHeight > boardWidth) {
				// Default cells are a tenth of the shorter side. For example, a 1080 by 1500 board
				// gives 108-pixel cells, 10 columns, 13 rows (1500/108 truncated), 130 cells and
				// 13 mines.
				cellSize = boardWidth / 10;
			} else {
				cellSize = boardHeight / 10;
			}
			columns = (int) (boardWidth / cellSize);
			rows = (int) (boardHeight / cellSize);
			cellCount = columns * rows;
			totalMines = (int) (cellCount / 10d);
			// Each key is written through its own editor; apply updates the in-memory preferences
			// at once and stores to disk asynchronously.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("CELLSWIDE", columns);
			editor.apply();
			editor = prefs.edit();
			editor.putInt("CELLSHIGH", rows);
			editor.apply();
			editor = prefs.edit();
			editor.putInt("NUMMINES", totalMines);
			editor.apply();
		} else {
			columns = cellsWide;
			rows = cellsHigh;
			cellCount = columns * rows;
			totalMines = mineCount;
		}
		// Caps the mine count so placement below can terminate, since each mine needs a distinct
		// cell, and so the first tap's re-deal can find a cell that is not a mine.
		if (totalMines >= cellCount) {
			totalMines = cellCount - 1;
		}
		// Cells are stretched to fill the board exactly, so cellWidth and cellHeight can differ
		// from cellSize and from each other.
		cellWidth = boardWidth / columns;
		cellHeight = boardHeight / rows;
		int _i, _j;
		cells = new Cell[cellCount];
		minePositions = new int[totalMines];
		_i = 0;
		flagsLeft = totalMines;
		for (int _y = 0; _y < rows; _y++) {
			for (int _x = 0; _x < columns; _x++) {
				// Cells are stored in row-major order, index = row * columns + column, the same
				// mapping cellIndexAt uses. y starts 5 pixels below boardTop, and x and y are
				// rounded to whole pixels.
				cells[_i++] = new Cell((int) (_x * cellWidth + 0.5),
						(int) (boardTop + 5 + (int) (_y * cellHeight + 0.5)),
						cellWidth, cellHeight, 0, false, false, false);
			}
		}
		boolean duplicate;
		Random rand = new Random();
		_i = 0;
		// Rejection sampling: a draw equal to an earlier one is retried in the same slot, so the
		// loop ends only when totalMines distinct indices exist. The cap above keeps that
		// reachable.
		while (_i < totalMines) {
			minePositions[_i] = rand.nextInt(cellCount);
			duplicate = false;
			for (_j = 0; _j < _i; _j++)
				if (minePositions[_i] == minePositions[_j]) {
					duplicate = true;
					break;
				}
			if (!duplicate) {
				_i++;
			}
		}
		int arraySize;
		_i = 0;
		for (int _y = 0; _y < rows; _y++) {
			for (int _x = 0; _x < columns; _x++) {
				cells[_i].isRevealed = false;
				cells[_i].isFlagged = false;
				// isMine ends true if the index appears in minePositions, otherwise false from the
				// last non-matching pass.
				for (_j = 0; _j < totalMines; _j++) {
					if (minePositions[_j] == _i) {
						cells[_i].isMine = true;
						break;
					}
					cells[_i].isMine = false;
				}
				_i++;
			}
		}
		arraySize = _i;
		int neighbours;
		_i = 0;
		// Counts mines among up to eight neighbours by index arithmetic: the three indices one row
		// above, the left and right ones, and the three one row below, skipping indices outside
		// the array. The modulo tests stop a row from wrapping: a cell in the last column skips
		// candidates in column 0, and a cell in column 0 skips candidates in the last column. With
		// 10 columns, cell 19 checks 8, 9 and 10 above but skips 10, and checks 28, 29 and 30
		// below but skips 30.
		while (_i < arraySize) {
			neighbours = 0;
			for (int i = _i - columns - 1; i <= _i - columns + 1; i++) {
				if (i >= 0) {
					if (!(((_i + 1) % columns == 0) && (i % columns == 0))
							&& !(((_i % columns) == 0) && ((i + 1) % columns == 0))) {
						if (cells[i].isMine) {
							neighbours++;
						}
					}
				}
			}
			int i = _i - 1;
			if (i >= 0) {
				if (!(((_i + 1) % columns == 0) && (i % columns == 0))
						&& !(((_i % columns) == 0) && ((i + 1) % columns == 0))) {
					if (cells[i].isMine) {
						neighbours++;
					}
				}
			}
			i = _i + 1;
			if (i < cellCount) {
				// To the right, only the wrap into column 0 needs excluding, which happens exactly
				// when the cell is in the last column.
				if (!(i % columns == 0)
						&& !(((_i % columns) == 0) && ((i + 1) % columns == 0))) {
					if (cells[i].isMine) {
						neighbours++;
					}
				}
			}
			i = _i + columns - 1;
			for (; i <= _i + columns + 1; i++) {
				if (i < cellCount) {
					if (!(((_i + 1) % columns == 0) && (i % columns == 0))
							&& !(((_i % columns) == 0) && ((i + 1) % columns == 0))) {
						if (cells[i].isMine) {
							neighbours++;
						}
					}
				}
			}
			cells[_i].value = neighbours;
			_i++;
		}
		// won is cleared here, but started, stopped, exploded and firstClick are left to the
		// caller.
		won = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean inBounds = false;
		float x = event.getX();
		float y = event.getY();
		// A long press turns the next release into a flag toggle
		if (longPressing && touching && touchTime != 0 && now - touchTime > 200) {
			longPressing = false;
			touchTime = 0;
			flagMode = true;
			soundPool.play(clickSoundId, 1, 1, 1, 0, 1);
		}
		switch (event.getAction()) {
			// Returning true for ACTION_DOWN, at the end of the method, is what makes Android
			// deliver the later move and up events of this gesture.
			case MotionEvent.ACTION_DOWN:
				touching = true;
				if (started && !stopped && y > (topBarHeight + boardTop)
						&& x > 0 && x < getWidth()) {
					// An out-of-range index, such as one from a touch below the last row, is
					// ignored by the bounds check that follows.
					selectedCell = cellIndexAt((int) x, (int) y);
					if (selectedCell < cellCount && selectedCell >= 0) {
						touchTime = event.getEventTime();
						if (!(cells[selectedCell].isRevealed)) {
							longPressing = true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				touching = false;
				longPressing = false;
				if (y > (topBarHeight + boardTop) && x > 0 && x < getWidth() && started && !stopped) {
					int cell = cellIndexAt((int) x, (int) y);
					if (cell < cellCount && cell >= 0) {
						// In flag mode the toggle applies to selectedCell from the press, not to
						// the cell under the release. Revealed cells cannot be flagged, and no new
						// flag is placed when flagsLeft is zero.
						if (flagMode) {
							touchTime = 0;
							flagMode = false;
							if (!(cells[selectedCell].isRevealed)) {
								if (cells[selectedCell].isFlagged) {
									cells[selectedCell].isFlagged = false;
									flagsLeft++;
								} else {
									if (flagsLeft > 0) {
										cells[selectedCell].isFlagged = true;
										flagsLeft--;
									}
								}
							}
						} else {
							// A plain tap reveals only when released on the same cell it was
							// pressed on, and a flagged cell cannot be revealed.
							if (selectedCell == cell) {
								if (!(cells[cell].isFlagged)) {
									if (cell < cellCount && cell >= 0) {
										cells[cell].isRevealed = true;
										if (cells[cell].isMine) {
											if (firstClick) {
												// The first click never lands on a mine
												while (cells[cell].isMine) {
													resetBoard();
													startTime = SystemClock.uptimeMillis();
												}
												cells[cell].isRevealed = true;
												if (cells[cell].value == 0) {
													revealEmptyCells(cell);
												}
											} else {
												// A later mine ends the game: it is marked for the
												// red background, every mine is revealed, and
												// exploded makes run stop the clock at its next
												// second boundary.
												cells[cell].isHighlighted = true;
												for (int i = 0; i < cellCount; i++) {
													if (cells[i].isMine) {
														cells[i].isRevealed = true;
													}
												}
												exploded = true;
												soundPool.play(explodeSoundId, 1, 1,
														1, 0, 1);
											}
										} else if (cells[cell].value == 0) {
											revealEmptyCells(cell);
										}
										// firstClick is cleared after any reveal, whether or not
										// it hit a mine.
										if (firstClick) {
											firstClick = false;
										}
									}
									invalidate();
								}
							}
						}
					}
				}
				// The header buttons are tested on every release, wherever the press began, using
				// the bounds the render thread last computed.
				int touchX = (int) x;
				int touchY = (int) y;
				if (touchX > faceLeft && touchX < faceRight && touchY > topBarHeight
						&& touchY < (topBarHeight + boardTop)) {
					inBounds = true;
				}
				if (inBounds) {
					// Restart: deals a new board and starts the clock. lastCheckedSecond is zeroed
					// so that the per-second win check runs again from the first second.
					resetBoard();
					started = true;
					stopped = false;
					exploded = false;
					firstClick = true;
					lastCheckedSecond = 0;
					startTime = SystemClock.uptimeMillis();
					invalidate();
				}
				inBounds = false;
				if (touchX > settingsLeft && touchX < settingsRight && touchY > topBarHeight
						&& touchY < (topBarHeight + boardTop)) {
					inBounds = true;
				}
				if (inBounds) {
					// FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not an
					// Activity.
					Intent i = new Intent(context, SettingsActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				break;
			default:
				// Other actions, such as ACTION_CANCEL, are not consumed and leave touching and
				// longPressing as they were.
				return false;
		}
		return true;
	}

	@Override
	public void run() {
		while (running) {
			if (holder.getSurface().isValid()) {
				Canvas canvas = holder.lockCanvas();
				canvas.drawColor(Color.argb(255, 26, 128, 182));
				paint.setColor(Color.WHITE);
				int width = getWidth();
				density = getResources().getDisplayMetrics().density;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.LTGRAY);
				canvas.drawRect(0, topBarHeight, getWidth(),
						getHeight(), paint);
				paint.setColor(Color.BLACK);
				canvas.drawRect(0, 0, getWidth(), topBarHeight, paint);
				// Layout is recomputed from density and width on every frame, and the fields set
				// here are what onTouchEvent hit-tests. At density 3 and width 1080, faceSize is
				// 180.5 and the face centre is 568.4, so faceLeft is 478 and faceRight 658. The
				// settings centre is 360, so settingsLeft is 269 and settingsRight 450.
				faceSize = 60 * density + 0.5f;
				int smileyWidth = (int) (46 * density + 0.5);
				int smileyTopAdjust = (int) (7.6 * density + 0.5);
				double smileyCenterX = width / 1.9;
				int smileyLeft = (int) (smileyCenterX - smileyWidth / 2.0);
				double halfButton = faceSize / 2.0;
				faceLeft = (int) (smileyCenterX - halfButton);
				faceRight = (int) (smileyCenterX + halfButton);
				topPadding = (int) (density * 1.66 + 0.5);
				boardTop = topPadding + faceSize;
				double settingsCenterX = width / 3.0;
				settingsLeft = (int) (settingsCenterX - halfButton);
				settingsRight = (int) (halfButton + settingsCenterX);
				gearCenterX = (int) settingsCenterX;
				gearCenterY = faceSize / 2 + topPadding;
				smallPad = (int) (density * 4 + 0.5);
				// This draws the left counter box, 5 dp to 85 dp from the left edge, followed by
				// the remaining flag count in 35 dp blue text. The frame helpers add topBarHeight
				// themselves, so the y values passed exclude it.
				drawSunkenFrame(canvas, (int) (topPadding + smallPad), (int) (density * 5),
						(int) (boardTop - smallPad), (int) (density * 85),
						(int) smallPad);
				float textSize = (int) (density * 35 + 0.5);
				paint.setTextSize(textSize);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLUE);
				canvas.drawText(String.valueOf(flagsLeft),
						(int) (density * 20),
						smallPad * 2
								+ topPadding
								+ textSize
								+ topBarHeight, paint);
				// Right-hand box for the timer, from 123 dp to 5 dp in from the right edge.
				// Minutes and seconds are zero-padded, so 125 elapsed seconds show as 02:05.
				drawSunkenFrame(canvas, (int) (topPadding + smallPad), (int) (width - 123 * density),
						(int) (boardTop - smallPad), (int) (width - density * 5), (int) smallPad);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLUE);
				secondsText = String.format("%02d", seconds);
				minutesText = String.format("%02d", minutes);
				canvas.drawText(minutesText + ":"
						+ secondsText, (int) (width - density * 108),
						(int) (smallPad * 2
								+ topPadding
								+ textSize
								+ topBarHeight), paint);
				// Face button: a raised frame between faceLeft and faceRight, then one of three
				// faces, chosen by exploded first and won second.
				drawRaisedFrame(canvas, (int) topPadding, faceLeft,
						(int) boardTop, faceRight, (int) smallPad);
				int smileTop = smileyTopAdjust + topBarHeight;
				if (!exploded) {
					if (won) {
						// Cool
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.YELLOW);
						RectF smileFace = new RectF(smileyLeft, smileTop,
								smileyLeft + smileyWidth, smileTop + smileyWidth);
						canvas.drawOval(smileFace, paint);
						paint.setColor(Color.BLACK);
						float eyeTop = smileyWidth / 4f + smileTop;
						float eyeBottom = smileTop + (float) (smileyWidth * 0.45);
						RectF smileLeftEye = new RectF(smileyLeft + smileyWidth / 4f, eyeTop,
								(float) (0.35 * smileyWidth) + smileyLeft, eyeBottom);
						canvas.drawOval(smileLeftEye, paint);
						RectF smileRightEye = new RectF((float) (0.65 * smileyWidth) + smileyLeft, eyeTop,
								(float) (0.75 * smileyWidth) + smileyLeft, eyeBottom);
						canvas.drawOval(smileRightEye, paint);
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.WHITE);
						double halfFace = smileyWidth / 2f;
						int toothWidth = (int) (0.05f * smileyWidth);
						int toothHeight = (int) (0.15f * smileyWidth);
						// The grin under the sunglasses is pairs of narrow white rectangles, each
						// 5% of the face width, mirrored around the centre; outer pairs mostly sit
						// higher and end shorter.
						int x = (int) (halfFace - smileyWidth * 0.05) + smileyLeft;
						int y = (int) (0.7f * smileyWidth) + smileTop;
						canvas.drawRect(x, y, x + toothWidth, y + toothHeight, paint);
						x = (int) (smileyWidth * 0.0 + halfFace) + smileyLeft;
						canvas.drawRect(x, y, x + toothWidth, y + toothHeight, paint);
						x = (int) (halfFace - smileyWidth * 0.1) + smileyLeft;
						y = (int) (0.69f * smileyWidth) + smileTop;
						canvas.drawRect(x, y, x + toothWidth, y + toothHeight, paint);
						x = (int) (halfFace + smileyWidth * 0.05) + smileyLeft;
						canvas.drawRect(x, y, x + toothWidth, y + toothHeight, paint);
						x = (int) (halfFace - smileyWidth * 0.15) + smileyLeft;
						y = (int) (0.695f * smileyWidth) + smileTop;
						int toothBottom = (int) (0.13f * smileyWidth) + y;
						canvas.drawRect(x, y, x + toothWidth, toothBottom, paint);
						x = (int) (halfFace + smileyWidth * 0.1) + smileyLeft;
						canvas.drawRect(x, y, x + toothWidth, toothBottom, paint);
						x = (int) (halfFace - smileyWidth * 0.2) + smileyLeft;
						y = (int) (0.67f * smileyWidth) + smileTop;
						toothBottom = (int) (0.105f * smileyWidth) + y;
						canvas.drawRect(x, y, x + toothWidth, toothBottom, paint);
						x = (int) (halfFace + smileyWidth * 0.15) + smileyLeft;
						canvas.drawRect(x, y, x + toothWidth, toothBottom, paint);
						x = (int) (halfFace - 0.25 * smileyWidth) + smileyLeft;
						y = (int) (0.65f * smileyWidth) + smileTop;
						toothBottom = (int) (0.07f * smileyWidth) + y;
						canvas.drawRect(x, y, x + toothWidth, toothBottom, paint);
						x = (int) (halfFace + smileyWidth * 0.2) + smileyLeft;
						canvas.drawRect(x, y, toothWidth + x, toothBottom, paint);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(5);
						paint.setColor(Color.BLACK);
						float arcLeft = smileyLeft + smileyWidth / 2f - 0.39f * smileyWidth;
						float arcRight = (float) (0.39 * smileyWidth + (smileyWidth / 2 + smileyLeft));
						// Two 100-degree arcs starting at 40 degrees (measured clockwise from 3
						// o'clock) trace the lower edges of two ellipses, outlining the grin.
						RectF arcWinTop = new RectF(arcLeft, (float) (smileTop - 0.625 * smileyWidth),
								arcRight, (float) (0.8625 * smileyWidth + smileTop));
						canvas.drawArc(arcWinTop, 40, 100, false, paint);
						RectF arcWinBottom = new RectF(arcLeft, (float) (0.125 * smileyWidth + smileTop),
								arcRight, (float) (smileyWidth * 0.6875 + smileTop));
						canvas.drawArc(arcWinBottom, 40, 100, false, paint);
					} else {
						// Alive
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.YELLOW);
						RectF smileFace = new RectF(smileyLeft, smileTop,
								smileyLeft + smileyWidth, smileTop + smileyWidth);
						canvas.drawOval(smileFace, paint);
						paint.setColor(Color.BLACK);
						// The black mouth oval spans 0.4375 to 0.8125 of the face height. The
						// yellow cover, 0.7 wide against the mouth's 0.6, spans 0.375 to 0.75, so
						// only a crescent along the bottom of the mouth stays black.
						double mouthHalfWidth = 0.3 * smileyWidth;
						float mouthLeft = smileyWidth / 2f + smileyLeft - (float) mouthHalfWidth;
						double mouthCenterX = smileyWidth / 2.0 + smileyLeft;
						RectF smileMouth = new RectF(mouthLeft, (float) (0.4375 * smileyWidth + smileTop),
								(float) (mouthCenterX + mouthHalfWidth), (float) (0.8125 * smileyWidth + smileTop));
						canvas.drawOval(smileMouth, paint);
						// Cover the top of the mouth so only a smile remains
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.YELLOW);
						double coverHalfWidth = smileyWidth * 0.35;
						RectF mouthCover = new RectF((float) (mouthCenterX - coverHalfWidth),
								smileyWidth * 6f / 16f + smileTop, (float) (mouthCenterX + coverHalfWidth),
								(float) (0.75 * smileyWidth + smileTop));
						canvas.drawOval(mouthCover, paint);
						paint.setColor(Color.BLACK);
						float eyeTop = smileyWidth / 4f + smileTop;
						float eyeBottom = smileTop + (float) (0.45 * smileyWidth);
						RectF smileLeftEye = new RectF(smileyLeft + smileyWidth / 4f, eyeTop,
								(float) coverHalfWidth + smileyLeft, eyeBottom);
						canvas.drawOval(smileLeftEye, paint);
						RectF smileRightEye = new RectF((float) (smileyWidth * 0.65) + smileyLeft, eyeTop,
								smileyLeft + (float) (smileyWidth * 0.75), eyeBottom);
						canvas.drawOval(smileRightEye, paint);
					}
				} else {
					// Dead
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.YELLOW);
					RectF smileFace = new RectF(smileyLeft, smileTop,
							smileyLeft + smileyWidth, smileTop + smileyWidth);
					canvas.drawOval(smileFace, paint);
					paint.setColor(Color.BLACK);
					float eyeTop = smileyWidth / 4f + smileTop;
					double eyeRight = smileyWidth * 0.35;
					float eyeBottom = smileTop + (float) (smileyWidth * 0.45);
					RectF smileLeftEye = new RectF(smileyLeft + smileyWidth / 4f, eyeTop,
							(float) eyeRight + smileyLeft, eyeBottom);
					canvas.drawOval(smileLeftEye, paint);
					RectF smileRightEye = new RectF((float) (0.65 * smileyWidth) + smileyLeft, eyeTop,
							(float) (0.75 * smileyWidth) + smileyLeft, eyeBottom);
					canvas.drawOval(smileRightEye, paint);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(5);
					float arcLeft = smileyWidth / 2f + smileyLeft - 0.35f * smileyWidth;
					float arcRight = (float) ((smileyWidth / 2 + smileyLeft) + eyeRight);
					RectF arcFrown = new RectF(arcLeft, (float) (0.65625 * smileyWidth + smileTop),
							arcRight, (float) (smileyWidth * 1.15625 + smileTop));
					// The arc from 220 to 320 degrees is the top of an ellipse centred low on the
					// face, giving a frown.
					canvas.drawArc(arcFrown, 220, 100, false, paint);
				}
				// Settings gear
				float gearX = gearCenterX;
				float gearY = gearCenterY + topBarHeight;
				// Gear: a black disc 85% of the face width and eight light-grey teeth from
				// drawTriangle. Four teeth sit on the axes at 5/16 of the gear size from the
				// centre and four on the diagonals at 3.6/16. A black inner disc then covers the
				// tooth bases, and a light-grey hole goes on top. Tooth lengths are fixed pixel
				// counts, not scaled by density.
				float gearSize = (float) (smileyWidth * 0.85);
				float gearRadius = gearSize / 2;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				RectF gearRect = new RectF((int) (gearX - gearRadius),
						(int) (gearY - gearRadius), (int) (gearX + gearRadius),
						(int) (gearRadius + gearY));
				canvas.drawOval(gearRect, paint);
				int cx = (int) gearX;
				double toothOffset = 5.0 * gearSize / 16.0;
				int top = (int) (gearY - toothOffset + 0.5) - 1;
				int topTip = top - 23;
				int toothRight = cx + 14;
				int toothLeft = cx - 14;
				drawTriangle(canvas, cx, top, toothLeft, topTip, toothRight, topTip);
				int bottom = (int) (gearY + toothOffset + 0.5);
				int bottomTip = bottom + 23;
				drawTriangle(canvas, cx, bottom, toothLeft, bottomTip, toothRight, bottomTip);
				int left = (int) (gearX - toothOffset + 0.5) - 1;
				int cy = (int) gearY;
				int leftTip = left - 23;
				int toothBottom = cy + 14;
				int toothTop = cy - 14;
				drawTriangle(canvas, left, cy, leftTip, toothTop, leftTip, toothBottom);
				int right = (int) (gearX + toothOffset + 0.5);
				int rightTip = right + 23;
				drawTriangle(canvas, right, cy, rightTip, toothTop, rightTip, toothBottom);
				double diagonalOffset = gearSize * 3.6 / 16.0;
				int diagLeft = (int) (gearX - diagonalOffset + 0.5);
				int diagTop = (int) (gearY - diagonalOffset + 0.5);
				int diagLeftOuter = diagLeft - 27;
				int diagLeftInner = diagLeft - 7;
				int diagTopOuter = diagTop - 26;
				int diagTopInner = diagTop - 7;
				drawTriangle(canvas, diagLeft, diagTop, diagLeftOuter, diagTopInner, diagLeftInner, diagTopOuter);
				int diagRight = (int) (gearX + diagonalOffset + 0.5);
				int diagRightOuter = diagRight + 27;
				int diagRightInner = diagRight + 7;
				drawTriangle(canvas, diagRight, diagTop, diagRightOuter, diagTopInner, diagRightInner, diagTopOuter);
				int diagBottom = (int) (gearY + diagonalOffset + 0.5);
				int diagBottomInner = diagBottom + 7;
				int diagBottomOuter = diagBottom + 26;
				drawTriangle(canvas, diagLeft, diagBottom, diagLeftOuter, diagBottomInner, diagLeftInner, diagBottomOuter);
				drawTriangle(canvas, diagRight, diagBottom, diagRightOuter, diagBottomInner, diagRightInner, diagBottomOuter);
				float ringRadius = 0.36f * gearSize;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				gearRect = new RectF((int) (gearX - ringRadius + 0.5),
						(int) (gearY - ringRadius + 0.5),
						(int) (gearX + ringRadius + 0.5),
						(int) (ringRadius + gearY + 0.5));
				canvas.drawOval(gearRect, paint);
				float holeRadius = gearSize * 0.15f;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.LTGRAY);
				gearRect = new RectF((int) (gearX - holeRadius + 0.5),
						(int) (gearY - holeRadius + 0.5),
						(int) (gearX + holeRadius + 0.5),
						(int) (gearY + holeRadius + 0.5));
				canvas.drawOval(gearRect, paint);
				// The settings frame is drawn after the gear, at the bounds onTouchEvent tests.
				drawRaisedFrame(canvas, (int) topPadding, settingsLeft,
						(int) boardTop, settingsRight, (int) smallPad);
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(5);
				// A 5-pixel black line marks the top of the grid, 2 pixels below the header.
				float lineY = boardTop + 2;
				canvas.drawLine(0, topBarHeight + lineY,
						getWidth(), boardTop + 2 + topBarHeight,
						paint);
				// drawBoard runs only while started is set, which onTouchEvent sets right after
				// resetBoard has built the grid.
				if (started) {
					drawBoard(canvas);
				}
				holder.unlockCanvasAndPost(canvas);
			}
			if (!stopped) {
				// Timer
				now = SystemClock.uptimeMillis();
				elapsedMillis = now - startTime;
				elapsedSeconds = (int) (elapsedMillis / 1000);
				minutes = (int) (elapsedSeconds / 60);
				seconds = (int) (elapsedSeconds % 60);
			}
			// Because elapsedSeconds changes only while the timer runs, the checks below stop once
			// stopped is set.
			if (lastCheckedSecond < elapsedSeconds) {
				lastCheckedSecond = elapsedSeconds;
				// One second has elapsed, check for a win
				synchronized (this) {
					int flaggedMines = 0;
					for (int i = 0; i < cellCount; i++) {
						if (cells[i].isMine && cells[i].isFlagged) {
							flaggedMines++;
						}
					}
					if (totalMines == flaggedMines) {
						soundPool.play(winSoundId, 1, 1, 1, 0, 1);
						won = true;
						stopped = true;
					}
				}
				if (exploded) {
					stopped = true;
				}
			}
		}
	}

	/**
	 * width and height are the view's size in pixels; the height is then cut to the grid area. No
	 * board is built here, since resetBoard does that.
	 */
	public BoardView(Context context, int width, int height) {
		super(context);
		this.context = context;
		holder = getHolder();
		paint = new Paint();
		boardWidth = width;
		boardHeight = height;
		// Up to 10 sounds can play at once on the music stream; load starts loading each clip and
		// returns the id later passed to play.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		selectedCell = 0;
		clickSoundId = soundPool.load(context, R.raw.click, 1);
		explodeSoundId = soundPool.load(context, R.raw.explode, 1);
		winSoundId = soundPool.load(context, R.raw.wohoo, 1);
		flagMode = false;
		started = false;
		firstClick = false;
		density = getResources().getDisplayMetrics().density;
		// The top bar height depends on the screen height in dp
		int heightDp = (int) (boardHeight / density + 0.5);
		double topBarHeightDp;
		// For example, 2200 pixels at density 2.75 is 800 dp, which is over 720, so the bar is 92
		// dp, or 253 pixels.
		if (heightDp <= 400) {
			topBarHeightDp = 34;
		} else if (heightDp <= 720) {
			topBarHeightDp = 52;
		} else {
			topBarHeightDp = 92;
		}
		topBarHeight = (int) (density * topBarHeightDp + 0.5);
		faceSize = 60 * density + 0.5f;
		topPadding = density * 1.66f + 0.5f;
		boardTop = topPadding + faceSize;
		// boardHeight is cut to what remains below the top bar, the header and the 2-pixel line.
		boardHeight = boardHeight - (int) (boardTop + 2 + topBarHeight);
		// cellSize here matches the default computed in resetBoard: a tenth of the shorter side.
		if (boardHeight > boardWidth) {
			cellSize = boardWidth / 10;
		} else {
			cellSize = boardHeight / 10;
		}
	}

	/**
	 * Flood fill from a revealed empty cell. It scans the same eight neighbours with the same
	 * bounds and row-wrap tests as the neighbour count in resetBoard, and skips flagged cells.
	 * Numbered neighbours are revealed without going further; empty ones are revealed and recursed
	 * into. The isRevealed check before recursing keeps the fill from revisiting cells, so each
	 * empty cell in the region is expanded once, and the caller reveals the starting cell itself.
	 */
	public final void revealEmptyCells(int cell) {
		int _i;
		if (cells[cell].isMine) {
			return;
		}
		_i = cell - 1 - columns;
		for (; _i <= cell + 1 - columns; _i++) {
			if (_i >= 0) {
				if (!(cells[_i].isFlagged)) {
					if (!(((cell + 1) % columns == 0) && (_i % columns == 0))
							&& !(((cell % columns) == 0) && ((_i + 1) % columns == 0))) {
						if (cells[_i].value == 0) {
							if (!cells[_i].isRevealed) {
								cells[_i].isRevealed = true;
								revealEmptyCells(_i);
							}
						} else {
							cells[_i].isRevealed = true;
						}
					}
				}
			}
		}
		_i = cell - 1;
		if (_i >= 0) {
			if (!(cells[_i].isFlagged)) {
				if (!(((cell + 1) % columns == 0) && (_i % columns == 0))
						&& !(((cell % columns) == 0) && ((_i + 1) % columns == 0))) {
					if (cells[_i].value == 0) {
						if (!cells[_i].isRevealed) {
							cells[_i].isRevealed = true;
							revealEmptyCells(_i);
						}
					} else {
						cells[_i].isRevealed = true;
					}
				}
			}
		}
		_i = cell + 1;
		if (_i < cellCount) {
			if (!(cells[_i].isFlagged)) {
				if (!(_i % columns == 0)
						&& !(((cell % columns) == 0) && ((_i + 1) % columns == 0))) {
					if (cells[_i].value == 0) {
						if (!cells[_i].isRevealed) {
							cells[_i].isRevealed = true;
							revealEmptyCells(_i);
						}
					} else {
						cells[_i].isRevealed = true;
					}
				}
			}
		}
		_i = cell + columns - 1;
		while (_i <= cell + columns + 1) {
			if (_i < cellCount) {
				if (!(cells[_i].isFlagged)) {
					if (!(((cell + 1) % columns == 0) && (_i % columns == 0))
							&& !(((cell % columns) == 0) && ((_i + 1) % columns == 0))) {
						if (cells[_i].value == 0) {
							if (!cells[_i].isRevealed) {
								cells[_i].isRevealed = true;
								revealEmptyCells(_i);
							}
						} else {
							cells[_i].isRevealed = true;
						}
					}
				}
			}
			_i++;
		}
	}

	/**
	 * Draws a bevel made of width one-pixel lines inside the rectangle: white along the top and
	 * left, dark grey along the bottom and right, so it looks raised; the interior is not filled.
	 * Arguments are board coordinates in the order top, left, bottom, right, and topBarHeight is
	 * added to top and bottom here.
	 */
	public void drawRaisedFrame(Canvas canvas, int top, int left, int bottom,
			int right, int width) {
		top += topBarHeight;
		bottom += topBarHeight;
		int _i;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		for (_i = 0; _i < width; _i++) {
			canvas.drawLine(left + _i, top + _i, right - _i, top + _i, paint);
		}
		for (_i = 0; _i < width; _i++) {
			canvas.drawLine(left + _i, top + _i, left + _i, bottom - _i, paint);
		}
		paint.setColor(Color.DKGRAY);
		for (_i = 0; _i < width; _i++) {
			canvas.drawLine(left + _i, bottom - _i, right - _i, bottom - _i, paint);
		}
		for (_i = 0; _i < width; _i++) {
			canvas.drawLine(right - _i, top + _i, right - _i, bottom - _i, paint);
		}
	}

	/**
	 * Draws the same bevel as drawRaisedFrame with the colours swapped, so it looks sunken. It
	 * first fills the rectangle light grey, which gives the counter text a background.
	 */
	public void drawSunkenFrame(Canvas canvas, int top, int left, int bottom,
			int right, int width) {
		top += topBarHeight;
		bottom += topBarHeight;
		int _i;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.DKGRAY);
		for (_i = 0; _i < width; _i++) {
			canvas.drawLine(left + _i, top + _i, right - _i, top + _i, paint);
		}
		for (_i = 0; _i < width; _i++) {
			canvas.drawLine(left + _i, top + _i, left + _i, bottom - _i, paint);
		}
		paint.setColor(Color.WHITE);
		for (_i = 0; _i < width; _i++) {
			canvas.drawLine(left + _i, bottom - _i, right - _i, bottom - _i, paint);
		}
		for (_i = 0; _i < width; _i++) {
			canvas.drawLine(right - _i, top + _i, right - _i, bottom - _i, paint);
		}
	}

	/**
	 * Maps a view pixel to a row-major cell index by undoing the offsets used for cell y:
	 * topBarHeight plus boardTop plus 5. The result is not range-checked; callers compare it with
	 * 0 and cellCount. For example, with 108-pixel cells, x = 250 gives column 2. A y inside the
	 * 5-pixel gap above the grid gives a small negative quotient that the int cast truncates to
	 * row 0.
	 */
	public final int cellIndexAt(int x, int y) {
		int column = (int) (x / cellWidth);
		int row = (int) ((y - topBarHeight - (boardTop + 5)) / cellHeight);
		return row * columns + column;
	}

	/**
	 * Fills a light-grey triangle through the three points with a 2-pixel outline and
	 * anti-aliasing. The paint is left in that state, so anti-aliasing stays on for everything
	 * drawn with it later.
	 */
	public void drawTriangle(Canvas canvas, int x0, int y0, int x1, int y1, int x2, int y2) {
		Point vertices[] = new Point[3];
		paint.setStrokeWidth(2);
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		vertices[0] = new Point();
		vertices[1] = new Point();
		vertices[2] = new Point();
		vertices[0].x = x0;
		vertices[0].y = y0;
		vertices[1].x = x1;
		vertices[1].y = y1;
		vertices[2].x = x2;
		vertices[2].y = y2;
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(vertices[0].x, vertices[0].y);
		path.lineTo(vertices[1].x, vertices[1].y);
		path.lineTo(vertices[2].x, vertices[2].y);
		path.lineTo(vertices[0].x, vertices[0].y);
		path.close();
		canvas.drawPath(path, paint);
	}

}
