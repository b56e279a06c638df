// Stand-in for NeoForge 21.1: what a payload handler knows of its receipt.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Runs the task on the main thread; the future completes exceptionally when the task throws. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
