/*
 * Each test builds RadioActivity under Robolectric against a JDK HttpServer on a loopback port.
 * The server answers from the served map and logs every request path in requested. setUp points
 * the host of each http String constant at that server, registers media lengths for the radio and
 * the four track URLs, and records every MediaPlayer the app creates. tearDown stops the server
 * and clears library singletons. Tests advance background work with waitFor and pages with
 * showScreen, then assert on player states, drawables, request paths, toasts and dialogs.
 */
package TorviRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OtherClasses.Constants;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.SawtelRab.eSnipeDevelopment.RadioActivity;
import com.SawtelRab.eSnipeDevelopment.RssService;
import com.SawtelRab.eSnipeDevelopment.WebViewActivity;
import com.SawtelRab.shoutcast.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app from RadioActivity against a local HTTP server that stands in for the station host.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioAppTest {

    /**
     * Two items come after a channel title that the parser must not treat as an item title. The
     * RSS tests check the titles and their order, and the second item's link is the URL the
     * WebView is expected to load.
     */
    private static final String FEED = "<rss><channel><title>Station</title>"
            + "<item><title>First news</title><link>http://127.0.0.1/news/1</link></item>"
            + "<item><title>Second news</title><link>http://127.0.0.1/news/2</link></item>"
            + "</channel></rss>";

    /**
     * Maps a request path to its body. A path with no entry gets a 404, so tests remove or replace
     * entries to make a fetch fail.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Synchronized because the server thread appends while the test thread reads.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by the create listener and searched by radioPlayer(). One test clears it so that only
     * players made afterwards are found.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private HttpServer server;
    private String host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which is read back below to build host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 sends a 404 with no body. Otherwise the exact length is declared
            // before the body is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        for (Field field : Constants.class.getFields()) {
            if (field.get(null) instanceof String) {
                field.set(null, ((String) field.get(null)).replaceFirst("^http://[^/]+", host));
            }
        }
        // One drawable file from the project is served as every small picture. The -big paths have
        // no entry, so requests for them get a 404.
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/farah.png"));
        for (String name : new String[] {"screen1-small", "screen2-small", "screen3-small", "screen4-small"}) {
            served.put("/MobileApp/Pictures/" + name, picture);
        }
        // Leading spaces and a trailing newline check that RadioActivity trims the body before
        // storing it as the radio link.
        served.put("/MobileApp/api.php", ("  " + host + "/radio\n").getBytes());
        served.put("/MobileApp/rss.xml", FEED.getBytes());
        // Registers a 60-second length for the radio URL and for each track URL so the shadow
        // player can prepare them.
        addMedia(host + "/radio");
        for (String track : new String[] {Constants.FarahUrl, Constants.HezenUrl, Constants.MajedUrl, Constants.NourUrl}) {
            addMedia(track);
        }
        // Every MediaPlayer the app creates from here on is added to players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // These singletons keep their first Application; each test has a new one.
        for (Field field : new Field[] {Glide.class.getDeclaredField("glide"), Picasso.class.getDeclaredField("singleton"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            // The fields are private, so access is opened before they are set to null.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void addMedia(String url) {
        // Each URL is registered in both a Uri form and a String form because the two give
        // different DataSource keys. The radio player's source is matched in String form below,
        // and a track's source is compared in Uri form.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Background work posts back to the main looper, some of it after a delay on the fake clock.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Each pass advances the fake clock by 50 ms to run due main-looper tasks, then sleeps
            // 20 ms of real time so the server and worker threads can progress. The 300 passes cap
            // the wait at about 6 s of real time and 15 s of fake time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Fails the test if the condition is still false once the passes run out.
        assertTrue(done.getAsBoolean());
    }

    private static Fragment showScreen(RadioActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Moves one page at a time and idles after each move so the pager creates that page's
        // fragment. A position at or below the current page causes no move back.
        while (pager.getCurrentItem() < position) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, which
        // finds the instance the pager added.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private RadioActivity launchWithRadioLink() throws InterruptedException {
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        // Waits until the stored link equals host/radio, the trimmed api body, so play presses
        // find a link.
        waitFor(() -> (host + "/radio").equals(storedRadioLink()));
        return activity;
    }

    private String storedRadioLink() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.RadioUrlSharedpreference, null);
    }

    private MediaPlayer radioPlayer() {
        for (MediaPlayer player : players) {
            // Matches the radio URL in String form, which separates the radio player from track
            // players.
            if (shadowOf(player).getDataSource().equals(DataSource.toDataSource(host + "/radio"))) {
                return player;
            }
        }
        return null;
    }

    private static int drawableRes(ImageView view) {
        // Reads back the resource id the drawable was created from, so icons can be compared by
        // id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsFiveScreensInOrderAndLoadsTheFirstPicture() throws Exception {
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        ImageView picture = (ImageView) showScreen(activity, 0).getView().findViewById(R.id.firstimage);
        // The bitmap drawable appears only after the first picture has loaded from the server.
        waitFor(() -> picture.getDrawable() instanceof GlideBitmapDrawable);
        assertTrue(requested.contains("/MobileApp/Pictures/screen1-small"));
        // The default test network counts as connected, so no Wi-Fi alert is expected.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Class<?>[] screens = {FirstFragment.class, SecondFragment.class, ThirdFragment.class, ForthFragment.class, FifthFragment.class};
        assertEquals(screens.length, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // showScreen only moves forward, so checking positions in rising order walks the pager
            // once.
            assertEquals(screens[i], showScreen(activity, i).getClass());
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensAskForBigPicturesAndShowErrorPicWhenTheyFail() throws Exception {
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        for (int screen = 0; screen < 3; screen++) {
            ImageView picture = (ImageView) showScreen(activity, screen).getView().findViewById(R.id.firstimage);
            waitFor(() -> picture.getDrawable() != null && drawableRes(picture) == R.drawable.error_pic);
            assertTrue(requested.contains("/MobileApp/Pictures/screen" + (screen + 1) + "-big"));
        }
    }

    @Test
    public void radioButtonPlaysTheFetchedLinkAndStopsIt() throws Exception {
        RadioActivity activity = launchWithRadioLink();
        ImageView button = (ImageView) activity.findViewById(R.id.radio_btn);
        button.performClick();
        // Idling runs the onPrepared callback, which takes the player from preparing to started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, shadowOf(radioPlayer()).getState());
        assertEquals(R.drawable.pause, drawableRes(button));
        button.performClick();
        // No idle is needed here: stopStream releases the player synchronously, and radioPlayer()
        // still finds the released player in players.
        assertEquals(State.END, shadowOf(radioPlayer()).getState());
        assertEquals(R.drawable.play, drawableRes(button));

        // A failed fetch keeps the link that was kept before.
        served.remove("/MobileApp/api.php");
        // A second activity fetches again. The 404 makes getInputStream throw, so the link stored
        // earlier should remain.
        Robolectric.buildActivity(RadioActivity.class).setup();
        // Waits for the second request to arrive, then the sleep gives the worker time to fail
        // before the link is read.
        waitFor(() -> Collections.frequency(requested, "/MobileApp/api.php") == 2);
        Thread.sleep(100);
        assertEquals(host + "/radio", storedRadioLink());
    }

    @Test
    public void rosaryTrackSwitchesTheRadioOffAndOnAndMovesTheSeekBar() throws Exception {
        RadioActivity activity = launchWithRadioLink();
        // The radio is started first so that playing the track has a radio to switch off.
        activity.findViewById(R.id.radio_btn).performClick();
        ForthFragment rosary = (ForthFragment) showScreen(activity, 3);
        waitFor(() -> rosary.BackgroundView.getDrawable() != null);
        assertTrue(requested.contains("/MobileApp/Pictures/screen4-small"));
        assertTrue(activity.getViewPagerHeight() < 1300);
        View center = rosary.getView().findViewById(R.id.center_layout);
        assertEquals(210, center.getLayoutParams().width);
        assertEquals(560, center.getLayoutParams().height);

        rosary.PlayPauseButton.performClick();
        assertTrue(rosary.mp.isPlaying());
        // Playing the track is expected to stop the radio through stopStream(1), which sets
        // stoppedForTrack.
        assertEquals(State.END, shadowOf(radioPlayer()).getState());
        // Three fake seconds let the seek bar's periodic update run at least twice a second's
        // worth, so progress should reach 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(rosary.ProgressSeekBar.getProgress() >= 2000);
        // Calling the listener directly with fromUser true acts like a drag to 30 s, and the track
        // is expected to seek there.
        shadowOf(rosary.ProgressSeekBar).getOnSeekBarChangeListener().onProgressChanged(rosary.ProgressSeekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, rosary.mp.getCurrentPosition());

        // Clearing players makes radioPlayer() return the new radio player created on resume, not
        // the released one.
        players.clear();
        rosary.PlayPauseButton.performClick();
        // Pausing the track should call startStream(1). Because stoppedForTrack was set, a new
        // radio player is made, and idling runs its onPrepared start.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rosary.mp.isPlaying());
        assertEquals(State.STARTED, shadowOf(radioPlayer()).getState());

        // Skipping from a paused track and stopping release each player and clear the seek bar.
        MediaPlayer paused = rosary.mp;
        rosary.ForwardButton.performClick();
        MediaPlayer next = rosary.mp;
        rosary.BackwardButton.performClick();
        rosary.StopButton.performClick();
        assertEquals(State.END, shadowOf(paused).getState());
        assertEquals(State.END, shadowOf(next).getState());
        assertNull(rosary.mp);
        assertEquals(0, rosary.ProgressSeekBar.getProgress());
    }

    @Test
    public void nextThenPlayFollowsTheTrackAndARingingCallPausesIt() throws Exception {
        RadioActivity activity = launchWithRadioLink();
        ForthFragment rosary = (ForthFragment) showScreen(activity, 3);
        rosary.ForwardButton.performClick();
        assertEquals("Secrets of Grief", rosary.TitleView2.getText().toString());
        assertEquals(R.drawable.hezen, drawableRes(rosary.CenterView));
        rosary.BackwardButton.performClick();
        rosary.BackwardButton.performClick();
        assertEquals("Secrets of Light", rosary.TitleView2.getText().toString());
        assertEquals(R.drawable.nour, drawableRes(rosary.CenterView));

        rosary.PlayPauseButton.performClick();
        // The track is expected to set its source from a Uri, so the Uri-form DataSource is
        // compared.
        assertEquals(DataSource.toDataSource(app, Uri.parse(Constants.NourUrl)), shadowOf(rosary.mp).getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(rosary.ProgressSeekBar.getProgress() >= 2000);
        // The shadow notifies registered phone-state listeners as soon as the call state is set,
        // so the pause is checked right after.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(rosary.mp.isPlaying());
        // The radio was off before the track, so the pause leaves it off.
        assertNull(radioPlayer());

        // After the call: skipping while playing takes the next track's length, and a track that
        // cannot be opened stops playback; later calls then find no listener left.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(Constants.FarahUrl)), new ShadowMediaPlayer.MediaInfo(90000, 0));
        // Farah gets a 90-second length and Hezen an IOException when opened, both before the
        // steps below use them.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(Constants.HezenUrl)), new java.io.IOException());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        rosary.PlayPauseButton.performClick();
        rosary.ForwardButton.performClick();
        // Skipping while playing is expected to start the next track, whose 90-second length
        // becomes the seek bar maximum.
        assertTrue(rosary.mp.isPlaying());
        assertEquals(90000, rosary.ProgressSeekBar.getMax());
        rosary.ForwardButton.performClick();
        // Opening Hezen throws, so the test expects no current player and the play icon.
        assertNull(rosary.mp);
        assertEquals(R.drawable.play, drawableRes(rosary.PlayPauseButton));
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    private ListView openRssList(RadioActivity activity) throws InterruptedException {
        FifthFragment rss = (FifthFragment) showScreen(activity, 4);
        Intent started;
        // Robolectric does not run started services by itself. Each start intent the screen queued
        // is run by hand here with startId 1.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(RssService.class, started).create().startCommand(0, 1);
        }
        return (ListView) rss.getView().findViewById(R.id.listView);
    }

    @Test
    public void rssListShowsTheFeedTitlesInOrder() throws Exception {
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        ListView list = openRssList(activity);
        // The adapter is expected only once the broadcast with items reaches the screen.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("First news", ((Rss.RssItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Second news", ((Rss.RssItem) list.getAdapter().getItem(1)).getTitle());
        // The progress bar is expected to be hidden once the list is filled.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void tappingAnRssItemOpensItsLinkInTheWebView() throws Exception {
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        ListView list = openRssList(activity);
        waitFor(() -> list.getAdapter() != null);
        // Position 1 is the second news item, so its link is the URL expected in the WebView.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(R.animator.slide_in_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.animator.slide_out_left, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        // Builds the page screen from the captured intent, as the framework would when starting
        // it.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is the only content view, so it is child 0 under android.R.id.content.
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/news/2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void failedOrUnreadableFeedShowsTheToast() throws Exception {
        // A missing feed gets a 404, so the service broadcasts without items and the screen is
        // expected to show the toast.
        served.remove("/MobileApp/rss.xml");
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        ListView list = openRssList(activity);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("An error occurred while downloading the rss feed.", ShadowToast.getTextOfLatestToast());
        // A body that is not XML makes parse throw, so a second toast is expected and the list
        // still has no adapter.
        served.put("/MobileApp/rss.xml", "not a feed".getBytes());
        Robolectric.buildService(RssService.class).create().startCommand(0, 2);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertNull(list.getAdapter());
    }

    @Test
    public void withoutAConnectionEveryScreenShowsTheWifiAlertAndLoadsNothing() throws Exception {
        // A null active network makes InternetConnectionDetectionApp return false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        served.remove("/MobileApp/rss.xml");
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        openRssList(activity);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // Five alerts are expected once every screen up to the RSS list has been created while
        // offline.
        assertEquals(5, ShadowAlertDialog.getShownDialogs().size());
        // The positive button should start the Wi-Fi settings screen from the activity's context.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // No picture path may be requested while offline.
        for (String path : requested) {
            assertFalse(path, path.contains("/Pictures/"));
        }
    }
}
