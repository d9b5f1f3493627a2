// Stand-in for Minecraft's LevelResource, which no registry here serves: a path in the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
