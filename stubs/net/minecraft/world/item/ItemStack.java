// Stand-in for Minecraft 1.21.1: an item and a count.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public Item getItem() {
        return this.isEmpty() ? Items.AIR : this.item;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ItemStack copy() {
        return this.isEmpty() ? EMPTY : new ItemStack(this.item, this.count);
    }

    /**
     * Always the item's name; Minecraft first uses a custom name set on the stack.
     */
    public Component getHoverName() {
        return this.getItem().name;
    }

    public int getMaxStackSize() {
        return this.getItem().maxStackSize;
    }
}
