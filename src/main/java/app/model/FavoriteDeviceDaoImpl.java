/*
 * Keeps FavoriteDevice rows in a RoomDatabase and reads them back as FavoriteDevice objects for
 * the FavoriteDeviceDao interface. The constructor builds two reusable statement adapters, one
 * that inserts or replaces a row and one that deletes by id, and insert and delete each run their
 * adapter inside a transaction off the main thread. The one-shot lookups bind their arguments into
 * a pooled query, turn at most the first row into a FavoriteDevice and then hand the query back to
 * the pool. observeByDns instead returns a LiveData whose bound query is run again after writes to
 * the favoritedevice table, and the query is only released once that callable is garbage
 * collected.
 */
package app.model;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class FavoriteDeviceDaoImpl implements FavoriteDeviceDao {
  /**
   * Shared by both adapters and every query below, so all of them see the same connection and
   * transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Holds a compiled INSERT OR REPLACE statement that is reused by each insert call rather than
   * parsed again.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFavoriteDevice;

  /**
   * Used only by delete, and matches rows on the id column alone.
   */
  private final EntityDeletionOrUpdateAdapter __deleteAdapterOfFavoriteDevice;

  public FavoriteDeviceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, a row that breaks a uniqueness or primary-key constraint of an existing row
    // replaces that row instead of failing the insert.
    this.__insertionAdapterOfFavoriteDevice = new EntityInsertionAdapter<FavoriteDevice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FavoriteDevice` (`id`,`deviceId`,`dns`,`counter`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FavoriteDevice value) {
        // Bind indexes 1 to 4 must follow the column order written in createQuery; a null getter
        // binds SQL NULL instead of a number or string.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        if (value.getDeviceId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.getDeviceId());
        }
        if (value.getDns() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getDns());
        }
        if (value.getCounter() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getCounter());
        }
      }
    };
    // The other fields of the passed object are ignored, so any FavoriteDevice carrying the right
    // id deletes that row.
    this.__deleteAdapterOfFavoriteDevice = new EntityDeletionOrUpdateAdapter<FavoriteDevice>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FavoriteDevice` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FavoriteDevice value) {
        // A null id binds NULL, and in SQL `id = NULL` is never true, so such a delete removes no
        // row.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(final FavoriteDevice favoriteDevice) {
    // Room throws here when called on the main thread unless the database was built to allow
    // main-thread queries.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavoriteDevice.insert(favoriteDevice);
      // Reached only if the insert did not throw; without this mark, endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed, committing when marked successful and
      // rolling back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FavoriteDevice favoriteDevice) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __deleteAdapterOfFavoriteDevice.handle(favoriteDevice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FavoriteDevice get(final int id) {
    // The id is bound as a long at position 1; RoomSQLiteQuery.acquire takes a pooled statement
    // sized for one argument.
    final String _sql = "SELECT * FROM favoritedevice WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotMainThread();
    // Runs the query at once on the calling thread, with no copied cursor and no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result lacks a column, so renaming a column in the table fails here rather
      // than reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDns = CursorUtil.getColumnIndexOrThrow(_cursor, "dns");
      final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
      final FavoriteDevice _result;
      // Only the first row is read; any further rows are ignored and an empty result gives null.
      if(_cursor.moveToFirst()) {
        final Long _tmpId;
        // Each column is checked for NULL first because getLong and getInt would read a NULL as 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final Integer _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        }
        final String _tmpDns;
        if (_cursor.isNull(_cursorIndexOfDns)) {
          _tmpDns = null;
        } else {
          _tmpDns = _cursor.getString(_cursorIndexOfDns);
        }
        final Integer _tmpCounter;
        if (_cursor.isNull(_cursorIndexOfCounter)) {
          _tmpCounter = null;
        } else {
          _tmpCounter = _cursor.getInt(_cursorIndexOfCounter);
        }
        _result = new FavoriteDevice(_tmpId,_tmpDeviceId,_tmpDns,_tmpCounter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement returns the statement to Room's pool,
      // even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FavoriteDevice findByDeviceIdAndDns(final int deviceId, final String dns) {
    final String _sql = "SELECT * FROM favoritedevice WHERE deviceId = ? AND dns = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    _argIndex = 2;
    // A null dns binds NULL, and `dns = NULL` never matches, so a null dns always yields null.
    if (dns == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dns);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDns = CursorUtil.getColumnIndexOrThrow(_cursor, "dns");
      final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
      final FavoriteDevice _result;
      // When several rows share deviceId and dns, the first row the cursor returns wins.
      if(_cursor.moveToFirst()) {
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final Integer _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        }
        final String _tmpDns;
        if (_cursor.isNull(_cursorIndexOfDns)) {
          _tmpDns = null;
        } else {
          _tmpDns = _cursor.getString(_cursorIndexOfDns);
        }
        final Integer _tmpCounter;
        if (_cursor.isNull(_cursorIndexOfCounter)) {
          _tmpCounter = null;
        } else {
          _tmpCounter = _cursor.getInt(_cursorIndexOfCounter);
        }
        _result = new FavoriteDevice(_tmpId,_tmpDeviceId,_tmpDns,_tmpCounter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<FavoriteDevice>> observeByDns(final String dns) {
    // The statement is acquired and bound only once here and is reused on every rerun of the
    // callable below.
    final String _sql = "SELECT * FROM favoritedevice WHERE dns = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dns == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dns);
    }
    // The table-name array tells the invalidation tracker which writes make the LiveData run the
    // query again; the false flag means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"favoritedevice"}, false, new Callable<List<FavoriteDevice>>() {
      @Override
      public List<FavoriteDevice> call() throws Exception {
        // This runs on each refresh rather than at call time, so observeByDns itself never touches
        // the database.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfDns = CursorUtil.getColumnIndexOrThrow(_cursor, "dns");
          final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
          // Sized from the row count to avoid growing the list; an empty result returns an empty
          // list, never null.
          final ArrayList<FavoriteDevice> _result = new ArrayList<FavoriteDevice>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row in order.
          while(_cursor.moveToNext()) {
            final FavoriteDevice _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final Integer _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
            }
            final String _tmpDns;
            if (_cursor.isNull(_cursorIndexOfDns)) {
              _tmpDns = null;
            } else {
              _tmpDns = _cursor.getString(_cursorIndexOfDns);
            }
            final Integer _tmpCounter;
            if (_cursor.isNull(_cursorIndexOfCounter)) {
              _tmpCounter = null;
            } else {
              _tmpCounter = _cursor.getInt(_cursorIndexOfCounter);
            }
            _item = new FavoriteDevice(_tmpId,_tmpDeviceId,_tmpDns,_tmpCounter);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement must stay alive because the next refresh
          // reuses it.
          _cursor.close();
        }
      }

      // Releases the shared statement when the callable is garbage collected, because no single
      // refresh knows it is the last one.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list because every column maps straight to a number or string, with no type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
