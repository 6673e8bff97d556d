/*
 * Owns the screens and switches the display between them as menu actions arrive. Campaign play
 * reads a per-house mission list, records progress through SaveStore and loads each mission on a
 * MissionThread, while a skirmish goes through attack and a BattleThread. The mode field picks
 * which path startGameForHouse, nextMission and saveGame take. The worker threads reach the
 * private canvases through the static getters at the end.
 */
package ua.ho.dunerebirth.main;

import java.io.InputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Building;
import unnamed.Cell;
import unnamed.ImageSprite;
import unnamed.PageSplitter;
import unnamed.Player;
import unnamed.ScenarioLoader;
import unnamed.Utils;

public class DuneRebirth extends MIDlet {
	private Display display;

	private BaseCanvas baseCanvas;

	private MapCanvas mapCanvas;

	private MenuCanvas menuCanvas;

	private DemoCanvas demoCanvas;

	private HouseSelectCanvas houseCanvas;

	private SkirmishCanvas skirmishCanvas;

	private LoadingCanvas loadingCanvas;

	private AuthorCanvas authorCanvas;

	/**
	 * Set only after every canvas exists; MenuCanvas draws its items and accepts keys only once
	 * this is true.
	 */
	boolean ready = false;

	/**
	 * Index of the mission now playing; it starts at -1, so the first nextMission stores 0 and
	 * plays missions[0].
	 */
	int missionIndex = -1;

	private int houseId;

	/**
	 * Sized by the number of lines in the campaign file; row i holds the values of line i, and
	 * lines not starting with Mission: leave a null pair.
	 */
	String[][] missions = null;

	private int mode = 0;

	private SaveStore saveStore = new SaveStore();

	public static final int MODE_CAMPAIGN = 0;

	public static final int MODE_SKIRMISH = 1;

	@Override
	public void startApp() {

		authorCanvas = new AuthorCanvas(this);
		display = Display.getDisplay(this);
		menuCanvas = new MenuCanvas(this);

		display.setCurrent(menuCanvas);

		baseCanvas = new BaseCanvas(this);

		mapCanvas = new MapCanvas(this);

		demoCanvas = new DemoCanvas();
		houseCanvas = new HouseSelectCanvas(this);
		skirmishCanvas = new SkirmishCanvas(this);
		loadingCanvas = new LoadingCanvas(this);
		UnitImageLoader.progressListener = loadingCanvas;
		ScenarioLoader.loadingScreen = loadingCanvas;
		ready = true;

	}

	public void load() {
		if (saveStore.hasSave()) {
			int[] save = saveStore.loadSave();
			int savedHouse = save[0];
			// One below the saved index because nextMission increments before playing: a save of 3
			// gives 2 here, then nextMission stores 3 again and loads missions[3].
			missionIndex = save[1] - 1;
			mode = MODE_CAMPAIGN;
			startGameForHouse(savedHouse);
		}
	}

	@Override
	public void pauseApp() {
	}

	@Override
	public void destroyApp(boolean unconditional) {
	}

	public void exit() {
		notifyDestroyed();
	}

	public void startGameForHouse(int houseId) {
		if (mode == MODE_CAMPAIGN) {

			this.houseId = houseId;

			// The selected house index names the campaign file; for example, 2 reads
			// /data/scenarios/2.cmp.
			final InputStream inputStream = getClass()
					.getResourceAsStream(
							"/data/scenarios/" + houseId + ".cmp");
			try {
				final byte[] buf = Utils.readAll(inputStream);
				final String data = new String(buf).trim();
				PageSplitter loader = new PageSplitter(data, ";", "*");
				loader.split();
				String[] rows = loader.getLines();
				missions = new String[rows.length][2];
				for (int i = 0; i < loader.getLineCount(); i++) {
					if (rows[i].startsWith("Mission:")) {

						missions[i][0] = extractValue(rows[i],
								"Text:");
						missions[i][1] = extractValue(rows[i],
								"Scn:");// 0 is
						// text 1 is scenario
					}
				}
				startOrContinueGame();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	public void startOrContinueGame() {
		if (mode == MODE_CAMPAIGN) {
			nextMission();
		}

		// Drops the house images; HouseSelectCanvas.paint draws nothing while they are null, and
		// showHouses loads them again.
		houseCanvas.houseImages = null;
	}

	public void showHouses(int mode) {

		this.mode = mode;
		houseCanvas.houseImages = new ImageSprite[5];

		for (int i = 0; i < houseCanvas.houseImages.length; i++) {
			try {
				houseCanvas.houseImages[i] = new ImageSprite("/data/interface/"
						+ houseCanvas.houseNames[i] + ".png");
			} catch (IOException e) {
				System.out.println(houseCanvas.houseNames[i]);
				e.printStackTrace();
			}

		}
		display.setCurrent(houseCanvas);
	}

	public void skirmish() {
		mode = MODE_SKIRMISH;
		skirmishCanvas.loadData();
		display.setCurrent(skirmishCanvas);
	}

	public void mainMenu() {

		display.setCurrent(menuCanvas);
	}

	public void avtor() {
		display.setCurrent(authorCanvas);
	}

	public void demo() {

		display.setCurrent(demoCanvas);
		demoCanvas.repaint();

	}

	public void nextMission() {
		if (mode == MODE_CAMPAIGN) {

			// The stored index is the mission about to be played, so a later load resumes at its
			// start.
			saveStore.store(houseId, missionIndex + 1);
			missionIndex++;
			// Running past the last row ends the campaign on the demo screen.
			if (missionIndex == missions.length) {
				demo();
			} else {
				// The static counters are reset before the new mission is loaded on the worker
				// thread.
				Cell.instanceCount = 0;
				Player.playerCount = 0;
				display.setCurrent(loadingCanvas);

				new MissionThread(this).start();
			}
		} else {

			// A finished skirmish returns to the main menu; the map's run loop has already stopped.
			display.setCurrent(menuCanvas);
		}

	}

	public void loadingEnd() {
	}

	public void baseMenu(Building base) {
		baseCanvas.setSource(base);
		// Selection, scroll and cursor are reset so each building's menu opens at its top.
		baseCanvas.selectedIndex = 0;
		baseCanvas.scrollOffset = 0;
		baseCanvas.cursorRow = 0;
		display.setCurrent(baseCanvas);
	}

	public void backToMap() {
		mapCanvas.rendering = true;
		display.setCurrent(mapCanvas);

	}

	public void buildBase(int base) {
		mapCanvas.startBuild(base);
		mapCanvas.rendering = true;
		display.setCurrent(mapCanvas);

	}

	public void attack(String mapName, int[] houseIds, int[] xs, int[] ys) {
		display.setCurrent(loadingCanvas);
		new BattleThread(this, mapName, houseIds, xs, ys).start();

	}

	// Returns the trimmed text after key up to the next '|', or null if key is absent.
	private static String extractValue(String data, String key) {
		String result = null;
		int i = data.indexOf(key);
		if (i != -1) {
			// For "Text: Hi|Scn:m1" and key Text:, j finds the '|' and the result is Hi; for key
			// Scn: no '|' follows, so j becomes the length and the result is m1.
			int j = data.indexOf("|", i);
			if (j == -1) {
				j = data.length();
			}
			result = data.substring(i + key.length(), j).trim();
		}

		return result;
	}

	// A battle has no campaign progress, so both keys leave the save as it is there.
	public void saveGame() {
		if (mode == MODE_CAMPAIGN) {
			saveStore.store(houseId, missionIndex);
		}
	}

	public void loadGame() {
		if (mode == MODE_CAMPAIGN && saveStore.hasSave()) {
			// The loop of the mission left ends before the saved one starts its own.
			mapCanvas.missionReady = false;
			load();
		}
	}

	/**
	 * Package-level access for BattleThread and MissionThread, which use the canvases and display
	 * from their own threads.
	 */
	static MapCanvas getMapCanvas(DuneRebirth midlet) {
		return midlet.mapCanvas;
	}

	static BaseCanvas getBaseCanvas(DuneRebirth midlet) {
		return midlet.baseCanvas;
	}

	static Display getDisplay(DuneRebirth midlet) {
		return midlet.display;
	}

}
