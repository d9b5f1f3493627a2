/*
 * Registers /back, which takes the caller's stored back location from TeleportHandler and
 * teleports there after the configured warmup. Those locations are recorded by the teleport
 * listener in PortalMod.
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
import net.minecraft.server.level.ServerPlayer;

public class BackCommand {
    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("back")
                .executes(this::teleportBack));
    }

    private int teleportBack(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        TeleportLocation target = TeleportHandler.popBackLocation(player.getUUID());
        // A null here means no location is stored for this UUID. Returning 0 marks the command as
        // unsuccessful.
        if (target == null) {
            context.getSource().sendFailure(Component.literal("No previous location to return to."));
            return 0;
        }

        TeleportHandler.teleport(player, target, PortalMod.getConfig().teleportWarmupSeconds,
                Component.literal("Returned to previous location."));
        return 1;
    }
}
