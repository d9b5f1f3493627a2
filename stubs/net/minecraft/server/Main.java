// Stand-in for Minecraft's dedicated server and its console, which no registry here serves. It does
// the host's part and no more: it constructs the mod once as the loader does, builds the server on
// <game dir>/world, registers its own /tp, posts RegisterCommandsEvent and ServerStartedEvent, then
// reads lines from standard input until it ends:
//   op NAME                          NAME gets permission level 2
//   NAME /command args               runs the command as player NAME (who joins on first use)
//   NAME complete /partial command   prints the tab completions
//   tick N                           runs N server ticks
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.norlalor.portal.PortalMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public class Main {
    private static final ArgumentType<Double> NUMBER = word -> {
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number: " + word);
        }
    };
    private static final ArgumentType<ResourceKey<Level>> DIMENSION = word -> ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(word));
    private static boolean modLoaded;

    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static void main(String[] args) throws IOException {
        Main main = new Main(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            main.handle(line);
        }
    }

    public Main(Path gameDir) {
        if (!modLoaded) {
            FMLPaths.loadAbsolutePaths(gameDir);
            new PortalMod();
            modLoaded = true;
        }
        server = new MinecraftServer(gameDir.resolve("world"));
        // /tp [dimension] x y z
        dispatcher.register(Commands.literal("tp")
                .then(position(ctx -> ctx.getSource().getPlayerOrException().serverLevel()))
                .then(Commands.argument("dimension", DIMENSION)
                        .then(position(ctx -> server.getLevel(ctx.getArgument("dimension", ResourceKey.class))))));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    private RequiredArgumentBuilder<CommandSourceStack, Double> position(Function<CommandContext<CommandSourceStack>, ServerLevel> level) {
        return Commands.argument("x", NUMBER).then(Commands.argument("y", NUMBER).then(Commands.argument("z", NUMBER).executes(ctx -> {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            ServerLevel target = level.apply(ctx);
            if (target == null) throw new CommandSyntaxException("Unknown dimension");
            NeoForge.EVENT_BUS.post(new EntityTeleportEvent(player));
            player.teleportTo(target, ctx.getArgument("x", Double.class), ctx.getArgument("y", Double.class), ctx.getArgument("z", Double.class),
                    player.getYRot(), player.getXRot());
            return 1;
        })));
    }

    public void handle(String line) {
        String[] parts = line.split(" ", 2);
        if (parts.length < 2) return;
        if (parts[0].equals("op")) {
            server.getPlayerList().op(parts[1]);
        } else if (parts[0].equals("tick")) {
            for (int i = Integer.parseInt(parts[1]); i > 0; i--) server.tickServer();
        } else if (parts[1].startsWith("complete /")) {
            CommandSourceStack source = player(parts[0]).createCommandSourceStack();
            System.out.println("* completions: " + String.join(" ", dispatcher.getCompletionSuggestions(parts[1].substring(10), source).join().getList()));
        } else if (parts[1].startsWith("/")) {
            ServerPlayer player = player(parts[0]);
            try {
                dispatcher.execute(parts[1].substring(1), player.createCommandSourceStack());
            } catch (CommandSyntaxException e) {
                player.sendSystemMessage(Component.literal("(syntax error) " + e.getMessage()));
            }
        } else {
            System.out.println("? not understood: " + line);
        }
    }

    /** The online player of that name; a new name joins at the world spawn, with a UUID derived from the name. */
    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            player = new ServerPlayer(server.overworld(), uuid, name);
            server.getPlayerList().placeNewPlayer(player);
        }
        return player;
    }
}
