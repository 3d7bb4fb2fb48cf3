/*
 * Applies a product-info reply to the local caches. For each product it creates or updates the
 * cached SymbolConfig, stores the close bid as both open and close in that symbol's OpenPrice, and
 * creates or refreshes the stored Product. It then saves the whole product list and posts event
 * 80. For products seen for the first time, the home flag and ordering weight come from the
 * product-properties JSON of the logged-in user. Contract data is read by casting each ProductInfo
 * to ContractSetting in contractOf, so every item must be of that kind.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import app.account.Contract;
import app.account.ContractInfo;
import app.model.ProductInfo;
import app.trade.ContractSetting;

import java.util.ArrayList;
import java.util.List;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.message.ParseUtils;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.sqlite.OpenPrice;
import net.lannevio.copymaster.sqlite.Product;
import net.lannevio.copymaster.sqlite.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadHandler extends BaseHandler {

    public SpreadHandler(FxMobileTraderService service) {
        super(service);
    }

    /**
     * Normalizes and validates the info before copying its contract size and digits into the
     * config. It runs for both new and existing configs, so a new config gets its contract size
     * once from the constructor and again here.
     */
    public void applySymbolInfo(ProductInfo info, SymbolConfig config) {
        info.normalize();
        info.validate();

        config.setContractSize(contractOf(info).getContractSize());
        config.setDigits(info.getDigits());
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
        System.out.println("Update Spread============== " + result.getCount());
        List<ProductInfo> items = new ArrayList<>();
        while (result.hasNextItem()) {
            Object obj = result.nextItem();
            if(obj instanceof List){
                // An item that is not a List leaves items unchanged, so the loop below runs again
                // on the last list seen, or on nothing if no list has come yet.
                items = (List<ProductInfo>) obj;
            }

            int size = items.size();

            //<editor-fold defaultstate="collapsed" desc="插入 productInfo">
            List<Product> productList = ProductRepository.getProductList();
            // The user info is looked up by the login mode as a string. If that info is missing,
            // has no properties, or its JSON fails to parse, jsonArray stays null and every new
            // product defaults to being shown on home.
            UserInfo userInfo = ProductRepository.findUserInfo(Integer.toString(App.getInstance().getLoginMode()));
            JSONArray jsonArray = null;
            if(userInfo != null){
                String productInfoJson = userInfo.getProductProperties();
                if(productInfoJson != null){
                    try {
                        jsonArray = new JSONArray(productInfoJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            for(int i = 0; i < size; i++) {

                ProductInfo productInfo = items.get(i);

                String symbol = productInfo.getContractCode();

                SymbolConfig config = DataCache.getSymbolConfigs().get(symbol);

                // Lot limits come from the spread info the client's product info wraps, if any.
                ContractInfo lots = (ContractInfo) ((ContractSetting) productInfo).getSpreadPartial();
                // Without a ContractInfo, both the minimum volume and the step fall back to the
                // product's minimum amount. The maximum volume is always 20.
                Double minVolume = lots != null ? lots.getMinLot() : productInfo.getMinAmount();
                Double maxVolume = 20d;
                Double volumeStep = lots != null ? lots.getIncrementLot() : productInfo.getMinAmount();

                // The close bid is used as both the open and the close price stored further down.
                float openPrice = (float) contractOf(productInfo).getCloseBid();

                boolean isViewable = productInfo.isVisible();

                // The category is parsed to an int, with 0 passed as the fallback.
                int type = ParseUtils.toInt(productInfo.getCategory(), 0);

                // A tradable product gets trade mode 0 and not-tradable gets 1; the new config
                // below also takes the inverse flag, 1 for tradable.
                int tradeMode = productInfo.isTradable() ? 0 : 1;

                if (config == null) {

                    // default config for a symbol not yet known
                    config = new SymbolConfig(
                            symbol,
                            "",
                            type,
                            0,
                            0.0f,
                            contractOf(productInfo).getContractSize(),
                            minVolume,
                            maxVolume,
                            volumeStep,
                            0,
                            0,
                            productInfo.isTradable() ? 1 : 0,
                            0,
                            0,
                            "C",
                            tradeMode, i);

                } else {
                    // An existing config only has its minimum volume and step refreshed here; its
                    // maximum volume and other fields keep their earlier values.
                    config.setVolumeMin(minVolume);
                    config.setVolumeStep(volumeStep);
                }

                if (config != null) {
                    applySymbolInfo(productInfo, config);
                    // Writes the config back into the cache so that later handlers, such as the
                    // volume calculation for cancelled orders, find its contract size.
                    DataCache.instance.putSymbol(symbol, config);
                }

                OpenPrice open = ProductRepository.getOpenPrices().get(symbol);

                // Both branches end with the OpenPrice saved with open and close equal to the
                // current close bid, so the stored price is reset on every reply.
                if(open != null){
                    open.setOpen(openPrice);
                    open.setClose(openPrice);
                    ProductRepository.saveOpenPrice(open);
                }else{
                    open = new OpenPrice();
                    open.setSymbol(symbol);
                    open.setOpen(openPrice);
                    open.setClose(openPrice);
                    ProductRepository.saveOpenPrice(open);
                }

                //================插入产品================
                String nameEn = productInfo.getDescription();
                String nameTc = contractOf(productInfo).getTcName();
                String name = productInfo.getContractName();
                Product product = ProductRepository.findProduct(symbol);
                // A product is built only when the repository has none for the symbol.
                if(product == null){
                    Boolean isHome;
                    long weight =  i;
                    String nameNew = App.getInstance().symbolNames.get(symbol);
                    if(nameNew == null){
                        nameNew = symbol;
                    }
                    String iconUrl = App.getInstance().symbolCodes.get(symbol);
                    if(iconUrl == null){
                        // For example, a symbol with no entry in either map is named after itself,
                        // so its icon becomes the current host followed by static/img/ and the
                        // symbol code, ending in .png.
                        iconUrl = App.getInstance().getCurrentHost() + "static/img/"+nameNew+".png";
                    }

                    // The weight starts as the product's position in the reply. A properties entry
                    // whose code matches the symbol overrides both the home flag and the weight,
                    // and when several match, the last one wins.
                    if(jsonArray != null){
                        isHome = true;
                        for (int j=0; j < jsonArray.length(); j++){
                            try {
                                JSONObject jsonObject = jsonArray.optJSONObject(j);
                                if(jsonObject != null){
                                    if(symbol.equals(jsonObject.optString("code"))){
                                        isHome = jsonObject.optBoolean("isShowHome");
                                        weight = jsonObject.optInt("weight");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }else{
                        isHome = true;
                    }

                    product = new Product(symbol, symbol, name, nameEn,nameTc, nameNew,
                            iconUrl , isHome, 1,weight,0,null);
                    product.setViewable(isViewable);
                    productList.add(product);
                }else{
                    // Existing products refresh only their visibility and names; their weight and
                    // home flag stay as stored.
                    product.setViewable(isViewable);
                    product.setName(name);
                    product.setNameTc(nameTc);
                    product.setNameEn(nameEn);
                }
            }

            // The list is saved once per message item, after every product in it has been
            // processed.
            ProductRepository.saveProducts(productList);
            //</editor-fold>

            EventBus.getDefault().post(new MessageEvent<>(80, null));

        }
    }

    /**
     * The contract record of a product info. app.model.ProductInfo declares no contract size,
     * traditional Chinese name or open price; the record the client's info wraps has them.
     */
    private static Contract contractOf(ProductInfo info) {
        // Throws ClassCastException if the info is not a ContractSetting or its partial is not a
        // Contract.
        return (Contract) ((ContractSetting) info).getPartial();
    }
}
