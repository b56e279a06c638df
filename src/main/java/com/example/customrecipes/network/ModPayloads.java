/*
 * Registers the mod's four custom payloads when NeoForge fires the payload registration event,
 * binding each payload type to its stream codec and to the handler that runs when a packet of that
 * type arrives. Save, delete and list requests travel from client to server, and the recipe list
 * travels back to the client, so the request and list payloads form one round trip.
 */
package com.example.customrecipes.network;

import com.example.customrecipes.client.network.ClientRecipeListPayloadHandler;
import com.example.customrecipes.network.payload.DeleteRecipePayload;
import com.example.customrecipes.network.payload.RecipeListPayload;
import com.example.customrecipes.network.payload.RequestRecipeListPayload;
import com.example.customrecipes.network.payload.SaveRecipePayload;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "customrecipes")
public final class ModPayloads {

    private ModPayloads() {
    }

    // 在模组启动阶段集中注册所有自定义网络载荷。

    @SubscribeEvent
    public static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar("3");
        // Each type is bound once, and its codec fixes the wire format on both sides.
        registrar.playToServer(SaveRecipePayload.TYPE, SaveRecipePayload.STREAM_CODEC, ServerRecipePayloadHandler::handle);
        registrar.playToServer(DeleteRecipePayload.TYPE, DeleteRecipePayload.STREAM_CODEC, DeleteRecipePayloadHandler::handle);
        registrar.playToServer(RequestRecipeListPayload.TYPE, RequestRecipeListPayload.STREAM_CODEC, RequestRecipeListPayloadHandler::handle);
        // A list request is answered with a RecipeListPayload, so that type is registered for the
        // client direction.
        registrar.playToClient(RecipeListPayload.TYPE, RecipeListPayload.STREAM_CODEC, ClientRecipeListPayloadHandler::handle);
    }
}
