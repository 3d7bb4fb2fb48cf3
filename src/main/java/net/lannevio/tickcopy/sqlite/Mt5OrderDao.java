/*
 * Maps Mt5Order records to the mt5_order table for greenDAO, with the order's Ticket as an INTEGER
 * primary key. Fifteen columns run in one fixed order, Ticket first and Action last, shared by
 * createTable, both bindValues overloads and both readEntity methods: column n of the table is
 * statement index n plus one and cursor column offset plus n. Fields whose types can hold null
 * (Ticket, Symbol, Type, RemainVolume, PriceOrder, Action) map to nullable columns and are
 * null-checked on the way in and out. Primitive fields map to NOT NULL columns and are bound and
 * read directly. A change to any field must be made in all five places at the same position.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.Mt5Order;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "mt5_order".
*/
public class Mt5OrderDao extends AbstractDao<Mt5Order, Long> {

    public static final String TABLENAME = "mt5_order";

    /**
     * Properties of entity Mt5Order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 14 fix the column positions used by every bind and read below; Ticket is
         * the only key property.
         */
        public final static Property Ticket = new Property(0, Long.class, "Ticket", true, "TICKET");
        public final static Property Symbol = new Property(1, String.class, "Symbol", false, "SYMBOL");
        public final static Property Type = new Property(2, Integer.class, "Type", false, "TYPE");
        public final static Property InitialVolume = new Property(3, double.class, "InitialVolume", false, "INITIAL_VOLUME");
        public final static Property RemainVolume = new Property(4, Double.class, "RemainVolume", false, "REMAIN_VOLUME");
        public final static Property PriceOrder = new Property(5, Float.class, "PriceOrder", false, "PRICE_ORDER");
        public final static Property CurrentPrice = new Property(6, float.class, "CurrentPrice", false, "CURRENT_PRICE");
        public final static Property SL = new Property(7, float.class, "SL", false, "SL");
        public final static Property TP = new Property(8, float.class, "TP", false, "TP");
        public final static Property State = new Property(9, int.class, "State", false, "STATE");
        public final static Property TimeSetup = new Property(10, long.class, "TimeSetup", false, "TIME_SETUP");
        public final static Property TimeExpiration = new Property(11, long.class, "TimeExpiration", false, "TIME_EXPIRATION");
        public final static Property TimeDone = new Property(12, long.class, "TimeDone", false, "TIME_DONE");
        public final static Property GoodTillType = new Property(13, int.class, "GoodTillType", false, "GOOD_TILL_TYPE");
        public final static Property Action = new Property(14, Integer.class, "Action", false, "ACTION");
    }


    public Mt5OrderDao(DaoConfig config) {
        super(config);
    }
    
    public Mt5OrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL columns line up with the primitive fields; nullable columns line up with the
        // Long, String, Integer, Double and Float fields.
        db.execSQL("CREATE TABLE " + constraint + "\"mt5_order\" (" +
                "\"TICKET\" INTEGER PRIMARY KEY ," + // 0: Ticket
                "\"SYMBOL\" TEXT," + // 1: Symbol
                "\"TYPE\" INTEGER," + // 2: Type
                "\"INITIAL_VOLUME\" REAL NOT NULL ," + // 3: InitialVolume
                "\"REMAIN_VOLUME\" REAL," + // 4: RemainVolume
                "\"PRICE_ORDER\" REAL," + // 5: PriceOrder
                "\"CURRENT_PRICE\" REAL NOT NULL ," + // 6: CurrentPrice
                "\"SL\" REAL NOT NULL ," + // 7: SL
                "\"TP\" REAL NOT NULL ," + // 8: TP
                "\"STATE\" INTEGER NOT NULL ," + // 9: State
                "\"TIME_SETUP\" INTEGER NOT NULL ," + // 10: TimeSetup
                "\"TIME_EXPIRATION\" INTEGER NOT NULL ," + // 11: TimeExpiration
                "\"TIME_DONE\" INTEGER NOT NULL ," + // 12: TimeDone
                "\"GOOD_TILL_TYPE\" INTEGER NOT NULL ," + // 13: GoodTillType
                "\"ACTION\" INTEGER);"); // 14: Action
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"mt5_order\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Mt5Order entity) {
        // Cleared first, so any null field below stays unbound and is stored as NULL, not as the
        // previous order's value.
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
            // Integer values go through bindLong; SQLite stores them as INTEGER either way.
            stmt.bindLong(3, Type);
        }
        // InitialVolume is a primitive double and its column is NOT NULL, so it is bound without a
        // check; the same holds for indexes 7 to 14 below.
        stmt.bindDouble(4, entity.getInitialVolume());
 
        Double RemainVolume = entity.getRemainVolume();
        if (RemainVolume != null) {
            stmt.bindDouble(5, RemainVolume);
        }
 
        Float PriceOrder = entity.getPriceOrder();
        if (PriceOrder != null) {
            // A Float price is widened to double for binding, so 1.1f is stored as about
            // 1.100000023841858 rather than 1.1; reading it back with getFloat gives 1.1f again.
            stmt.bindDouble(6, PriceOrder);
        }
        stmt.bindDouble(7, entity.getCurrentPrice());
        stmt.bindDouble(8, entity.getSL());
        stmt.bindDouble(9, entity.getTP());
        // Index 10 holds State, ordinal 9: each statement index is one more than the Property
        // ordinal.
        stmt.bindLong(10, entity.getState());
        stmt.bindLong(11, entity.getTimeSetup());
        stmt.bindLong(12, entity.getTimeExpiration());
        stmt.bindLong(13, entity.getTimeDone());
        stmt.bindLong(14, entity.getGoodTillType());
 
        Integer Action = entity.getAction();
        if (Action != null) {
            stmt.bindLong(15, Action);
        }
    }

    /**
     * The SQLiteStatement overload must bind exactly the same indexes and values as the
     * DatabaseStatement one above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Mt5Order entity) {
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
        stmt.bindDouble(4, entity.getInitialVolume());
 
        Double RemainVolume = entity.getRemainVolume();
        if (RemainVolume != null) {
            stmt.bindDouble(5, RemainVolume);
        }
 
        Float PriceOrder = entity.getPriceOrder();
        if (PriceOrder != null) {
            stmt.bindDouble(6, PriceOrder);
        }
        stmt.bindDouble(7, entity.getCurrentPrice());
        stmt.bindDouble(8, entity.getSL());
        stmt.bindDouble(9, entity.getTP());
        stmt.bindLong(10, entity.getState());
        stmt.bindLong(11, entity.getTimeSetup());
        stmt.bindLong(12, entity.getTimeExpiration());
        stmt.bindLong(13, entity.getTimeDone());
        stmt.bindLong(14, entity.getGoodTillType());
 
        Integer Action = entity.getAction();
        if (Action != null) {
            stmt.bindLong(15, Action);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Ticket sits at offset + 0; in a cursor whose order columns start at column 5, the key
        // comes from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Mt5Order readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. Nullable columns are tested with isNull
        // first so they come back as null, while NOT NULL columns are read straight into
        // primitives.
        Mt5Order entity = new Mt5Order(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Ticket
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Symbol
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // Type
            cursor.getDouble(offset + 3), // InitialVolume
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // RemainVolume
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // PriceOrder
            cursor.getFloat(offset + 6), // CurrentPrice
            cursor.getFloat(offset + 7), // SL
            cursor.getFloat(offset + 8), // TP
            cursor.getInt(offset + 9), // State
            cursor.getLong(offset + 10), // TimeSetup
            cursor.getLong(offset + 11), // TimeExpiration
            cursor.getLong(offset + 12), // TimeDone
            cursor.getInt(offset + 13), // GoodTillType
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // Action
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Mt5Order entity, int offset) {
        // Overwrites every field of an existing order in place, in the same column order as the
        // constructor call above.
        entity.setTicket(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSymbol(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        // No isNull check for NOT NULL columns such as INITIAL_VOLUME, since a NULL cannot be
        // stored there.
        entity.setInitialVolume(cursor.getDouble(offset + 3));
        entity.setRemainVolume(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setPriceOrder(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setCurrentPrice(cursor.getFloat(offset + 6));
        entity.setSL(cursor.getFloat(offset + 7));
        entity.setTP(cursor.getFloat(offset + 8));
        entity.setState(cursor.getInt(offset + 9));
        entity.setTimeSetup(cursor.getLong(offset + 10));
        entity.setTimeExpiration(cursor.getLong(offset + 11));
        entity.setTimeDone(cursor.getLong(offset + 12));
        entity.setGoodTillType(cursor.getInt(offset + 13));
        entity.setAction(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Mt5Order entity, long rowId) {
        // TICKET is an INTEGER PRIMARY KEY, so the row id SQLite assigned is the ticket; an order
        // inserted with a null ticket gets it filled in here, so row id 42 becomes Ticket 42.
        entity.setTicket(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Mt5Order entity) {
        if(entity != null) {
            // A null order yields a null key instead of an exception.
            return entity.getTicket();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Mt5Order entity) {
        // A null Ticket means the order has no key yet.
        return entity.getTicket() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // true tells the base class it may set fields on the entity, as updateKeyAfterInsert does.
        return true;
    }
    
}
