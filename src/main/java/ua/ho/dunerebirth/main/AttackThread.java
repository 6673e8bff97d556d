/*
 * Turns the chosen houses and start points into a mission script and launches it on its own
 * thread. The script has one Init line, then an AddPlayer line for each slot whose house is not
 * -1, then a matching AddObject line at that slot's x and y. After that the game is started, the
 * map viewport goes to the base canvas and the display switches to the map canvas.
 */
package ua.ho.dunerebirth.main;

final class AttackThread extends Thread
{
    private final String mapName;
    private final int[] houses;
    private final int[] x;
    private final int[] y;
    private final DuneRebirth game;

    
    
    // ===========================================================
    // ===========================================================
    AttackThread(DuneRebirth game, String mapName, int[] houses, int[] x, int[] y)
    {
        this.game = game;
        this.mapName = mapName;
        this.houses = houses;
        this.x = x;
        this.y = y;
    }
    
    // ===========================================================
    // ===========================================================
    public final void run()
    {
        // Дальше происходит самое интересное, если поточнее, то мы
        // создаем текст сценария.
        //
        String res = "Init: Map:"+mapName+",MaxLevel:6,TypeMission:3;\n";
        // Player number for the next used slot after slot 0; -1 slots are skipped, so houses
        // {2,-1,5} give slot 2 Player:1.
        int cnt = 1;
        
        // Indexed by slot, so unused slots stay null and are filtered out again by the -1 test
        // when joining.
        String addPlayers[] = new String[houses.length];
        String addObjects[] = new String[houses.length];
        
        // Вначале создаем простейшие данные, абы сохранить
        // их в дальнейшем
        addPlayers[0] = "AddPlayer: House:"+houses[0]+",Money:2000,Ai:-1;\n";
        addObjects[0] = "AddObject: Type:0,Subtype:1,Player:"+(0)+",X:"+x[0]+",Y:"+y[0]+";\n";
        
        for (int i = 1; i < houses.length; i++)
        {
            if (houses[i]!=-1)
            {
                addPlayers[i] = "AddPlayer: House:"+houses[i]+",Money:2000,Ai:3;\n";
                addObjects[i] = "AddObject: Type:0,Subtype:1,Player:"+(cnt)+",X:"+x[i]+",Y:"+y[i]+";\n";
                cnt++;
            }
        }
        
        // Добавляем всех игроков, первые строки
        for (int i = 0; i < houses.length; i++)
            if (houses[i]!=-1)
                res = res.concat(addPlayers[i]);
        
        // Добавляем все точки на карту, вторые строки
        for (int i = 0; i < houses.length; i++)
            if (houses[i]!=-1)
                res = res.concat(addObjects[i]);
        
        DuneRebirth.getMapCanvas(game).loadMission(res, false);
        DuneRebirth.getMapCanvas(game).startGame();
        DuneRebirth.getBaseCanvas(game).setGameData(DuneRebirth.getMapCanvas(game).getViewport());
        
        try
        {
            Thread.sleep(2);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        
        DuneRebirth.getDisplay(game).setCurrent(DuneRebirth.getMapCanvas(game));
    }
}
