/*
 * Registers /spawn for every player and /setspawn for sources with permission level 2. /setspawn
 * stores the caller's location as the shared spawn in the DataManager. /spawn teleports there with
 * the configured warmup. When nothing is stored, /spawn uses the overworld's world spawn instead.
 */
package com.norlalor.portal.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.norlalor.portal.PortalMod;
import com.norlalor.portal.handler.TeleportHandler;
import com.norlalor.portal.storage.TeleportLocation;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class SpawnCommand {
    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("spawn")
                .executes(this::teleportSpawn));
        // The requires filter also hides /setspawn from the command tree of players below level 2,
        // so they get no completion for it.
        dispatcher.register(Commands.literal("setspawn")
                .requires(s -> s.hasPermission(2))
                .executes(this::setSpawn));
    }

    private int teleportSpawn(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        TeleportLocation spawn = PortalMod.getData().getSpawn();
        // Without a stored spawn it builds a target from the overworld, the level the shared spawn
        // belongs to. It uses that level's dimension together with getSharedSpawnPos and getSharedSpawnAngle.
        if (spawn == null) {
            // default server spawn
            ServerLevel level = player.serverLevel().getServer().overworld();
            // The +0.5 centres the player on the spawn block: block (10, 64, -5) becomes (10.5,
            // 64, -4.5), and Y stays at the block's base. This fallback is built on each call and
            // never stored, so later changes to the world spawn are followed.
            spawn = new TeleportLocation(level.dimension(), level.getSharedSpawnPos().getX() + 0.5, level.getSharedSpawnPos().getY(), level.getSharedSpawnPos().getZ() + 0.5, level.getSharedSpawnAngle(), 0f);
        }
        TeleportHandler.teleport(player, spawn, PortalMod.getConfig().teleportWarmupSeconds);
        return 1;
    }

    private int setSpawn(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // No dimension check is made, so the stored spawn can be in any dimension the caller is
        // in.
        PortalMod.getData().setSpawn(new TeleportLocation(player));
        context.getSource().sendSuccess(() -> Component.literal("Spawn set!"), true);
        return 1;
    }
}
