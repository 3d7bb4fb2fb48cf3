/*
 * Maps Position objects to rows of the SQLite table "position" and back, for use by the greenDAO
 * base DAO. The nested Properties describe each column once, by position, name and type.
 * createTable and dropTable manage the schema. The two bindValues overloads write an entity's
 * fields into an insert or update statement. readKey and the readEntity methods turn a cursor row
 * back into a key or an entity. The column order is shared by the schema, the bind indices and the
 * cursor reads, so any column added or moved must change all three in step.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.Position;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type is the Ticket value, which is stored in the "_id" column.
 */
public class PositionDao extends AbstractDao<Position, Long> {

    /**
     * This is the same unquoted name that createTable and dropTable quote as "position".
     */
    public static final String TABLENAME = "position";

    /**
     * Properties of entity Position.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gets its ordinal, Java type, entity name, primary-key flag and column
         * name. The ordinal equals the column's position in createTable, and the cursor reads use
         * it as offset + ordinal. Ticket is the only key column.
         */
        public final static Property Ticket = new Property(0, Long.class, "Ticket", true, "_id");
        public final static Property Symbol = new Property(1, String.class, "Symbol", false, "SYMBOL");
        public final static Property Type = new Property(2, Integer.class, "Type", false, "TYPE");
        public final static Property Volume = new Property(3, Double.class, "Volume", false, "VOLUME");
        public final static Property OpenPrice = new Property(4, Float.class, "OpenPrice", false, "OPEN_PRICE");
        public final static Property OpenTime = new Property(5, Long.class, "OpenTime", false, "OPEN_TIME");
        public final static Property SL = new Property(6, Float.class, "SL", false, "SL");
        /**
         * SLGT and TPGT are declared as primitive int rather than a boxed type, which matches
         * their NOT NULL columns and the unconditional binds and reads further down.
         */
        public final static Property SLGT = new Property(7, int.class, "SLGT", false, "SLGT");
        public final static Property TP = new Property(8, Float.class, "TP", false, "TP");
        public final static Property TPGT = new Property(9, int.class, "TPGT", false, "TPGT");
        public final static Property CurrentPrice = new Property(10, Float.class, "CurrentPrice", false, "CURRENT_PRICE");
        public final static Property Swap = new Property(11, Float.class, "Swap", false, "SWAP");
        public final static Property Profit = new Property(12, Float.class, "Profit", false, "PROFIT");
        public final static Property Action = new Property(13, Integer.class, "Action", false, "ACTION");
        public final static Property Trader = new Property(14, String.class, "Trader", false, "TRADER");
        public final static Property IsFollow = new Property(15, Integer.class, "IsFollow", false, "IS_FOLLOW");
        public final static Property Commission = new Property(16, Double.class, "Commission", false, "COMMISSION");
        public final static Property Taxes = new Property(17, Double.class, "Taxes", false, "TAXES");
        public final static Property Interest = new Property(18, Double.class, "Interest", false, "INTEREST");
        public final static Property Storage = new Property(19, Double.class, "Storage", false, "STORAGE");
    }


    public PositionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This variant also hands the DaoSession to the base class. The one-argument constructor above
     * passes only the config.
     */
    public PositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the SQL reads CREATE TABLE IF NOT EXISTS "position" (...), so
        // creating a table that already exists is a no-op. When it is false, the same call fails
        // if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite a column declared INTEGER PRIMARY KEY aliases the rowid, so a row inserted
        // with no Ticket gets a number assigned by SQLite. updateKeyAfterInsert then copies that
        // number back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"position\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Ticket
                "\"SYMBOL\" TEXT," + // 1: Symbol
                "\"TYPE\" INTEGER," + // 2: Type
                "\"VOLUME\" REAL," + // 3: Volume
                "\"OPEN_PRICE\" REAL," + // 4: OpenPrice
                "\"OPEN_TIME\" INTEGER," + // 5: OpenTime
                "\"SL\" REAL," + // 6: SL
                "\"SLGT\" INTEGER NOT NULL ," + // 7: SLGT
                "\"TP\" REAL," + // 8: TP
                "\"TPGT\" INTEGER NOT NULL ," + // 9: TPGT
                "\"CURRENT_PRICE\" REAL," + // 10: CurrentPrice
                "\"SWAP\" REAL," + // 11: Swap
                "\"PROFIT\" REAL," + // 12: Profit
                "\"ACTION\" INTEGER," + // 13: Action
                "\"TRADER\" TEXT," + // 14: Trader
                "\"IS_FOLLOW\" INTEGER," + // 15: IsFollow
                "\"COMMISSION\" REAL," + // 16: Commission
                "\"TAXES\" REAL," + // 17: Taxes
                "\"INTEREST\" REAL," + // 18: Interest
                "\"STORAGE\" REAL);"); // 19: Storage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a missing table raises an SQL error instead of being
        // ignored.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"position\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Position entity) {
        // clearBindings resets every parameter to NULL first. A null field is simply skipped
        // below, and without this reset it would inherit the value bound for the previous entity
        // on a reused statement.
        stmt.clearBindings();
 
        Long Ticket = entity.getTicket();
        // SQL parameters are 1-based, so each bind index is the Property ordinal plus one. For
        // example, Ticket has ordinal 0 and binds at index 1, and Storage has ordinal 19 and binds
        // at index 20.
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
 
        Float OpenPrice = entity.getOpenPrice();
        if (OpenPrice != null) {
            // The Float fields are widened to double for binding and stored as REAL. For example,
            // 1.1f binds as 1.100000023841858, and getFloat narrows it back to 1.1f when the row
            // is read.
            stmt.bindDouble(5, OpenPrice);
        }
 
        Long OpenTime = entity.getOpenTime();
        if (OpenTime != null) {
            stmt.bindLong(6, OpenTime);
        }
 
        Float SL = entity.getSL();
        if (SL != null) {
            stmt.bindDouble(7, SL);
        }
        // SLGT has no null check because it is a primitive int, and it always fills its NOT NULL
        // column. TPGT at index 10 works the same way.
        stmt.bindLong(8, entity.getSLGT());
 
        Float TP = entity.getTP();
        if (TP != null) {
            stmt.bindDouble(9, TP);
        }
        stmt.bindLong(10, entity.getTPGT());
 
        Float CurrentPrice = entity.getCurrentPrice();
        if (CurrentPrice != null) {
            stmt.bindDouble(11, CurrentPrice);
        }
 
        Float Swap = entity.getSwap();
        if (Swap != null) {
            stmt.bindDouble(12, Swap);
        }
 
        Float Profit = entity.getProfit();
        if (Profit != null) {
            stmt.bindDouble(13, Profit);
        }
 
        Integer Action = entity.getAction();
        if (Action != null) {
            stmt.bindLong(14, Action);
        }
 
        String Trader = entity.getTrader();
        if (Trader != null) {
            stmt.bindString(15, Trader);
        }
 
        Integer IsFollow = entity.getIsFollow();
        if (IsFollow != null) {
            stmt.bindLong(16, IsFollow);
        }
 
        Double Commission = entity.getCommission();
        if (Commission != null) {
            stmt.bindDouble(17, Commission);
        }
 
        Double Taxes = entity.getTaxes();
        if (Taxes != null) {
            stmt.bindDouble(18, Taxes);
        }
 
        Double Interest = entity.getInterest();
        if (Interest != null) {
            stmt.bindDouble(19, Interest);
        }
 
        Double Storage = entity.getStorage();
        if (Storage != null) {
            stmt.bindDouble(20, Storage);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Position entity) {
        // This overload takes an Android SQLiteStatement instead of greenDAO's DatabaseStatement
        // wrapper. Its binds must stay identical to the overload above so that both paths write
        // the same row.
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
 
        Float OpenPrice = entity.getOpenPrice();
        if (OpenPrice != null) {
            stmt.bindDouble(5, OpenPrice);
        }
 
        Long OpenTime = entity.getOpenTime();
        if (OpenTime != null) {
            stmt.bindLong(6, OpenTime);
        }
 
        Float SL = entity.getSL();
        if (SL != null) {
            stmt.bindDouble(7, SL);
        }
        stmt.bindLong(8, entity.getSLGT());
 
        Float TP = entity.getTP();
        if (TP != null) {
            stmt.bindDouble(9, TP);
        }
        stmt.bindLong(10, entity.getTPGT());
 
        Float CurrentPrice = entity.getCurrentPrice();
        if (CurrentPrice != null) {
            stmt.bindDouble(11, CurrentPrice);
        }
 
        Float Swap = entity.getSwap();
        if (Swap != null) {
            stmt.bindDouble(12, Swap);
        }
 
        Float Profit = entity.getProfit();
        if (Profit != null) {
            stmt.bindDouble(13, Profit);
        }
 
        Integer Action = entity.getAction();
        if (Action != null) {
            stmt.bindLong(14, Action);
        }
 
        String Trader = entity.getTrader();
        if (Trader != null) {
            stmt.bindString(15, Trader);
        }
 
        Integer IsFollow = entity.getIsFollow();
        if (IsFollow != null) {
            stmt.bindLong(16, IsFollow);
        }
 
        Double Commission = entity.getCommission();
        if (Commission != null) {
            stmt.bindDouble(17, Commission);
        }
 
        Double Taxes = entity.getTaxes();
        if (Taxes != null) {
            stmt.bindDouble(18, Taxes);
        }
 
        Double Interest = entity.getInterest();
        if (Interest != null) {
            stmt.bindDouble(19, Interest);
        }
 
        Double Storage = entity.getStorage();
        if (Storage != null) {
            stmt.bindDouble(20, Storage);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is the cursor index of this entity's first column, so the key sits at offset
        // + 0. A NULL key comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Position readEntity(Cursor cursor, int offset) {
        // The values are read in column order 0 to 19 and passed positionally to the Position
        // constructor. Each nullable column becomes null when it holds SQL NULL. With offset 3,
        // for example, Symbol is read from cursor column 4.
        Position entity = new Position(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Ticket
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Symbol
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // Type
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // Volume
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // OpenPrice
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // OpenTime
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // SL
            cursor.getInt(offset + 7), // SLGT
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // TP
            cursor.getInt(offset + 9), // TPGT
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // CurrentPrice
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // Swap
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // Profit
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // Action
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // Trader
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // IsFollow
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // Commission
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // Taxes
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // Interest
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19) // Storage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Position entity, int offset) {
        // This fills an existing Position instead of creating one. Every field is overwritten,
        // including any set to null, so no value survives from the entity's earlier state.
        entity.setTicket(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSymbol(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setVolume(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setOpenPrice(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setOpenTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSL(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        // SLGT and TPGT are read without an isNull check; the code relies on their NOT NULL
        // columns.
        entity.setSLGT(cursor.getInt(offset + 7));
        entity.setTP(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setTPGT(cursor.getInt(offset + 9));
        entity.setCurrentPrice(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setSwap(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setProfit(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        entity.setAction(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setTrader(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsFollow(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setCommission(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setTaxes(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setInterest(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setStorage(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Position entity, long rowId) {
        // After an insert, the rowid returned by SQLite becomes the Ticket, because "_id" is the
        // rowid alias. This holds whether the Ticket was bound or assigned by SQLite; for example,
        // a new row given rowid 57 sets the Ticket to 57.
        entity.setTicket(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Position entity) {
        // A null entity yields a null key here instead of an exception.
        if(entity != null) {
            return entity.getTicket();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Position entity) {
        // Unlike getKey, this method dereferences the entity directly, so callers must pass a
        // non-null Position.
        return entity.getTicket() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base DAO that rows of this type may be updated in place.
        return true;
    }
    
}
