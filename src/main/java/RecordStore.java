/**
 * The game's one record store. Indexes count from 0: index 0 is the RMS record with id 1.
 */
public final class RecordStore
{
    /**
     * Handle shared by every method here; openStore must run first, since the other methods use it
     * without a check.
     */
    private static javax.microedition.rms.RecordStore store;

    public static final void openStore() throws Exception
    {
        store = javax.microedition.rms.RecordStore.openRecordStore("progress", true);
    }

    public static final int recordCount() throws Exception
    {
        return store.getNumRecords();
    }

    public static final void addRecord(byte[] data) throws Exception
    {
        store.addRecord(data, 0, data.length);
    }

    /**
     * Shifts the index by one, so index 0 rewrites record id 1; RMS setRecord does not create
     * records, so the record must already exist.
     */
    public static final void setRecord(int index, byte[] data) throws Exception
    {
        store.setRecord(index + 1, data, 0, data.length);
    }

    public static final byte[] getRecord(int index) throws Exception
    {
        return store.getRecord(index + 1);
    }
}
