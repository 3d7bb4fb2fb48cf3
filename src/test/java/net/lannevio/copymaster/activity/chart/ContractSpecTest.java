package net.lannevio.copymaster.activity.chart;

import static org.junit.Assert.assertEquals;

import java.util.List;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contract specification in MF mode, from the trade settings the app holds (no screen of this commit opens it). */
@RunWith(RobolectricTestRunner.class)
public class ContractSpecTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void specificationShowsTheContractsSettings() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        host.await(() -> DataCache.getSymbolConfigs().get("EURUSD") != null);
        PactActivity.Companion.start(main, ProductRepository.findProduct("EURUSD"));
        PactActivity pact = host.open(main, PactActivity.class);
        host.await(() -> AppHost.texts(pact.findViewById(R.id.pact_recycler)).size() >= 4);
        // Label, value: the product's name, the contract size and the digits of the stand-in's contract.
        List<String> rows = AppHost.texts(pact.findViewById(R.id.pact_recycler));
        assertEquals(ProductRepository.findProduct("EURUSD").getName(), rows.get(rows.indexOf(pact.getString(R.string.contract_tips1)) + 1));
        assertEquals("100000.0", rows.get(rows.indexOf(pact.getString(R.string.contract_tips2)) + 1));
        assertEquals("5", rows.get(rows.indexOf(pact.getString(R.string.contract_tips4)) + 1));
    }
}
