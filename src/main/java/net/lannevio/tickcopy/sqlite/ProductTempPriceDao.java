/*
 * Maps ProductTempPrice entities to rows of the product_temp_price table through greenDAO's
 * AbstractDao, keyed by the string code column. createTable and dropTable run the schema SQL. The
 * two bindValues overloads write an entity into the numbered parameters of an insert or update
 * statement, and readKey and readEntity read one back from a cursor starting at a column offset.
 * The column order code, bid, ask is fixed by the Properties ordinals and must match in four
 * places: the SQL, the 1-based bind indexes, the 0-based cursor offsets and the ordinals
 * themselves.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.ProductTempPrice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "product_temp_price".
*/
public class ProductTempPriceDao extends AbstractDao<ProductTempPrice, String> {

    public static final String TABLENAME = "product_temp_price";

    /**
     * Properties of entity ProductTempPrice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 give each column's position for cursor reads; the fourth argument, true,
         * marks Code as the primary key.
         */
        public final static Property Code = new Property(0, String.class, "code", true, "CODE");
        public final static Property Bid = new Property(1, float.class, "bid", false, "BID");
        public final static Property Ask = new Property(2, float.class, "ask", false, "ASK");
    }


    public ProductTempPriceDao(DaoConfig config) {
        super(config);
    }
    
    public ProductTempPriceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so a second
        // call on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"product_temp_price\" (" +
                "\"CODE\" TEXT PRIMARY KEY NOT NULL ," + // 0: code
                "\"BID\" REAL NOT NULL ," + // 1: bid
                "\"ASK\" REAL NOT NULL );"); // 2: ask
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"product_temp_price\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProductTempPrice entity) {
        // Clearing first matters because a reused statement keeps its old bindings; after
        // clearing, a null code leaves parameter 1 unbound (NULL) rather than holding the previous
        // entity's code.
        stmt.clearBindings();
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(1, code);
        }
        // bid and ask are floats widened to double for binding and are stored in the REAL columns.
        stmt.bindDouble(2, entity.getBid());
        stmt.bindDouble(3, entity.getAsk());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProductTempPrice entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; keep
        // both overloads in step when columns change.
        stmt.clearBindings();
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(1, code);
        }
        stmt.bindDouble(2, entity.getBid());
        stmt.bindDouble(3, entity.getAsk());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at the given offset, for example offset 0 for a
        // plain query; a NULL cell gives null rather than a string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ProductTempPrice readEntity(Cursor cursor, int offset) {
        // Columns are read by position: offset+1 is BID and offset+2 is ASK, and getFloat narrows
        // the stored REAL back to float.
        ProductTempPrice entity = new ProductTempPrice(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // code
            cursor.getFloat(offset + 1), // bid
            cursor.getFloat(offset + 2) // ask
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ProductTempPrice entity, int offset) {
        // Refills an existing entity in place, in the same column order, instead of creating a new
        // one.
        entity.setCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBid(cursor.getFloat(offset + 1));
        entity.setAsk(cursor.getFloat(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ProductTempPrice entity, long rowId) {
        // The key is the entity's own code, so the SQLite rowId passed in is ignored.
        return entity.getCode();
    }
    
    @Override
    public String getKey(ProductTempPrice entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getCode();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProductTempPrice entity) {
        // Needs a non-null entity; returns true only once a code has been set.
        return entity.getCode() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows of this entity that are already stored.
        return true;
    }
    
}
