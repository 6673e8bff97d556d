/*
 * Growable array list that compares items by identity; Bot reads size and items directly. add
 * grows the array when full, remove and removeAt shift later items down, get copies through a
 * one-slot buffer, and insert rebuilds the array one larger with the new item first.
 */
package unnamed;

public final class ObjectList {
	Object[] items;
	private Object[] singleBuffer;
	int size;
	
	public ObjectList() {
		items = new Object[10];
		singleBuffer = new Object[1];
		size = 0;
	}

	public final void add(Object item) {
		if(size == items.length) {
			// Grows by only four slots each time, e.g. 10 to 14 to 18.
			Object[] newItems = new Object[size+4];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}
		items[size] = item;
		size++;
	}
	
	public final void remove(Object item) {
		int idx = -1;
		for(int i=0; i<size; i++) {
			if(item == items[i]) {
				idx = i;
				break;
			}
		}
		System.arraycopy(items, idx+1, items, idx, size-1-idx);
		size--;
	}
	
	public final void removeAt(int index) {
		System.arraycopy(items, index+1, items, index, size-1-index);
		size--;
	}
	
	public final void clear() {
		size = 0;
	}
	
	public final int size() {
		return size;
	}
	
	public final Object get(int index) {
		if(0 <= index && index <= size) {
			System.arraycopy(items, index, singleBuffer, 0, 1);
			return singleBuffer[0];
		} else {
			return null;
		}
	}
	
	// always inserts at the front; the index is not used
	public final void insert(Object o, int index) {
		Object[] newItems = new Object[size+1];
		System.arraycopy(items, 0, newItems, 0, 0);
		newItems[0] = o;
		System.arraycopy(items, 0, newItems, 1, size);
		items = newItems;
		size++;
	}
}
