/*
 * Refreshes stored offline resources one at a time, either on demand or when the app moves to the
 * background. startUpdate gathers resources that have a file path, orders their files with
 * FileUtils.FileComparator and drops offlined ones that are too fresh. It hands the rest to
 * updateNext, which asks the loader to update one key and moves on from each success or failure
 * callback. The updating flag is set at the start and cleared only when the iterator runs out, so
 * another start is refused meanwhile. Lifecycle callbacks, registered only in the main process,
 * start an update when the last started activity stops and over two hours have passed since
 * lastCheckTime.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResourceUpdater {
    private static final String TAG = "ResourceUpdater";
    private ResourceLoader resourceLoader;
    private ResourceStore resourceStore;
    private Context appContext;
    private boolean updating = false;

    /**
     * updateStartTime marks the current run. lastCheckTime is the base of the two-hour background
     * check and is set by the first startUpdate or by the callback that triggers one.
     */
    private long updateStartTime = 0;
    private long lastCheckTime = 0;

    public ResourceUpdater(Application context, ResourceLoader resourceLoader, ResourceStore resourceStore) {
        // With a null Application no callbacks are registered and appContext stays null, so
        // updates never start automatically.
        if (context != null) {
            appContext = context.getApplicationContext();
            if (ProcessUtils.isMainProcess(appContext)) {
                context.registerActivityLifecycleCallbacks(activityCallbacks);
            }
        }
        this.resourceLoader = resourceLoader;
        this.resourceStore = resourceStore;
    }

    /**
     * Each callback calls this again with the same iterator, so only one update is in flight and
     * the order follows the sorted list. A failed update is skipped, not retried. If the loader
     * never calls back, the flag stays set and later starts are refused.
     */
    private void updateNext(final Iterator<OfflineResource> resourceIterator) {
        if (!resourceIterator.hasNext()) {
            // The exhausted iterator ends the run, and this is the only place the updating flag is
            // cleared.
            float endSec = (System.currentTimeMillis() - updateStartTime) / 1000.0f;
            String message = "startUpdate complete, used: " + endSec + "s";
            setUpdating(false);
            return;
        }
        final OfflineResource next = resourceIterator.next();
        final long startTime = System.currentTimeMillis();
        resourceLoader.update(next.getKey(), new ResourceDownloader.Callback() {
            @Override
            public void onFailure(String url) {
                long endTime = System.currentTimeMillis();
                String message = "startUpdate failed: " + next.getKey() + " used: " + (endTime - startTime) + "ms";
                updateNext(resourceIterator);
            }

            @Override
            public void onSuccess(String url, String path) {
                long endTime = System.currentTimeMillis();
                String message = "startUpdate success: " + next.getKey() + " used: " + (endTime - startTime) + "ms";
                updateNext(resourceIterator);
            }
        });
    }

    private void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean isUpdating() {
        return updating;
    }

    /**
     * synchronized keeps two callers from both passing the updating check before either sets the
     * flag.
     */
    public synchronized void startUpdate() {
        if (isUpdating()) {
            Log.e(TAG, "already updating.");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            Log.e(TAG, "network not avaliable.");
            return;
        }

        setUpdating(true);
        updateStartTime = System.currentTimeMillis();
        // On the first run lastCheckTime is seeded, so the background check measures two hours
        // from here.
        if (lastCheckTime == 0) {
            lastCheckTime = updateStartTime;
        }
        Collection<OfflineResource> allResources = resourceStore.getAll();
        List<File> filesToBeSorted = new LinkedList<>();
        final Map<String, String> fileToResKeyMap = new HashMap<>();
        // Resources without offline info or a file path are left out of the run entirely.
        for (OfflineResource resource : allResources) {
            String filepath = resource.getOfflineInfo() != null ? resource.getOfflineInfo().getFilePath() : null;
            if (filepath != null) {
                filesToBeSorted.add(new File(filepath));
                fileToResKeyMap.put(filepath, resource.getKey());
            }
        }
        // Sorting works on File objects, so the map built above turns each file back into its
        // resource key.
        Collections.sort(filesToBeSorted, new FileUtils.FileComparator());
        String message;
        List<OfflineResource> allSortedResources = new ArrayList<>();
        for (File file : filesToBeSorted) {
            String path = file.getAbsolutePath();
            // The lookup uses the absolute path, so a resource is found only when its stored path
            // already equals its absolute form. The store is then queried again, and a key it no
            // longer holds is dropped.
            String resKey = fileToResKeyMap.get(path);
            OfflineResource resource = resourceStore.getResource(resKey);
            if (resource != null) {
                allSortedResources.add(resource);
            }
        }
        
        for (OfflineResource resource : allSortedResources) {
            message = "        " + resource.toString();
        }

        // drop offlined resources that were updated recently or whose max-age has not expired
        Iterator<OfflineResource> allResourcesIter = allSortedResources.iterator();
        while (allResourcesIter.hasNext()) {
            OfflineResource next = allResourcesIter.next();
            // Resources not yet offlined stay in the list and go to the loader.
            if (!next.isOfflined()) {
                message = "startUpdate has not offlined resource: " + next.getKey();
                continue;
            }
            // Example: a resource last updated 30 minutes ago gives 1800000 ms, under the one-hour
            // limit, so it is removed. One updated two hours ago whose max-age has expired stays.
            if (isUpdatedRecently(next)) {
                message = "startUpdate skip: " + next.getKey() + ", last update time interval: "
                        + (System.currentTimeMillis() - next.getOfflineInfo().getLastUpdateTime()) / 1000 + "s";
            } else if (!resourceLoader.isExpired(next)) {
                message = "startUpdate skip: " + next.getKey() + ", max-age not expired.";
            } else {
                continue;
            }
            allResourcesIter.remove();
        }
        int totalCount = allSortedResources.size();
        int offlinedCount = allSortedResources.size();
        // offlinedCount equals the filtered size, so the sublist keeps every remaining resource.
        allSortedResources = allSortedResources.subList(0, offlinedCount);
        message = "startUpdate, resize count from: " + totalCount + " to: " + allSortedResources.size();
        updateNext(allSortedResources.iterator());
    }

    private static boolean isUpdatedRecently(OfflineResource res) {
    	if (res == null) {
    		return false;
    	}

    	OfflineResource.OfflineInfo oi = res.getOfflineInfo();
    	if (oi == null) {
    		return false;
    	}

    	// 3600000 ms is one hour. A null resource or missing offline info counts as not recent.
    	return ((System.currentTimeMillis() - oi.getLastUpdateTime()) < 3600000L);
    }

    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Counts started minus stopped activities, so zero means no activity is visible.
        private int activityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) {
            int previousCount = activityCount++;
            if (previousCount <= 0 && activityCount > 0) {
            	String message = "activity transition from background to foreground.";
            }
        }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the stop that brings the count to zero is treated as going to the background.
            activityCount--;
            if (activityCount > 0) {
                return;
            }
            String message = "activity transition from foreground to background.";
            long currentTime = System.currentTimeMillis();
            // Example: with lastCheckTime still 0, the difference exceeds 7200000 ms (two hours),
            // so the first background transition starts an update. lastCheckTime is reset first,
            // so the next check waits two more hours even if startUpdate returns early.
            if (currentTime - lastCheckTime > 7200000L) {
                lastCheckTime = currentTime;
                startUpdate();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    };

}
