/*
 * Receives the server's recipe list payload and, through the payload context's work queue, hands
 * its recipes to ClientRecipeCache, which also clears the loading flag.
 */
package com.example.customrecipes.client.network;

import com.example.customrecipes.client.ClientRecipeCache;
import com.example.customrecipes.network.payload.RecipeListPayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientRecipeListPayloadHandler {
    private ClientRecipeListPayloadHandler() {
    }

    public static void handle(RecipeListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientRecipeCache.replaceRecipes(payload.recipes()));
    }
}
