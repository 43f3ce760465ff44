/*
 * Room database holding the Home, Division and FavoriteDevice tables, reached through one
 * process-wide instance. Callers use Companion.getInstance(context), which builds the database on
 * first call with the 6-to-7 migration registered. It stores the result in the static field that
 * setInstance and getInstance write and read.
 */
package com.zentazo.dona.ui.models;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.model.DivisionDao;
import app.model.FavoriteDeviceDao;
import app.model.HomeDao;

import kotlin.jvm.internal.Intrinsics;

public abstract class AppDatabase extends RoomDatabase {

    /**
     * Volatile so that a thread skipping the lock in Companion.getInstance still sees a fully
     * built database once the reference is set.
     */
    private static volatile AppDatabase instance;

    public static final Companion Companion = new Companion();

    public abstract DivisionDao getDivisionDao();
    public abstract FavoriteDeviceDao getFavoriteDeviceDao();
    public abstract HomeDao getHomeDao();

    // Copies the old `secure` column into `secureDns` and adds the local IP columns.
    private final static Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Intrinsics.checkNotNullParameter(database, "database");
            // The new table must match the Home shape that AppDatabase_Impl checks in
            // onValidateSchema, column for column, or opening after this migration fails
            // validation.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Home_new` (`name` TEXT NOT NULL, `dns` TEXT, `secureDns` INTEGER, `localIp` TEXT, `secureLocalIp` INTEGER, `username` TEXT, `password` TEXT, `stayConnected` INTEGER, `notificationId` TEXT, `codeOnDisarmAlarm` INTEGER, PRIMARY KEY(`name`))");


            // Every old row keeps its name and other values, secure lands in secureDns, and both
            // local IP columns start as NULL.
            database.execSQL("INSERT INTO `Home_new` (`name`, `dns`, `secureDns`, `localIp`, `secureLocalIp`, `username`, `password`, `stayConnected`, `notificationId`, `codeOnDisarmAlarm`) SELECT `name`, `dns`, `secure`, NULL AS `localIp`, NULL AS `secureLocalIp`, `username`, `password`, `stayConnected`, `notificationId`, `codeOnDisarmAlarm` FROM `Home`");


            database.execSQL("DROP TABLE `Home`");

            // Dropping the old table first frees the name Home so the rename can take it, and DAOs
            // and validation keep reading the same table name.
            database.execSQL("ALTER TABLE `Home_new` RENAME TO `Home`");
        }
    };

    public static final void setInstance(AppDatabase appDatabase) {
        instance = appDatabase;
    }

    public static final AppDatabase getInstance() {
        return instance;
    }

    public static final Migration getMIGRATION_6_7() {
        return MIGRATION_6_7;
    }

    public static final class Companion {
        private Companion() {
        }

        public final AppDatabase getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            AppDatabase database = AppDatabase.getInstance();
            // The second read under the lock stops two threads that both saw null from building
            // two databases; later calls ignore the context they pass.
            if (database == null) {
                synchronized (this) {
                    database = AppDatabase.getInstance();
                    if (database == null) {
                        database = AppDatabase.Companion.buildDatabase(context);
                        AppDatabase.setInstance(database);
                    }
                }
            }
            return database;
        }

        private final AppDatabase buildDatabase(Context context) {
            // Only the 6-to-7 migration is registered, so a file at any older version has no
            // registered path to version 7.
            return Room.databaseBuilder(context, AppDatabase.class, "dona_db")
                    .addMigrations(AppDatabase.getMIGRATION_6_7())
                    .build();
        }
    }


}
