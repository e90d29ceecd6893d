/*
 * Declares the client-side title display settings as a Forge config spec. A static block opens one
 * section, defines seven boolean entries with their defaults, closes the section and builds SPEC.
 * Other code keeps the BooleanValue handles and reads current settings through them once the spec
 * is loaded.
 */
package talvevio.legendarytitles.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config de cliente — visibilidad de títulos.
 */
public class ClientConfig {

    /**
     * Declared above the static block so it is already initialised when the block runs, since
     * static initialisers run in textual order.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    /**
     * Each handle is final and assigned exactly once in the static block; the string passed to
     * define, not the field name, is the key written to the file.
     */
    public static final ForgeConfigSpec.BooleanValue SHOW_OWN_TITLE;
    public static final ForgeConfigSpec.BooleanValue SHOW_OTHER_TITLES;
    public static final ForgeConfigSpec.BooleanValue SHOW_MY_TITLE_TO_OTHERS;
    public static final ForgeConfigSpec.BooleanValue SHOW_ONLY_UNLOCKED_TITLES;
    public static final ForgeConfigSpec.BooleanValue SHOW_TITLES_IN_CHAT;
    public static final ForgeConfigSpec.BooleanValue SHOW_TITLES_IN_TAB;
    public static final ForgeConfigSpec.BooleanValue ENABLE_LEGENDARY_TAB;
    static {
        // Every key below lives under the "display" section, so the file reads
        // display.showOwnTitle and so on.
        BUILDER.push("display");

        SHOW_OWN_TITLE = BUILDER
            .comment("Mostrar tu propio t\u00c3\u00adtulo renderizado encima de tu cabeza (solo t\u00c3\u00ba lo ves)")
            .define("showOwnTitle", true);

        SHOW_OTHER_TITLES = BUILDER
            .comment("Mostrar los t\u00c3\u00adtulos de otros jugadores renderizados")
            .define("showOtherTitles", true);

        SHOW_MY_TITLE_TO_OTHERS = BUILDER
            .comment("Permitir que otros jugadores vean tu t\u00c3\u00adtulo (si est\u00c3\u00a1 desactivado, nadie m\u00c3\u00a1s ver\u00c3\u00a1 tu t\u00c3\u00adtulo)")
            .define("showMyTitleToOthers", true);

        // The only entry defaulting to false; the other six default to true.
        SHOW_ONLY_UNLOCKED_TITLES = BUILDER
            .comment("Show only unlocked titles in the Legendary Titles screen")
            .define("showOnlyUnlockedTitles", false);

        SHOW_TITLES_IN_CHAT = BUILDER
            .comment("Prefix chat messages with the sender's title")
            .define("showTitlesInChat", true);

        SHOW_TITLES_IN_TAB = BUILDER
            .comment("Prefix tab list names with the player's title")
            .define("showTitlesInTab", true);

        ENABLE_LEGENDARY_TAB = BUILDER
            .comment("Show the Legendary Titles tab on the inventory when LegendaryTabs is installed")
            .define("enableLegendaryTab", true);
        // Must pair with the earlier push, or later entries would nest inside the display section.
        BUILDER.pop();

        // Built only after pop closes the section, so the spec holds every display key.
        SPEC = BUILDER.build();
    }
}
