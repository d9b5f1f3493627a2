/*
 * Handles player-to-player teleport requests, held only in static in-memory maps and so lost when
 * the server stops. sendTpa appends a request to the target's list, keyed by the target's UUID. It
 * then sends the target clickable buttons that run /tpaccept or /tpdeny with the sender's name.
 * acceptTpa and denyTpa pick a request from the caller's list, by sender name or else the newest,
 * act on it and remove it. tpcancel strips the caller's outgoing requests from every list, and
 * tptoggle flips a per-player opt-out that sendTpa checks.
 */
package com.norlalor.portal.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.norlalor.portal.PortalMod;
import com.norlalor.portal.handler.TeleportHandler;
import com.norlalor.portal.storage.TeleportLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public class TpaCommand {
    /**
     * Each value is a synchronized list inside a concurrent map. A list stays in the map even
     * after its last request is removed.
     */
    private static final Map<UUID, List<TpaRequest>> requests = new ConcurrentHashMap<>();
    /**
     * A missing entry counts as enabled, and only toggleTpa writes here.
     */
    private static final Map<UUID, Boolean> tpaToggle = new ConcurrentHashMap<>();

    /**
     * here = true means the target travels to the sender. The timestamp is epoch milliseconds and
     * drives the two-minute expiry in cleanExpired.
     */
    private record TpaRequest(UUID from, UUID to, boolean here, long timestamp) {}

    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpa")
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> sendTpa(ctx, false))));

        dispatcher.register(Commands.literal("tpahere")
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> sendTpa(ctx, true))));

        // The name argument is a plain word, not an entity selector, so it matches the sender's
        // name as text, ignoring case. This is what the buttons' command text relies on.
        dispatcher.register(Commands.literal("tpaccept")
                .executes(ctx -> acceptTpa(ctx, null))
                .then(Commands.argument("player", StringArgumentType.word())
                        .executes(ctx -> acceptTpa(ctx, StringArgumentType.getString(ctx, "player")))));

        dispatcher.register(Commands.literal("tpdeny")
                .executes(ctx -> denyTpa(ctx, null))
                .then(Commands.argument("player", StringArgumentType.word())
                        .executes(ctx -> denyTpa(ctx, StringArgumentType.getString(ctx, "player")))));

        dispatcher.register(Commands.literal("tpcancel")
                .executes(this::cancelTpa));

        dispatcher.register(Commands.literal("tptoggle")
                .executes(this::toggleTpa));
    }

    private int sendTpa(CommandContext<CommandSourceStack> context, boolean here) throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(context, "player");

        // Sending a request to yourself is rejected before any request is stored.
        if (sender.equals(target)) {
            context.getSource().sendFailure(Component.literal("You cannot teleport to yourself."));
            return 0;
        }

        // check toggle
        if (!tpaToggle.getOrDefault(target.getUUID(), true)) {
            context.getSource().sendFailure(Component.literal("That player has teleport requests disabled."));
            return 0;
        }

        // Requests are never merged: /tpa sent twice to the same player adds two entries, and a
        // bare /tpaccept picks the newer one.
        TpaRequest req = new TpaRequest(sender.getUUID(), target.getUUID(), here, System.currentTimeMillis());
        requests.computeIfAbsent(target.getUUID(), k -> Collections.synchronizedList(new ArrayList<>())).add(req);

        MutableComponent acceptBtn = Component.literal("[ACCEPT]").withStyle(style -> style
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept " + sender.getName().getString()))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to accept"))));
        MutableComponent denyBtn = Component.literal("[DENY]").withStyle(style -> style
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny " + sender.getName().getString()))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to deny"))));

        // The two branches differ only in how the target's message is worded; the sender gets the
        // same confirmation.
        if (here) {
            target.sendSystemMessage(Component.literal(sender.getName().getString() + " wants you to teleport to them.\n").append(acceptBtn).append(" ").append(denyBtn));
            context.getSource().sendSuccess(() -> Component.literal("Request sent to " + target.getName().getString() + "."), true);
        } else {
            target.sendSystemMessage(Component.literal(sender.getName().getString() + " wants to teleport to you.\n").append(acceptBtn).append(" ").append(denyBtn));
            context.getSource().sendSuccess(() -> Component.literal("Request sent to " + target.getName().getString() + "."), true);
        }

        return 1;
    }

    private int acceptTpa(CommandContext<CommandSourceStack> context, String playerName) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        List<TpaRequest> reqs = requests.get(player.getUUID());
        // Expired requests are pruned only here, before a request is chosen. denyTpa does not
        // prune, so it can still pick a request older than two minutes.
        if (reqs != null) cleanExpired(reqs);
        if (reqs == null || reqs.isEmpty()) {
            context.getSource().sendFailure(Component.literal("You have no pending teleport requests."));
            return 0;
        }

        // find request either by name or the most recent
        TpaRequest req = null;
        if (playerName != null) {
            // Matching goes through the online player list, so a request from an offline sender
            // cannot be picked by name. When one sender has several requests, findFirst returns
            // the oldest, since add appends.
            req = reqs.stream().filter(r -> {
                ServerPlayer from = context.getSource().getServer().getPlayerList().getPlayer(r.from);
                return from != null && from.getName().getString().equalsIgnoreCase(playerName);
            }).findFirst().orElse(null);
            if (req == null) {
                context.getSource().sendFailure(Component.literal("No request from '" + playerName + "'."));
                return 0;
            }
        } else {
            // With no name, the last element is used, which is the most recently added request
            // that has not expired.
            req = reqs.get(reqs.size() - 1);
        }

        ServerPlayer fromPlayer = context.getSource().getServer().getPlayerList().getPlayer(req.from);
        if (fromPlayer == null) {
            context.getSource().sendFailure(Component.literal("That player is no longer online."));
            // Dropping the offline sender's request lets the next bare /tpaccept fall through to
            // the next-newest request.
            reqs.remove(req);
            return 0;
        }

        // perform teleport: if request.here is true -> target moves to sender; else sender moves to target
        double warmup = PortalMod.getConfig().teleportWarmupSeconds;
        // The destination is read when the request is accepted, from the current position of the
        // player being travelled to.
        if (req.here) {
            TeleportLocation loc = new TeleportLocation(fromPlayer);
            TeleportHandler.teleport(player, loc, warmup);
        } else {
            TeleportLocation loc = new TeleportLocation(player);
            TeleportHandler.teleport(fromPlayer, loc, warmup);
        }

        context.getSource().sendSuccess(() -> Component.literal("Teleport accepted."), true);
        fromPlayer.sendSystemMessage(Component.literal(player.getName().getString() + " accepted your teleport request."));
        // The request is removed only after the teleport has been handed to TeleportHandler and
        // both players have been told.
        reqs.remove(req);
        return 1;
    }

    private int denyTpa(CommandContext<CommandSourceStack> context, String playerName) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        List<TpaRequest> reqs = requests.get(player.getUUID());
        if (reqs == null || reqs.isEmpty()) { context.getSource().sendFailure(Component.literal("You have no pending teleport requests.")); return 0; }
        TpaRequest req = null;
        if (playerName != null) {
            req = reqs.stream().filter(r -> {
                ServerPlayer from = context.getSource().getServer().getPlayerList().getPlayer(r.from);
                return from != null && from.getName().getString().equalsIgnoreCase(playerName);
            }).findFirst().orElse(null);
        } else {
            req = reqs.isEmpty() ? null : reqs.get(reqs.size() - 1);
        }
        if (req == null) { context.getSource().sendFailure(Component.literal("No request to deny.")); return 0; }
        ServerPlayer fromPlayer = context.getSource().getServer().getPlayerList().getPlayer(req.from);
        // The sender is told only if they are online, but the request is removed either way.
        if (fromPlayer != null) fromPlayer.sendSystemMessage(Component.literal(player.getName().getString() + " denied your teleport request."));
        context.getSource().sendSuccess(() -> Component.literal("Teleport request denied."), true);
        reqs.remove(req);
        return 1;
    }

    private int cancelTpa(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // remove any requests from this player
        boolean removed = false;
        // Requests are indexed by target rather than sender, so every list is scanned. The |=
        // makes a removal from any list count as success.
        for (var entry : requests.entrySet()) {
            removed |= entry.getValue().removeIf(r -> r.from.equals(player.getUUID()));
        }
        if (removed) {
            context.getSource().sendSuccess(() -> Component.literal("Teleport request cancelled."), true);
            return 1;
        }
        context.getSource().sendFailure(Component.literal("You have no pending outgoing requests."));
        return 0;
    }

    private int toggleTpa(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // An absent entry means enabled, so the first /tptoggle turns requests off. The reply
        // states the new state, which is the opposite of cur.
        boolean cur = tpaToggle.getOrDefault(player.getUUID(), true);
        tpaToggle.put(player.getUUID(), !cur);
        if (cur) context.getSource().sendSuccess(() -> Component.literal("Teleport requests disabled."), false);
        else context.getSource().sendSuccess(() -> Component.literal("Teleport requests enabled."), false);
        return 1;
    }

    // cleanup old requests older than 2 minutes lazily
    private void cleanExpired(List<TpaRequest> reqs) {
        // The limit is 2 * 60 * 1000 = 120000 ms: a request sent at t=0 still survives at 120000
        // ms and is removed at 120001 ms.
        reqs.removeIf(r -> System.currentTimeMillis() - r.timestamp > 2 * 60 * 1000L);
    }
}
