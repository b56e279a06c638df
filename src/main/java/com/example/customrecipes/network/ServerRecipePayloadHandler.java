/*
 * Checks a client's save-recipe request on the server and hands a normalized copy to
 * GeneratedRecipeService only when every check passes. handle moves the work onto the server
 * thread. processPayload then checks, in order, the permission, the recipe ID, the slot count, the
 * ingredient items, the result item and the output count. It stops at the first failure and sends
 * the player a chat message saying why. isValidRecipeName holds the ID rule and is
 * package-visible.
 */
package com.example.customrecipes.network;

import com.example.customrecipes.CustomRecipesMod;
import com.example.customrecipes.network.payload.SaveRecipePayload;
import com.example.customrecipes.recipe.GeneratedRecipeService;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ServerRecipePayloadHandler {

    /**
     * Level 2 is required to add or change recipes; package visibility lets other classes in this
     * package read the same value.
     */
    static final int REQUIRED_PERMISSION_LEVEL = 2;
    /**
     * Registry key of air, compared against ingredient IDs and the result to tell empty slots and
     * an empty output apart from real items.
     */
    private static final ResourceLocation AIR_ID = BuiltInRegistries.ITEM.getKey(Items.AIR);

    private ServerRecipePayloadHandler() {
    }

    public static void handle(final SaveRecipePayload payload, final IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        // 数据包的验证和保存放回服务端主线程执行。
        context.enqueueWork(() -> processPayload(payload, player)).exceptionally(exception -> {
            CustomRecipesMod.LOGGER.error("处理保存配方请求失败", exception);
            return null;
        });
    }

    private static void processPayload(final SaveRecipePayload payload, final ServerPlayer player) {
        final MinecraftServer server = player.getServer();
        // Without a server there is nowhere to save, so the request ends without a message.
        if (server == null) {
            return;
        }

        // 权限判断固定在服务端执行，防止客户端绕过界面直接发包。
        if (!player.hasPermissions(REQUIRED_PERMISSION_LEVEL)) {
            player.sendSystemMessage(Component.literal("只有管理员才能添加或修改自定义配方。"));
            return;
        }

        // 统一清洗服务端收到的配方 ID。
        final String recipeName = payload.recipeName().trim().toLowerCase(Locale.ROOT);
        if (!isValidRecipeName(recipeName)) {
            player.sendSystemMessage(Component.literal("配方 ID 不合法。"));
            return;
        }

        // 九个格位必须完整保留在协议中，即使部分格位是空气，也不能丢失布局信息。
        if (payload.ingredients().size() != 9) {
            player.sendSystemMessage(Component.literal("配方必须正好包含九个输入格。"));
            return;
        }

        // 输入格里至少要有一个真实材料，避免出现全空配方。
        int nonAirIngredients = 0;
        // Every slot, air included, must name a registered item, and the first unknown ID aborts
        // the whole request before any counting result is used.
        for (final ResourceLocation ingredientId : payload.ingredients()) {
            if (!BuiltInRegistries.ITEM.containsKey(ingredientId)) {
                player.sendSystemMessage(Component.literal("不存在输入物品：" + ingredientId));
                return;
            }

            if (!ingredientId.equals(AIR_ID)) {
                nonAirIngredients++;
            }
        }

        if (nonAirIngredients == 0) {
            player.sendSystemMessage(Component.literal("配方至少需要一个输入物品。"));
            return;
        }

        // 输出物品必须存在，并且输出数量要落在物品原生最大堆叠范围内。
        if (payload.result().equals(AIR_ID) || !BuiltInRegistries.ITEM.containsKey(payload.result())) {
            player.sendSystemMessage(Component.literal("输出物品不存在或为空。"));
            return;
        }

        // The limit comes from a one-item stack of the result. For an item that stacks to 64,
        // counts 1 to 64 pass; for one that stacks to 16, a count of 20 is rejected.
        final Item resultItem = BuiltInRegistries.ITEM.get(payload.result());
        final ItemStack maxStack = new ItemStack(resultItem);
        final int maxOutputCount = maxStack.getMaxStackSize();
        if (payload.outputCount() < 1 || payload.outputCount() > maxOutputCount) {
            player.sendSystemMessage(Component.literal("输出数量必须在 1 到 " + maxOutputCount + " 之间。"));
            return;
        }

        // 通过校验后，以清洗过的配方 ID 交给 GeneratedRecipeService 保存并重新加载。
        final SaveRecipePayload normalizedPayload = new SaveRecipePayload(
                recipeName,
                payload.ingredients(),
                payload.result(),
                payload.outputCount(),
                payload.shapeless()
        );

        GeneratedRecipeService.saveAndReload(server, player, normalizedPayload);
    }

    /**
     * For example, "tools/iron_pick" passes, while "tools//pick", "/pick", "a/../b" and a
     * 65-character name fail. The 64 limit matches the 64-character string codec used for the name
     * on the wire.
     */
    static boolean isValidRecipeName(final String recipeName) {
        // 沿用资源路径规则，并额外排除首尾斜杠、空路径段和 ".."。
        return !recipeName.isEmpty()
                && recipeName.length() <= 64
                && ResourceLocation.isValidPath(recipeName)
                && !recipeName.startsWith("/")
                && !recipeName.endsWith("/")
                && !recipeName.contains("//")
                && !recipeName.contains("..");
    }
}
