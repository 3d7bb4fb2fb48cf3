/*
 * Assembles the login message as a MarketEvent of string fields: local Java and operating-system
 * properties, the user's credentials and client details from the login information, and the server
 * and client addresses.
 */
package app.trade;

import app.stream.event.MarketEvent;

import java.net.InetAddress;

public class LoginParamsFactory {
  private static final int VALUE = 1;

  public static MarketEvent buildLoginParams(
      String serverip, InetAddress clientIp, FxClientLoginInformation login) {
    String clientip = login.getSelfIP();
    MarketEvent m2c = new MarketEvent(VALUE, VALUE);
    // Reading system properties can throw, for example under a restrictive security manager; the
    // failure is ignored so the login fields below are still added.
    try {
      m2c.put("java.version", System.getProperty("java.version"));
      m2c.put("os.arch", System.getProperty("os.arch"));
      m2c.put("os.name", System.getProperty("os.name"));
      m2c.put("os.version", System.getProperty("os.version"));
      m2c.put("user.dir", System.getProperty("user.dir"));
      m2c.put("user.home", System.getProperty("user.home"));
    } catch (final Exception e) {
    }
    m2c.put("appver", String.valueOf(9999));
    m2c.put("clientver", login.getClientVersion());
    m2c.put("myid", login.getUserId());
    m2c.put("myname", login.getUserName());
    // The secret goes under pwdToken when it is a token and under passwd otherwise, never under
    // both.
    if (login.isPasswordToken()) {
      m2c.put("pwdToken", login.getUserPassword());
    } else {
      m2c.put("passwd", login.getUserPassword());
    }
    m2c.put("bymanual", login.isManual() ? "1" : "0");
    m2c.put("role", "2");
    m2c.put("login_type", String.valueOf(1));
    m2c.put("ptype", login.getTerminalType().getValue());
    // the own address is only reported when the server is not on a local network
    if (clientip != null
        && serverip != null
        && !serverip.startsWith("127.0.0")
        && !serverip.startsWith("192.168")) {
      m2c.put("selfip", clientip);
    }
    m2c.put("enable_price_listen", "0");
    // With a client address this becomes the server value and that address joined by a slash,
    // otherwise just the server value; selfip, by contrast, comes from the login information, not
    // from this parameter.
    m2c.put("serverip", clientIp != null ? serverip + "/" + clientIp.getHostAddress() : serverip);
    m2c.put("rpgp", login.getCompanyNameId());
    m2c.put("macaddr", login.getMachineIdentifier());
    m2c.put("myid", login.getUserId());
    return m2c;
  }
}
