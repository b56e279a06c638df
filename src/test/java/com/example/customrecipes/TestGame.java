package com.example.customrecipes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * Boots the mod as the example start does (the loader, one world, one player logged in) and drives the client
 * with the start's input lines. Coordinates below are those of the default 427×240 screen.
 */
final class TestGame {
    static final String OUTPUT = "164 117";
    // Catalog order at 427×240, seven a row.
    static final int COMMAND_BLOCK = 1, DIAMOND = 2, DIAMOND_SWORD = 4, ENDER_PEARL = 6, OAK_PLANKS = 8, STICK = 10, STONE = 11;
    static final String NAME_BOX = "click 40 65", COUNT_BOX = "click 160 150", SEARCH_BOX = "click 250 65";
    static final String TYPE_BUTTON = "click 60 150", SAVE = "click 60 175", DELETE = "click 140 175", LIST = "click 60 220";
    // The first row of the saved recipe list.
    static final String EDIT_ROW = "click 319 109", DELETE_ROW = "click 379 109";

    final Path gameDir;
    final List<String> chat = new ArrayList<>();
    final ServerPlayer player;
    private final ByteArrayOutputStream screenText = new ByteArrayOutputStream();
    private final Main client;

    TestGame(Path gameDir, boolean operator) {
        this(gameDir, operator, 240);
    }

    TestGame(Path gameDir, boolean operator, int height) {
        ModLoader.load(Dist.CLIENT);
        this.gameDir = gameDir;
        this.client = new Main(new Minecraft(427, height), new PrintStream(this.screenText, true, StandardCharsets.UTF_8));
        this.player = Main.joinWorld(gameDir, operator, message -> this.chat.add(message.getString()));
    }

    void input(String... lines) {
        for (String line : lines) {
            this.client.handle(line);
        }
    }

    /** Opens the editor with the key, as a player does. */
    TestGame openEditor() {
        this.input("key K", "tick");
        return this;
    }

    void drag(String from, String to) {
        this.input("press " + from, "drag " + to, "release " + to);
    }

    static String catalog(int index) {
        return (246 + index % 7 * 22) + " " + (105 + index / 7 * 22);
    }

    static String slot(int index) {
        return (60 + index % 3 * 18) + " " + (99 + index / 3 * 18);
    }

    /** Lays out and saves a recipe in the editor: stone over a stick, giving the output item. */
    void saveInEditor(String name, int outputItem) {
        this.input(NAME_BOX, "type " + name);
        this.drag(catalog(STONE), slot(4));
        this.drag(catalog(STICK), slot(7));
        this.drag(catalog(outputItem), OUTPUT);
        this.input(SAVE);
    }

    String show() {
        this.screenText.reset();
        this.client.handle("show");
        return this.screenText.toString(StandardCharsets.UTF_8);
    }

    String lastChat() {
        return this.chat.isEmpty() ? "" : this.chat.get(this.chat.size() - 1);
    }

    Path worldRecipe(String name) {
        return this.gameDir.resolve("saves/world/datapacks/customrecipes_generated/data/customrecipes/recipe/" + name + ".json");
    }

    Path globalRecipe(String name) {
        return this.gameDir.resolve("config/customrecipes/recipes/" + name + ".json");
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
