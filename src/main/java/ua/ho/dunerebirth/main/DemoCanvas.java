/*
 * Full-screen canvas that clears to black and draws three red lines of text in a small bold
 * monospace font. Each line is centred horizontally, and the lines are stacked one font height
 * apart from the top edge.
 */
package ua.ho.dunerebirth.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DemoCanvas extends Canvas {
    private String thanksText = "Спасибо за тест :)";
    private String versionsText = "Новые версии на ";
    private String siteAddress = "newversions.example";

    public DemoCanvas() {
        super();
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x00ff0000);

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(thanksText, getWidth() / 2 - g.getFont().stringWidth(thanksText) / 2, 0, 0);

        g.drawString(versionsText, getWidth() / 2 - g.getFont().stringWidth(versionsText) / 2, g.getFont().getHeight(), 0);

        // Shifting left by one doubles the font height, so the third line sits two rows down.
        g.drawString(siteAddress, getWidth() / 2 - g.getFont().stringWidth(siteAddress) / 2, g.getFont().getHeight() << 1, 0);
    }
}
