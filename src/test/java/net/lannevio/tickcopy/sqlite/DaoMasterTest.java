/*
 * Exercises the greenDAO schema on a database opened through DevOpenHelper under Robolectric. For
 * each of the twelve entity DAOs, roundTrip inserts one entity, reloads it and compares one field,
 * then changes that field, updates the row and reloads it again. Clearing the session between
 * steps makes every check read the database rather than objects the session still holds. The final
 * count check shows that an update rewrites the row instead of adding one.
 */
package net.lannevio.tickcopy.sqlite;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.lannevio.copymaster.sqlite.CancelledOrder;
import net.lannevio.copymaster.sqlite.ChartIndex;
import net.lannevio.copymaster.sqlite.ClosedPosition;
import net.lannevio.copymaster.sqlite.ExecutedOrder;
import net.lannevio.copymaster.sqlite.MsgMarker;
import net.lannevio.copymaster.sqlite.Mt5Order;
import net.lannevio.copymaster.sqlite.OpenPrice;
import net.lannevio.copymaster.sqlite.Position;
import net.lannevio.copymaster.sqlite.Product;
import net.lannevio.copymaster.sqlite.ProductTempPrice;
import net.lannevio.copymaster.sqlite.TransitionHistory;
import net.lannevio.copymaster.sqlite.UserInfo;
import org.greenrobot.greendao.AbstractDao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoMasterTest {

    /**
     * Set by the test before any roundTrip, which clears it between its writes and reads.
     */
    private DaoSession session;

    /** Stores the entity, reads it back, changes one field, updates it and reads it back again. */
    private <T, K, V> void roundTrip(AbstractDao<T, K> dao, T entity, Function<T, V> field,
                                     BiConsumer<T, V> setter, V changed) {
        dao.insert(entity);
        // Empties the session's identity scope; otherwise loadAll could hand back the inserted
        // instance itself and the comparison would prove nothing about storage.
        session.clear();
        // Takes the first row, which relies on this table holding only the entity just inserted.
        T loaded = dao.loadAll().get(0);
        assertEquals(field.apply(entity), field.apply(loaded));
        // The change is made on the loaded copy, so the update goes through the key read back from
        // the database.
        setter.accept(loaded, changed);
        dao.update(loaded);
        session.clear();
        // Exactly one row after the update shows that update rewrote the row rather than inserting
        // another.
        assertEquals(1, dao.count());
        // Values compare through equals on boxed types, so a float such as 1.7f must come back
        // exactly as stored.
        assertEquals(changed, field.apply(dao.loadAll().get(0)));
    }

    @Test
    public void aFreshDatabaseStoresReadsAndUpdatesEveryEntity() {
        // A named file database; the null argument means no custom cursor factory.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "test_trade.db", null);
        session = new DaoMaster(helper.getWritableDatabase()).newSession();

        // Built through the all-field constructor; only the symbol is compared and changed.
        roundTrip(session.getCancelledOrderDao(), new CancelledOrder(1, "EURUSD", 1.0, 1.1f, 0f, 0f, 1.1f, "c", "x", true, false, 0, 2),
                CancelledOrder::getSymbol, CancelledOrder::setSymbol, "GBPUSD");
        ClosedPosition closed = new ClosedPosition();
        closed.setTicket(2L);
        closed.setSymbol("XAUUSD");
        roundTrip(session.getClosedPositionDao(), closed, ClosedPosition::getSymbol, ClosedPosition::setSymbol, "XAGUSD");
        ExecutedOrder executed = new ExecutedOrder();
        executed.setTicket(3);
        executed.setSymbol("USDJPY");
        roundTrip(session.getExecutedOrderDao(), executed, ExecutedOrder::getSymbol, ExecutedOrder::setSymbol, "EURJPY");
        Position position = new Position();
        position.setTicket(4L);
        position.setSymbol("HK50");
        roundTrip(session.getPositionDao(), position, Position::getSymbol, Position::setSymbol, "US30");
        Mt5Order order = new Mt5Order();
        order.setTicket(5L);
        order.setSymbol("EURUSD");
        roundTrip(session.getMt5OrderDao(), order, Mt5Order::getSymbol, Mt5Order::setSymbol, "AUDUSD");
        TransitionHistory history = new TransitionHistory();
        history.setSTransactionID("t1");
        history.setSRef("r1");
        roundTrip(session.getTransitionHistoryDao(), history, TransitionHistory::getSRef, TransitionHistory::setSRef, "r2");
        roundTrip(session.getProductDao(), new Product("XAUUSD", "Gold", "Gold", "Gold", "Gold", "XAU", "", true, 0, 1L, 0, ""),
                Product::getQuoteName, Product::setQuoteName, "Spot gold");
        roundTrip(session.getChartIndexDao(), new ChartIndex(null, "MA", "5,10,20"), ChartIndex::getName, ChartIndex::setName, "BOLL");
        // The changed value is a long, boxed to Long, so it compares by value.
        roundTrip(session.getMsgMarkerDao(), new MsgMarker("m1", 1L), MsgMarker::getTime, MsgMarker::setTime, 2L);
        roundTrip(session.getOpenPriceDao(), new OpenPrice("XAUUSD", 2f, 1f, 1.5f, 1.6f, 0L, 0L), OpenPrice::getClose, OpenPrice::setClose, 1.7f);
        roundTrip(session.getProductTempPriceDao(), new ProductTempPrice("XAUUSD", 1f, 2f), ProductTempPrice::getBid, ProductTempPrice::setBid, 1.5f);
        roundTrip(session.getUserInfoDao(), new UserInfo("1", "demo", "secret", true, "{}"), UserInfo::getUid, UserInfo::setUid, "live");
        // Closes the database the helper opened; the session is not used after this.
        helper.close();
    }
}
