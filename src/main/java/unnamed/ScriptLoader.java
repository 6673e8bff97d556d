/*
 * Parses a script of semicolon-separated commands into timed triggers and later fires them by
 * time. The constructor keeps drawMessage commands as Record triggers and unhide commands as
 * RevealEvent triggers; addObject arguments are split but produce no trigger. triggerEvents sends
 * due Records to messageSink, marks reveal rectangles on layer 0 of the map from mapHolder, and
 * removes each trigger it fires.
 */
package unnamed;

public final class ScriptLoader {

    private static String[] commandPrefixes = {"drawMessage(", "addObject(", "unhide("};
    public Callback messageSink;
    public GameState mapHolder;
    private GrowList triggers;
    private String script;

    public ScriptLoader(String script) {
        this.script = script;
        this.triggers = new GrowList();
        PageSplitter splitter = new PageSplitter(this.script, ";");
        splitter.split();
        String[] lines = splitter.getLines();
        // Each command is read as a prefix, comma-separated arguments and one closing character,
        // which substring drops. A non-numeric number argument makes Integer.parseInt throw
        // NumberFormatException out of the constructor.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(commandPrefixes[0])) {
                String arg = lines[i].substring(commandPrefixes[0].length(), lines[i].length() - 1);
                splitter = new PageSplitter(arg, ",");
                splitter.split();
                // drawMessage arguments are int, text, int, int, passed in Record constructor
                // order.
                triggers.add(new Record(Integer.parseInt(splitter.getLines()[0]), splitter.getLines()[1], Integer.parseInt(splitter.getLines()[2]), Integer.parseInt(splitter.getLines()[3])));
            }
            if (lines[i].startsWith(commandPrefixes[1])) {
                String arg = lines[i].substring(commandPrefixes[1].length(), lines[i].length() - 1);
                splitter = new PageSplitter(arg, ",");
                splitter.split();
            }
            if (lines[i].startsWith(commandPrefixes[2])) {
                String arg = lines[i].substring(commandPrefixes[2].length(), lines[i].length() - 1);

                splitter = new PageSplitter(arg, ",");
                splitter.split();
                // Five int fields, read as the constructor order of RevealEvent.
                triggers.add(new RevealEvent(Integer.parseInt(splitter.getLines()[0]), Integer.parseInt(splitter.getLines()[1]), Integer.parseInt(splitter.getLines()[2]), Integer.parseInt(splitter.getLines()[3]), Integer.parseInt(splitter.getLines()[4])));
            }
        }
    }

    /**
     * messageSink and mapHolder must be set first. Each trigger fires once, when i equals its time,
     * and is then removed.
     */
    public final void triggerEvents(int i) {
        for (int j = 0; j < triggers.size(); j++) {
            Bounded trigger = (Bounded) triggers.get(j);
            if (i != trigger.getTriggerTime()) {
                continue;
            }
            // Each removal shifts the later triggers down, so j steps back to read the next one.
            if (trigger instanceof Record) {
                triggers.remove(trigger);
                j--;
                messageSink.onResult((Record) trigger);
            }
            if (trigger instanceof RevealEvent) {
                triggers.remove(trigger);
                j--;
                RevealEvent reveal = (RevealEvent) trigger;
                // Columns run from originX for sizeY cells and rows from originY for sizeX cells.
                // Origin (4, 6) with sizeY 2 and sizeX 3 marks x 4 to 5 and y 6 to 8. markLayer
                // skips cells outside the map, and the map's layers must already be allocated.
                final int l = reveal.originX + reveal.sizeY;
                final int b = reveal.originY + reveal.sizeX;
                for (int k = reveal.originX; k < l; k++) {
                    for (int i1 = reveal.originY; i1 < b; i1++) {
                        mapHolder.getMap().markLayer(k, i1, 0);
                    }
                }
                
            }
        }
    }
}
