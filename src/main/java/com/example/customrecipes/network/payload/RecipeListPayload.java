/*
 * Carries the full list of saved recipes from server to client in one packet. Each recipe is
 * written as its name, nine ingredient IDs, result ID, output count and shapeless flag, and a list
 * codec wraps that per-recipe codec. The constructor stores an immutable copy of the list it is
 * given.
 */
package com.example.customrecipes.network.payload;

import com.example.customrecipes.recipe.data.SavedRecipeData;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RecipeListPayload(List<SavedRecipeData> recipes) implements CustomPacketPayload {

    // 单次全量列表同步允许的最大配方条数。
    private static final int MAX_RECIPE_COUNT = 1024;

    public static final Type<RecipeListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("customrecipes", "recipe_list"));
    // 单个配方保持与上传协议相同的九宫字段布局，保证客户端展示和服务端数据一一对应。
    private static final StreamCodec<ByteBuf, List<ResourceLocation>> INGREDIENTS_CODEC =
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list(9));
    /**
     * Field order here is the wire order and mirrors SaveRecipePayload; changing the order or a
     * limit breaks decoding against a peer that still uses the old layout.
     */
    private static final StreamCodec<ByteBuf, SavedRecipeData> RECIPE_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64),
            SavedRecipeData::recipeName,
            INGREDIENTS_CODEC,
            SavedRecipeData::ingredients,
            ResourceLocation.STREAM_CODEC,
            SavedRecipeData::result,
            ByteBufCodecs.VAR_INT,
            SavedRecipeData::outputCount,
            ByteBufCodecs.BOOL,
            SavedRecipeData::shapeless,
            SavedRecipeData::new
    );
    private static final StreamCodec<ByteBuf, List<SavedRecipeData>> RECIPES_CODEC =
            RECIPE_CODEC.apply(ByteBufCodecs.list(MAX_RECIPE_COUNT));

    public static final StreamCodec<ByteBuf, RecipeListPayload> STREAM_CODEC = StreamCodec.composite(
            RECIPES_CODEC,
            RecipeListPayload::recipes,
            RecipeListPayload::new
    );

    public RecipeListPayload {
        // 记录组件默认不复制集合引用，这里显式复制一层，避免客户端拿到可变共享列表。
        recipes = List.copyOf(recipes);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
