// Stand-in for Minecraft 1.21.1: a few vanilla items, stacking to 64, 16 and 1.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers AIR and twelve items on load; unlike Minecraft's Items, only AIR gets a field.
 */
public final class Items {
    public static final Item AIR = register("air", "Air", 64);

    static {
        register("stone", "Stone", 64);
        register("cobblestone", "Cobblestone", 64);
        register("oak_planks", "Oak Planks", 64);
        register("stick", "Stick", 64);
        register("iron_ingot", "Iron Ingot", 64);
        register("diamond", "Diamond", 64);
        register("command_block", "Command Block", 64);
        register("ender_pearl", "Ender Pearl", 16);
        register("egg", "Egg", 16);
        register("snowball", "Snowball", 16);
        register("diamond_sword", "Diamond Sword", 1);
        register("diamond_pickaxe", "Diamond Pickaxe", 1);
    }

    private Items() {
    }

    private static Item register(String path, String name, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), new Item(name, maxStackSize));
    }
}
