/*
 * Loads the current campaign mission on its own thread, using the Scn: value in column 1 of
 * owner.missions at missionIndex. It then starts the game, gives the base canvas the map viewport
 * and shows the map.
 */
package ua.ho.dunerebirth.main;

final class MissionThread extends Thread {

	private final DuneRebirth owner;

	MissionThread(final DuneRebirth owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		DuneRebirth.getMapCanvas(owner).loadMission(owner.missions[owner.missionIndex][1],
				true);
		DuneRebirth.getMapCanvas(owner).startGame();
		DuneRebirth.getBaseCanvas(owner).setGameData(DuneRebirth.getMapCanvas(owner).getViewport());
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		DuneRebirth.getDisplay(owner).setCurrent(DuneRebirth.getMapCanvas(owner));
	}

}
