/*
 * Main menu drawn over a centred image, redrawn by a background thread that runs only while the
 * canvas is shown. Until DuneRebirth sets ready, it draws only a loading line and ignores keys.
 * After that it lists the items bottom-aligned and moves a clamped selection with up and down. On
 * fire it calls the owner method chosen by the selected index.
 */
package ua.ho.dunerebirth.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Palette;
import unnamed.RotatingSprite;

public final class MenuCanvas extends Canvas implements Runnable {
	private volatile boolean running;

	private volatile Thread thread;

	private String[] menuItems = { "Продолжить", "Дэмо", "Битва", "Авторы",
			"Выход" };

	private String loadingText = "Загрузка";

	private RotatingSprite loadingImage;

	private Palette interfaceImage;

	private int selected = 0;

	private DuneRebirth owner;

	public MenuCanvas(DuneRebirth owner) {
		setFullScreenMode(true);
		this.owner = owner;
		// This thread is never started; showNotify replaces it with a fresh one.
		thread = new Thread(this);
		running = true;
		loadingImage = new RotatingSprite("/data/interface/loading.simg");
		interfaceImage = new Palette("/data/interface/interface.bin");
	}

	protected final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		loadingImage.drawAll(graphics, interfaceImage, (getWidth() / 2)
				- (loadingImage.getWidth() / 2),
				(getHeight() / 2) - (loadingImage.getHeight() / 2), 0);

		graphics.setColor(0xff0000);
		if (owner.ready) {
			for (int i = 0; i < menuItems.length; i++) {
				// Item i is drawn fontHeight*(n-i) above the bottom: with height 320, font 16 and
				// five items, item 0 is at 240 and item 4 at 304.
				graphics.drawString(menuItems[i], (getWidth() / 2)
						- (graphics.getFont().stringWidth(menuItems[i]) / 2),
						(getHeight() - (graphics.getFont().getHeight() * (menuItems.length - i))),
						0);
			}
			// The highlight uses the selected item's y and text width, leaving one pixel of margin
			// on each side.
			graphics.drawRect(
					(getWidth() / 2)
							- (graphics.getFont().stringWidth(menuItems[selected]) / 2)
							- 1, (getHeight() - (graphics.getFont().getHeight() * (menuItems.length - selected))) - 1,
					graphics.getFont().stringWidth(menuItems[selected]) + 1,
					graphics.getFont().getHeight() + 1);
		} else {
			graphics.drawString(loadingText,
					(getWidth() / 2)
							- (graphics.getFont().stringWidth(loadingText) / 2),
					(getHeight() - graphics.getFont().getHeight()),
					0);
		}
	}

	public final void showNotify() {
		running = true;
		// A finished Thread cannot be restarted, so each showing starts a new one. hideNotify ends
		// the loop by clearing running, and a thread left from an earlier showing ends too.
		thread = new Thread(this);
		thread.start();
	}

	public final void hideNotify() {
		running = false;
	}

	public final void keyPressed(final int keyCode) {
		if (!owner.ready) {
			return;
		}
		int keyState = getGameAction(keyCode);
		switch (keyState) {
		case Canvas.UP:
			selected--;
			if (selected < 0) {
				selected = 0;
				return;
			}
			break;
		case Canvas.DOWN:
			selected++;
			if (selected == menuItems.length) {
				selected = menuItems.length - 1;
				return;
			}
			break;
		case Canvas.FIRE:
			// The case numbers follow the order of menuItems, so reordering one means changing the
			// other.
			switch (selected) {
			case 0:
				owner.load();
				break;
			case 1:
				owner.showHouses(DuneRebirth.MODE_CAMPAIGN);
				break;
			case 2:
				owner.skirmish();
				break;
			case 3:
				owner.avtor();
				break;
			case 4:
				owner.exit();
				break;
			}
			break;
		}
	}

	public final void run() {
		// Key handling requests no repaint, so this loop is what shows selection changes, with a 1
		// ms pause between requests.
		while (running && thread == Thread.currentThread()) {
			repaint();

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
