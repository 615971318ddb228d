// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.api.client.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.ftb.mods.ftbchunks.api.client.icon.MapIcon;
import dev.ftb.mods.ftbchunks.api.client.icon.MapType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Asks for the icons to show on a map of one dimension; posted each time the map is drawn. */
public class MapIconEvent {
    public static final Event<Consumer<MapIconEvent>> LARGE_MAP = EventFactory.createLoop();
    public static final Event<Consumer<MapIconEvent>> MINIMAP = EventFactory.createLoop();

    private final ResourceKey<Level> dimension;
    private final List<MapIcon> icons = new ArrayList<>();

    public MapIconEvent(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    /** Posts a new event of this type to its listeners and returns the icons they added. */
    public static List<MapIcon> collect(ResourceKey<Level> dimension, MapType mapType) {
        MapIconEvent event = new MapIconEvent(dimension);
        (mapType == MapType.MINIMAP ? MINIMAP : LARGE_MAP).invoker().accept(event);
        return event.icons;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public void add(MapIcon icon) {
        icons.add(icon);
    }
}
