package com.galrerel.piggy2048;

/**
 * A tile on the board. The value is a level (1, 2, 3 ...), not the face number 2, 4, 8.
 * mergedFrom holds the two tiles a merge was made of during the current move, or null.
 */
public class Tile extends Cell {
    private final int value;
    private Tile[] mergedFrom = null;

    public Tile(int x, int y, int value) {
        super(x, y);
        this.value = value;
    }

    public Tile(Cell cell, int value) {
        super(cell.getX(), cell.getY());
        this.value = value;
    }

    /**
     * Changes only the coordinates. Grid slots must be updated separately: removeTile before the
     * move, insertTile after.
     */
    public void updatePosition(Cell cell) {
        this.setX(cell.getX());
        this.setY(cell.getY());
    }

    public int getValue() {
        return this.value;
    }

    public Tile[] getMergedFrom() {
        return mergedFrom;
    }

    public void setMergedFrom(Tile[] tiles) {
        mergedFrom = tiles;
    }
}
