// Stand-in for Minecraft's CommandSourceStack, which no registry here serves: a player running a command.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() {
        return player;
    }

    public MinecraftServer getServer() {
        return player.serverLevel().getServer();
    }

    public boolean hasPermission(int level) {
        return player.hasPermissions(level);
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        player.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // Marks a failure with a "(failed) " prefix; Minecraft instead styles the message red.
        player.sendSystemMessage(Component.literal("(failed) ").append(message));
    }
}
