/*
 * Plays a URI's video in a view, exposing start, pause, current position and a listener.
 */
package app.core;

import android.net.Uri;
import android.view.View;

public interface VideoPlayer {

    public void setVideo(View view, Uri frameId);

    public void setFrameVideoViewListener(VideoListener frameVideoViewListener);

    public void start();
    public void pause();

    public int getCurrentPosition();

}
