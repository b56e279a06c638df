/*
 * Message that carries one recipe name from client to server on the channel
 * customrecipes:delete_recipe. STREAM_CODEC writes the name as a UTF-8 string of up to 64
 * characters and reads it back into a new record.
 */
package com.example.customrecipes.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The client sends this to the server. DeleteRecipePayloadHandler rechecks the name before deleting.
 */
public record DeleteRecipePayload(String recipeName) implements CustomPacketPayload {

    public static final Type<DeleteRecipePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("customrecipes", "delete_recipe"));

    // 配方名称与保存请求一样，编码和解码时都限制在 64 个字符以内。
    public static final StreamCodec<ByteBuf, DeleteRecipePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64),
            DeleteRecipePayload::recipeName,
            DeleteRecipePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returning the shared TYPE lets the network layer route this payload to the handler
        // registered for that id.
        return TYPE;
    }
}
