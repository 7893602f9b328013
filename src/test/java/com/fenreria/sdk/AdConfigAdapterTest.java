/*
 * Checks that AdConfigAdapter, registered with Gson for AdConfig, picks the subclass from "type"
 * and binds admnative assets into a registered template's AdAssetId fields. It also checks that
 * the bound assets survive a write and a re-read, and that a "sdk" config binds its default
 * template only when default_ad is true. Both tests share the static "card" registration.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenreria.sdk.core.annotation.AdAssetId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class AdConfigAdapterTest {
    public static class Text {
        String text;
    }

    /** A caller's template, registered under "card". */
    public static class CardTemplate extends NativeTemplate {
        @AdAssetId(id = 1)
        Text title;
        @AdAssetId(id = 2)
        Text body;
        @AdAssetId(id = 3)
        Text icon;
    }

    public static class SdkAdConfig extends AdConfig {
    }

    /**
     * Id 2 appears twice: the checks expect the later one, "c", to win. Id 3 is absent, so icon
     * stays null.
     */
    private static final String ADMNATIVE = "admnative:{assets:[{id:1,data:{text:'a'}},{id:2,data:{text:'b'}},{id:2,data:{text:'c'}}]}";

    private final AdConfigAdapter adapter = new AdConfigAdapter();
    private final Gson gson = new GsonBuilder().registerTypeAdapter(AdConfig.class, adapter).create();

    static {
        // The registry is static and shared, so this runs once, before either test parses.
        NativeTemplateRegistry.register("card", CardTemplate.class);
    }

    private AdConfig parse(String json) {
        return gson.fromJson(json, AdConfig.class);
    }

    private static void assertBound(AdConfig config) {
        CardTemplate template = (CardTemplate) config.getNativeTemplate();
        assertEquals("a", template.title.text);
        assertEquals("c", template.body.text);
        assertNull(template.icon);
    }

    @Test
    public void sspConfigBindsAssetsAndWritesBack() {
        AdConfig config = parse("{type:'ssp',style_id:'card'," + ADMNATIVE + "}");
        assertEquals(SspAdConfig.class, config.getClass());
        assertBound(config);

        // Serialising through the adapter and parsing again must give back the style id and the
        // same bound assets.
        AdConfig back = parse(gson.toJson(config, AdConfig.class));
        assertEquals("card", back.getStyleId());
        assertBound(back);
        // A null admnative gives no template.
        assertNull(parse("{type:'ssp',style_id:'card',admnative:null}").getNativeTemplate());

        // An unregistered type parses to null, not to a base AdConfig.
        assertNull(parse("{type:'unknown',style_id:'card'," + ADMNATIVE + "}"));
    }

    @Test
    public void sdkConfigBindsDefaultTemplateOnlyWhenDefaultAd() {
        // This registers only on this test's adapter. JUnit makes a new instance per test, so the
        // other test never sees "sdk".
        adapter.registerType("sdk", SdkAdConfig.class);
        assertNull(parse("{type:'sdk',style_id:'card',default_ad:false," + ADMNATIVE + "}").getNativeTemplate());

        // Style id "none" is unregistered, so the binding must come from default_ad_styleid
        // "card".
        AdConfig config = parse("{type:'sdk',style_id:'none',default_ad:true,default_ad_styleid:'card'," + ADMNATIVE + "}");
        assertEquals(SdkAdConfig.class, config.getClass());
        assertBound(config);
    }
}
