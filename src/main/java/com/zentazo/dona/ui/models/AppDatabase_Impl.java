/*
 * Concrete Room database that creates, validates and opens the version-7 schema and hands out DAO
 * objects. Opening goes through createOpenHelper: the RoomOpenHelper delegate creates the tables
 * on a fresh file or runs registered migrations on an older one. It then compares the tables
 * against the expected shapes in onValidateSchema, and onOpen records the connection. The
 * invalidation tracker watches the same three tables, and each DAO getter lazily builds one shared
 * implementation bound to this database.
 */
package com.zentazo.dona.ui.models;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.model.DivisionDao;
import app.model.DivisionDaoImpl;
import app.model.FavoriteDeviceDao;
import app.model.FavoriteDeviceDaoImpl;
import app.model.HomeDao;
import app.model.HomeDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
  private volatile HomeDao homeDao;

  private volatile DivisionDao divisionDao;

  private volatile FavoriteDeviceDao favoriteDeviceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 7 here is the target that the 6-to-7 migration in AppDatabase upgrades to.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Home is keyed by its non-null name, while Division and FavoriteDevice are keyed by a
        // nullable integer id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Home` (`name` TEXT NOT NULL, `dns` TEXT, `secureDns` INTEGER, `localIp` TEXT, `secureLocalIp` INTEGER, `username` TEXT, `password` TEXT, `stayConnected` INTEGER, `notificationId` TEXT, `codeOnDisarmAlarm` INTEGER, PRIMARY KEY(`name`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Division` (`floor` INTEGER, `id` INTEGER, `name` TEXT, `dns` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `FavoriteDevice` (`id` INTEGER, `deviceId` INTEGER, `dns` TEXT, `counter` INTEGER, PRIMARY KEY(`id`))");
        // room_master_table keeps a single row, id 42, holding this schema's identity hash;
        // RoomOpenHelper compares it on later opens to detect a schema that changed without a
        // version change.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '479442ee11b557ce38a79026701882ea')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Home`");
        db.execSQL("DROP TABLE IF EXISTS `Division`");
        db.execSQL("DROP TABLE IF EXISTS `FavoriteDevice`");
        // Registered callbacks are told the data was dropped, in registration order, after all
        // three tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Keeps the opened connection for the base class before the invalidation tracker and the
        // callbacks use it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Runs after migrations have run, removing any full-text sync triggers left in the file.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Builds the expected description of each table and compares it with what TableInfo.read
      // finds on disk. The first mismatch returns invalid with both descriptions in the message,
      // and the result is valid only when all three tables match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsHome = new HashMap<String, TableInfo.Column>(10);
        // The arguments are name, SQL type, not-null flag, position in the primary key (0 means
        // not part of it) and default value, so name is the only required column and the sole key.
        _columnsHome.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHome.put("dns", new TableInfo.Column("dns", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHome.put("secureDns", new TableInfo.Column("secureDns", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHome.put("localIp", new TableInfo.Column("localIp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHome.put("secureLocalIp", new TableInfo.Column("secureLocalIp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHome.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHome.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHome.put("stayConnected", new TableInfo.Column("stayConnected", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHome.put("notificationId", new TableInfo.Column("notificationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHome.put("codeOnDisarmAlarm", new TableInfo.Column("codeOnDisarmAlarm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHome = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHome = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHome = new TableInfo("Home", _columnsHome, _foreignKeysHome, _indicesHome);
        final TableInfo _existingHome = TableInfo.read(db, "Home");
        // Checks run in the order Home, Division, FavoriteDevice, so a broken Home is reported
        // even if later tables also differ.
        if (!_infoHome.equals(_existingHome)) {
          return new RoomOpenHelper.ValidationResult(false, "Home(com.zentazo.dona.ui.models.Home).\n"
                  + " Expected:\n" + _infoHome + "\n"
                  + " Found:\n" + _existingHome);
        }
        final HashMap<String, TableInfo.Column> _columnsDivision = new HashMap<String, TableInfo.Column>(4);
        _columnsDivision.put("floor", new TableInfo.Column("floor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is the key yet nullable, matching the CREATE statement above, which declares no NOT
        // NULL for it.
        _columnsDivision.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDivision.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDivision.put("dns", new TableInfo.Column("dns", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDivision = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDivision = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDivision = new TableInfo("Division", _columnsDivision, _foreignKeysDivision, _indicesDivision);
        final TableInfo _existingDivision = TableInfo.read(db, "Division");
        if (!_infoDivision.equals(_existingDivision)) {
          return new RoomOpenHelper.ValidationResult(false, "Division(com.zentazo.dona.ui.models.Division).\n"
                  + " Expected:\n" + _infoDivision + "\n"
                  + " Found:\n" + _existingDivision);
        }
        final HashMap<String, TableInfo.Column> _columnsFavoriteDevice = new HashMap<String, TableInfo.Column>(4);
        _columnsFavoriteDevice.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteDevice.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteDevice.put("dns", new TableInfo.Column("dns", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteDevice.put("counter", new TableInfo.Column("counter", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteDevice = new TableInfo("FavoriteDevice", _columnsFavoriteDevice, _foreignKeysFavoriteDevice, _indicesFavoriteDevice);
        final TableInfo _existingFavoriteDevice = TableInfo.read(db, "FavoriteDevice");
        if (!_infoFavoriteDevice.equals(_existingFavoriteDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "FavoriteDevice(com.zentazo.dona.ui.models.FavoriteDevice).\n"
                  + " Expected:\n" + _infoFavoriteDevice + "\n"
                  + " Found:\n" + _existingFavoriteDevice);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "479442ee11b557ce38a79026701882ea", "8e7cff37c8a96721e2ddaf7bca7749ba");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Uses whatever helper factory the builder configured, under the file name given there.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to the tables listed here notify observers; the empty maps mean there are no shadow
    // tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Home","Division","FavoriteDevice");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes below run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All three deletes commit together; if any throws, endTransaction runs without
    // setTransactionSuccessful and none of them take effect.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Home`");
      _db.execSQL("DELETE FROM `Division`");
      _db.execSQL("DELETE FROM `FavoriteDevice`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public DivisionDao getDivisionDao() {
    // Uses the same double-checked pattern as the instance in AppDatabase: the volatile field lets
    // the unlocked path see a fully built DAO, and the lock ensures only one is created.
    if (divisionDao != null) {
      return divisionDao;
    } else {
      synchronized(this) {
        if(divisionDao == null) {
          divisionDao = new DivisionDaoImpl(this);
        }
        return divisionDao;
      }
    }
  }

  @Override
  public FavoriteDeviceDao getFavoriteDeviceDao() {
    if (favoriteDeviceDao != null) {
      return favoriteDeviceDao;
    } else {
      synchronized(this) {
        if(favoriteDeviceDao == null) {
          favoriteDeviceDao = new FavoriteDeviceDaoImpl(this);
        }
        return favoriteDeviceDao;
      }
    }
  }

  @Override
  public HomeDao getHomeDao() {
    if (homeDao != null) {
      return homeDao;
    } else {
      synchronized(this) {
        if(homeDao == null) {
          homeDao = new HomeDaoImpl(this);
        }
        return homeDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no automatic migrations, so the only upgrade path is the manual one AppDatabase
    // registers.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the type converter classes it needs, and Room checks these against the
    // converters supplied to the builder.
    _typeConvertersMap.put(HomeDao.class, HomeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DivisionDao.class, DivisionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FavoriteDeviceDao.class, FavoriteDeviceDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
