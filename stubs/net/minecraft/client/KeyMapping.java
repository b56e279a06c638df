// Stand-in for Minecraft 1.21.1: a key mapping counts the presses of its key (name and category go to an options screen that the stand-in hasn't).
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<Integer, KeyMapping> MAP = new HashMap<>();
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        MAP.put(keyCode, this);
    }

    /** Called by the host for a key pressed while no screen is open (the real one takes an InputConstants.Key). */
    public static void click(int keyCode) {
        KeyMapping mapping = MAP.get(keyCode);
        if (mapping != null) {
            mapping.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }
}
