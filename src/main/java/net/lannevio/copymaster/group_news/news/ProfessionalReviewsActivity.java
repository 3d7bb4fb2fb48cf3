/*
 * Shows one review article in a WebView and, for the non-SRC_TYPE_1 layout, a bottom bar with
 * like, comment, share and collect counts plus a pager holding a comments list. Launch goes
 * through startProfessionalReviewsActivity, whose extras initView reads back to pick the layout
 * and load the page. onResume fetches the counts into dataBean, which the like, collect and
 * comment actions need before they do anything. Share results reach httpAddShare, which updates
 * the share count. The page can call back through the jsCallJavaObj bridge to open an image
 * viewer.
 */
package net.lannevio.copymaster.group_news.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.BaseActivity;
import net.lannevio.copymaster.service.http.api.ReviewApi;
import net.lannevio.copymaster.common.config.ShareConfig;
import net.lannevio.copymaster.service.share.ShareMenuDialog;
import net.lannevio.copymaster.group_news.bean.AddCollectNum;
import net.lannevio.copymaster.group_news.bean.AddLikeNum;
import net.lannevio.copymaster.group_news.bean.AddShareNum;
import net.lannevio.copymaster.group_news.bean.CommentsList;
import net.lannevio.copymaster.group_news.bean.ProfessionalReviews;
import net.lannevio.copymaster.group_news.news.behavior.NoShakeBehavior;
import net.lannevio.copymaster.group_news.news.ui.LineView;
import net.lannevio.copymaster.group_news.watcher.ImageViewer;
import net.lannevio.copymaster.helpers.LocaleUtils;
import net.lannevio.copymaster.helpers.ResponseCallback;
import net.lannevio.copymaster.helpers.ToastUtils;
import net.lannevio.copymaster.live.listener.ItemClickListener;
import net.lannevio.copymaster.widget.dialog.LoginDialog;
import net.lannevio.marketmaster.appdemo2.R;

public class ProfessionalReviewsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ItemClickListener, IWXAPIEventHandler {
    private String articleUrl;
    private WebView webView;

    private TextView tvLikesNum;
    private TextView tvCommentsNum;
    private TextView tvSharesNum;
    private TextView tvCollectsNum;

    private LineView lineView;

    private ImageView ivLike;
    private ImageView ivCollect;


    /**
     * Review id sent with every ReviewApi call and passed to comment and share screens.
     */
    private String aid;
    /**
     * SRC_TYPE_1 selects the plain WebView-only screen; any other value enables the interactive
     * layout.
     */
    private int srcType;
    public final static int SRC_TYPE_1 = 1;
    public final static int SRC_TYPE_2 = 2;
    private CommentsFragment commentsFragment;
    private AppBarLayout appBarLayout;
    private ViewPager vp;
    private int currentPosition;
    private String newsTitle, newsContent, newsImg;
    /**
     * Server state for this review, null until the first onSuccess of initProfessionalReviewsHttp;
     * the like, collect and comment actions return early while it is null.
     */
    private ProfessionalReviews.DataBean dataBean;

    /**
     * Packs the arguments as extras under the same keys initView reads back, and logs them all
     * first; srcType falls back to 1 on the receiving side if the extra is absent.
     */
    public static void startProfessionalReviewsActivity(Activity activity, String articleUrl,String aid,String newsTitle, String newsContent, String newsImg,int srcType) {
        Log.e("news","articleUrl = "+articleUrl+";aid = "+aid+";newsTitle = "+newsTitle+";newsContent = "+newsContent+";newsImg = "+newsImg+";srcType = "+srcType);
        Intent intent = new Intent(activity, ProfessionalReviewsActivity.class);
        intent.putExtra("articleUrl", articleUrl);
        intent.putExtra("aid", aid);
        intent.putExtra("newsTitle", newsTitle);
        intent.putExtra("newsContent", newsContent);
        intent.putExtra("newsImg", newsImg);
        intent.putExtra("srcType", srcType);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_professional_reviews;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        articleUrl = intent.getStringExtra("articleUrl");
        aid = intent.getStringExtra("aid");
        newsTitle = intent.getStringExtra("newsTitle");
        newsContent = intent.getStringExtra("newsContent");
        newsImg = intent.getStringExtra("newsImg");
        // A missing srcType defaults to 1, so the activity then behaves as SRC_TYPE_1.
        srcType = intent.getIntExtra("srcType", 1);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        TextView tv = findViewById(R.id.top_bar_title);
        if (srcType == SRC_TYPE_1) {
            tv.setText(R.string.professional_reviews);
        } else {
            tv.setText(R.string.viewpoint_review);
        }
        SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        // Pull-to-refresh is disabled, and onRefresh below does nothing.
        swipeRefresh.setEnabled(false);

        /**
         * srcType != SRC_TYPE_1 且 App.getInstance().allowPartialFill = true 时用带评论和底部互动栏的界面
         * 其余情况只显示 professional_review_webView，无底部view
         */
        webView = srcType != SRC_TYPE_1 && App.getInstance().allowPartialFill ? findViewById(R.id.webView) : findViewById(R.id.professional_review_webView);
        findViewById(R.id.professional_review_webView).setVisibility(srcType != SRC_TYPE_1 && App.getInstance().allowPartialFill ? View.GONE : View.VISIBLE);
        findViewById(R.id.opinion_comment_view).setVisibility(srcType != SRC_TYPE_1 && App.getInstance().allowPartialFill ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottom_interactive_view).setVisibility(srcType != SRC_TYPE_1 && App.getInstance().allowPartialFill ? View.VISIBLE : View.GONE);

        // Must run after webView is assigned above, since initWeb configures and loads whichever
        // view was chosen.
        initWeb();
        // Returning here leaves the count labels, icons and pager unbound for SRC_TYPE_1; onResume
        // skips the data fetch for the same case, so those fields are not touched.
        if (srcType == SRC_TYPE_1) {
            return;
        }
        // When srcType is not SRC_TYPE_1 but allowPartialFill is false, these views are still
        // bound even though their containers were set to GONE above.
        tvLikesNum = findViewById(R.id.tv_likes_num);
        tvCommentsNum = findViewById(R.id.tv_comments_num);
        tvSharesNum = findViewById(R.id.tv_shares_num);
        tvCollectsNum = findViewById(R.id.tv_collects_num);

        lineView = findViewById(R.id.lv_triangle);

        LinearLayout llLike = findViewById(R.id.ll_like);
        ivLike = findViewById(R.id.iv_like);
        LinearLayout llComment = findViewById(R.id.ll_comment);
        LinearLayout llShare = findViewById(R.id.ll_share);
        LinearLayout llCollect = findViewById(R.id.ll_collect);
        ivCollect = findViewById(R.id.iv_collect);


        llLike.setOnClickListener(this);
        llComment.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llCollect.setOnClickListener(this);

        appBarLayout = findViewById(R.id.appBarLayout);
        // The behavior is set on the existing CoordinatorLayout params and the params are
        // reassigned so the app bar picks it up.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        NoShakeBehavior behavior = new NoShakeBehavior();
        layoutParams.setBehavior(behavior);
        appBarLayout.setLayoutParams(layoutParams);
        vp = findViewById(R.id.vp);

        // With showOrders the pager holds exactly one CommentsFragment, so the indicator line is
        // set to a count of 1; otherwise the comment count and comment button are hidden and no
        // adapter is set.
        if (App.getInstance().showOrders) {
            List<Fragment> fragments = new ArrayList<>();
            // Kept in commentsFragment so onActivityResult can ask it to refresh.
            fragments.add(commentsFragment = CommentsFragment.newInstance(aid, srcType));
            //初始化线
            lineView.setCount(1);
            vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }
            });

            findViewById(R.id.ll_comment_num).setVisibility(View.VISIBLE);
            llComment.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_comment_num).setVisibility(View.GONE);
            llComment.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For request 10001 the returned comments_count (0 if absent) replaces the cached
            // total and the label, and the comment list reloads even when no data came back.
            if (requestCode == 10001) {
                if (data != null) {
                    int comments = data.getIntExtra("comments_count", 0);
                    if (dataBean != null) dataBean.setCommentTotalCount(comments);
                    showComments(comments);
                }
                if (commentsFragment != null) commentsFragment.refresh();
            } else if (requestCode == 20000) {
                httpAddShare("1");
            }
        }
    }

    /**
     * 获取专业评论、观点看评数据
     */
    private void initProfessionalReviewsHttp() {
        // Runs on every onResume, so counts and like or collect state are re-read whenever the
        // user comes back, for example from the comments screen.
        ReviewApi.getReviews(aid, srcType, new ResponseCallback<ProfessionalReviews>() {
            @Override
            public void onSuccess(ProfessionalReviews professionalReviews) {
                // Stored before the labels update because the like, collect and comment actions
                // use it as their ready flag.
                dataBean = professionalReviews.getData();
                showLikes(dataBean.getLikeTotalCount());
                showComments(dataBean.getCommentTotalCount());
                showShares(dataBean.getShareTotalCount());
                showCollects(dataBean.getCollectTotalCount());

                boolean isLike = dataBean.isLikeFlg();
                ivLike.setImageResource(isLike ? R.drawable.icon_like_selected : R.drawable.icon_like);
                boolean isCollect = dataBean.isCollectFlg();
                ivCollect.setImageResource(isCollect ? R.drawable.icon_fav_selected : R.drawable.icon_fav);
            }
        });
    }


    /**
     * 点赞
     */
    private void httpLikes() {
        // Not logged in shows the login dialog instead; no request is made.
        if (App.getInstance().getLoginParam() == null) {
            new LoginDialog(this).show();
            return;
        }
        if (dataBean == null) return;
        // The current state is captured before the call so that onSuccess flips from this value,
        // not from whatever dataBean holds when the response arrives.
        boolean isLike = dataBean.isLikeFlg();
        ReviewApi.setLike(aid, srcType, isLike, new ResponseCallback<AddLikeNum>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(AddLikeNum bean) {
                int likeCount = bean.getData();
                // Negative counts from the server are shown as 0.
                if (likeCount < 0) likeCount = 0;
                // Example: isLike true and the server returns 12, so the flag becomes false, the
                // unliked toast shows, the icon turns plain and the label reads "  12".
                if (isLike) {
                    dataBean.setLikeFlg(false);
                    Toast.makeText(ProfessionalReviewsActivity.this, R.string.like_article_unliked, Toast.LENGTH_SHORT).show();
                } else {
                    dataBean.setLikeFlg(true);
                    Toast.makeText(ProfessionalReviewsActivity.this, R.string.like_article_liked, Toast.LENGTH_SHORT).show();
                }
                ivLike.setImageResource(dataBean.isLikeFlg() ? R.drawable.icon_like_selected : R.drawable.icon_like);
                dataBean.setLikeTotalCount(likeCount);
                showLikes(likeCount);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
            }
        });
    }

    /**
     * 收藏
     */
    private void httpCollect() {
        if (App.getInstance().getLoginParam() == null) {
            new LoginDialog(this).show();
            return;
        }
        if (dataBean == null) return;
        // Same toggle scheme as httpLikes: the old collect state goes to the server and onSuccess
        // inverts it, clamping the returned count at 0.
        boolean isCollect = dataBean.isCollectFlg();
        ReviewApi.setCollect(aid, srcType, isCollect, new ResponseCallback<AddCollectNum>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(AddCollectNum bean) {
                int count = bean.getData();
                if (count < 0) count = 0;
                if (isCollect) {
                    dataBean.setCollectFlg(false);
                    Toast.makeText(ProfessionalReviewsActivity.this, R.string.collect_article_unliked, Toast.LENGTH_SHORT).show();
                } else {
                    dataBean.setCollectFlg(true);
                    Toast.makeText(ProfessionalReviewsActivity.this, R.string.collect_article_liked, Toast.LENGTH_SHORT).show();
                }
                ivCollect.setImageResource(dataBean.isCollectFlg() ? R.drawable.icon_fav_selected : R.drawable.icon_fav);
                dataBean.setCollectTotalCount(count);
                showCollects(count);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
            }
        });
    }


    /**
     * 加载h5
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWeb() {

        WebSettings webSettings = webView.getSettings();
        //启用javascript支持
        webSettings.setJavaScriptEnabled(true);
        // Lets page script open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); //加载完自适应屏幕大小
        // setAppCacheEnabled(true) 启用缓存机制: gone from WebSettings since API 33, the HTTP cache applies
        webSettings.setSupportZoom(true);//支持缩放

        // Exposes this activity to page script under the name jsCallJavaObj; on current Android
        // only methods marked @JavascriptInterface, here showBigImg, are callable from the page.
        webView.addJavascriptInterface(this, "jsCallJavaObj");

        Map<String, String> extraHeaders = new HashMap<>();
        // The lang header goes only with this first request; links the user follows inside the
        // page are loaded without it.
        extraHeaders.put("lang", LocaleUtils.getLanguageCode());
        webView.loadUrl(articleUrl, extraHeaders);
    }


    /**
     * 显示喜欢数
     */
    @SuppressLint("SetTextI18n")
    private void showLikes(int likeCount) {
        // Counts above 99 show as "99+"; e.g. 150 gives "  99+" and 42 gives "  42" after the
        // label, always with two spaces.
        if (likeCount > 99) {
            tvLikesNum.setText(getString(R.string.news_likes) + "  99+");
        } else {
            tvLikesNum.setText(getString(R.string.news_likes) + "  " + likeCount);
        }
    }

    /**
     * 显示评论数
     */
    @SuppressLint("SetTextI18n")
    private void showComments(int newsCommentsCount) {
        if (newsCommentsCount > 99) {
            tvCommentsNum.setText(getString(R.string.news_comments) + "  99+");
        } else {
            tvCommentsNum.setText(getString(R.string.news_comments) + "  " + newsCommentsCount);
        }
    }

    /**
     * 显示分享数
     */
    @SuppressLint("SetTextI18n")
    private void showShares(int shareCount) {
        if (shareCount > 99) {
            tvSharesNum.setText(getString(R.string.news_shares) + "  99+");
        } else {
            tvSharesNum.setText(getString(R.string.news_shares) + "  " + shareCount);
        }
    }

    /**
     * 显示收藏数
     */
    @SuppressLint("SetTextI18n")
    private void showCollects(int collectCount) {
        if (collectCount > 99) {
            tvCollectsNum.setText(getString(R.string.news_collects) + "  99+");
        } else {
            tvCollectsNum.setText(getString(R.string.news_collects) + "  " + collectCount);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the four bottom-bar buttons and the back button; the bottom-bar listeners are set
        // only outside SRC_TYPE_1, where the back button is the only one attached.
        switch (v.getId()) {
            case R.id.ll_like:
                httpLikes();
                break;
            case R.id.ll_comment:
                comment();
                break;
            case R.id.ll_share:
                showShare();
                break;
            case R.id.ll_collect:
                httpCollect();
                break;
            case R.id.top_bar_back:
                finish();
                break;
        }
    }


    /**
     * 评论
     */
    private void comment() {
        if (App.getInstance().getLoginParam() == null) {
            new LoginDialog(this).show();
            return;
        }
        // Waits for the review data to load before opening the comments screen; the empty second
        // argument means no particular comment is targeted, unlike onClickView.
        if (dataBean == null) return;
        NewsCommentsActivity.start(ProfessionalReviewsActivity.this, aid, "", srcType);
    }


    /**
     * 分享
     */
    private void showShare() {
        // Every share target needs a logged-in user, even the external apps.
        if (App.getInstance().getLoginParam() == null) {
            new LoginDialog(this).show();
            return;
        }
        ShareMenuDialog dialog = new ShareMenuDialog(this);
        // Menu positions map to targets: 0 group share screen, 1 Facebook link share, 2 sending
        // the URL to the mobileqq package, 3 and 4 shareToWe7 with types "4" and "5".
        dialog.setOnItemSelectedListener(which -> {
            switch (which) {
                case 0:
                    ShareGroupActivity.start(ProfessionalReviewsActivity.this, articleUrl, aid, newsTitle,
                            newsContent, newsImg, srcType);
                    break;
                case 1:
                    //分享到facebook
                    FacebookDialogBase<ShareContent, Sharer.Result> shareDialog = new ShareDialog(ProfessionalReviewsActivity.this);
                    // A new CallbackManager is created on each share, and FacebookShareCallback
                    // receives the result.
                    shareDialog.registerCallback(CallbackManager.Factory.create(), new FacebookShareCallback(ProfessionalReviewsActivity.this));
                    shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(articleUrl)).build());
                    break;
                case 2:
                    //分享到QQ
                    if (!checkApkExist("com.tencent.mobileqq")) {
                        ToastUtils.show(R.string.no_install_app);
                        // Leaves only the listener lambda, after the toast, when the target app is
                        // not installed; nothing is sent.
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_SUBJECT, newsTitle);
                    intent.putExtra(Intent.EXTRA_TEXT, articleUrl);
                    intent.setPackage("com.tencent.mobileqq");
                    // The chooser is limited by setPackage to that one app's activities that
                    // accept text/html sends.
                    startActivity(Intent.createChooser(intent, null));
                    break;
                case 3:
                    shareToWe7("4");
                    break;
                case 4:
                    shareToWe7("5");
                    break;
            }
        });
        dialog.show();
    }

    private void shareToWe7(String shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = articleUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = newsTitle;
        msg.description = newsTitle;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Any type other than "5" goes to WXSceneTimeline; "5" goes to WXSceneSession, so "4" from
        // the menu means timeline.
        req.scene = !shareType.equals("5") ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The share is counted only when sendReq reports the request was handed off, not when the
        // user finishes sharing.
        if (ShareConfig.api.sendReq(req)) {
            httpAddShare(shareType);
        }
    }

    final void httpAddShare(String shareType) {
        ReviewApi.addShare(aid, srcType, shareType, new ResponseCallback<AddShareNum>() {
            @Override
            public void onSuccess(AddShareNum bean) {
                // The server's new total, clamped at 0, replaces the label even if dataBean has
                // not loaded yet.
                int count = bean.getData();
                if (count < 0) count = 0;
                if (dataBean != null) dataBean.setShareTotalCount(count);
                showShares(count);
            }
        });
    }


    /**
     * 点击评论，打开该评论的回复
     */
    @Override
    public void onClickView(View view, Object object) {
        // The list passes a CommentsList.DataBean.ListBean as the object; its interact id opens
        // the replies to that comment.
        CommentsList.DataBean.ListBean listBean = (CommentsList.DataBean.ListBean) object;
        NewsCommentsActivity.start(this, aid, listBean.getInteractId(), srcType);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        System.out.print("");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every response code, success or not, ends with finish() below.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                System.out.print("");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                System.out.print("");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                System.out.print("");
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                System.out.print("");
                break;
            default:
                System.out.print("");
                break;

        }
        finish();

    }


    /**
     * Called by page script through the jsCallJavaObj bridge.
     */
    @JavascriptInterface
    @Keep
    public void showBigImg(final String imageUrl) {
        // Bridge calls arrive on a WebView background thread, so the viewer is shown on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageViewer.show(ProfessionalReviewsActivity.this,imageUrl);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SRC_TYPE_1 has no count views bound, so nothing is fetched.
        if (srcType == SRC_TYPE_1) return;
        initProfessionalReviewsHttp();
    }

    /**
     * Null or empty names give false; otherwise the lookup succeeds only if the package manager
     * knows the package, and NameNotFoundException means false.
     */
    public boolean checkApkExist(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            this.getApplicationContext().getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
