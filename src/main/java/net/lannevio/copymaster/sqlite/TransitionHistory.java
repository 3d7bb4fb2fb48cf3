/*
 * A serializable, mutable record of one transaction's state. It holds identifiers and references,
 * account and buy/sell side, requested rate and amount, status and message codes and texts, a
 * reply, a creation and last-update date, and executed and reply-received flags. Every field is
 * public and also reachable through getters and setters, many of them in two spellings that touch
 * the same field. Three constructors fill it: an empty one that keeps the field defaults, a short
 * one that stamps both dates with the current time, and a full one that copies every value as
 * given.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class TransitionHistory implements Serializable {
    /**
     * Java serialization compares this value when reading a stored instance; changing it makes
     * previously serialized records fail to load with InvalidClassException. Serialization finds
     * it by name and type, so the package-private access still works.
     */
    static final long serialVersionUID = 42L;

    /**
     * String and Date fields start as null and int codes start at -1, so a record built with the
     * empty constructor holds nulls, -1 codes, false flags and 0.0 amounts until set.
     */
    public String sTransactionID = null;
    public String sRef = null;
    /**
     * sContract is distinct from the contract field below; getSContract and getsContract read this
     * one, and getContract reads the other.
     */
    public String sContract = null;
    public String sAccount = null;
    public String sBuySell = null;
    public String sMsg = null;
    public double dRequestRate = 0;
    public int iStatus = -1;
    public String sStatusMsg = null;
    public int iMsg = -1;
    public int iRemarkCode = -1;
    public int iType = -1;
    /**
     * Date is mutable and the getter returns this same reference, so a caller that changes the
     * returned Date changes this record.
     */
    public Date CreateDate = null;
    public Date dateLastUpdate = null;
    /**
     * The short constructor does not set this code, so it stays -1 there unless a setter or the
     * full constructor supplies it.
     */
    public int iStatusMsg = -1;
    public String sMsgCode = null;
    public String sOrderRef = null;
    public String sLiqRef = null;
    public String sLRef = null;
    public String sSRef = null;
    public String sReply = null;
    public String sLiqmethod = null;
    public String sMsg1 = null;
    public String sKey = null;
    public boolean isExecuted = false;
    public boolean isReplyReceived = false;
    /**
     * With no initializer this defaults to 0.0, the same as dRequestRate.
     */
    public double dAmount;
    /**
     * Both constructors take contract and sContract as separate arguments and store them
     * independently; nothing keeps the two in step.
     */
    public String contract;

    /**
     * Leaves iStatusMsg, sMsgCode, the reference fields, sReply, sLiqmethod, sMsg1, sKey and both
     * flags at their defaults.
     */
    public TransitionHistory(String sTransactionID,
        String sRef,
        String sContract,
        String sAccount,
        String sBuySell,
        double dRequestRate,
        int iStatus,
        String sStatusMsg,
        int iMsg,
        int iRemarkCode,
        int iType,
        double dAmount,
        String contract) {

        this.sTransactionID = sTransactionID;
        this.sRef = sRef;
        this.sContract = sContract;
        this.sAccount = sAccount;
        this.sBuySell = sBuySell;
        this.dRequestRate = dRequestRate;
        this.iStatus = iStatus;
        this.sStatusMsg = sStatusMsg;
        // sMsg starts with the same text as sStatusMsg; later setSMsg or setSStatusMsg calls
        // change only one of the two.
        this.sMsg = sStatusMsg;
        this.iMsg = iMsg;
        this.iRemarkCode = iRemarkCode;
        this.iType = iType;
        // One chained assignment reads the clock once, so both dates hold the same instant; two
        // separate Calendar calls could differ by a millisecond or more.
        this.dateLastUpdate = this.CreateDate = Calendar.getInstance().getTime();
        this.dAmount = dAmount;
        this.contract = contract;
    }

    /**
     * Every field keeps its declared default.
     */
    public TransitionHistory() {
    }

    public String getContract() {
        return this.contract;
    }

    public Date getCreateDate() {
        return this.CreateDate;
    }

    /**
     * getDAmount and getdAmount both return dAmount; the same holds for each capital/lower-case
     * getter pair below, so either spelling reads the same field.
     */
    public double getDAmount() {
        return this.dAmount;
    }

    public double getDRequestRate() {
        return this.dRequestRate;
    }

    public Date getDateLastUpdate() {
        return this.dateLastUpdate;
    }

    public int getIMsg() {
        return this.iMsg;
    }

    public int getIRemarkCode() {
        return this.iRemarkCode;
    }

    public int getIStatus() {
        return this.iStatus;
    }

    public int getIStatusMsg() {
        return this.iStatusMsg;
    }

    public int getIType() {
        return this.iType;
    }

    /**
     * Returns the same flag as isExecuted().
     */
    public boolean getIsExecuted() {
        return this.isExecuted;
    }

    /**
     * Returns the same flag as isReplyReceived().
     */
    public boolean getIsReplyReceived() {
        return this.isReplyReceived;
    }

    public String getSAccount() {
        return this.sAccount;
    }

    public String getSBuySell() {
        return this.sBuySell;
    }

    public String getSContract() {
        return this.sContract;
    }

    public String getSKey() {
        return this.sKey;
    }

    public String getSLRef() {
        return this.sLRef;
    }

    public String getSLiqRef() {
        return this.sLiqRef;
    }

    public String getSLiqmethod() {
        return this.sLiqmethod;
    }

    public String getSMsg() {
        return this.sMsg;
    }

    public String getSMsg1() {
        return this.sMsg1;
    }

    public String getSMsgCode() {
        return this.sMsgCode;
    }

    public String getSOrderRef() {
        return this.sOrderRef;
    }

    public String getSRef() {
        return this.sRef;
    }

    public String getSReply() {
        return this.sReply;
    }

    public String getSSRef() {
        return this.sSRef;
    }

    public String getSStatusMsg() {
        return this.sStatusMsg;
    }

    public String getSTransactionID() {
        return this.sTransactionID;
    }

    /**
     * Lower-case twin of getDAmount; both read dAmount.
     */
    public double getdAmount() {
        return this.dAmount;
    }

    public double getdRequestRate() {
        return this.dRequestRate;
    }

    public int getiMsg() {
        return this.iMsg;
    }

    public int getiRemarkCode() {
        return this.iRemarkCode;
    }

    public int getiStatus() {
        return this.iStatus;
    }

    public int getiStatusMsg() {
        return this.iStatusMsg;
    }

    public int getiType() {
        return this.iType;
    }

    public String getsAccount() {
        return this.sAccount;
    }

    public String getsBuySell() {
        return this.sBuySell;
    }

    public String getsContract() {
        return this.sContract;
    }

    public String getsKey() {
        return this.sKey;
    }

    public String getsLRef() {
        return this.sLRef;
    }

    public String getsLiqRef() {
        return this.sLiqRef;
    }

    public String getsLiqmethod() {
        return this.sLiqmethod;
    }

    public String getsMsg() {
        return this.sMsg;
    }

    public String getsMsg1() {
        return this.sMsg1;
    }

    public String getsMsgCode() {
        return this.sMsgCode;
    }

    public String getsOrderRef() {
        return this.sOrderRef;
    }

    public String getsRef() {
        return this.sRef;
    }

    public String getsReply() {
        return this.sReply;
    }

    public String getsSRef() {
        return this.sSRef;
    }

    public String getsStatusMsg() {
        return this.sStatusMsg;
    }

    public String getsTransactionID() {
        return this.sTransactionID;
    }

    public boolean isExecuted() {
        return this.isExecuted;
    }

    public boolean isReplyReceived() {
        return this.isReplyReceived;
    }

    /**
     * Writes only contract, not sContract.
     */
    public void setContract(String contract) {
        this.contract = contract;
    }

    /**
     * Stores the given reference as is; a later change to that Date by the caller also shows here.
     */
    public void setCreateDate(Date CreateDate) {
        this.CreateDate = CreateDate;
    }

    public void setDAmount(double dAmount) {
        this.dAmount = dAmount;
    }

    public void setDRequestRate(double dRequestRate) {
        this.dRequestRate = dRequestRate;
    }

    /**
     * No setter updates this date automatically; only the short constructor stamps it, so a change
     * to any other field leaves it as it was unless this is called too.
     */
    public void setDateLastUpdate(Date dateLastUpdate) {
        this.dateLastUpdate = dateLastUpdate;
    }

    /**
     * Same effect as setIsExecuted; both write isExecuted.
     */
    public void setExecuted(boolean executed) {
        this.isExecuted = executed;
    }

    public void setIMsg(int iMsg) {
        this.iMsg = iMsg;
    }

    public void setIRemarkCode(int iRemarkCode) {
        this.iRemarkCode = iRemarkCode;
    }

    public void setIStatus(int iStatus) {
        this.iStatus = iStatus;
    }

    public void setIStatusMsg(int iStatusMsg) {
        this.iStatusMsg = iStatusMsg;
    }

    public void setIType(int iType) {
        this.iType = iType;
    }

    public void setIsExecuted(boolean isExecuted) {
        this.isExecuted = isExecuted;
    }

    public void setIsReplyReceived(boolean isReplyReceived) {
        this.isReplyReceived = isReplyReceived;
    }

    /**
     * Same effect as setIsReplyReceived; both write isReplyReceived.
     */
    public void setReplyReceived(boolean isReplyReceived) {
        this.isReplyReceived = isReplyReceived;
    }

    public void setSAccount(String sAccount) {
        this.sAccount = sAccount;
    }

    public void setSBuySell(String sBuySell) {
        this.sBuySell = sBuySell;
    }

    /**
     * Writes only sContract, not contract.
     */
    public void setSContract(String sContract) {
        this.sContract = sContract;
    }

    public void setSKey(String sKey) {
        this.sKey = sKey;
    }

    public void setSLRef(String sLRef) {
        this.sLRef = sLRef;
    }

    public void setSLiqRef(String sLiqRef) {
        this.sLiqRef = sLiqRef;
    }

    public void setSLiqmethod(String sLiqmethod) {
        this.sLiqmethod = sLiqmethod;
    }

    /**
     * Changes sMsg alone; sStatusMsg keeps whatever the constructor or setSStatusMsg gave it.
     */
    public void setSMsg(String sMsg) {
        this.sMsg = sMsg;
    }

    public void setSMsg1(String sMsg1) {
        this.sMsg1 = sMsg1;
    }

    public void setSMsgCode(String sMsgCode) {
        this.sMsgCode = sMsgCode;
    }

    public void setSOrderRef(String sOrderRef) {
        this.sOrderRef = sOrderRef;
    }

    public void setSRef(String sRef) {
        this.sRef = sRef;
    }

    public void setSReply(String sReply) {
        this.sReply = sReply;
    }

    public void setSSRef(String sSRef) {
        this.sSRef = sSRef;
    }

    /**
     * Changes sStatusMsg alone; sMsg is not updated to match.
     */
    public void setSStatusMsg(String sStatusMsg) {
        this.sStatusMsg = sStatusMsg;
    }

    public void setSTransactionID(String sTransactionID) {
        this.sTransactionID = sTransactionID;
    }

    /**
     * Lower-case twin of setDAmount; both write dAmount.
     */
    public void setdAmount(double dAmount) {
        this.dAmount = dAmount;
    }

    public void setdRequestRate(double dRequestRate) {
        this.dRequestRate = dRequestRate;
    }

    public void setiMsg(int iMsg) {
        this.iMsg = iMsg;
    }

    public void setiRemarkCode(int iRemarkCode) {
        this.iRemarkCode = iRemarkCode;
    }

    public void setiStatus(int iStatus) {
        this.iStatus = iStatus;
    }

    public void setiStatusMsg(int iStatusMsg) {
        this.iStatusMsg = iStatusMsg;
    }

    public void setiType(int iType) {
        this.iType = iType;
    }

    public void setsAccount(String sAccount) {
        this.sAccount = sAccount;
    }

    public void setsBuySell(String sBuySell) {
        this.sBuySell = sBuySell;
    }

    public void setsContract(String sContract) {
        this.sContract = sContract;
    }

    public void setsKey(String sKey) {
        this.sKey = sKey;
    }

    public void setsLRef(String sLRef) {
        this.sLRef = sLRef;
    }

    public void setsLiqRef(String sLiqRef) {
        this.sLiqRef = sLiqRef;
    }

    public void setsLiqmethod(String sLiqmethod) {
        this.sLiqmethod = sLiqmethod;
    }

    public void setsMsg(String sMsg) {
        this.sMsg = sMsg;
    }

    public void setsMsg1(String sMsg1) {
        this.sMsg1 = sMsg1;
    }

    public void setsMsgCode(String sMsgCode) {
        this.sMsgCode = sMsgCode;
    }

    public void setsOrderRef(String sOrderRef) {
        this.sOrderRef = sOrderRef;
    }

    public void setsRef(String sRef) {
        this.sRef = sRef;
    }

    public void setsReply(String sReply) {
        this.sReply = sReply;
    }

    public void setsSRef(String sSRef) {
        this.sSRef = sSRef;
    }

    public void setsStatusMsg(String sStatusMsg) {
        this.sStatusMsg = sStatusMsg;
    }

    public void setsTransactionID(String sTransactionID) {
        this.sTransactionID = sTransactionID;
    }

    /**
     * Copies every argument without checks or defaults; no timestamp is taken, so null dates stay
     * null. The argument order differs from the field declaration order, with dAmount and contract
     * placed after the dates and before iStatusMsg, and many neighbouring parameters are Strings,
     * so swapping two of them still compiles and silently stores values in the wrong fields.
     */
    public TransitionHistory(String sTransactionID,
        String sRef,
        String sContract,
        String sAccount,
        String sBuySell,
        String sMsg,
        double dRequestRate,
        int iStatus,
        String sStatusMsg,
        int iMsg,
        int iRemarkCode,
        int iType,
        Date CreateDate,
        Date dateLastUpdate,
        double dAmount,
        String contract,
        int iStatusMsg,
        String sMsgCode,
        String sOrderRef,
        String sLiqRef,
        String sLRef,
        String sSRef,
        String sReply,
        String sLiqmethod,
        String sMsg1,
        String sKey,
        boolean isExecuted,
        boolean isReplyReceived) {

        this.sTransactionID = sTransactionID;
        this.sRef = sRef;
        this.sContract = sContract;
        this.sAccount = sAccount;
        this.sBuySell = sBuySell;
        // Unlike the short constructor, sMsg comes from its own argument rather than from
        // sStatusMsg.
        this.sMsg = sMsg;
        this.dRequestRate = dRequestRate;
        this.iStatus = iStatus;
        this.sStatusMsg = sStatusMsg;
        this.iMsg = iMsg;
        this.iRemarkCode = iRemarkCode;
        this.iType = iType;
        // Both Date references are stored as passed, so the record shares them with the caller.
        this.CreateDate = CreateDate;
        this.dateLastUpdate = dateLastUpdate;
        this.dAmount = dAmount;
        this.contract = contract;
        this.iStatusMsg = iStatusMsg;
        this.sMsgCode = sMsgCode;
        this.sOrderRef = sOrderRef;
        this.sLiqRef = sLiqRef;
        this.sLRef = sLRef;
        this.sSRef = sSRef;
        this.sReply = sReply;
        this.sLiqmethod = sLiqmethod;
        this.sMsg1 = sMsg1;
        this.sKey = sKey;
        // Both flags come from the arguments here, while the short constructor leaves them false.
        this.isExecuted = isExecuted;
        this.isReplyReceived = isReplyReceived;
    }

    /**
     * Returns the fixed serialization version, 42.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
