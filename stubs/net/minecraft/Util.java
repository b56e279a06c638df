// Stand-in for Minecraft 1.21.1: only what the mod calls.
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
