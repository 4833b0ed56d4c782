/*
 * Saves, loads and checks for values by string key, with the value type chosen by each call.
 */
package app.core;

/**
 * Where the key-value store keeps its encoded entries.
 */
public interface KeyValueStore {
    <T> boolean save(String key, T value);

    <T> T load(String key);

    boolean contains(String key);
}
