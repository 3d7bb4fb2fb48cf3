/*
 * Maps UserInfo entities to the user_info table through greenDAO's AbstractDao, with the string
 * TYPE column as the primary key. The five columns type, uid, pwd, isChecked and productProperties
 * keep one order across four places: the Properties ordinals, the CREATE TABLE SQL, the 1-based
 * bind indexes and the 0-based cursor offsets. Adding or moving a column therefore means changing
 * all four together. bindValues writes an entity into a statement for inserts and updates, and
 * readEntity builds or refills one from a cursor row. Only TYPE and IS_CHECKED are NOT NULL; the
 * other three text columns may hold NULL, which is read back as null.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.lannevio.copymaster.sqlite.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "user_info".
 * The key is the login mode as a string.
*/
public class UserInfoDao extends AbstractDao<UserInfo, String> {

    public static final String TABLENAME = "user_info";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Type carries the primary-key flag true; IsChecked is a Java boolean kept in an INTEGER
         * column.
         */
        public final static Property Type = new Property(0, String.class, "type", true, "TYPE");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Pwd = new Property(2, String.class, "pwd", false, "PWD");
        public final static Property IsChecked = new Property(3, boolean.class, "isChecked", false, "IS_CHECKED");
        public final static Property ProductProperties = new Property(4, String.class, "productProperties", false, "PRODUCT_PROPERTIES");
    }


    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked; without it, a repeated call on an existing table
        // fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"user_info\" (" +
                "\"TYPE\" TEXT PRIMARY KEY NOT NULL ," + // 0: type
                "\"UID\" TEXT," + // 1: uid
                "\"PWD\" TEXT," + // 2: pwd
                "\"IS_CHECKED\" INTEGER NOT NULL ," + // 3: isChecked
                "\"PRODUCT_PROPERTIES\" TEXT);"); // 4: productProperties
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Clearing first means that any null string below stays unbound and is stored as NULL,
        // rather than keeping a value left from an earlier entity on the reused statement.
        stmt.clearBindings();
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(1, type);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(3, pwd);
        }
        // The boolean is stored as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(4, entity.getIsChecked() ? 1L: 0L);
 
        String productProperties = entity.getProductProperties();
        if (productProperties != null) {
            stmt.bindString(5, productProperties);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Same binding for the platform SQLiteStatement; keep both overloads in step when the
        // columns change.
        stmt.clearBindings();
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(1, type);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(3, pwd);
        }
        stmt.bindLong(4, entity.getIsChecked() ? 1L: 0L);
 
        String productProperties = entity.getProductProperties();
        if (productProperties != null) {
            stmt.bindString(5, productProperties);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the row, at the given offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull first, so a NULL cell becomes null.
        // isChecked is read as a short, so a stored 1 gives true and 0 gives false.
        UserInfo entity = new UserInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // type
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pwd
            cursor.getShort(offset + 3) != 0, // isChecked
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // productProperties
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Overwrites every field of the given entity from the row, in the same order as the
        // constructor arguments.
        entity.setType(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPwd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsChecked(cursor.getShort(offset + 3) != 0);
        entity.setProductProperties(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(UserInfo entity, long rowId) {
        // The key is the type string the entity already holds; the SQLite rowId is not used.
        return entity.getType();
    }
    
    @Override
    public String getKey(UserInfo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getType();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // The entity must not be null; it counts as having a key once its type is set.
        return entity.getType() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update stored UserInfo rows.
        return true;
    }
    
}
