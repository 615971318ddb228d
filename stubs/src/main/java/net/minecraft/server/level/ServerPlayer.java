// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class ServerPlayer extends Player implements CommandSource {
    private static final int RECENT = 100;

    public MinecraftServer server;
    /** Host: the game client this player plays on, or null. */
    public BiConsumer<Component, Boolean> client;
    private final List<String> recentMessages = new ArrayList<>();
    private Component displayName;
    private Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.getPlayerList().getOpLevel(getUUID()) >= level;
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** Prints what the player sees: {@code [name] text} for chat, {@code [name:bar] text} for the action bar. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        String line = "[" + getGameProfile().getName() + (actionBar ? ":bar] " : "] ") + message.getString();
        System.out.println(line);
        recentMessages.add(line);
        if (recentMessages.size() > RECENT) recentMessages.remove(0);
        if (client != null) client.accept(message, actionBar);
    }

    /** The lines this player received, oldest first (the last {@value #RECENT}). */
    public List<String> recentMessages() {
        return recentMessages;
    }

    public void refreshDisplayName() {
        displayName = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName())).getDisplayname();
    }

    public void refreshTabListName() {
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }

    @Override
    public Component getDisplayName() {
        if (displayName == null) refreshDisplayName();
        return displayName;
    }

    /** The tab-list name, or null for the plain name. */
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, serverLevel(), server.getPlayerList().getOpLevel(getUUID()), server, this);
    }

    /** The player breaks a block: asks the bus (cancellable), then clears it. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, state, this)).isCanceled()) return false;
        return level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The player places a block: set first, then the place event may cancel it, putting back what was there. */
    public boolean placeBlock(BlockPos pos, BlockState state) {
        BlockState old = level().getBlockState(pos);
        level().setBlock(pos, state, 3);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), pos, state, this)).isCanceled()) {
            level().setBlock(pos, old, 3);
            return false;
        }
        return true;
    }
}
