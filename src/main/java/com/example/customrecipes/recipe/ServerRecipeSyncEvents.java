/*
 * Starts one global recipe synchronization per running server, on the first player login after the
 * server starts. A weakly keyed set records which servers were already handled, and the
 * server-stopped handler removes the stopped server from it.
 */
package com.example.customrecipes.recipe;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "customrecipes")
public final class ServerRecipeSyncEvents {
    /**
     * Weak keys let a server object drop out of the set once nothing else refers to it.
     */
    private static final Set<MinecraftServer> SYNCHRONIZED_SERVERS = Collections.newSetFromMap(new WeakHashMap<>());

    private ServerRecipeSyncEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        // Synchronize global recipes only once per running server.
        if (!SYNCHRONIZED_SERVERS.add(server)) return;

        // Runs as a queued server task; the player who logged in receives the sync messages.
        server.execute(() -> GeneratedRecipeService.synchronizeGlobalRecipes(server, player));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SYNCHRONIZED_SERVERS.remove(event.getServer());
    }
}
