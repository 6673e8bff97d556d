/*
 * Draws and drives a cursor over a grid of 24-pixel cells, the selection of map items, and a build
 * menu that shows four rows at a time. The move methods change either the cursor's on-screen
 * offset (scrollX/scrollY) or the first visible cell (viewX/viewY), so the cursor's screen
 * position stays at (cursor minus view) times 24. An integer state picks the mode. setState fills
 * menuList for state 5 from the level of the first item in unitList, and paint reads state to draw
 * the menu, the selected items with their icons and bars, the area frame and the cursor. Paint can
 * also change state: it removes dead items and falls back to 4 or 0, and it switches to 6 when a
 * selected item belongs to another player.
 */
package ua.ho.dunerebirth.main;

import javax.microedition.lcdui.Graphics;

import unnamed.Building;
import unnamed.Cell;
import unnamed.GameTables;
import unnamed.GrowList;
import unnamed.ImageSprite;
import unnamed.Player;
import unnamed.Soldier;

public final class BattleView
{
  /**
   * Map size in cells; the move methods keep the cursor within 0..cols-1 and 0..rows-1.
   */
  private int          cols;
  private int          rows;
  
  /**
   * Cursor position in map cells, not pixels.
   */
  int                  cursorX;
  int                  cursorY;
  /**
   * Cell where an area selection started; it is set on entering state 2, and paint uses it for the
   * frame.
   */
  int                  anchorX;
  int                  anchorY;
  
  int                  screenWidth;
  int                  screenHeight;
  
  /**
   * Map cell shown at the screen's top-left corner.
   */
  int                  viewX;
  int                  viewY;
  /**
   * Cursor's pixel offset from the screen's left and top edges, in steps of 24; it changes until
   * the cursor reaches an edge, after which viewX or viewY scrolls instead.
   */
  int                  scrollX;
  int                  scrollY;
  
  /**
   * Mode 0..6, also used as an index into arrowDirs; 5 is the build menu, 2 is area selection, and
   * 1, 4 and 6 draw the selected items.
   */
  int                  state;

  /**
   * Highlighted row among the four visible rows; menuOffset is the list index of the top visible
   * row, so selectedIndex normally equals menuOffset plus menuRow.
   */
  private int          menuRow;
  int                  selectedIndex;
  private int          menuOffset;
  
  /**
   * Selected map items, cast to Cell; setState and paint read the first item's level to choose the
   * menu.
   */
  GrowList             unitList;
  GrowList             menuList;
  /**
   * Backing list for the level-10 menu; menuList aliases it, so clearing menuList on leaving state
   * 5 also empties it.
   */
  private GrowList     buildList;

  private ImageLoader     cursorImages;
  
  public ImageLoader  playerIcons;
  public ImageLoader  enemyIcons;
  private ImageLoader specialIcons;
  
  /**
   * Only its width and height are used, as the build menu's row height and highlight size.
   */
  private ImageSprite menuPanel;
  private ImageSprite airIcon;

  private Player      player;
  
  private static String[] cursorPaths =
  {
      "/data/cursors/cursor.png", 
      "/data/cursors/move.png",
      "/data/interface/menu.png" 
  },
  playerIconPaths =
  {
      "/data/icons/icon_1_0.png", 
      "/data/icons/icon_1_10.png",
      "/data/icons/icon_1_1.png",
      "/data/icons/icon_1_2.png",
      "/data/icons/icon_1_4.png",
      "/data/icons/icon_1_9.png",
      "/data/icons/icon_1_7.png",
      "/data/icons/icon_1_6.png",
      "/data/icons/icon_1_11.png",
      "/data/icons/icon_1_8.png",
      "/data/icons/icon_1_12.png",
      "/data/icons/icon_1_5.png" 
  },
  enemyIconPaths =
  {
      "/data/icons/icon_0_3.png",
      "/data/icons/icon_0_1.png",
      "/data/icons/icon_0_2.png",
      "/data/icons/icon_0_0.png",
      "/data/icons/icon_0_4.png",
      "/data/icons/icon_0_5.png",
      "/data/icons/icon_0_8.png",
      "/data/icons/icon_0_7.png",
      "/data/icons/icon_0_6.png",
      "/data/icons/icon_0_12.png",
      "/data/icons/icon_0_9.png",
      "/data/icons/icon_0_11.png",
      "/data/icons/icon_0_13.png" 
  },
  specialIconPaths =
  {
      "/data/icons/icon_deathhand.png",
      "/data/icons/icon_deathhand.png", 
      "/data/icons/icon_0_9.png" 
  };

  /**
   * Indexed by item level; null means that level offers no build list.
   */
  public static final int[][] unitGroups = 
  {
      {1,2,3,6,11,5,4,7,8,9,10} ,
      null,
      null,
      null,
      {5,4,2,1,3,0},
      null,
      null,
      null,
      null,
      null,
      {1},
      {8,9}      
  };
  
  /**
   * Holds the same values as unitGroups, but this is the table that setState and paint read; its
   * level-0 row supplies the entries of the first menu.
   */
  public static final int[][] unitGroupsCopy = 
  {
    {1,2,3, 6,11 ,5,4, 7,8,9, 10},
    null,
    null,
    null,
    {5,4, 2,1,3,0},
    null,
    null,
    null,
    null,
    null, 
    {1},
    {8,9}
  };
  /**
   * Indexed by state, this gives the cursorImages entry that paint draws as the cursor; -1 (states
   * 3 and 5) draws none.
   */
  private static int[]        arrowDirs =
  {
    0,1,0,-1,0,-1,0
  };
  
 

  /**
   * An exception while loading images is printed and swallowed, which leaves the fields assigned
   * after that step null.
   */
  public BattleView(int width, int height, int cols, int rows, Player pl)
  {
    try
    {
      player = pl;
      buildList = new GrowList();
      unitList = new GrowList();
      menuList = new GrowList();
      
      screenWidth = width;
      screenHeight = height;
      this.cols = cols;
      this.rows = rows;
      
      cursorImages = new ImageLoader(cursorPaths);
      cursorImages.loadImages();
      
      playerIcons = new ImageLoader(playerIconPaths);
      enemyIcons = new ImageLoader(enemyIconPaths);
      specialIcons = new ImageLoader(specialIconPaths);
        
      enemyIcons.loadImages();
      playerIcons.loadImages();
      specialIcons.loadImages();
      
      menuPanel = new ImageSprite("/data/icons/icon_repair.png");
      airIcon = new ImageSprite("/data/icons/icon_air.png");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  

  /**
   * Resets a negative view origin to 0 and sets the cursor's screen offset to match its map column
   * or row at that origin.
   */
  public final void clampView()
  {
    if (viewX<0)
    {
      viewX=0;
      scrollX=cursorX*24;
    }
    
    if (viewY<0)
    {
      viewY=0;
      scrollY=cursorY*24;
    }
  }
  
  public final void moveLeft()
  {
    switch (state)
    {
      // map cursor states
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 6:
        if (cursorX>0)
        {
          // At the left screen edge the view scrolls instead of the offset, which keeps the cursor
          // on screen.
          if (scrollX-24<0) viewX--; 
          else scrollX-=24;
          
          cursorX--;
        }
        break;
      // build menu
      case 5:
        break;
    }
    
  }

  public final void moveRight()
  {
    switch (state)
    {
      // map cursor states
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 6:
        if (cursorX<cols-1)
        {
          // The offset grows only while one more whole cell fits: with width 240 and scrollX 192,
          // 192+48 is not over 240, so scrollX becomes 216; from 216 the next step scrolls viewX
          // instead.
          if (scrollX+24*2>screenWidth) viewX++; 
          else scrollX+=24;
          
          cursorX++;
        }
        break;
      // build menu
      case 5:
        break;
    }
  }

  public final void moveUp()
  {
    switch (state)
    {
      // map cursor states
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 6:
        if (cursorY>0)
        {
          if (scrollY-24<0) viewY--; else scrollY-=24;
          cursorY--;
        }
        break;
      // build menu
      case 5:
        if (menuList.size()==0) break;
        // On the top visible row the window scrolls up by one; otherwise the highlight moves up
        // inside it.
        if (selectedIndex == menuOffset) menuOffset-=1;
        else menuRow--;
        
        selectedIndex--;
        
        // Moving up from the first entry wraps to the last; with 6 entries this gives
        // selectedIndex 5, menuOffset 2 and menuRow 3. With 4 or fewer entries menuOffset can be
        // negative, but paint then draws from 0.
        if (selectedIndex<0)
        {
          selectedIndex = menuList.size()-1;
          menuOffset = menuList.size()-4;
          if (menuList.size()<=4) {menuRow = menuList.size()-1; selectedIndex = menuList.size()-1;}
          else menuRow = 3;
        }
        
        break;
    }
  }

  public final void moveDown()
  {
    switch (state)
    {
      // map cursor states
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 6:
        if (cursorY<rows-1)
        {
          if (scrollY+24*2>screenHeight) viewY++; else scrollY+=24;
          cursorY++;
        }
        break;
      // build menu
      case 5:
        if (menuList.size()==0) break;
        // On the bottom visible row (menuOffset+3) the window scrolls down; moving past the last
        // entry resets everything to the top.
        if (selectedIndex == 4+menuOffset-1) menuOffset+=1;
        else menuRow++;
        selectedIndex++;
       
        if (selectedIndex>=menuList.size())
          {menuRow = 0; selectedIndex = 0; menuOffset = 0;}
        break;
    }
  }

 
  public final void setState(int s)
  {
    state=s;
    
    // area selection starts at the current cursor
    if (state==2)
    { 
      anchorX = cursorX;
      anchorY = cursorY;
    }
    
    // build menu
    if (state==5)
    {
      menuOffset = 0;
      // The build menu depends on the first selected item, so unitList must not be empty here.
      // Level 0 lists group 0 filtered to the player's era.
      if (getItem(0).getLevel()==0) 
      {
        menuList = new GrowList();
        for (int i=0; i<BattleView.unitGroupsCopy[getItem(0).getLevel()].length; i++)
          if (Building.requiredEras[BattleView.unitGroupsCopy[0][i]] <= player.era)
            menuList.add(new Integer(unitGroupsCopy[0][i]));
      }
      // Level 4 opens no menu when player.counts[6] is 0: the state falls back to 0, and the
      // return skips the resets of selectedIndex and menuRow below.
      if (getItem(0).getLevel()==4) 
      {
        if (player.counts[6]==0) {state=0; return;}
        
        // menuList is a copy of the player's list, so the clear() on leaving state 5 keeps the
        // player's own list.
        menuList = new GrowList();
        for (int i=0; i<player.availableBuildings.size(); i++) menuList.add(player.availableBuildings.get(i));
      }
      if (getItem(0).getLevel()==11)
      {
        menuList = new GrowList();
        for (int i=0; i<player.availableUnits.size(); i++) menuList.add(player.availableUnits.get(i));
      }
      
      // Each entry appends one 0 to buildList. Because leaving state 5 clears it through menuList,
      // the menu normally holds that single entry, and paint draws it as the air icon.
      if (getItem(0).getLevel()==10) {buildList.add(new Integer(0)); menuList = buildList;}
      
    }
    else menuList.clear();
    
    selectedIndex = 0;
    menuRow = 0;
  }
  
  public final Cell getItem(int index)
  {
    // Callers in this class always pass 0, so unitList must hold at least one item when
    // setState(5) or the menu paint runs.
    return (Cell)unitList.get(index);
  }
  
  public final void paint(Graphics g)
  {
    
    // build menu
    if (state==5)
    {
      // Number of menu rows visible at once; moveUp and moveDown use the same 4.
      final int HEIGHT = 4;
      
      // Levels without a unit group have no build menu, so drawing falls back to state 4.
      if (unitGroupsCopy[getItem(0).getLevel()]==null) 
      {
        state=4;      
      }
      else 
      {
        // Centres the menu background image on the screen.
        final int MENU_X = screenWidth/2-cursorImages.images[2].getWidth()/2;
        final int MENU_Y = screenHeight/2-cursorImages.images[2].getHeight()/2;
        g.drawImage(cursorImages.images[2], MENU_X, MENU_Y, 0);
        
        int from=menuOffset;
        int to=menuOffset+HEIGHT;
        int n=0;
        
        if (HEIGHT>=menuList.size()-menuOffset+1) to = menuList.size()-1;
        // When the whole list fits in four rows, it is drawn from index 0, so a negative
        // menuOffset left by a wrap has no effect.
        if (HEIGHT>=menuList.size()) {to = menuList.size(); from = 0;}
        // n counts the rows drawn; each row sits one menuPanel height below the previous one,
        // starting 5 pixels below the panel's top.
        for (int i=from; i<to; i++, n++)
        {
          Integer k = (Integer)menuList.get(i);
          if (getItem(0).getLevel()==10)
            airIcon.drawAt(g, MENU_X+4, MENU_Y+5+menuPanel.getHeight()*n);
          else if (getItem(0).getLevel()==0)
            g.drawImage(playerIcons.images[k], MENU_X+4, MENU_Y+5+menuPanel.getHeight()*n, 0);
          else
            try
            {
              g.drawImage(enemyIcons.images[k], MENU_X+4, MENU_Y+5+menuPanel.getHeight()*n, 0);
            }
            catch(Exception e)
            {
              // An entry with no matching enemyIcons image is reported and skipped rather than
              // ending the paint.
              System.out.println("Integer: "+k.intValue()+" LEngth:"+unitGroups[4].length);
            }
        }
        
        
        g.setColor(0x0000ff00); //green
        // The highlight follows menuRow, the row on screen, not the list index.
        g.drawRect(MENU_X+4, MENU_Y+4+menuRow*menuPanel.getHeight(), menuPanel.getWidth(), menuPanel.getHeight());
      }
    }
    
    if (state==1 || state==4 || state==6)
    {
      for (int i=0; i<unitList.size(); i++)
      {
          
        Cell item = (Cell)unitList.get(i);
        // Dead items are removed here; i-- revisits the index that now holds the next item, and an
        // emptied list returns the view to state 0.
        if (item.health<=0) 
        { 
          unitList.remove(item); 
          i--;
          if (unitList.size()==0) state=0;
          continue;
        }
        // Any selected item not owned by the player switches the mode to 6.
        if (item.getOwner()!=player) {g.setColor(0x00ff0000); state = 6;} //red
        else g.setColor(0x0000ff00);
        // The frame spans the item's width by height cells relative to the view, minus one pixel.
        g.drawRect((item.getPosition().getColumn()-viewX)*24, (item.getPosition().getRow()-viewY)*24, 24*item.width-1, 24*item.height - 1);
        
        // рисуем иконки
        
        if (item.getType()==1)
          g.drawImage(playerIcons.images[item.getLevel()], screenWidth - playerIcons.images[0].getWidth(), 20, 0);
        
        // Type 0 icons stack down the right edge 30 pixels apart by list index, while type 1 icons
        // are always drawn at y 20.
        if (item.getType()==0)
          g.drawImage(enemyIcons.images[item.getLevel()], screenWidth - enemyIcons.images[0].getWidth(), 20+i*30, 0);
        
        if (item.getType() == 3)
          airIcon.drawAt(g, screenWidth - enemyIcons.images[0].getWidth(), 20+i*30);
      
        // рисуем здоровье
        final int healthBar = (int)(item.health/item.getMaxHealth()*32.0f);
        if (healthBar>18) g.setColor(0x0000ff00); //green
        else if (healthBar<=18 && healthBar>7) g.setColor(0x00ffff00); //yellow
        else if (healthBar<=7) g.setColor(0x00ff0000); //red
        g.fillRect(screenWidth - enemyIcons.images[0].getWidth(), 22+enemyIcons.images[0].getHeight()+i*30, healthBar, 3);
      //рисуем резерф
        if (item.getType()==1)
        {
          final Building b = (Building)item;
          // A building in kind 3 or 6 shows its construction's icon and health, scaled by
          // Soldier.maxHealth for that level, in blue below its own bar.
          if (b.getState().kind==3 || b.getState().kind==6)
          {
            final int rHealth = (int)(b.construction.health/Soldier.maxHealth[b.construction.getLevel()]*32.0f);
            
            g.setColor(0, 0, 255);

            g.drawImage(enemyIcons.images[b.construction.getLevel()], screenWidth - (enemyIcons.images[0].getWidth()), 26+enemyIcons.images[0].getHeight(), 0);
            g.fillRect(screenWidth - enemyIcons.images[0].getWidth(), 26+enemyIcons.images[0].getHeight()+26, rHealth, 3);
          }
          
          if (b.getLevel()==9)
          {
            // The float cast keeps bonus over the limit for the owner's kind from using integer
            // division; the bar fills as the bonus nears that limit.
            final int tHealth = (int)((float)b.getOwner().bonus/GameTables.limits[b.getOwner().kind]*32.0f);
                        
            g.setColor(0, 0, 255);
            g.drawImage(specialIcons.images[GameTables.kinds[b.getOwner().kind]], screenWidth - (specialIcons.images[0].getWidth()), 26+specialIcons.images[0].getHeight(), 0);
            g.fillRect(screenWidth - specialIcons.images[0].getWidth(), 26+specialIcons.images[0].getHeight()+26, tHealth, 3);
          }
        }
      //рисуем stage
        if (item.getType()==0 && item.getLevel()==2)
        {
          Soldier s = (Soldier)item;
          // Capture progress is scaled against 1000, so 500 gives a 16-pixel bar.
          final int healthBar1 = (int)(s.captureProgress/1000f*32.0f);
            
          g.setColor(222, 148, 0);
          g.fillRect(screenWidth - enemyIcons.images[0].getWidth(), 26+enemyIcons.images[0].getHeight()+i*30, healthBar1, 3);
        }
      // owner's stock bar
        if (item.getType()==1 && (item.getLevel()==3 || item.getLevel()==5))
        {
          Building b = (Building)item;
          // Stock bar is the owner's limit over budget, scaled to 32 pixels, and sits 4 pixels
          // below the health bar of the same row.
          final int healthBar1 = (int)((float)b.getOwner().limit/b.getOwner().budget*32.0f);
            
          g.setColor(222, 148, 0);
          g.fillRect(screenWidth - enemyIcons.images[0].getWidth(), 26+enemyIcons.images[0].getHeight()+i*30, healthBar1, 3);
        }
        // owner's supply bar
        if (item.getType()==1 && item.getLevel()==2)
        {
          Building b = (Building)item;
          // Reserve is measured against counts[2] times Building.goldRate[2].
          final int healthBar1 = (int)(b.getOwner().reserve/((float)b.getOwner().counts[2]*Building.goldRate[2])*32.0f);
            
          g.setColor(0, 0, 255);
          g.fillRect(screenWidth - enemyIcons.images[0].getWidth(), 26+enemyIcons.images[0].getHeight()+i*30, healthBar1, 3);
        }
      }
    }
    
    // selection frame
    if (state==2)
    {
      // The colour is saved and then restored after the white frame.
      final int color = g.getColor();
      g.setColor(0x00ffffff);
      
      // Four lines run from the anchor cell's near edges to the cursor cell's far edges, so the
      // frame includes both cells.
      g.drawLine((anchorX - viewX)*24, (anchorY - viewY)*24, (anchorX - viewX)*24, (cursorY - viewY)*24 + 24 - 1);
      g.drawLine((anchorX - viewX)*24, (anchorY - viewY)*24, (cursorX - viewX)*24 + 24 - 1, (anchorY - viewY)*24);
      g.drawLine((cursorX - viewX)*24 + 24 - 1, (anchorY - viewY)*24, (cursorX - viewX)*24 + 24 - 1, (cursorY - viewY)*24 + 24 - 1);
      g.drawLine((anchorX - viewX)*24, (cursorY - viewY)*24 + 24 - 1, (cursorX - viewX)*24 + 24 - 1, (cursorY - viewY)*24 + 24 - 1);
      g.setColor(color);
    }
    
    if (arrowDirs[state]!=-1)
    {
      // The cursor is drawn at its map cell minus the view origin, times 24.
      g.drawImage(cursorImages.images[arrowDirs[state]], cursorX*24-viewX*24, cursorY*24-viewY*24, 0);
    }
  }
 
  public final void setUnits(GrowList list)
  {
    // Items are copied over and the caller's list is then cleared, so after the call the selection
    // is held only in unitList.
    unitList.clear();
    
    for (int i=0; i<list.size(); i++) unitList.add(list.get(i));
    
    list.clear();
  }
  
  public final void clearUnits()
  {
    unitList.clear();
  }
}
