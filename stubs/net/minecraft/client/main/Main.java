// Stand-in for Minecraft 1.21.1's client start: the example start. It does the game's part for the mod and no more:
// it loads the mod, opens a single-player world with one player and hands the user's input lines to the client.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final String USAGE = "input: key NAME | type TEXT | move X Y | press|release|drag|click X Y [BUTTON] | scroll X Y AMOUNT"
        + " | tick [N] | show | quit   (keys: a letter or digit, ESCAPE, BACKSPACE, ENTER; buttons: 0 left, 1 right)";
    private final Minecraft minecraft;
    private final PrintStream out;
    private int mouseX;
    private int mouseY;

    public Main(Minecraft minecraft, PrintStream out) {
        this.minecraft = minecraft;
        this.out = out;
    }

    /** Options: --gameDir DIR (run), --operator true|false (true), --width N (427), --height N (240). */
    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>(Map.of("gameDir", "run", "operator", "true", "width", "427", "height", "240"));
        for (int index = 0; index + 1 < args.length; index += 2) {
            options.put(args[index].replaceFirst("^--", ""), args[index + 1]);
        }
        ModLoader.load(Dist.CLIENT);
        Main client = new Main(new Minecraft(Integer.parseInt(options.get("width")), Integer.parseInt(options.get("height"))), System.out);
        ServerPlayer player = joinWorld(Path.of(options.get("gameDir")), Boolean.parseBoolean(options.get("operator")),
            message -> System.out.println("[chat] " + message.getString()));
        System.out.println(USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && client.handle(line)) {
            System.out.flush();
        }
        // Only ServerStoppedEvent is posted on exit; the game also posts ServerStoppingEvent and
        // the player's logout event before it.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(player.getServer()));
    }

    /** Opens the world of the game folder (saves/world) with one player, connects the client and logs the player in. */
    public static ServerPlayer joinWorld(Path gameDirectory, boolean operator, Consumer<Component> chat) {
        FMLPaths.loadAbsolutePaths(gameDirectory);
        MinecraftServer server = new MinecraftServer(gameDirectory.resolve("saves").resolve("world"));
        ServerPlayer player = new ServerPlayer(server, operator ? 4 : 0, chat);
        NetworkRegistry.connect(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Hands one input line to the client as the game would; false once the line is quit. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        Screen screen = this.minecraft.screen;
        switch (words[0]) {
            case "" -> { }
            case "quit" -> {
                return false;
            }
            case "key" -> {
                int keyCode = keyCode(words[1]);
                if (screen == null) {
                    KeyMapping.click(keyCode);
                } else {
                    screen.keyPressed(keyCode, 0, 0);
                }
            }
            case "type" -> {
                if (screen != null) {
                    line.trim().substring(4).trim().chars().forEach(c -> screen.charTyped((char) c, 0));
                }
            }
            case "move", "press", "release", "drag", "click", "scroll" -> this.mouse(screen, words);
            case "tick" -> {
                for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
                    if (this.minecraft.screen != null) {
                        this.minecraft.screen.tick();
                    }
                    // Only ClientTickEvent.Post is posted; the game also posts ClientTickEvent.Pre
                    // before the rest of its client tick.
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                }
            }
            case "show" -> {
                this.out.println("--- " + (screen == null ? "no screen" : screen.getClass().getSimpleName()) + " ---");
                if (screen != null) {
                    screen.render(new GuiGraphics(this.out), this.mouseX, this.mouseY, 0.0F);
                }
            }
            default -> this.out.println(USAGE);
        }
        return true;
    }

    private void mouse(Screen screen, String[] words) {
        int x = Integer.parseInt(words[1]);
        int y = Integer.parseInt(words[2]);
        int button = words.length > 3 && !words[0].equals("scroll") ? Integer.parseInt(words[3]) : 0;
        if (screen != null && !words[0].equals("move")) {
            switch (words[0]) {
                case "press" -> screen.mouseClicked(x, y, button);
                case "release" -> screen.mouseReleased(x, y, button);
                case "drag" -> screen.mouseDragged(x, y, button, x - this.mouseX, y - this.mouseY);
                case "click" -> {
                    screen.mouseClicked(x, y, button);
                    screen.mouseReleased(x, y, button);
                }
                default -> screen.mouseScrolled(x, y, 0.0, Double.parseDouble(words[3]));
            }
        }
        // A move only records the position here; the game also passes it to the open screen's
        // mouseMoved.
        this.mouseX = x;
        this.mouseY = y;
    }

    private static int keyCode(String name) {
        return switch (name.toUpperCase(Locale.ROOT)) {
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            // GLFW's codes of letters and digits are their upper-case characters.
            default -> name.toUpperCase(Locale.ROOT).charAt(0);
        };
    }
}
