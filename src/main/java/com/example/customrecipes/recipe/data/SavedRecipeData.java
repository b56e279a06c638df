/*
 * Immutable value for one saved recipe: name, nine grid ingredient IDs, result item, output count
 * and shapeless flag.
 */
package com.example.customrecipes.recipe.data;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record SavedRecipeData(
    String recipeName,
    List<ResourceLocation> ingredients,
    ResourceLocation result,
    int outputCount,
    boolean shapeless
) {
    /**
     * Trims the name and copies ingredients unmodifiably, so later changes to the caller's list
     * don't reach the record; stack-size limits are checked only when loading.
     */
    public SavedRecipeData {
        recipeName = recipeName.trim();
        ingredients = List.copyOf(ingredients);
        if (ingredients.size() != 9) {
            throw new IllegalArgumentException("配方输入数据必须正好包含 9 个格子");
        }
        if (outputCount < 1) {
            throw new IllegalArgumentException("输出数量必须至少为 1");
        }
    }
}
