/*
 * Static helpers that read and write the app's tables through the DaoSession held by the App
 * instance. Each method fetches that session through session() and hands a single call to one DAO.
 * The class keeps no state of its own. Lookups of products, temp prices, user info and
 * transactions use the primary key. Positions can be saved two ways: savePositions replaces the
 * whole table, while savePosition and deletePosition change one row at a time.
 */
package net.lannevio.copymaster.basic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lannevio.copymaster.sqlite.ClosedPosition;
import net.lannevio.copymaster.sqlite.Mt5Order;
import net.lannevio.copymaster.sqlite.OpenPrice;
import net.lannevio.copymaster.sqlite.Position;
import net.lannevio.copymaster.sqlite.Product;
import net.lannevio.copymaster.sqlite.ProductTempPrice;
import net.lannevio.copymaster.sqlite.TransitionHistory;
import net.lannevio.copymaster.sqlite.UserInfo;
import net.lannevio.tickcopy.sqlite.DaoSession;
import net.lannevio.tickcopy.sqlite.TransitionHistoryDao;

/**
 * The app's database (App's greenDAO session): products, open prices, the local transaction
 * history, positions, pending orders and closed positions, and the saved user info.
 */
public final class ProductRepository {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ProductRepository() {
    }

    /**
     * Looked up on every call rather than cached, so each operation uses whatever session App
     * holds at that moment.
     */
    private static DaoSession session() {
        return App.getInstance().getDaoSession();
    }

    /** Opens the database. */
    public static void load() {
        // The result is discarded; the call only makes App create or return its session.
        session();
    }

    public static List<Product> getProductList() {
        return session().getProductDao().loadAll();
    }

    public static Product findProduct(String code) {
        return session().getProductDao().load(code);
    }

    /** The last price stored for a product, or null. */
    public static ProductTempPrice findTempPrice(String code) {
        return session().getProductTempPriceDao().load(code);
    }

    public static void saveProducts(List<Product> products) {
        session().getProductDao().insertOrReplaceInTx(products);
    }

    /** Deletes every product. */
    public static void clear() {
        session().getProductDao().deleteAll();
    }

    public static UserInfo findUserInfo(String type) {
        return session().getUserInfoDao().load(type);
    }

    /** Remembers the last login of an account type (0 demo, 1 live); the screen refills it when checked. */
    public static void saveLogin(int type, String name, String pwd, boolean checked) {
        // The type number becomes the string key, so live (1) and demo (0) each keep at most one
        // row, and a second save for the same type replaces the first. The last constructor
        // argument is left null.
        session().getUserInfoDao().insertOrReplace(new UserInfo(String.valueOf(type), name, pwd, checked, null));
    }

    /** Open prices by symbol. */
    public static Map<String, OpenPrice> getOpenPrices() {
        // Keyed by symbol; if two rows share a symbol, the one loaded later overwrites the earlier
        // in the map.
        Map<String, OpenPrice> map = new HashMap<>();
        for (OpenPrice p : session().getOpenPriceDao().loadAll()) {
            map.put(p.getSymbol(), p);
        }
        return map;
    }

    public static void saveOpenPrice(OpenPrice price) {
        session().getOpenPriceDao().insertOrReplace(price);
    }

    public static void clearOpenPrices() {
        session().getOpenPriceDao().deleteAll();
    }

    /** Stores a history entry; a null entry (one not found) is skipped. */
    public static void saveTransaction(TransitionHistory history) {
        // Callers can pass a lookup result straight in; a null is ignored rather than handed to
        // the DAO.
        if (history != null) {
            session().getTransitionHistoryDao().insertOrReplace(history);
        }
    }

    public static void deleteTransaction(String transactionId) {
        session().getTransitionHistoryDao().deleteByKey(transactionId);
    }

    public static TransitionHistory findTransaction(String transactionId) {
        return session().getTransitionHistoryDao().load(transactionId);
    }

    public static TransitionHistory findTransactionByRef(String ref) {
        // Limited to one row, so when several entries share a ref, which one comes back depends on
        // the order the query returns.
        List<TransitionHistory> list = session().getTransitionHistoryDao().queryBuilder()
                .where(TransitionHistoryDao.Properties.SRef.eq(ref)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Replaces the stored positions. */
    public static void savePositions(List<Position> positions) {
        // Deleting first removes stored positions that are absent from the new list, which
        // insertOrReplace alone would leave in place.
        session().getPositionDao().deleteAll();
        session().getPositionDao().insertOrReplaceInTx(positions);
    }

    /** Gateway mode keeps its positions and pending orders here, one by one. */
    public static List<Position> getPositions() {
        return session().getPositionDao().loadAll();
    }

    public static void savePosition(Position position) {
        session().getPositionDao().insertOrReplace(position);
    }

    public static void deletePosition(long ticket) {
        session().getPositionDao().deleteByKey(ticket);
    }

    public static List<Mt5Order> getOrders() {
        return session().getMt5OrderDao().loadAll();
    }

    public static void deleteOrder(long ticket) {
        session().getMt5OrderDao().deleteByKey(ticket);
    }

    public static void saveOrder(Mt5Order order) {
        session().getMt5OrderDao().insertOrReplace(order);
    }

    public static void clearOrders() {
        session().getMt5OrderDao().deleteAll();
    }

    public static void saveClosedPosition(ClosedPosition position) {
        session().getClosedPositionDao().insertOrReplace(position);
    }

    public static void clearClosedPositions() {
        session().getClosedPositionDao().deleteAll();
    }
}
