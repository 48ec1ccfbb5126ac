// Stand-in for GeckoLib's resource cache: baked models by resource id, each read from the resources (assets/<namespace>/<path>) when first asked for.
package software.bernie.geckolib.cache;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();

    private GeckoLibCache() {}

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() { return MODELS; }

    // The bones of the file's first geometry, parents listed before children, keep their name, pivot and rotation (degrees to radians); cubes are drawing data and are not baked. Null when there is no such file.
    @Nullable
    public static BakedGeoModel load(ResourceLocation id) {
        try (InputStream in = GeckoLibCache.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath())) {
            if (in == null) return null;
            JsonObject geometry = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            Map<String, GeoBone> bones = new HashMap<>();
            List<GeoBone> top = new ArrayList<>();
            for (JsonElement element : geometry.getAsJsonArray("bones")) {
                JsonObject json = element.getAsJsonObject();
                GeoBone parent = json.has("parent") ? bones.get(json.get("parent").getAsString()) : null, bone = new GeoBone(parent, json.get("name").getAsString());
                float[] pivot = floats(json.getAsJsonArray("pivot")), rotation = floats(json.getAsJsonArray("rotation"));
                bone.updatePivot(pivot[0], pivot[1], pivot[2]);
                bone.updateRotation((float) Math.toRadians(rotation[0]), (float) Math.toRadians(rotation[1]), (float) Math.toRadians(rotation[2]));
                bones.put(bone.getName(), bone);
                (parent == null ? top : parent.getChildBones()).add(bone);
            }
            return new BakedGeoModel(top);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static float[] floats(@Nullable JsonArray array) { return array == null ? new float[3] : new float[] {array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()}; }
}
