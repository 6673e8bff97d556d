/*
 * Loads the battle graphics into public arrays and recolours a separate copy of the unit,
 * carryall, wreck and flag images for each player. loadImages reports progress through the static
 * progressListener, which must be assigned first. tint swaps three key colours for the player's
 * row in tintA, tintB and tintC. unloadImages drops part of the tables again, so loadImages must
 * run again before those tables are read.
 */
package ua.ho.dunerebirth.main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animation;
import unnamed.ImageSprite;
import unnamed.PropertyListener;

public final class UnitImageLoader {
	/**
	 * Row n of each table gives the replacement colour for player id n, so ids run from 0 to 4;
	 * row 0 equals the key colour itself, so player 0 keeps the original art.
	 */
	private static int[][] tintA = {new int[]{189, 0, 0}, new int[]{0, 189, 0}, new int[]{0, 74, 222}, new int[]{74, 0, 148}, new int[]{148, 74, 0}};
	private static int[][] tintB = {new int[]{255, 189, 0}, new int[]{255, 222, 0}, new int[]{0, 255, 255}, new int[]{148, 0, 222}, new int[]{222, 148, 0}};
	private static int[][] tintC = {new int[]{32, 0, 0}, new int[]{32, 32, 0}, new int[]{0, 0, 32}, new int[]{32, 0, 32}, new int[]{32, 32, 0}};
	/**
	 * Indexed as [unit kind][position in players], with eleven kinds.
	 */
	public Animation[][] unitSprites;
	public Animation[] baseSprites;
	public Animation[] prebuildSprites;
	public Animation[] flagSprites;
	public Animation[] shellSprites;
	public ImageSprite[] crags;
	public ImageSprite[] explosions;
	public ImageSprite[][] deadImages;
	public ImageSprite noPowerIcon;
	public Animation[] carryallSprites;
	/**
	 * Static and called without a null check, so it must be set before loadImages runs.
	 */
	static PropertyListener progressListener;

	/**
	 * Each entry of players is a tint row id from 0 to 4, and slot i of each per-player array
	 * holds the copy for players[i]. The fractions sent to the listener rise to 0.75, and the
	 * final "Ok" report uses 2.0. An OutOfMemoryError is reported as "OutOfMemory" at 0 and leaves
	 * later slots unset; an IOException is only printed.
	 */
	public final void loadImages(int[] players) {
		try {
			try {
				progressListener.onProperty("Creating objects", 0.0F);
				// All arrays are created before any image is loaded, so a failure part way leaves
				// them partly filled with nulls.
				carryallSprites = new Animation[players.length];
				crags = new ImageSprite[4];
				unitSprites = new Animation[11][players.length];
				baseSprites = new Animation[12];
				shellSprites = new Animation[8];
				flagSprites = new Animation[players.length];
				prebuildSprites = new Animation[4];
				explosions = new ImageSprite[4];
				deadImages = new ImageSprite[2][players.length];
				progressListener.onProperty("Load images: units", 0.25F);
	
				// Each player gets its own tinted copy of eleven unit sheets, the carryall, two
				// wreck images and the flag.
				for (int i = 0; i < players.length; ++i) {
					unitSprites[0][i] = new Animation(tint(Image.createImage("/data/units/htank.png"), players[i]), 24, 24);
					unitSprites[1][i] = new Animation(tint(Image.createImage("/data/units/mcv.png"), players[i]), 24, 24);
					unitSprites[2][i] = new Animation(tint(Image.createImage("/data/units/harvester.png"), players[i]), 39, 39);
					unitSprites[3][i] = new Animation(tint(Image.createImage("/data/units/rtank.png"), players[i]), 20, 20);
					unitSprites[4][i] = new Animation(tint(Image.createImage("/data/units/quad.png"), players[i]), 16, 16);
					unitSprites[5][i] = new Animation(tint(Image.createImage("/data/units/trike.png"), players[i]), 14, 15);
					unitSprites[6][i] = new Animation(tint(Image.createImage("/data/units/stank.png"), players[i]), 20, 20);
					unitSprites[7][i] = new Animation(tint(Image.createImage("/data/units/devastator.png"), players[i]), 24, 24);
					unitSprites[8][i] = new Animation(tint(Image.createImage("/data/units/troopers.png"), players[i]), 16, 16);
					unitSprites[9][i] = new Animation(tint(Image.createImage("/data/units/trooper.png"), players[i]), 8, 8);
					unitSprites[10][i] = new Animation(tint(Image.createImage("/data/units/hrtank.png"), players[i]), 24, 24);
					carryallSprites[i] = new Animation(tint(Image.createImage("/data/units/carryall.png"), players[i]), 31, 32);
					deadImages[0][i] = tint(Image.createImage("/data/effects/dead1.png"), players[i]);
					deadImages[1][i] = tint(Image.createImage("/data/effects/dead2.png"), players[i]);
					flagSprites[i] = new Animation(tint(Image.createImage("/data/bases/flag.png"), players[i]), 14, 14);
					flagSprites[i].setFrameDelay(15);
				}
	
				progressListener.onProperty("Load images: bases", 0.4F);
				// Slot 1 stays null; base, prebuild and effect images are shared by all players
				// and are not tinted.
				baseSprites[0] = new Animation(new ImageSprite("/data/bases/base.png"), 48, 48);
				baseSprites[2] = new Animation(new ImageSprite("/data/bases/vetr.png"), 48, 48);
				baseSprites[3] = new Animation(new ImageSprite("/data/bases/elev.png"), 72, 48);
				baseSprites[4] = new Animation(new ImageSprite("/data/bases/heavyf.png"), 72, 48);
				baseSprites[5] = new Animation(new ImageSprite("/data/bases/silo.png"), 48, 48);
				baseSprites[6] = new Animation(new ImageSprite("/data/bases/avanpost.png"), 48, 48);
				baseSprites[7] = new Animation(new ImageSprite("/data/bases/rturret.png"), 24, 24);
				baseSprites[8] = new Animation(new ImageSprite("/data/bases/wall.png"), 24, 24);
				baseSprites[9] = new Animation(new ImageSprite("/data/bases/palace.png"), 72, 72);
				baseSprites[10] = new Animation(new ImageSprite("/data/bases/air.png"), 48, 48);
				baseSprites[11] = new Animation(new ImageSprite("/data/bases/bar.png"), 48, 48);
				prebuildSprites[0] = new Animation(new ImageSprite("/data/bases/prebuild2x2.png"), 48, 48);
				prebuildSprites[1] = new Animation(new ImageSprite("/data/bases/prebuild3x2.png"), 72, 48);
				prebuildSprites[2] = new Animation(new ImageSprite("/data/bases/prebuild1x1.png"), 24, 24);
				prebuildSprites[3] = new Animation(new ImageSprite("/data/bases/prebuild3x3.png"), 72, 72);
				progressListener.onProperty("Load images: effects", 0.5F);
				shellSprites[0] = new Animation(new ImageSprite("/data/effects/shell_0.png"), 16, 16);
				shellSprites[1] = new Animation(new ImageSprite("/data/effects/shell_1.png"), 4, 4);
				shellSprites[2] = new Animation(new ImageSprite("/data/effects/shell_2.png"), 8, 8);
				shellSprites[3] = new Animation(new ImageSprite("/data/effects/shell_5.png"), 16, 16);
				shellSprites[4] = new Animation(new ImageSprite("/data/effects/shell_4.png"), 8, 8);
				shellSprites[5] = new Animation(new ImageSprite("/data/effects/shell_6.png"), 24, 24);
				shellSprites[6] = new Animation(new ImageSprite("/data/effects/shell_3.png"), 6, 7);
				shellSprites[7] = new Animation(new ImageSprite("/data/effects/shell_7.png"), 16, 16);
				explosions[0] = new ImageSprite("/data/effects/expl_0.png");
				explosions[1] = new ImageSprite("/data/effects/expl_1.png");
				explosions[2] = new ImageSprite("/data/effects/expl_2.png");
				explosions[3] = new ImageSprite("/data/effects/expl_3.png");
				progressListener.onProperty("Load images: effects", 0.75F);
				crags[0] = new ImageSprite("/data/effects/crags0.png");
				crags[1] = new ImageSprite("/data/effects/crags1.png");
				crags[2] = new ImageSprite("/data/effects/crags2.png");
				crags[3] = new ImageSprite("/data/effects/crags3.png");
				noPowerIcon = new ImageSprite("/data/icons/icon_nopower.png");
				progressListener.onProperty("Ok", 2.0F);
			}
			catch (OutOfMemoryError e) {
				progressListener.onProperty("OutOfMemory", 0.0F);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the shell, flag, prebuild, unit and base tables are dropped; the carryall, crag,
	 * explosion, wreck and no-power images stay loaded.
	 */
	public final void unloadImages() {
		shellSprites = null;
		flagSprites = null;
		prebuildSprites = null;
		unitSprites = null;
		baseSprites = null;
	}

	/**
	 * Splits each pixel into red, green and blue through a 1x1 image's Graphics, whose setColor
	 * takes only the RGB part. Exact matches of a key colour are replaced by the player's colour
	 * at full alpha; for example, id 2 turns (189,0,0) into 0xFF004ADE. All other pixels keep
	 * their values, and the new image is built with alpha processing on.
	 */
	private static ImageSprite tint(Image img, int id) {
		Graphics g = Image.createImage(1, 1).getGraphics();
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

		for (int i = 0; i < rgb.length; ++i) {
			g.setColor(rgb[i]);
			int r = g.getRedComponent();
			// b holds the green component and c the blue one.
			int b = g.getGreenComponent();
			int c = g.getBlueComponent();
			if (r == 189 && b == 0 && c == 0) {
				rgb[i] = -16777216 | tintA[id][0] << 16 | tintA[id][1] << 8 | tintA[id][2];
			}

			if (r == 255 && b == 189 && c == 0) {
				rgb[i] = -16777216 | tintB[id][0] << 16 | tintB[id][1] << 8 | tintB[id][2];
			}

			if (r == 32 && b == 0 && c == 0) {
				rgb[i] = -16777216 | tintC[id][0] << 16 | tintC[id][1] << 8 | tintC[id][2];
			}
		}

		Image img2 = Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
		return new ImageSprite(img2);
	}
}
