/*
 * Keeps a tile map of width×height cells and paints its visible part as 24-pixel tiles. Cell types
 * and overlay flags are stored row-major at y*width+x, while revealed is indexed [x][y]; setSize
 * must run before any setter or paint. putValue reveals a cell and recalculates edge overlays for
 * it and its eight neighbours, which paintHidden draws over the surface from paint. paintHidden
 * reuses the buffer that paint allocates, so paint runs first. putFlag keeps a list of marked
 * positions that paint draws as sprites and that tint cellColors.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Board implements GridWriter {
    
    /**
     * ARGB colours: colorFor uses indices 0, 1 and 3 for cell types, and index 2 marks flagged
     * cells.
     */
    private int[] palette = {0xff5a5a5a, 0xff282828, 0xff582c10, 0xff000000};
   
    /**
     * Each row gives the top, right, bottom and left flags in the order putValue passes them,
     * where true means that neighbour is still hidden. The last two rows are empty.
     */
    public final static boolean[][] PATTERNS = new boolean[][] {
        { true, true, true, true }, /* 0 */
        { true, false, true, true }, /* 1 */
        { false, false, true, true }, /* 2 */
        { false, true, true, true }, /* 3 */
        { false, true, true, false }, /* 4 */
        { true, true, true, false }, /* 5 */
        { true, true, false, false }, /* 6 */
        { true, true, false, true }, /* 7 */
        { true, false, false, true }, /* 8 */
        { false, false, false, false }, /* 9 */
        { true, false, false, false }, /* 10 */
        { false, true, false, false }, /* 11 */
        { false, false, true, false }, /* 12 */
        { false, false, false, true }, /* 13 */
        { true, false, true, false }, /* 14 */
        { false, true, false, true }, /* 15 */
        { }, /* 16 */
        { } /* 17 */
    };

    /**
     * {dx, dy} for the cell itself and its four orthogonal neighbours.
     */
    public final static int[][] CROSS_OFFSETS = new int[][] {
        { 0, 0 },
        { -1, 0 },{0, -1 },
        { 0, 1 },
        { 1, 0 }
    };

    /**
     * The cell itself, then its four orthogonal and four diagonal neighbours; putValue visits each
     * to refresh its overlay.
     */
    private static int[][] NEIGHBOR_OFFSETS = new int[][] {
        { 0, 0},
        { -1, 0 },          { 0, -1 }, 
        { 0, 1 },                           { 1, 0}, 
        { -1, -1 },    { 1, 1 }, 
        { -1, 1 },        { 1, -1 }
    };
    
    private ImageSprite surfaceTile;
    private ImageSprite spiceTile;
    /**
     * Holds hidden_1..hidden_10 at indices 0..9. The overlay value in flags selects the tile, and
     * 9 is never drawn.
     */
    private ImageSprite[] hiddenTiles;
    
    /**
     * Scratch copy of the visible rectangle, with rows packed at the clipped view width; sized on
     * the first paint call.
     */
    private byte[] viewBuffer; 
    /**
     * Per cell, the row of the surface strip image to draw; each row is 24 pixels tall.
     */
    private byte[] cellTypes; 
    /**
     * Non-zero once a cell is revealed; only revealed cells get a surface tile or marker.
     */
    private byte[][] revealed;     
    /**
     * Overlay number per cell; it starts at 0, so every cell first shows hiddenTiles[0].
     */
    private byte[] flags;
   
    /**
     * ARGB colour per cell from colorFor, or palette[2] while the cell is flagged.
     */
    public int[] cellColors;
    /**
     * Starts opaque black for each cell and is set to 0 when putValue reveals that cell.
     */
    public int[] cellCover;    
    
    /**
     * {x, y} board coordinates of each flagged cell, with no duplicates.
     */
    private GrowList markers;
    private int width;
    private int height;

    public Board() {

        try {
            surfaceTile = new ImageSprite("/data/surface/surface.png");
            spiceTile = new ImageSprite("/data/surface/spice.png");
            hiddenTiles = new ImageSprite[10];
            
            for (int i = 1; i < 11; i++) {
                hiddenTiles[i - 1] = new ImageSprite("/data/surface/hidden_" + i + ".png");
            }
            
            markers = new GrowList();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setSize(int wid, int hei) {
        width = wid;
        height = hei;
        cellTypes = new byte[width * height];
        revealed = new byte[width][height];
        flags = new byte[width * height];
        cellColors = new int[width * height];
        cellCover = new int[width * height];
        
        for (int i = 0; i < cellCover.length; i++) {
            cellCover[i] = 0xff000000;
        }
    }
    
    private int colorFor(int value)
    {
        int i = -1;
        
        // Maps a cell type to a colour by range: 50 falls in 47..54 and gives palette[3], while 60
        // gives palette[1].
        if (value >= 0 && value <= 21) i = 0;
        if (value >= 22 && value <= 39) i = 0;        
        if (value >= 40 && value <= 46) i = 1;
        if (value >= 47 && value <= 54) i = 3;
        if (value >= 55 && value <= 58) i = 0;
        if (value >= 59 && value <= 70) i = 1;
        if (value == 71) i = 1;
        
        return palette[i];   
    }
    
    public final void paint(Graphics g, int viewX, int viewY, int viewWidth, int viewHeight) {

        if (viewBuffer == null) {
            viewBuffer = new byte[viewWidth * viewHeight];
        }

        // Clips the view to the board's bottom and right edges: with height 20, viewY 15 and
        // viewHeight 8, viewHeight becomes 5.
        if (viewY + viewHeight > height) {
            viewHeight = height - viewY;
        }

        if (viewX + viewWidth > width) {
            viewWidth = width - viewX;
        }

        for (int j = 0; j < viewHeight; j++) {
            // Copies each visible row using the clipped width as stride, which matches the index
            // used below.
            System.arraycopy(cellTypes, width * (j + viewY) + viewX, viewBuffer, j * viewWidth, viewWidth);
        }

        for (int x = 0; x < viewWidth; x++) {
            for (int y = 0; y < viewHeight; y++) {
                if (revealed[x + viewX][y + viewY] != 0) {
                    try {
                        // The screen position is the view-relative cell times 24. The source row
                        // is the cell type times 24, and the source x is always 0.
                        surfaceTile.draw(g, null, x * 24, y * 24, 0, viewBuffer[viewWidth * y + x] * 24, 24, 24, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        for (int i = 0; i < markers.size; i++) {
            int[] a = (int[]) markers.get(i);

            if (revealed[a[0]][a[1]] != 0) {
    
                // Markers hold board coordinates, so the view origin is subtracted, and the sprite
                // is shifted 4 pixels up and left of its cell.
                spiceTile.drawAt(g, a[0] * 24 - viewX * 24 - 4, a[1] * 24 - viewY * 24 - 4);
            }
        }

    }

    public final void paintHidden(Graphics g, int viewX, int viewY, int viewWidth, int viewHeight) {
        
        if (viewY + viewHeight > height) {
            viewHeight = height - viewY;
        }
        
        if (viewX + viewWidth > width) {
            viewWidth = width - viewX;
        }
        
        for (int j = 0; j < viewHeight; j++){
            // Same row copy as in paint, but taken from the overlay flags into paint's buffer.
            System.arraycopy(flags, width * (j + viewY) + viewX, viewBuffer, j * viewWidth, viewWidth);
        }
        
        for (int x = 0; x < viewWidth; x++) {
            for (int y = 0; y < viewHeight; y++) {
                    
                // Overlay 9 means no edge, so nothing is drawn.
                if (viewBuffer[y * viewWidth + x] != 9) {
                    hiddenTiles[viewBuffer[y * viewWidth + x]].drawAt(g, x * 24, y * 24);
                }    
                
            }
        }
        
    }
    
    public final void setCell(int x, int y, byte value){
        // Also recomputes the cell's colour, which replaces a flagged tint.
        cellTypes[y * width + x] = value;
        cellColors[y * width + x] = colorFor(value); 
    }

    /**
     * Ignores coordinates off the board, since neighbour offsets can reach past the edges.
     */
    private void setOverlay(byte value, int x, int y) {
        if (x < 0 || x >= revealed.length) {
            return;
        }

        if (y < 0 || y >= revealed[0].length) {
            return;
        }
        
        flags[y * width + x] = value;
    }

    public final void putByte(int x, int y, byte value) {
        // Only values 3 and 8 have an effect: the cell switches to the last strip row, image
        // height / 24 − 1. Other values are ignored, and cellColors is left unchanged.
        if(value == 3 || value == 8){
            cellTypes[y * width + x] = (byte)(surfaceTile.getHeight() / 24 - 1);      
        }
    }

    public final void putValue(int x, int y, int value) {
        
        // Only value 0 reveals a cell. A cell already revealed skips the overlay pass.
        if (value == 0) {
            /* reveal the cell and pick edge overlays for it and its neighbours */
            if (x >= 0 && x < revealed.length && y >= 0 && y < revealed[0].length
                    && revealed[x][y] != 1) {
                revealed[x][y] = 1;

                for (int i = 0; i < Board.NEIGHBOR_OFFSETS.length; i++) {
                    int x1 = (x + Board.NEIGHBOR_OFFSETS[i][0]);
                    int y1 = (y + Board.NEIGHBOR_OFFSETS[i][1]);

                    if (y1 >= 0 && y1 < revealed[0].length) {
                        if (x1 >= 0 && x1 < revealed.length) {
                        
                            boolean top = false, right = false, bottom = false, left = false;

                            // On the first or last row, top and bottom both stay false; on the
                            // first or last column, left and right do. Board edges therefore count
                            // as open.
                            if (y1 != 0 && y1 != (revealed[0].length - 1)) {
                                top = (revealed[x1][y1 - 1] == 0);
                                bottom = (revealed[x1][y1 + 1] == 0);
                            }
                            
                            if (x1 != 0 && x1 != (revealed.length - 1)) {
                                right = (revealed[x1 + 1][y1] == 0);
                                left = (revealed[x1 - 1][y1] == 0);
                            }
                            
                            // The index returned for the four flags is mapped to an overlay
                            // number. Indices with no case below leave the cell's overlay
                            // unchanged.
                            int index = RandomUtil.indexOfFlags(Board.PATTERNS, top, right, bottom, left);
                            
                            switch (index) {
                                case 0:
                                    setOverlay((byte) 0, x1, y1);
                                    break;
                                case 2:
                                    setOverlay((byte) 7, x1, y1);
                                    break;
                                case 4:
                                    setOverlay((byte) 5, x1, y1);
                                    break;
                                case 6:
                                    setOverlay((byte) 3, x1, y1);
                                    break;
                                case 8:
                                    setOverlay((byte) 1, x1, y1);
                                    break;
                                case 9:
                                    setOverlay((byte) 9, x1, y1);
                                    break;
                                case 10:
                                    setOverlay((byte) 2, x1, y1);
                                    break;
                                case 11:
                                    setOverlay((byte) 4, x1, y1);
                                    break;
                                case 12:
                                    setOverlay((byte) 6, x1, y1);
                                    break;
                                case 13:
                                    setOverlay((byte) 8, x1, y1);
                                    break;
                                default:
                                    break;
                            }
                            
                        }
                    }
                }
            }
            // Runs for every value-0 call, even on a revealed cell, and outside the bounds check,
            // so x and y must lie on the board.
            cellCover[y * width + x] = 0;
        }
    }

    public final void putFlag(int x, int y, boolean on) {
        
        if (on) {
            // A position that is already marked is ignored. The empty-list branch does the same as
            // the general one.
            if (markers.size == 0) {
                markers.add(new int[] {x, y});
                cellColors[y * width + x] = palette[2];
            } else {
                for (int i = 0; i < markers.size; i++) {
                    int[] a = (int[]) markers.get(i);
                    if (a[0] == x && a[1] == y) return;
                }
                markers.add(new int[] {x, y});
                cellColors[y * width + x] = palette[2];
            }
        } else {
            // Removes the matching entry and restores the colour from the cell type.
            for (int i = 0; i < markers.size; i++) {
                int[] a = (int[]) markers.get(i);
                if (a[0] == x && a[1] == y) {
                    markers.removeAt(i);
                    cellColors[y * width + x] = colorFor(cellTypes[y * width + x]);
                }
            }
        }
 
    }
   
}
