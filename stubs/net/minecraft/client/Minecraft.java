// Stand-in for the game's Minecraft client, written to run Totem Painter outside Minecraft.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;

/** The running game: its screen, options, packs and resources, and the client tick. */
public class Minecraft {
    /** The window is 854x480 at GUI scale 2. */
    public static final int GUI_WIDTH = 427;
    /** The window's height in GUI pixels. */
    public static final int GUI_HEIGHT = 240;

    private static Minecraft instance;

    /** The in-game overlay, which knows the open screen. */
    public final Gui gui = new Gui();
    public final Options options;
    public final Font font = new Font();

    private final Path gameDir;
    private final PackRepository resourcePackRepository;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ResourceManager resourceManager;

    /** Starts the game in the given folder, with the packs that its options select. */
    public Minecraft(Path gameDir) {
        instance = this;
        this.gameDir = gameDir;
        this.options = new Options(gameDir);
        this.resourcePackRepository = new PackRepository(gameDir);
        resourcePackRepository.reload();
        resourcePackRepository.setSelected(options.resourcePacks);
        this.resourceManager = new ResourceManager(gameDir, List.copyOf(resourcePackRepository.getSelectedIds()));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues a task for the start of the next tick. */
    public void schedule(Runnable task) {
        tasks.add(task);
    }

    /** Shows a screen, initialised at the window's size, or none. */
    public void setScreenAndShow(Screen screen) {
        gui.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
        System.out.println("screen: " + (screen == null ? "none" : screen.getTitle().getString()));
    }

    /** One client tick: queued tasks, the end-of-tick listeners, then the open screen. */
    public void tick() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
        // Here the end-of-tick listeners run before the screen ticks; in the game the screen ticks
        // first.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (gui.screen != null) {
            gui.screen.tick();
        }
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** From now on resources come from the selected packs, in selection order. */
    public void reloadResourcePacks() {
        List<String> packs = List.copyOf(resourcePackRepository.getSelectedIds());
        // Takes effect at once here; the game reloads asynchronously and returns a future.
        resourceManager = new ResourceManager(gameDir, packs);
        System.out.println("resource packs: " + String.join(", ", packs));
    }

    /** The overlay drawn over the world; here it only holds the open screen. */
    public static class Gui {
        private Screen screen;

        /** The open screen, or null. */
        public Screen screen() {
            return screen;
        }
    }
}
