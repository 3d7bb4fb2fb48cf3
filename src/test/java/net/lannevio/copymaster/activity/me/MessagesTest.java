/*
 * Two Me tab flows, both as a guest. The first opens the message centre and collects the three
 * message lists its fragments hold, indexed by each fragment's ARGS_TYPE argument. It waits until
 * every list's titles match those built from the market state's contracts. Then the first row of
 * tab 1 must open its page in a web screen. The second opens the contact page, checks the phone,
 * email and address shown, and checks that a tap on the phone starts a tel: intent.
 */
package net.lannevio.copymaster.activity.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.web.GuideActivity;
import net.lannevio.copymaster.adapter.news.MessageAdapter;
import net.lannevio.copymaster.bean.IMessage;
import net.lannevio.copymaster.bean.MessageItem;
import net.lannevio.copymaster.fragment.MessageListFragment;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketState;

/** The message centre and the contact page, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The titles of the messages a tab's list holds (the rows scrolled to show them). */
    private static List<String> titles(RecyclerView list) {
        // Titles come from the adapter's data rather than from row views, so rows not laid out
        // count too; an adapter that is not a MessageAdapter, null included, gives an empty list.
        List<String> out = new ArrayList<>();
        if (list.getAdapter() instanceof MessageAdapter) {
            for (IMessage m : ((MessageAdapter) list.getAdapter()).getData()) {
                // Each entry is cast to MessageItem to read its title.
                out.add(((MessageItem) m).getTitle());
            }
        }
        return out;
    }

    @Test
    public void threeTabsFromTheGatewayAndARowOpensItsPage() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        main.findViewById(R.id.home_me).performClick();
        host.await(() -> main.findViewById(R.id.me_msg) != null && main.findViewById(R.id.me_msg).isShown());
        main.findViewById(R.id.me_msg).performClick();
        MessageActivity center = host.open(main, MessageActivity.class);

        // The gateway's messages: one per contract, msgType 2 for odd ids (1 notice, 2 system message).
        List<List<String>> expected = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        // Ids count from 1 in the order the contracts are iterated. Tab 0 gets every title, and 1
        // + id % 2 sends odd ids to tab 2 and even ids to tab 1. With three contracts, tab 0 holds
        // all three, tab 2 the first and third, and tab 1 the second.
        int id = 0;
        for (MarketState.Contract c : host.stand.market.contracts.values()) {
            id++;
            expected.get(0).add(c.name + " trading hours");
            expected.get(1 + id % 2).add(c.name + " trading hours");
        }
        RecyclerView[] lists = new RecyclerView[3];
        // The array is filled again on each check, so fragments whose views appear later are
        // picked up until all three lists exist and match.
        host.await(() -> {
            for (Fragment f : center.getSupportFragmentManager().getFragments()) {
                if (f instanceof MessageListFragment && f.getView() != null) {
                    // ARGS_TYPE, 0 to 2, picks the slot; lists compare equal only with the same
                    // titles in the same order.
                    lists[f.requireArguments().getInt("ARGS_TYPE")] = f.requireView().findViewById(R.id.message_recycler);
                }
            }
            for (int t = 0; t < 3; t++) {
                if (lists[t] == null || !titles(lists[t]).equals(expected.get(t))) {
                    return false;
                }
            }
            return true;
        });

        // The first row of tab 1 holds the message of the first even id, 2.
        View row = lists[1].getChildAt(0);
        assertEquals(expected.get(1).get(0), ((TextView) row.findViewById(R.id.item_msg_title)).getText().toString());
        row.performClick();
        GuideActivity page = host.open(center, GuideActivity.class);
        String[] tabs = center.getResources().getStringArray(R.array.msg_center);
        // The opened page is titled with tab 1's name from msg_center and loads message/2 under
        // the gateway's base URL, 2 being that row's id.
        assertEquals(tabs[1], ((TextView) page.findViewById(R.id.top_bar_title)).getText().toString());
        assertEquals(host.stand.gateway.baseUrl() + "message/2", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void contactPageShowsTheGatewaysContactInformation() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        main.findViewById(R.id.home_me).performClick();
        host.await(() -> main.findViewById(R.id.me_call_service) != null && main.findViewById(R.id.me_call_service).isShown());
        main.findViewById(R.id.me_call_service).performClick();
        ContactWayActivity contact = host.open(main, ContactWayActivity.class);
        // The test waits for the phone to appear before checking the email and address.
        host.await(() -> "+1 555 0100".equals(((TextView) contact.findViewById(R.id.contact_way_phone)).getText().toString()));
        assertEquals("service@127.0.0.1", ((TextView) contact.findViewById(R.id.contact_way_email)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) contact.findViewById(R.id.contact_way_address)).getText().toString());
        contact.findViewById(R.id.contact_way_phone).performClick();
        // A tap on the phone starts an activity whose data is a tel: URI of the shown number.
        assertEquals("tel:+1 555 0100", shadowOf(contact).getNextStartedActivity().getData().toString());
    }
}
