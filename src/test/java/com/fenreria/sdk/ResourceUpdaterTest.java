/*
 * Runs a ResourceUpdater against a loopback HTTP server to check which stored resources a run
 * re-downloads, in what order, and what the store holds afterwards. The server logs each request
 * path, then holds every answer on the release latch so a run can be caught midway. Paths ending
 * in 404 get a 404; others get a four-byte body with max-age=60. Each seeded resource gets a temp
 * file whose lastModified sets the expected order.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResourceUpdaterTest {
    /**
     * One hour in milliseconds, used to back-date lastUpdateTime.
     */
    private static final long HOUR = 3600000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counted down by the first request, so the test knows a run is under way.
     */
    private final CountDownLatch firstRequest = new CountDownLatch(1);
    /**
     * Held until the test lets the waiting requests answer. The 10-second timed wait keeps a stuck
     * test from blocking the server for good.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final Application application = RuntimeEnvironment.getApplication();
    private final ResourceStore store = new ResourceStore();
    private HttpServer server;
    private ResourceUpdater updater;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            firstRequest.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            boolean missing = exchange.getRequestURI().getPath().endsWith("404");
            exchange.getResponseHeaders().add("Cache-Control", "public, max-age=60");
            // A length of -1 sends the 404 with no body. The 200 declares exactly the four bytes
            // of "body".
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(missing ? new byte[0] : "body".getBytes());
            }
        });
        server.start();
        ResourceLoader loader = new ResourceLoader(tmp.newFolder("offline"), store, new ResourceDownloader());
        updater = new ResourceUpdater(application, loader, store);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    /**
     * The file's lastModified sets the order. lastUpdateTime is now minus age in milliseconds, and
     * maxAge is in seconds: age two hours with maxAge 60 is long expired.
     */
    private OfflineResource put(String path, long lastModified, long age, long maxAge) throws Exception {
        File file = tmp.newFile();
        file.setLastModified(lastModified);
        OfflineResource resource = new OfflineResource(url(path),
                new OfflineResource.OfflineInfo(file.getAbsolutePath(), System.currentTimeMillis() - age, maxAge));
        store.putResource(resource);
        return resource;
    }

    private void awaitRunEnd() throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 seconds, for the run to end.
        for (int i = 0; i < 500 && updater.isUpdating(); i++) {
            Thread.sleep(20);
        }
        assertFalse(updater.isUpdating());
    }

    @Test
    public void updatesExpiredAndMissingResourcesOldestFileFirst() throws Exception {
        long start = System.currentTimeMillis();
        put("/expired", 3000000L, 2 * HOUR, 60);
        OfflineResource fresh = put("/fresh", 1000000L, 2 * HOUR, 86400);
        OfflineResource recent = put("/recent", 1000000L, 60000L, 60);
        OfflineResource notFound = put("/gone404", 2000000L, 2 * HOUR, 60);
        OfflineResource missingFile = put("/missing", 1000000L, 2 * HOUR, 86400);
        // Its info is still fresh, but with the file gone isOfflined is false, so the test expects
        // it fetched anyway.
        new File(missingFile.getOfflineInfo().getFilePath()).delete();

        updater.startUpdate();
        assertTrue(firstRequest.await(10, TimeUnit.SECONDS));
        assertTrue(updater.isUpdating());
        // A second start while the first run waits on release must add no run: the request list
        // below holds each path once.
        updater.startUpdate();
        release.countDown();
        awaitRunEnd();

        // Oldest file first: /missing at 1000000, /gone404 at 2000000, /expired at 3000000. /fresh
        // and /recent are not asked for.
        assertEquals(Arrays.asList("/missing", "/gone404", "/expired"), requests);
        assertSame(fresh, store.getResource(url("/fresh")));
        assertSame(recent, store.getResource(url("/recent")));
        // The 404 leaves the old entry in place as the very same object.
        assertSame(notFound, store.getResource(url("/gone404")));
        for (String path : Arrays.asList("/expired", "/missing")) {
            OfflineResource.OfflineInfo info = store.getResource(url(path)).getOfflineInfo();
            assertTrue(info.getLastUpdateTime() >= start);
            // 60 comes from the server's max-age header.
            assertEquals(60, info.getMaxAge());
            assertEquals("body", new String(Files.readAllBytes(new File(info.getFilePath()).toPath())));
        }
    }

    @Test
    public void noNetworkAsksForNothing() throws Exception {
        put("/expired", 1000000L, 2 * HOUR, 60);
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the run must not start at all.
        shadowOf(manager).setActiveNetworkInfo(null);

        updater.startUpdate();

        assertFalse(updater.isUpdating());
        // Gives any stray download time to reach the server before checking that none did.
        Thread.sleep(300);
        assertTrue(requests.isEmpty());
    }
}
