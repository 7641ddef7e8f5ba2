// Stand-in for the game's launcher, written to run Totem Painter outside Minecraft: it loads the
// mod as Fabric Loader would and plays a player's input from standard input.
package net.minecraft.client.main;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Starts the game in {@code --gameDir} (default {@code run/}), loads every {@code client}
 * entrypoint named by a {@code fabric.mod.json} on the classpath, then reads the player's input
 * one line at a time and runs one client tick after each. See the README for the input lines.
 */
public final class Main {
    private static final int SCALE = 2;

    private static Minecraft game;
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final FabricClientCommandSource PLAYER = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(Component message) {
            System.out.println("[chat] " + message.getString());
        }

        @Override
        public void sendError(Component message) {
            System.out.println("[chat error] " + message.getString());
        }
    };
    private static double mouseX;
    private static double mouseY;

    private Main() {
    }

    /** Runs the game until standard input ends. */
    public static void main(String[] args) throws Exception {
        // There is no window: screens are drawn onto images.
        System.setProperty("java.awt.headless", "true");
        // Only --gameDir is read, defaulting to run/; the game's own launcher reads many more
        // options and opens a window with a render loop instead of reading standard input.
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[i + 1]);
            }
        }
        Files.createDirectories(gameDir);
        new FabricLoader(gameDir);
        game = new Minecraft(gameDir);
        // The game's own Main loads no mods, since under Fabric the loader finds them and calls
        // their client entrypoints; here every fabric.mod.json on the classpath counts, with no
        // dependency or version checks.
        loadMods();
        // Fired once here, before any input, with an empty context; Fabric API fires this callback
        // when the client joins a world.
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, new CommandBuildContext());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                play(line);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("input not understood: " + line);
            }
            // One tick follows each input line, so game time moves only with input, whereas the
            // game itself ticks twenty times a second.
            game.tick();
        }
    }

    /** Creates each client entrypoint of each mod and initialises it. */
    private static void loadMods() throws Exception {
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) {
                continue;
            }
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
                // Each entry must be a plain class name: Fabric also accepts an object naming an
                // adapter and a value, which getAsString rejects here.
                Class<?> type = Class.forName(entrypoint.getAsString());
                ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
    }

    private static void play(String line) throws Exception {
        if (line.startsWith("/")) {
            try {
                DISPATCHER.execute(line.substring(1), PLAYER);
            } catch (IllegalArgumentException e) {
                PLAYER.sendError(Component.literal(e.getMessage()));
            }
            return;
        }
        String[] words = line.split("\\s+");
        boolean right = words[words.length - 1].equals("right");
        switch (words[0]) {
            case "key" -> key(words[1]);
            case "type" -> {
                for (char character : line.substring("type ".length()).toCharArray()) {
                    if (screen() != null) {
                        screen().charTyped(character);
                    }
                }
            }
            case "click" -> click(number(words[1]), number(words[2]), right ? 1 : 0, false);
            case "dclick" -> {
                click(number(words[1]), number(words[2]), 0, false);
                click(number(words[1]), number(words[2]), 0, true);
            }
            case "drag" -> drag(number(words[1]), number(words[2]), number(words[3]), number(words[4]), right ? 1 : 0);
            case "scroll" -> {
                mouseX = number(words[1]);
                mouseY = number(words[2]);
                if (screen() != null) {
                    screen().mouseScrolled(mouseX, mouseY, 0, number(words[3]));
                }
            }
            case "tick" -> {
                for (int i = 0; i < number(words[1]); i++) {
                    game.tick();
                }
            }
            case "screenshot" -> screenshot(new File(line.substring("screenshot ".length())));
            default -> throw new IllegalArgumentException(words[0]);
        }
    }

    private static Screen screen() {
        return game.gui.screen();
    }

    private static int number(String word) {
        return Integer.parseInt(word);
    }

    /** A key such as {@code ctrl+shift+z}: to the open screen, else to the key mappings. */
    private static void key(String spec) {
        String[] parts = spec.toLowerCase().split("\\+");
        int modifiers = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            modifiers |= switch (parts[i]) {
                case "ctrl" -> GLFW.GLFW_MOD_CONTROL;
                case "shift" -> GLFW.GLFW_MOD_SHIFT;
                default -> throw new IllegalArgumentException(parts[i]);
            };
        }
        String name = parts[parts.length - 1];
        int key = switch (name) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            default -> {
                if (name.length() != 1 || !Character.isLetterOrDigit(name.charAt(0))) {
                    throw new IllegalArgumentException(name);
                }
                // GLFW codes letters and digits by their upper-case ASCII.
                yield Character.toUpperCase(name.charAt(0));
            }
        };
        if (screen() != null) {
            screen().keyPressed(new KeyEvent(key, modifiers));
        } else {
            KeyMapping.click(key);
        }
    }

    private static void click(int x, int y, int button, boolean doubleClick) {
        mouseX = x;
        mouseY = y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (screen() != null) {
            screen().mouseClicked(event, doubleClick);
        }
        // The click may have shown another screen, which then sees the release.
        if (screen() != null) {
            screen().mouseReleased(event);
        }
    }

    /** Press, drag along the line one pixel at a time, release. */
    private static void drag(int x1, int y1, int x2, int y2, int button) {
        if (screen() == null) {
            return;
        }
        mouseX = x1;
        mouseY = y1;
        screen().mouseClicked(new MouseButtonEvent(x1, y1, button), false);
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 1; i <= steps && screen() != null; i++) {
            double x = x1 + Math.round((double) (x2 - x1) * i / steps);
            double y = y1 + Math.round((double) (y2 - y1) * i / steps);
            screen().mouseDragged(new MouseButtonEvent(x, y, button), x - mouseX, y - mouseY);
            mouseX = x;
            mouseY = y;
        }
        if (screen() != null) {
            screen().mouseReleased(new MouseButtonEvent(x2, y2, button));
        }
    }

    /** Draws the open screen, with the pointer where it was last, into an 854x480 PNG. */
    private static void screenshot(File file) throws Exception {
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH * SCALE, Minecraft.GUI_HEIGHT * SCALE,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.scale(SCALE, SCALE);
        GuiGraphicsExtractor extractor = new GuiGraphicsExtractor(graphics);
        if (screen() != null) {
            screen().extractRenderState(extractor, (int) mouseX, (int) mouseY, 0f);
        } else {
            extractor.fill(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 0xFF000000);
        }
        graphics.dispose();
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        ImageIO.write(image, "png", file);
        System.out.println("screenshot: " + file);
    }
}
