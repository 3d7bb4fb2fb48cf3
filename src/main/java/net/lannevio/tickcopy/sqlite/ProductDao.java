/*
 * Maps Product objects to rows of the SQLite table "PRODUCT" and back, for use by the greenDAO
 * base DAO. Rows are keyed by a String code instead of a rowid. The nested Properties, the CREATE
 * TABLE column list, the bind indices and the cursor reads all share one column order from 0 to
 * 12. Boolean fields are stored as INTEGER 0 or 1. Because the key comes from the entity itself,
 * nothing is written back to the entity after an insert.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.Product;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The String key type is the code field, which is stored in the CODE column.
 */
public class ProductDao extends AbstractDao<Product, String> {

    /**
     * This is the same unquoted name that createTable and dropTable quote as "PRODUCT".
     */
    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Code has ordinal 0 and is the only primary-key Property. Every other Property's ordinal
         * is its column position in createTable, and the cursor reads use it as offset + ordinal.
         */
        public final static Property Code = new Property(0, String.class, "code", true, "CODE");
        public final static Property QuoteName = new Property(1, String.class, "quoteName", false, "QUOTE_NAME");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property NameEn = new Property(3, String.class, "nameEn", false, "NAME_EN");
        public final static Property NameTc = new Property(4, String.class, "nameTc", false, "NAME_TC");
        public final static Property ChartCode = new Property(5, String.class, "chartCode", false, "CHART_CODE");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        /**
         * IsShowHome and IsViewable are Boolean in Java but are kept in INTEGER columns.
         */
        public final static Property IsShowHome = new Property(7, Boolean.class, "isShowHome", false, "IS_SHOW_HOME");
        public final static Property IsDefault = new Property(8, Integer.class, "isDefault", false, "IS_DEFAULT");
        public final static Property Weight = new Property(9, Long.class, "weight", false, "WEIGHT");
        public final static Property CalType = new Property(10, Integer.class, "calType", false, "CAL_TYPE");
        public final static Property CalSymbol = new Property(11, String.class, "calSymbol", false, "CAL_SYMBOL");
        public final static Property IsViewable = new Property(12, Boolean.class, "isViewable", false, "IS_VIEWABLE");
    }


    public ProductDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This variant also hands the DaoSession to the base class. The one-argument constructor above
     * passes only the config.
     */
    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS "PRODUCT",
        // which does nothing if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CODE is a TEXT key and does not alias the rowid, so SQLite never fills it in. Because of
        // NOT NULL, an insert whose code is null leaves parameter 1 as NULL, and SQLite rejects
        // that row.
        db.execSQL("CREATE TABLE " + constraint + "\"PRODUCT\" (" +
                "\"CODE\" TEXT PRIMARY KEY NOT NULL ," + // 0: code
                "\"QUOTE_NAME\" TEXT," + // 1: quoteName
                "\"NAME\" TEXT," + // 2: name
                "\"NAME_EN\" TEXT," + // 3: nameEn
                "\"NAME_TC\" TEXT," + // 4: nameTc
                "\"CHART_CODE\" TEXT," + // 5: chartCode
                "\"URL\" TEXT," + // 6: url
                "\"IS_SHOW_HOME\" INTEGER," + // 7: isShowHome
                "\"IS_DEFAULT\" INTEGER," + // 8: isDefault
                "\"WEIGHT\" INTEGER," + // 9: weight
                "\"CAL_TYPE\" INTEGER," + // 10: calType
                "\"CAL_SYMBOL\" TEXT," + // 11: calSymbol
                "\"IS_VIEWABLE\" INTEGER);"); // 12: isViewable
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a missing table raises an SQL error instead of being
        // ignored.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRODUCT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Product entity) {
        // Clearing first leaves every skipped null field bound as NULL, instead of a value left
        // over from an earlier entity on a reused statement.
        stmt.clearBindings();
 
        String code = entity.getCode();
        // Bind indices are 1-based, one more than the Property ordinal; for example, code (ordinal
        // 0) binds at index 1.
        if (code != null) {
            stmt.bindString(1, code);
        }
 
        String quoteName = entity.getQuoteName();
        if (quoteName != null) {
            stmt.bindString(2, quoteName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String nameEn = entity.getNameEn();
        if (nameEn != null) {
            stmt.bindString(4, nameEn);
        }
 
        String nameTc = entity.getNameTc();
        if (nameTc != null) {
            stmt.bindString(5, nameTc);
        }
 
        String chartCode = entity.getChartCode();
        if (chartCode != null) {
            stmt.bindString(6, chartCode);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        Boolean isShowHome = entity.getIsShowHome();
        if (isShowHome != null) {
            // A Boolean is stored as 1 for true and 0 for false. A null Boolean is skipped and
            // stays NULL, so three states can be told apart.
            stmt.bindLong(8, isShowHome ? 1L: 0L);
        }
 
        Integer isDefault = entity.getIsDefault();
        if (isDefault != null) {
            stmt.bindLong(9, isDefault);
        }
 
        Long weight = entity.getWeight();
        if (weight != null) {
            // weight is a Long and is bound as a 64-bit integer, so no narrowing happens on the
            // way in.
            stmt.bindLong(10, weight);
        }
 
        Integer calType = entity.getCalType();
        if (calType != null) {
            stmt.bindLong(11, calType);
        }
 
        String calSymbol = entity.getCalSymbol();
        if (calSymbol != null) {
            stmt.bindString(12, calSymbol);
        }
 
        Boolean isViewable = entity.getIsViewable();
        if (isViewable != null) {
            // isViewable uses the same 1/0 encoding at index 13, the last parameter.
            stmt.bindLong(13, isViewable ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Product entity) {
        // This overload must bind the same values at the same indices as the DatabaseStatement
        // overload above, because either one may be used to write a row.
        stmt.clearBindings();
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(1, code);
        }
 
        String quoteName = entity.getQuoteName();
        if (quoteName != null) {
            stmt.bindString(2, quoteName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String nameEn = entity.getNameEn();
        if (nameEn != null) {
            stmt.bindString(4, nameEn);
        }
 
        String nameTc = entity.getNameTc();
        if (nameTc != null) {
            stmt.bindString(5, nameTc);
        }
 
        String chartCode = entity.getChartCode();
        if (chartCode != null) {
            stmt.bindString(6, chartCode);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        Boolean isShowHome = entity.getIsShowHome();
        if (isShowHome != null) {
            stmt.bindLong(8, isShowHome ? 1L: 0L);
        }
 
        Integer isDefault = entity.getIsDefault();
        if (isDefault != null) {
            stmt.bindLong(9, isDefault);
        }
 
        Long weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(10, weight);
        }
 
        Integer calType = entity.getCalType();
        if (calType != null) {
            stmt.bindLong(11, calType);
        }
 
        String calSymbol = entity.getCalSymbol();
        if (calSymbol != null) {
            stmt.bindString(12, calSymbol);
        }
 
        Boolean isViewable = entity.getIsViewable();
        if (isViewable != null) {
            stmt.bindLong(13, isViewable ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a String from the entity's first column. A NULL value gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // The values are read in column order 0 to 12 and passed positionally to the Product
        // constructor. For the Boolean columns, any nonzero value reads as true, so a stored 2
        // also becomes true, and NULL becomes null.
        Product entity = new Product(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // code
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // quoteName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nameEn
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nameTc
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // chartCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isShowHome
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // isDefault
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // weight
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // calType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // calSymbol
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // isViewable
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // This fills an existing Product field by field. Every field is overwritten, including any
        // set to null, so nothing carries over from the entity's earlier state.
        entity.setCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setQuoteName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNameEn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNameTc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChartCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // getShort(...) != 0 decodes the 1/0 stored by bindValues, and a NULL column stays null
        // instead of becoming false.
        entity.setIsShowHome(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIsDefault(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setWeight(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setCalType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCalSymbol(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsViewable(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Product entity, long rowId) {
        // The rowId is ignored because the key is the code already held by the entity. That code
        // is returned unchanged, so the entity is not modified after an insert.
        return entity.getCode();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Product entity) {
        // A null entity yields a null key here instead of an exception.
        if(entity != null) {
            return entity.getCode();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Product entity) {
        // This method dereferences the entity without a null check, so callers must pass a
        // non-null Product. An empty code still counts as having a key; only null does not.
        return entity.getCode() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base DAO that rows of this type may be updated in place.
        return true;
    }
    
}
