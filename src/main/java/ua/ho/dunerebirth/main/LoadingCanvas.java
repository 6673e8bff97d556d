/*
 * Loading screen that DuneRebirth registers with both loaders and shows while MissionThread or
 * BattleThread prepares a map.
 */
package ua.ho.dunerebirth.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.PropertyListener;

/**
 * Progress listener for UnitImageLoader and ScenarioLoader. It draws the status text, used memory
 * and a progress bar.
 */
public final class LoadingCanvas extends Canvas implements PropertyListener {
	private String status = "Prepare...";

	private float progress;

	private DuneRebirth owner;

	public LoadingCanvas(DuneRebirth owner) {
		setFullScreenMode(true);
		this.owner = owner;
		repaint();
	}

	protected final void paint(final Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x00ff00);
		g.drawString(status, (getWidth() / 2)
				- (g.getFont().stringWidth(status) / 2), getHeight() - 40,
				0);
		g.drawString("Used Memory:"
				+ (Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
						.freeMemory()), 0, 0, 0);
		// Progress is a fraction of the width: 0.5 on a 240-pixel screen fills 120 pixels.
		g.fillRect(0, getHeight() - 8, (int) (getWidth() * progress), 8);
	}

	public final void onProperty(String text, float percent) {
		try {
			status = text;
			progress = percent;
			// Each update pauses whichever thread reports progress for 10 ms before asking for a
			// repaint.
			Thread.sleep(10);
			repaint();
			// A value of exactly 2 is the end signal, which is forwarded to owner.loadingEnd.
			if (percent == 2) {
				owner.loadingEnd();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
