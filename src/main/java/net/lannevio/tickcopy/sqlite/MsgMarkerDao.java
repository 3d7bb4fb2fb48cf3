/*
 * Maps MsgMarker objects to the msg_marker table for greenDAO, keyed by a text ID with a required
 * integer TIME column. The bindValues overloads write the ID into slot 1 and the time into slot 2,
 * and the readers take the ID from the cursor at offset and the time at offset plus one. Because
 * the key is text and NOT NULL, it must be set on the entity before insert; SQLite's row id plays
 * no part in it.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.MsgMarker;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "msg_marker".
*/
public class MsgMarkerDao extends AbstractDao<MsgMarker, String> {

    public static final String TABLENAME = "msg_marker";

    /**
     * Properties of entity MsgMarker.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
    }


    public MsgMarkerDao(DaoConfig config) {
        super(config);
    }
    
    public MsgMarkerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"msg_marker\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TIME\" INTEGER NOT NULL );"); // 1: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"msg_marker\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MsgMarker entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 unbound, which means NULL, and the NOT NULL primary key
            // rejects that on insert.
            stmt.bindString(1, id);
        }
        // time is a primitive long and always bound, which keeps the NOT NULL TIME column
        // satisfied.
        stmt.bindLong(2, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MsgMarker entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public MsgMarker readEntity(Cursor cursor, int offset) {
        // The id is null-checked, but the time is read directly because its column is declared NOT
        // NULL.
        MsgMarker entity = new MsgMarker(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1) // time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MsgMarker entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
     }
    
    @Override
    protected final String updateKeyAfterInsert(MsgMarker entity, long rowId) {
        // The row id is ignored: the key is the text ID the entity already carries, so nothing is
        // copied back.
        return entity.getId();
    }
    
    @Override
    public String getKey(MsgMarker entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MsgMarker entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // true lets the base class set fields on existing MsgMarker objects, as the three-argument
        // readEntity does.
        return true;
    }
    
}
