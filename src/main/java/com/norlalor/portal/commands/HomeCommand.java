/*
 * Registers /home, /sethome, /delhome, /defaulthome and /homes, each working on the calling
 * player's homes in the DataManager, keyed by UUID. Every lookup, store, delete and default choice
 * lowercases the name first, so "Base" and "base" are the same home; the typed spelling appears
 * only in chat replies. Tab completion for /home, /delhome and /defaulthome offers the stored
 * names. /home without a name uses the default home, or else the first stored name, and every trip
 * goes through TeleportHandler with the configured warmup.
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

public class HomeCommand {
    /**
     * The suggestions come from the caller's own home names, so each player sees only their own
     * homes.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_HOMES = (ctx, builder) -> {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Map<String, TeleportLocation> homes = PortalMod.getData().listHomes(player.getUUID());
        for (String name : homes.keySet()) builder.suggest(name);
        return builder.buildFuture();
    };

    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("home")
                .executes(this::homeDefault)
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(SUGGEST_HOMES)
                        .executes(ctx -> home(ctx, StringArgumentType.getString(ctx, "name")))));

        // A bare /sethome stores the home under the name "home".
        dispatcher.register(Commands.literal("sethome")
                .executes(ctx -> setHome(ctx, "home"))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> setHome(ctx, StringArgumentType.getString(ctx, "name")))));

        // /delhome and /defaulthome have no bare form, so a name is always required.
        dispatcher.register(Commands.literal("delhome")
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(SUGGEST_HOMES)
                        .executes(ctx -> delHome(ctx, StringArgumentType.getString(ctx, "name")))));

        dispatcher.register(Commands.literal("defaulthome")
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(SUGGEST_HOMES)
                        .executes(ctx -> setDefaultHome(ctx, StringArgumentType.getString(ctx, "name")))));

        dispatcher.register(Commands.literal("homes")
                .executes(this::listHomes));
    }

    private int homeDefault(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        String def = PortalMod.getData().getDefaultHome(player.getUUID());
        if (def == null) {
            // try to find any home
            var homes = PortalMod.getData().listHomes(player.getUUID());
            // With no default stored, the first key in the iteration order of listHomes' map is
            // used, so that map's ordering decides the choice. An empty map fails with a hint to
            // use /sethome.
            if (homes.isEmpty()) {
                context.getSource().sendFailure(Component.literal("You have no homes set. Use /sethome"));
                return 0;
            } else {
                // pick first
                def = homes.keySet().iterator().next();
            }
        }
        return home(context, def);
    }

    private int home(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // The typed name is lowercased to match the stored key, and a null result means no home
        // has that name.
        TeleportLocation loc = PortalMod.getData().getHomes(player.getUUID()).get(name.toLowerCase());
        if (loc == null) {
            context.getSource().sendFailure(Component.literal("Home '" + name + "' not found."));
            return 0;
        }
        TeleportHandler.teleport(player, loc, PortalMod.getConfig().teleportWarmupSeconds);
        return 1;
    }

    private int setHome(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        PortalConfig config = PortalMod.getConfig();
        // A negative maxHomesPerPlayer turns the limit off. Example with a limit of 3 and homes a,
        // b, c: /sethome a passes because the name already exists, and /sethome d fails because 3
        // >= 3.
        if (config.maxHomesPerPlayer >= 0) {
            var homes = PortalMod.getData().listHomes(player.getUUID());
            int count = homes.size();
            if (!homes.containsKey(name.toLowerCase()) && count >= config.maxHomesPerPlayer) {
                context.getSource().sendFailure(Component.literal("You have reached the maximum number of homes (" + config.maxHomesPerPlayer + ")."));
                return 0;
            }
        }
        PortalMod.getData().setHome(player.getUUID(), name.toLowerCase(), new TeleportLocation(player));
        // The true flag also broadcasts the confirmation to operators, as the vanilla admin
        // commands do.
        context.getSource().sendSuccess(() -> Component.literal("Home '" + name + "' set!"), true);
        return 1;
    }

    private int delHome(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // The boolean from delHome picks the reply: true means a home with that lowercased name
        // was removed.
        if (PortalMod.getData().delHome(player.getUUID(), name.toLowerCase())) {
            context.getSource().sendSuccess(() -> Component.literal("Home '" + name + "' deleted."), true);
            return 1;
        }
        context.getSource().sendFailure(Component.literal("Home '" + name + "' not found."));
        return 0;
    }

    private int setDefaultHome(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        var homes = PortalMod.getData().listHomes(player.getUUID());
        // The default can only be set to a home that exists at this moment.
        if (!homes.containsKey(name.toLowerCase())) {
            context.getSource().sendFailure(Component.literal("Home '" + name + "' not found."));
            return 0;
        }
        PortalMod.getData().setDefaultHome(player.getUUID(), name.toLowerCase());
        context.getSource().sendSuccess(() -> Component.literal("Default home set to '" + name + "'."), true);
        return 1;
    }

    private int listHomes(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        var homes = PortalMod.getData().listHomes(player.getUUID());
        if (homes.isEmpty()) { context.getSource().sendFailure(Component.literal("You have no homes set. Use /sethome")); return 0; }
        String def = PortalMod.getData().getDefaultHome(player.getUUID());
        StringBuilder sb = new StringBuilder();
        sb.append("Homes: ");
        boolean first = true;
        // The default home is shown in brackets. For example, homes base and mine with default
        // mine give "Homes: base, [mine]", in the map's order. A null default never equals a name,
        // so then no brackets appear.
        for (String name : homes.keySet()) {
            if (!first) sb.append(", ");
            first = false;
            if (name.equals(def)) sb.append("[");
            sb.append(name);
            if (name.equals(def)) sb.append("]");
        }
        // The false flag keeps this listing private to the caller.
        context.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }
}
