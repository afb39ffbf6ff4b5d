import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved settings: one record of int slots. Slot 21 is the sound: 0 music only, 1 music and
 * effects, 2 off.
 */
public final class SettingsStore {
    private static final int SLOTS = 32;

    public final int[] loadValues() {
        int[] values = new int[SLOTS];
        try {
            RecordStore rs = RecordStore.openRecordStore("settings", true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < SLOTS; i++) {
                    values[i] = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // no settings yet, or unreadable: the defaults stand
        }
        return values;
    }

    public final void saveValues(int[] values) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < SLOTS; i++) {
                out.writeInt(values[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("settings", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // a full or missing store leaves the settings unsaved
        }
    }
}
