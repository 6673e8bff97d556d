/*
 * Keeps campaign progress in the record store named save as one record of two ints: house id, then
 * mission index. Each method opens the store, creating it when missing, and closes it in finally.
 */
package ua.ho.dunerebirth.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

	RecordStore store;

	// Replaces the last record with the house id and mission index.
	public final void store(final int houseId, final int missionIndex) {
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(os);
		try {
			store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() != 0) {
				// The newest record has id getNextRecordID() - 1; deleting it before adding keeps
				// a single record as long as this method is the only writer.
				store.deleteRecord(store.getNextRecordID() - 1);
			}
			dos.writeInt(houseId);
			dos.writeInt(missionIndex);
			store.addRecord(os.toByteArray(), 0, os.size());
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			close();
		}
	}

	public final int[] loadSave() {
		final int[] result = new int[2];
		try {
			store = RecordStore.openRecordStore("save", true);
			// With no record, getRecord throws and the result stays {0, 0}; DuneRebirth calls this
			// only after hasSave.
			DataInputStream inputStream = new DataInputStream(
					new ByteArrayInputStream(store.getRecord(store
							.getNextRecordID() - 1)));
			result[0] = inputStream.readInt();
			result[1] = inputStream.readInt();
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			close();
		}
		return result;
	}

	public final boolean hasSave() {
		try {
			store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() > 0) {
				System.out.println(store.getNumRecords());
				return true;
			}
			return false;
		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		} finally {
			close();
		}
	}

	// Each open above is matched by one close, so the store is not left open.
	private void close() {
		try {
			// Any exception here is swallowed, including one from a null store when no open has
			// succeeded, so callers see none.
			store.closeRecordStore();
		} catch (Exception exc) {
		}
	}

}
