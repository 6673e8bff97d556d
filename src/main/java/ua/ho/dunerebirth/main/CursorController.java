/*
 * Tracks a map cursor in cell coordinates, the scrolled view origin, the cursor sprite's pixel
 * offset on screen, and the set of selected cells. Each move method either scrolls the view or
 * shifts the on-screen offset by one 24-pixel cell, and it also moves the cursor. Starting from
 * zero, cursorX therefore stays equal to viewX plus offsetX/24, and the same holds for Y. setMode
 * and setSelection feed draw, which outlines the selection or the drag box and then draws the
 * cursor image. GameCanvas reads the cursor, view, drag and mode fields directly to place its own
 * drawing and to build orders.
 */
package ua.ho.dunerebirth.main;

import javax.microedition.lcdui.Graphics;

import unnamed.Cell;
import unnamed.GrowList;

public final class CursorController {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_ORDER = 1;
    public static final int MODE_SELECT = 2;
    public static final int MODE_UNIT = 4;
    /**
     * Indexed by the mode value. MODE_NORMAL, MODE_SELECT and MODE_UNIT give entry 0, which is the
     * first cursor image. MODE_ORDER gives 1, the move image.
     */
    private static int[] dirOffsets = new int[] {0,1,0,-1,0};
    private static String[] cursorPaths = new String[] {
        "/data/cursors/cursor.png",
        "/data/cursors/move.png",
        };
    
    private int mapWidth, mapHeight;
    
    int cursorX, cursorY, dragStartX, dragStartY;
    private int screenWidth, screenHeight;
    int viewX, viewY;
    private int offsetX, offsetY;

    /**
     * selectionCount is the size of the list passed to the last setSelection call.
     */
    int mode, selectionCount;
    
    GrowList selected;

    private ImageLoader cursorImages;

    public CursorController(int screenWidth, int screenHeight, int mapWidth, int mapHeight) {
        try {
            this.selected = new GrowList();

            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;

            this.mapWidth = mapWidth;
            this.mapHeight = mapHeight;

            cursorImages = new ImageLoader(cursorPaths);

            cursorImages.loadImages();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void moveLeft() {
        if (cursorX > 0) {
            // At the screen's left edge the view scrolls one cell and the sprite stays where it
            // is.
            if (offsetX - 24 < 0) {
                viewX--;
            } else {
                offsetX -= 24;
            }
            cursorX--;
        }
    }

    public final void moveRight() {
        if (cursorX < mapWidth-1) {
            // Scrolls when one more cell would run past the right edge. With screenWidth 240 and
            // offsetX 192 the sprite moves to 216, but at 216 the test 264 > 240 scrolls the view
            // instead.
            if (offsetX + 48 > screenWidth) {
                viewX++;
            } else {
                offsetX += 24;
            }
            cursorX++;
        }
    }

    public final void moveUp() {
        if (cursorY > 0) {
            if (offsetY - 24 < 0) {
                viewY--;
            } else {
                offsetY -= 24;
            }
            cursorY--;
        }
    }

    public final void moveDown() {
        if (cursorY < mapHeight-1) {
            if (offsetY + 48 > screenHeight) {
                viewY++;
            } else {
                offsetY += 24;
            }
            cursorY++;
        }
    }

    public final void setMode(int mode) {
        this.mode = mode;
        // Entering select mode anchors the drag rectangle at the current cell.
        if (mode == MODE_SELECT) {
            dragStartX = cursorX;
            dragStartY = cursorY;
        }
    }

    public final Cell getSelected(int idx) {
        return (Cell) selected.get(idx);
    }

    public final void draw(Graphics g) {
        if (mode == MODE_ORDER || mode == MODE_UNIT) {

            for (int i = 0; i < selected.size(); i++) {
                Cell item = (Cell) selected.get(i);
                // Cells with no health left are dropped, and i steps back so the element that
                // shifted into slot i is not skipped. An emptied selection returns the cursor to
                // MODE_NORMAL.
                if(item.health <= 0){
                    selected.remove(item);
                    i--;
                    if(selected.size()==0) mode = 0;
                    continue;
                }
                // The outline spans width by height cells. The -1 keeps it inside them.
                g.drawRect((item.getPosition().getColumn() - viewX) * 24, (item.getPosition().getRow() - viewY) * 24, 24*item.width-1, 24*item.height-1);
            }
        }

        if (mode == MODE_SELECT) {

            int color = g.getColor();
            g.setColor(0xffffff);
            
            // Four lines join the anchor cell's top-left pixel to the cursor cell's far corner,
            // where +23 is the last pixel of a 24-pixel cell. The box encloses both cells when the
            // cursor lies right of and below the anchor.
            g.drawLine((dragStartX - viewX) * 24, (dragStartY - viewY) * 24,
                    (dragStartX - viewX) * 24, (cursorY - viewY) * 24 + 23);

            g.drawLine((dragStartX - viewX) * 24, (dragStartY - viewY) * 24,
                    (cursorX - viewX) * 24 + 23, (dragStartY - viewY) * 24);

            g.drawLine((cursorX - viewX) * 24 + 23, (dragStartY - viewY) * 24,
                    (cursorX - viewX) * 24 + 23, (cursorY - viewY) * 24 + 23);

            g.drawLine((dragStartX - viewX) * 24, (cursorY - viewY) * 24 + 23,
                    (cursorX - viewX) * 24 + 23, (cursorY - viewY) * 24 + 23);

            g.setColor(color);
        }
        // Anchor 0 places the image's top-left corner at the cursor's screen offset.
        g.drawImage(cursorImages.images[dirOffsets[mode]], offsetX, offsetY, 0);
    }

    /**
     * Copies the element references into the controller's own list, so when the caller later
     * clears or refills its list, the selection stays as it was.
     */
    public final void setSelection(GrowList selection) {
        this.selectionCount = selection.size();
        selected.clear();
        for (int i = 0; i < selection.size(); i++) {
            selected.add(selection.get(i));
        }
    }

    public final void clearSelection() {
        selected.clear();
    }
}
