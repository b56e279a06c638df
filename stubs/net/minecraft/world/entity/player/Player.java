// Stand-in for Minecraft 1.21.1: a player on either side.
package net.minecraft.world.entity.player;

public abstract class Player {
}
