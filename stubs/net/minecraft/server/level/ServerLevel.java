// Stand-in for Minecraft's ServerLevel, which no registry here serves: a level of the server, with
// the world's shared spawn. It prints a line for each burst of particles sent to a player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final BlockPos sharedSpawnPos;
    private final float sharedSpawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, BlockPos sharedSpawnPos, float sharedSpawnAngle) {
        super(dimension);
        this.server = server;
        this.sharedSpawnPos = sharedSpawnPos;
        this.sharedSpawnAngle = sharedSpawnAngle;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    public void sendParticles(ServerPlayer player, String type, boolean longDistance, double x, double y, double z,
                              int count, double xDist, double yDist, double zDist, double speed) {
        System.out.println("* " + player.getName().getString() + " sees " + count + " " + type + " particles at " + x + " " + y + " " + z);
    }
}
