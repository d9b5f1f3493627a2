// Stand-in for Minecraft's ServerPlayer, which no registry here serves: a player with a name, a
// UUID, a level, a place and a facing. It prints each message it receives as "[NAME] text", and a
// line whenever it is moved.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer {
    private final UUID uuid;
    private final Component name;
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    /** Joins at the centre of the level's shared spawn block. */
    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        this.uuid = uuid;
        this.name = Component.literal(name);
        this.level = level;
        this.x = level.getSharedSpawnPos().getX() + 0.5;
        this.y = level.getSharedSpawnPos().getY();
        this.z = level.getSharedSpawnPos().getZ() + 0.5;
        this.yRot = level.getSharedSpawnAngle();
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return name;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public boolean hasPermissions(int permissionLevel) {
        return (level.getServer().getPlayerList().isOp(name.getString()) ? 2 : 0) >= permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    public void sendSystemMessage(Component message) {
        String prefix = "[" + name.getString() + "] ";
        System.out.println(prefix + message.toString().replace("\n", "\n" + prefix));
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        System.out.println("* " + name.getString() + " moved to " + level.dimension().location() + " " + x + " " + y + " " + z);
    }
}
