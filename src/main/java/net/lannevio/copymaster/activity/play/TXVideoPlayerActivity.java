/*
 * Full-screen video activity that hosts a VideoPlayer view and plays a stream named in intent
 * extras. start puts the URL, title and image into the intent. onCreate reads back the URL and
 * title, builds the player and sets its view as the content. The pause, resume, destroy and
 * configuration callbacks are then passed on to the player.
 */
package net.lannevio.copymaster.activity.play;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import video.player.core.VideoPlayer;

import net.lannevio.copymaster.activity.BaseActivity2;

public class TXVideoPlayerActivity extends BaseActivity2 {

    protected static final String EXTRA_VIDEO_URL = "videoUrl";
    protected static final String EXTRA_VIDEO_NAME = "videoName";
    protected static final String EXTRA_VIDEO_IMAGE = "videoImage";
    private VideoPlayer player;

    /**
     * The extras are keyed by the EXTRA_ constants, which onCreate reads back.
     */
    public static void start(Context context, String videoUrl, String videoName,
                             String videoImage) {
        Intent intent = new Intent(context, TXVideoPlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(EXTRA_VIDEO_NAME, videoName);
        intent.putExtra(EXTRA_VIDEO_IMAGE, videoImage);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // player is assigned in onCreate, so this callback and the other forwarding callbacks rely
        // on onCreate having run first.
        player.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_VIDEO_URL);
        String name = intent.getStringExtra(EXTRA_VIDEO_NAME);
        intent.getStringExtra(EXTRA_VIDEO_IMAGE);
        player = new VideoPlayer(this);
        setContentView(player.getView());
        // play takes the title before the URL.
        player.play(name, url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }
}
