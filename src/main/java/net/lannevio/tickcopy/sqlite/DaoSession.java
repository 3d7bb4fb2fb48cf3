/*
 * Holds one DAO for each of the twelve entity tables, all bound to a single database and to one
 * identity-cache setting. The constructor takes the configs that DaoMaster registered and clones
 * each one, so this session gets its own entity cache. It then creates the DAOs with those clones
 * and this session, and maps each entity class to its DAO so the base session's generic calls can
 * route an entity to the right table. clear() empties every cache, and the getters return the same
 * DAO instances for the life of the session.
 */
package net.lannevio.tickcopy.sqlite;

import java.util.Map;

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
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds this session's identity scope, which
     * clear() empties.
     */
    private final DaoConfig cancelledOrderDaoConfig;
    private final DaoConfig chartIndexDaoConfig;
    private final DaoConfig closedPositionDaoConfig;
    private final DaoConfig executedOrderDaoConfig;
    private final DaoConfig msgMarkerDaoConfig;
    private final DaoConfig mt5OrderDaoConfig;
    private final DaoConfig openPriceDaoConfig;
    private final DaoConfig positionDaoConfig;
    private final DaoConfig productDaoConfig;
    private final DaoConfig productTempPriceDaoConfig;
    private final DaoConfig transitionHistoryDaoConfig;
    private final DaoConfig userInfoDaoConfig;

    /**
     * Created once in the constructor and returned by the getters below, so every caller in this
     * session shares one DAO and one cache per table.
     */
    private final CancelledOrderDao cancelledOrderDao;
    private final ChartIndexDao chartIndexDao;
    private final ClosedPositionDao closedPositionDao;
    private final ExecutedOrderDao executedOrderDao;
    private final MsgMarkerDao msgMarkerDao;
    private final Mt5OrderDao mt5OrderDao;
    private final OpenPriceDao openPriceDao;
    private final PositionDao positionDao;
    private final ProductDao productDao;
    private final ProductTempPriceDao productTempPriceDao;
    private final TransitionHistoryDao transitionHistoryDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps db along with the entity-class map that registerDao fills at the
        // end of this constructor.
        super(db);

        // clone() matters because daoConfigMap is the master's shared map: calling
        // initIdentityScope on the uncloned config would give every session from that master the
        // same cache. A class missing from the map returns null here and throws
        // NullPointerException.
        cancelledOrderDaoConfig = daoConfigMap.get(CancelledOrderDao.class).clone();
        // type decides the cache: Session keeps one object per key for this session, and None
        // keeps no cache.
        cancelledOrderDaoConfig.initIdentityScope(type);

        chartIndexDaoConfig = daoConfigMap.get(ChartIndexDao.class).clone();
        chartIndexDaoConfig.initIdentityScope(type);

        closedPositionDaoConfig = daoConfigMap.get(ClosedPositionDao.class).clone();
        closedPositionDaoConfig.initIdentityScope(type);

        executedOrderDaoConfig = daoConfigMap.get(ExecutedOrderDao.class).clone();
        executedOrderDaoConfig.initIdentityScope(type);

        msgMarkerDaoConfig = daoConfigMap.get(MsgMarkerDao.class).clone();
        msgMarkerDaoConfig.initIdentityScope(type);

        mt5OrderDaoConfig = daoConfigMap.get(Mt5OrderDao.class).clone();
        mt5OrderDaoConfig.initIdentityScope(type);

        openPriceDaoConfig = daoConfigMap.get(OpenPriceDao.class).clone();
        openPriceDaoConfig.initIdentityScope(type);

        positionDaoConfig = daoConfigMap.get(PositionDao.class).clone();
        positionDaoConfig.initIdentityScope(type);

        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        productTempPriceDaoConfig = daoConfigMap.get(ProductTempPriceDao.class).clone();
        productTempPriceDaoConfig.initIdentityScope(type);

        transitionHistoryDaoConfig = daoConfigMap.get(TransitionHistoryDao.class).clone();
        transitionHistoryDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // takes its cache from the config passed in.
        cancelledOrderDao = new CancelledOrderDao(cancelledOrderDaoConfig, this);
        chartIndexDao = new ChartIndexDao(chartIndexDaoConfig, this);
        closedPositionDao = new ClosedPositionDao(closedPositionDaoConfig, this);
        executedOrderDao = new ExecutedOrderDao(executedOrderDaoConfig, this);
        msgMarkerDao = new MsgMarkerDao(msgMarkerDaoConfig, this);
        mt5OrderDao = new Mt5OrderDao(mt5OrderDaoConfig, this);
        openPriceDao = new OpenPriceDao(openPriceDaoConfig, this);
        positionDao = new PositionDao(positionDaoConfig, this);
        productDao = new ProductDao(productDaoConfig, this);
        productTempPriceDao = new ProductTempPriceDao(productTempPriceDaoConfig, this);
        transitionHistoryDao = new TransitionHistoryDao(transitionHistoryDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        // The keys are entity classes, not DAO classes, so a session-level call given an entity
        // finds its DAO from the entity's class.
        registerDao(CancelledOrder.class, cancelledOrderDao);
        registerDao(ChartIndex.class, chartIndexDao);
        registerDao(ClosedPosition.class, closedPositionDao);
        registerDao(ExecutedOrder.class, executedOrderDao);
        registerDao(MsgMarker.class, msgMarkerDao);
        registerDao(Mt5Order.class, mt5OrderDao);
        registerDao(OpenPrice.class, openPriceDao);
        registerDao(Position.class, positionDao);
        registerDao(Product.class, productDao);
        registerDao(ProductTempPrice.class, productTempPriceDao);
        registerDao(TransitionHistory.class, transitionHistoryDao);
        registerDao(UserInfo.class, userInfoDao);
    }
    
    /**
     * Discards the cached entities in every table's scope, so later loads read fresh rows instead
     * of returning objects held from before, for example after rows were changed with raw SQL
     * outside these DAOs. Objects already handed out are not changed.
     */
    public void clear() {
        cancelledOrderDaoConfig.clearIdentityScope();
        chartIndexDaoConfig.clearIdentityScope();
        closedPositionDaoConfig.clearIdentityScope();
        executedOrderDaoConfig.clearIdentityScope();
        msgMarkerDaoConfig.clearIdentityScope();
        mt5OrderDaoConfig.clearIdentityScope();
        openPriceDaoConfig.clearIdentityScope();
        positionDaoConfig.clearIdentityScope();
        productDaoConfig.clearIdentityScope();
        productTempPriceDaoConfig.clearIdentityScope();
        transitionHistoryDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the instance made in the constructor and never creates a new DAO.
     */
    public CancelledOrderDao getCancelledOrderDao() {
        return cancelledOrderDao;
    }

    public ChartIndexDao getChartIndexDao() {
        return chartIndexDao;
    }

    public ClosedPositionDao getClosedPositionDao() {
        return closedPositionDao;
    }

    public ExecutedOrderDao getExecutedOrderDao() {
        return executedOrderDao;
    }

    public MsgMarkerDao getMsgMarkerDao() {
        return msgMarkerDao;
    }

    public Mt5OrderDao getMt5OrderDao() {
        return mt5OrderDao;
    }

    public OpenPriceDao getOpenPriceDao() {
        return openPriceDao;
    }

    public PositionDao getPositionDao() {
        return positionDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public ProductTempPriceDao getProductTempPriceDao() {
        return productTempPriceDao;
    }

    public TransitionHistoryDao getTransitionHistoryDao() {
        return transitionHistoryDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
