/*
 * Maps ClosedPosition objects to rows of the closed_position SQLite table for greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, the two bindValues overloads fill
 * statements, readKey and the two readEntity methods turn cursor rows back into objects, and
 * getKey, hasKey and updateKeyAfterInsert handle the key. Every column is nullable and maps to a
 * wrapper type, so a null field is stored as NULL and read back as null. The key Ticket lives in
 * the _id column; an entity inserted without one receives the rowid SQLite assigns, written back
 * by updateKeyAfterInsert.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.ClosedPosition;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "closed_position".
*/
public class ClosedPositionDao extends AbstractDao<ClosedPosition, Long> {

    /**
     * createTable and dropTable repeat this name as a literal, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "closed_position";

    /**
     * Properties of entity ClosedPosition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key maps to column _id, not TICKET. Ordinals 0 to 19 must match the order in
         * createTable, the bind indexes (ordinal plus one) and the readEntity cursor positions
         * (offset plus ordinal).
         */
        public final static Property Ticket = new Property(0, Long.class, "Ticket", true, "_id");
        public final static Property Symbol = new Property(1, String.class, "Symbol", false, "SYMBOL");
        public final static Property Type = new Property(2, Integer.class, "Type", false, "TYPE");
        public final static Property Volume = new Property(3, Double.class, "Volume", false, "VOLUME");
        public final static Property ClosedPrice = new Property(4, Float.class, "ClosedPrice", false, "CLOSED_PRICE");
        public final static Property Price = new Property(5, Float.class, "Price", false, "PRICE");
        public final static Property SL = new Property(6, Float.class, "SL", false, "SL");
        public final static Property TP = new Property(7, Float.class, "TP", false, "TP");
        public final static Property Swap = new Property(8, Float.class, "Swap", false, "SWAP");
        public final static Property Commission = new Property(9, Float.class, "Commission", false, "COMMISSION");
        public final static Property Profit = new Property(10, Float.class, "Profit", false, "PROFIT");
        public final static Property PositionID = new Property(11, Long.class, "PositionID", false, "POSITION_ID");
        public final static Property OpenPrice = new Property(12, Float.class, "OpenPrice", false, "OPEN_PRICE");
        public final static Property Time = new Property(13, Long.class, "Time", false, "TIME");
        public final static Property OpenTime = new Property(14, Long.class, "OpenTime", false, "OPEN_TIME");
        public final static Property Trader = new Property(15, String.class, "Trader", false, "TRADER");
        public final static Property IsFollow = new Property(16, Integer.class, "IsFollow", false, "IS_FOLLOW");
        public final static Property Taxes = new Property(17, Double.class, "Taxes", false, "TAXES");
        public final static Property NewPosRemarks = new Property(18, String.class, "newPosRemarks", false, "NEW_POS_REMARKS");
        public final static Property LiqPosRemarks = new Property(19, String.class, "liqPosRemarks", false, "LIQ_POS_REMARKS");
    }


    public ClosedPositionDao(DaoConfig config) {
        super(config);
    }
    
    public ClosedPositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched; with false, SQLite fails if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY without NOT NULL is SQLite's rowid alias, so inserting NULL
        // there makes SQLite choose a new rowid, usually one above the largest: 43 when the
        // highest is 42. No other column carries a constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"closed_position\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Ticket
                "\"SYMBOL\" TEXT," + // 1: Symbol
                "\"TYPE\" INTEGER," + // 2: Type
                "\"VOLUME\" REAL," + // 3: Volume
                "\"CLOSED_PRICE\" REAL," + // 4: ClosedPrice
                "\"PRICE\" REAL," + // 5: Price
                "\"SL\" REAL," + // 6: SL
                "\"TP\" REAL," + // 7: TP
                "\"SWAP\" REAL," + // 8: Swap
                "\"COMMISSION\" REAL," + // 9: Commission
                "\"PROFIT\" REAL," + // 10: Profit
                "\"POSITION_ID\" INTEGER," + // 11: PositionID
                "\"OPEN_PRICE\" REAL," + // 12: OpenPrice
                "\"TIME\" INTEGER," + // 13: Time
                "\"OPEN_TIME\" INTEGER," + // 14: OpenTime
                "\"TRADER\" TEXT," + // 15: Trader
                "\"IS_FOLLOW\" INTEGER," + // 16: IsFollow
                "\"TAXES\" REAL," + // 17: Taxes
                "\"NEW_POS_REMARKS\" TEXT," + // 18: newPosRemarks
                "\"LIQ_POS_REMARKS\" TEXT);"); // 19: liqPosRemarks
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite fails when the table is absent; the drop removes every
        // stored row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"closed_position\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ClosedPosition entity) {
        // Every parameter below is optional, so clearing first is what leaves a skipped null field
        // as NULL rather than a value kept on a reused statement from the previous entity.
        stmt.clearBindings();
 
        // A null Ticket leaves parameter 1 as NULL, which lets SQLite assign _id on insert; a
        // Ticket that is set is stored exactly as given.
        Long Ticket = entity.getTicket();
        if (Ticket != null) {
            stmt.bindLong(1, Ticket);
        }
 
        String Symbol = entity.getSymbol();
        if (Symbol != null) {
            stmt.bindString(2, Symbol);
        }
 
        // Integer values bind through bindLong, widened to long: Type 1 binds as 1L, and
        // readEntity's getInt returns 1.
        Integer Type = entity.getType();
        if (Type != null) {
            stmt.bindLong(3, Type);
        }
 
        Double Volume = entity.getVolume();
        if (Volume != null) {
            stmt.bindDouble(4, Volume);
        }
 
        // Floats bind through bindDouble: 1.1f is stored as about 1.100000023841858, and
        // readEntity's getFloat narrows it back to 1.1f, so only float precision is kept.
        Float ClosedPrice = entity.getClosedPrice();
        if (ClosedPrice != null) {
            stmt.bindDouble(5, ClosedPrice);
        }
 
        Float Price = entity.getPrice();
        if (Price != null) {
            stmt.bindDouble(6, Price);
        }
 
        Float SL = entity.getSL();
        if (SL != null) {
            stmt.bindDouble(7, SL);
        }
 
        Float TP = entity.getTP();
        if (TP != null) {
            stmt.bindDouble(8, TP);
        }
 
        Float Swap = entity.getSwap();
        if (Swap != null) {
            stmt.bindDouble(9, Swap);
        }
 
        Float Commission = entity.getCommission();
        if (Commission != null) {
            stmt.bindDouble(10, Commission);
        }
 
        Float Profit = entity.getProfit();
        if (Profit != null) {
            stmt.bindDouble(11, Profit);
        }
 
        // PositionID is an ordinary Long column, not the key; with no constraint on it, it may be
        // null or repeat across rows.
        Long PositionID = entity.getPositionID();
        if (PositionID != null) {
            stmt.bindLong(12, PositionID);
        }
 
        Float OpenPrice = entity.getOpenPrice();
        if (OpenPrice != null) {
            stmt.bindDouble(13, OpenPrice);
        }
 
        Long Time = entity.getTime();
        if (Time != null) {
            stmt.bindLong(14, Time);
        }
 
        Long OpenTime = entity.getOpenTime();
        if (OpenTime != null) {
            stmt.bindLong(15, OpenTime);
        }
 
        String Trader = entity.getTrader();
        if (Trader != null) {
            stmt.bindString(16, Trader);
        }
 
        Integer IsFollow = entity.getIsFollow();
        if (IsFollow != null) {
            stmt.bindLong(17, IsFollow);
        }
 
        Double Taxes = entity.getTaxes();
        if (Taxes != null) {
            stmt.bindDouble(18, Taxes);
        }
 
        // The plus-one rule holds through the last column: ordinal 18 binds at 19, and
        // liqPosRemarks at 20.
        String newPosRemarks = entity.getNewPosRemarks();
        if (newPosRemarks != null) {
            stmt.bindString(19, newPosRemarks);
        }
 
        String liqPosRemarks = entity.getLiqPosRemarks();
        if (liqPosRemarks != null) {
            stmt.bindString(20, liqPosRemarks);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ClosedPosition entity) {
        // This binds exactly like the DatabaseStatement overload, but for the platform
        // SQLiteStatement. Both must list the same columns and indexes, or rows stored through the
        // two statement types will differ.
        stmt.clearBindings();
 
        Long Ticket = entity.getTicket();
        if (Ticket != null) {
            stmt.bindLong(1, Ticket);
        }
 
        String Symbol = entity.getSymbol();
        if (Symbol != null) {
            stmt.bindString(2, Symbol);
        }
 
        Integer Type = entity.getType();
        if (Type != null) {
            stmt.bindLong(3, Type);
        }
 
        Double Volume = entity.getVolume();
        if (Volume != null) {
            stmt.bindDouble(4, Volume);
        }
 
        Float ClosedPrice = entity.getClosedPrice();
        if (ClosedPrice != null) {
            stmt.bindDouble(5, ClosedPrice);
        }
 
        Float Price = entity.getPrice();
        if (Price != null) {
            stmt.bindDouble(6, Price);
        }
 
        Float SL = entity.getSL();
        if (SL != null) {
            stmt.bindDouble(7, SL);
        }
 
        Float TP = entity.getTP();
        if (TP != null) {
            stmt.bindDouble(8, TP);
        }
 
        Float Swap = entity.getSwap();
        if (Swap != null) {
            stmt.bindDouble(9, Swap);
        }
 
        Float Commission = entity.getCommission();
        if (Commission != null) {
            stmt.bindDouble(10, Commission);
        }
 
        Float Profit = entity.getProfit();
        if (Profit != null) {
            stmt.bindDouble(11, Profit);
        }
 
        Long PositionID = entity.getPositionID();
        if (PositionID != null) {
            stmt.bindLong(12, PositionID);
        }
 
        Float OpenPrice = entity.getOpenPrice();
        if (OpenPrice != null) {
            stmt.bindDouble(13, OpenPrice);
        }
 
        Long Time = entity.getTime();
        if (Time != null) {
            stmt.bindLong(14, Time);
        }
 
        Long OpenTime = entity.getOpenTime();
        if (OpenTime != null) {
            stmt.bindLong(15, OpenTime);
        }
 
        String Trader = entity.getTrader();
        if (Trader != null) {
            stmt.bindString(16, Trader);
        }
 
        Integer IsFollow = entity.getIsFollow();
        if (IsFollow != null) {
            stmt.bindLong(17, IsFollow);
        }
 
        Double Taxes = entity.getTaxes();
        if (Taxes != null) {
            stmt.bindDouble(18, Taxes);
        }
 
        String newPosRemarks = entity.getNewPosRemarks();
        if (newPosRemarks != null) {
            stmt.bindString(19, newPosRemarks);
        }
 
        String liqPosRemarks = entity.getLiqPosRemarks();
        if (liqPosRemarks != null) {
            stmt.bindString(20, liqPosRemarks);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ClosedPosition entity) {
        // A null entity gives a null key, and so does an entity whose Ticket is still unset, such
        // as one not yet inserted.
        if(entity != null) {
            return entity.getTicket();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ClosedPosition entity) {
        // Unlike getKey, this does not check entity for null, so callers must pass a non-null one;
        // true means a Ticket is already set.
        return entity.getTicket() != null;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column can be NULL in a cursor, so it is checked before getLong; offset is where
        // this entity's columns start in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public ClosedPosition readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+19 in Properties order. Each goes through isNull first,
        // so SQL NULL becomes a null wrapper rather than whatever getInt, getLong or getFloat
        // would return for NULL.
        ClosedPosition entity = new ClosedPosition(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Ticket
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Symbol
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // Type
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // Volume
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // ClosedPrice
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // Price
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // SL
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // TP
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // Swap
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // Commission
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // Profit
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // PositionID
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // OpenPrice
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // Time
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // OpenTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // Trader
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // IsFollow
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // Taxes
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // newPosRemarks
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // liqPosRemarks
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ClosedPosition entity, int offset) {
        // Refills an existing entity in place, Ticket included, with the same positions and null
        // handling as the constructing readEntity.
        entity.setTicket(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSymbol(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setVolume(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setClosedPrice(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setPrice(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setSL(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setTP(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setSwap(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setCommission(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setProfit(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setPositionID(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setOpenPrice(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        entity.setTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setOpenTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setTrader(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIsFollow(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setTaxes(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setNewPosRemarks(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLiqPosRemarks(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ClosedPosition entity, long rowId) {
        // Copies the rowid from the insert into the entity and returns it as the key. A row
        // inserted with a null Ticket and given rowid 43 leaves the entity holding 43, while one
        // inserted with Ticket 7 gets 7 back unchanged, since _id is the rowid.
        entity.setTicket(rowId);
        return rowId;
    }
    
}
