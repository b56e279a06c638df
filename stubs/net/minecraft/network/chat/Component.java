// Stand-in for Minecraft 1.21.1: a chat or UI text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, false);
    }

    /** Resolved through the loaded mods' en_us.json; the key itself when it is missing. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key, true);
    }
}
