/*
 * Connects the teleport commands, saved data and per-tick teleport work to the NeoForge event bus.
 * The constructor loads the config and saves it, then registers this instance so the annotated
 * handlers receive events. Commands are added when the dispatcher is built. The DataManager is
 * created from the world folder once the server has started. Each post-tick hands the server to
 * TeleportHandler, and player teleports record a back location. getData and getConfig give the
 * command classes the shared static state, and getData returns null until a server has started.
 */
package com.norlalor.portal;

import com.mojang.brigadier.CommandDispatcher;
import com.norlalor.portal.commands.BackCommand;
import com.norlalor.portal.commands.HomeCommand;
import com.norlalor.portal.commands.SpawnCommand;
import com.norlalor.portal.commands.TpaCommand;
import com.norlalor.portal.commands.WarpCommand;
import com.norlalor.portal.config.PortalConfig;
import com.norlalor.portal.handler.TeleportHandler;
import com.norlalor.portal.storage.DataManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod("blinkteleport")
public class PortalMod {
    /**
     * Only onServerStarted assigns this, using the world folder of the server that most recently
     * started.
     */
    private static DataManager dataManager;
    private static PortalConfig config;



    public static DataManager getData() {
        return dataManager;
    }

    public static PortalConfig getConfig() {
        return config;
    }

    public PortalMod() {
        config = PortalConfig.get();
        config.save();

        // The instance itself is registered because the @SubscribeEvent handlers are instance
        // methods, not static ones.
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onCommandsRegister(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        new HomeCommand().register(dispatcher);
        new TpaCommand().register(dispatcher);
        new SpawnCommand().register(dispatcher);
        new WarpCommand().register(dispatcher);
        new BackCommand().register(dispatcher);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // LevelResource.ROOT resolves to the save's root folder, so stored homes, warps and spawn
        // belong to that world.
        dataManager = new DataManager(server.getWorldPath(LevelResource.ROOT));
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // The Post phase fires once per server tick, after the server's own tick work, so
        // TeleportHandler.tick runs at the tick rate.
        TeleportHandler.tick(event.getServer());
    }

    @SubscribeEvent
    public void onEntityTeleport(EntityTeleportEvent event) {
        // Other entities also raise this event, and they are ignored here.
        if (event.getEntity() instanceof ServerPlayer player) {
            // record back location whenever a player teleports
            TeleportHandler.saveBackLocation(player);
        }
    }
}
