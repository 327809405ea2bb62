/*
 * Tests the splash screen's download of the web page. A Backend on port 443 serves a zipped dist,
 * and each test launches SplashActivity and checks the download count, the unpacked index.html and
 * the state text. A second launch with the same dist downloads nothing, while a changed dist is
 * downloaded again and replaces the page.
 */
package com.torrelio.shimarsvehiclecheck;

import static com.torrelio.shimarsvehiclecheck.Page.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Backend backend;
    /**
     * Where the unpacked page must land, under the app's external files directory.
     */
    private final File index = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "html/index.html");

    @Before
    public void setUp() throws Exception {
        backend = new Backend(443);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Page.PERMISSIONS);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private byte[] dist(String page) throws Exception {
        File dir = folder.newFolder();
        // Each dist is a single index.html whose content names it, so the unpacked file shows
        // which dist was installed.
        Files.write(new File(dir, "index.html").toPath(), page.getBytes(StandardCharsets.UTF_8));
        return Backend.zip(dir.toPath());
    }

    /** Launches the app and gives the intent that opens the main screen. */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until the splash screen has started an activity, then gives that activity's
        // intent.
        return waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }

    private TextView launchToState() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.txt_state);
    }

    @Test
    public void launchDownloadsTheNewestPageAndShowsIt() throws Exception {
        backend.setDist(dist("first"));
        Intent main = launch();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, backend.distDownloads.get());
        assertEquals("first", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The main screen must show the unpacked page from its file URL.
        assertEquals("file://" + index.getPath(), shadowOf((WebView) activity.findViewById(R.id.webDisplay)).getLastLoadedUrl());

        launch();
        // The same dist is served again, so there is no second download.
        assertEquals(1, backend.distDownloads.get());

        backend.setDist(dist("second"));
        launch();
        assertEquals(2, backend.distDownloads.get());
        assertEquals("second", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));

        backend.stop();
        // With a page already installed and the server stopped, the state shows a different
        // message from the one the first-launch test expects.
        TextView state = launchToState();
        waitFor(() -> state.getText().toString().equals("バージョンを取得失敗しました、WiFiを接続し、もう一回アプリを起動してください"));
    }

    @Test
    public void firstLaunchWithoutTheServerShowsTheDownloadFailure() {
        backend.stop();
        TextView state = launchToState();
        waitFor(() -> state.getText().toString().equals("バージョンウンロード失敗しました、WiFiを接続し、もう一回アプリを起動してください"));
    }

    @Test
    public void truncatedDownloadShowsTheDownloadFailure() throws Exception {
        // An interrupted download: the archive ends inside the page's data.
        byte[] zip = dist(new BigInteger(8000, new Random(1)).toString(36));
        backend.setDist(Arrays.copyOf(zip, zip.length / 2));
        TextView state = launchToState();
        // A truncated archive shows the same message as an unreachable server on first launch.
        waitFor(() -> state.getText().toString().equals("バージョンウンロード失敗しました、WiFiを接続し、もう一回アプリを起動してください"));
    }
}
