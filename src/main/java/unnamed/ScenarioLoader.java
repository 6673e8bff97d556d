/*
 * Builds a game from scenario text: load handles each entry by its prefix, reading a binary map
 * for Init, adding players, creating soldiers or buildings, and overwriting tile kinds for
 * ModSurface. Objects with a Time value are queued in pendingObjects, and each tick call places
 * those that are due, flying flagged ones in by Aircraft. Results go into the GameState and Board
 * given to the constructor, and the static loadingScreen must be set before load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ScenarioLoader{
	private static String[] eventPrefixes = new String[]{"AddObject:", "Init:", "AddPlayer:", "ModSurface:"};
	private static String[] objectKeys = new String[]{"Type:", "Subtype:", "Player:", "X:", "Y:", "LookAt:", "Time:", "MoveToX:", "MoveToY:", "Armor:", "AtAir:"};
	private static String[] mapKeys = new String[]{"Map:", "TypeMission:", "MaxLevel:"};
	private static String[] surfaceKeys = new String[]{"Type:", "X:", "Y:", "Width:", "Height:"};
	private static String[] playerKeys = new String[]{"House:", "Money:", "Ai:"};
	public static PropertyListener loadingScreen;
	/**
	 * Filled by load and drained by tick; every add and removal handles three items, so size stays
	 * a multiple of three.
	 */
	public GrowList pendingObjects;
	private GameState game;
	private Board mapGrid;
	public int missionType;
	private int maxLevel;
	public int turn;
	private String source;
	private String[] lines;
	private boolean fromResource;
	
	public ScenarioLoader(final String source, final GameState game, final Board mapGrid, final boolean fromResource){
		this.missionType = -1;
		this.turn = 0;
		this.game = game;
		this.pendingObjects = new GrowList();
		this.mapGrid = mapGrid;
		this.source = source;
		this.fromResource = fromResource;
	}
	
	public ScenarioLoader(){
		this.missionType = -1;
		this.turn = 0;
		this.pendingObjects = new GrowList();
	}
	
	/**
	 * Entries run in file order and each one reaches allocateLayers on the map Init sets, so Init
	 * must come first; the last call sizes layers for every player added.
	 */
	public final void load(){
		try{
			String rawSource;
			if(this.fromResource){
				ScenarioLoader.loadingScreen.onProperty("Load *.scn", 0.2f);
				final byte[] data = Utils.readAll(this.getClass().getResourceAsStream(this.source));
				rawSource = new String(data);
			}else{
				rawSource = this.source;
			}
			rawSource = rawSource.trim();
			final PageSplitter splitter = new PageSplitter(rawSource, ";", "*");
			ScenarioLoader.loadingScreen.onProperty("Parsing *.scn", 0.25f);
			splitter.split();
			this.lines = splitter.getLines();
			for(int c = 0; c < splitter.getLineCount(); c++){
				if(this.lines[c].startsWith("Init:")){
					ScenarioLoader.loadingScreen.onProperty("Init", 0.4f);
					String m = parseStringField(this.lines[c], mapKeys[0]);
					// Map: names a classpath resource of big-endian ints: width, height, one value
					// per tile, then a structure count and that many x, y pairs.
					final DataInputStream is = new DataInputStream(this.getClass().getResourceAsStream(m));
					final int width = is.readInt();
					final int height = is.readInt();
					this.mapGrid.setSize(width, height);
					final GameMap map = new GameMap(width, height);
					// map tile values are grouped into terrain kinds
					for(int x = 0; x < width; x++){
						for(int y = 0; y < height; y++){
							// x is the outer loop, so the file lists all rows of column 0 first;
							// the int keeps its low 8 bits, and values outside 0 to 71 set no tile
							// kind here.
							final byte value = (byte)is.readInt();
							this.mapGrid.setCell(x, y, value);
							if(value >= 0 && value <= 21){
								map.setTileKind(x, y, (byte)7);
							}
							if(value >= 22 && value <= 39){
								map.setTileKind(x, y, (byte)0);
							}
							if(value >= 40 && value <= 46){
								map.setTileKind(x, y, (byte)6);
							}
							if(value >= 47 && value <= 54){
								map.setTileKind(x, y, (byte)4);
							}
							if(value >= 55 && value <= 58){
								map.setTileKind(x, y, (byte)0);
							}
							if(value >= 59 && value <= 70){
								map.setTileKind(x, y, (byte)1);
							}
							if(value == 71){
								map.setTileKind(x, y, (byte)3);
							}
						}
					}
					this.game.setMap(map);
					map.listener = this.mapGrid;
					final int totalStructs = is.readInt();
					for(int currStruct = 0; currStruct < totalStructs; ++currStruct){
						final int posX = is.readInt();
						final int posY = is.readInt();
						map.setLevel(posX, posY, (short)800);
					}
					is.close();
					this.missionType = parseIntField(this.lines[c], mapKeys[1]);
					// maxLevel is copied into each later player's maxEra, so AddPlayer entries
					// must follow Init.
					this.maxLevel = parseIntField(this.lines[c], mapKeys[2]);
				}
				if(this.lines[c].startsWith("AddPlayer:")){
					ScenarioLoader.loadingScreen.onProperty("Add players", 0.6f);
					final int playerKind = parseIntField(this.lines[c], ScenarioLoader.playerKeys[0]);
					final int startBudget = parseIntField(this.lines[c], ScenarioLoader.playerKeys[1]);
					final Player player = new Player(playerKind);
					player.maxEra = this.maxLevel;
					player.limit = startBudget;
					// The first player added gets no Planner, so its Ai: value goes unused.
					this.game.addPlayer(player, parseIntField(this.lines[c], ScenarioLoader.playerKeys[2]));
				}
				this.game.getMap().allocateLayers(this.game.getPlayerCount());
				if(this.lines[c].startsWith("AddObject:")){
					ScenarioLoader.loadingScreen.onProperty("Add Objects", 0.8f);
					Cell object = null;
					final int type = parseIntField(this.lines[c], ScenarioLoader.objectKeys[0]);
					final int subType = parseIntField(this.lines[c], ScenarioLoader.objectKeys[1]);
					// Player: indexes the players added so far, so its AddPlayer entry must come
					// earlier.
					final int player2 = parseIntField(this.lines[c], ScenarioLoader.objectKeys[2]);
					final int x2 = parseIntField(this.lines[c], ScenarioLoader.objectKeys[3]);
					final int y2 = parseIntField(this.lines[c], ScenarioLoader.objectKeys[4]);
					int viewAngle = parseIntField(this.lines[c], ScenarioLoader.objectKeys[5]);
					final int delay = parseIntField(this.lines[c], ScenarioLoader.objectKeys[6]);
					final int x3 = parseIntField(this.lines[c], ScenarioLoader.objectKeys[7]);
					final int y3 = parseIntField(this.lines[c], ScenarioLoader.objectKeys[8]);
					final int armor = parseIntField(this.lines[c], ScenarioLoader.objectKeys[9]);
					final boolean fromAir = parseIntField(this.lines[c], ScenarioLoader.objectKeys[10]) == 1;
					if(viewAngle == -1){
						viewAngle = 0;
					}
					if(type == 0){
						object = new Soldier(subType, this.game.getPlayer(player2));
						if(x3 != -1 && y3 != -1){
							final Order step = new Order();
							step.kind = 1;
							step.position = new Point(x3, y3);
							object.setState(step);
						}
					}
					if(type == 1){
						object = new Building(subType, this.game.getPlayer(player2));
						// A missing Armor: gives full Building.maxHealth for the level; any other
						// value becomes health directly.
						if(armor == -1){
							object.health = Building.maxHealth[subType];
						}else{
							object.health = armor;
						}
					}
					object.setPosition(new Point(x2, y2));
					object.direction = (byte)viewAngle;
					// tick casts objects that arrive by air to Soldier, so AtAir: 1 fits only type
					// 0.
					if(delay != -1){
						this.pendingObjects.add(object);
						this.pendingObjects.add(new Integer(delay));
						this.pendingObjects.add(new Boolean(fromAir));
					}else{
						this.game.placeObject(object);
					}
				}
				// X 4, Y 2, Width 3, Height 2 sets columns 4 to 6 of rows 2 and 3.
				if(this.lines[c].startsWith(ScenarioLoader.eventPrefixes[3])){
					final int tileType = parseIntField(this.lines[c], ScenarioLoader.surfaceKeys[0]);
					final int x4 = parseIntField(this.lines[c], ScenarioLoader.surfaceKeys[1]);
					final int y4 = parseIntField(this.lines[c], ScenarioLoader.surfaceKeys[2]);
					final int xSize = parseIntField(this.lines[c], ScenarioLoader.surfaceKeys[3]);
					final int ySize = parseIntField(this.lines[c], ScenarioLoader.surfaceKeys[4]);
					for(int x5 = x4; x5 < x4 + xSize; x5++){
						for(int y5 = y4; y5 < y4 + ySize; y5++){
							this.game.getMap().setTileKind(x5, y5, (byte)tileType);
						}
					}
				}
			}
		}catch(IOException er){
			er.printStackTrace();
		}
	}
	
	/**
	 * Returns -1 when the key is absent, so a literal -1 reads the same; otherwise the text after
	 * the key's first occurrence up to the next comma or line end is trimmed and parsed, so Money:
	 * in "House: 1, Money: 500" gives 500.
	 */
	private static int parseIntField(final String str, final String field){
		int result = -1;
		final int start = str.indexOf(field);
		if(start != -1){
			final int end = str.indexOf(",", start);
			final String k = str.substring(start + field.length(), (end == -1) ? str.length() : end);
			result = Integer.parseInt(k.trim());
		}
		return result;
	}
	
	private static String parseStringField(final String str, final String field){
		String result = null;
		final int start = str.indexOf(field);
		if(start != -1){
			final int end = str.indexOf(",", start);
			result = str.substring(start + field.length(), (end == -1) ? str.length() : end).trim();
		}
		return result;
	}
	
	/**
	 * turn reaches 1 on the first call, so an object with Time 5 appears on the fifth call and
	 * Time 0 on the first.
	 */
	public final void tick(){
		++this.turn;
		// pending objects are stored as (object, spawn turn, arrives by air) triples
		for(int c = 0; c < this.pendingObjects.size / 3; ++c){
			final Cell cell = (Cell)this.pendingObjects.get(c * 3);
			final Integer timer = (Integer)this.pendingObjects.get(c * 3 + 1);
			final boolean fromAir = (boolean)this.pendingObjects.get(c * 3 + 2);
			if(this.turn >= timer){
				// The carrier starts one tile past the nearer map edge on each axis: on a 64-wide
				// map column 40 exceeds 32, giving column 65, while column 32 gives -1.
				if(fromAir){
					final Aircraft p = new Aircraft(cell.owner);
					p.returning = true;
					int x;
					if(cell.position.column > this.game.getMap().getWidth() / 2){
						x = this.game.getMap().getWidth() + 1;
					}else{
						x = -1;
					}
					int y;
					if(cell.position.row > this.game.getMap().getHeight() / 2){
						y = this.game.getMap().getHeight() + 1;
					}else{
						y = -1;
					}
					((Soldier)cell).claimed = true;
					p.carried = (Soldier)cell;
					p.setPosition(new Point(x, y));
					final Order order = new Order();
					order.kind = 1;
					order.position = new Point(cell.position.column, cell.position.row);
					p.setState(order);
					this.game.placeObject(p);
				}
				this.game.placeObject(cell);
				// Later items shift down after each removal, so three removals at one index drop
				// the whole triple.
				this.pendingObjects.removeAt(c * 3);
				this.pendingObjects.removeAt(c * 3);
				this.pendingObjects.removeAt(c * 3);
				// -1, so the loop's ++c starts the scan again at the first triple
				c = -1;
			}
		}
	}
}
