/*
 * Checks how a design reaches the game as a resource pack: what apply writes under
 * resourcepacks/AlnoMex and how options.txt and the selected pack list change. It also covers what
 * reset undoes and how isApplied reads the selection. The first three tests play scripts through
 * Session and read the printed 'resource packs: ' and chat lines. The last two start the game in
 * the test JVM with startGame and call TotemPackManager directly.
 */
package dev.alnomex.client;

import static dev.alnomex.client.Session.APPLY;
import static dev.alnomex.client.Session.NAME_BOX;
import static dev.alnomex.client.Session.STATUS_Y;
import static dev.alnomex.client.Session.VANILLA;
import static dev.alnomex.client.Session.cell;
import static dev.alnomex.client.Session.color;
import static dev.alnomex.client.Session.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Putting the design in game: apply, reset, the game's own totem, and whether the pack is live. */
class PackJobsTest {
    private static final int GOLD = 0xFFFFCC44;
    private static final String RESET = "[chat] Totem texture reset to vanilla.";

    @TempDir
    Path dir;

    @Test
    void applyWritesThePackAndSelectsItOnTopButNotForAnEmptyCanvas() throws Exception {
        Files.createDirectories(dir.resolve("resourcepacks/Other"));
        Files.writeString(dir.resolve("resourcepacks/Other/pack.mcmeta"), "{}");
        // Another pack is already selected. Apply must add AlnoMex after it, on top, and keep
        // unrelated option lines such as fov.
        Files.writeString(dir.resolve("options.txt"), "fov:70\nresourcePacks:[\"vanilla\",\"file/Other\"]\n");
        Session session = new Session(dir);
        String output = session.play("key G", "click " + APPLY, session.screenshot("empty"),
                "click " + cell(0, 0), "click " + NAME_BOX, "type Sun", "click " + APPLY);
        assertTrue(shows(session.shot("empty"), "Canvas is empty - draw something first", 0xFF6666, STATUS_Y));
        // Only the second apply changes the packs; the empty-canvas apply prints no pack list.
        assertEquals(1, output.lines().filter(line -> line.startsWith("resource packs: ")).count(), output);
        assertTrue(output.contains("resource packs: vanilla, file/Other, file/AlnoMex"), output);
        Path pack = dir.resolve("resourcepacks/AlnoMex");
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("\"max_format\": 88"));
        BufferedImage totem = ImageIO.read(pack.resolve("assets/minecraft/textures/item/totem_of_undying.png").toFile());
        assertEquals(GOLD, totem.getRGB(0, 0));
        // The top byte is alpha: the blank cell (1,0) is written fully transparent.
        assertEquals(0, totem.getRGB(1, 0) >>> 24);
        // active.txt holds the applied name as it was typed.
        assertEquals("Sun", Files.readString(dir.resolve("config/alnomex/active.txt")));
        assertEquals(List.of("fov:70", "resourcePacks:[\"vanilla\",\"file/Other\",\"file/AlnoMex\"]"),
                Files.readAllLines(dir.resolve("options.txt")));
    }

    @Test
    void resetDeselectsThePackAndIsHarmlessWhenNothingIsApplied() throws Exception {
        // Reset runs once before anything was applied and once after an apply and closing the
        // painter. Both print the same chat line.
        String output = new Session(dir).play("/alnomex reset", "key G", "click " + cell(0, 0),
                "click " + APPLY, "key escape", "/alnomex reset");
        assertEquals(List.of(RESET, RESET), output.lines().filter(line -> line.startsWith("[chat")).toList());
        // After the second reset the printed selection is vanilla alone.
        assertTrue(output.lines().anyMatch("resource packs: vanilla"::equals), output);
        assertFalse(Files.exists(dir.resolve("config/alnomex/active.txt")));
        // No options.txt existed at the start, so the file ends with only the selection line.
        assertEquals(List.of("resourcePacks:[\"vanilla\"]"), Files.readAllLines(dir.resolve("options.txt")));
    }

    @Test
    void vanillaImportsTheLowestPacksTotemAsOneUndoStep() throws Exception {
        Session session = new Session(dir);
        // VANILLA copies the lowest pack's totem into the canvas. One ctrl+z clears it, so the
        // import counts as one undo step.
        session.play("key G", "click " + VANILLA, session.screenshot("imported"), "key ctrl+z",
                session.screenshot("undone"));
        BufferedImage imported = session.shot("imported");
        assertEquals(0xFFFF0000, color(imported, 0, 0));
        assertEquals(0xFFFF0000, color(imported, 15, 0));
        assertEquals(0xFF0000FF, color(imported, 5, 5));
        assertEquals(0, color(imported, 1, 1));
        assertEquals(0, color(session.shot("undone"), 0, 0));
    }

    @Test
    void isAppliedWhileThePackIsSelected() throws Exception {
        // The pack manager reads the game's selection, so the game must be started first.
        startGame();
        assertFalse(TotemPackManager.isApplied());
        TotemDesign design = new TotemDesign();
        design.set(0, 0, GOLD);
        TotemPackManager.apply(design, "sun");
        assertTrue(TotemPackManager.isApplied());
        TotemPackManager.reset();
        assertFalse(TotemPackManager.isApplied());
    }

    @Test
    void aPackWhoseIdEndsInTheFolderNameStandsForIt() throws Exception {
        // OldAlnoMex, selected as file/OldAlnoMex, ends in AlnoMex and so counts as the design's
        // pack.
        Files.createDirectories(dir.resolve("resourcepacks/OldAlnoMex"));
        Files.writeString(dir.resolve("resourcepacks/OldAlnoMex/pack.mcmeta"), "{}");
        Files.writeString(dir.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"file/OldAlnoMex\"]\n");
        startGame();
        assertTrue(TotemPackManager.isApplied());
        TotemPackManager.reset();
        // Reset drops that id too, leaving only vanilla selected.
        assertEquals(List.of("vanilla"), Minecraft.getInstance().getResourcePackRepository().getSelectedIds());
    }

    /** The game as the launcher starts it, for the pack manager's own calls. */
    private void startGame() {
        // Both take the temp folder as the game folder, so config, options.txt and resourcepacks
        // are read and written there.
        new FabricLoader(dir);
        new Minecraft(dir);
    }
}
