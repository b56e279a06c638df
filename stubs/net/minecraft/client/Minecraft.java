// Stand-in for Minecraft 1.21.1: the client, holding the open screen and the GUI-scaled window size.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

/**
 * Holds the open screen and the last constructed client. Unlike the real client, setScreen never
 * calls the old screen's removed().
 */
public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public Screen screen;
    private final int guiWidth;
    private final int guiHeight;

    public Minecraft(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, this.guiWidth, this.guiHeight);
        }
    }
}
