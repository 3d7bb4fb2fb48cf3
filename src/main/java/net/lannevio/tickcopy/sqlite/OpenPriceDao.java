/*
 * Maps OpenPrice records to the open_price table for greenDAO, keyed by the text SYMBOL column, so
 * each row holds one symbol's high, low, open and close prices with open and close timestamps.
 * Every column but the key is NOT NULL and backed by a primitive float or long field, so
 * bindValues binds them unconditionally and readEntity reads them without isNull checks. Statement
 * indexes 1 to 7 and cursor columns offset to offset plus 6 follow the Property ordinals 0 to 6. A
 * plain insert of a symbol already present violates the primary key.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.OpenPrice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "open_price".
 * OpenPrice has no key field of its own; the symbol is the key.
*/
public class OpenPriceDao extends AbstractDao<OpenPrice, String> {

    public static final String TABLENAME = "open_price";

    /**
     * Properties of entity OpenPrice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * symbol is the only key property; the prices are floats and the timestamps are longs.
         */
        public final static Property Symbol = new Property(0, String.class, "symbol", true, "SYMBOL");
        public final static Property High = new Property(1, float.class, "high", false, "HIGH");
        public final static Property Low = new Property(2, float.class, "low", false, "LOW");
        public final static Property Open = new Property(3, float.class, "open", false, "OPEN");
        public final static Property Close = new Property(4, float.class, "close", false, "CLOSE");
        public final static Property OpenTimestamp = new Property(5, long.class, "openTimestamp", false, "OPEN_TIMESTAMP");
        public final static Property CloseTimestamp = new Property(6, long.class, "closeTimestamp", false, "CLOSE_TIMESTAMP");
    }


    public OpenPriceDao(DaoConfig config) {
        super(config);
    }
    
    public OpenPriceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"open_price\" (" +
                "\"SYMBOL\" TEXT PRIMARY KEY NOT NULL ," + // 0: symbol
                "\"HIGH\" REAL NOT NULL ," + // 1: high
                "\"LOW\" REAL NOT NULL ," + // 2: low
                "\"OPEN\" REAL NOT NULL ," + // 3: open
                "\"CLOSE\" REAL NOT NULL ," + // 4: close
                "\"OPEN_TIMESTAMP\" INTEGER NOT NULL ," + // 5: openTimestamp
                "\"CLOSE_TIMESTAMP\" INTEGER NOT NULL );"); // 6: closeTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"open_price\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OpenPrice entity) {
        // Cleared first, so a null symbol leaves slot 1 unbound, which means NULL, and the NOT
        // NULL key column rejects it.
        stmt.clearBindings();
 
        String symbol = entity.getSymbol();
        if (symbol != null) {
            stmt.bindString(1, symbol);
        }
        // Each float price is widened to double for binding, so 1.2345f is stored as about
        // 1.2345000505447388, and getFloat below narrows it back to 1.2345f.
        stmt.bindDouble(2, entity.getHigh());
        stmt.bindDouble(3, entity.getLow());
        stmt.bindDouble(4, entity.getOpen());
        stmt.bindDouble(5, entity.getClose());
        stmt.bindLong(6, entity.getOpenTimestamp());
        stmt.bindLong(7, entity.getCloseTimestamp());
    }

    /**
     * Must stay index-for-index identical to the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OpenPrice entity) {
        stmt.clearBindings();
 
        String symbol = entity.getSymbol();
        if (symbol != null) {
            stmt.bindString(1, symbol);
        }
        stmt.bindDouble(2, entity.getHigh());
        stmt.bindDouble(3, entity.getLow());
        stmt.bindDouble(4, entity.getOpen());
        stmt.bindDouble(5, entity.getClose());
        stmt.bindLong(6, entity.getOpenTimestamp());
        stmt.bindLong(7, entity.getCloseTimestamp());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The symbol key sits at offset + 0; with an offset of 0 it is read from the first column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public OpenPrice readEntity(Cursor cursor, int offset) {
        // Builds a new entity in column order; only the symbol can come back null.
        OpenPrice entity = new OpenPrice(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // symbol
            cursor.getFloat(offset + 1), // high
            cursor.getFloat(offset + 2), // low
            cursor.getFloat(offset + 3), // open
            cursor.getFloat(offset + 4), // close
            cursor.getLong(offset + 5), // openTimestamp
            cursor.getLong(offset + 6) // closeTimestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OpenPrice entity, int offset) {
        // Refreshes an existing entity's fields in place from the same columns as the constructor
        // call above.
        entity.setSymbol(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setHigh(cursor.getFloat(offset + 1));
        entity.setLow(cursor.getFloat(offset + 2));
        entity.setOpen(cursor.getFloat(offset + 3));
        entity.setClose(cursor.getFloat(offset + 4));
        entity.setOpenTimestamp(cursor.getLong(offset + 5));
        entity.setCloseTimestamp(cursor.getLong(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(OpenPrice entity, long rowId) {
        // The row id is not used: the key is the symbol the entity already holds, returned
        // unchanged.
        return entity.getSymbol();
    }
    
    @Override
    public String getKey(OpenPrice entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getSymbol();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OpenPrice entity) {
        // Only a non-null symbol counts as a key.
        return entity.getSymbol() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // true lets the base class set fields on existing OpenPrice objects.
        return true;
    }
    
}
