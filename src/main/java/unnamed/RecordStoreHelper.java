package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Strings kept by record id in one record store at a time.
 */
public class RecordStoreHelper {
	private RecordStore store;

	public void open(String name) throws RecordStoreException {
		store = RecordStore.openRecordStore(name, true);
	}

	public boolean hasRecord(int id) throws RecordStoreException {
		return id < store.getNextRecordID();
	}

	public String readString(int id) throws RecordStoreException {
		return new String(store.getRecord(id));
	}

	/** Adds empty records until id exists, then sets it. */
	public void writeString(int id, String value) throws RecordStoreException {
		while (!hasRecord(id))
			store.addRecord(null, 0, 0);
		byte[] data = value.getBytes();
		store.setRecord(id, data, 0, data.length);
	}

	public void close() throws RecordStoreException {
		store.closeRecordStore();
	}
}
