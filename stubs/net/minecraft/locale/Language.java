// Stand-in for Minecraft 1.21.1: the en_us translations of the loaded mods.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    /**
     * One fixed instance here; the game swaps the instance that getInstance returns when languages
     * reload.
     */
    private static final Language INSTANCE = new Language();
    private final Map<String, String> storage = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        return this.storage.getOrDefault(key, key);
    }

    /** Stand-in only: the loader reads assets/<modId>/lang/en_us.json of each mod it loads. */
    public void loadModLanguage(String modId) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            if (in != null) {
                this.storage.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType()));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
