/*
 * Carries one recipe from client to server: its ID, nine ingredient item IDs in slot order, the
 * result item ID, the output count and whether it is shapeless. The codec's field order matches
 * RecipeListPayload's per-recipe codec, so a recipe is sent up and comes back in the same layout.
 */
package com.example.customrecipes.network.payload;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveRecipePayload(String recipeName, List<ResourceLocation> ingredients, ResourceLocation result, int outputCount, boolean shapeless) implements CustomPacketPayload {

    public static final Type<SaveRecipePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("customrecipes", "save_recipe"));

    // 九宫材料按格位顺序上传，即使某一格留空也要用 air 占位，避免丢失形状信息。
    private static final StreamCodec<ByteBuf, List<ResourceLocation>> INGREDIENTS_CODEC =
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list(9));

    public static final StreamCodec<ByteBuf, SaveRecipePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64),
            SaveRecipePayload::recipeName,
            INGREDIENTS_CODEC,
            SaveRecipePayload::ingredients,
            ResourceLocation.STREAM_CODEC,
            SaveRecipePayload::result,
            ByteBufCodecs.VAR_INT,
            SaveRecipePayload::outputCount,
            ByteBufCodecs.BOOL,
            SaveRecipePayload::shapeless,
            SaveRecipePayload::new
    );

    public SaveRecipePayload {
        // 记录里的集合先复制一份，避免外部继续修改列表时影响这次保存请求。
        ingredients = List.copyOf(ingredients);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
