/*
 * Declares the NeoForge mod with id customrecipes and provides the one logger its handlers share.
 */
package com.example.customrecipes;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("customrecipes")
public final class CustomRecipesMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("customrecipes");
}
