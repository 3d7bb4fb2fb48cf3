package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

import org.junit.Test;

/** The configuration the app starts from points at the running stand-ins, and asks old versions to update. */
public class ConfigServerTest {
    private static JsonNode get(String url) throws Exception {
        return new ObjectMapper().readTree(new URL(url).openStream());
    }

    @Test
    public void configPointsAtTheStandInsAndAsksOldVersionsToUpdate() throws Exception {
        try (StandIns s = StandIns.start(0, 0, 0)) {
            String url = System.getProperty("copymaster.config.url");
            assertEquals(s.config.url(), url);
            JsonNode config = get(url + "?version=1.0");
            assertEquals("0", config.get("Status").asText());
            JsonNode connection = config.get("Connections").get("connection");
            assertEquals("127.0.0.1:" + s.tradePort, connection.get("fxServer").get("live").asText());
            assertEquals(String.valueOf(s.pricePort), connection.get("price_agent").get("port").asText());
            assertEquals(String.valueOf(s.httpsPort), connection.get("platform").get("port").asText());
            assertEquals(String.valueOf(s.chartPort), connection.get("chart").get("port").asText());
            assertEquals(s.gateway.baseUrl(), connection.get("gateway_url").asText());
            assertTrue(connection.get("gateway_url").asText().endsWith("/"));

            s.config.minVersion = "1.10";
            assertEquals("1", get(url + "?version=1.9").get("Status").asText());
            assertEquals("0", get(url + "?version=1.10").get("Status").asText());
        }
    }
}
