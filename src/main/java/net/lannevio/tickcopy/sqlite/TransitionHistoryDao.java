/*
 * Maps TransitionHistory objects to rows of the SQLite table "transaction_log" through greenDAO,
 * with the String sTransactionID as primary key. The Properties indexes, the column order in
 * createTable, the 1-based bind positions in both bindValues methods and the cursor offsets in
 * both readEntity methods all share one numbering: property index n is bind position n+1 and
 * cursor column offset+n. Writes go from entity getters into a bound statement, and reads go from
 * a cursor row into the constructor or the setters. Dates are stored as epoch milliseconds and
 * booleans as 0 or 1 in INTEGER columns, so an added or reordered field must change all of these
 * places together.
 */
package net.lannevio.tickcopy.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import net.lannevio.copymaster.sqlite.TransitionHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "transaction_log".
*/
public class TransitionHistoryDao extends AbstractDao<TransitionHistory, String> {

    /**
     * Used by createTable and dropTable, which quote it; changing it leaves an existing table
     * under the old name untouched.
     */
    public static final String TABLENAME = "transaction_log";

    /**
     * Properties of entity TransitionHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks sTransactionID as the primary key; its index 0 is why bindValues
         * binds it at position 1 and readKey reads column offset+0.
         */
        public final static Property STransactionID = new Property(0, String.class, "sTransactionID", true, "S_TRANSACTION_ID");
        public final static Property SRef = new Property(1, String.class, "sRef", false, "S_REF");
        public final static Property SContract = new Property(2, String.class, "sContract", false, "S_CONTRACT");
        public final static Property SAccount = new Property(3, String.class, "sAccount", false, "S_ACCOUNT");
        public final static Property SBuySell = new Property(4, String.class, "sBuySell", false, "S_BUY_SELL");
        public final static Property SMsg = new Property(5, String.class, "sMsg", false, "S_MSG");
        /**
         * Primitive properties such as this double have no null state on the entity, which is why
         * createTable declares their columns NOT NULL and readEntity reads them without an isNull
         * check.
         */
        public final static Property DRequestRate = new Property(6, double.class, "dRequestRate", false, "D_REQUEST_RATE");
        public final static Property IStatus = new Property(7, int.class, "iStatus", false, "I_STATUS");
        public final static Property SStatusMsg = new Property(8, String.class, "sStatusMsg", false, "S_STATUS_MSG");
        public final static Property IMsg = new Property(9, int.class, "iMsg", false, "I_MSG");
        public final static Property IRemarkCode = new Property(10, int.class, "iRemarkCode", false, "I_REMARK_CODE");
        public final static Property IType = new Property(11, int.class, "iType", false, "I_TYPE");
        /**
         * Date properties are persisted as INTEGER epoch milliseconds; a null Date leaves the
         * column NULL.
         */
        public final static Property CreateDate = new Property(12, java.util.Date.class, "CreateDate", false, "CREATE_DATE");
        public final static Property DateLastUpdate = new Property(13, java.util.Date.class, "dateLastUpdate", false, "DATE_LAST_UPDATE");
        public final static Property DAmount = new Property(14, double.class, "dAmount", false, "D_AMOUNT");
        public final static Property Contract = new Property(15, String.class, "contract", false, "CONTRACT");
        public final static Property IStatusMsg = new Property(16, int.class, "iStatusMsg", false, "I_STATUS_MSG");
        public final static Property SMsgCode = new Property(17, String.class, "sMsgCode", false, "S_MSG_CODE");
        public final static Property SOrderRef = new Property(18, String.class, "sOrderRef", false, "S_ORDER_REF");
        public final static Property SLiqRef = new Property(19, String.class, "sLiqRef", false, "S_LIQ_REF");
        public final static Property SLRef = new Property(20, String.class, "sLRef", false, "S_LREF");
        public final static Property SSRef = new Property(21, String.class, "sSRef", false, "S_SREF");
        public final static Property SReply = new Property(22, String.class, "sReply", false, "S_REPLY");
        public final static Property SLiqmethod = new Property(23, String.class, "sLiqmethod", false, "S_LIQMETHOD");
        public final static Property SMsg1 = new Property(24, String.class, "sMsg1", false, "S_MSG1");
        public final static Property SKey = new Property(25, String.class, "sKey", false, "S_KEY");
        /**
         * Booleans are stored as INTEGER 1 or 0 and read back as true for any nonzero value.
         */
        public final static Property IsExecuted = new Property(26, boolean.class, "isExecuted", false, "IS_EXECUTED");
        public final static Property IsReplyReceived = new Property(27, boolean.class, "isReplyReceived", false, "IS_REPLY_RECEIVED");
    }


    /**
     * Builds the DAO from a config alone, without a session.
     */
    public TransitionHistoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-bound variant; the session is handed to the base class together with the config.
     */
    public TransitionHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "transaction_log"
        // (...), so a repeated call does nothing instead of failing because the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties indexes; the key column is TEXT PRIMARY KEY
        // NOT NULL, so a row whose sTransactionID is null is rejected by the constraint, and a
        // duplicate ID is rejected by the primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"transaction_log\" (" + //
                "\"S_TRANSACTION_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: sTransactionID
                "\"S_REF\" TEXT," + // 1: sRef
                "\"S_CONTRACT\" TEXT," + // 2: sContract
                "\"S_ACCOUNT\" TEXT," + // 3: sAccount
                "\"S_BUY_SELL\" TEXT," + // 4: sBuySell
                "\"S_MSG\" TEXT," + // 5: sMsg
                "\"D_REQUEST_RATE\" REAL NOT NULL ," + // 6: dRequestRate
                "\"I_STATUS\" INTEGER NOT NULL ," + // 7: iStatus
                "\"S_STATUS_MSG\" TEXT," + // 8: sStatusMsg
                "\"I_MSG\" INTEGER NOT NULL ," + // 9: iMsg
                "\"I_REMARK_CODE\" INTEGER NOT NULL ," + // 10: iRemarkCode
                "\"I_TYPE\" INTEGER NOT NULL ," + // 11: iType
                "\"CREATE_DATE\" INTEGER," + // 12: CreateDate
                "\"DATE_LAST_UPDATE\" INTEGER," + // 13: dateLastUpdate
                "\"D_AMOUNT\" REAL NOT NULL ," + // 14: dAmount
                "\"CONTRACT\" TEXT," + // 15: contract
                "\"I_STATUS_MSG\" INTEGER NOT NULL ," + // 16: iStatusMsg
                "\"S_MSG_CODE\" TEXT," + // 17: sMsgCode
                "\"S_ORDER_REF\" TEXT," + // 18: sOrderRef
                "\"S_LIQ_REF\" TEXT," + // 19: sLiqRef
                "\"S_LREF\" TEXT," + // 20: sLRef
                "\"S_SREF\" TEXT," + // 21: sSRef
                "\"S_REPLY\" TEXT," + // 22: sReply
                "\"S_LIQMETHOD\" TEXT," + // 23: sLiqmethod
                "\"S_MSG1\" TEXT," + // 24: sMsg1
                "\"S_KEY\" TEXT," + // 25: sKey
                "\"IS_EXECUTED\" INTEGER NOT NULL ," + // 26: isExecuted
                "\"IS_REPLY_RECEIVED\" INTEGER NOT NULL );"); // 27: isReplyReceived
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; in either
        // case every stored row is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"transaction_log\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through greenDAO's Database abstraction; each position
     * is the property index plus one, e.g. dRequestRate at index 6 goes to position 7.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TransitionHistory entity) {
        // Resets all parameters to NULL first, because null strings and dates below are skipped
        // rather than bound; without this a reused statement would keep the previous entity's
        // value in those positions.
        stmt.clearBindings();
 
        String sTransactionID = entity.getSTransactionID();
        if (sTransactionID != null) {
            stmt.bindString(1, sTransactionID);
        }
 
        String sRef = entity.getSRef();
        if (sRef != null) {
            stmt.bindString(2, sRef);
        }
 
        String sContract = entity.getSContract();
        if (sContract != null) {
            stmt.bindString(3, sContract);
        }
 
        String sAccount = entity.getSAccount();
        if (sAccount != null) {
            stmt.bindString(4, sAccount);
        }
 
        String sBuySell = entity.getSBuySell();
        if (sBuySell != null) {
            stmt.bindString(5, sBuySell);
        }
 
        String sMsg = entity.getSMsg();
        if (sMsg != null) {
            stmt.bindString(6, sMsg);
        }
        // Primitive getters are bound unconditionally; a double or int has no null, so each NOT
        // NULL column receives a value.
        stmt.bindDouble(7, entity.getDRequestRate());
        stmt.bindLong(8, entity.getIStatus());
 
        String sStatusMsg = entity.getSStatusMsg();
        if (sStatusMsg != null) {
            stmt.bindString(9, sStatusMsg);
        }
        stmt.bindLong(10, entity.getIMsg());
        stmt.bindLong(11, entity.getIRemarkCode());
        stmt.bindLong(12, entity.getIType());
 
        java.util.Date CreateDate = entity.getCreateDate();
        if (CreateDate != null) {
            // getTime gives milliseconds since the epoch, e.g. a Date 1.5 seconds after the epoch
            // is stored as 1500.
            stmt.bindLong(13, CreateDate.getTime());
        }
 
        java.util.Date dateLastUpdate = entity.getDateLastUpdate();
        if (dateLastUpdate != null) {
            stmt.bindLong(14, dateLastUpdate.getTime());
        }
        stmt.bindDouble(15, entity.getDAmount());
 
        String contract = entity.getContract();
        if (contract != null) {
            stmt.bindString(16, contract);
        }
        stmt.bindLong(17, entity.getIStatusMsg());
 
        String sMsgCode = entity.getSMsgCode();
        if (sMsgCode != null) {
            stmt.bindString(18, sMsgCode);
        }
 
        String sOrderRef = entity.getSOrderRef();
        if (sOrderRef != null) {
            stmt.bindString(19, sOrderRef);
        }
 
        String sLiqRef = entity.getSLiqRef();
        if (sLiqRef != null) {
            stmt.bindString(20, sLiqRef);
        }
 
        String sLRef = entity.getSLRef();
        if (sLRef != null) {
            stmt.bindString(21, sLRef);
        }
 
        String sSRef = entity.getSSRef();
        if (sSRef != null) {
            stmt.bindString(22, sSRef);
        }
 
        String sReply = entity.getSReply();
        if (sReply != null) {
            stmt.bindString(23, sReply);
        }
 
        String sLiqmethod = entity.getSLiqmethod();
        if (sLiqmethod != null) {
            stmt.bindString(24, sLiqmethod);
        }
 
        String sMsg1 = entity.getSMsg1();
        if (sMsg1 != null) {
            stmt.bindString(25, sMsg1);
        }
 
        String sKey = entity.getSKey();
        if (sKey != null) {
            stmt.bindString(26, sKey);
        }
        // true binds 1 and false binds 0, matching the != 0 test in both readEntity methods.
        stmt.bindLong(27, entity.getIsExecuted() ? 1L: 0L);
        stmt.bindLong(28, entity.getIsReplyReceived() ? 1L: 0L);
    }

    /**
     * Same bindings for a raw Android SQLiteStatement; the two bindValues methods must be kept
     * identical, or the two statement paths would write different rows for the same entity.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TransitionHistory entity) {
        // Same reset as in the other bindValues; the skipped null fields rely on it to end up
        // NULL.
        stmt.clearBindings();
 
        String sTransactionID = entity.getSTransactionID();
        if (sTransactionID != null) {
            stmt.bindString(1, sTransactionID);
        }
 
        String sRef = entity.getSRef();
        if (sRef != null) {
            stmt.bindString(2, sRef);
        }
 
        String sContract = entity.getSContract();
        if (sContract != null) {
            stmt.bindString(3, sContract);
        }
 
        String sAccount = entity.getSAccount();
        if (sAccount != null) {
            stmt.bindString(4, sAccount);
        }
 
        String sBuySell = entity.getSBuySell();
        if (sBuySell != null) {
            stmt.bindString(5, sBuySell);
        }
 
        String sMsg = entity.getSMsg();
        if (sMsg != null) {
            stmt.bindString(6, sMsg);
        }
        stmt.bindDouble(7, entity.getDRequestRate());
        stmt.bindLong(8, entity.getIStatus());
 
        String sStatusMsg = entity.getSStatusMsg();
        if (sStatusMsg != null) {
            stmt.bindString(9, sStatusMsg);
        }
        stmt.bindLong(10, entity.getIMsg());
        stmt.bindLong(11, entity.getIRemarkCode());
        stmt.bindLong(12, entity.getIType());
 
        java.util.Date CreateDate = entity.getCreateDate();
        if (CreateDate != null) {
            stmt.bindLong(13, CreateDate.getTime());
        }
 
        java.util.Date dateLastUpdate = entity.getDateLastUpdate();
        if (dateLastUpdate != null) {
            stmt.bindLong(14, dateLastUpdate.getTime());
        }
        stmt.bindDouble(15, entity.getDAmount());
 
        String contract = entity.getContract();
        if (contract != null) {
            stmt.bindString(16, contract);
        }
        stmt.bindLong(17, entity.getIStatusMsg());
 
        String sMsgCode = entity.getSMsgCode();
        if (sMsgCode != null) {
            stmt.bindString(18, sMsgCode);
        }
 
        String sOrderRef = entity.getSOrderRef();
        if (sOrderRef != null) {
            stmt.bindString(19, sOrderRef);
        }
 
        String sLiqRef = entity.getSLiqRef();
        if (sLiqRef != null) {
            stmt.bindString(20, sLiqRef);
        }
 
        String sLRef = entity.getSLRef();
        if (sLRef != null) {
            stmt.bindString(21, sLRef);
        }
 
        String sSRef = entity.getSSRef();
        if (sSRef != null) {
            stmt.bindString(22, sSRef);
        }
 
        String sReply = entity.getSReply();
        if (sReply != null) {
            stmt.bindString(23, sReply);
        }
 
        String sLiqmethod = entity.getSLiqmethod();
        if (sLiqmethod != null) {
            stmt.bindString(24, sLiqmethod);
        }
 
        String sMsg1 = entity.getSMsg1();
        if (sMsg1 != null) {
            stmt.bindString(25, sMsg1);
        }
 
        String sKey = entity.getSKey();
        if (sKey != null) {
            stmt.bindString(26, sKey);
        }
        stmt.bindLong(27, entity.getIsExecuted() ? 1L: 0L);
        stmt.bindLong(28, entity.getIsReplyReceived() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0, so the base class can get the ID without building
        // a whole entity; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * Builds a new entity from the current cursor row; offset is the column where this entity's
     * columns start, e.g. with offset 5 sTransactionID comes from column 5 and isReplyReceived
     * from column 32.
     */
    @Override
    public TransitionHistory readEntity(Cursor cursor, int offset) {
        // Constructor argument order must follow the Properties indexes; nullable columns are
        // checked with isNull first, while primitive columns are read directly and rely on the NOT
        // NULL schema.
        TransitionHistory entity = new TransitionHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sTransactionID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sRef
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sContract
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sAccount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sBuySell
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sMsg
            cursor.getDouble(offset + 6), // dRequestRate
            cursor.getInt(offset + 7), // iStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sStatusMsg
            cursor.getInt(offset + 9), // iMsg
            cursor.getInt(offset + 10), // iRemarkCode
            cursor.getInt(offset + 11), // iType
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // CreateDate
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // dateLastUpdate
            cursor.getDouble(offset + 14), // dAmount
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // contract
            cursor.getInt(offset + 16), // iStatusMsg
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // sMsgCode
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // sOrderRef
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // sLiqRef
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // sLRef
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // sSRef
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // sReply
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // sLiqmethod
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // sMsg1
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // sKey
            cursor.getShort(offset + 26) != 0, // isExecuted
            cursor.getShort(offset + 27) != 0 // isReplyReceived
        );
        // The entity is fully populated here, including its key; nothing else about it is set up
        // by this method.
        return entity;
    }
     
    /**
     * Refreshes an existing entity in place from the same column layout, setting every field
     * including the key, so each value on the object is overwritten from the row.
     */
    @Override
    public void readEntity(Cursor cursor, TransitionHistory entity, int offset) {
        entity.setSTransactionID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSRef(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSContract(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSAccount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSBuySell(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSMsg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDRequestRate(cursor.getDouble(offset + 6));
        entity.setIStatus(cursor.getInt(offset + 7));
        entity.setSStatusMsg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIMsg(cursor.getInt(offset + 9));
        entity.setIRemarkCode(cursor.getInt(offset + 10));
        entity.setIType(cursor.getInt(offset + 11));
        // A stored 1500 becomes a Date 1.5 seconds after the epoch; a NULL column yields null
        // rather than a Date at the epoch.
        entity.setCreateDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setDateLastUpdate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setDAmount(cursor.getDouble(offset + 14));
        entity.setContract(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIStatusMsg(cursor.getInt(offset + 16));
        entity.setSMsgCode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSOrderRef(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSLiqRef(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSLRef(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSSRef(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSReply(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setSLiqmethod(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSMsg1(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSKey(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // Any nonzero integer reads as true, matching the 1 or 0 written by bindValues.
        entity.setIsExecuted(cursor.getShort(offset + 26) != 0);
        entity.setIsReplyReceived(cursor.getShort(offset + 27) != 0);
     }
    
    /**
     * The key is the entity's own text ID, so the SQLite rowId is not used and the key stays
     * whatever the entity already carried before the insert.
     */
    @Override
    protected final String updateKeyAfterInsert(TransitionHistory entity, long rowId) {
        return entity.getSTransactionID();
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public String getKey(TransitionHistory entity) {
        if(entity != null) {
            return entity.getSTransactionID();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null entity, unlike getKey; an entity whose ID is null counts as having no
     * key.
     */
    @Override
    public boolean hasKey(TransitionHistory entity) {
        return entity.getSTransactionID() != null;
    }

    /**
     * Returning true lets the base class treat these entities as updatable, which includes calling
     * updateKeyAfterInsert once an insert finishes.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
