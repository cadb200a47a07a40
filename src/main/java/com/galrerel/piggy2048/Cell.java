package com.galrerel.piggy2048;

/**
 * A position on the board: x is the column, y the row.
 */
public class Cell {
    private int x;
    private int y;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    /**
     * Package-private, so only this package (Tile.updatePosition) moves a cell.
     */
    void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return this.y;
    }

    void setY(int y) {
        this.y = y;
    }
}
