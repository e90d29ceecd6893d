/*
 * Declares a Forge config spec with one boolean, forceShowOnlyUnlockedTitles, in a "screen"
 * section, defaulting to false. The static block pushes the section, defines the value, pops, and
 * then builds SPEC, so the value handle exists before the spec is built.
 */
package talvevio.legendarytitles.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class LegendaryTitlesServerConfig {

    public static final ForgeConfigSpec.Builder BUILDER =
            new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue
            FORCE_SHOW_ONLY_UNLOCKED_TITLES;

    static {

        BUILDER.push("screen");

        FORCE_SHOW_ONLY_UNLOCKED_TITLES =
                BUILDER
                        .comment(
                                "Force the Legendary Titles screen to show only unlocked titles and hide the checkbox"
                        )
                        .define(
                                "forceShowOnlyUnlockedTitles",
                                false
                        );

        BUILDER.pop();

        SPEC =
                BUILDER.build();
    }
}
