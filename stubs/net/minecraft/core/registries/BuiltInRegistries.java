// Stand-in for Minecraft 1.21.1: the item registry.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(ResourceLocation.fromNamespaceAndPath("minecraft", "air"));

    static {
        // Bootstrap: touching Items registers the items, whichever of the two classes is used first.
        Item bootstrap = Items.AIR;
    }

    private BuiltInRegistries() {
    }
}
