/*
 * Checks that MessageSigner.serialize gives the same text before and after a sum field is added,
 * so sum is left out of the signed text. In the expected text the group and type come first, the
 * keys follow in alphabetical order, and the null tag is dropped.
 */
package app.client.trade.message;

import static org.junit.Assert.assertEquals;

import app.stream.event.MarketEvent;

import org.junit.Test;

public class MessageSignerTest {

    @Test
    public void signedTextIsTheSameAfterTheSumIsAdded() {
        MarketEvent deal = new MarketEvent(5, 1);
        deal.put("price", "1.2345");
        deal.put("b/s", "B");
        deal.put("tag", null);
        String text = MessageSigner.serialize(deal);
        assertEquals("5,1&b/s=B&price=1.2345", text);
        deal.put("sum", "d41d8cd98f00b204e9800998ecf8427e");
        assertEquals(text, MessageSigner.serialize(deal));
    }
}
