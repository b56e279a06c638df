// Stand-in for Minecraft 1.21.1: an item with its display name and max stack size.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
    final Component name;
    final int maxStackSize;

    Item(String name, int maxStackSize) {
        this.name = Component.literal(name);
        this.maxStackSize = maxStackSize;
    }
}
