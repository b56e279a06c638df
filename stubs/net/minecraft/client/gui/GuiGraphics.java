// Stand-in for Minecraft 1.21.1: draws nothing, but prints each text, item and tooltip with where it goes.
package net.minecraft.client.gui;

import java.io.PrintStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Every color argument is ignored here, whereas the real class renders with it. Tests therefore
 * see only text and positions.
 */
public class GuiGraphics {
    private final PrintStream out;

    public GuiGraphics(PrintStream out) {
        this.out = out;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        this.out.println("text " + x + "," + y + " " + text.getString());
        return x + font.width(text.getString());
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        this.drawString(font, text, x - font.width(text.getString()) / 2, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        this.out.println("item " + x + "," + y + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        this.out.println("tooltip " + mouseX + "," + mouseY + " " + stack.getHoverName().getString());
    }
}
