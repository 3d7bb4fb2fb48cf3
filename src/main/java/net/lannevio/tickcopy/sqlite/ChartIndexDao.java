/*
 * Maps ChartIndex objects to rows of the chart_index table for greenDAO. createTable and dropTable
 * manage the table, the bindValues overloads copy an entity's fields into a statement, and readKey
 * and readEntity turn cursor columns back into keys and entities. The column order is the same
 * everywhere (id, name, params) and matches the Property ordinals, so a statement index is the
 * ordinal plus one and a cursor column is offset plus the ordinal. The id is a nullable Long on an
 * INTEGER PRIMARY KEY column, which SQLite fills from the row id when it is inserted as NULL.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.ChartIndex;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "chart_index".
*/
public class ChartIndexDao extends AbstractDao<ChartIndex, Long> {

    public static final String TABLENAME = "chart_index";

    /**
     * Properties of entity ChartIndex.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Params = new Property(2, String.class, "params", false, "PARAMS");
    }


    public ChartIndexDao(DaoConfig config) {
        super(config);
    }
    
    public ChartIndexDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"chart_index\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PARAMS\" TEXT);"); // 2: params
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chart_index\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChartIndex entity) {
        // Clearing first means a null field leaves its slot unbound, which SQLite treats as NULL,
        // instead of keeping a value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(3, params);
        }
    }

    /**
     * Same binding for Android's own SQLiteStatement; both overloads must change together or the
     * two paths would write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChartIndex entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(3, params);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is this entity's first column; offset is where its columns start in the cursor
        // row, so with offset 3 the id is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChartIndex readEntity(Cursor cursor, int offset) {
        ChartIndex entity = new ChartIndex(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // params
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChartIndex entity, int offset) {
        // Refills an existing object in place instead of creating one; a NULL column sets the
        // field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParams(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChartIndex entity, long rowId) {
        // Because id is an INTEGER PRIMARY KEY, the SQLite row id of the insert is the id itself,
        // so it is copied into the entity; for example, row id 7 becomes id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChartIndex entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChartIndex entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
