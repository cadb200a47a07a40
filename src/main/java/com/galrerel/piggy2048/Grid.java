package com.galrerel.piggy2048;

import java.util.ArrayList;

/**
 * The board, indexed field[x][y]. undoField is the board as it was before the last move:
 * prepareSaveTiles copies the board into a buffer before the tiles move, and saveTiles moves that
 * buffer into undoField once the move has changed something.
 */
public class Grid {

    public final Tile[][] field;
    public final Tile[][] undoField;
    private final Tile[][] bufferField;

    public Grid(int sizeX, int sizeY) {
        field = new Tile[sizeX][sizeY];
        undoField = new Tile[sizeX][sizeY];
        bufferField = new Tile[sizeX][sizeY];
        clearGrid();
        clearUndoGrid();
    }

    public Cell randomAvailableCell() {
        ArrayList<Cell> availableCells = getAvailableCells();
        if (availableCells.size() >= 1) {
            // floor(random * n) gives an index in 0..n-1. With n = 5 and random 0.93, it picks
            // index 4.
            return availableCells.get((int) Math.floor(Math.random() * availableCells.size()));
        }
        // Null when the board is full, so callers must check for it.
        return null;
    }

    public ArrayList<Cell> getAvailableCells() {
        ArrayList<Cell> availableCells = new ArrayList<Cell>();
        for (int xx = 0; xx < field.length; xx++) {
            // Assumes a rectangular board with at least one column, since it reads field[0].
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] == null) {
                    availableCells.add(new Cell(xx, yy));
                }
            }
        }
        return availableCells;
    }

    public boolean isCellsAvailable() {
        return (getAvailableCells().size() >= 1);
    }

    public boolean isCellAvailable(Cell cell) {
        return !isCellOccupied(cell);
    }

    /**
     * A null cell (an empty slot of field handed over as a Tile) counts as not occupied.
     */
    public boolean isCellOccupied(Cell cell) {
        return (getCellContent(cell) != null);
    }

    /**
     * Null for a null cell and for a cell past the edge of the board.
     */
    public Tile getCellContent(Cell cell) {
        // The bounds check comes first, so a neighbour past the edge reads as empty instead of
        // throwing.
        if (cell != null && isCellWithinBounds(cell)) {
            return field[cell.getX()][cell.getY()];
        } else {
            return null;
        }
    }

    public Tile getCellContent(int x, int y) {
        if (isCellWithinBounds(x, y)) {
            return field[x][y];
        } else {
            return null;
        }
    }

    public boolean isCellWithinBounds(Cell cell) {
        return isCellWithinBounds(cell.getX(), cell.getY());
    }

    private boolean isCellWithinBounds(int x, int y) {
        return 0 <= x && x < field.length
                && 0 <= y && y < field[0].length;
    }

    public void insertTile(Tile tile) {
        // Placed by the tile's own coordinates; whatever sat there is overwritten.
        field[tile.getX()][tile.getY()] = tile;
    }

    public void removeTile(Tile tile) {
        // Clears the slot at the tile's coordinates, even if another tile is there.
        field[tile.getX()][tile.getY()] = null;
    }

    /**
     * Copies the board into the buffer; saveTiles later moves the buffer into undoField.
     */
    public void prepareSaveTiles() {
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] == null) {
                    bufferField[xx][yy] = null;
                } else {
                    // New tiles keep only position and value, with no mergedFrom. Later changes to
                    // the live tiles cannot reach the snapshot.
                    bufferField[xx][yy] = new Tile(xx, yy, field[xx][yy].getValue());
                }
            }
        }
    }

    public void saveTiles() {
        for (int xx = 0; xx < bufferField.length; xx++) {
            for (int yy = 0; yy < bufferField[0].length; yy++) {
                if (bufferField[xx][yy] == null) {
                    undoField[xx][yy] = null;
                } else {
                    // Copied again, so a later prepareSaveTiles cannot alter undoField.
                    undoField[xx][yy] = new Tile(xx, yy, bufferField[xx][yy].getValue());
                }
            }
        }
    }

    public void revertTiles() {
        for (int xx = 0; xx < undoField.length; xx++) {
            for (int yy = 0; yy < undoField[0].length; yy++) {
                if (undoField[xx][yy] == null) {
                    field[xx][yy] = null;
                } else {
                    // Copied, not shared, so the undo board survives further moves and can be
                    // restored more than once.
                    field[xx][yy] = new Tile(xx, yy, undoField[xx][yy].getValue());
                }
            }
        }
    }

    public void clearGrid() {
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                field[xx][yy] = null;
            }
        }
    }

    public void clearUndoGrid() {
        for (int xx = 0; xx < undoField.length; xx++) {
            for (int yy = 0; yy < undoField[0].length; yy++) {
                undoField[xx][yy] = null;
            }
        }
    }
}
