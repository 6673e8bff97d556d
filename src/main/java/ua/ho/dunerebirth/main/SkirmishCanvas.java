/*
 * Skirmish setup screen. loadData reads a list of maps from a resource and builds a coarse cell
 * image of each map. paint and keyPressed then run a two-step choice: state 0 picks a map, and
 * state 1 sets an icon for each of three player rows. FIRE in state 1 passes the map path, the
 * icon choices and the start points to game.attack, then drops the loaded data. loadData has to
 * run before anything is drawn, because paint stops after the black clear while icons is null.
 */
package ua.ho.dunerebirth.main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.PageSplitter;
import unnamed.Palette;
import unnamed.RotatingSprite;
import unnamed.Utils;

public final class SkirmishCanvas extends Canvas {
    /**
     * Receives the finished setup through attack when FIRE is pressed in state 1.
     */
    private DuneRebirth game;

    /**
     * Colours the cell kinds 0, 1 and 2 that loadData stores when drawAll renders a map.
     */
    private Palette tileSet;

    /**
     * Off-screen image the size of the canvas; paint draws everything here and copies it to the
     * screen in one step.
     */
    private Image buffer;
    private Graphics bufferGraphics;

    private Image[] icons;
    private String[] iconNames = {"hark", "ord", "atr", "sard", "merc"};
    private String[] playerNames = {"Игрок", "ИИ1", "ИИ2"};

    /**
     * Per map, three start points from the X1..X3 and Y1..Y3 keys, or -1 where a key is absent.
     */
    private int[][] xCoords, yCoords;

    /**
     * mapPaths and maps are parallel arrays indexed by map, and selectedMap indexes both.
     */
    private String[] mapPaths;
    private RotatingSprite[] maps;
    /**
     * Per player row, an index into icons, or -1 for none; new int[3] starts every row at icon 0.
     */
    private int[] selectedIcons;
    private int selectedMap;

    private int cursorRow;
    /**
     * 0 while choosing a map, 1 while setting up players.
     */
    private int state;

    public SkirmishCanvas(DuneRebirth game) {
        super();
        setFullScreenMode(true);

        buffer = Image.createImage(getWidth(), getHeight());
        bufferGraphics = buffer.getGraphics();

        this.game = game;

        tileSet = new Palette(MapCanvas.TILE_COLORS);
    }

    /**
     * Resets state to 0 but leaves selectedMap and cursorRow as they were.
     */
    public final void loadData() {
        state = 0;
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/data/skirmish.maps"));
        try {
            byte[] mapData = Utils.readAll(dis);

            String info = new String(mapData).trim();
            // Splits the text on ";" into one record per map; each record is a comma-separated
            // list of "Key:value" fields.
            PageSplitter ps = new PageSplitter(info, ";");
            ps.split();

            String[] fields = ps.getLines();
            mapPaths = new String[fields.length];
            xCoords = new int[fields.length][3];
            yCoords = new int[fields.length][3];
            maps = new RotatingSprite[fields.length];

            for (int i = 0; i < mapPaths.length; i++) {
                mapPaths[i] = parseStringField(fields[i], "Path:");

                DataInputStream dis2 = new DataInputStream(getClass().getResourceAsStream(mapPaths[i]));

                xCoords[i][0] = parseField(fields[i], "X1:");
                xCoords[i][1] = parseField(fields[i], "X2:");
                xCoords[i][2] = parseField(fields[i], "X3:");

                yCoords[i][0] = parseField(fields[i], "Y1:");
                yCoords[i][1] = parseField(fields[i], "Y2:");
                yCoords[i][2] = parseField(fields[i], "Y3:");

                // Map layout: width, height, then width*height ints, column by column, because the
                // outer loop runs over x.
                int width = dis2.readInt();
                int height = dis2.readInt();

                maps[i] = new RotatingSprite(width, height);

                // tile ids are reduced to cell kinds 0 and 1; the listed cells that follow get kind 2
                for (int m = 0; m < width; m++) {
                    for (int n = 0; n < height; n++) {
                        // Only the low 8 bits count: the int is cast to a byte first. For example,
                        // 45 gives kind 1 and 56 gives kind 0; values outside 0..71, including
                        // negatives after the cast, leave the cell unset.
                        byte block = (byte) dis2.readInt();

                        if (block >= 0 && block <= 21) maps[i].setPixel(m, n, 0);
                        if (block >= 22 && block <= 39) maps[i].setPixel(m, n, 0);
                        if (block >= 40 && block <= 46) maps[i].setPixel(m, n, 1);
                        if (block >= 47 && block <= 54) maps[i].setPixel(m, n, 1);
                        if (block >= 55 && block <= 58) maps[i].setPixel(m, n, 0);
                        if (block >= 59 && block <= 70) maps[i].setPixel(m, n, 1);
                        if (block == 71) maps[i].setPixel(m, n, 1);
                    }
                }

                // A count follows, then that many x,y pairs; these overwrite their cells with kind
                // 2.
                int count = dis2.readInt();

                for (int m = 0; m < count; m++) {
                    int x = dis2.readInt();
                    int y = dis2.readInt();

                    maps[i].setPixel(x, y, 2);
                }
                dis2.close();
            }

            // Icons load only after every map has loaded, so an IOException earlier leaves icons
            // null and the screen stays black.
            icons = new Image[iconNames.length];
            for (int i = 0; i < icons.length; i++) icons[i] = Image.createImage("/data/interface/" + iconNames[i] + ".png");

            selectedIcons = new int[3];
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void paint(Graphics g) {
        bufferGraphics.setColor(0x00000000);
        bufferGraphics.fillRect(0, 0, getWidth(), getHeight());

        if (icons == null) return;

        switch (state) {
            case 0: {
                // The map's top-left corner is placed at (width/2 - 32, height/2 - 64); the later
                // markers use the same origin.
                maps[selectedMap].drawAll(bufferGraphics, tileSet, getWidth() / 2 - 32, getHeight() / 2 - 64, 0);
                bufferGraphics.setColor(0x00ff0000);
                // The label is the path after its last '/', so "/a/b.map" shows as "b.map". It is
                // centred one font height below the vertical middle.
                bufferGraphics.drawString(
                        mapPaths[selectedMap].substring(mapPaths[selectedMap].lastIndexOf('/') + 1),
                        getWidth() / 2 - bufferGraphics.getFont().stringWidth(mapPaths[selectedMap].substring(mapPaths[selectedMap].lastIndexOf('/') + 1)) / 2,
                        getHeight() / 2 + bufferGraphics.getFont().getHeight(), 0);
                bufferGraphics.setColor(0x00ffffff);
                // Each start point gets a 3x3 square whose centre is offset by that point's
                // coordinates from the map origin.
                for (int i = 0; i < xCoords[selectedMap].length; i++) bufferGraphics.fillRect(getWidth() / 2 - 32 + xCoords[selectedMap][i] - 1, getHeight() / 2 - 64 + yCoords[selectedMap][i] - 1, 3, 3);

                break;
            }
            case 1: {
                maps[selectedMap].drawAll(bufferGraphics, tileSet, getWidth() / 2 - 32, getHeight() / 2 - 64, 0);
                bufferGraphics.setColor(0x00ffffff);
                // Rows start at the vertical middle, one font height apart: the icon or the "Нет"
                // text at width/2 - 64, and the player name at width/2 - 20.
                for (int i = 0; i < selectedIcons.length; i++) {
                    if (selectedIcons[i] != -1)
                        bufferGraphics.drawImage(icons[selectedIcons[i]], getWidth() / 2 - 64, getHeight() / 2 + i * bufferGraphics.getFont().getHeight(), 0);
                    else
                        bufferGraphics.drawString("Нет", getWidth() / 2 - 64, getHeight() / 2 + i * bufferGraphics.getFont().getHeight(), 0);
                    bufferGraphics.drawString(playerNames[i], getWidth() / 2 - 20, getHeight() / 2 + i * bufferGraphics.getFont().getHeight(), 0);
                }

                // A 4x4 cursor square sits left of the icon column, 10 pixels below the top of the
                // current row.
                bufferGraphics.fillRect(getWidth() / 2 - 70, getHeight() / 2 + cursorRow * bufferGraphics.getFont().getHeight() + 10, 4, 4);

                break;
            }
        }

        g.drawImage(buffer, 0, 0, 0);
    }

    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);

        switch (state) {
            case 0: {
                // UP and DOWN keep selectedMap within 0..mapPaths.length - 1.
                switch (action) {
                    case Canvas.UP: {
                        selectedMap--;
                        if (selectedMap < 0) selectedMap = 0;
                        break;
                    }
                    case Canvas.DOWN: {
                        selectedMap++;
                        if (selectedMap == mapPaths.length) selectedMap = mapPaths.length - 1;
                        break;
                    }
                    case Canvas.FIRE: {
                        state = 1;
                        break;
                    }
                }

                break;
            }
            case 1: {
                switch (action) {
                    case Canvas.UP: {
                        cursorRow--;
                        if (cursorRow < 0) cursorRow = 0;
                        break;
                    }
                    case Canvas.DOWN: {
                        cursorRow++;
                        if (cursorRow == 3) cursorRow = 2;
                        break;
                    }
                    case Canvas.LEFT: {
                        // Row 0 steps 0 to 4 (0 wraps to 4) and never reaches -1. The other rows
                        // cycle 4..0, then -1, then wrap: -1 becomes -2, which resets to 4.
                        selectedIcons[cursorRow]--;
                        if (cursorRow == 0 && selectedIcons[cursorRow] == -1) selectedIcons[cursorRow] = 4;
                        if (selectedIcons[cursorRow] < -1) selectedIcons[cursorRow] = 4;
                        break;
                    }
                    case Canvas.RIGHT: {
                        // Mirrors LEFT: row 0 goes from 4 to 0, and the other rows go from 4 to -1
                        // and from -1 to 0.
                        selectedIcons[cursorRow]++;
                        if (cursorRow == 0 && selectedIcons[cursorRow] == 5) selectedIcons[cursorRow] = 0;
                        if (selectedIcons[cursorRow] >= 5) selectedIcons[cursorRow] = -1;
                        break;
                    }
                    case Canvas.FIRE: {
                        game.attack(mapPaths[selectedMap], selectedIcons, xCoords[selectedMap], yCoords[selectedMap]);

                        // Clearing the references releases the loaded maps and images; with icons
                        // null, the repaint below shows only black.
                        icons = null;
                        xCoords = null;
                        yCoords = null;
                        mapPaths = null;
                        maps = null;
                        break;
                    }
                }

                break;
            }
        }

        repaint();
    }

    /**
     * Takes the text after key up to the next comma or the end, trims it and parses it. For
     * example, "X1: 12, Y1: 40" with "X1:" gives 12. Returns -1 when the key is absent; text that
     * is not a number throws NumberFormatException.
     */
    private static int parseField(String field, String key) {
        int result = -1;

        int index1 = field.indexOf(key);
        if (index1 != -1) {
            int index2 = field.indexOf(",", index1);
            if (index2 == -1) index2 = field.length();
            result = Integer.parseInt(field.substring(index1 + key.length(), index2).trim());
        }

        return result;
    }

    /**
     * Same slicing as parseField, but returns the trimmed text, or null when the key is absent.
     */
    private static String parseStringField(String field, String key) {
        String result = null;

        int index1 = field.indexOf(key);
        if (index1 != -1) {
            int index2 = field.indexOf(",", index1);
            if (index2 == -1) index2 = field.length();
            result = field.substring(index1 + key.length(), index2).trim();
        }

        return result;
    }
}
