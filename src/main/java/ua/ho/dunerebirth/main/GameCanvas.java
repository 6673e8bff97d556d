/*
 * Builds the game screen and handles its drawing and key input. The constructor loads the terrain
 * tiles, the map, the world and the sprites, creates a CursorController sized to the screen and
 * the map, and then starts the repaint and logic threads. paint draws into an off-screen image the
 * size of the screen: first the map, then each world block placed relative to the cursor's view,
 * then the cursor and the rate counters. It then copies that image to the screen with one
 * drawImage. keyPressed turns keys into cursor moves, mode changes, selections and orders for the
 * selected blocks, working through the cursor's fields.
 */
package ua.ho.dunerebirth.main;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Block;
import unnamed.Board;
import unnamed.Countdown;
import unnamed.ItemList;
import unnamed.MapRenderer;
import unnamed.Piece;
import unnamed.Point;
import unnamed.StateHolder;
import unnamed.Stage;
import unnamed.TileSheet;

public final class GameCanvas extends Canvas {

    private int width, height;
    private Image buffer;
    
    private Graphics bufferGraphics;
    
    private RepaintThread repaintThread;
    private LogicThread logicThread;
    
    private MapRenderer mapRenderer;
    private Board mapData;
    private Stage world;
    
    private CursorController cursor;
    
    private TileSheet[] surfaceTiles;
    private SpriteSet sprites;
    
    private Block selectedUnit;
    private Piece selectedTank;
    private Countdown selectedSquad;
    private ItemList selection;
    
    /**
     * Rows are indexed by a block's frameIndex. Column 0 goes to setFrame and column 1 to setTint.
     */
    private byte[][] frameOffsets = new byte[][] {{0,0},{1,0},{0,5},{1,5},{0,3},{1,3},{0,6},{1,6}};
    
    public GameCanvas() {

        Runtime rt = Runtime.getRuntime();
        
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        
        // Face 0, style 1 and size 8 are the MIDP constants for the system face, bold style and
        // small size.
        bufferGraphics.setFont(Font.getFont(0, 1, 8));
        
        surfaceTiles = new TileSheet[10];
        
        try {
            
            // The 21 slots are laid out as follows: slot 0 holds 0.png, slots 1 to 9 hold files 9
            // to 17, slots 10 to 19 hold files 37 to 46, and slot 20 holds the slab tile.
            surfaceTiles = new TileSheet[21];
            
            surfaceTiles[0] = new TileSheet("/data/surface/0.png");
            
            int iter = 1;
            
            for(int i=9; i < 18; i++) {
                
                // A file that fails to load is skipped and the loop goes on. Only 0.png and
                // slab.png reach the outer IOException handler.
                try{
                surfaceTiles[iter] = new TileSheet("/data/surface/" + i + ".png");
                
                } catch(Exception e){};
                
                // iter advances even when a load fails, so each of files 9 to 17 keeps the fixed
                // slot i - 8, and a missing file leaves that slot null.
                iter++;
            }
            
            for(int i=37; i < 47; i++) {
                
                try{
                surfaceTiles[iter] = new TileSheet("/data/surface/" + i + ".png");
                // Here iter advances only on success, so a missing file shifts later files down
                // and leaves the unused slots before 20 null.
                iter++;
                } catch(Exception e){};
            }
            
            surfaceTiles[20] = new TileSheet("/data/surface/slab.png");
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        mapRenderer = new MapRenderer();
        mapRenderer.setTiles(surfaceTiles);
        
        world = new Stage();

        try {
            // The map has to be loaded before setMap, before world.init and before the cursor,
            // which takes the map's width and height.
            mapData = Board.load("/data/maps/map.map");
        } catch (IOException e) {
            e.printStackTrace();
        }

        mapRenderer.setMap(mapData.terrain, mapData.overlay, mapData.items);
        
        world.init(mapData);

        sprites = new SpriteSet();
        sprites.load();

        selection = new ItemList();
        cursor = new CursorController(width, height, mapData.width(), mapData.height());

        repaintThread = new RepaintThread(this,world);
        logicThread = new LogicThread(world);
        
        // The threads start last, once every field that paint reads has been assigned.
        repaintThread.start();
        logicThread.start();
    }

    protected final void paint(Graphics g) {
        // The buffer is cleared to black every frame, so areas the map does not cover do not show
        // the previous frame.
        bufferGraphics.setColor(0x000000);
        bufferGraphics.fillRect(0, 0, width, height);
        bufferGraphics.setColor(0xff0000);
        bufferGraphics.setColor(0x00ff00);
        
        // The map is drawn one column and one row per 24 pixels, plus two. A 240-pixel width gives
        // 12 columns starting at the view's cell.
        mapRenderer.draw(bufferGraphics, cursor.viewX, cursor.viewY, width/24+2, height/24+2);
        
        for(int i = 0; i < world.getBlockCount(); i++) {
            
            Block selectedItem;
            // Indices for which findBlock returns null are skipped.
            if((selectedItem = world.findBlock(i, false)) == null) continue;
            
            // Kind 0 blocks are drawn as units and kind 1 blocks as bases; other kinds are not
            // drawn.
            switch(selectedItem.kind()) {
                case 0:
                selectedTank = (Piece) selectedItem;
                
                // A moving team-1 piece is drawn between cells, at its destination's screen
                // position plus offset times 24 times progress. With destination x 5, viewX 2,
                // offset.x -1 and progress 0.5, that gives 72 - 12 = 60 pixels.
                if(selectedItem.owner().team == 1 && selectedTank.offset != null && selectedTank.progress < 1.0f){
                    
                sprites.units[selectedItem.id()].setPosition( (int)((selectedTank.destination.x() - cursor.viewX) * 24 + selectedTank.offset.x * 24 * selectedTank.progress), (int)((selectedTank.destination.y()- cursor.viewY) * 24 + selectedTank.offset.y * 24 * selectedTank.progress)  );
                } else {
                // Otherwise the sprite sits on the top-left pixel of the block's cell.
                sprites.units[selectedItem.id()].setPosition( (selectedItem.position().x() - cursor.viewX) * 24, (selectedItem.position().y() - cursor.viewY) * 24 );

                }
                
                sprites.units[selectedItem.id()].setFrame(frameOffsets[selectedItem.frameIndex][0]);
                sprites.units[selectedItem.id()].setTint((int)frameOffsets[selectedItem.frameIndex][1]);
                sprites.units[selectedItem.id()].draw(bufferGraphics, null);
                
                break;
                
                case 1:
                selectedSquad = (Countdown) selectedItem;
                
                // When remaining is 200 or more, the base sprite for the block's id is drawn;
                // below that, the shared prebuild image is shown instead.
                if(selectedSquad.remaining >= 200) {
                    sprites.bases[selectedSquad.id()].setPosition( (selectedSquad.position().x() - cursor.viewX) * 24, (selectedSquad.position().y() - cursor.viewY) * 24 );
                    sprites.bases[selectedSquad.id()].draw(bufferGraphics, null);
                } else {
                    sprites.prebuilds[0].setPosition( (selectedSquad.position().x() - cursor.viewX) * 24, (selectedSquad.position().y() - cursor.viewY) * 24 );
                    sprites.prebuilds[0].draw(bufferGraphics, null);
                }
                
                break;
            }
        }

        // The cursor is drawn after all blocks, so its outlines and image appear on top.
        cursor.draw(bufferGraphics);
        // The second rate line is placed one font height lower, so the two lines do not overlap.
        bufferGraphics.drawString("FPS:"+repaintThread.fpsCounter.fps, 0, 0, 0);
        bufferGraphics.drawString("IPS:"+logicThread.timer.fps, 0, bufferGraphics.getFont().getHeight(), 0);
        
        g.drawImage(buffer, 0, 0, 0);
    }

    public final void keyPressed(int keyCode) {
        // Raw key codes are checked first and game actions second, so both switches run for every
        // key.
        switch(keyCode) {
            case KEY_POUND:
                // The # key returns the cursor to normal mode and empties its selection.
                cursor.setMode(CursorController.MODE_NORMAL);
                cursor.clearSelection();
            break;

            case KEY_NUM1:
                cursor.setMode(CursorController.MODE_SELECT);
            break;
        }
        
        switch(getGameAction(keyCode)) {
            case LEFT:
                cursor.moveLeft();
            break;
            
            case RIGHT:
                cursor.moveRight();
            break;
            
            case UP:
                cursor.moveUp();
            break;
            
            case DOWN:
                cursor.moveDown();
            break;
            
            case FIRE:
                if(cursor.mode == CursorController.MODE_NORMAL) {
                    // In normal mode, FIRE selects only the block under the cursor. A kind 1 block
                    // enters MODE_UNIT, where FIRE has no branch below; any other kind enters
                    // MODE_ORDER.
                    selectedUnit = world.blockAt(cursor.cursorX, cursor.cursorY);

                    if(selectedUnit != null) {
                        // The selection list is reused, so it is cleared before the single block
                        // is added. setSelection then copies it into the cursor.
                        selection.clear();
                        selection.add(selectedUnit);
                        cursor.setSelection(selection);
                        
                        if(selectedUnit.kind() == 1) {
                            cursor.setMode(CursorController.MODE_UNIT);
                        } else {
                            cursor.setMode(CursorController.MODE_ORDER);
                        }

                    }
                } else if(cursor.mode == CursorController.MODE_ORDER) {
                    StateHolder order = new StateHolder();

                    // A single selected block is cast to Piece. Firing on the piece's own cell
                    // sends state 5; firing anywhere else sends state 1 with the cursor cell as
                    // the target.
                    if(cursor.selected.size() == 1) {
                        selectedTank = (Piece) cursor.getSelected(0);
                        if(selectedTank.position().x() == cursor.cursorX && selectedTank.position().y() == cursor.cursorY){
                            order.state = 5;
                        } else {
                        order.state = 1;
                        order.target = new Point(cursor.cursorX, cursor.cursorY);
                        }
                        selectedTank.order(order);
                    } else {
                    // With several blocks, the same StateHolder object is passed to each one. The
                    // loop runs up to the selectionCount recorded by setSelection.
                    order.state = 1;
                    order.target = new Point(cursor.cursorX, cursor.cursorY);

                    for(int i = 0; i < cursor.selectionCount; i++) {
                        cursor.getSelected(i).order(order);
                    }
                    }
                } else if(cursor.mode == CursorController.MODE_SELECT) {
                    int x1, x2, y1, y2;

                    x1 = cursor.dragStartX;
                    x2 = cursor.cursorX;
                    
                    y1 = cursor.dragStartY;
                    y2 = cursor.cursorY;

                    // The corners are sorted so the scan runs from low to high. Dragging from
                    // (5,3) to (2,7) gives x from 2 to 5 and y from 3 to 7, both inclusive.
                    if(cursor.dragStartX > cursor.cursorX) {
                        x1 = cursor.cursorX;
                        x2 = cursor.dragStartX;
                    }

                    if(cursor.dragStartY > cursor.cursorY) {
                        y1 = cursor.cursorY;
                        y2 = cursor.dragStartY;
                    }

                    selection.clear();
                    for(int x = x1; x <= x2; x++) {
                        for(int y = y1; y <= y2; y++) {
                            Block selectedItem = world.blockAt(x, y);
                            if(selectedItem != null) {
                                // Only kind 0 blocks can join a box selection.
                                if(selectedItem.kind() == 0) selection.add(selectedItem);
                            }
                        }
                    }
                    // An empty box leaves the cursor in select mode with its anchor unchanged.
                    if(selection.size() != 0) {
                        cursor.setSelection(selection);
                        cursor.setMode(CursorController.MODE_ORDER);
                    }
                }
            break;
            
        }
    }
}
