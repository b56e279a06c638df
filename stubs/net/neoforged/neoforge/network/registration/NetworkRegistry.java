// Stand-in for NeoForge 21.1: the payload registrations and the single-player connection, in one process.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static ServerPlayer connectedPlayer;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Registration<?>> registrations = toServer ? TO_SERVER : TO_CLIENT;
        if (registrations.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /** Stand-in only: the host connects the client to its single-player world's player. */
    public static void connect(ServerPlayer player) {
        connectedPlayer = player;
    }

    /** Stand-in only: sends the payload through its registered codec to the handler of that direction. */
    public static void send(boolean toServer, ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> registration = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (registration == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered to be sent "
                + (toServer ? "to the server" : "to the client"));
        }
        // Client-bound handlers get the addressed server player as context player, where NeoForge
        // gives the client's own player.
        registration.deliver(payload, toServer ? connectedPlayer : player);
    }

    private record Registration<T>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player player) {
            ByteBuf buffer = Unpooled.buffer();
            try {
                this.codec.encode(buffer, (T) payload);
                this.handler.handle(this.codec.decode(buffer), new Context(player));
            } finally {
                buffer.release();
            }
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread, whereas NeoForge queues it for the main
            // thread and completes the future later.
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException exception) {
                return CompletableFuture.failedFuture(exception);
            }
        }
    }
}
