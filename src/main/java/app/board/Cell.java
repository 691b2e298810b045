package app.board;

public class Cell {
    // represent 1 cell of play space

    // Location
    public final float left, top, width, height;

    // Appearance
    public int state;
    public boolean revealed;
    public boolean flagged;
    public boolean mine;

    public boolean highlighted;

    /**
     * left and top arrive as ints and are widened to floats; the three flags are stored exactly as
     * passed, with no checks.
     */
    public Cell(int left, int top, float width, float height, int state, boolean uncover, boolean marked, boolean explode) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;

        this.state = state;
        revealed = uncover;
        flagged = marked;
        mine = explode;
    }
};
