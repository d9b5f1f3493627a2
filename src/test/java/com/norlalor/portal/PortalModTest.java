/*
 * Exercises the mod's commands by feeding console lines to Main and searching what it printed.
 * loadMod writes a partial config into a shared game directory before any test runs. Each test
 * starts its servers on its own temporary world, and run captures System.out around server.handle.
 * Teleports wait out a warmup, so tests tick the server after them, and tests that edit the shared
 * PortalConfig restore its fields in finally.
 */
package com.norlalor.portal;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlalor.portal.config.PortalConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each job through the stand-in server, as a person types it: the mod is loaded once, each test
 * starts a server on a world of its own, and the players of each test have names of their own.
 */
class PortalModTest {
    private static Path game;
    /**
     * A new directory per test, so start() begins without other tests' homes, warps or spawn.
     */
    @TempDir
    Path world;

    @BeforeAll
    static void loadMod(@TempDir Path gameDir) throws IOException {
        game = gameDir;
        Files.createDirectories(game.resolve("config"));
        // Only two of the four keys are given, so the first test can check that the other two are
        // filled in and written back.
        Files.writeString(game.resolve("config/portalmod.json"), "{\"teleportWarmupSeconds\": 1.0, \"maxHomesPerPlayer\": 2}");
        // The instance is not kept; building it is relied on to load the mod and its config before
        // any test runs.
        new Main(game);
    }

    private Main start() {
        // Calling this twice in one test reopens the same world, which is how the restart test
        // reloads saved data.
        return new Main(world);
    }

    /** Runs console lines and returns what the server printed. */
    private static String run(Main server, String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The finally restores the real stream even if handle throws, so JUnit keeps printing
        // normally.
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) server.handle(line);
        } finally {
            System.setOut(console);
        }
        return printed.toString();
    }

    private static void assertShows(String out, String... expected) {
        // These are substring checks, so an expected text may span several printed lines.
        for (String line : expected) assertTrue(out.contains(line), () -> "missing '" + line + "' in:\n" + out);
    }

    @Test
    void configKeepsDefaultsForMissingKeysAndIsWrittenBackWithAllFour() throws Exception {
        // Loading wrote back the two missing keys at false and -1.
        JsonObject json = JsonParser.parseString(Files.readString(game.resolve("config/portalmod.json"))).getAsJsonObject();
        assertEquals(4, json.size());
        assertEquals(1.0, json.get("teleportWarmupSeconds").getAsDouble());
        assertEquals(2, json.get("maxHomesPerPlayer").getAsInt());
        assertFalse(json.get("playersCanCreateWarps").getAsBoolean());
        assertEquals(-1, json.get("maxWarpsPerPlayer").getAsInt());

        Files.writeString(game.resolve("config/portalmod.json"), " \n");
        Field instance = PortalConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object loaded = instance.get(null);
        // Clearing the cached instance makes get() load the blank file; the old instance goes back
        // in finally so later tests keep the 1.0-second warmup.
        instance.set(null, null);
        try {
            assertEquals(3.0, PortalConfig.get().teleportWarmupSeconds);
        } finally {
            instance.set(null, loaded);
        }
    }

    @Test
    void commandsAreRegisteredWithTheirPermissionLevels() {
        String out = run(start(), "op olga", "olga complete /", "pia complete /");
        // The two lists differ only by delwarp, setspawn and setwarp, which the non-operator pia
        // does not see.
        assertShows(out, "* completions: back defaulthome delhome delwarp home homes sethome setspawn setwarp spawn tp tpa tpaccept tpahere tpcancel tpdeny tptoggle warp warps\n",
                "* completions: back defaulthome delhome home homes sethome spawn tp tpa tpaccept tpahere tpcancel tpdeny tptoggle warp warps\n");
    }

    @Test
    void homeIsSetUsedListedAndDeleted() {
        // tick 20 covers the 1.0-second warmup at 20 ticks a second; the home was set where hal
        // stood, at 0.5 64 0.5.
        String out = run(start(), "hal /sethome base", "hal /tp 10 64 10", "hal /home base", "tick 20", "hal /homes", "hal /delhome base", "hal /home");
        assertShows(out, "[hal] Home 'base' set!", "* hal moved to minecraft:overworld 0.5 64.0 0.5", "[hal] Homes: [base]",
                "[hal] Home 'base' deleted.", "[hal] (failed) You have no homes set. Use /sethome");
    }

    @Test
    void homeRules() {
        // With a cap of 2, mine is refused but FARM succeeds, so it replaces farm rather than
        // adding a third home; once farm is deleted, a bare /home goes to Base's spot at 0.5 64
        // 0.5.
        String out = run(start(), "hedy /sethome Base", "hedy /tp 10 64 10", "hedy /sethome farm", "hedy /sethome mine", "hedy /sethome FARM",
                "hedy /defaulthome nowhere", "hedy /homes", "hedy /defaulthome Farm", "hedy /homes", "hedy /delhome farm", "hedy /homes",
                "hedy /tp 5 64 5", "hedy /home", "tick 20");
        assertShows(out, "(failed) You have reached the maximum number of homes (2).", "[hedy] Home 'FARM' set!",
                "(failed) Home 'nowhere' not found.", "[base]", "[hedy] Default home set to 'Farm'.", "[farm]", "[hedy] Homes: [base]\n",
                "* hedy moved to minecraft:overworld 0.5 64.0 0.5");
    }

    @Test
    void warpIsSetUsedListedAndDeleted() {
        // The non-operator walt may list and use warps, and names match regardless of case: Hub is
        // listed as hub and deleted as HUB.
        String out = run(start(), "op wanda", "wanda /tp 7 64 7", "wanda /setwarp Hub", "walt /warps", "walt /warp hub", "tick 20",
                "wanda /delwarp HUB", "walt /warp hub", "walt /warps");
        assertShows(out, "[wanda] Warp 'Hub' set!", "[walt] Warps: hub", "* walt moved to minecraft:overworld 7.0 64.0 7.0",
                "[wanda] Warp 'HUB' deleted.", "[walt] (failed) Warp 'hub' not found.", "[walt] (failed) No warps configured.");
    }

    @Test
    void warpOwnershipRules() throws IOException {
        Main server = start();
        PortalConfig config = PortalMod.getConfig();
        String refused = run(server, "wes /setwarp mine", "wes /delwarp mine");
        // Limit -1 keeps a trailing empty piece, so pieces minus one counts the matches; both
        // commands are unknown while playersCanCreateWarps is false.
        assertEquals(2, refused.split("\\(syntax error\\) Unknown or incomplete command", -1).length - 1, refused);
        config.playersCanCreateWarps = true;
        config.maxWarpsPerPlayer = 1;
        try {
            // With a cap of 1: second is refused while wes owns mine, MINE replaces his own mine,
            // and opal's hub cannot be taken; after opal overwrites mine, wes owns nothing and
            // second succeeds.
            String out = run(server, "op opal", "wes /setwarp mine", "wes /setwarp second", "wes /setwarp MINE", "opal /setwarp hub",
                    "wes /setwarp hub", "opal /setwarp mine", "wes /setwarp mine", "wes /setwarp second");
            assertShows(out, "[wes] Warp 'mine' set!", "[wes] (failed) You have reached the maximum number of warps per player.",
                    "[wes] Warp 'MINE' set!", "[wes] (failed) Warp 'hub' already exists.", "[wes] (failed) Warp 'mine' already exists.",
                    "[wes] Warp 'second' set!");
            // Only 'second' keeps an owner: the op's warps, and the one an op overwrote, have none.
            String warps = Files.readString(world.resolve("world/data/portalmod/warps.json"));
            // Two pieces mean exactly one "owner" key in the saved file.
            assertEquals(2, warps.split("\"owner\"", -1).length, warps);
        } finally {
            config.playersCanCreateWarps = false;
            config.maxWarpsPerPlayer = -1;
        }
    }

    @Test
    void spawnGoesToTheSharedSpawnUntilAnOpSetsOne() {
        // Before any /setspawn, /spawn from the nether lands at 0.5 64 0.5 in the overworld; after
        // sid's /setspawn, it lands at sid's exact spot, 3 80 3.
        String out = run(start(), "sam /tp the_nether 5 70 5", "sam /spawn", "tick 20", "sam /setspawn", "op sid", "sid /tp 3 80 3",
                "sid /setspawn", "sam /spawn", "tick 20");
        assertShows(out, "* sam moved to minecraft:overworld 0.5 64.0 0.5", "[sam] (syntax error) Unknown or incomplete command",
                "[sid] Spawn set!", "* sam moved to minecraft:overworld 3.0 80.0 3.0");
    }

    @Test
    void requestIsAcceptedWithTheRightPlayerMoved() {
        // /tpa moves the requester rex to rita, while /tpahere moves the target rita to rex.
        String out = run(start(), "rita /tp 20 64 20", "rex /tpa rita", "rita /tpaccept", "tick 20",
                "rex /tp 30 64 30", "rex /tpahere rita", "rita /tpaccept", "tick 20");
        assertShows(out, "[rita] rex wants to teleport to you.\n[rita] [ACCEPT] <click: /tpaccept rex> [DENY] <click: /tpdeny rex>",
                "[rex] rita accepted your teleport request.", "* rex moved to minecraft:overworld 20.0 64.0 20.0",
                "[rita] rex wants you to teleport to them.", "* rita moved to minecraft:overworld 30.0 64.0 30.0");
    }

    @Test
    void requestRules() {
        // A bare /tpaccept takes rob's request, the last one sent; accepting ron moves ron to 60
        // 64 60 and never moves rae to 40; after /tpcancel, rae has nothing to accept.
        String out = run(start(), "rae /tpa rae", "ron /tp 40 64 40", "rae /tp 60 64 60",
                "ron /tpa rae", "ron /tpahere rae", "rob /tpa rae", "rae /tpaccept", "rae /tpaccept ron", "rae /tpdeny ron", "tick 20",
                "rae /tptoggle", "ron /tpa rae", "rae /tptoggle", "ron /tpa rae", "ron /tpahere rae", "ron /tpcancel", "rae /tpaccept");
        assertShows(out, "[rae] (failed) You cannot teleport to yourself.", "* rob moved to minecraft:overworld 60.0 64.0 60.0",
                "* ron moved to minecraft:overworld 60.0 64.0 60.0", "[ron] rae denied your teleport request.",
                "[ron] (failed) That player has teleport requests disabled.", "[ron] Teleport request cancelled.",
                "[rae] (failed) You have no pending teleport requests.");
        assertFalse(out.contains("* rae moved to minecraft:overworld 40.0"), out);
    }

    @Test
    void warmupCompletesAfterItsTicksUnlessThePlayerMoves() {
        Main server = start();
        String waiting = run(server, "wu /sethome", "wu /tp 10 64 10", "wu /home", "tick 19");
        // 19 ticks are one short of the 1.0-second warmup; the particles appear 0.5 above the
        // waiting player's feet.
        assertShows(waiting, "[wu] Teleporting in 1.0 seconds...", "* wu sees 3 minecraft:end_rod particles at 10.0 64.5 10.0");
        assertFalse(waiting.contains("* wu moved to minecraft:overworld 0.5"), waiting);
        assertShows(run(server, "tick 1"), "* wu moved to minecraft:overworld 0.5 64.0 0.5");

        // A 0.4-block step from the starting spot leaves the warmup running; reaching 11 64 10, a
        // block from that spot, cancels it.
        String stayed = run(server, "wu /tp 10 64 10", "wu /home", "tick 5", "wu /tp 10.4 64 10", "tick 1");
        assertFalse(stayed.contains("cancelled"), stayed);
        String moved = run(server, "wu /tp 11 64 10", "tick 20");
        assertShows(moved, "[wu] Teleport cancelled: you moved!");
        assertFalse(moved.contains("* wu moved to minecraft:overworld 0.5"), moved);

        String back = run(server, "wu /back", "tick 19");
        assertFalse(back.contains("Returned to previous location."), back);
        assertShows(run(server, "tick 1"), "[wu] Returned to previous location.");
    }

    @Test
    void backReturnsToTheNewestPlaceTheServerMovedFrom() {
        // The nether /tp is the newest move, so /back returns to 10 64 10, where that move
        // started.
        String out = run(start(), "bea /back", "bea /tp 10 64 10", "bea /tp the_nether 20 64 20", "bea /back", "tick 20");
        assertShows(out, "[bea] (failed) No previous location to return to.", "* bea moved to minecraft:overworld 10.0 64.0 10.0\n[bea] Returned");
    }

    @Test
    void completionOffersHomesAndWarps() {
        // A trailing space leaves an empty last word, so every name is offered; otherwise the
        // partial word is matched as a prefix.
        String out = run(start(), "op tim", "tim /sethome alpha", "tim /sethome beta", "tim /setwarp gamma", "tim complete /home ",
                "tim complete /delhome a", "tim complete /defaulthome b", "tim complete /warp ", "tim complete /delwarp g");
        assertShows(out, "* completions: alpha beta\n* completions: alpha\n* completions: beta\n* completions: gamma\n* completions: gamma\n");
    }

    @Test
    void homesWarpsAndSpawnComeBackAfterRestart() {
        PortalConfig config = PortalMod.getConfig();
        config.playersCanCreateWarps = true;
        try {
            run(start(), "rhea /sethome farm", "rhea /tp 10 64 10", "rhea /sethome base", "rhea /defaulthome base", "rhea /setwarp mine",
                    "op odin", "odin /tp 30 64 30", "odin /setwarp hub", "odin /setspawn");
            // This server reopens the first one's world, so these checks rest on saved data: the
            // default home base, odin's hub, rhea's own mine, and odin's spawn at 30 64 30.
            String out = run(start(), "rhea /home", "tick 20", "rhea /homes", "rhea /setwarp hub", "rhea /setwarp mine", "rhea /spawn", "tick 20");
            assertShows(out, "* rhea moved to minecraft:overworld 10.0 64.0 10.0", "[base]", "[rhea] (failed) Warp 'hub' already exists.",
                    "[rhea] Warp 'mine' set!", "* rhea moved to minecraft:overworld 30.0 64.0 30.0");
        } finally {
            config.playersCanCreateWarps = false;
        }
    }
}
