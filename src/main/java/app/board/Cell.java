/*
 * Holds one board cell: a fixed rectangle (position and size) plus public, mutable play state that
 * other code reads and sets directly.
 */
package app.board;

public class Cell {
    // represent 1 cell of play space

    // Location
    public final float x, y, width, height;

    // Appearance
    public int value;
    public boolean isRevealed;
    public boolean isFlagged;
    public boolean isMine;

    public boolean isHighlighted;

    /**
     * left and top arrive as ints and are stored widened to float.
     */
    public Cell(int left, int top, float width, float height, int value, boolean isRevealed, boolean isFlagged, boolean isMine) {
        this.x = left;
        this.y = top;
        this.width = width;
        this.height = height;

        this.value = value;
        this.isRevealed = isRevealed;
        this.isFlagged = isFlagged;
        this.isMine = isMine;
    }
}
