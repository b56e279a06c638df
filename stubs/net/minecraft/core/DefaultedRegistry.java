// Stand-in for Minecraft 1.21.1: a registry that hands back its default entry for a missing key.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public DefaultedRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    public T register(ResourceLocation key, T value) {
        // A second value under the same key replaces the first here, where vanilla's registry
        // throws on a duplicate key.
        this.byKey.put(key, value);
        this.keys.put(value, key);
        return value;
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(this.byKey.keySet());
    }

    public T get(ResourceLocation key) {
        T value = this.byKey.get(key);
        return value != null ? value : this.byKey.get(this.defaultKey);
    }

    public ResourceLocation getKey(T value) {
        return this.keys.getOrDefault(value, this.defaultKey);
    }

    public boolean containsKey(ResourceLocation key) {
        return this.byKey.containsKey(key);
    }
}
