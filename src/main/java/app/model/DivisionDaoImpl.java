/*
 * Implements DivisionDao over a Room database table named Division, using prepared statements and
 * cursors directly. Each write runs inside a database transaction and is committed only if no
 * exception occurs. observeByDns returns LiveData that reruns its query whenever the division
 * table is invalidated. get runs its query once and returns the first matching row or null. Cursor
 * rows become Division objects column by column, and SQL NULL is kept as a Java null.
 */
package app.model;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class DivisionDaoImpl implements DivisionDao {
    private final RoomDatabase database;
    /**
     * Built once in the constructor and reused for every insert, delete and deleteAll.
     */
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public DivisionDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert whose row conflicts with an existing one on a unique
                // key overwrite the stored row instead of failing.
                return "INSERT OR REPLACE INTO `Division` (`floor`,`id`,`name`,`dns`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Object value) {
                // Room calls this untyped overload, and the cast means passing anything other than
                // a Division throws ClassCastException.
                bind(statement, (Division)value);
            }

            public void bind(final SupportSQLiteStatement statement, final Division division) {
                // Placeholders are 1-based and follow the column order in the INSERT: floor is 1,
                // id 2, name 3 and dns 4. A null field is bound as SQL NULL rather than unboxed.
                if (division.getFloor() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, division.getFloor());
                }
                if (division.getId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, division.getId());
                }
                if (division.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, division.getName());
                }
                if (division.getDns() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, division.getDns());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Division` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Object value) {
                bind(statement, (Division)value);
            }

            public void bind(final SupportSQLiteStatement statement, final Division division) {
                // A null id binds NULL, and `id = NULL` is never true in SQL, so such a delete
                // removes no row.
                if (division.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, division.getId());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Deletes unconditionally, clearing every division whatever its dns.
                return "DELETE FROM division";
            }
        };
    }

    /**
     * No type converters are listed, because every column maps to an integer or a string.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public LiveData observeByDns(final String dns) {
        // acquire takes a pooled query sized for one argument.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM division WHERE dns = ? ", 1);
        // A null dns binds NULL, and `dns = NULL` matches nothing, so observing a null dns yields
        // an empty list rather than the divisions that have no dns.
        if (dns == null) {
            query.bindNull(1);
        }
        else {
            query.bindString(1, dns);
        }
        // The array names the watched tables, so any change to division reruns call and pushes a
        // fresh list. false means the query does not run inside a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[] { "division" }, false, new Callable() {
            @Override
            public List call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // Indices are looked up by name on each run, so the column order of SELECT *
                    // does not matter, and a missing column throws.
                    final int floorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "floor");
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    final int dnsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dns");
                    final ArrayList list = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Integer floor;
                        // isNull is checked first so that a SQL NULL stays null instead of being
                        // read as a number.
                        if (cursor.isNull(floorIndex)) {
                            floor = null;
                        }
                        else {
                            floor = cursor.getInt(floorIndex);
                        }
                        Integer id;
                        if (cursor.isNull(idIndex)) {
                            id = null;
                        }
                        else {
                            id = cursor.getInt(idIndex);
                        }
                        String string;
                        if (cursor.isNull(nameIndex)) {
                            string = null;
                        }
                        else {
                            string = cursor.getString(nameIndex);
                        }
                        String string2;
                        if (cursor.isNull(dnsIndex)) {
                            string2 = null;
                        }
                        else {
                            string2 = cursor.getString(dnsIndex);
                        }
                        list.add(new Division(floor, id, string, string2));
                    }
                    return (List)list;
                }
                finally {
                    // Each run closes its own cursor, but the query must stay alive for later
                    // runs, so it is not released here.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to the pool only when the callable is
                // garbage-collected, since the LiveData may rerun it at any time until then.
                query.release();
            }
        });
    }

    @Override
    public void delete(final Division division) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(division);
            // If handle throws, this line is skipped, and endTransaction then rolls the delete
            // back.
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insert(final Division division) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Same commit-or-rollback pattern as delete.
            this.insertionAdapter.insert(division);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction and returned in finally after
        // endTransaction, so it is released even when the delete fails.
        final SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(statement);
        }
    }

    @Override
    public Division get(final int id) {
        // Released in finally right after this single read, unlike observeByDns, which keeps its
        // query for reruns.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM division WHERE id = ?", 1);
        query.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        final RoomDatabase database = this.database;
        final Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            final int floorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "floor");
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int dnsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dns");
            Division division;
            // Only the first row is read, and when nothing matches the method returns null rather
            // than throwing.
            if (cursor.moveToFirst()) {
                Integer floor;
                if (cursor.isNull(floorIndex)) {
                    floor = null;
                }
                else {
                    floor = cursor.getInt(floorIndex);
                }
                Integer divisionId;
                if (cursor.isNull(idIndex)) {
                    divisionId = null;
                }
                else {
                    divisionId = cursor.getInt(idIndex);
                }
                String string;
                if (cursor.isNull(nameIndex)) {
                    string = null;
                }
                else {
                    string = cursor.getString(nameIndex);
                }
                String string2;
                if (cursor.isNull(dnsIndex)) {
                    string2 = null;
                }
                else {
                    string2 = cursor.getString(dnsIndex);
                }
                division = new Division(floor, divisionId, string, string2);
            }
            else {
                division = null;
            }
            return division;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

}
