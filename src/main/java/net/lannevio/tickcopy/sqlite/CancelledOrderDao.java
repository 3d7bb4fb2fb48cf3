/*
 * Maps CancelledOrder objects to rows of the cancelled_order SQLite table for greenDAO's
 * AbstractDao, which calls the methods below. createTable and dropTable manage the schema, the two
 * bindValues overloads fill statements, and readKey and the two readEntity methods turn cursor
 * rows back into objects. All of them share one column order, fixed by the ordinals in Properties:
 * bind indexes are the ordinal plus one, and cursor indexes are offset plus the ordinal. The key
 * is the entity's own int Ticket, and the database never assigns it.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.CancelledOrder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "cancelled_order".
*/
public class CancelledOrderDao extends AbstractDao<CancelledOrder, Long> {

    /**
     * The SQL strings in createTable and dropTable repeat this name as a literal, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "cancelled_order";

    /**
     * Properties of entity CancelledOrder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 12 must match the column order in createTable, the bind indexes (ordinal
         * plus one) and the readEntity cursor positions (offset plus ordinal); only Ticket is
         * marked as the primary key.
         */
        public final static Property Ticket = new Property(0, int.class, "Ticket", true, "TICKET");
        public final static Property Symbol = new Property(1, String.class, "Symbol", false, "SYMBOL");
        public final static Property Volume = new Property(2, Double.class, "Volume", false, "VOLUME");
        public final static Property Price = new Property(3, Float.class, "Price", false, "PRICE");
        public final static Property SL = new Property(4, Float.class, "SL", false, "SL");
        public final static Property TP = new Property(5, Float.class, "TP", false, "TP");
        public final static Property OpenPrice = new Property(6, Float.class, "OpenPrice", false, "OPEN_PRICE");
        public final static Property CreateTime = new Property(7, String.class, "CreateTime", false, "CREATE_TIME");
        public final static Property CancelTime = new Property(8, String.class, "CancelTime", false, "CANCEL_TIME");
        public final static Property IsBuy = new Property(9, boolean.class, "isBuy", false, "IS_BUY");
        public final static Property IsLimit = new Property(10, boolean.class, "isLimit", false, "IS_LIMIT");
        public final static Property GoodTil = new Property(11, int.class, "goodTil", false, "GOOD_TIL");
        public final static Property OrderType = new Property(12, int.class, "orderType", false, "ORDER_TYPE");
    }


    public CancelledOrderDao(DaoConfig config) {
        super(config);
    }
    
    public CancelledOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched; with false, SQLite fails if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TICKET INTEGER PRIMARY KEY makes the ticket SQLite's rowid itself, and NOT NULL on it
        // and on the last four columns matches their primitive fields, which are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"cancelled_order\" (" +
                "\"TICKET\" INTEGER PRIMARY KEY NOT NULL ," + // 0: Ticket
                "\"SYMBOL\" TEXT," + // 1: Symbol
                "\"VOLUME\" REAL," + // 2: Volume
                "\"PRICE\" REAL," + // 3: Price
                "\"SL\" REAL," + // 4: SL
                "\"TP\" REAL," + // 5: TP
                "\"OPEN_PRICE\" REAL," + // 6: OpenPrice
                "\"CREATE_TIME\" TEXT," + // 7: CreateTime
                "\"CANCEL_TIME\" TEXT," + // 8: CancelTime
                "\"IS_BUY\" INTEGER NOT NULL ," + // 9: isBuy
                "\"IS_LIMIT\" INTEGER NOT NULL ," + // 10: isLimit
                "\"GOOD_TIL\" INTEGER NOT NULL ," + // 11: goodTil
                "\"ORDER_TYPE\" INTEGER NOT NULL );"); // 12: orderType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite fails when the table is absent; the drop removes every
        // stored row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"cancelled_order\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CancelledOrder entity) {
        // Null fields below are skipped rather than bound, so clearing first is what turns them
        // into NULL instead of a value left on a reused statement by the previous entity.
        stmt.clearBindings();
 
        // The parameter index is the Properties ordinal plus one; the int ticket is widened to
        // long, so 5001 binds as 5001L.
        stmt.bindLong(1, entity.getTicket());
 
        String Symbol = entity.getSymbol();
        if (Symbol != null) {
            stmt.bindString(2, Symbol);
        }
 
        Double Volume = entity.getVolume();
        if (Volume != null) {
            stmt.bindDouble(3, Volume);
        }
 
        Float Price = entity.getPrice();
        if (Price != null) {
            // Float fields bind through bindDouble, so the REAL column holds the float widened to
            // double: 1.1f is stored as about 1.100000023841858, and readEntity's getFloat narrows
            // it back to 1.1f.
            stmt.bindDouble(4, Price);
        }
 
        Float SL = entity.getSL();
        if (SL != null) {
            stmt.bindDouble(5, SL);
        }
 
        Float TP = entity.getTP();
        if (TP != null) {
            stmt.bindDouble(6, TP);
        }
 
        Float OpenPrice = entity.getOpenPrice();
        if (OpenPrice != null) {
            stmt.bindDouble(7, OpenPrice);
        }
 
        String CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindString(8, CreateTime);
        }
 
        String CancelTime = entity.getCancelTime();
        if (CancelTime != null) {
            stmt.bindString(9, CancelTime);
        }
        // Booleans are stored as 1 or 0 in INTEGER columns; readEntity reads any nonzero value as
        // true.
        stmt.bindLong(10, entity.getIsBuy() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsLimit() ? 1L: 0L);
        stmt.bindLong(12, entity.getGoodTil());
        stmt.bindLong(13, entity.getOrderType());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CancelledOrder entity) {
        // This binds exactly like the DatabaseStatement overload, but for the platform
        // SQLiteStatement. Keep both in step, or rows written through the two statement types will
        // differ.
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
 
        Float Price = entity.getPrice();
        if (Price != null) {
            stmt.bindDouble(4, Price);
        }
 
        Float SL = entity.getSL();
        if (SL != null) {
            stmt.bindDouble(5, SL);
        }
 
        Float TP = entity.getTP();
        if (TP != null) {
            stmt.bindDouble(6, TP);
        }
 
        Float OpenPrice = entity.getOpenPrice();
        if (OpenPrice != null) {
            stmt.bindDouble(7, OpenPrice);
        }
 
        String CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindString(8, CreateTime);
        }
 
        String CancelTime = entity.getCancelTime();
        if (CancelTime != null) {
            stmt.bindString(9, CancelTime);
        }
        stmt.bindLong(10, entity.getIsBuy() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsLimit() ? 1L: 0L);
        stmt.bindLong(12, entity.getGoodTil());
        stmt.bindLong(13, entity.getOrderType());
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CancelledOrder entity) {
        // A null entity yields a null key rather than an exception; otherwise the int ticket is
        // widened to Long, so 7 becomes 7L.
        if(entity != null) {
            return (long) entity.getTicket();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CancelledOrder entity) {
        // Every call throws, because the primitive int key always has a value and so no entity can
        // be reported as lacking one.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // There is no null check because TICKET is NOT NULL; offset is where this entity's columns
        // start in the cursor row.
        return cursor.getLong(offset + 0);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public CancelledOrder readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+12 in Properties order. Nullable columns go through
        // isNull so SQL NULL becomes a null wrapper, while the primitive columns are read
        // directly.
        CancelledOrder entity = new CancelledOrder(
            cursor.getInt(offset + 0), // Ticket
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Symbol
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // Volume
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // Price
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // SL
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // TP
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // OpenPrice
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // CreateTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // CancelTime
            cursor.getShort(offset + 9) != 0, // isBuy
            cursor.getShort(offset + 10) != 0, // isLimit
            cursor.getInt(offset + 11), // goodTil
            cursor.getInt(offset + 12) // orderType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CancelledOrder entity, int offset) {
        // Overwrites every field of an existing entity, including its Ticket, with the same
        // positions and null handling as the constructing readEntity.
        entity.setTicket(cursor.getInt(offset + 0));
        entity.setSymbol(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVolume(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setPrice(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setSL(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setTP(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setOpenPrice(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCancelTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsBuy(cursor.getShort(offset + 9) != 0);
        entity.setIsLimit(cursor.getShort(offset + 10) != 0);
        entity.setGoodTil(cursor.getInt(offset + 11));
        entity.setOrderType(cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CancelledOrder entity, long rowId) {
        // The rowId is not needed: because TICKET is the rowid alias, the inserted row's rowid
        // already equals the entity's ticket, which is returned as the key.
        return (long) entity.getTicket();
    }
}
