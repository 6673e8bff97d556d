/*
 * Draws and drives a full-screen menu for one building: a scrolling four-row column of item icons
 * on the left and, on the right, a detail panel with a sprite, a name and three figures. setSource
 * fills the item list from the building's level and its owner, and setGameData supplies the icon
 * tables. keyPressed moves the selection, repaints, or hands the chosen item to the game.
 * scrollOffset, selectedIndex and cursorRow together track the visible window and the highlight,
 * and paint reads them along with itemList and source, so setSource must be called before the
 * canvas is shown.
 */
package ua.ho.dunerebirth.main;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Building;
import unnamed.GrowList;
import unnamed.ImageSprite;
import unnamed.Palette;
import unnamed.RotatingSprite;
import unnamed.Soldier;

public final class BaseCanvas extends Canvas {
	private DuneRebirth game;
	private int width, height;
	/**
	 * Index of the first item shown in the four-row window; for lists longer than four,
	 * selectedIndex always equals scrollOffset plus cursorRow.
	 */
	int scrollOffset;
	/**
	 * Index into itemList of the highlighted item; entry 0 is the repair entry.
	 */
	int selectedIndex;
	/**
	 * Visible row, 0 to 3, where paint draws the green cursor frame.
	 */
	int cursorRow;
	private Font font;
	private GrowList itemList;
	/**
	 * Supplies playerIcons and enemyIcons for the row icons; set through setGameData before
	 * painting.
	 */
	private BattleView gameData;
	/**
	 * Building whose menu is shown; its level picks both the list contents in setSource and the
	 * panel that paint draws.
	 */
	private Building source;
	/**
	 * One row per building level; the entries index baseNames, baseFileNames and the Building
	 * tables.
	 */
	private static int[][] buildableIndices = {{1, 2, 3, 6, 11, 5, 4, 7, 8, 9, 10}, null, null, null, {5, 4, 2, 1, 3, 0}, null, null, null, null, null, {1}, {8, 9}};

	private Palette menuPalette;
	private RotatingSprite baseIconsMenu;
	private RotatingSprite baseMenu;
	private RotatingSprite baseMenuUnit;
	
	/**
	 * Sixteen slots, of which the constructor fills the first thirteen, one per baseFileNames
	 * entry; unitSprites is filled the same way from unitFileNames.
	 */
	private RotatingSprite[] baseSprites = new RotatingSprite[16];
	private RotatingSprite[] unitSprites = new RotatingSprite[16];
	private RotatingSprite carryallSprite;
	
	private ImageSprite airIcon;
	private Palette basePalette;
	
	private Palette unitPalette;
	private ImageSprite repairIcon;
	
	/**
	 * The name and file arrays are parallel: position i names the same building or unit as entry i
	 * of the Building or Soldier tables. Units 8 to 10 share one icon file.
	 */
	private String[] baseNames = {"Сбор.площадка", "Плиты", "Ветряк", "Спайс-завод", "Завод", "Хранилище", "Радар", "Р.Башня", "Стена", "Дворец", "Аэродром", "Бараки", "Рем.завод"};
	private String[] unitNames = {"Тяж.Танк", "MCV", "Харвестер", "Р.Танк", "Квад", "Трайк", "Звук.Танк", "Девастатор", "Тяж.Пехота", "Пехотинец", "Фримены", "Девиатор", "Тяж.Р.Танк"};
	private String[] baseFileNames = {"yard", "concrete", "windtrap", "refinery", "factory", "silo", "avanpost", "rturret", "wall", "palace", "airfactory", "barraks", "repair"};
	private String[] unitFileNames = {"htank", "mcv", "harvester", "rtank", "quad", "trike", "sonic", "devastator", "troopers", "troopers", "troopers", "deviator", "rhtank"};

	/**
	 * Loads every sprite and palette up front. An IOException in the try block is printed and ends
	 * that block, leaving the icons after the failing one null, while the palettes and per-item
	 * sprites below are still loaded.
	 */
	public BaseCanvas(DuneRebirth game) {
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		width = getWidth();
		height = getHeight();
		itemList = new GrowList();
		try {
			carryallSprite = new RotatingSprite("/data/icons/sunits/carryall.simg");
			airIcon = new ImageSprite("/data/icons/icon_air.png");
			new ImageSprite("/data/icons/exit.png");
			repairIcon = new ImageSprite("/data/icons/icon_repair.png");
			baseIconsMenu = new RotatingSprite("/data/icons/smenu/baseIconsMenu.png.simg");
			baseMenu = new RotatingSprite("/data/icons/smenu/baseMenu.png.simg");
			baseMenuUnit = new RotatingSprite("/data/icons/smenu/baseMenuUnit.png.simg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.game = game;
		menuPalette = new Palette("/data/icons/smenu/pal.bin");
		basePalette = new Palette("/data/icons/sbases/pal.bin");
		unitPalette = new Palette("/data/icons/sunits/pal.bin");
		for (int i=0; i<baseFileNames.length; i++) {
			baseSprites[i] = new RotatingSprite("/data/icons/sbases/" + baseFileNames[i] + ".png.simg");
		}
		for (int i=0; i<unitFileNames.length; i++) {
			unitSprites[i] = new RotatingSprite("/data/icons/sunits/" + unitFileNames[i] + ".simg");
		}
	}
	
	protected final void paint(Graphics g) {
		if (isShown()) {
			g.setFont(font);
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			// yp is the top of the icon column and yp2 the top of the right-hand panel, both
			// placed from the vertical centre; on a 320-pixel-high screen they are 105 and 68.
			int yp = height / 2 - 55;
			int yp2 = height / 2 - 92;
			// Exclusive end of the visible rows, four items from scrollOffset; for example, items
			// 2 to 5 when scrollOffset is 2.
			int minItemIndex = 4 + scrollOffset;
			int index = 0;
			int beginFrom = scrollOffset;
			baseIconsMenu.drawAll(g, menuPalette, 0, yp - 4, 0);
			
			// The unit-style panel frame is used only for a non-zero level, a non-repair selection
			// and a non-null unitGroups entry for that level; otherwise the plain base frame is
			// drawn.
			if ((source.level != 0) && (selectedIndex != 0) && BattleView.unitGroups[source.level] != null) {
				baseMenuUnit.drawAll(g, menuPalette, width - 107, yp2, 0);
			} else {
				baseMenu.drawAll(g, menuPalette, width - 107, yp2, 0);
			}
			
			// When three or fewer items remain from scrollOffset, the end drops to size - 1. With
			// four or fewer items in total, the whole list is drawn from item 0, which also covers
			// the zero or negative scrollOffset left by an upward wrap.
			if (4 >= itemList.size() - scrollOffset + 1)
				minItemIndex = itemList.size() - 1;
			if (4 >= itemList.size()) {
				minItemIndex = itemList.size();
				beginFrom = 0;
			}
			
			// index counts visible rows from 0, and each row starts one repair-icon height below
			// the previous one, whatever icon it shows.
			for (int n = beginFrom; n < minItemIndex; ++n) {
				
				Integer integer = (Integer) itemList.get(n);
				if (integer.intValue() == -100) {
					repairIcon.drawAt(g, 7, yp + 5 + repairIcon.getHeight()*index);
				} else {
				// A level-10 source shows the air icon on every non-repair row.
				if (source.getLevel() == 10) {
					airIcon.drawAt(g, 7, yp + 5 + repairIcon.getHeight()*index);
				} else {
			
					if (source.getLevel() == 0) {
						// The Integer item value is unboxed to index the icon table.
						g.drawImage(gameData.playerIcons.images[integer], 7, yp + 5 + repairIcon.getHeight()*index, 0);
					} else {
						
						try {
						g.drawImage(gameData.enemyIcons.images[integer], 7, yp + 5 + repairIcon.getHeight()*index, 0);
						} catch (Exception e) {
							System.out.println("Integer: " + integer + " LEngth:" + BattleView.unitGroups[4].length);
						}
					}
				}
				}
				index++;
			}
			
			// The repair entry describes the source building itself, looked up by its own level.
			if (selectedIndex == 0) {
				baseSprites[source.level].drawAll(g, basePalette, width - 96 - 5, yp2 + 5, 0);
				g.setColor(-1);
				
				// Each text is right-aligned by subtracting its width from a fixed right margin,
				// and the rows sit 66, 94, 132 and 166 pixels below yp2.
				g.drawString("Ремонт", width - 7 - g.getFont().stringWidth("Ремонт"), yp2 + 66, Graphics.LEFT | Graphics.TOP);
				
				g.drawString(Building.cost[source.level] + "", width - 7 - g.getFont().stringWidth(Building.cost[source.level] + ""), yp2 + 94, Graphics.LEFT | Graphics.TOP);
				
				g.drawString(Building.goldRate[source.level] + "", width - 7 - g.getFont().stringWidth(Building.goldRate[source.level] + ""), yp2 + 132, Graphics.LEFT | Graphics.TOP);
				
				g.drawString(Building.maxHealth[source.level] + "", width - 12 - g.getFont().stringWidth(Building.maxHealth[source.level] + ""), yp2 + 166, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				// Item values index baseNames and the Building tables for level 0, and unitNames
				// and the Soldier tables for levels 4 and 11.
				Integer i = (Integer) itemList.get(selectedIndex);	
				switch (source.level) {
				   case 0:
					   baseSprites[i.intValue()].drawAll(g, basePalette, width - 96 - 5, yp2 + 5, 0);
					   g.setColor(-1);
					   
					   g.drawString(baseNames[i.intValue()], width - 7 - g.getFont().stringWidth(baseNames[i.intValue()]), yp2 + 66, Graphics.LEFT | Graphics.TOP);
					   
					   g.drawString(Building.cost[i.intValue()] + "", width - 7 - g.getFont().stringWidth(Building.cost[i.intValue()] + ""), yp2 + 94, Graphics.LEFT | Graphics.TOP);
					   
					   g.drawString(Building.goldRate[i.intValue()] + "", width - 7 - g.getFont().stringWidth(Building.goldRate[i.intValue()] + ""), yp2 + 132, Graphics.LEFT | Graphics.TOP);
					   
					   g.drawString(Building.maxHealth[i.intValue()] + "", width - 12 - g.getFont().stringWidth(Building.maxHealth[i.intValue()] + ""), yp2 + 166, Graphics.LEFT | Graphics.TOP);
					   
					   break;
				   // Level 10 shows fixed figures instead of table lookups.
				   case 10:
					   carryallSprite.drawAll(g, unitPalette, width - 96- 5, yp2 + 5, 0);
					   g.setColor(-1);
					   
					   g.drawString("Носитель", width - 7 - g.getFont().stringWidth("Носитель"), yp2 + 66, Graphics.LEFT | Graphics.TOP);
					   
					   g.drawString(1000 + "", width - 7 - g.getFont().stringWidth(1000 + ""), yp2 + 94, Graphics.LEFT | Graphics.TOP);
					   
					   g.drawString(0 + "", width - 7 - g.getFont().stringWidth(0 + ""), yp2 + 132, Graphics.LEFT | Graphics.TOP);
					   
					   g.drawString(1000 + "", width - 12 - g.getFont().stringWidth(1000 + ""), yp2 + 166, Graphics.LEFT | Graphics.TOP);
					   break;
				   case 4:
				   case 11:
					   unitSprites[i.intValue()].drawAll(g, unitPalette, width - 96 - 5, yp2 + 5, 0);
					   g.setColor(-1);
					   
					   g.drawString(unitNames[i.intValue()], width - 7 - g.getFont().stringWidth(unitNames[i.intValue()]), yp2 + 66, Graphics.LEFT | Graphics.TOP);
					   
					   g.drawString(Soldier.cost[i.intValue()] + "", width - 7 - g.getFont().stringWidth(Soldier.cost[i.intValue()] + ""), yp2 + 94, Graphics.LEFT | Graphics.TOP);
					   
					   g.drawString(Soldier.damages[i.intValue()] + "", width - 7 - g.getFont().stringWidth(Soldier.damages[i.intValue()] + ""), yp2 + 132, Graphics.LEFT | Graphics.TOP);
					   
					   g.drawString(Soldier.maxHealth[i.intValue()] + "", width - 12 - g.getFont().stringWidth(Soldier.maxHealth[i.intValue()] + ""), yp2 + 166, Graphics.LEFT | Graphics.TOP);
					   break;
				}
			}
			
			g.setColor(0xff00);
			// The frame sits one pixel above the icon row it marks and is sized to the repair
			// icon.
			g.drawRect(7, yp + 4 + cursorRow*repairIcon.getHeight(), repairIcon.getWidth() , repairIcon.getHeight());
			
			g.setColor(-1);
			g.drawString("Выход", 0, height - g.getFont().getHeight() - 2, Graphics.LEFT | Graphics.TOP);
			
			try {
				Thread.sleep(1L);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the list: entry 0 is -100 (repair), then entries that depend on the level. Every
	 * selection sets itemList to null, so this must run again before the canvas is painted or gets
	 * keys. Scroll and cursor fields are not reset here.
	 */
	public final void setSource(Building sourceBuilding) {
		itemList = new GrowList();
		// The repair marker goes in at position 0, and the level-specific entries are appended
		// after it.
		itemList.insert(new Integer(-100) , 0);
		
		// Levels other than 0, 4, 10 and 11 leave only the repair entry.
		switch (sourceBuilding.level) {
		   case 0:
		      // Цикл заполнения контейнера доступными к покупке зданиями.
		      for (int i1 = 0; i1 < buildableIndices[sourceBuilding.getLevel()].length; ++i1) {
		         // Only buildings whose cost fits the owner's limit are listed; with a limit of
		         // 500, any row-0 index whose Building.cost exceeds 500 is left out.
		         if (Building.cost[buildableIndices[0][i1]] <= sourceBuilding.owner.limit) {
		            itemList.add(new Integer(buildableIndices[0][i1]));
		         }
		      }
		      break;
		   case 10:
		      // Level 10 offers a single -1 entry.
		      itemList.add(new Integer(-1));
		      break;
		   case 4:
			      // Цикл заполнения контейнера доступными к производству юнитами.
			      for (int i1 = 0; i1 < sourceBuilding.owner.availableBuildings.size(); ++i1) {
			         // Entries are copied unchanged from the owner's list, so they must be Integer
			         // values for the casts in paint and keyPressed to succeed.
			         itemList.add(sourceBuilding.owner.availableBuildings.get(i1));
			      }
			      break;
		   case 11:
			      for (int i1 = 0; i1 < sourceBuilding.owner.availableUnits.size(); ++i1) {
			         itemList.add(sourceBuilding.owner.availableUnits.get(i1));
			      }
			      break;
		}
		
		
		
		source = sourceBuilding;
	}

	public final void setGameData(BattleView data) {
		gameData = data;
	}

	/**
	 * Key code -6 calls backToMap and then continues into the default branch, so the same key
	 * still goes through the game-action switch and the repaint.
	 */
	public final void keyPressed(int keycode) {
		switch (keycode) {
		   case -6:
		      game.backToMap();
		   default:
		      // Game actions 8, 1 and 6 are the Canvas FIRE, UP and DOWN codes; any other action
		      // only repaints.
		      switch (getGameAction(keycode)) {
		         case 8:
		            // Confirming the repair entry stops the source building and returns to the
		            // map.
		            if (selectedIndex == 0) {
		               source.stop();
		               game.backToMap();
		               itemList = null;
		            } else {
		               Integer i = (Integer) itemList.get(selectedIndex);
		               // At level 0 the chosen building index goes to buildBase; at other levels
		               // the source starts construction of the item value and the game returns to
		               // the map.
		               if (source.level == 0) {
		                  game.buildBase(i);
		            	  itemList = null;
		               } else {
		            	  itemList = null;
		                  source.startConstruction(i.intValue());
		                  game.backToMap();
		               }
		            }
		            break;
		         case 1:
		            // At the top visible row the window scrolls up; elsewhere the cursor moves up
		            // instead.
		            if (selectedIndex == scrollOffset) {
		               --scrollOffset;
		            } else {
		            	  --cursorRow;
		            }

		            // Stepping above entry 0 wraps to the last entry. With 6 items this gives
		            // selectedIndex 5, scrollOffset 2 and cursorRow 3; with 4 or fewer, cursorRow
		            // is size - 1 and scrollOffset becomes zero or negative, which paint ignores.
		            if (--selectedIndex < 0) {
		               selectedIndex = itemList.size() - 1;
		               scrollOffset = itemList.size() - 4;
		               if (itemList.size() > 4) {
		            	  cursorRow = 3;
		               } else {
		                  cursorRow = itemList.size() - 1;
		                  selectedIndex = itemList.size() - 1;
		               }
		            }
		            break;
		         case 6:
		            if (itemList.size() != 0) {
		               // At the bottom visible row (scrollOffset + 3) the window scrolls down;
		               // stepping past the last entry resets all three fields to the top.
		               if (selectedIndex == 4 + scrollOffset - 1) {
		                  ++scrollOffset;
		               } else {
		            	  ++cursorRow;
		               }

		               if (++selectedIndex >= itemList.size()) {
		                  cursorRow = 0;
		                  selectedIndex = 0;
		                  scrollOffset = 0;
		               }
		            }
		      }

		      repaint();
		}
	}
}
