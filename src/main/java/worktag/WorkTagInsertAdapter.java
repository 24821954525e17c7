/*
 * Binds WorkTag objects to Room's insert statement for the WorkTag table.
 */
package worktag;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class WorkTagInsertAdapter extends EntityInsertionAdapter {
    public WorkTagInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // OR IGNORE skips a row that breaks a uniqueness constraint instead of failing the insert.
        return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object value) {
        // Index 1 takes tag and index 2 takes work_spec_id, matching the column order in
        // createQuery; null fields are bound as NULL.
        WorkTag workTag = (WorkTag) value;
        if (workTag.tag == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, workTag.tag);
        }
        if (workTag.workSpecId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, workTag.workSpecId);
        }
    }
}
