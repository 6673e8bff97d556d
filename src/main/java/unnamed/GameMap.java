/*
 * Stores a width-by-height grid as parallel row-major arrays indexed y * width + x: a tile kind, a
 * level and an occupant per cell, plus an optional byte layer array per cell that allocateLayers
 * creates. Readers check coordinates with isInBounds and return a fallback value outside the grid.
 * Writes to tile kinds, levels and layers are forwarded to the listener. canPlace and canDeploy
 * combine tile kinds and occupants into placement checks, getOccupantsIn copies a clipped
 * rectangle into a reused buffer, and findNearestFree scans outward rings for a free cell.
 */
package unnamed;

public final class GameMap {

    /**
     * One byte per cell; canPlace and canDeploy give tile kinds 1, 3, 4 and 5 special meaning.
     */
    private byte[] tileKinds;
    private Cell[] occupants;
    /**
     * Null until allocateLayers runs, so allocateLayers must be called before markLayer or
     * getLayer.
     */
    private byte[][] layers;
    /**
     * findNearestFree counts a cell as usable only when its level is nonzero; setLevel reports
     * crossings of zero to the listener.
     */
    private short[] levels;
    /**
     * Scratch rectangle (left, top, right, bottom) that each new-building check in canDeploy
     * overwrites.
     */
    private int[] searchBounds = new int[4];

    public int width, height;
    /**
     * setLevel and markLayer call this without checking for null, so it must be set before they
     * run; setTileKind skips it when null.
     */
    public GridWriter listener;

    public GameMap(int width, int height) {
        this.width = width;
        this.height = height;

        occupants = new Cell[width * height];

        tileKinds = new byte[width * height];
        levels = new short[width * height];
    }

    /**
     * Gives every cell depth bytes, all starting at 0; calling it again discards earlier marks.
     */
    public final void allocateLayers(int depth) {
        layers = new byte[width * height][depth];
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Cells outside the grid read as tile kind -1, which matches none of the kinds the placement
     * checks accept.
     */
    public final byte getTileKind(int x, int y) {
        if (!isInBounds(x, y)) {
            return -1;
        }

        return tileKinds[y * width + x];
    }

    /**
     * Cells outside the grid read as level 0, which findNearestFree treats as unusable.
     */
    public final short getLevel(int x, int y) {
        if (!isInBounds(x, y)) {
            return 0;
        }

        return levels[y * width + x];
    }

    public final void setTileKind(int x, int y, byte kind) {
        if (!isInBounds(x, y)) {
            return;
        }

        // The listener is told before the array is written.
        if (listener != null) {
            listener.putByte(x, y, kind);
        }

        tileKinds[width * y + x] = kind;
    }

    public final boolean isInBounds(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return false;
        }

        return true;
    }

    public final void setLevel(int x, int y, short kind) {
        if (!isInBounds(x, y)) {
            return;
        }

        // The listener hears false on every write of zero or less, but hears true only when a cell
        // goes from zero or less to positive: 0 to 3 sends true, 3 to 5 sends nothing, and 5 to 0
        // sends false.
        if (kind<= 0) {
            listener.putFlag(x, y, false);
        }

        if (kind> 0 && levels[y * width + x] <= 0) {
            listener.putFlag(x, y, true);
        }

        levels[y * width + x] = kind;
    }

    /**
     * Out-of-bounds cells are ignored; l must be below the depth passed to allocateLayers.
     */
    public final void markLayer(int x, int y, int l) {
        if (isInBounds(x, y)) {
            layers[y * width + x][l] = 1;
            listener.putValue(x, y, l);
        }
    }

    /**
     * Unlike the other getters, coordinates are not checked here, so callers must pass an
     * in-bounds cell and a layer below the allocated depth.
     */
    public final byte getLayer(int x, int y, int l) {
        return layers[y * width + x][l];
    }

    /**
     * Requires an in-bounds empty cell. On top of that, tile kind 5 accepts only kind 2, tile kind
     * 4 accepts only kinds 8, 9 and 10, and any other tile kind accepts every kind.
     */
    final boolean canPlace(int i, int j, int kind) {
        boolean flag = true;
        if (isInBounds(i, j) && getOccupant(i, j) == null) {
            if (getTileKind(i, j) == 5) {
                if (kind != 2) {
                    flag = false;
                }
            }
            if (getTileKind(i, j) == 4) {
                if (kind != 8 && kind != 9 && kind != 10) {
                    flag = false;
                }
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Both paths first reject a required era above the player's era or a defeated player.
     * existingId -1 checks a new building. Any other value checks a footprint that may overlap
     * only the piece with that instanceId. Every footprint tile must be in bounds and have tile
     * kind 1 or 3.
     */
    public final boolean canDeploy(int kind, int x, int y, int existingId, Player player) {
        int ownerKind;

        if (Building.requiredEras[kind] > player.era) {
            return false;
        }
        if (player.defeated) {
            return false;
        }
        ownerKind = player.kind;
        if (existingId == -1) {
            for (int tx = x; tx < x + Building.sizes[kind][0]; tx++) {
                for (int ty = y; ty < y + Building.sizes[kind][1]; ty++) {
                    if (!isInBounds(tx, ty)) {
                        return false;
                    }
                    // Kind 1 may stand on occupied tiles; every other kind needs each footprint
                    // tile empty.
                    if (getTileKind(tx, ty) == 1 || getTileKind(tx, ty) == 3) {
                        if (kind != 1) {
                            if (getOccupant(tx, ty) != null) {
                                return false;
                            }
                        }
                        continue;
                    }
                    return false;
                }

            }

            // a new building needs a piece of the same owner kind in the surrounding area
            int buildingWidth = Building.sizes[kind][0];
            int buildingHeight = Building.sizes[kind][1];
            int margin = 3;
            int left = x - margin;
            int top = y - margin;
            int right = x + margin + buildingWidth - 1;
            int bottom = y + margin + buildingHeight - 1;
            // Only left and top are clamped; right and bottom may pass the map edge, where
            // getOccupant returns null and the cell is skipped.
            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }
            left = left > width - 1 ? width - 1 : left;
            top = top > height - 1 ? height - 1 : top;
            searchBounds[0] = left;
            searchBounds[1] = top;
            searchBounds[2] = right;
            searchBounds[3] = bottom;

            // Columns run from left to right - 1 and rows from top to bottom - 1. A 2 by 2
            // building at (5, 5) gives left and top 2 and right and bottom 9, so cells 2 to 8 on
            // each axis are scanned. The first occupant with state kind 1 and the player's owner
            // kind makes the answer true.
            for (int sx = searchBounds[0]; sx < searchBounds[2]; sx++) {
                for (int sy = searchBounds[1]; sy < searchBounds[3]; sy++) {
                    if (getOccupant(sx, sy) == null
                            || getOccupant(sx, sy).state.kind != 1
                            || getOccupant(sx, sy).owner.kind != ownerKind) {
                        continue;
                    }
                    return true;
                }

            }

            return false;
        }
        // This path does no neighbour search; a tile may hold only the piece whose instanceId
        // equals existingId.
        for (int tx = x; tx < x + Building.sizes[kind][0]; tx++) {
            for (int ty = y; ty < y + Building.sizes[kind][1]; ty++) {
                if (!isInBounds(tx, ty)) {
                    return false;
                }
                if (getTileKind(tx, ty) == 1 || getTileKind(tx, ty) == 3) {
                    if (getOccupant(tx, ty) != null && getOccupant(tx, ty).instanceId != existingId) {
                        return false;
                    }
                    continue;
                }
                return false;
            }

        }

        return true;
    }

    /**
     * Returns the occupant's owner kind, or -1 when the cell is outside the grid or empty.
     */
    public final int getOwner(int i, int j) {
        if (!isInBounds(i, j)) {
            return -1;
        }
        Cell cell;
        if ((cell = occupants[width * j + i]) != null) {
            return cell.owner.kind;
        } else {
            return -1;
        }
    }

    public final Cell getOccupant(int i, int j) {
        if (!isInBounds(i, j)) {
            return null;
        }
        return occupants[j * width + i];
    }

    private Cell allCells[];

    /**
     * The returned array is shared and overwritten by the next call. Its length follows the
     * unclipped w * h, so after clipping only the first clipped w * h entries belong to this call
     * and the rest keep earlier contents.
     */
    public final Cell[] getOccupantsIn(int x, int y, int w, int h) {
        if (allCells == null || allCells.length != w * h) {
            allCells = new Cell[w * h];
        }

        // After clipping, rows are packed at the clipped width. With width 10, x 8 and w 4, w
        // becomes 2 and each row copies 2 cells; with x -2 and w 4, w also becomes 2.
        if (x < 0) {
            w += x;
            x = 0;
        }
        if (y < 0) {
            h += y;
            y = 0;
        }
        if (y + h > height) {
            h = height - y;
        }
        // The >= test also fires when the rectangle ends exactly at the edge, where it leaves w
        // unchanged.
        if (x + w >= width) {
            w = width - x;
        }

        for (int yy = 0; yy < h; yy++) {
            System.arraycopy(occupants, width * (y + yy) + x, allCells, yy * w, w);
        }

        return allCells;
    }

    /**
     * Unlike getOccupant, this does no bounds check, so x and y must be inside the grid.
     */
    public final void setOccupant(int x, int y, Cell cell) {
        occupants[width * y + x] = cell;
    }

    // searches rings of growing radius (up to 20) for a tile with a level and no occupant
    public final Point findNearestFree(Point location, int distance, boolean flag) {
        int cx = location.column;
        int cy = location.row;
        try {
            // Each ring checks the top edge, then the bottom, right and left edges, so at radius 1
            // from (10, 10) the first candidate is (9, 9). Corners are tested twice and the centre
            // never. Cells outside the grid read level 0 and are skipped.
            for (int radius = 1; radius <= 20; radius++) {
                for (int offset = -radius; offset <= radius; offset++) {
                    if (getLevel(cx + offset, cy - radius) == 0 || getOccupant(cx + offset, cy - radius) != null) {
                        continue;
                    }
                    return new Point(cx + offset, cy - radius);
                }

                for (int offset = -radius; offset <= radius; offset++) {
                    if (getLevel(cx + offset, cy + radius) == 0 || getOccupant(cx + offset, cy + radius) != null) {
                        continue;
                    }
                    return new Point(cx + offset, cy + radius);
                }

                for (int offset = -radius; offset <= radius; offset++) {
                    if (getLevel(cx + radius, cy + offset) == 0 || getOccupant(cx + radius, cy + offset) != null) {
                        continue;
                    }
                    return new Point(cx + radius, cy + offset);
                }

                for (int offset = -radius; offset <= radius; offset++) {
                    if (getLevel(cx - radius, cy + offset) == 0 || getOccupant(cx - radius, cy + offset) != null) {
                        continue;
                    }
                    return new Point(cx - radius, cy + offset);
                }

            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
