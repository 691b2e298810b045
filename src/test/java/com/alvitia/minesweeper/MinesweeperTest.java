/*
 * Drives MainActivity under Robolectric and checks its layout, drawing, dealing, taps, flags,
 * flood fill, loss, win, timer and settings screen. The surface shadow counts each posted frame
 * and keeps the last one, so drawing can be checked by pixel. Each test starts from launch, which
 * builds and resumes the activity and waits for frames, and ends with pause, which ends the game
 * thread. Touches go straight to board.dispatchTouchEvent, with cell y shifted down by
 * topBarHeight. The game thread runs on its own, so checks of its state poll with await, and the
 * Robolectric clock is moved by hand to drive long presses and the timer.
 */
package com.alvitia.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.board.BoardView;
import app.board.Cell;
import app.board.ShadowScreenSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MinesweeperTest {
    private ActivityController<MainActivity> controller;
    private BoardView board;
    /**
     * The holder that ShadowScreenSurfaceView installs; it counts posted frames and hands out
     * copies of the last one.
     */
    private ShadowScreenSurfaceView.ScreenHolder screen;

    @Before
    public void launch() throws InterruptedException {
        // setup() runs create, start and resume, so the game thread is already running when it
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        board = controller.get().board;
        screen = (ShadowScreenSurfaceView.ScreenHolder) board.holder;
        // Waits for two frames posted after this point, so that each test begins with the view
        // sized and drawn once.
        awaitFrame();
    }

    @After
    public void pause() {
        // Pausing ends the game thread that resume started, as the first test checks.
        controller.pause();
    }

    @Test
    public void launchLaysOutBoardAndBannerAndRunsTheThreadFromResumeToPause() {
        MainActivity activity = controller.get();
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(display);
        assertEquals(display.x, board.getWidth());
        assertEquals(display.y, board.getHeight());
        ViewGroup layout = (ViewGroup) board.getParent();
        assertSame(board, layout.getChildAt(0));
        assertTrue(layout.getChildAt(1) instanceof AdView);
        RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) layout.getChildAt(1).getLayoutParams();
        // The banner sits on top of the board, aligned to the top of the parent layout.
        assertEquals(RelativeLayout.TRUE, banner.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertTrue(ShadowToast.showedToast("Long press to mark mines."));
        assertTrue(ShadowToast.showedToast("Click Smiley Face to start."));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Resume after pause must start a new Thread object, because a Java thread that has
        // finished cannot be started again.
        Thread first = board.gameThread;
        assertTrue(first.isAlive());
        controller.pause();
        assertFalse(first.isAlive());
        controller.resume();
        assertNotSame(first, board.gameThread);
        assertTrue(board.gameThread.isAlive());
    }

    @Test
    public void frameDrawsTheHeaderAndOnceStartedTheGrid() throws InterruptedException {
        Bitmap frame = awaitFrame();
        // The gear and the smiley are both centred at gearCenterY below the top bar, so this is
        // one row of the header through both.
        int headerY = board.topBarHeight + (int) board.gearCenterY;
        assertTrue(board.settingsRight < board.faceLeft && board.faceLeft < board.faceRight);
        assertEquals(Color.YELLOW, frame.getPixel((board.faceLeft + board.faceRight) / 2, headerY));
        // A point 12 px right of the gear's centre falls on the black of the gear.
        assertEquals(Color.BLACK, frame.getPixel((int) board.gearCenterX + 12, headerY));
        // Before any game starts, the bottom-left corner of the board is plain light grey.
        assertEquals(Color.LTGRAY, frame.getPixel(5, board.getHeight() - 5));

        // A grid is only drawn once the smiley has dealt a game.
        newGame();
        frame = awaitFrame();
        // A covered cell is raised: lighter than the board on its top edge, darker on its bottom one.
        Cell first = board.cells[0];
        assertTrue(Color.red(frame.getPixel((int) first.x + 5, top(first) + 3)) > Color.red(Color.LTGRAY));
        assertTrue(Color.red(frame.getPixel((int) first.x + 5, top(first) + (int) first.height - 3)) < Color.red(Color.LTGRAY));
    }

    @Test
    public void smileyDealsABoardDerivedFromTheScreenWhenNothingIsSaved() throws InterruptedException {
        // Moves the clock forward first, so startTime is checked against an uptime well past zero.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        newGame();
        assertEquals(10, board.columns);
        // Rows fill the board height with square cells: boardWidth 1000 and boardHeight 1600 give
        // cells 100 wide, so 16 rows.
        assertEquals((int) (board.boardHeight / (board.boardWidth / 10)), board.rows);
        // One mine per ten cells, rounded down: 10 × 16 cells give 16 mines.
        assertEquals(board.columns * board.rows / 10, board.totalMines);
        assertEquals(board.totalMines, mines().size());
        assertEquals(board.totalMines, board.flagsLeft);
        SharedPreferences prefs = controller.get().getSharedPreferences("PREFS", 0);
        assertEquals(board.columns, prefs.getInt("CELLSWIDE", 0));
        assertEquals(board.rows, prefs.getInt("CELLSHIGH", 0));
        assertEquals(board.totalMines, prefs.getInt("NUMMINES", 0));
        // The timer starts at the uptime of the smiley tap.
        assertEquals(SystemClock.uptimeMillis(), board.startTime);

        // New games dealt while the game thread draws and checks for a win leave it running.
        saveSettings(60, 80, 1);
        // Loops on real time for half a second, so the many deals, each a second of clock apart,
        // overlap passes of the game thread over a large 60 × 80 grid.
        for (long end = System.nanoTime() + 500_000_000L; System.nanoTime() < end; ) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            newGame();
        }
        // A frame still arriving shows that the game thread kept going.
        awaitFrame();
    }

    @Test
    public void aTapRevealsOnlyTheCoveredUnflaggedCellItPressedAndTheFirstIsNeverAMine() throws InterruptedException {
        newGame();
        int mine = mines().get(0);
        int safe = safeCells().get(0);
        int other = safeCells().get(1);
        // The flag makes the next tap on this cell do nothing.
        longPress(safe);
        tap(safe);
        assertFalse(board.cells[safe].isRevealed);
        // A press on one cell that is released over another opens neither cell.
        touch(MotionEvent.ACTION_DOWN, other);
        touch(MotionEvent.ACTION_UP, mine);
        assertFalse(board.cells[other].isRevealed || board.cells[mine].isRevealed);

        // The first tap on a mine moves the mine away, so the cell opens safe, nothing explodes
        // and firstClick is cleared.
        tap(mine);
        assertFalse(board.cells[mine].isMine);
        assertTrue(board.cells[mine].isRevealed);
        assertFalse(board.exploded || board.firstClick);

        // A board full of mines keeps one cell free, for the first tap to land on.
        saveSettings(3, 3, 9);
        newGame();
        // A 3 × 3 grid asking for 9 mines gets only 8, leaving one cell free.
        assertEquals(8, mines().size());
        tap(0);
        assertFalse(board.cells[0].isMine);
    }

    @Test
    public void neighbourCountsAndTheFloodFillStayWithinTheRows() {
        // Five deals of a 6 × 6 grid with 5 mines. Each cell's value is checked against a recount
        // of the mines around it within the grid.
        saveSettings(6, 6, 5);
        for (int deal = 0; deal < 5; deal++) {
            newGame();
            int start = -1;
            for (int i = 0; i < board.cellCount; i++) {
                int mines = 0;
                for (int n : neighbours(i)) {
                    mines += board.cells[n].isMine ? 1 : 0;
                }
                assertEquals("cell " + i, mines, board.cells[i].value);
                // Keeps the last blank cell on a left or right edge, where a fill that wrapped
                // across rows would show. With no blank edge cell, the first blank cell is kept.
                if (!board.cells[i].isMine && mines == 0 && (start < 0 || i % board.columns == 0 || i % board.columns == board.columns - 1)) {
                    start = i;
                }
            }
            // A deal with no blank safe cell is skipped.
            if (start < 0) {
                continue;
            }
            tap(start);
            // Works out the expected fill: from the start, every neighbour of each opened zero
            // cell opens. The result must match isRevealed on every cell.
            boolean[] open = new boolean[board.cellCount];
            open[start] = true;
            Deque<Integer> todo = new ArrayDeque<>(List.of(start));
            while (!todo.isEmpty()) {
                int i = todo.pop();
                for (int n : board.cells[i].value == 0 ? neighbours(i) : List.<Integer>of()) {
                    if (!open[n]) {
                        open[n] = true;
                        todo.push(n);
                    }
                }
            }
            for (int i = 0; i < board.cellCount; i++) {
                assertEquals("cell " + i + " from " + start, open[i], board.cells[i].isRevealed);
            }
        }
    }

    @Test
    public void longPressFlagsAndUnflagsWithTheCounterAndNoMoreFlagsThanMines() throws InterruptedException {
        // A 5 × 5 grid with 2 mines gives two flags to place.
        saveSettings(5, 5, 2);
        newGame();
        List<Integer> safe = safeCells();
        // Flags may go on safe cells too; each flag lowers flagsLeft and plays the click sound.
        longPress(safe.get(0));
        assertTrue(board.cells[safe.get(0)].isFlagged);
        assertEquals(1, board.flagsLeft);
        assertTrue(shadowOf(board.soundPool).wasResourcePlayed(R.raw.click));
        longPress(safe.get(0));
        assertFalse(board.cells[safe.get(0)].isFlagged);
        assertEquals(2, board.flagsLeft);

        longPress(safe.get(0));
        longPress(safe.get(1));
        // A third flag would be more flags than mines, so it is refused and the counter stays at
        // 0.
        longPress(safe.get(2));
        assertFalse(board.cells[safe.get(2)].isFlagged);
        assertEquals(0, board.flagsLeft);
    }

    @Test
    public void tappingAMineAfterTheFirstTapShowsEveryMineAndStopsTheTimer() throws InterruptedException {
        newGame();
        // Opening a safe cell first means the mine tap below explodes instead of moving the mine.
        tap(safeCells().get(0));
        int mine = mines().get(0);
        tap(mine);
        assertTrue(board.exploded && board.cells[mine].isHighlighted);
        for (int i : mines()) {
            assertTrue(board.cells[i].isRevealed);
        }
        assertTrue(shadowOf(board.soundPool).wasResourcePlayed(R.raw.explode));
        Cell exploded = board.cells[mine];
        // The exploded cell is drawn red.
        assertEquals(Color.RED, awaitFrame().getPixel((int) exploded.x + 4, top(exploded) + 4));

        // One more second lets the thread see the loss and stop the timer at 1. Five further
        // seconds leave it there.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        await(() -> board.stopped);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        awaitFrame();
        assertEquals(1, board.elapsedSeconds);
    }

    @Test
    public void flaggingEveryMineWinsAtTheNextSecond() throws InterruptedException {
        newGame();
        for (int i : mines()) {
            longPress(i);
        }
        // Flagging every mine does not win at once; the win comes with the next second of clock.
        assertFalse(board.won);
        // Before the win, the smiley shows no white.
        assertEquals(0, whitePixelsOnTheSmiley(awaitFrame()));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        await(() -> board.won && board.stopped);
        assertTrue(shadowOf(board.soundPool).wasResourcePlayed(R.raw.wohoo));
        // The cool face shows its white teeth.
        assertTrue(whitePixelsOnTheSmiley(awaitFrame()) > 0);
        // Once won, the timer stays where it stopped while the clock runs on.
        long stoppedAt = board.elapsedSeconds;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        awaitFrame();
        assertEquals(stoppedAt, board.elapsedSeconds);
    }

    @Test
    public void timerCountsWholeSecondsFromTheSmileyAsMinutesAndSeconds() throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        newGame();
        // 65.9 s after the smiley tap is 65 whole seconds, shown as 01 minutes and 05 seconds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(65_900));
        await(() -> "01".equals(board.minutesText) && "05".equals(board.secondsText));
    }

    @Test
    public void gearStartsTheSettingsScreen() {
        assertEquals(SettingsActivity.class.getName(), gearIntent().getComponent().getClassName());
    }

    @Test
    public void settingsShowSaveEveryEditAndFeedTheNextGame() {
        // With nothing saved, the fields show 15, 16 and 17.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, gearIntent()).setup().get();
        assertEquals("15", settings.cells_wide_textfield.getText().toString());
        assertEquals("16", settings.cells_high_textfield.getText().toString());
        assertEquals("17", settings.num_mines_textfield.getText().toString());
        settings.cells_wide_textfield.setText("7");
        settings.cells_high_textfield.setText("8");
        settings.num_mines_textfield.setText("9");
        // An empty field and numbers too large for an int leave the last saved values, 7, 8 and 9,
        // in place.
        settings.num_mines_textfield.setText("");
        settings.cells_wide_textfield.setText("99999999999");
        settings.cells_high_textfield.setText("99999999999");
        settings.num_mines_textfield.setText("99999999999");
        SharedPreferences prefs = settings.getSharedPreferences("PREFS", 0);
        assertEquals(7, prefs.getInt("CELLSWIDE", 0));
        assertEquals(8, prefs.getInt("CELLSHIGH", 0));
        assertEquals(9, prefs.getInt("NUMMINES", 0));

        // The next smiley tap deals from the saved values.
        newGame();
        assertEquals(7, board.columns);
        assertEquals(8, board.rows);
        assertEquals(9, mines().size());
    }

    @Test
    public void returnButtonClosesTheSettingsScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, gearIntent()).setup().get();
        // The return button is the fourth child of the layout that holds the fields.
        Button back = (Button) ((ViewGroup) settings.cells_wide_textfield.getParent()).getChildAt(3);
        assertEquals("Return to game", back.getText().toString());
        back.performClick();
        assertTrue(settings.isFinishing());
    }

    /**
     * Taps the centre of the gear and returns the intent the activity started, or null if it
     * started none.
     */
    private Intent gearIntent() {
        tap((board.settingsLeft + board.settingsRight) / 2f, board.topBarHeight + board.gearCenterY);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /**
     * Taps the centre of the smiley, which deals a new game.
     */
    private void newGame() {
        tap((board.faceLeft + board.faceRight) / 2f, board.topBarHeight + board.gearCenterY);
    }

    /**
     * commit writes at once, so the next deal reads these values.
     */
    private void saveSettings(int wide, int high, int mines) {
        controller.get().getSharedPreferences("PREFS", 0).edit()
                .putInt("CELLSWIDE", wide).putInt("CELLSHIGH", high).putInt("NUMMINES", mines).commit();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up times are both the current clock, and the event goes straight to the board
        // on the test thread.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void touch(int action, int cell) {
        Cell c = board.cells[cell];
        // Presses the centre of the cell, with its y moved down by the top bar.
        touch(action, c.x + c.width / 2, top(c) + c.height / 2);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void tap(int cell) {
        touch(MotionEvent.ACTION_DOWN, cell);
        touch(MotionEvent.ACTION_UP, cell);
    }

    /**
     * Holds for 300 ms of clock and waits until the board's now is over 200 ms past touchTime, so
     * the press counts as long before the release.
     */
    private void longPress(int cell) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, cell);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        await(() -> board.now - board.touchTime > 200);
        touch(MotionEvent.ACTION_UP, cell);
    }

    private int top(Cell cell) {
        // Cell y is measured from below the top bar; adding topBarHeight gives the screen y.
        return (int) cell.y + board.topBarHeight;
    }

    private List<Integer> mines() {
        return cellsThatAreMines(true);
    }

    private List<Integer> safeCells() {
        return cellsThatAreMines(false);
    }

    /**
     * Indexes of the cells whose isMine equals the flag, in grid order.
     */
    private List<Integer> cellsThatAreMines(boolean mine) {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < board.cellCount; i++) {
            if (board.cells[i].isMine == mine) {
                found.add(i);
            }
        }
        return found;
    }

    /** The cells around one, within the grid. */
    private List<Integer> neighbours(int cell) {
        List<Integer> found = new ArrayList<>();
        // Cells are stored row by row: in a 6-wide grid, cell 13 is row 2, column 1.
        int row = cell / board.columns, column = cell % board.columns;
        // Clamped to the grid, so a corner cell gets 3 neighbours and an edge cell 5, and none
        // wrap to the next row.
        for (int r = Math.max(0, row - 1); r <= Math.min(board.rows - 1, row + 1); r++) {
            for (int c = Math.max(0, column - 1); c <= Math.min(board.columns - 1, column + 1); c++) {
                if (r != row || c != column) {
                    found.add(r * board.columns + c);
                }
            }
        }
        return found;
    }

    private int whitePixelsOnTheSmiley(Bitmap frame) {
        int white = 0;
        // Scans the smiley inset 10 px from its sides and 15 px from the top and bottom of the
        // header.
        for (int x = board.faceLeft + 10; x < board.faceRight - 10; x++) {
            for (int y = board.topBarHeight + 15; y < board.topBarHeight + (int) board.boardTop - 15; y++) {
                white += frame.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return white;
    }

    private Bitmap awaitFrame() throws InterruptedException {
        // Waits two frames, not one, so the frame returned was drawn wholly after this call even
        // if a draw was already under way.
        int frames = screen.getPostedFrames() + 2;
        await(() -> screen.getPostedFrames() >= frames);
        return screen.getFrame();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails after about 10 s.
        for (int waited = 0; !condition.getAsBoolean(); waited += 5) {
            assertTrue("timed out", waited < 10_000);
            Thread.sleep(5);
        }
    }
}
