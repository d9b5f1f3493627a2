/*
 * Runs delayed teleports and keeps a per-player history of earlier positions, both in static maps
 * keyed by player UUID. teleport() first pushes the player's current position onto their back
 * stack, then either moves them at once or records a pending entry with a completion tick. tick()
 * must be called once per server tick: it drops entries for players who left, cancels those who
 * moved, completes due ones and shows particles for the rest. popBackLocation() returns positions
 * newest first.
 */
package com.norlalor.portal.handler;

import com.norlalor.portal.storage.TeleportLocation;

import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class TeleportHandler {

    private static final Map<UUID, PendingTeleport> pending = new ConcurrentHashMap<>();
    private static final Map<UUID, Deque<TeleportLocation>> backLocations = new ConcurrentHashMap<>();
    /**
     * Cap on remembered positions per player; pushing a 31st drops the oldest.
     */
    private static final int MAX_BACK_DEPTH = 30;

    public static void saveBackLocation(ServerPlayer player) {
        TeleportLocation loc = new TeleportLocation(player);
        // The newest location sits at the front, so addFirst and removeFirst make the deque a
        // stack.
        Deque<TeleportLocation> stack = backLocations.computeIfAbsent(player.getUUID(), k -> new ConcurrentLinkedDeque<>());
        stack.addFirst(loc);
        if (stack.size() > MAX_BACK_DEPTH) {
            stack.removeLast();
        }
    }

    public static TeleportLocation popBackLocation(UUID uuid) {
        Deque<TeleportLocation> stack = backLocations.get(uuid);
        if (stack == null || stack.isEmpty()) return null;
        return stack.removeFirst();
    }

    public static boolean hasBackLocation(UUID uuid) {
        Deque<TeleportLocation> stack = backLocations.get(uuid);
        return stack != null && !stack.isEmpty();
    }

    public static void clearBackLocations(UUID uuid) {
        backLocations.remove(uuid);
    }

    public static void teleport(ServerPlayer player, TeleportLocation target, double warmupSeconds) {
        teleport(player, target, warmupSeconds, null);
    }

    public static void teleport(ServerPlayer player, TeleportLocation target, double warmupSeconds, Component successMessage) {
        // The position is recorded before the warmup starts, so it stays on the stack even if the
        // teleport is later cancelled.
        saveBackLocation(player);

        // Seconds become 20 ticks each, rounded up: 3.0 gives 60 ticks, 0.01 gives 1, and a
        // negative warmup is clamped to 0 and teleports immediately.
        int ticks = (int) Math.ceil(Math.max(0, warmupSeconds) * 20);
        if (ticks == 0) {
            target.teleport(player);
            if (successMessage != null) {
                player.sendSystemMessage(successMessage);
            }
            return;
        }

        int completionTick = player.serverLevel().getServer().getTickCount() + ticks;
        // put replaces any teleport already pending for this player, so only the latest request
        // runs.
        pending.put(player.getUUID(), new PendingTeleport(player.position(), completionTick, target, successMessage));

        String seconds = String.format("%.1f", warmupSeconds);
        player.sendSystemMessage(Component.literal("Teleporting in " + seconds + " seconds..."));
    }

    public static boolean hasPending(UUID uuid) {
        return pending.containsKey(uuid);
    }

    public static void cancel(UUID uuid) {
        pending.remove(uuid);
    }

    public static void tick(MinecraftServer server) {
        if (pending.isEmpty()) return;

        Iterator<Map.Entry<UUID, PendingTeleport>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PendingTeleport> entry = it.next();
            UUID uuid = entry.getKey();
            PendingTeleport pt = entry.getValue();

            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null) {
                it.remove();
                continue;
            }

            Vec3 currentPos = player.position();
            // The squared limit 0.25 allows up to 0.5 blocks of drift from the start position,
            // measured over all three axes.
            if (currentPos.distanceToSqr(pt.startPos) > 0.25) {
                player.sendSystemMessage(Component.literal("Teleport cancelled: you moved!"));
                it.remove();
                continue;
            }

            // Compares against the server tick counter, so the teleport fires on the first tick at
            // or after completionTick.
            int remaining = pt.completionTick - server.getTickCount();
            if (remaining <= 0) {
                pt.target.teleport(player);
                if (pt.successMessage != null) {
                    player.sendSystemMessage(pt.successMessage);
                }
                it.remove();
            } else {
                ServerLevel level = player.serverLevel();
                // While waiting, particles at the player's mid-body are sent to that player each
                // tick.
                level.sendParticles(player, ParticleTypes.END_ROD, false, player.getX(), player.getY() + 0.5, player.getZ(),
                        3, 0.4, 0.6, 0.4, 0.02);
            }
        }
    }

    private record PendingTeleport(Vec3 startPos, int completionTick, TeleportLocation target, Component successMessage) {}
}
