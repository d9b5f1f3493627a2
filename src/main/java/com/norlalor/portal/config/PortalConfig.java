/*
 * Holds the mod's tunable settings as public fields and keeps one shared instance, loaded lazily
 * from portalmod.json in the loader's config directory on the first get(). Later get() calls
 * return that cached object without rereading the file. save() writes the current field values
 * back to the same file as pretty-printed JSON.
 */
package com.norlalor.portal.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public class PortalConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("portalmod.json");
    private static PortalConfig instance;

    /**
     * Warmup in seconds; TeleportHandler turns it into ticks, and zero or less teleports at once.
     */
    public double teleportWarmupSeconds = 3.0;
    public int maxHomesPerPlayer = -1;
    public boolean playersCanCreateWarps = false;
    /**
     * WarpCommand applies the limit only when this is zero or more.
     */
    public int maxWarpsPerPlayer = -1; // negative = unlimited

    public static PortalConfig get() {
        // The first call reads the file and every later call reuses that object, so changes made
        // to the fields are seen by all callers.
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /**
     * Every key is optional, and a missing key keeps the field's default, so a partial file works.
     * A missing or empty file or an IOException gives all defaults. Nothing is written here.
     */
    private static PortalConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String content = Files.readString(CONFIG_PATH);
                JsonObject json = GSON.fromJson(content, JsonObject.class);
                if (json == null) json = new JsonObject();
                PortalConfig config = new PortalConfig();
                if (json.has("teleportWarmupSeconds")) config.teleportWarmupSeconds = json.get("teleportWarmupSeconds").getAsDouble();
                if (json.has("maxHomesPerPlayer")) config.maxHomesPerPlayer = json.get("maxHomesPerPlayer").getAsInt();
                if (json.has("playersCanCreateWarps")) config.playersCanCreateWarps = json.get("playersCanCreateWarps").getAsBoolean();
                if (json.has("maxWarpsPerPlayer")) config.maxWarpsPerPlayer = json.get("maxWarpsPerPlayer").getAsInt();
                return config;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new PortalConfig();
    }

    /**
     * Writes all four keys, including ones still at their defaults, so after a save the file lists
     * every setting. A write failure is printed and otherwise ignored.
     */
    public void save() {
        JsonObject json = new JsonObject();
        json.addProperty("teleportWarmupSeconds", this.teleportWarmupSeconds);
        json.addProperty("maxHomesPerPlayer", this.maxHomesPerPlayer);
        json.addProperty("playersCanCreateWarps", this.playersCanCreateWarps);
        json.addProperty("maxWarpsPerPlayer", this.maxWarpsPerPlayer);
        try {
            Files.writeString(CONFIG_PATH, GSON.toJson(json));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
