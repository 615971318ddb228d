// Stand-in for the game's integrated server and client start (not served here), written from this mod's calls.
package standin;

import com.mojang.authlib.GameProfile;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbchunks.FTBChunks;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.client.FTBChunksClient;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftbchunks.util.PistonHelper;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbteams.FTBTeams;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.client.FTBTeamsClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The integrated game, started inside the {@link MixinClassLoader}: loads the mod, starts the server
 * on the world folder with one client, and runs the console lines (see the README, "Starting the
 * game"). What players receive prints as {@code [name] text}; the host's own answers start with
 * {@code * }.
 */
public final class Console {
    /**
     * Matches lines of the form name: text, where name is letters, digits or underscores; e.g.
     * "Alex: /team info" gives group 1 "Alex" and group 2 "/team info".
     */
    private static final Pattern PLAYER_LINE = Pattern.compile("^([A-Za-z0-9_]+):\\s*(.+)$");
    /**
     * Radius of every explosion the explode line makes; players within twice this distance of the
     * centre are passed to the claims mod as affected.
     */
    private static final float EXPLOSION_RADIUS = 4f;

    /**
     * Shared by all Console instances, so the mod class is constructed at most once per class
     * loader; later starts only reload its server configs.
     */
    private static ModContainer mod;

    private final MinecraftServer server;
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * UUID of the player the client plays as, or null while no client is connected; join,
     * attachClient, leave, tick and frame all key on it.
     */
    private UUID localPlayer;

    private Console(MinecraftServer server) {
        this.server = server;
    }

    /** Loads the mod, starts the game on the world folder and runs the lines until {@code stop} or the end. */
    public static void run(String modClass, Path world, BufferedReader in) throws IOException, ReflectiveOperationException {
        Console console = start(modClass, world);
        // With no interactive console, as when input is piped, each line is echoed with "> " so
        // the output reads as a transcript.
        boolean echo = System.console() == null;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            // Blank lines and lines starting with # are skipped before echoing, so they never show
            // in the transcript.
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            // stop ends the loop without being executed; the game is then stopped below, as at end
            // of input.
            if (line.equals("stop")) break;
            // A bad number (NumberFormatException is an IllegalArgumentException), an offline
            // player or a missing word prints a one-line error; any other runtime failure also
            // prints a stack trace; either way the next line runs.
            try {
                console.execute(line);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("* error: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                System.out.println("* error: " + e);
            }
        }
        console.stop();
    }

    /**
     * Starts the game on the world folder: the mod with its server config, the server with the teams
     * and claims mods, and the client's minimap. The mod is constructed once in this class loader (its
     * listeners sit on the global bus, as in one game session); each start opens the world anew.
     */
    public static Console start(String modClass, Path world) throws ReflectiveOperationException {
        if (mod == null) mod = loadMod(modClass);
        // Server configs are read from the world folder before the server object is created.
        mod.loadServerConfigs(world);
        MinecraftServer server = new MinecraftServer(world);
        FTBTeams.init(server);
        FTBChunks.init(server);
        server.start();
        FTBChunksClient.init();
        return new Console(server);
    }

    /** Builds the mod bus and container, constructs the {@code @Mod} class on the client side and runs its registers. */
    private static ModContainer loadMod(String modClass) throws ReflectiveOperationException {
        // Initialising the class here runs the mod's static initialisers in this class loader.
        Class<?> mod = Class.forName(modClass, true, Console.class.getClassLoader());
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(mod.getAnnotation(Mod.class).value());
        // The side is set to client before the constructor runs, so the mod sees a client
        // environment while it is constructed.
        FMLEnvironment.dist = Dist.CLIENT;
        // The @Mod class needs a public constructor taking (IEventBus, ModContainer); otherwise
        // getConstructor throws NoSuchMethodException, which propagates out of start.
        mod.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        // Posted after construction, so deferred registers the constructor hooked on the mod bus
        // fill blocks first, then items.
        RegisterEvent.postAll(modBus);
        return container;
    }

    public MinecraftServer server() {
        return server;
    }

    private void execute(String line) {
        Matcher m = PLAYER_LINE.matcher(line);
        // The name console runs the text as the server's own source; any other name must be an
        // online player, whose source runs it.
        if (m.matches() && m.group(1).equals("console")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), m.group(2));
            return;
        }
        if (m.matches()) {
            ServerPlayer p = player(m.group(1));
            server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), m.group(2));
            return;
        }
        // Other lines are split on whitespace and dispatched on the first word; a missing word
        // throws ArrayIndexOutOfBoundsException, which run reports.
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "join" -> join(a[1]);
            case "leave" -> leave(player(a[1]));
            // op grants level 4 to the offline-mode profile for the name, whether or not that
            // player is online.
            case "op" -> server.getPlayerList().op(new GameProfile(PlayerList.offlineId(a[1]), a[1]), 4);
            // tick with no count runs one tick; e.g. "tick 20" runs twenty.
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            // tp name x y z [dimension]: a sixth word picks the dimension, otherwise the player's
            // current level.
            case "tp" -> teleport(player(a[1]), a.length > 5 ? level(a[5]) : player(a[1]).serverLevel(),
                    Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            // hurt name amount [by other]: e.g. "hurt Alex 4 by Steve" makes Steve the source;
            // without by the damage is generic.
            case "hurt" -> hurt(player(a[1]), Float.parseFloat(a[2]), a.length > 4 && a[3].equals("by") ? player(a[4]) : null);
            case "break" -> breakBlock("", player(a[1]).level(), pos(a, 2), player(a[1])::destroyBlock);
            case "place" -> place(player(a[1]), pos(a, 2), a[5]);
            // explode x y z [by name]: by must be the fifth word, e.g. "explode 0 64 0 by Alex".
            case "explode" -> explode(pos(a, 1), a.length > 5 && a[4].equals("by") ? player(a[5]) : null);
            case "push" -> push(pos(a, 1), a[4]);
            case "mob" -> breakBlock("a mob ", server.overworld(), pos(a, 1), this::mobDestroyBlock);
            case "trample" -> trample(pos(a, 1), a.length > 5 && a[4].equals("by") ? player(a[5]) : null);
            case "claim" -> claim(player(a[1]));
            case "players" -> players();
            case "client" -> attachClient(player(a[1]));
            // key takes the whole rest of the line as the mapping name, so names with spaces work;
            // the error shows only the first word.
            case "key" -> {
                if (!mc.pressKey(line.substring(4).strip())) System.out.println("* no key mapping " + a[1]);
                frame();
            }
            case "open" -> open(a[1]);
            case "click" -> {
                // click x y [right]: button 1 for right, 0 otherwise.
                mc.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 && a[3].equals("right") ? 1 : 0);
                frame();
            }
            case "type" -> {
                // type sends everything after "type " as it stands, spaces included.
                mc.type(line.substring(5));
                frame();
            }
            case "press" -> {
                mc.press(Integer.parseInt(a[1]), 0);
                frame();
            }
            case "scroll" -> {
                mc.scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                frame();
            }
            case "screen" -> screen();
            // shot takes the rest of the line as the file path.
            case "shot" -> shot(line.substring(5).strip());
            case "close" -> {
                if (mc.screen != null) mc.screen.onClose();
                frame();
            }
            default -> System.out.println("* unknown line: " + line);
        }
    }

    /**
     * Only online players are found; an unknown or offline name throws IllegalArgumentException,
     * which run prints as an error.
     */
    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private ServerLevel level(String dimension) {
        // A dimension without namespace gets minecraft:, so "the_nether" and
        // "minecraft:the_nether" name the same level.
        String id = dimension.contains(":") ? dimension : "minecraft:" + dimension;
        for (ServerLevel l : server.getAllLevels()) {
            if (l.dimension().location().toString().equals(id)) return l;
        }
        throw new IllegalArgumentException("no dimension " + dimension);
    }

    /**
     * Reads three consecutive words as x, y, z from index from; e.g. "place Alex 1 64 -2 stone"
     * with from 2 gives (1, 64, -2).
     */
    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    /** The first player to join plays the client; its connection is up before the login event. */
    public ServerPlayer join(String name) {
        // Joining twice places no second player; the online one is returned.
        if (server.getPlayerList().getPlayerByName(name) != null) {
            System.out.println("* " + name + " is already online");
            return player(name);
        }
        // A player becomes the client only while no client is connected, and the connection is
        // made before placeNewPlayer so it exists when the login event fires.
        if (localPlayer == null) connectClient(new GameProfile(PlayerList.offlineId(name), name));
        server.getPlayerList().placeNewPlayer(name);
        // Only for the client's player: server messages go to the client and the client's position
        // follows where the server placed the player.
        if (localPlayer != null && localPlayer.equals(PlayerList.offlineId(name))) {
            ServerPlayer p = player(name);
            p.client = mc::showMessage;
            mc.setPlayerPosition(p.level().dimension(), p.getX(), p.getY(), p.getZ());
        }
        return player(name);
    }

    public void leave(ServerPlayer p) {
        // When the client's player leaves, the client disconnects and localPlayer becomes null, so
        // the next join becomes the client.
        if (p.getUUID().equals(localPlayer)) disconnectClient();
        server.getPlayerList().remove(p);
    }

    /** The client signs in as this player: the player logs out and back in with the client attached. */
    private void attachClient(ServerPlayer p) {
        // Already the client: nothing happens. Any other client player is detached first and stays
        // online without a client.
        if (p.getUUID().equals(localPlayer)) return;
        if (localPlayer != null) disconnectClient();
        // Level and coordinates are saved before removal because the player re-enters through
        // placeNewPlayer and is then teleported back to them.
        ServerLevel level = p.serverLevel();
        double x = p.getX(), y = p.getY(), z = p.getZ();
        server.getPlayerList().remove(p);
        connectClient(p.getGameProfile());
        ServerPlayer back = server.getPlayerList().placeNewPlayer(p.getGameProfile().getName());
        back.client = mc::showMessage;
        teleport(back, level, x, y, z);
    }

    private void connectClient(GameProfile profile) {
        // Commands the client sends run as the server player of the same name, looked up anew for
        // each command.
        localPlayer = profile.getId();
        NetworkManager.setLocalClient(localPlayer);
        NetworkManager.setClientContext(() -> mc.player, mc::execute);
        mc.joinWorld(profile, server.overworld().dimension(), command -> server.getCommands()
                .performPrefixedCommand(player(profile.getName()).createCommandSourceStack(), command));
        // Client messages print as [name] text, or [name:bar] text for action-bar messages.
        mc.messageListener = (message, actionBar) -> System.out.println(
                "[" + profile.getName() + (actionBar ? ":bar] " : "] ") + message.getString());
    }

    private void disconnectClient() {
        ServerPlayer p = server.getPlayerList().getPlayer(localPlayer);
        // The player, if still online, stops forwarding messages before the client disconnects and
        // networking loses its local client.
        if (p != null) p.client = null;
        mc.disconnect();
        mc.messageListener = null;
        NetworkManager.setLocalClient(null);
        localPlayer = null;
    }

    /**
     * Each server tick is followed, while a client player exists, by copying its server position
     * to the client and ticking the client; one frame is drawn after all n ticks, and n of zero
     * only draws a frame.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (mc.player == null) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(localPlayer);
            mc.setPlayerPosition(p.level().dimension(), p.getX(), p.getY(), p.getZ());
            mc.tick();
        }
        frame();
    }

    public void teleport(ServerPlayer p, ServerLevel level, double x, double y, double z) {
        // Rotation is kept; only for the client's player is the client-side position moved too.
        p.teleportTo(level, x, y, z, p.getYRot(), p.getXRot());
        if (p.getUUID().equals(localPlayer)) mc.setPlayerPosition(level.dimension(), x, y, z);
    }

    private void hurt(ServerPlayer p, float amount, ServerPlayer by) {
        // Health is read after the hurt call, so it shows the result of this damage.
        boolean hurt = p.hurt(new DamageSource(by != null ? "player" : "generic", by), amount);
        System.out.println("* " + p.getGameProfile().getName() + (hurt ? " hurt, health " + p.getHealth() : " not hurt"));
    }

    /** {@code who} (a player, or a mob) breaks the block through {@code destroy}, which answers whether it broke. */
    private void breakBlock(String who, Level level, BlockPos pos, Predicate<BlockPos> destroy) {
        BlockState state = level.getBlockState(pos);
        // Air counts as nothing to break, so destroy is never asked about it.
        if (state.isAir()) {
            System.out.println("* nothing to break at " + text(pos));
            return;
        }
        // who is "" or "a mob " with its trailing space, giving "* broke ..." or "* a mob broke
        // ...".
        System.out.println("* " + who + (destroy.test(pos) ? "broke " : "could not break ") + id(state) + " at " + text(pos));
    }

    private void place(ServerPlayer p, BlockPos pos, String blockId) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
        if (block == null) throw new IllegalArgumentException("no block " + blockId);
        boolean placed = p.placeBlock(pos, block.defaultBlockState());
        System.out.println("* " + (placed ? "placed " : "could not place ") + blockId + " at " + text(pos));
    }

    /** Picks the blocks in reach, lets the claims mod spare its protected ones, then removes the rest. */
    private void explode(BlockPos pos, ServerPlayer by) {
        // The explosion happens in the causing player's level, or the overworld without one; its
        // centre is the middle of the block.
        ServerLevel level = by != null ? by.serverLevel() : server.overworld();
        Explosion explosion = new Explosion(level, by, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, EXPLOSION_RADIUS);
        explosion.explode();
        List<Entity> affected = new ArrayList<>();
        // Only players are gathered as affected entities, those within 8 blocks (twice the radius)
        // of the centre.
        for (ServerPlayer p : level.players()) {
            if (p.position().distanceTo(explosion.center()) <= EXPLOSION_RADIUS * 2) affected.add(p);
        }
        // The claims mod sees the explosion between explode, which picks the blocks, and
        // finalizeExplosion, which removes them; the printed count is read after both.
        FTBChunks.instance.explosionDetonate(level, explosion, affected);
        explosion.finalizeExplosion();
        System.out.println("* explosion at " + text(pos) + " destroyed " + explosion.getToBlow().size() + " block(s)");
    }

    /** A piston in the overworld at pos pushes the line of blocks in front of it one block on. */
    private void push(BlockPos pos, String direction) {
        Direction dir = Direction.byName(direction);
        // An unknown name such as "sideways" gives null here.
        if (dir == null) throw new IllegalArgumentException("no direction " + direction);
        ServerLevel level = server.overworld();
        // The last argument true resolves the structure for an extending piston.
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, dir, true);
        if (!resolver.resolve()) {
            System.out.println("* piston at " + text(pos) + " can't push that many blocks");
            return;
        }
        // The claims mod may veto the move once it is known which blocks would move.
        if (PistonHelper.shouldPreventPistonMovement(level, pos, resolver)) {
            System.out.println("* piston at " + text(pos) + " was stopped");
            return;
        }
        List<BlockPos> moved = resolver.getToPush();
        // States are all read, then all blocks removed, then all placed one step on; one pass
        // could overwrite a block not yet read. E.g. blocks at x=1 and x=2 pushed east end at x=2
        // and x=3.
        List<BlockState> states = new ArrayList<>();
        for (BlockPos p : moved) states.add(level.getBlockState(p));
        for (BlockPos p : moved) level.removeBlock(p, true);
        for (int i = 0; i < moved.size(); i++) level.setBlock(moved.get(i).relative(dir), states.get(i), 3);
        System.out.println("* piston at " + text(pos) + " pushed " + moved.size() + " block(s) " + dir.name().toLowerCase());
    }

    /** A mob (not a player) in the overworld breaks the block, unless the bus cancels it. */
    private boolean mobDestroyBlock(BlockPos pos) {
        ServerLevel level = server.overworld();
        BlockState state = level.getBlockState(pos);
        // The block becomes air only when the event is not cancelled; && skips setBlock otherwise,
        // and flag 3 updates neighbours and clients.
        return !NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(mob(level, pos), pos, state)).isCanceled()
                && level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** A mob in the overworld (or the player, where the player is) lands on farmland: it turns to dirt unless the bus cancels it. */
    private void trample(BlockPos pos, ServerPlayer by) {
        ServerLevel level = by != null ? by.serverLevel() : server.overworld();
        BlockState state = level.getBlockState(pos);
        // Anything but farmland is refused before any event is posted.
        if (state.getBlock() != Blocks.FARMLAND) {
            System.out.println("* no farmland at " + text(pos));
            return;
        }
        // Without a player, a throwaway mob one block above the farmland is the trampler.
        Entity entity = by != null ? by : mob(level, pos.offset(0, 1, 0));
        boolean trampled = !NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(level, pos, state, entity)).isCanceled()
                && level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        // The new block is printed only on success, e.g. ", now minecraft:dirt".
        System.out.println("* " + (by != null ? by.getGameProfile().getName() : "a mob")
                + (trampled ? " trampled " : " could not trample ") + id(state) + " at " + text(pos)
                + (trampled ? ", now " + id(level.getBlockState(pos)) : ""));
    }

    private static LivingEntity mob(ServerLevel level, BlockPos pos) {
        // A LivingEntity named "mob", centred horizontally on the block at its y; it is only
        // positioned here, not added to the level.
        LivingEntity mob = new LivingEntity(level) {
            @Override
            public Component getName() {
                return Component.literal("mob");
            }
        };
        mob.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return mob;
    }

    /** The claims mod's map claims the chunk the player stands in for the player's own team, the player as the source. */
    private void claim(ServerPlayer p) {
        // A player with no team makes orElseThrow throw NoSuchElementException, which run prints
        // with a stack trace.
        Team team = FTBTeamsAPI.api().getManager().getTeamForPlayerID(p.getUUID()).orElseThrow();
        ChunkDimPos pos = new ChunkDimPos(p.level(), p.blockPosition());
        ClaimResult result = ClaimedChunkManagerImpl.getInstance().getOrCreateData(team).claim(p.createCommandSourceStack(), pos, false);
        // On failure the result itself follows the message.
        System.out.println("* " + (result.isSuccess() ? "claimed" : "could not claim") + " chunk " + pos.x() + " " + pos.z()
                + " in " + pos.dimension().location() + " for " + team.getName().getString()
                + (result.isSuccess() ? "" : ": " + result));
    }

    private void players() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // With no tab-list name set, the plain name is shown instead.
            Component tab = p.getTabListDisplayName() != null ? p.getTabListDisplayName() : p.getName();
            System.out.println("* " + p.getGameProfile().getName() + ": name \"" + p.getDisplayName().getString()
                    + "\", tab list \"" + tab.getString() + "\"");
        }
    }

    /**
     * Only "teams" and "map" are accepted; a frame is drawn after opening so the new screen is
     * rendered.
     */
    private void open(String what) {
        switch (what) {
            case "teams" -> FTBTeamsClient.openMyTeamScreen();
            case "map" -> FTBChunksClient.openLargeMap();
            default -> throw new IllegalArgumentException("open teams or open map");
        }
        frame();
    }

    private void screen() {
        Screen s = mc.screen;
        if (s == null) {
            System.out.println("* screen: none");
            return;
        }
        // Screens wrapped in ScreenWrapper report the wrapped gui's class and title, not the
        // wrapper's.
        Object shown = s instanceof ScreenWrapper w ? w.getGui() : s;
        Component title = s instanceof ScreenWrapper w ? w.getGui().getTitle() : s.getTitle();
        System.out.println("* screen: " + shown.getClass().getSimpleName() + " \"" + title.getString() + "\"");
    }

    private void shot(String file) {
        try {
            File out = new File(file).getAbsoluteFile();
            // Parent folders are created first; a relative path resolves against the working
            // directory.
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            ImageIO.write(mc.renderFrame(), "png", out);
            System.out.println("* shot " + out);
        } catch (IOException e) {
            // A write failure becomes an IllegalStateException, which run prints with a stack
            // trace.
            throw new IllegalStateException(e);
        }
    }

    /** A frame is drawn after each client action, as the game draws between inputs. */
    private void frame() {
        // Nothing is drawn without a client player.
        if (mc.player == null) return;
        List<AbstractClientPlayer> others = new ArrayList<>();
        // The client's other players are rebuilt each frame from the server: every online player
        // but the client's own in the client's dimension, as new RemotePlayer objects at their
        // server positions.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.getUUID().equals(localPlayer) || !p.level().dimension().equals(mc.level.dimension())) continue;
            RemotePlayer other = new RemotePlayer(mc.level, p.getGameProfile());
            other.setPos(p.getX(), p.getY(), p.getZ());
            others.add(other);
        }
        mc.level.setPlayers(others);
        mc.renderFrame();
    }

    public void stop() {
        // The client is disconnected before the server stops.
        if (localPlayer != null) disconnectClient();
        server.stop();
    }

    private static String id(BlockState state) {
        // The block's registry id, e.g. minecraft:dirt.
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    private static String text(BlockPos pos) {
        // Plain coordinates for messages, e.g. "1 64 -2".
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
