/*
 * Full-screen list of five house images for picking a campaign side; DuneRebirth.showHouses loads
 * the images and drops them again once a game starts. Up and down move a clamped selection. Fire
 * passes the selected index to startGameForHouse as the house id, and the left soft key returns to
 * the main menu.
 */
package ua.ho.dunerebirth.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.ImageSprite;

public final class HouseSelectCanvas extends Canvas {

	ImageSprite[] houseImages;

	String[] houseNames = { "hark", "ord", "atr", "sard", "merc" };

	private DuneRebirth owner;

	private int selectedIndex;

	volatile boolean visible;

	public HouseSelectCanvas(DuneRebirth owner) {
		setFullScreenMode(true);
		this.owner = owner;
	}

	public final void paint(final Graphics g) {
		try {
			visible = isShown();
			if (houseImages == null) {
				return;
			}
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());

			for (int i = 0; i < 4; i++) {
				g.setColor(255, 128, 0);
				// Four nested rectangles, each one pixel further in, form a 4-pixel frame.
				g.drawRect(i, i, getWidth() - (i << 1), getHeight() - (i << 1));
			}

			for (int i = 0; i < houseImages.length; i++) {
				// Images stack down the centre: with screen height 320, image height 24 and five
				// images, the top is 160 - 125/2 = 98, so image i sits at 99 + 24*i.
				houseImages[i].drawAt(g, (getWidth() / 2)
						- (houseImages[0].getWidth() / 2),
						(getHeight() / 2)
								- ((houseImages[0].getHeight() + 1) * houseImages.length / 2)
								+ (houseImages[i].getHeight() * i) + 1);
			}

			g.setColor(0xffffff);
			// Uses the same top as the images without the +1, and keeps a fixed 33 by 25 size
			// whatever the image size.
			g.drawRect((getWidth() / 2) - (houseImages[0].getWidth() / 2) - 1,
					(getHeight() / 2)
							- ((houseImages[0].getHeight() + 1) * houseImages.length / 2)
							+ (houseImages[selectedIndex].getHeight() * selectedIndex),
					33, 25);

			g.drawString("Меню", 4, getHeight() - g.getFont().getHeight() - 2,
					0);

			if (visible) {
				Thread.sleep(1);
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	public final void keyPressed(final int keyCode) {
		// left soft key
		if (keyCode == -6) {
			owner.mainMenu();
			return;
		}
		int keyState = getGameAction(keyCode);
		switch (keyState) {
		case Canvas.UP:
			selectedIndex--;
			if (selectedIndex == -1) {
				selectedIndex = 0;
			}
			break;
		case Canvas.DOWN:
			selectedIndex++;
			if (selectedIndex == houseNames.length) {
				selectedIndex = houseNames.length - 1;
			}
			break;
		case Canvas.FIRE:
			final String data = "House Selected->" + houseNames[selectedIndex];
			System.out.println(data);
			System.out.println("Get System Hash");
			final String dataStore = "Hash " + owner;
			System.out.println(dataStore);
			owner.startGameForHouse(selectedIndex);
			break;
		}
		repaint();
	}
}
