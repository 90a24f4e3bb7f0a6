import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Saved progress and the Hall of Knights, kept in one record of a record store: read when created
 * and written on each change, so both survive a restart.
 */
public final class SaveData {
    /**
     * All data lives in record 1 of this store.
     */
    public static final String STORE = "SaveData";
    public static final int HALL_SIZE = 5;

    // Progress; level 1 with full gauges and no score is the fresh state, "nothing saved".
    public int level = 1;
    public int score;
    public int topGauge = 100;
    public int bottomGauge = 100;

    // The hall, highest score first; names and scores are count long.
    public int count;
    public String[] names = new String[0];
    public int[] scores = new int[0];

    public SaveData() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                // An empty store leaves the defaults above, which hasSave() reads as nothing
                // saved.
                if (store.getNumRecords() > 0) {
                    // Fields are read in exactly the order write() puts them; changing one side
                    // means changing both.
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    level = in.readInt();
                    score = in.readInt();
                    topGauge = in.readInt();
                    bottomGauge = in.readInt();
                    count = in.readInt();
                    // Any read failure lands in the catch below; fields read before it keep their
                    // new values.
                    names = new String[count];
                    scores = new int[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = in.readUTF();
                        scores[i] = in.readInt();
                    }
                }
            } finally {
                // Closed even when reading fails.
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("saved data not read\n" + e);
        }
    }

    public final boolean hasSave() {
        // Compared against the fresh state, so saving level 1, gauges 100 and score 0 counts as no
        // save.
        return level != 1 || topGauge != 100 || bottomGauge != 100 || score != 0;
    }

    public final void saveProgress(int level, int topGauge, int bottomGauge, int score) {
        this.level = level;
        this.topGauge = topGauge;
        this.bottomGauge = bottomGauge;
        this.score = score;
        write();
    }

    // A score earns a place while the hall has room, or when it beats the lowest entry.
    public final boolean isHighScore(int score) {
        // With count 0 the first test is true, so scores[-1] is never read. A full hall needs a
        // score strictly above the lowest: lowest 20 rejects 20 and takes 21.
        return count < HALL_SIZE || score > scores[count - 1];
    }

    public final void addEntry(int score, String name) {
        if (!isHighScore(score)) {
            return;
        }
        // The new entry goes below the entries of the same score.
        int at = count;
        // Steps up only past strictly lower scores; with {90, 50, 50} a new 50 gets index 3.
        while (at > 0 && scores[at - 1] < score) {
            at--;
        }
        // When full, n stays HALL_SIZE; since at is below n, j never reaches the old last entry
        // and it drops off.
        int n = Math.min(count + 1, HALL_SIZE);
        String[] newNames = new String[n];
        int[] newScores = new int[n];
        // j advances only on copied entries, so the entries after the new one move down by one.
        for (int i = 0, j = 0; i < n; i++) {
            if (i == at) {
                newNames[i] = name;
                newScores[i] = score;
            } else {
                newNames[i] = names[j];
                newScores[i] = scores[j++];
            }
        }
        count = n;
        names = newNames;
        scores = newScores;
        write();
    }

    private void write() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            out.writeInt(score);
            out.writeInt(topGauge);
            out.writeInt(bottomGauge);
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                // The first write adds the record, which a new store numbers 1; later writes
                // overwrite record 1.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // Failures are only printed; the fields in memory keep the new values.
            System.out.println("saved data not written\n" + e);
        }
    }
}
