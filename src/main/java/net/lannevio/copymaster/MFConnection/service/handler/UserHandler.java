/*
 * Reads account data from a server reply. Each OrderSettings item becomes a DataAccount with a
 * rounded balance, floating profit and used margin; it is stored in DataCache and followed by
 * event 34. Each ReportGroup item copies the account name into the saved login parameters and
 * tells ConnectionStateHelper that the account was updated. Items of other types are skipped.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import app.model.OrderSettings;
import app.model.ReportGroup;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.state.ConnectionStateHelper;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.DataAccount;
import net.lannevio.copymaster.bean.MessageEvent;

import app.protocol.Formats;

import org.greenrobot.eventbus.EventBus;

public class UserHandler extends BaseHandler {

    public UserHandler(FxMobileTraderService service) {
        super(service);
    }

    @Override
    public boolean keepsWaiting() {
        return true;
    }

    @Override
    public boolean notifyFirst() {
        return false;
    }

    @Override
    public void handleResponse(ServerMessage result) {
        while (result.hasNextItem()) {
            Object obj = result.nextItem();

            if(obj instanceof OrderSettings) {
                OrderSettings orderSetting = (OrderSettings)obj;

                if(orderSetting != null) {
                    double balance = 0.00;
                    try {
                        // Dividing by 1 leaves the balance unchanged; the value is rounded to 2
                        // places, and any exception leaves it at 0.
                        balance = Formats.round(orderSetting.getBalance() / 1, 2, 2);
                    }catch (Exception e){
                        // balance stays 0 if rounding fails
                    }
                    DataAccount data = new DataAccount(balance, orderSetting.getAccountNo(), orderSetting.getAccountName(),
                            orderSetting.getCurrency(), orderSetting.getAccountType(),
                            orderSetting.getAccountName(),
                            orderSetting.getLeverage(), orderSetting.getCreditLimit());
                    // The figures fillAccountSummary computed from the positions.
                    data.setProfit(orderSetting.getFloatingPNL());
                    // Used margin is equity minus free margin; for example, 10500 minus 8000 gives
                    // 2500.
                    data.setMargin(orderSetting.getEquity() - orderSetting.getFreeMargin());
                    DataCache.instance.putAccount(data);
                    // The static account number is replaced by each OrderSettings item.
                    DataCache.accountNo = orderSetting.getAccountNo();
                }

                EventBus.getDefault().post(new MessageEvent<>(34, ""));
            }else if(obj instanceof ReportGroup) {
                ReportGroup reportGroup = (ReportGroup) obj;

                if (reportGroup != null) {
                    String tradeNumber = reportGroup.getAccountName();
                    // The account name is stored as both the nickname and the name.
                    service.app.savedLoginParam.setNickName(tradeNumber);
                    service.app.savedLoginParam.setName(tradeNumber);
                }

                // Called once for each ReportGroup item, and never for OrderSettings items.
                ConnectionStateHelper.onAccountUpdated(service);
            }
        }

    }
}
