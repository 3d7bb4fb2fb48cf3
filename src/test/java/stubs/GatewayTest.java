package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GatewayTest {
    private static Gateway gateway;
    private static final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void start() throws Exception {
        gateway = new Gateway(MarketState.demo("demo1:demo1234:100000"));
        gateway.start(0);
    }

    @AfterClass
    public static void stop() {
        gateway.stop();
    }

    private static String call(String path, FormBody form) throws Exception {
        Request.Builder b = new Request.Builder().url(gateway.baseUrl() + path);
        return http.newCall((form == null ? b : b.post(form)).build()).execute().body().string();
    }

    private static String login(String password, String signedPassword) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
            .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(gateway.publicKey()))));
        String encrypted = Base64.getEncoder().encodeToString(rsa.doFinal(password.getBytes("UTF-8")));
        String sign = Gateway.md5("demo1" + "1" + signedPassword + "1700000000");
        return call("account/login?oncestr=" + sign + "&timestamp_now=1700000000",
            new FormBody.Builder().add("name", "demo1").add("password", encrypted).add("type", "1").build());
    }

    @Test
    public void loginChecksSignatureAndPasswordAndGivesAToken() throws Exception {
        assertTrue(login("demo1234", "demo1234").matches(".*\"code\":\"0\".*\"accessToken\":\"[0-9a-f]{32}\".*"));
        assertTrue(login("wrong", "wrong").contains("invalid account or password"));
        assertTrue(login("demo1234", "other").contains("bad signature"));
    }

    @Test
    public void pagesAndProductListComeFromTheMarket() throws Exception {
        String products = call("trans/getProductList", null);
        assertEquals(5, products.split("\"quoteName\"").length - 1);
        assertTrue(call("news/list?offset=10&limit=10", null).contains("\"offset\":15,\"size\":5"));
        assertTrue(call("companyInfoHTML/privacyTerms?lang=en", null).contains("<h1>Privacy Terms</h1>"));
    }
}
