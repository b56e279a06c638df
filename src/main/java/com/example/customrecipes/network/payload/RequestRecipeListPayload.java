/*
 * Client-to-server request for the recipe list, carrying one integer, requestVersion, written as a
 * VarInt.
 */
package com.example.customrecipes.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestRecipeListPayload(int requestVersion) implements CustomPacketPayload {

    /**
     * This ID is what the registrar pairs with RequestRecipeListPayloadHandler, so it must match
     * on client and server.
     */
    public static final Type<RequestRecipeListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("customrecipes", "request_recipe_list"));

    public static final StreamCodec<ByteBuf, RequestRecipeListPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            RequestRecipeListPayload::requestVersion,
            RequestRecipeListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
