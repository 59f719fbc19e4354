// Stand-in for the Fabric loader's and the game's part: loads every fabric.mod.json on the classpath,
// runs its entry points, opens a GLFW window when a display is set, joins a singleplayer world, then
// runs 20 ticks a second, draws the HUD and the open screen, and takes the player's input as lines.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.lwjgl.glfw.GLFW;

public final class Launcher {
    public static final String PLAYER_NAME = "Player";

    private final Minecraft minecraft = Minecraft.getInstance();
    private final PrintStream out;
    private final List<ModMenuApi> modMenuEntrypoints = new ArrayList<>();
    private long window;
    private IntegratedServer server;
    private ServerPlayer serverPlayer;
    private DamageSource announcedDeath;
    private String printedFrame = "";
    private long ticks;
    private boolean running = true;

    public Launcher(PrintStream out) {
        this.out = out;
    }

    /** Reads every fabric.mod.json and runs the main entry points, then the client ones, as the loader does. */
    public void load() throws Exception {
        List<JsonObject> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStream in = url.openStream()) {
                JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                out.println("Loading mod " + mod.get("id").getAsString());
                entrypoints.add(mod.getAsJsonObject("entrypoints"));
            }
        }
        for (JsonObject e : entrypoints) for (Object o : create(e, "main")) ((ModInitializer) o).onInitialize();
        for (JsonObject e : entrypoints) for (Object o : create(e, "client")) ((ClientModInitializer) o).onInitializeClient();
        for (JsonObject e : entrypoints) for (Object o : create(e, "modmenu")) modMenuEntrypoints.add((ModMenuApi) o);
    }

    /**
     * Each entry must be a plain class name, built by its no-argument constructor. Fabric also
     * accepts objects with a value and an adapter, and Class::member references; those fail here.
     */
    private static List<Object> create(JsonObject entrypoints, String kind) throws Exception {
        List<Object> created = new ArrayList<>();
        if (entrypoints == null || !entrypoints.has(kind)) return created;
        for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
            created.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        }
        return created;
    }

    /** With a display, opens the game's window and makes its GL context current on this thread. */
    public boolean openWindow() {
        if (System.getenv("DISPLAY") == null || !GLFW.glfwInit()) return false;
        window = GLFW.glfwCreateWindow(854, 480, "Minecraft (stand-in)", 0L, 0L);
        if (window == 0L) return false;
        GLFW.glfwMakeContextCurrent(window);
        GLFW.glfwFocusWindow(window);
        return true;
    }

    /** Starts an integrated server whose player list holds the player, gives the client the same player, fires JOIN. */
    public void joinWorld() {
        UUID uuid = UUID.randomUUID();
        server = new IntegratedServer();
        serverPlayer = new ServerPlayer(uuid, server.overworld());
        server.getPlayerList().add(serverPlayer);
        ClientLevel level = new ClientLevel();
        minecraft.setSingleplayerServer(server);
        minecraft.level = level;
        minecraft.player = new LocalPlayer(uuid, level);
        out.println("Joined a singleplayer world");
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, minecraft);
    }

    public void leaveWorld() {
        if (server == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, minecraft);
        minecraft.setSingleplayerServer(null);
        minecraft.player = null;
        minecraft.level = null;
        server = null;
        out.println("Left the world");
    }

    /** One tick: window events, the server's tasks, the player's health sent to the client, END_CLIENT_TICK. */
    public void tick() {
        ticks++;
        if (window != 0L) GLFW.glfwPollEvents();
        if (server != null) {
            server.tick();
            // Health is copied straight from the server player on each tick, whereas the game
            // sends it to the client in a packet.
            minecraft.player.setHealth(serverPlayer.getHealth());
            DamageSource killedBy = serverPlayer.getKilledBy();
            if (killedBy != null && killedBy != announcedDeath) {
                announcedDeath = killedBy;
                out.println("[death] " + deathMessage(killedBy));
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    /** The death message from assets/<namespace>/lang/en_us.json under "death.attack.<message id>". */
    static String deathMessage(DamageSource source) {
        String key = "death.attack." + source.getMsgId();
        Identifier type = source.typeHolder() instanceof Holder.Reference<?> ref ? ref.key().identifier() : null;
        // Only the lang file of the damage type's namespace is read, whereas the game merges the
        // lang files of every loaded namespace, so a key defined in another namespace shows as the
        // key itself.
        String path = "assets/" + (type == null ? "minecraft" : type.namespace()) + "/lang/en_us.json";
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(path)) {
            JsonObject lang = in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return lang.has(key) ? String.format(lang.get(key).getAsString(), PLAYER_NAME) : key;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws a frame: the HUD elements in order, then the open screen. */
    public List<GuiGraphicsExtractor.DrawnText> frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        HudElementRegistry.extractAll(graphics, DeltaTracker.ZERO);
        Screen screen = minecraft.screen;
        // The mouse position and partial tick are always passed as 0, unlike the game, which
        // passes the real ones.
        if (screen != null) screen.extractRenderState(graphics, 0, 0, 0F);
        return graphics.drawn;
    }

    /** The frame's text, one line each, then the open screen's title and its widgets numbered. */
    public String frameText() {
        StringBuilder text = new StringBuilder();
        for (GuiGraphicsExtractor.DrawnText drawn : frame()) text.append(drawn.text()).append('\n');
        if (minecraft.screen != null) text.append("screen: ").append(minecraft.screen.getTitle().getString()).append('\n');
        List<AbstractWidget> widgets = widgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            String label = w.getMessage().getString();
            if (w instanceof EditBox box) label = "text field " + label + ": " + box.getValue();
            else if (w instanceof AbstractSliderButton) label = "slider " + label;
            text.append('[').append(i).append("] ").append(label).append('\n');
        }
        return text.toString();
    }

    private List<AbstractWidget> widgets() {
        Screen screen = minecraft.screen;
        return screen == null ? List.of() : screen.children();
    }

    /** One line of the player's input. */
    public void input(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            switch (words[0]) {
                case "modmenu" -> {
                    ModsScreen mods = new ModsScreen(minecraft.screen);
                    minecraft.setScreen(mods);
                    // Opens the config screen of the first modmenu entry point at once, whereas
                    // Mod Menu lets the player pick a mod from its list.
                    minecraft.setScreen(modMenuEntrypoints.get(0).getModConfigScreenFactory().create(mods));
                }
                case "click" -> ((Button) widgets().get(Integer.parseInt(rest))).onPress();
                case "drag" -> {
                    String[] args = rest.split("\\s+");
                    ((AbstractSliderButton) widgets().get(Integer.parseInt(args[0]))).setValueFromMouse(Double.parseDouble(args[1]));
                }
                case "type" -> widgets().stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w)
                        .findFirst().orElseThrow().insertText(rest);
                case "esc" -> { if (minecraft.screen != null) minecraft.screen.onClose(); }
                case "respawn" -> { if (serverPlayer != null) serverPlayer.respawn(); }
                case "leave" -> leaveWorld();
                case "quit" -> { leaveWorld(); running = false; }
                default -> out.println("Unknown command: " + line.trim()
                        + " (modmenu, click N, drag N 0..1, type TEXT, esc, respawn, leave, quit)");
            }
        } catch (RuntimeException e) {
            out.println("Cannot do '" + line.trim() + "': " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        Launcher launcher = new Launcher(System.out);
        launcher.load();
        launcher.out.println(launcher.openWindow() ? "Window open" : "No display: running without a window");
        launcher.joinWorld();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
            }
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (launcher.running) {
            long start = System.currentTimeMillis();
            for (String line; (line = lines.poll()) != null; ) launcher.input(line);
            launcher.tick();
            String text = launcher.frameText();
            // Printed when it changes, at most four times a second.
            if (launcher.ticks % 5 == 0 && !text.equals(launcher.printedFrame)) {
                launcher.printedFrame = text;
                launcher.out.print("----- frame -----\n" + text);
            }
            Thread.sleep(Math.max(0L, 50L - (System.currentTimeMillis() - start)));
        }
        if (launcher.window != 0L) {
            GLFW.glfwDestroyWindow(launcher.window);
            GLFW.glfwTerminate();
        }
        System.exit(0);
    }
}
