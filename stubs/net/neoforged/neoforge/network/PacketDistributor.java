// Stand-in for NeoForge 21.1: sends payloads between the client and the server of one process.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Handled at once on the calling thread, unlike NeoForge, which sends over the connection.
        NetworkRegistry.send(true, null, payload);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.send(true, null, other);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(false, player, payload);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.send(false, player, other);
        }
    }
}
