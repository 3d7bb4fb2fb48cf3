package net.lannevio.copymaster.group_news.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.chat.dialog.LoginPointDialog;
import net.lannevio.marketmaster.appdemo2.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Home tab's chat icon, gateway mode (its login gives the chat account): a guest is asked to log in; then the
 * account's groups on the chat service, a group's messages and one sent there as a group message; a login on
 * another device, told on the chat page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void theChatIconListsTheGroupsAndAGroupsChatShowsItsMessagesAndSendsOne() throws Exception {
        host = new AppHost();
        host.stand.config.connect2MF = false;
        MainActivity main = host.start();
        main.findViewById(R.id.home_now).performClick();
        main.findViewById(R.id.top_bar_left).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(tip.getWindow().getDecorView()).contains(main.getString(R.string.tips_login_title)));
        tip.dismiss();

        // The chat service holds live1 in a group where another member wrote.
        EMClient.getInstance().groupManager().addUserToGroup("g1", "Gold desk", "live1");
        EMClient.getInstance().chatManager().deliverTextMessage("g1", "Gold is up");
        host.logIn(main, "live1", "live1234");
        main.findViewById(R.id.home_now).performClick();
        main.findViewById(R.id.top_bar_left).performClick();
        ChatGroupActivity groups = host.open(main, ChatGroupActivity.class);
        RecyclerView list = groups.findViewById(R.id.recycler);
        host.await(() -> AppHost.texts(list).contains("Gold desk"));
        list.getChildAt(0).performClick();
        ChatActivity chat = host.open(groups, ChatActivity.class);
        assertEquals("Gold desk", ((TextView) chat.findViewById(R.id.top_bar_title)).getText().toString());
        host.await(() -> AppHost.texts(chat.findViewById(R.id.chat_recycler)).contains("Gold is up"));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Thanks");
        chat.findViewById(R.id.chat_send).performClick();
        host.await(() -> AppHost.texts(chat.findViewById(R.id.chat_recycler)).contains("Thanks"));
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("g1").loadMoreMsgFromDB("", 10);
        assertEquals(EMMessage.ChatType.GroupChat, sent.get(sent.size() - 1).getChatType());

        // The chat page opened while connected: a login on another device is told there too, and logs out.
        EMClient.getInstance().loginOnAnotherDevice();
        host.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoginPointDialog
            && ((ContextWrapper) d.getContext()).getBaseContext() == chat && d.isShowing()));
        host.await(() -> !App.getInstance().isLoggedIn());
    }
}
