/*
 * Registers the /setwarp, /warp, /delwarp and /warps commands and sends each to a handler that
 * reads or changes the shared warp store from PortalMod.getData(). Names are lowercased before
 * every store lookup, so "Spawn" and "spawn" address one warp, while messages echo the name as
 * typed. A warp created by a non-operator records that player as owner, and the owner count feeds
 * the per-player limit from PortalConfig. Teleporting is handed to TeleportHandler with the
 * configured warmup rather than done here.
 */
package com.norlalor.portal.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.norlalor.portal.PortalMod;
import com.norlalor.portal.config.PortalConfig;
import com.norlalor.portal.handler.TeleportHandler;
import com.norlalor.portal.storage.TeleportLocation;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class WarpCommand {

    /**
     * Offers every stored warp name as a tab completion, read from the store on each request so
     * new or deleted warps show at once.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_WARPS = (ctx, builder) -> {
        Map<String, TeleportLocation> warps = PortalMod.getData().getWarps();
        for (String name : warps.keySet()) {
            builder.suggest(name);
        }
        return builder.buildFuture();
    };

    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Operators at level 2 can always use /setwarp; other players can use it only while
        // playersCanCreateWarps is on. The word() argument takes a single token without spaces.
        dispatcher.register(Commands.literal("setwarp")
                .requires(s -> s.hasPermission(2) || PortalMod.getConfig().playersCanCreateWarps)
                .then(Commands.argument("name", StringArgumentType.word())
                .executes(ctx -> setWarp(ctx, StringArgumentType.getString(ctx, "name")))));

        // /warp has no permission check, so any player can teleport to any existing warp.
        dispatcher.register(Commands.literal("warp")
                .then(Commands.argument("name", StringArgumentType.word())
                .suggests(SUGGEST_WARPS)
                .executes(ctx -> teleportWarp(ctx, StringArgumentType.getString(ctx, "name")))));

        // Deleting needs permission level 2 whoever owns the warp.
        dispatcher.register(Commands.literal("delwarp")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("name", StringArgumentType.word())
                .suggests(SUGGEST_WARPS)
                .executes(ctx -> delWarp(ctx, StringArgumentType.getString(ctx, "name")))));

        dispatcher.register(Commands.literal("warps")
                .executes(this::listWarps));
    }

    private int setWarp(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        PortalConfig config = PortalMod.getConfig();

        String key = name.toLowerCase();
        // Operators skip both the ownership and the limit checks and store the warp with no owner.
        boolean isOp = player.hasPermissions(2);

        // Check warp ownership and per-player warp limit for non-OP players
        if (!isOp) {
            // A non-operator may overwrite an existing warp only if they are its recorded owner,
            // so an ownerless warp such as one set by an operator cannot be replaced by them.
            // Replacing one's own warp is not checked against the limit.
            if (PortalMod.getData().getWarp(key) != null) {
                if (!player.getUUID().equals(PortalMod.getData().getWarpOwner(key))) {
                    context.getSource().sendFailure(Component.literal("Warp '" + name + "' already exists."));
                    return 0;
                }
            } else if (config.playersCanCreateWarps && config.maxWarpsPerPlayer >= 0) {
                long count = PortalMod.getData().countWarpsOwnedBy(player.getUUID());
                if (count >= config.maxWarpsPerPlayer) {
                    context.getSource().sendFailure(Component.literal("You have reached the maximum number of warps per player."));
                    return 0;
                }
            }
        }

        // Passing null when an operator overwrites a player's warp clears the old owner, so it no
        // longer counts toward that player's limit.
        PortalMod.getData().setWarp(key, new TeleportLocation(player), isOp ? null : player.getUUID());
        context.getSource().sendSuccess(() -> Component.literal("Warp '" + name + "' set!"), true);
        return 1;
    }

    private int teleportWarp(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        TeleportLocation loc = PortalMod.getData().getWarp(name.toLowerCase());
        if (loc == null) {
            context.getSource().sendFailure(Component.literal("Warp '" + name + "' not found."));
            return 0;
        }

        // Returns 1 once the teleport is scheduled; the warmup, and cancellation if the player
        // moves, happen later in TeleportHandler.tick.
        TeleportHandler.teleport(player, loc, PortalMod.getConfig().teleportWarmupSeconds);
        return 1;
    }

    private int delWarp(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        if (PortalMod.getData().delWarp(name.toLowerCase())) {
            context.getSource().sendSuccess(() -> Component.literal("Warp '" + name + "' deleted."), true);
            return 1;
        } else {
            context.getSource().sendFailure(Component.literal("Warp '" + name + "' not found."));
            return 0;
        }
    }

    private int listWarps(CommandContext<CommandSourceStack> context) {
        Map<String, TeleportLocation> warps = PortalMod.getData().getWarps();
        if (warps.isEmpty()) {
            context.getSource().sendFailure(Component.literal("No warps configured."));
            return 0;
        }

        StringBuilder sb = new StringBuilder("Warps: ");
        // Names appear in the map's iteration order, which is not sorted.
        sb.append(String.join(", ", warps.keySet()));
        context.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }
}
