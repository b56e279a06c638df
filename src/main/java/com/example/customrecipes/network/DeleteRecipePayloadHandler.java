/*
 * Handles a client's request to delete a custom recipe on the server. handle runs when the payload
 * arrives and accepts only requests that come from a server player. It queues processPayload on
 * the main thread and logs anything that call throws. processPayload applies the same operator
 * level and name rules that ServerRecipePayloadHandler uses for saving. It then passes the
 * normalized name to GeneratedRecipeService.deleteAndReload, which tells the player the result.
 */
package com.example.customrecipes.network;

import com.example.customrecipes.CustomRecipesMod;
import com.example.customrecipes.network.payload.DeleteRecipePayload;
import com.example.customrecipes.recipe.GeneratedRecipeService;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class DeleteRecipePayloadHandler {

    private DeleteRecipePayloadHandler() {
    }

    public static void handle(final DeleteRecipePayload payload, final IPayloadContext context) {
        // Requests without a ServerPlayer are dropped without any message to anyone.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        // 删除请求同样放回服务端主线程执行。
        context.enqueueWork(() -> processPayload(payload, player)).exceptionally(exception -> {
            CustomRecipesMod.LOGGER.error("处理删除配方请求失败", exception);
            // Returning null completes the future normally, so a failure is logged and nothing is
            // sent back to the player.
            return null;
        });
    }

    private static void processPayload(final DeleteRecipePayload payload, final ServerPlayer player) {
        final MinecraftServer server = player.getServer();
        // Without a server there is nothing to delete against, so the request ends silently.
        if (server == null) {
            return;
        }

        // 删除和保存需要同样的管理员权限。
        if (!player.hasPermissions(ServerRecipePayloadHandler.REQUIRED_PERMISSION_LEVEL)) {
            player.sendSystemMessage(Component.literal("只有管理员才能删除自定义配方。"));
            return;
        }

        // 与保存时一样清洗并校验配方 ID，避免删除配方目录以外的文件。
        final String recipeName = payload.recipeName().trim().toLowerCase(Locale.ROOT);
        if (!ServerRecipePayloadHandler.isValidRecipeName(recipeName)) {
            player.sendSystemMessage(Component.literal("配方 ID 不合法。"));
            return;
        }

        GeneratedRecipeService.deleteAndReload(server, player, recipeName);
    }
}
