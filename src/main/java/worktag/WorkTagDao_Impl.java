/*
 * Reads the distinct tags stored for one work spec id through Room, using a pooled prepared query
 * and a cursor that is closed on every path.
 */
package worktag;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class WorkTagDao_Impl implements WorkTagDao {
    public final RoomDatabase database;

    public final WorkTagInsertAdapter insertionAdapter;

    public WorkTagDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new WorkTagInsertAdapter(database);
    }

    @Override
    public final List<String> getTagsForWorkSpecId(String id) {
        RoomSQLiteQuery statement =
                RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        // A null id is bound as SQL NULL, and since work_spec_id=NULL is never true in SQL, that
        // returns an empty list.
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, id);
        }
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(statement);
        try {
            // The list is presized to the cursor's row count.
            List<String> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            return result;
        } finally {
            // Closes the cursor and returns the statement to Room's pool even when reading throws.
            cursor.close();
            statement.release();
        }
    }
}
