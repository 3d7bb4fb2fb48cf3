/*
 * Maps ExecutedOrder objects to rows of the executed_order table, keyed by the integer ticket.
 * Properties gives each of the thirteen columns an ordinal. That ordinal is the column's position
 * in createTable, its bind index minus one in both bindValues methods, and its cursor offset in
 * both readEntity methods, so all four places must change together. Writes go through bindValues
 * with nulls left unbound, reads go through readEntity with isNull checks, and the key methods
 * report the ticket widened to long.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.ExecutedOrder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "executed_order".
*/
public class ExecutedOrderDao extends AbstractDao<ExecutedOrder, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "executed_order";

    /**
     * 属性别名
     * 
     * @see org.greenrobot.greendao.AbstractDao
     */
    public static class Properties {
        /**
         * Only Ticket passes true for the primary-key flag; its type is primitive int, although
         * the DAO's key type is Long.
         */
        public final static Property Ticket = new Property(0, int.class, "Ticket", true, "TICKET");
        public final static Property Symbol = new Property(1, String.class, "Symbol", false, "SYMBOL");
        public final static Property Volume = new Property(2, Double.class, "Volume", false, "VOLUME");
        public final static Property ExecVolume = new Property(3, Double.class, "ExecVolume", false, "EXEC_VOLUME");
        public final static Property Price = new Property(4, Float.class, "Price", false, "PRICE");
        public final static Property SL = new Property(5, Float.class, "SL", false, "SL");
        public final static Property TP = new Property(6, Float.class, "TP", false, "TP");
        public final static Property OpenPrice = new Property(7, Float.class, "OpenPrice", false, "OPEN_PRICE");
        public final static Property CreateTime = new Property(8, String.class, "CreateTime", false, "CREATE_TIME");
        public final static Property ExecutedTime = new Property(9, String.class, "ExecutedTime", false, "EXECUTED_TIME");
        /**
         * Boolean properties are stored as INTEGER 0 or 1 and read back as true for any non-zero
         * value.
         */
        public final static Property IsBuy = new Property(10, boolean.class, "isBuy", false, "IS_BUY");
        public final static Property IsLimit = new Property(11, boolean.class, "isLimit", false, "IS_LIMIT");
        public final static Property GoodTil = new Property(12, int.class, "goodTil", false, "GOOD_TIL");
    }


    public ExecutedOrderDao(DaoConfig config) {
        super(config);
    }
    
    public ExecutedOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, IF NOT EXISTS is inserted before the table name; otherwise
        // nothing is inserted, and the statement throws when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TICKET declared as INTEGER PRIMARY KEY becomes SQLite's rowid, so inserting ticket 42
        // stores the row under rowid 42. Fields with wrapper types map to nullable columns, while
        // the primitive boolean and int fields are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"executed_order\" (" +
                "\"TICKET\" INTEGER PRIMARY KEY NOT NULL ," + // 0: Ticket
                "\"SYMBOL\" TEXT," + // 1: Symbol
                "\"VOLUME\" REAL," + // 2: Volume
                "\"EXEC_VOLUME\" REAL," + // 3: ExecVolume
                "\"PRICE\" REAL," + // 4: Price
                "\"SL\" REAL," + // 5: SL
                "\"TP\" REAL," + // 6: TP
                "\"OPEN_PRICE\" REAL," + // 7: OpenPrice
                "\"CREATE_TIME\" TEXT," + // 8: CreateTime
                "\"EXECUTED_TIME\" TEXT," + // 9: ExecutedTime
                "\"IS_BUY\" INTEGER NOT NULL ," + // 10: isBuy
                "\"IS_LIMIT\" INTEGER NOT NULL ," + // 11: isLimit
                "\"GOOD_TIL\" INTEGER NOT NULL );"); // 12: goodTil
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent throws an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"executed_order\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExecutedOrder entity) {
        // Clearing first matters because the statement is reused across entities: a null field is
        // skipped below, and without the clear it would keep the previous entity's value instead
        // of NULL. For example, an entity with Symbol null, bound after one with Symbol set,
        // leaves parameter 2 unbound, which SQLite reads as NULL.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one more than the Properties ordinal: Ticket, ordinal 0, binds
        // at 1, and goodTil, ordinal 12, binds at 13.
        stmt.bindLong(1, entity.getTicket());
 
        String Symbol = entity.getSymbol();
        if (Symbol != null) {
            stmt.bindString(2, Symbol);
        }
 
        Double Volume = entity.getVolume();
        if (Volume != null) {
            stmt.bindDouble(3, Volume);
        }
 
        Double ExecVolume = entity.getExecVolume();
        if (ExecVolume != null) {
            stmt.bindDouble(4, ExecVolume);
        }
 
        Float Price = entity.getPrice();
        if (Price != null) {
            // Float values are widened by bindDouble and read back with getFloat, so 1.1f is
            // stored as 1.100000023841858 and narrowed back to 1.1f on read.
            stmt.bindDouble(5, Price);
        }
 
        Float SL = entity.getSL();
        if (SL != null) {
            stmt.bindDouble(6, SL);
        }
 
        Float TP = entity.getTP();
        if (TP != null) {
            stmt.bindDouble(7, TP);
        }
 
        Float OpenPrice = entity.getOpenPrice();
        if (OpenPrice != null) {
            stmt.bindDouble(8, OpenPrice);
        }
 
        String CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindString(9, CreateTime);
        }
 
        String ExecutedTime = entity.getExecutedTime();
        if (ExecutedTime != null) {
            stmt.bindString(10, ExecutedTime);
        }
        // Booleans bind as 1L or 0L, which satisfies the NOT NULL columns.
        stmt.bindLong(11, entity.getIsBuy() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsLimit() ? 1L: 0L);
        stmt.bindLong(13, entity.getGoodTil());
    }

    /**
     * Same binding for the platform SQLiteStatement; its indexes and null handling must match the
     * DatabaseStatement version above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExecutedOrder entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getTicket());
 
        String Symbol = entity.getSymbol();
        if (Symbol != null) {
            stmt.bindString(2, Symbol);
        }
 
        Double Volume = entity.getVolume();
        if (Volume != null) {
            stmt.bindDouble(3, Volume);
        }
 
        Double ExecVolume = entity.getExecVolume();
        if (ExecVolume != null) {
            stmt.bindDouble(4, ExecVolume);
        }
 
        Float Price = entity.getPrice();
        if (Price != null) {
            stmt.bindDouble(5, Price);
        }
 
        Float SL = entity.getSL();
        if (SL != null) {
            stmt.bindDouble(6, SL);
        }
 
        Float TP = entity.getTP();
        if (TP != null) {
            stmt.bindDouble(7, TP);
        }
 
        Float OpenPrice = entity.getOpenPrice();
        if (OpenPrice != null) {
            stmt.bindDouble(8, OpenPrice);
        }
 
        String CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindString(9, CreateTime);
        }
 
        String ExecutedTime = entity.getExecutedTime();
        if (ExecutedTime != null) {
            stmt.bindString(10, ExecutedTime);
        }
        stmt.bindLong(11, entity.getIsBuy() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsLimit() ? 1L: 0L);
        stmt.bindLong(13, entity.getGoodTil());
    }

    /**
     * offset is where this entity's columns start in the cursor; the ticket is the first of them.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    @Override
    public ExecutedOrder readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, and the isNull checks keep NULL columns as null
        // wrappers rather than the 0 or 0.0 the typed getters would return.
        ExecutedOrder entity = new ExecutedOrder(
            cursor.getInt(offset + 0), // Ticket
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Symbol
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // Volume
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // ExecVolume
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // Price
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // SL
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // TP
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // OpenPrice
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // CreateTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ExecutedTime
            cursor.getShort(offset + 10) != 0, // isBuy
            cursor.getShort(offset + 11) != 0, // isLimit
            cursor.getInt(offset + 12) // goodTil
        );
        return entity;
    }
     
    /**
     * Refreshes an existing object in place, using the same offsets and null rules as the
     * constructor form above, so the two must stay aligned.
     */
    @Override
    public void readEntity(Cursor cursor, ExecutedOrder entity, int offset) {
        entity.setTicket(cursor.getInt(offset + 0));
        entity.setSymbol(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVolume(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setExecVolume(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setPrice(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setSL(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setTP(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setOpenPrice(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExecutedTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsBuy(cursor.getShort(offset + 10) != 0);
        entity.setIsLimit(cursor.getShort(offset + 11) != 0);
        entity.setGoodTil(cursor.getInt(offset + 12));
     }
    
    /**
     * rowId is ignored here; because TICKET is the rowid column, rowId already equals the ticket,
     * so ticket 42 gives rowId 42 and 42L is returned.
     */
    @Override
    protected final Long updateKeyAfterInsert(ExecutedOrder entity, long rowId) {
        return (long) entity.getTicket();
    }
    
    /**
     * Returns null only for a null entity; otherwise the int ticket is widened, so ticket 7 gives
     * 7L.
     */
    @Override
    public Long getKey(ExecutedOrder entity) {
        if(entity != null) {
            return (long) entity.getTicket();
        } else {
            return null;
        }
    }

    /**
     * Returning true lets the base DAO update and refresh existing objects in place, through the
     * setters used by the second readEntity.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Throws on every call; callers that need the key read it through getKey, which returns a
     * value for any non-null entity.
     */
    @Override
    public boolean hasKey(ExecutedOrder entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }
    
}
