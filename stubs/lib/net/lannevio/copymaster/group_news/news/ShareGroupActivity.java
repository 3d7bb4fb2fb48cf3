// Stand-in for sharing an article into a chat group (the chat service's SDK is not served here): the
// page shows its title and the article's title only, and answers no result, so nothing counts as shared.
package net.lannevio.copymaster.group_news.news;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lannevio.copymaster.basic.BaseActivity;
import net.lannevio.marketmaster.appdemo2.R;

public class ShareGroupActivity extends BaseActivity {
    private static final String EXTRA_URL = "SHARE_GROUP_URL";
    private static final String EXTRA_AID = "SHARE_GROUP_AID";
    private static final String EXTRA_TITLE = "SHARE_GROUP_TITLE";
    private static final String EXTRA_CONTENT = "SHARE_GROUP_CONTENT";
    private static final String EXTRA_IMG = "SHARE_GROUP_IMG";
    private static final String EXTRA_SRC_TYPE = "SHARE_GROUP_SRC_TYPE";

    /** Opened for result 20000, which the review page counts as a share when it is RESULT_OK. */
    public static void start(Activity activity, String articleUrl, String aid, String title, String content,
                             String img, int srcType) {
        Intent intent = new Intent(activity, ShareGroupActivity.class);
        intent.putExtra(EXTRA_URL, articleUrl);
        intent.putExtra(EXTRA_AID, aid);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_IMG, img);
        intent.putExtra(EXTRA_SRC_TYPE, srcType);
        activity.startActivityForResult(intent, 20000);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_titled_page;
    }

    @Override
    public void initView() {
        findViewById(R.id.top_bar_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.share_group_title);
        TextView article = new TextView(this);
        article.setPadding(32, 32, 32, 32);
        article.setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((FrameLayout) findViewById(R.id.page_container)).addView(article);
    }

    @Override
    public void initData() {
    }
}
