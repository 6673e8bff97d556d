package unnamed;

import ua.ho.dunerebirth.main.MapCanvas;

public class GameState implements Handler{
	private GrowList objects;
	public GrowList aircraft;
	private GrowList players;
	private GrowList planners;
	private GameMap map;
	private Soldier deployingUnit;
	private Building deployedYard;
	private Listener hud;
	public int[] tileColors;
	
	/**
	 * Applies a game action by id. 1 finishes a building, 4 places the given cell, and 3 places it
	 * after handing it to the owner's planner.
	 */
	public void onAction(int id, Building building, Cell cell) {
		switch(id){
		case 1:
			// Id 1 claims every tile of the building's width by height footprint and charges its
			// build cost to the owner's reserve.
			building.owner.defeated = false;
			for(int c = building.position.column; c < building.position.column + building.width; c++){
				for(int r = building.position.row; r < building.position.row + building.height; r++){
					this.map.setOccupant(c, r, building);
				}
			}
			building.owner.reserve += Building.goldRate[building.level];
			building.owner.counts[building.level]++;
			switch(building.getLevel()){
			// Level 5 only raises the budget. Level 3 raises it too and launches a carrier
			// Aircraft with a claimed level 2 Soldier toward column + 2, row + 1.
			case 5:
				building.owner.budget += 2000;
			break;
			case 3:
				Aircraft d = new Aircraft(building.owner);
				d.returning = true;
				Soldier p = new Soldier(2, building.owner);
				p.building = building;
				p.claimed = true;
				d.carried = p;
				d.setPosition(new Point(-1, -1));
				Order order = new Order();
				order.kind = 1;
				order.position = new Point(building.position.column + 2, building.position.row + 1);
				d.setState(order);
				this.placeObject(d);
				this.placeObject(p);
				building.owner.budget += 2000;
			break;
			// Level 6 reveals a 21 by 21 square centred on the building's origin.
			case 6:
				for(int c = building.position.column - 10; c < building.position.column + 10 + 1; c++){
					for(int r = building.position.row - 10; r < building.position.row + 10 + 1; r++){
						this.map.markLayer(c, r, building.owner.playerId);
					}
				}
			break;
			}
			// Owner id 0 has no planner, so planners are indexed by owner id - 1.
			if(building.owner.playerId != 0){
				Planner p = (Planner)this.planners.get(building.owner.playerId-1);
				if(building.level == 0){
					p.home.column = building.position.column;
					p.home.row = building.position.row;
				}
			}
		break;
		case 4:
			this.placeObject(cell);
		break;
		case 3:
			if(building.owner.playerId != 0){
				Planner p = (Planner)this.planners.get(building.owner.playerId-1);
				p.dispatch(cell);
			}
			this.placeObject(cell);
		}
	}
	/**
	 * The static game links and counters are reset here, so only the last GameState built is seen
	 * by Building, Soldier and Planner.
	 */
	public GameState(Listener h){
		Building.events = this;
		Planner.ticks = 0;
		Soldier.dispatcher = this;
		this.hud = h;
		Player.playerCount = 0;
		this.objects = new GrowList();
		this.aircraft = new GrowList();
		this.players = new GrowList();
		this.planners = new GrowList();
	}
	
	public void setMap(GameMap map) {
		this.map = map;
		// Holds one colour per tile, indexed width * row + column.
		this.tileColors = new int[map.getHeight()*map.getWidth()];
	}
	
	public GameMap getMap() {
		return this.map;
	}
	
	public int getPlayerCount(){
		return this.players.size;
	}
	
	/**
	 * The first player added gets no Planner, so planners[i] belongs to players[i + 1].
	 */
	public void addPlayer(Player p, int kind){
		if(this.players.size != 0){
			Planner planner = new Planner(p, this, kind);
			this.planners.add(planner);
		}
		this.players.add(p);
	}
	
	public int getObjectCount(){
		return this.objects.size;
	}
	
	/**
	 * Runs one game tick in order: players, planners, minimap colours, objects, then aircraft.
	 */
	public void updateObjects(){
		for(int c = 0; c < this.players.size; c++){
			Player player = (Player)this.players.get(c);
			// A player with no unit of level 2 but at least one level 3 building gets a fresh
			// carrier from the first such building found.
			if(player.trainedCounts[2] == 0 && player.counts[3] > 0){
				for(int t = 0; t < player.techs.size; t++){
					Building b = (Building)player.techs.get(t);
					if(b.level == 3){
						Aircraft d = new Aircraft(player);
						d.returning = true;
						Soldier p = new Soldier(2, player);
						p.building = b;
						p.claimed = true;
						d.carried = p;
						d.setPosition(new Point(-1, -1));
						Order order = new Order();
						order.kind = 1;
						order.position = new Point(b.position.column + 2, b.position.row + 1);
						d.setState(order);
						this.placeObject(d);
						this.placeObject(p);
						break;
					}
				}
			}
			player.updateEra();
		}
		Planner.ticks++;
		for(int c = 0; c < this.planners.size; c++){
			((Planner)this.planners.get(c)).update();
		}
		// Colours are rebuilt every tick. The base palette is copied first and object footprints
		// are painted over it.
		System.arraycopy(MapCanvas.tileBuffer, 0, this.tileColors, 0, MapCanvas.tileBuffer.length);
		for(int c = 0; c < this.objects.size; c++){
			Cell obj = (Cell)this.objects.get(c);
			if(obj.type != 2){
				for(int x = 0; x < obj.width; x++){
					// A claimed Soldier paints nothing, since it rides inside a carrier.
					if(obj.type == 0 && ((Soldier)obj).claimed){
						break;
					}
					for(int y = 0; y < obj.height; y++){
						this.tileColors[(this.map.width * (obj.position.row + y) + (obj.position.column + x))] = MapCanvas.HEALTH_COLORS[obj.owner.kind];
					}
				}
			}
			int result = obj.update(this.map, this.objects);
			// A Soldier whose state kind is 6 turns into a level 0 Building on its tile if that spot
			// can be built on. Otherwise its state kind is reset to 0.
			if(obj.getState().kind == 6 && obj.type == 0){
				this.deployingUnit = (Soldier)obj;
				if(this.map.canDeploy(0, obj.getPosition().column, obj.getPosition().row, this.deployingUnit.instanceId, this.deployingUnit.owner)){
					this.deployedYard = new Building(0, obj.owner);
					this.deployedYard.setPosition(new Point(obj.getPosition().column, obj.getPosition().row));
					this.removeObject(obj);
					c--;
					this.placeObject(this.deployedYard);
				}else{
					this.deployingUnit.getState().kind = 0;
				}
			}
			switch(result){
			case 1:
			case 2:
				// A dying type 2 level 5 blast spawns 49 follow-up blasts, one per tile from
				// destination - 3 to destination + 3 on each axis.
				if(obj.getType() == 2 && obj.getLevel() == 5){
					Blast b = (Blast)obj;
					for(int x = b.destination.column - 3; x <= b.destination.column + 3; x++){
						for(int y = b.destination.row - 3; y <= b.destination.row + 3; y++){
							this.placeObject(new Blast(4, b.destination.column, b.destination.row, x, y, 0, 300, b));
						}
					}
				}
				// The hud gets the event before removal, so it still sees the object's last state.
				this.hud.onEvent(obj, result);
				this.removeObject(obj);
				c--;
				// A removed building turns its footprint back to tile kind 1.
				if(obj.getType() == 1){
					for(int x = 0; x < Building.footprints[obj.level][0]; x++){
						for(int y = 0; y < Building.footprints[obj.level][1]; y++){
							this.map.setTileKind(obj.position.column + x, obj.position.row + y, (byte)1);
						}
					}
					// A building removed while its state kind is not 0 gives back its reserve
					// charge. Levels 3 and 5 also give back the 2000 budget bonus.
					if(obj.state.kind != 0){
						if(obj.getLevel() == 3 || obj.getLevel() == 5){
							obj.owner.budget -= 2000;
						}
						obj.owner.reserve -= Building.goldRate[obj.getLevel()];
					}
					if(obj.state.kind == 0){
						obj.owner.defeated = false;
					}
				}
			break;
			// Result 4 removes the object without a hud event.
			case 4:
				this.removeObject(obj);
				c--;
			}
		}
		for(int c = 0; c < this.aircraft.size; c++){
			Aircraft d = (Aircraft)this.aircraft.get(c);
			int result = d.update(this.map, this.objects);
			if(result == 1){
				this.removeObject(d);
				c--;
			}
		}
	}
	/**
	 * Returns false and changes nothing if the spot cannot be placed on.
	 */
	public boolean moveUnit(Building b, int column, int row, Player p){
		if(this.map.canDeploy(b.getLevel(), column, row, -1, p)){
			b.setPosition(new Point(column, row));
			if(b.level != 1){
				p.defeated = true;
				this.placeObject(b);
			}else{
				p.defeated = false;
				for(int x = 0; x < 2; x++){
					for(int y = 0; y < 2; y++){
						if((this.map.getTileKind(column + x, row + y) == 1 || this.map.getTileKind(column + x, row + y) == 3) && this.map.getOccupant(column + x, row + y) == null){
							if(this.map.getTileKind(column + x, row + y) != 3){
								b.bonusSpeed += 0.09f;
							}
							this.map.setTileKind(column + x, row + y, (byte)3);
						}
					}
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * Type 3 goes to the aircraft list. All others go to the object list and, unless on
	 * type 2, occupy their footprint on the map.
	 */
	public void placeObject(Cell obj){
		if(obj.type == 3){
			this.aircraft.add(obj);
			obj.owner.registerPiece(obj);
		}else{
			this.objects.add(obj);
			if(obj.getType() != 2){
				for(int x = obj.position.column; x < obj.position.column + obj.width; x++){
					if(obj.type == 0 && ((Soldier)obj).claimed){
						break;
					}
					for(int y = obj.position.row; y < obj.position.row + obj.height; y++){
						this.map.setOccupant(x, y, obj);
					}
				}
			}
			switch(obj.getType()){
			case 0:{
				Soldier u = (Soldier)obj;
				if(!u.claimed){
					// An airborne Soldier reveals a square of radius Soldier.attackRange[level]. For
					// range 3 that is 7 by 7 tiles.
					for(int x = obj.position.column - Soldier.attackRange[obj.level]; x < obj.position.column + Soldier.attackRange[obj.level] + 1; x++){
						for(int y = obj.position.row - Soldier.attackRange[obj.level]; y < obj.position.row + Soldier.attackRange[obj.level] + 1; y++){
							this.map.markLayer(x, y, obj.owner.playerId);
						}
					}
				}
				break;
			}
			case 1:
				// A building reveals its footprint plus a one-tile border.
				for(int x = obj.position.column - 1; x < obj.position.column + obj.width + 1; x++){
					for(int y = obj.position.row - 1; y < obj.position.row + obj.height + 1; y++){
						this.map.markLayer(x, y, obj.owner.playerId);
					}
				}
				if(obj.getLevel() == 8){
					final int height = this.map.height;
					final int width = this.map.width;
					// each neighbouring wall segment picks its sprite from the sides that also hold a wall
					for(int i = 0; i < Board.CROSS_OFFSETS.length; i++){
						final int column = obj.getPosition().column + Board.CROSS_OFFSETS[i][0];
						final int row = obj.getPosition().row + Board.CROSS_OFFSETS[i][1];
						Cell neighbour;
						if((neighbour = this.getObjectAt(column, row)) != null && neighbour.type == 1 && neighbour.level == 8){
							boolean n, s, e, w;
							// On an edge row or column, the side facing off the map counts as open.
							if(row == 0 || row == height - 1){
								n = (row != 0 && getObjectAt(column, row - 1) != null && getObjectAt(column, row - 1).type == 1 && getObjectAt(column, row - 1).level == 8);
								s = (row != height - 1 && getObjectAt(column, row + 1) != null && getObjectAt(column, row + 1).type == 1 && getObjectAt(column, row + 1).level == 8);
							}else{
								n = (getObjectAt(column, row - 1) != null && getObjectAt(column, row - 1).type == 1 && getObjectAt(column, row - 1).level == 8);
								s = (getObjectAt(column, row + 1) != null && getObjectAt(column, row + 1).type == 1 && getObjectAt(column, row + 1).level == 8);
							}
							if(column == 0 || column == width - 1){
								e = (column != width - 1 && getObjectAt(column + 1, row) != null && getObjectAt(column + 1, row).type == 1 && getObjectAt(column + 1, row).level == 8);
								w = (column != 0 && getObjectAt(column - 1, row) != null && getObjectAt(column - 1, row).type == 1 && getObjectAt(column - 1, row).level == 8);
							}else{
								e = (getObjectAt(column + 1, row) != null && getObjectAt(column + 1, row).type == 1 && getObjectAt(column + 1, row).level == 8);
								w = (getObjectAt(column - 1, row) != null && getObjectAt(column - 1, row).type == 1 && getObjectAt(column - 1, row).level == 8);
							}
							final int pattern = RandomUtil.indexOfFlags(Board.PATTERNS, n, e, s, w);
							// Pattern indices 10 and 12 share sprite 10, and 11 and 13 share
							// sprite 11.
							if(pattern < 10){
								neighbour.direction = (byte)pattern;
							}else{
								switch(pattern){
								case 10:
								case 12:
									neighbour.direction = 10;
								break;
								case 11:
								case 13:
									neighbour.direction = 11;
								}
							}
						}
					}
				}
				if(obj.getLevel() == 3){
					// Level 3 marks the two tiles at column + 2 as kind 5. This is the same
					// column its carrier steps toward.
					this.map.setTileKind(obj.position.column + 2, obj.position.row, (byte)5);
					this.map.setTileKind(obj.position.column + 2, obj.position.row + 1, (byte)5);
				}
			}
			if(obj.getType() != 2){
				Player p = this.getPlayer(obj.owner.playerId);
				p.registerPiece(obj);
			}
		}
	}
	public Cell getObject(int index, boolean inventory){
		if(index < 0){
			return null;
		}
		return (Cell)this.objects.get(index);
	}
	/**
	 * An aircraft with state kind 0 on the tile is returned before the map occupant.
	 */
	public Cell getObjectAt(int column, int row){
		for(int c = 0; c < this.aircraft.size; c++){
			Aircraft d = (Aircraft)this.aircraft.get(c);
			if(d.position.column == column && d.position.row == row && d.state.kind == 0){
				return d;
			}
		}
		return this.map.getOccupant(column, row);
	}
	public void removeObject(Cell obj){
		// health -1 marks the object as removed.
		obj.health = -1;
		if(obj.type == 3){
			this.aircraft.remove(obj);
			Player p = this.getPlayer(obj.owner.playerId);
			p.unregisterPiece(obj);
		}else{
			this.objects.remove(obj);
			if(obj.getType() != 2){
				for(int x = 0; x < obj.width; x++){
					for(int y = 0; y < obj.height; y++){
						this.map.setOccupant(obj.position.column + x, obj.position.row + y, null);
					}
				}
				Player p = this.getPlayer(obj.owner.playerId);
				p.unregisterPiece(obj);
			}
		}
	}
	public Player getPlayer(int index){
		return (Player)this.players.get(index);
	}
	public void accept(int time, Blast blast) {
		this.placeObject(blast);
	}
	public void triggerPlayerEvent(int column, int row, Player p) {
		// Does nothing without a level 9 building or before bonus reaches the limit for the
		// player's kind. Otherwise bonus is spent even if nothing spawns.
		if(p.counts[9] == 0){
			return;
		}
		if(p.bonus < GameTables.limits[p.kind]){
			return;
		}
		switch(GameTables.kinds[p.kind]){
		case 0:
			int offsetX = RandomUtil.nextBelow(11);
			int offsetY = RandomUtil.nextBelow(11);
			// Draws of 0..10 above 5 are folded to negative halves: 6 becomes -3 and 10 becomes
			// -5. The offset stays within -5..5, but negatives are half as likely.
			if(offsetX > 5){
				offsetX = -(offsetX / 2);
			}
			if(offsetY > 5){
				offsetY = -(offsetY / 2);
			}
			for(int i = 0; i < p.techs.size; i++){
				Building building = (Building)p.techs.get(i);
				if(building.getLevel() == 9){
					this.placeObject(new Blast(5, building.position.column, building.position.row, column + offsetX, row + offsetY, Cell.directionTo(building.position.column, building.position.row, column, row), 300, building));
					break;
				}
			}
		break;
		case 2:
			// Spawns up to count level 10 Soldiers, 0 to 5, in the square from center - radius up to
			// center + radius - 1. A radius of 0 spawns nothing.
			int centerX = RandomUtil.nextBelow(this.map.getWidth());
			int centerY = RandomUtil.nextBelow(this.map.getHeight());
			int count = RandomUtil.nextBelow(6);
			int radius = RandomUtil.nextBelow(5);
			for(int x = centerX - radius; x < centerX + radius && count != 0; x++){
				for(int y = centerY - radius; y < centerY + radius && count != 0; y++){
					if(this.map.canPlace(x, y, 10)){
						Soldier soldier = new Soldier(10, p);
						soldier.setPosition(new Point(x, y));
						this.placeObject(soldier);
						count--;
					}
				}
			}
		}
		p.bonus = 0;
	}
}
