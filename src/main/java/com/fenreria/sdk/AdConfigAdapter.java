/*
 * Converts ad configuration objects to and from JSON for Gson, choosing the concrete class from
 * the "type" member through a string-to-class registry. Deserializing parses the object with an
 * underscore-naming Gson. Unless an "sdk" config turns default fill off, it then builds a native
 * template from the "admnative" member, whose annotated fields receive asset data by id.
 * Serializing writes the config's fields and puts the native template back under "admnative".
 */
package com.fenreria.sdk;

import com.fenreria.sdk.core.annotation.AdAssetId;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AdConfigAdapter implements JsonSerializer<AdConfig>, JsonDeserializer<AdConfig> {
    /**
     * Keys are the JSON "type" values. Registering a key again replaces its class, and a type with
     * no entry makes deserialize return null.
     */
    private Map<String, Class<? extends AdConfig>> typeRegistry = new HashMap<>();

    public AdConfigAdapter() {
        // Only "ssp" is known by default; other types, including "sdk", deserialize only after
        // registerType adds them.
        registerType("ssp", SspAdConfig.class);
    }

    /**
     * Parses the template class for the style id, then copies each asset's data into the field
     * whose AdAssetId matches the asset id. If two assets share an id, the last one wins. An id
     * with no asset sets the field to null. Returns null for a missing or JSON null element, or
     * for an unknown template.
     */
    public static NativeTemplate bindNativeAssets(Gson gson, JsonElement adNativeEl, String template) {
        if (adNativeEl == null || adNativeEl.isJsonNull()) {
            return null;
        }
        Class<? extends NativeTemplate> templateImplClass = NativeTemplateRegistry.getTemplateClass(template);
        if (templateImplClass == null) {
            return null;
        }

        // The plain parse fills the template's ordinary fields and its asset list, and the
        // annotated fields are then overwritten below from the assets.
        NativeTemplate templateImpl = gson.fromJson(adNativeEl, templateImplClass);
        Map<Integer, JsonObject> assetsMap = new HashMap<>();
        if (templateImpl.getAssets() != null) {
            for (NativeAsset asset : templateImpl.getAssets()) {
                assetsMap.put(asset.getId(), asset.getData());
            }
        }

        // getDeclaredFields sees only fields declared on the template class itself, so annotated
        // fields inherited from a superclass are not bound.
        Field[] fields = templateImplClass.getDeclaredFields();
        for (Field field : fields) {
            AdAssetId assetIdAnnotation = field.getAnnotation(AdAssetId.class);
            if (assetIdAnnotation != null) {
                // Example: an asset with id 3 and data {"url":"a"} fills the field marked with id
                // 3 by parsing that object as the field's declared type.
                Object fieldVal = gson.fromJson(assetsMap.get(assetIdAnnotation.id()), field.getType());
                try {
                    field.setAccessible(true);
                    field.set(templateImpl, fieldVal);
                } catch (IllegalAccessException e) {
                    // On failure the field keeps whatever the plain parse put there, and binding
                    // goes on with the next field.
                    e.printStackTrace();
                }
            }
        }
        return templateImpl;
    }

    @Override
    public AdConfig deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
        if (element == null) {
            return null;
        }

        JsonObject el = element.getAsJsonObject();
        // The object must carry a "type" member, whose string picks the target class.
        String type = el.get("type").getAsString();
        // A separate Gson with underscore naming lets a JSON member such as foo_bar fill a field
        // fooBar. It is also passed to bindNativeAssets, so templates use the same mapping.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Class<? extends AdConfig> adConfigClass = typeRegistry.get(type);
        if (adConfigClass != null) {
            AdConfig config = gson.fromJson(el, adConfigClass);
            String defaultStyleId = null;
            // For "sdk" configs, a missing or false default_ad returns the config without a native
            // template. When it is true, default_ad_styleid, if present, overrides the config's
            // own style id.
            if ("sdk".equals(type)) {
                JsonElement defaultAdEl = el.get("default_ad");
                JsonElement defaultStyleIdEl = el.get("default_ad_styleid");
                boolean defaultFill = defaultAdEl != null ? defaultAdEl.getAsBoolean() : false;
                defaultStyleId = defaultStyleIdEl != null ? defaultStyleIdEl.getAsString() : null;
                if (!defaultFill) {
                    return config;
                }
            }

            if (defaultStyleId == null) {
                defaultStyleId = config.getStyleId();
            }
            // A missing or null admnative member, or a style id with no registered template,
            // leaves the template null.
            NativeTemplate template = bindNativeAssets(gson, el.get("admnative"), defaultStyleId);
            config.setNativeTemplate(template);
            return config;
        }

        return null;
    }

    @Override
    public JsonElement serialize(AdConfig src, Type typeOfSrc, JsonSerializationContext context) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        JsonElement jsonElement = gson.toJsonTree(src);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // A null template becomes JSON null, so "admnative" is always written, matching the member
        // deserialize reads back.
        JsonElement admnativeEl = gson.toJsonTree(src.getNativeTemplate());
        jsonObject.add("admnative", admnativeEl);

        return jsonObject;
    }

    public void registerType(String type, Class<? extends AdConfig> adConfigClz) {
        typeRegistry.put(type, adConfigClz);
    }
}
