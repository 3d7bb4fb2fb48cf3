/*
 * Maps TransitionHistory entities to rows of the SQLite table "transaction_log" through greenDAO's
 * AbstractDao, with the text column S_TRANSACTION_ID as the primary key. The Properties ordinals,
 * the column order in createTable, the 1-based bind indexes in both bindValues methods and the
 * cursor offsets in both readEntity methods all follow one order, so property n is bound at index
 * n + 1 and read at offset + n. Writes go entity getters → bindValues → statement, and reads go
 * cursor → readEntity → constructor or setters. CreateDate is stored as epoch milliseconds,
 * dateLastUpdate as text through DateConverter, and the two booleans as 1 or 0.
 */
package net.lannevio.copymaster.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import net.lannevio.copymaster.core.util.DateConverter;
import net.lannevio.tickcopy.sqlite.DaoSession;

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
     * Table name used by greenDAO's generated SQL; createTable and dropTable write the same name
     * as a literal, so a rename must change all three places.
     */
    public static final String TABLENAME = "transaction_log";

    /**
     * Properties of entity TransitionHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, entity field name, primary-key flag and
         * column name; the ordinal must equal the column's position in createTable, because bind
         * indexes and cursor offsets are derived from it.
         */
        public final static Property STransactionID = new Property(0, String.class, "sTransactionID", true, "S_TRANSACTION_ID");
        public final static Property SRef = new Property(1, String.class, "sRef", false, "S_REF");
        public final static Property SContract = new Property(2, String.class, "sContract", false, "S_CONTRACT");
        public final static Property SAccount = new Property(3, String.class, "sAccount", false, "S_ACCOUNT");
        public final static Property SBuySell = new Property(4, String.class, "sBuySell", false, "S_BUY_SELL");
        public final static Property SMsg = new Property(5, String.class, "sMsg", false, "S_MSG");
        public final static Property DRequestRate = new Property(6, double.class, "dRequestRate", false, "D_REQUEST_RATE");
        public final static Property IStatus = new Property(7, int.class, "iStatus", false, "I_STATUS");
        public final static Property SStatusMsg = new Property(8, String.class, "sStatusMsg", false, "S_STATUS_MSG");
        public final static Property IMsg = new Property(9, int.class, "iMsg", false, "I_MSG");
        public final static Property IRemarkCode = new Property(10, int.class, "iRemarkCode", false, "I_REMARK_CODE");
        public final static Property IType = new Property(11, int.class, "iType", false, "I_TYPE");
        /**
         * Declared as Long although the entity holds a Date, because the column stores
         * Date.getTime() milliseconds and is turned back into a Date on read.
         */
        public final static Property CreateDate = new Property(12, Long.class, "CreateDate", false, "CREATE_DATE");
        /**
         * Declared as String because the column holds the text made by DateConverter.formatDate,
         * not a number, so queries on it compare text values.
         */
        public final static Property DateLastUpdate = new Property(13, String.class, "dateLastUpdate", false, "DATE_LAST_UPDATE");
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
         * Booleans have no SQLite type and are written as the integers 1 and 0 into NOT NULL
         * INTEGER columns.
         */
        public final static Property IsReplyReceived = new Property(26, boolean.class, "isReplyReceived", false, "IS_REPLY_RECEIVED");
        public final static Property IsExecuted = new Property(27, boolean.class, "isExecuted", false, "IS_EXECUTED");
    }


    /**
     * Builds the DAO from its configuration alone, without a session.
     */
    public TransitionHistoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form, but also passes the session to AbstractDao.
     */
    public TransitionHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adds IF NOT EXISTS only when asked, so calling this on an existing table does nothing
        // instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the positions used by the Properties ordinals, the binds and the
        // cursor reads. Primitive entity fields are NOT NULL, and object fields may be NULL. Under
        // SQLite's type affinity rules a LONG column gets NUMERIC affinity, so the millisecond
        // values are still kept as integers.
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
                "\"CREATE_DATE\" LONG," + // 12: CreateDate
                "\"DATE_LAST_UPDATE\" TEXT," + // 13: dateLastUpdate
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
                "\"IS_REPLY_RECEIVED\" INTEGER NOT NULL," + // 26: isReplyReceived
                "\"IS_EXECUTED\" INTEGER NOT NULL)"); // 27: isExecuted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"transaction_log\"";
        db.execSQL(sql);
    }


    @Override
    protected final void bindValues(DatabaseStatement stmt, TransitionHistory entity) {
        // clearBindings turns every parameter back to NULL, so a null field skipped below is
        // written as NULL instead of keeping the value bound for the previous entity when the
        // statement is reused.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, and the PRIMARY KEY NOT NULL column rejects it, so
        // callers must set the id before an insert.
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
        // Primitive fields can't be null, so they are bound without a check; dRequestRate goes to
        // index 7 because its Property ordinal is 6.
        stmt.bindDouble(7, entity.getDRequestRate());
        stmt.bindLong(8, entity.getIStatus());
 
        String sStatusMsg = entity.getSStatusMsg();
        if (sStatusMsg != null) {
            stmt.bindString(9, sStatusMsg);
        }
        stmt.bindLong(10, entity.getIMsg());
        stmt.bindLong(11, entity.getIRemarkCode());
        stmt.bindLong(12, entity.getIType());

        // Stored as milliseconds since the epoch; for example, a Date one second after the epoch
        // is bound as 1000 at index 13.
        Date CreateDate = entity.getCreateDate();
        if (CreateDate != null) {
            stmt.bindLong(13, CreateDate.getTime());
        }
 
        // The formatted text is bound only when DateConverter.formatDate returns non-null, and it
        // is read back with DateConverter.parseDate, so the two must stay inverse.
        String dateLastUpdate = DateConverter.formatDate(entity.getDateLastUpdate());
        if (dateLastUpdate != null) {
            stmt.bindString(14, dateLastUpdate);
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
        // true becomes 1L and false becomes 0L, which fills both NOT NULL boolean columns for
        // every entity.
        stmt.bindLong(27, entity.getIsReplyReceived() ? 1L: 0L);
        stmt.bindLong(28, entity.getIsExecuted() ? 1L: 0L);
    }
 
    @Override
    protected final void bindValues(SQLiteStatement stmt, TransitionHistory entity) {
        // Same binding as the DatabaseStatement version, for Android's native SQLiteStatement; the
        // two must stay identical or rows would differ depending on which statement type greenDAO
        // uses.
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

        Date CreateDate = entity.getCreateDate();
        if (CreateDate != null) {
            stmt.bindLong(13, CreateDate.getTime());
        }
 
        String dateLastUpdate = DateConverter.formatDate(entity.getDateLastUpdate());
        if (dateLastUpdate != null) {
            stmt.bindString(14, dateLastUpdate);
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
        stmt.bindLong(27, entity.getIsReplyReceived() ? 1L: 0L);
        stmt.bindLong(28, entity.getIsExecuted() ? 1L: 0L);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements and refresh loaded entities for this
        // table.
        return true;
    }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's columns, so it is read at offset + 0; a NULL
        // there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    @Override
    public TransitionHistory readEntity(Cursor cursor, int offset) {
        // Arguments must follow the entity constructor's parameter order, which matches the column
        // order. Text columns give null on SQL NULL, while numeric columns go straight through
        // getInt or getDouble. CreateDate is rebuilt from milliseconds with new Date(long), and
        // dateLastUpdate is parsed from text by DateConverter.parseDate. isReplyReceived is true
        // for any nonzero value, while isExecuted is true only for exactly 1, so a stored 2 would
        // read as true and false respectively. The offset lets a query place these columns after
        // other columns in the same row.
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
            cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)), // CreateDate
            cursor.isNull(offset + 13) ? null : DateConverter.parseDate(cursor.getString(offset + 13)), // dateLastUpdate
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
            cursor.getShort(offset + 26) != 0, // isReplyReceived
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27) == 1L // isExecuted
        );
        // A new entity is built for every row, so two reads of the same row give separate objects.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TransitionHistory entity, int offset) {
        // Overwrites every field of an existing entity from the row, as greenDAO does when it
        // refreshes an entity, so each value already held is replaced and none are merged.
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
        entity.setCreateDate(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
        entity.setDateLastUpdate(cursor.isNull(offset + 13) ? null : DateConverter.parseDate(cursor.getString(offset + 13)));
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
        // As in the constructor form, any nonzero value gives true here, and isExecuted below
        // counts only exactly 1 as true.
        entity.setIsReplyReceived(cursor.getShort(offset + 26) != 0);
        entity.setIsExecuted(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27) == 1L);
     }
    
    @Override
    protected final String updateKeyAfterInsert(TransitionHistory entity, long rowId) {
        // The key is the entity's own text id, not the SQLite rowId, so rowId is ignored and the
        // key does not change after an insert.
        return entity.getSTransactionID();
    }
    
    @Override
    public String getKey(TransitionHistory entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getSTransactionID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TransitionHistory entity) {
        // An entity counts as keyed only once its id is set; an empty string still counts as a
        // key.
        return entity.getSTransactionID() != null;
    }

}
