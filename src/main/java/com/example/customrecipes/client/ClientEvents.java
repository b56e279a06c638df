/*
 * Client-only listener on the mod's event bus that lets a key, K by default, open the recipe
 * editor. The key mapping has to be registered during RegisterKeyMappingsEvent before any presses
 * reach it. After that, the handler drains every buffered press at the end of each client tick and
 * opens a new editor for each one.
 */
package com.example.customrecipes.client;

import com.example.customrecipes.client.screen.RecipeEditorScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "customrecipes", value = Dist.CLIENT)
public final class ClientEvents {
    // 默认按 K 打开配方编辑器，原版没有占用这个键。
    private static final KeyMapping OPEN_RECIPE_EDITOR = new KeyMapping(
            "key.customrecipes.open_recipe_editor", GLFW.GLFW_KEY_K, "key.categories.customrecipes");

    private ClientEvents() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_RECIPE_EDITOR);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // 每次按键都打开一个新的编辑界面，没有父界面，关闭后直接回到游戏。
        while (OPEN_RECIPE_EDITOR.consumeClick()) {
            Minecraft.getInstance().setScreen(new RecipeEditorScreen());
        }
    }
}
