package net.lannevio.copymaster.group_news.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.web.PDFActivity;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.group_news.group.ChatActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Professional reviews: an article handed over by the PDF viewer's page, liked, collected, commented and shared;
 * then the viewer's chat button, and its wait ended by a reply cut off.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private static String text(ProfessionalReviewsActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void anArticleFromTheViewerIsLikedCollectedCommentedAndShared() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        host.logIn(main, "live1", "live1234");
        PDFActivity.Companion.startPdf(main, "", host.stand.gateway.baseUrl() + "docs/terms.pdf", "sc");
        PDFActivity viewer = host.open(main, PDFActivity.class);
        // The viewer's page hands an article to the app through its JavaScript bridge.
        String url = host.stand.gateway.baseUrl() + "news/a7";
        viewer.showBigImg(new JSONObject().put("aid", "a7").put("title", "Gold outlook").put("detailUrl", url).toString());
        ProfessionalReviewsActivity page = host.open(viewer, ProfessionalReviewsActivity.class);
        String likes = page.getString(R.string.news_likes), collects = page.getString(R.string.news_collects);
        host.await(() -> text(page, R.id.tv_likes_num).equals(likes + "  0"));

        page.findViewById(R.id.ll_like).performClick();
        host.await(() -> text(page, R.id.tv_likes_num).equals(likes + "  1"));
        page.findViewById(R.id.ll_collect).performClick();
        host.await(() -> text(page, R.id.tv_collects_num).equals(collects + "  1"));
        Map<String, Object> review = host.stand.gateway.reviews.get("2/a7");
        assertEquals(List.of("live1"), review.get("likes"));
        assertEquals(List.of("live1"), review.get("collects"));

        // A comment written on the comments page is held by the gateway and counted on the review page.
        page.findViewById(R.id.ll_comment).performClick();
        NewsCommentsActivity comments = host.open(page, NewsCommentsActivity.class);
        ((EditText) comments.findViewById(R.id.nc_input)).setText("Nice call");
        comments.findViewById(R.id.nc_send).performClick();
        host.await(() -> AppHost.texts(comments.findViewById(R.id.nc_recycler)).contains("Nice call"));
        assertEquals(1, ((List<?>) review.get("comments")).size());
        comments.finish();
        shadowOf(page).receiveResult(comments.getIntent(), shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        assertEquals(page.getString(R.string.news_comments) + "  1", text(page, R.id.tv_comments_num));

        // Sharing to a chat group opens the group page with the article.
        page.findViewById(R.id.ll_share).performClick();
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Chat group");
        ShareGroupActivity group = host.open(page, ShareGroupActivity.class);
        assertEquals("Gold outlook", group.getIntent().getStringExtra("SHARE_GROUP_TITLE"));

        // The viewer's chat button joins the gateway's expert group and opens its chat.
        viewer.findViewById(R.id.top_bar_close).performClick();
        ChatActivity chat = host.open(viewer, ChatActivity.class);
        Map<String, Object> expert = host.stand.gateway.groups.get(chat.getIntent().getStringExtra(ChatActivity.GROUP_ID));
        assertEquals(List.of("live1"), expert.get("members"));
        assertEquals(expert.get("name"), ((TextView) chat.findViewById(R.id.top_bar_title)).getText().toString());

        // A reply cut off in its body is a failure: the wait ends at once, not at the spinner's 15 s.
        try (ServerSocket cut = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\"".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            App.getInstance().apiHosts = "http://127.0.0.1:" + cut.getLocalPort() + "/";
            View close = viewer.findViewById(R.id.top_bar_close);
            close.setTag(null);
            close.performClick();
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            for (int i = 0; i < 250 && wait.isShowing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            assertFalse(wait.isShowing());
        }
    }
}
