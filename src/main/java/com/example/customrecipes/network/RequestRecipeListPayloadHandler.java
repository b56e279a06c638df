/*
 * Answers a client's request for the recipe list. On the server thread it reads every saved recipe
 * from GlobalRecipeRepository and sends them back to that one player as a single
 * RecipeListPayload.
 */
package com.example.customrecipes.network;

import com.example.customrecipes.CustomRecipesMod;
import com.example.customrecipes.network.payload.RecipeListPayload;
import com.example.customrecipes.network.payload.RequestRecipeListPayload;
import com.example.customrecipes.recipe.data.GlobalRecipeRepository;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class RequestRecipeListPayloadHandler {

    private RequestRecipeListPayloadHandler() {
    }

    public static void handle(final RequestRecipeListPayload payload, final IPayloadContext context) {
        // Packets without a server-side player are dropped without any reply.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        // 这里直接按请求快照返回一次列表，不额外建立持续监听。
        context.enqueueWork(() -> {
            PacketDistributor.sendToPlayer(player, new RecipeListPayload(GlobalRecipeRepository.loadAll()));
        }).exceptionally(exception -> {
            CustomRecipesMod.LOGGER.error("\u5411\u5ba2\u6237\u7aef\u540c\u6b65\u81ea\u5b9a\u4e49\u914d\u65b9\u5217\u8868\u5931\u8d25", exception);
            return null;
        });
    }
}
