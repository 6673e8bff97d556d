/*
 * Builds a skirmish scenario as text from parallel per-slot arrays of house ids and base
 * coordinates. It then loads that scenario into the map canvas on this thread, starts the game,
 * hands the map viewport to the base canvas and finally shows the map. DuneRebirth.attack shows
 * the loading canvas before starting it.
 */
package ua.ho.dunerebirth.main;

final class BattleThread extends Thread {

	private final String mapName;

	private final int[] houseIds;

	private final int[] xs;

	private final int[] ys;

	private final DuneRebirth owner;

	BattleThread(DuneRebirth owner, String mapName, int[] houseIds, int[] xs,
			int[] ys) {
		this.owner = owner;
		this.mapName = mapName;
		this.houseIds = houseIds;
		this.xs = xs;
		this.ys = ys;
	}

	@Override
	public final void run() {
		String scenario = "Init: Map:" + mapName + ",MaxLevel:6,TypeMission:"
				+ 3 + ";\n";
		String[] players = new String[houseIds.length];
		String[] bases = new String[houseIds.length];
		// Player numbers count only filled slots, so they stay contiguous: for houseIds {2,-1,4},
		// slot 0 is Player 0 and slot 2's base gets Player:1.
		int id = 1;
		players[0] = "AddPlayer: House:" + houseIds[0] + ",Money:" + 20000
				+ ",Ai:" + -1 + ";\n";// 3 for enemy and -1 for player
		bases[0] = "AddObject: Type:" + 0 + ",Subtype:" + 1 + ",Player:" + 0
				+ ",X:" + xs[0] + "," + "Y:" + ys[0] + ";\n";
		// a house id of -1 marks an empty slot
		for (int i = 1; i < houseIds.length; i++) {
			if (houseIds[i] != -1) {
				players[i] = "AddPlayer: House:" + houseIds[i] + ",Money:"
						+ 4000 + ",Ai:" + 3 + ";\n";
				bases[i] = "AddObject: Type:" + 0 + ",Subtype:" + 1 + ",Player:"
						+ id + ",X:" + xs[i] + "," + "Y:" + ys[i] + ";\n";
				id++;
			}
		}

		// All AddPlayer lines come before all AddObject lines, and each group follows slot order.
		for (int i = 0; i < houseIds.length; i++) {
			if (houseIds[i] != -1) {
				scenario = scenario.concat(players[i]);
			}
		}

		for (int i = 0; i < houseIds.length; i++) {
			if (houseIds[i] != -1) {
				scenario = scenario.concat(bases[i]);
			}
		}

		DuneRebirth.getMapCanvas(owner).loadMission(scenario, false);
		DuneRebirth.getMapCanvas(owner).startGame();
		DuneRebirth.getBaseCanvas(owner).setGameData(DuneRebirth.getMapCanvas(owner).getViewport());
		try {
			Thread.sleep(2);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		DuneRebirth.getDisplay(owner).setCurrent(DuneRebirth.getMapCanvas(owner));

	}

}
