/*
 * Reads a login reply. On status success it posts an event with code 68 and resets the service's
 * saved login parameters to a blank LoginParam. Otherwise it posts code 64, carrying an error text
 * for the reply's msgcd1 code.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import com.blankj.utilcode.util.LogUtils;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.bean.LoginParam;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.connection.message.MessageMapping;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.helpers.LocaleUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginResultHandler extends BaseHandler {

   public LoginResultHandler(FxMobileTraderService service) {
      super(service);
   }

   @Override
   public void handleResponse(ServerMessage response) {
      LogUtils.d(new Object[]{"login", "登录结果原始值 login:" + response.getRawContent()});
      // Read before the try block; the fallback text comes from the fail key.
      String code = response.getString("msgcd1");
      // Any exception inside this block ends handling with no event posted.
      try {
         String status = response.getString("stat");

         // Comparing from the literal sends a missing stat key into the failure branch instead of
         // throwing.
         if ("success".equals(status)) {
            EventBus.getDefault().post(new MessageEvent<String>(68, ""));
            this.service.app.savedLoginParam = new LoginParam("","", "", null, "", false, "", "", "", "",
            		"", "", "", 0, "", "", "", 0L, "", "", 0);
         } else {
            // The app's text for the code, else the server's own text.
            String msg = MessageMapping.getMessage(this.service, code, LocaleUtils.getLocale());
            if (msg == null) msg = response.getString("fail");
            EventBus.getDefault().post(new MessageEvent<String>(64, msg));
         }
      } catch (Exception e) {
      }
   }

   @Override
   public boolean notifyFirst() {
      return false;
   }

   @Override
   public boolean keepsWaiting() {
      return false;
   }
}
