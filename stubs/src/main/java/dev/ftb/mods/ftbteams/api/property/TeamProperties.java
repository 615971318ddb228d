// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.api.property;

import dev.ftb.mods.ftblibrary.icon.Color4I;

import java.util.List;
import java.util.function.Function;

public class TeamProperties {
    public static final TeamProperty<String> DISPLAY_NAME = new TeamProperty<>("display_name", "", Function.identity(), Function.identity());
    public static final TeamProperty<String> DESCRIPTION = new TeamProperty<>("description", "", Function.identity(), Function.identity());
    public static final TeamProperty<Color4I> COLOR = new TeamProperty<>("color", Color4I.rgb(0xFFFFFF),
            c -> Integer.toString(c.rgb()), s -> Color4I.rgb(Integer.parseInt(s)));

    public static final List<TeamProperty<?>> ALL = List.of(DISPLAY_NAME, DESCRIPTION, COLOR);
}
