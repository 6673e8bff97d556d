/*
 * Declares a single-method interface that receives a Record result.
 */
package unnamed;

public interface Callback {

	public abstract void onResult(Record record);
	
}
