package com.valvobex.candeiasandroid.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.valvobex.candeiasandroid.R;

/**
 * Plays the app's background video (res/raw/video_background) in a VideoView, looping and muted.
 */
public class VideoUtility {

    public static void displayVideo(VideoView videoView) {
        // A screen without the video view simply shows no video.
        if (videoView == null) {
            return;
        }

        Uri uri = Uri.parse("android.resource://" + videoView.getContext().getPackageName() + "/" + R.raw.video_background);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
            }
        });
        videoView.start();
    }
}
