// Stand-in for the Fabric loader's FabricLoader: the game folder and the config folder inside it.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    /** System property that names another game folder than the working directory. */
    public static final String GAME_DIR_PROPERTY = "game.dir";
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty(GAME_DIR_PROPERTY, "")).toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
