/*
 * Keeps homes, warps and the server spawn in memory and mirrors each change to JSON files under
 * data/portalmod beneath the given root. Warps and spawn are read once in the constructor; a
 * player's homes file is read the first time any home method touches that UUID, through getHomes,
 * which the other home methods call. Each setter updates the maps and then rewrites the whole
 * affected file at once, so there is no separate save step. Setters and lookups lowercase names on
 * the way in.
 */
package com.norlalor.portal.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DataManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path dataDir;
    private final Path homesDir;
    private final Path warpsFile;
    private final Path spawnFile;
    /**
     * A missing key means that player's file has not been read yet, while an empty map means it
     * was read or did not exist.
     */
    private final Map<UUID, Map<String, TeleportLocation>> homes = new ConcurrentHashMap<>();
    /**
     * Each player's default home name, saved inside that player's homes file.
     */
    private final Map<UUID, String> defaultHome = new ConcurrentHashMap<>();
    private final Map<String, TeleportLocation> warps = new ConcurrentHashMap<>();
    /**
     * Creator of each player-owned warp, keyed like warps; a warp without an entry has no owner.
     */
    private final Map<String, UUID> warpOwners = new ConcurrentHashMap<>();
    /**
     * Null until loaded from spawn.json or set.
     */
    private TeleportLocation spawn;

    public DataManager(Path root) {
        this.dataDir = root.resolve("data/portalmod");
        this.homesDir = dataDir.resolve("homes");
        this.warpsFile = dataDir.resolve("warps.json");
        this.spawnFile = dataDir.resolve("spawn.json");

        try {
            // Creating homesDir also creates dataDir; failure aborts construction because later
            // saves would have nowhere to write.
            Files.createDirectories(homesDir);
        } catch (IOException e) {
            throw new RuntimeException("Failed to create data directory", e);
        }

        loadAll();
    }

    private void loadAll() {
        loadWarps();
        loadSpawn();
    }

    // ---- Homes ----

    public Map<String, TeleportLocation> getHomes(UUID uuid) {
        // After loadHomes, computeIfAbsent supplies an empty map when the player had no file, and
        // caching it stops the file from being checked again.
        Map<String, TeleportLocation> playerHomes = homes.get(uuid);
        if (playerHomes == null) {
            loadHomes(uuid);
            playerHomes = homes.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
        }
        return playerHomes;
    }

    public void setHome(UUID uuid, String name, TeleportLocation loc) {
        Map<String, TeleportLocation> playerHomes = getHomes(uuid);
        // The first home a player sets becomes their default.
        boolean wasEmpty = playerHomes.isEmpty();
        playerHomes.put(name.toLowerCase(), loc);
        if (wasEmpty) {
            defaultHome.put(uuid, name.toLowerCase());
        }
        saveHomes(uuid);
    }

    public boolean delHome(UUID uuid, String name) {
        Map<String, TeleportLocation> playerHomes = getHomes(uuid);
        boolean removed = playerHomes.remove(name.toLowerCase()) != null;
        if (removed) {
            if (name.toLowerCase().equals(defaultHome.get(uuid))) {
                // When the default is deleted, the new default is whichever name the map's
                // iterator yields first, not necessarily the oldest.
                String newDefault = playerHomes.isEmpty() ? null : playerHomes.keySet().iterator().next();
                if (newDefault == null) {
                    defaultHome.remove(uuid);
                } else {
                    defaultHome.put(uuid, newDefault);
                }
            }
            saveHomes(uuid);
        }
        return removed;
    }

    public Map<String, TeleportLocation> listHomes(UUID uuid) {
        // Read-only view over the live map, so later changes still show through it.
        return Collections.unmodifiableMap(getHomes(uuid));
    }

    public String getDefaultHome(UUID uuid) {
        // The default is stored in the player's homes file, so that file is loaded first.
        getHomes(uuid);
        return defaultHome.get(uuid);
    }

    public void setDefaultHome(UUID uuid, String name) {
        // The name is not checked against the player's existing homes.
        defaultHome.put(uuid, name.toLowerCase());
        saveHomes(uuid);
    }

    // ---- Warps ----

    public Map<String, TeleportLocation> getWarps() {
        // Live read-only view that WarpCommand's tab completion and list read directly.
        return Collections.unmodifiableMap(warps);
    }

    public void setWarp(String name, TeleportLocation loc) {
        setWarp(name, loc, null);
    }

    public void setWarp(String name, TeleportLocation loc, UUID owner) {
        String key = name.toLowerCase();
        warps.put(key, loc);
        // A null owner removes any recorded owner, so an operator replacing a player's warp makes
        // it ownerless.
        if (owner != null) {
            warpOwners.put(key, owner);
        } else {
            warpOwners.remove(key);
        }
        saveWarps();
    }

    public UUID getWarpOwner(String name) {
        return warpOwners.get(name.toLowerCase());
    }

    public long countWarpsOwnedBy(UUID owner) {
        // Scans every owner entry, so the cost grows with the number of owned warps.
        return warpOwners.values().stream().filter(owner::equals).count();
    }

    public boolean delWarp(String name) {
        String key = name.toLowerCase();
        boolean removed = warps.remove(key) != null;
        // The owner entry is removed even when no warp existed, but the file is rewritten only
        // when a warp was removed.
        warpOwners.remove(key);
        if (removed) saveWarps();
        return removed;
    }

    public TeleportLocation getWarp(String name) {
        return warps.get(name.toLowerCase());
    }

    // ---- Spawn ----

    public TeleportLocation getSpawn() {
        return spawn;
    }

    public void setSpawn(TeleportLocation loc) {
        this.spawn = loc;
        saveSpawn();
    }

    // ---- Homes JSON I/O ----

    private void loadHomes(UUID uuid) {
        Path file = homesDir.resolve(uuid.toString() + ".json");
        if (!Files.exists(file)) return;

        try {
            String content = Files.readString(file);
            JsonObject json = GSON.fromJson(content, JsonObject.class);
            // An empty file parses to null and leaves no map here; getHomes then supplies an empty
            // one.
            if (json == null) return;

            if (json.has("default")) {
                defaultHome.put(uuid, json.get("default").getAsString());
            }

            Map<String, TeleportLocation> playerHomes = new ConcurrentHashMap<>();
            if (json.has("homes")) {
                JsonArray arr = json.getAsJsonArray("homes");
                for (JsonElement elem : arr) {
                    JsonObject entry = elem.getAsJsonObject();
                    String name = entry.get("name").getAsString();
                    TeleportLocation loc = TeleportLocation.fromJson(entry.get("loc").getAsJsonObject());
                    playerHomes.put(name, loc);
                }
            }
            homes.put(uuid, playerHomes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveHomes(UUID uuid) {
        Path file = homesDir.resolve(uuid.toString() + ".json");
        // getHomes loads the file first if needed, so a save before any read does not write an
        // empty list over homes still on disk.
        Map<String, TeleportLocation> playerHomes = getHomes(uuid);

        JsonObject json = new JsonObject();
        String def = defaultHome.get(uuid);
        if (def != null) {
            json.addProperty("default", def);
        }

        // Homes go out as an array of name and loc objects, with the default as a separate key.
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, TeleportLocation> entry : playerHomes.entrySet()) {
            JsonObject entryObj = new JsonObject();
            entryObj.addProperty("name", entry.getKey());
            entryObj.add("loc", entry.getValue().toJson());
            arr.add(entryObj);
        }
        json.add("homes", arr);

        try {
            Files.writeString(file, GSON.toJson(json));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- Warps JSON I/O ----

    private void loadWarps() {
        if (!Files.exists(warpsFile)) return;

        try {
            String content = Files.readString(warpsFile);
            JsonObject json = GSON.fromJson(content, JsonObject.class);
            if (json == null || !json.has("warps")) return;

            JsonArray arr = json.getAsJsonArray("warps");
            for (JsonElement elem : arr) {
                JsonObject entry = elem.getAsJsonObject();
                String name = entry.get("name").getAsString();
                TeleportLocation loc = TeleportLocation.fromJson(entry.get("loc").getAsJsonObject());
                warps.put(name, loc);
                if (entry.has("owner")) {
                    // saveWarps writes an owner only for owned warps, so a missing key here means
                    // the warp is ownerless.
                    warpOwners.put(name, UUID.fromString(entry.get("owner").getAsString()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveWarps() {
        JsonObject json = new JsonObject();
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, TeleportLocation> entry : warps.entrySet()) {
            JsonObject entryObj = new JsonObject();
            entryObj.addProperty("name", entry.getKey());
            entryObj.add("loc", entry.getValue().toJson());
            UUID owner = warpOwners.get(entry.getKey());
            if (owner != null) {
                entryObj.addProperty("owner", owner.toString());
            }
            arr.add(entryObj);
        }
        json.add("warps", arr);

        try {
            Files.writeString(warpsFile, GSON.toJson(json));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- Spawn JSON I/O ----

    private void loadSpawn() {
        if (!Files.exists(spawnFile)) return;

        try {
            String content = Files.readString(spawnFile);
            JsonObject json = GSON.fromJson(content, JsonObject.class);
            if (json != null) {
                spawn = TeleportLocation.fromJson(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveSpawn() {
        // Without a spawn nothing is written, and any existing file stays as it is.
        if (spawn == null) return;

        try {
            Files.writeString(spawnFile, GSON.toJson(spawn.toJson()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
