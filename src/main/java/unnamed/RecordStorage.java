package unnamed;

/**
 * One value per key, kept in record 1 of the record store named by the key.
 */
public class RecordStorage {

	/** Returns null when nothing was written under the key. */
	public static String read(String key) {
		RecordStoreHelper helper = new RecordStoreHelper();
		try {
			helper.open(key);
			String value = helper.hasRecord(1) ? helper.readString(1) : null;
			helper.close();
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	public static void write(String value, String key) {
		RecordStoreHelper helper = new RecordStoreHelper();
		try {
			helper.open(key);
			helper.writeString(1, value);
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
