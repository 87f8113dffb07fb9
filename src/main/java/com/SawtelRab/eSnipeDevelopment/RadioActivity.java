/*
 * Hosts a five-page pager and a single radio MediaPlayer that a play/stop button drives. On
 * create, a background thread fetches the stream link into the default SharedPreferences, and
 * startStream reads it from there later. startStream and stopStream take a caller code: 0 for the
 * button and 1 for a rosary track. This lets a track switch the radio off and back on without
 * undoing a start or stop made with the button. radioPlayer is non-null exactly while a stream is
 * set up, and the button icon changes with it.
 */
package com.SawtelRab.eSnipeDevelopment;

import OtherClasses.Constants;

import TorviRo.FifthFragment;
import TorviRo.FirstFragment;
import TorviRo.ForthFragment;
import TorviRo.SecondFragment;
import TorviRo.ThirdFragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.SawtelRab.shoutcast.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The app's start: five screens in a ViewPager and the radio stream, whose link is fetched from
 * the station host and kept in the default SharedPreferences.
 */
public class RadioActivity extends FragmentActivity {

    ViewPager viewPager;
    ImageButton PlayStopButton;
    /**
     * Null when no stream is set up. The button's click checks this to choose between starting and
     * stopping.
     */
    MediaPlayer radioPlayer;
    // Set when a rosary track (a call with 1) switched the radio off, so that only then does the
    // track's pause or stop switch it back on.
    boolean stoppedForTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 3 each get their own fragment. Any other position gets
                // FifthFragment, and with a count of five that is only position 4.
                switch (position) {
                    case 0: return new FirstFragment();
                    case 1: return new SecondFragment();
                    case 2: return new ThirdFragment();
                    case 3: return new ForthFragment();
                    default: return new FifthFragment();
                }
            }

            @Override
            public int getCount() {
                return 5;
            }
        });

        PlayStopButton = (ImageButton) findViewById(R.id.radio_btn);
        PlayStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioPlayer == null) {
                    // Caller 0 marks a button press, which starts or stops the stream whatever a
                    // track did before.
                    startStream(0);
                } else {
                    stopStream(0);
                }
            }
        });

        // Runs on every create, so each new instance refreshes the stored link.
        fetchRadioLink();
    }

    /**
     * Keeps the trimmed body of FunctionGetUrl as the radio link. A failed fetch keeps the old one.
     */
    private void fetchRadioLink() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constants.FunctionGetUrl).openConnection();
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole body as one token. An empty body makes next() throw, and the catch
                    // below absorbs that, leaving the stored link unchanged.
                    try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
                        // Trimming drops surrounding whitespace: a body of two spaces, the link
                        // and a newline is stored as just the link.
                        String link = body.useDelimiter("\\A").next().trim();
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background.
                        PreferenceManager.getDefaultSharedPreferences(RadioActivity.this).edit()
                                .putString(Constants.RadioUrlSharedpreference, link).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void startStream(int caller) {
        // A track's call (1) resumes the radio only if a track's call stopped it. Example: if the
        // radio was stopped with the button and a track then pauses, startStream(1) returns here
        // and the radio stays off.
        if (caller == 1 && !stoppedForTrack) {
            return;
        }
        // Any start that passes the guard clears the flag, so a later track pause cannot restart a
        // stream the user has since started or stopped.
        stoppedForTrack = false;
        // An existing player means the stream is already set up, so no second player is made.
        if (radioPlayer != null) {
            return;
        }
        String link = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(Constants.RadioUrlSharedpreference, null);
        MediaPlayer player = new MediaPlayer();
        try {
            // prepareAsync returns at once and onPrepared starts playback later. The button
            // therefore shows pause before any sound begins.
            player.setDataSource(link);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return;
        }
        radioPlayer = player;
        PlayStopButton.setImageResource(R.drawable.pause);
    }

    public void stopStream(int caller) {
        if (radioPlayer == null) {
            return;
        }
        // Only a track's stop (1) sets the flag. A button stop (0) clears it, so a following track
        // pause leaves the radio off.
        stoppedForTrack = caller == 1;
        // stop() is called only while playing, so it is skipped for a player that is still
        // preparing. release() runs in either case.
        if (radioPlayer.isPlaying()) {
            radioPlayer.stop();
        }
        radioPlayer.release();
        radioPlayer = null;
        PlayStopButton.setImageResource(R.drawable.play);
    }

    /**
     * Returns 0 until the pager has been laid out.
     */
    public int getViewPagerHeight() {
        return viewPager.getHeight();
    }
}
