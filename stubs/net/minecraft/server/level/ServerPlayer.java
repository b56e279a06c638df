// Stand-in for Minecraft 1.21.1: the server's player, with a permission level and a chat that the host prints.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/**
 * Permission level fixed at construction, unlike Minecraft, where it follows the operator list.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final Consumer<Component> chat;

    public ServerPlayer(MinecraftServer server, int permissionLevel, Consumer<Component> chat) {
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.chat = chat;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public boolean hasPermissions(int level) {
        return this.permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        this.chat.accept(message);
    }
}
