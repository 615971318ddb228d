/*
 * Wires the nations-and-wars server logic into NeoForge. The constructor registers config,
 * packets, integration hooks, blocks and event listeners once at load. onServerStarting builds a
 * fresh world state, attaches each store to overworld saved data, subscribes recorders and
 * dirty-markers to the domain event bus, and then prunes stale entries. Each server tick advances
 * active wars and home teleports. When a sync-triggering event has set syncDirty, the tick also
 * broadcasts a sync packet and refreshes name prefixes. Handlers receive the world state through
 * `() -> worldState` suppliers, so they always see the current server's state, or null once it
 * stops.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.api.WnApi;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.command.AdminCommands;
import dev.zendenex.nationsandwars.command.WnCommands;
import dev.zendenex.nationsandwars.config.WnServerConfig;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyHistoryRecorder;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyStore;
import dev.zendenex.nationsandwars.event.DomainEventBusImpl;
import dev.zendenex.nationsandwars.integration.ftb.FtbBootstrap;
import dev.zendenex.nationsandwars.integration.ftb.FtbClaims;
import dev.zendenex.nationsandwars.integration.ftb.FtbNations;
import dev.zendenex.nationsandwars.integration.ftb.WnFtbHooks;
import dev.zendenex.nationsandwars.nation.JoinRequestEvents;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.nation.NationLogRecorder;
import dev.zendenex.nationsandwars.network.BannerPackets;
import dev.zendenex.nationsandwars.network.WnNetworkIOImpl;
import dev.zendenex.nationsandwars.network.WnSyncPacket;
import dev.zendenex.nationsandwars.network.WnSyncPolicy;
import dev.zendenex.nationsandwars.notify.WnNotificationHandler;
import dev.zendenex.nationsandwars.protection.WnProtectionHandler;
import dev.zendenex.nationsandwars.registry.WnBlocks;
import dev.zendenex.nationsandwars.save.CaptureSavedData;
import dev.zendenex.nationsandwars.save.DiplomacyHistorySavedData;
import dev.zendenex.nationsandwars.save.DiplomacySavedData;
import dev.zendenex.nationsandwars.save.InviteSavedData;
import dev.zendenex.nationsandwars.save.JoinRequestSavedData;
import dev.zendenex.nationsandwars.save.NationLogSavedData;
import dev.zendenex.nationsandwars.save.PlayerNameSavedData;
import dev.zendenex.nationsandwars.save.WarHistorySavedData;
import dev.zendenex.nationsandwars.save.WarSavedData;
import dev.zendenex.nationsandwars.save.WnDirtyTracker;
import dev.zendenex.nationsandwars.save.WnSavedDataIO;
import dev.zendenex.nationsandwars.save.WnSavedDataIOImpl;
import dev.zendenex.nationsandwars.teleport.HomeTeleportService;
import dev.zendenex.nationsandwars.teleport.WnHomeTeleportDamageListener;
import dev.zendenex.nationsandwars.war.CaptureStore;
import dev.zendenex.nationsandwars.war.LiveFrontlineEngine;
import dev.zendenex.nationsandwars.war.PresenceIndex;
import dev.zendenex.nationsandwars.war.WarEvents;
import dev.zendenex.nationsandwars.war.WarHistoryRecorder;
import dev.zendenex.nationsandwars.war.WarOutcomeService;
import dev.zendenex.nationsandwars.war.WarRegistry;
import dev.zendenex.nationsandwars.war.WarTickService;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(WarringNations.MOD_ID)
public final class WarringNations {
    public static final String MOD_ID = "nationsandwars";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Null before the first server start and after stopping. The listeners below check it first,
     * and handlers built in the constructor read it through suppliers, so assigning a new instance
     * on start reaches them without registering them again.
     */
    private WnWorldState worldState;
    private MinecraftServer server;
    private CaptureStore captureStore;
    /**
     * Rebuilt on each server start around a LiveFrontlineEngine over that start's claims and
     * capture store.
     */
    private WarTickService warTickService;
    /**
     * Created once with the mod instance and shared with the damage listener registered in the
     * constructor, so both work on the same teleport service.
     */
    private final HomeTeleportService homeTeleportService = new HomeTeleportService();
    /**
     * Set by the bus subscriber whenever WnSyncPolicy says an event needs a client sync. It is
     * cleared only after the tick broadcasts, so several such events within one tick produce a
     * single broadcast.
     */
    private boolean syncDirty;
    /**
     * Kept as a field because onPlayerJoin marks it dirty outside onServerStarting. It is null
     * until the first server start, which is why the join handler checks it.
     */
    private SavedData playerNameData;

    private final WnCommands commands;
    private final AdminCommands adminCommands;

    /**
     * worldState is still null here. Every handler therefore gets a supplier rather than a value,
     * and resolves the state only when an event or command arrives.
     */
    public WarringNations(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, WnServerConfig.SPEC);

        this.commands = new WnCommands(() -> worldState);
        this.adminCommands = new AdminCommands(() -> worldState);
        WnProtectionHandler protection = new WnProtectionHandler(() -> worldState);

        WnNetworkIOImpl.install();
        WnFtbHooks.install(() -> worldState);
        FtbBootstrap.install(() -> worldState);
        FtbBootstrap.register();
        WnSyncPacket.register();
        BannerPackets.register(() -> worldState);

        WnBlocks.register(modBus);

        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onPlayerJoin);
        NeoForge.EVENT_BUS.addListener(this::onNameFormat);
        NeoForge.EVENT_BUS.addListener(this::onTabListNameFormat);

        NeoForge.EVENT_BUS.register(protection);
        NeoForge.EVENT_BUS.register(new WnObjectiveBlockHandler(() -> worldState));
        NeoForge.EVENT_BUS.register(new WnHomeTeleportDamageListener(() -> worldState, homeTeleportService));

        // Client-only setup is registered only on the physical client, so a dedicated server never
        // invokes it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            WnClientSetupNeo.register(modBus);
        }

        LOGGER.info("Warring Nations loaded");
    }

    private void onServerStarting(ServerStartingEvent event) {
        this.server = event.getServer();
        ServerLevel overworld = server.overworld();

        // Nations and claims are backed by the FTB integration and reach the server lazily through
        // a supplier.
        NationDirectory nations = new FtbNations(() -> server);
        ClaimStore claims = new FtbClaims(() -> server);
        WarRegistry wars = new WarRegistry();
        DiplomacyStore diplomacy = new DiplomacyStore();
        DomainEventBusImpl bus = new DomainEventBusImpl();
        this.captureStore = new CaptureStore();
        this.warTickService = new WarTickService(new LiveFrontlineEngine(claims, captureStore));

        // Installed before the computeIfAbsent calls below, which go through WnSavedDataIO.
        WnSavedDataIOImpl.install();
        // Both the create and load factories are handed the store built above. Whether the data is
        // new or read from disk, the SavedData and the world state therefore refer to the same
        // WarRegistry. The same pattern repeats for each store below.
        SavedData warData =
                WnSavedDataIO.computeIfAbsent(overworld, WarSavedData.ID, () -> new WarSavedData(wars), tag -> WarSavedData.load(tag, wars));
        SavedData diplomacyData = WnSavedDataIO.computeIfAbsent(overworld, DiplomacySavedData.ID,
                () -> new DiplomacySavedData(diplomacy), tag -> DiplomacySavedData.load(tag, diplomacy));
        SavedData captureData =
                WnSavedDataIO.computeIfAbsent(overworld, CaptureSavedData.ID, () -> new CaptureSavedData(captureStore),
                        tag -> CaptureSavedData.load(tag, captureStore));
        // Sync only marks a flag here; the actual broadcast happens later in onServerTick, off the
        // event publisher's call path.
        bus.subscribeAny(e -> {
            if (WnSyncPolicy.triggersClientSync(e)) {
                this.syncDirty = true;
            }
        });

        // The world state must exist before the invite, name, history, join-request and log stores
        // can be attached, because those stores are obtained from it.
        this.worldState = new WnWorldState(nations, claims, wars, captureStore, diplomacy, bus, WnServerConfig.get());
        WnApi.install(new WnApiImpl(() -> worldState));
        WnEventBridge.install(bus, wars);

        var invites = worldState.pendingInvites();
        SavedData inviteData =
                WnSavedDataIO.computeIfAbsent(overworld, InviteSavedData.ID, () -> new InviteSavedData(invites),
                        tag -> InviteSavedData.load(tag, invites));

        var names = worldState.playerNames();
        this.playerNameData =
                WnSavedDataIO.computeIfAbsent(overworld, PlayerNameSavedData.ID, () -> new PlayerNameSavedData(names),
                        tag -> PlayerNameSavedData.load(tag, names));

        var history = worldState.warHistory();
        SavedData warHistoryData = WnSavedDataIO.computeIfAbsent(overworld, WarHistorySavedData.ID,
                () -> new WarHistorySavedData(history), tag -> WarHistorySavedData.load(tag, history));
        // The recorder receives the saved data's setDirty as a callback, so each recorded war
        // event schedules the history for saving.
        WarHistoryRecorder.subscribe(bus, history, nations, warHistoryData::setDirty);

        var joinRequests = worldState.joinRequests();
        SavedData joinRequestData = WnSavedDataIO.computeIfAbsent(overworld, JoinRequestSavedData.ID,
                () -> new JoinRequestSavedData(joinRequests), tag -> JoinRequestSavedData.load(tag, joinRequests));
        // Join-request data is marked dirty only on Applied and Resolved events. Any other change
        // to the requests has to mark it explicitly, as the pruning step below does.
        bus.subscribe(JoinRequestEvents.Applied.class, e -> joinRequestData.setDirty());
        bus.subscribe(JoinRequestEvents.Resolved.class, e -> joinRequestData.setDirty());

        var diploHistory = worldState.diplomacyHistory();
        SavedData diploHistoryData = WnSavedDataIO.computeIfAbsent(overworld, DiplomacyHistorySavedData.ID,
                () -> new DiplomacyHistorySavedData(diploHistory), tag -> DiplomacyHistorySavedData.load(tag, diploHistory));
        DiplomacyHistoryRecorder.subscribe(bus, diploHistory, nations, diploHistoryData::setDirty);

        var nationLog = worldState.nationLog();
        SavedData nationLogData = WnSavedDataIO.computeIfAbsent(overworld, NationLogSavedData.ID,
                () -> new NationLogSavedData(nationLog), tag -> NationLogSavedData.load(tag, nationLog));
        NationLogRecorder.subscribe(bus, nationLog, worldState.playerNames(), nationLogData::setDirty);

        // The first two callbacks do nothing. The remaining four mark the war, diplomacy, capture
        // and invite data dirty.
        WnDirtyTracker.subscribe(bus, () -> {}, () -> {}, warData::setDirty, diplomacyData::setDirty, captureData::setDirty,
                inviteData::setDirty);

        final var outcomeService = new WarOutcomeService();
        // When a war ends, it is looked up by id; if it is not found, nothing is published.
        // Otherwise the outcome service's resulting events are published back onto the same bus,
        // where the dirty-markers and recorders above see them.
        bus.subscribe(WarEvents.Ended.class, e ->
                worldState.wars().findById(e.warId()).ifPresent(war ->
                        worldState.bus().publishAll(outcomeService.resolve(war, e.reason(), worldState.claims(),
                                worldState.nations(), worldState.captures(), worldState.config()))));

        new WnNotificationHandler(() -> server, () -> worldState).subscribe(bus);
        // Claim limits are recomputed whenever a nation is created, levels up or has its bonus
        // claims set.
        bus.subscribe(NationEvents.Created.class, e -> WnFtbHooks.refreshClaimLimits(e.nationId()));
        bus.subscribe(NationEvents.LevelUp.class, e -> WnFtbHooks.refreshClaimLimits(e.nation()));
        bus.subscribe(NationEvents.BonusClaimsSet.class, e -> WnFtbHooks.refreshClaimLimits(e.nationId()));

        // Each prune step returns a count of removed entries, and its data is marked dirty only
        // when that count is positive, so unchanged stores are not rewritten. Invites and join
        // requests are checked against both the nation and the player's current membership; the
        // other stores only against the nation's existence.
        int prunedInvites = worldState.pendingInvites().pruneStale(
                id -> nations.findById(id).isPresent(),
                pid -> nations.nationIdForPlayer(pid).isPresent());
        if (prunedInvites > 0) {
            inviteData.setDirty();
            LOGGER.warn("Pruned {} stale pending invite(s)", prunedInvites);
        }

        int prunedCaptures = captureStore.pruneOrphans(id -> nations.findById(id).isPresent());
        if (prunedCaptures > 0) {
            captureData.setDirty();
            LOGGER.warn("Pruned {} orphaned capture(s) with no capturer nation", prunedCaptures);
        }

        int prunedDiplo = diplomacy.pruneOrphans(id -> nations.findById(id).isPresent());
        if (prunedDiplo > 0) {
            diplomacyData.setDirty();
            LOGGER.warn("Pruned {} diplomacy entry(ies) referencing a missing nation", prunedDiplo);
        }

        int prunedWars = wars.pruneOrphans(id -> nations.findById(id).isPresent());
        if (prunedWars > 0) {
            warData.setDirty();
            LOGGER.warn("Pruned {} war(s) referencing a missing belligerent nation", prunedWars);
        }

        int prunedApps = worldState.joinRequests().pruneStale(
                id -> nations.findById(id).isPresent(),
                pid -> nations.nationIdForPlayer(pid).isPresent());
        if (prunedApps > 0) {
            joinRequestData.setDirty();
            LOGGER.warn("Pruned {} stale join request(s)", prunedApps);
        }

        int prunedLogs = worldState.nationLog().pruneOrphans(id -> nations.findById(id).isPresent());
        if (prunedLogs > 0) {
            nationLogData.setDirty();
            LOGGER.warn("Pruned {} orphaned nation log(s) referencing a missing nation", prunedLogs);
        }

        LOGGER.info("Warring Nations world state loaded: {} nations, {} claims, {} active wars",
                nations.count(), claims.totalClaims(), wars.allActive().size());
    }

    /**
     * Only worldState and server are cleared, which turns the tick and join handlers into no-ops.
     * captureStore, warTickService and playerNameData stay as they are until the next start
     * replaces them.
     */
    private void onServerStopping(ServerStoppingEvent event) {
        this.worldState = null;
        this.server = null;
    }

    private void onServerTick(ServerTickEvent.Post event) {
        if (worldState == null || server == null) {
            return;
        }
        // The presence index is rebuilt from scratch on every tick with at least one active war.
        // Ticks without active wars skip both the index and the war tick.
        if (!worldState.wars().allActive().isEmpty()) {
            PresenceIndex presence = buildPresence();
            warTickService.tick(worldState.wars(), worldState.bus(), worldState.config(), presence::count);
        }
        homeTeleportService.tick(server, worldState);
        // Names are refreshed together with the broadcast, so nation tag prefixes follow the same
        // events that change synced state.
        if (syncDirty) {
            broadcastSync();
            refreshAllPlayerNames();
            syncDirty = false;
        }
    }

    /**
     * Players who belong to no nation are skipped, so only nation members count toward presence in
     * a chunk.
     */
    private PresenceIndex buildPresence() {
        PresenceIndex idx = new PresenceIndex();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            worldState.nations().nationIdForPlayer(p.getUUID()).ifPresent(nid -> {
                // Flooring before the shift keeps negative positions in the right chunk. For
                // example, x = -0.5 floors to -1, and -1 >> 4 is -1. Truncation would give 0
                // instead. Likewise, x = 37.9 gives 37, and 37 >> 4 is 2.
                int bx = (int) Math.floor(p.getX());
                int bz = (int) Math.floor(p.getZ());
                // block coordinates shifted down to chunk coordinates
                idx.add(p.serverLevel().dimension().location().toString(), bx >> 4, bz >> 4, nid);
            });
        }
        return idx;
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        commands.register(event.getDispatcher());
        adminCommands.register(event.getDispatcher());
    }

    /**
     * Non-server players and logins while no world state exists are ignored.
     */
    private void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (worldState == null || !(event.getEntity() instanceof ServerPlayer player)) return;
        // The name data is marked dirty only when put reports true. It is also guarded because
        // playerNameData can still be null.
        if (worldState.playerNames().put(player.getUUID(), player.getName().getString(), System.currentTimeMillis())
                && playerNameData != null) playerNameData.setDirty();
        // The joining player gets a full sync immediately rather than waiting for the next dirty
        // broadcast.
        WnSyncPacket.sendToPlayer(player, worldState);
        worldState.nations().findByPlayer(player.getUUID())
                .filter(n -> !n.motd().isEmpty())
                .ifPresent(n -> player.sendSystemMessage(
                        net.minecraft.network.chat.Component.literal("[" + n.name() + "] " + n.motd())));
        // Both refreshes are forced so the nation prefix applies as soon as the player joins.
        player.refreshDisplayName();
        player.refreshTabListName();
    }

    private void onNameFormat(PlayerEvent.NameFormat event) {
        if (worldState == null || !(event.getEntity() instanceof ServerPlayer player)) return;
        // The prefix goes in front of whatever display name earlier listeners produced. Players
        // without a nation or tag keep their name unchanged.
        nationTagPrefix(player).ifPresent(prefix -> event.setDisplayname(prefix.append(event.getDisplayname())));
    }

    private void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        if (worldState == null || !(event.getEntity() instanceof ServerPlayer player)) return;
        nationTagPrefix(player).ifPresent(prefix -> {
            // The tab-list display name can be null, in which case the plain player name is used
            // as the base.
            net.minecraft.network.chat.Component base = event.getDisplayName() != null
                    ? event.getDisplayName() : player.getName();
            event.setDisplayName(prefix.append(base));
        });
    }

    /**
     * Returns empty for players outside a nation or whose nation has an empty tag. Otherwise it
     * builds "[TAG] " with only the tag coloured. The mask drops the alpha byte, so 0xFF3366CC
     * becomes 0x3366CC.
     */
    private java.util.Optional<net.minecraft.network.chat.MutableComponent> nationTagPrefix(ServerPlayer player) {
        return worldState.nations().findByPlayer(player.getUUID())
                .filter(n -> !n.tag().isEmpty())
                .map(n -> net.minecraft.network.chat.Component.literal("[")
                        .append(net.minecraft.network.chat.Component.literal(n.tag())
                                .withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(n.color().argb() & 0xFFFFFF))))
                        .append(net.minecraft.network.chat.Component.literal("] ")));
    }

    /**
     * Forces NameFormat and TabListNameFormat to run again for every online player, picking up tag
     * or colour changes.
     */
    private void refreshAllPlayerNames() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.refreshDisplayName();
            p.refreshTabListName();
        }
    }

    /**
     * Guarded separately because it runs from the tick, which has already checked, but does not
     * rely on that.
     */
    private void broadcastSync() {
        if (worldState == null || server == null) {
            return;
        }
        WnSyncPacket.broadcast(server.getPlayerList().getPlayers(), server, worldState);
    }
}
