/*
 * Records a position in a dimension with its yaw and pitch, taken either from where a player
 * stands or from saved JSON, and moves players back to it. toJson and fromJson use the same six
 * keys. The dimension is written as its resource location string and rebuilt as a key in the
 * dimension registry. teleport looks the level up on the server each time it is called.
 */
package com.norlalor.portal.storage;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * A place to teleport to: dimension, position and facing. Homes, warps, spawn and /back store it.
 */
public class TeleportLocation {
    private final ResourceKey<Level> dimension;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    /**
     * Where the player stands now, and the way they face.
     */
    public TeleportLocation(ServerPlayer player) {
        // getYRot gives the yaw and getXRot gives the pitch, matching the constructor's argument
        // order.
        this(player.level().dimension(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    public TeleportLocation(ResourceKey<Level> dimension, double x, double y, double z, float yaw, float pitch) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("dimension", dimension.location().toString());
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("z", z);
        json.addProperty("yaw", yaw);
        json.addProperty("pitch", pitch);
        return json;
    }

    public static TeleportLocation fromJson(JsonObject json) {
        // If any key is missing, json.get returns null and the getAs call that follows throws.
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(json.get("dimension").getAsString()));
        return new TeleportLocation(dimension, json.get("x").getAsDouble(), json.get("y").getAsDouble(), json.get("z").getAsDouble(),
                json.get("yaw").getAsFloat(), json.get("pitch").getAsFloat());
    }

    /**
     * Moves the player into this dimension's level, at this place and facing.
     */
    public void teleport(ServerPlayer player) {
        // Only the key is stored, so the level is found on the player's server each time.
        player.teleportTo(player.serverLevel().getServer().getLevel(dimension), x, y, z, yaw, pitch);
    }
}
