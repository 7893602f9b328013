/*
 * Checks, through the real app start, that going to the background refreshes stale resources
 * oldest file first, and that an immediate second background asks for nothing. It seeds the app's
 * own store with two resources two hours old and a 60-second max age. They point at a loopback
 * server that logs each path and answers 200 with no body.
 */
package com.galnoto.eatfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenreria.sdk.OfflineResource;
import com.fenreria.sdk.ResourceStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's start: Robolectric creates EatFishApplication from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class EatFishApplicationTest {
    private static final long TWO_HOURS = 7200000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Last update two hours back against a 60-second max age, so the resource is well expired.
     */
    private void putStale(ResourceStore store, String url, File file) {
        store.putResource(new OfflineResource(url,
                new OfflineResource.OfflineInfo(file.getAbsolutePath(), System.currentTimeMillis() - TWO_HOURS, 60)));
    }

    private static void goToBackground() {
        // Starting and then stopping an activity takes the app to the background.
        Robolectric.buildActivity(Activity.class).setup().stop();
    }

    @Test
    public void refreshesStaleResourcesWhenAppGoesToBackground() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EatFishApplication);
        ResourceStore store = ((EatFishApplication) RuntimeEnvironment.getApplication()).getResourceStore();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // Length -1 sends no body, so each download writes an empty file. Without
            // Cache-Control, the max age comes back 0.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
            File older = tmp.newFile();
            File newer = tmp.newFile();
            older.setLastModified(1000000L);
            newer.setLastModified(2000000L);
            putStale(store, base + "/newer", newer);
            // Seeded newest-first; the expected request order still follows the files'
            // lastModified, /older before /newer.
            putStale(store, base + "/older", older);

            goToBackground();
            // Waits until /newer's lastUpdateTime moves past one hour ago, which only a new
            // download sets. /newer is the last expected request.
            for (int i = 0; i < 500 && store.getResource(base + "/newer").getOfflineInfo().getLastUpdateTime()
                    < System.currentTimeMillis() - TWO_HOURS / 2; i++) {
                Thread.sleep(20);
            }
            assertEquals(Arrays.asList("/older", "/newer"), requests);

            // Re-seeded as stale, so any request on the second background would be a fresh
            // download.
            putStale(store, base + "/newer", newer);
            putStale(store, base + "/older", older);
            goToBackground();
            Thread.sleep(300);
            // The count stays at 2: the test expects this second background, right after the
            // first, to fetch nothing.
            assertEquals(2, requests.size());
        } finally {
            server.stop(0);
        }
    }
}
