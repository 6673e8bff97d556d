/*
 * Data holder for a key, a name and a value that prints its constructor arguments.
 */
package unnamed;

public final class Record implements Bounded{
    public int key;
    public String name;
    public int value;

    /**
     * index is printed but not stored; key backs getTriggerTime.
     */
    public Record(int key, String name, int index, int value) {
        this.key = key;
        this.name = name;
        this.value = value;
        // Prints the four arguments separated by spaces, e.g. "5 intro 2 10".
        System.out.println(key + " " + name + " " + index + " " + value);
    }

    public final int getTriggerTime() {
        return key;
    }
}
