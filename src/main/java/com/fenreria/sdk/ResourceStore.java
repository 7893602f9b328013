package com.fenreria.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The offline resources, in memory, by key.
 */
public class ResourceStore {
    private final Map<String, OfflineResource> resources = new ConcurrentHashMap<>();

    /** A copy, since downloads put while a run reads. */
    public Collection<OfflineResource> getAll() {
        return new ArrayList<>(resources.values());
    }

    /** Null for an unknown or null key. */
    public OfflineResource getResource(String key) {
        return key == null ? null : resources.get(key);
    }

    public void putResource(OfflineResource resource) {
        resources.put(resource.getKey(), resource);
    }
}
