/*
 * An insertion-ordered object list over an array that grows by four slots when full. Removals
 * shift later items down one place, and clear only resets the count, leaving old references in the
 * array.
 */
package unnamed;

public final class GrowList {
    private Object[] items = new Object[10];
    private Object[] slot = new Object[1];
    int size = 0;

    public final void add(Object o) {
        if (this.size == this.items.length) {
            // Grows by four, so a full ten-slot array becomes fourteen.
            Object[] grown = new Object[this.size + 4];
            System.arraycopy(this.items, 0, grown, 0, this.items.length);
            this.items = grown;
        }

        this.items[this.size] = o;
        ++this.size;
    }

    public final void remove(Object o) {
        int loc = -1;

        for(int i = 0; i < this.size; ++i) {
            // Matches by identity rather than equals and stops at the first occurrence.
            if (o == this.items[i]) {
                loc = i;
                break;
            }
        }

        System.arraycopy(this.items, loc + 1, this.items, loc, this.size - 1 - loc);
        --this.size;
    }

    public final void removeAt(int loc) {
        // Shifts later items left one place; loc must lie in 0 to size-1.
        System.arraycopy(this.items, loc + 1, this.items, loc, this.size - 1 - loc);
        --this.size;
    }

    public final void clear() {
        this.size = 0;
    }    
    public final int size() {
        return this.size;
    }

    public final Object get(int loc) {  
        if(loc >= 0 && loc <= size) {
            System.arraycopy(items, loc, slot, 0, 1);
            return slot[0];
        }
        return null;
    }

    // the position argument is ignored; o always goes to the front
    public final void insert(Object o,int position) {
        // The new array has exactly size+1 slots, so the next add grows it again.
        Object[] newArr = new Object[size+1];
        System.arraycopy(items,0,newArr,0,0);
        newArr[0] = o;
        System.arraycopy(this.items,0,newArr,1,size);
        items = newArr;
        size++;
    }

}
