/*
 * Opens the app's SQLite schema at version 20 and hands out sessions over it. The static
 * createAllTables and dropAllTables run the table statements of twelve DAO classes in one fixed
 * order. The open helpers call those methods when Android creates or upgrades the database file.
 * The constructor registers the same twelve DAO classes so that newSession can build a DaoSession
 * from their configs. A DAO added to the schema needs an entry in all three lists and in
 * DaoSession.
 */
package net.lannevio.tickcopy.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 20): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helpers and to the base master; when a stored file reports a lower
     * version, the helper's onUpgrade runs, and for DevOpenHelper that wipes every table.
     */
    public static final int SCHEMA_VERSION = 20;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, a table that already exists makes its CREATE statement throw,
        // and the tables after it in this list are never created.
        CancelledOrderDao.createTable(db, ifNotExists);
        ChartIndexDao.createTable(db, ifNotExists);
        ClosedPositionDao.createTable(db, ifNotExists);
        ExecutedOrderDao.createTable(db, ifNotExists);
        MsgMarkerDao.createTable(db, ifNotExists);
        Mt5OrderDao.createTable(db, ifNotExists);
        OpenPriceDao.createTable(db, ifNotExists);
        PositionDao.createTable(db, ifNotExists);
        ProductDao.createTable(db, ifNotExists);
        ProductTempPriceDao.createTable(db, ifNotExists);
        TransitionHistoryDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, tables that are missing are skipped instead of throwing, so a partly
        // built schema can still be cleared.
        CancelledOrderDao.dropTable(db, ifExists);
        ChartIndexDao.dropTable(db, ifExists);
        ClosedPositionDao.dropTable(db, ifExists);
        ExecutedOrderDao.dropTable(db, ifExists);
        MsgMarkerDao.dropTable(db, ifExists);
        Mt5OrderDao.dropTable(db, ifExists);
        OpenPriceDao.dropTable(db, ifExists);
        PositionDao.dropTable(db, ifExists);
        ProductDao.dropTable(db, ifExists);
        ProductTempPriceDao.dropTable(db, ifExists);
        TransitionHistoryDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
    }

    /** Opens a writable database with {@link DevOpenHelper} and returns a new session on it. */
    public static DaoSession newDevSession(Context context, String name) {
        // The helper object is not kept, so nothing here closes it, and a schema version bump
        // reached through this path drops all stored rows.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Android calls this only for a newly created database file, so tables are created without
         * IF NOT EXISTS.
         */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Both version numbers are only logged; every upgrade, whatever the gap, drops all
            // tables and recreates the current schema, losing all stored data.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in StandardDatabase so both constructors end in the same
        // registration path.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig that DaoSession later looks up by DAO class;
        // leaving one out makes that lookup return null, and the session constructor then fails on
        // clone().
        registerDaoClass(CancelledOrderDao.class);
        registerDaoClass(ChartIndexDao.class);
        registerDaoClass(ClosedPositionDao.class);
        registerDaoClass(ExecutedOrderDao.class);
        registerDaoClass(MsgMarkerDao.class);
        registerDaoClass(Mt5OrderDao.class);
        registerDaoClass(OpenPriceDao.class);
        registerDaoClass(PositionDao.class);
        registerDaoClass(ProductDao.class);
        registerDaoClass(ProductTempPriceDao.class);
        registerDaoClass(TransitionHistoryDao.class);
        registerDaoClass(UserInfoDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row twice within one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
