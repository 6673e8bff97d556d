/*
 * Paints a fixed black screen with two centred red lines and a bottom-left menu label, and hands
 * control back to the owner's main menu on a key press.
 */
package ua.ho.dunerebirth.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static authors screen in DemoCanvas's form: red lines centred on black. The left soft key
 * returns to the main menu.
 */
public final class AuthorCanvas extends Canvas {
    private String titleText = "Авторы";
    private String siteAddress = "newversions.example";

    private DuneRebirth owner;

    public AuthorCanvas(DuneRebirth owner) {
        super();
        setFullScreenMode(true);
        this.owner = owner;
    }

    protected final void paint(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x00ff0000);

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Anchor 0 means top-left, so subtracting half the text width from the screen midpoint
        // centres the line.
        g.drawString(titleText, getWidth() / 2 - g.getFont().stringWidth(titleText) / 2, 0, 0);

        // A y of one font height puts this directly under the title.
        g.drawString(siteAddress, getWidth() / 2 - g.getFont().stringWidth(siteAddress) / 2, g.getFont().getHeight(), 0);

        // Drawn 2 px above the bottom edge, where the left soft key sits.
        g.drawString("Меню", 4, getHeight() - g.getFont().getHeight() - 2, 0);
    }

    public final void keyPressed(final int keyCode) {
        // left soft key
        if (keyCode == -6) {
            owner.mainMenu();
        }
    }
}
