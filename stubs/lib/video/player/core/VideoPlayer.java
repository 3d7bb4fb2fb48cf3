// Stand-in for the maker's video player wrapper (video.player.core, not in the sources; it wrapped
// a vendor player that no registry here serves). It plays through the platform VideoView: a title
// above the video, playback paused and resumed with the activity.
package video.player.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class VideoPlayer {
    private final LinearLayout root;
    private final TextView title;
    private final VideoView video;
    private int position;

    public VideoPlayer(Activity activity) {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(activity);
        video = new VideoView(activity);
        root.addView(title);
        root.addView(video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public View getView() { return root; }

    /** Shows the name and starts the video at url; a null url plays nothing. */
    public void play(String name, String url) {
        title.setText(name);
        if (url != null) {
            video.setVideoURI(Uri.parse(url));
            video.start();
        }
    }

    public void onConfigurationChanged(Configuration config) {
        title.setVisibility(config.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    public void onPause() {
        position = video.getCurrentPosition();
        video.pause();
    }

    public void onResume() {
        if (position > 0) {
            video.seekTo(position);
            video.start();
        }
    }

    public void onDestroy() { video.stopPlayback(); }
}
