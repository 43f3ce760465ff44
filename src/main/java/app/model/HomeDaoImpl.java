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

@SuppressWarnings("unchecked")
public final class HomeDaoImpl implements HomeDao {
  /**
   * Used by both adapters and all queries, so they share one connection and one transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT OR REPLACE for Home, reused on each insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfHome;

  /**
   * Deletes by the name column only; the other fields of the passed Home are not compared.
   */
  private final EntityDeletionOrUpdateAdapter __deleteAdapterOfHome;

  public HomeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Inserting a Home that breaks a uniqueness or primary-key constraint of an existing row
    // replaces that row instead of failing.
    this.__insertionAdapterOfHome = new EntityInsertionAdapter<Home>(__db) {
      @Override
      public String createQuery() {
        // The ten columns here fix the bind positions 1 to 10 used in bind below; reordering one
        // without the other puts values in the wrong columns.
        return "INSERT OR REPLACE INTO `Home` (`name`,`dns`,`secureDns`,`localIp`,`secureLocalIp`,`username`,`password`,`stayConnected`,`notificationId`,`codeOnDisarmAlarm`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Home value) {
        // Name is always non-null for a constructed Home, so the NULL branch here is not reached.
        if (value.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getName());
        }
        if (value.getDns() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getDns());
        }
        // Each Boolean becomes an Integer first: true gives 1, false gives 0 and null stays null.
        final Integer _tmp;
        if (value.getSecureDns() == null) {
          _tmp = null;
        } else {
          _tmp = value.getSecureDns() ? 1 : 0;
        }
        // A null Integer binds SQL NULL, so a missing Boolean is kept apart from false after a
        // round trip.
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        if (value.getLocalIp() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getLocalIp());
        }
        final Integer _tmp_1;
        if (value.getSecureLocalIp() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getSecureLocalIp() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
        if (value.getUsername() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getUsername());
        }
        if (value.getPassword() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getPassword());
        }
        final Integer _tmp_2;
        if (value.getStayConnected() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getStayConnected() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_2);
        }
        if (value.getNotificationId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getNotificationId());
        }
        final Integer _tmp_3;
        if (value.getCodeOnDisarmAlarm() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getCodeOnDisarmAlarm() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_3);
        }
      }
    };
    // Deletes the row whose name equals the passed Home's name.
    this.__deleteAdapterOfHome = new EntityDeletionOrUpdateAdapter<Home>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Home` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Home value) {
        // Name is always non-null for a constructed Home, so the bound value is its name and not
        // NULL.
        if (value.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getName());
        }
      }
    };
  }

  @Override
  public void insert(final Home home) {
    // Room throws here when called on the main thread unless the database allows main-thread
    // queries.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHome.insert(home);
      // Reached only when the insert did not throw; otherwise endTransaction rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      // Always closes the transaction, committing or rolling back depending on whether it was
      // marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Home home) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is discarded, so deleting a name with no row
      // is silent.
      __deleteAdapterOfHome.handle(home);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Home findByName(final String name) {
    // Binds the name at position 1 of a pooled statement sized for one argument.
    final String _sql = "SELECT * FROM home WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and `name = NULL` never matches, so this returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotMainThread();
    // Runs the query at once on the calling thread, with no copied cursor and no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the table lacks any of the ten columns, so a renamed column fails here rather
      // than being read as null.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDns = CursorUtil.getColumnIndexOrThrow(_cursor, "dns");
      final int _cursorIndexOfSecureDns = CursorUtil.getColumnIndexOrThrow(_cursor, "secureDns");
      final int _cursorIndexOfLocalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "localIp");
      final int _cursorIndexOfSecureLocalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "secureLocalIp");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfStayConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "stayConnected");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfCodeOnDisarmAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "codeOnDisarmAlarm");
      final Home _result;
      // Only the first row is mapped; an empty result returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        // Each column is checked for NULL before reading because getString, getInt and the others
        // would otherwise give a null string or 0.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDns;
        if (_cursor.isNull(_cursorIndexOfDns)) {
          _tmpDns = null;
        } else {
          _tmpDns = _cursor.getString(_cursorIndexOfDns);
        }
        final Boolean _tmpSecureDns;
        final Integer _tmp;
        // A Boolean is read in two steps, first as a nullable Integer, then compared with zero.
        if (_cursor.isNull(_cursorIndexOfSecureDns)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSecureDns);
        }
        if(_tmp == null) {
          _tmpSecureDns = null;
        } else {
          // Any nonzero value counts as true, so 1 and 2 both give true and only 0 gives false.
          _tmpSecureDns = _tmp != 0;
        }
        final String _tmpLocalIp;
        if (_cursor.isNull(_cursorIndexOfLocalIp)) {
          _tmpLocalIp = null;
        } else {
          _tmpLocalIp = _cursor.getString(_cursorIndexOfLocalIp);
        }
        final Boolean _tmpSecureLocalIp;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSecureLocalIp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSecureLocalIp);
        }
        if(_tmp_1 == null) {
          _tmpSecureLocalIp = null;
        } else {
          _tmpSecureLocalIp = _tmp_1 != 0;
        }
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        final Boolean _tmpStayConnected;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStayConnected)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfStayConnected);
        }
        if(_tmp_2 == null) {
          _tmpStayConnected = null;
        } else {
          _tmpStayConnected = _tmp_2 != 0;
        }
        final String _tmpNotificationId;
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        } else {
          _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        }
        final Boolean _tmpCodeOnDisarmAlarm;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCodeOnDisarmAlarm)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfCodeOnDisarmAlarm);
        }
        if(_tmp_3 == null) {
          _tmpCodeOnDisarmAlarm = null;
        } else {
          _tmpCodeOnDisarmAlarm = _tmp_3 != 0;
        }
        // Arguments follow the constructor order; the Home constructor throws if the name column
        // held NULL.
        _result = new Home(_tmpName,_tmpDns,_tmpSecureDns,_tmpLocalIp,_tmpSecureLocalIp,_tmpUsername,_tmpPassword,_tmpStayConnected,_tmpNotificationId,_tmpCodeOnDisarmAlarm);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the statement to Room's pool even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    // COUNT(*) always returns exactly one row, 0 when the table is empty.
    final String _sql = "SELECT COUNT(*) FROM home";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The count is in column 0, because the query selects only that value.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // Kept as a fallback; a COUNT query normally yields a row, so this only matters if the
        // cursor is empty.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Home>> observeAll() {
    // Takes no arguments, so the statement is acquired with zero bind slots and needs no binding.
    final String _sql = "SELECT * FROM home";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs when the LiveData becomes active and again after each write to the home
    // table; the false flag means it runs without a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"home"}, false, new Callable<List<Home>>() {
      @Override
      public List<Home> call() throws Exception {
        // Each refresh reruns the one statement acquired above on the calling worker thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDns = CursorUtil.getColumnIndexOrThrow(_cursor, "dns");
          final int _cursorIndexOfSecureDns = CursorUtil.getColumnIndexOrThrow(_cursor, "secureDns");
          final int _cursorIndexOfLocalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "localIp");
          final int _cursorIndexOfSecureLocalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "secureLocalIp");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfStayConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "stayConnected");
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          final int _cursorIndexOfCodeOnDisarmAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "codeOnDisarmAlarm");
          // Sized from the row count; no rows give an empty list, never null.
          final ArrayList<Home> _result = new ArrayList<Home>(_cursor.getCount());
          // Starts before the first row, so every row is mapped into the list in cursor order.
          while(_cursor.moveToNext()) {
            final Home _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDns;
            if (_cursor.isNull(_cursorIndexOfDns)) {
              _tmpDns = null;
            } else {
              _tmpDns = _cursor.getString(_cursorIndexOfDns);
            }
            final Boolean _tmpSecureDns;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfSecureDns)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfSecureDns);
            }
            if(_tmp == null) {
              _tmpSecureDns = null;
            } else {
              _tmpSecureDns = _tmp != 0;
            }
            final String _tmpLocalIp;
            if (_cursor.isNull(_cursorIndexOfLocalIp)) {
              _tmpLocalIp = null;
            } else {
              _tmpLocalIp = _cursor.getString(_cursorIndexOfLocalIp);
            }
            final Boolean _tmpSecureLocalIp;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSecureLocalIp)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfSecureLocalIp);
            }
            if(_tmp_1 == null) {
              _tmpSecureLocalIp = null;
            } else {
              _tmpSecureLocalIp = _tmp_1 != 0;
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            final Boolean _tmpStayConnected;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStayConnected)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfStayConnected);
            }
            if(_tmp_2 == null) {
              _tmpStayConnected = null;
            } else {
              _tmpStayConnected = _tmp_2 != 0;
            }
            final String _tmpNotificationId;
            if (_cursor.isNull(_cursorIndexOfNotificationId)) {
              _tmpNotificationId = null;
            } else {
              _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
            }
            final Boolean _tmpCodeOnDisarmAlarm;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCodeOnDisarmAlarm)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCodeOnDisarmAlarm);
            }
            if(_tmp_3 == null) {
              _tmpCodeOnDisarmAlarm = null;
            } else {
              _tmpCodeOnDisarmAlarm = _tmp_3 != 0;
            }
            _item = new Home(_tmpName,_tmpDns,_tmpSecureDns,_tmpLocalIp,_tmpSecureLocalIp,_tmpUsername,_tmpPassword,_tmpStayConnected,_tmpNotificationId,_tmpCodeOnDisarmAlarm);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed; the statement stays acquired because later refreshes reuse
          // it.
          _cursor.close();
        }
      }

      // Gives the statement back to the pool once the callable is garbage collected, since no
      // single refresh is known to be the last.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list because Booleans are converted inline to 1 and 0, with no registered
   * type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
