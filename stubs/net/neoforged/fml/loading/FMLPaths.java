// Stand-in for FML's FMLPaths, which no registry here serves: the config folder of the game folder.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path configDir;

    /** Set by the loader before any mod is constructed; creates the config folder. */
    public static void loadAbsolutePaths(Path gameDir) {
        configDir = gameDir.resolve("config");
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path get() {
        return configDir;
    }
}
