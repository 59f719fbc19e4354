// Stand-in for Minecraft's DamageType: the fields of a damage type file, read from the classpath.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.Identifier;

public record DamageType(String msgId, String scaling, float exhaustion) {
    /** Reads data/<namespace>/damage_type/<path>.json; throws when there is no such file. */
    public static DamageType load(Identifier id) {
        String path = "data/" + id.namespace() + "/damage_type/" + id.path() + ".json";
        try (InputStream in = DamageType.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing damage type: " + id);
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new DamageType(json.get("message_id").getAsString(), json.get("scaling").getAsString(), json.get("exhaustion").getAsFloat());
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable damage type: " + id, e);
        }
    }
}
