/*
 * Connects domain events to save flags. The subscribe method registers one listener per event
 * type, and each listener ignores the event's contents and only runs the runnable for the
 * subsystem that event changes. The class keeps no state of its own: the six runnables passed in
 * do the actual dirty-marking, and this mapping only decides which runnable each event type
 * triggers. A few event types cross subsystem lines: a capture war-score change marks war data,
 * war resolution marks nation data, and disbanding a nation runs both the nation and invite
 * runnables through two separate subscriptions.
 */
package dev.zendenex.nationsandwars.save;

import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.claim.ClaimEvents;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyEvents;
import dev.zendenex.nationsandwars.nation.InviteEvents;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.war.CaptureEvents;
import dev.zendenex.nationsandwars.war.WarEvents;

/**
 * Subscribes to domain events and marks the right subsystem dirty so the change gets
 * persisted. Single source of truth for "what domain changes require a save."
 */
public final class WnDirtyTracker {

    /**
     * The constructor is private with an empty body, so the class is never instantiated and
     * subscribe is always called statically.
     */
    private WnDirtyTracker() {}

    /**
     * Install subscriptions. Each {@code *Dirty} runnable marks the corresponding
     * subsystem as needing a save.
     */
    public static void subscribe(
            DomainEventBus bus,
            Runnable nationDirty,
            Runnable claimDirty,
            Runnable warDirty,
            Runnable diplomacyDirty,
            Runnable captureDirty,
            Runnable inviteDirty
    ) {
        // Nation events (role + progression covered too — XpGained, LevelUp, TierChanged).
        bus.subscribe(NationEvents.Created.class, ne -> nationDirty.run());
        // Disbanded is subscribed here and again at the end for invites. Both listeners receive
        // the same event, so removing either one drops one of the two dirty marks.
        bus.subscribe(NationEvents.Disbanded.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.Renamed.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.MemberAdded.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.MemberRemoved.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.MemberRoleChanged.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.LeaderChanged.class, ne -> nationDirty.run());
        // XpGained runs nationDirty on every XP grant, so this runnable can fire far more often
        // than the structural nation events around it.
        bus.subscribe(NationEvents.XpGained.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.LevelUp.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.TierChanged.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.ColorSet.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.DescriptionSet.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.MotdSet.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.HomeSet.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.RoleCreated.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.RoleRenamed.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.RoleDeleted.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.RolePermissionChanged.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.RoleReordered.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.RoleColorChanged.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.JoinPolicyChanged.class, ne -> nationDirty.run());
        bus.subscribe(NationEvents.AllyBuildAccessChanged.class, ne -> nationDirty.run());

        // Bonus claims granted.
        bus.subscribe(NationEvents.BonusClaimsSet.class, ne -> nationDirty.run());

        // Claim events.
        bus.subscribe(ClaimEvents.Claimed.class, ce -> claimDirty.run());
        bus.subscribe(ClaimEvents.Unclaimed.class, ce -> claimDirty.run());
        // A captured claim marks only claim data here. Its effect on the war score is marked
        // separately through CaptureEvents.WarScoreChanged below.
        bus.subscribe(ClaimEvents.Captured.class, ce -> claimDirty.run());

        // War events (incl. war score changes via CaptureEvents).
        bus.subscribe(WarEvents.Declared.class, we -> warDirty.run());
        bus.subscribe(WarEvents.PendingApproval.class, we -> warDirty.run());
        bus.subscribe(WarEvents.ApprovalDenied.class, we -> warDirty.run());
        bus.subscribe(WarEvents.Started.class, we -> warDirty.run());
        bus.subscribe(WarEvents.Ended.class, we -> warDirty.run());
        bus.subscribe(WarEvents.PhaseChanged.class, we -> warDirty.run());
        bus.subscribe(WarEvents.PeaceProposed.class, we -> warDirty.run());
        bus.subscribe(WarEvents.PeaceDeclined.class, we -> warDirty.run());
        bus.subscribe(WarEvents.ObjectiveChanged.class, we -> warDirty.run());
        // Ticked marks war data each time that event is published, not only when the phase or
        // outcome of a war changes.
        bus.subscribe(WarEvents.Ticked.class, we -> warDirty.run());
        // This event is published under CaptureEvents, but it runs warDirty rather than
        // captureDirty, so score changes are saved with war data.
        bus.subscribe(CaptureEvents.WarScoreChanged.class, ce -> warDirty.run());
        bus.subscribe(WarEvents.WarResolved.class, we -> nationDirty.run()); // resolution touches the nations involved

        // Diplomacy.
        bus.subscribe(DiplomacyEvents.RelationChanged.class, de -> diplomacyDirty.run());
        // Sent, accepted and declined ally requests all mark diplomacy data, so pending requests
        // are saved along with relations.
        bus.subscribe(DiplomacyEvents.AllyRequestAccepted.class, de -> diplomacyDirty.run());
        bus.subscribe(DiplomacyEvents.AllyRequestSent.class, de -> diplomacyDirty.run());
        bus.subscribe(DiplomacyEvents.AllyRequestDeclined.class, de -> diplomacyDirty.run());

        // Capture channels (so in-flight progress survives restart).
        bus.subscribe(CaptureEvents.ChunkCaptureStarted.class, ce -> captureDirty.run());
        // Each progress event marks capture data again. Without it, after a save only start, done
        // and interrupt events would mark capture progress for the next save.
        bus.subscribe(CaptureEvents.ChunkCaptureProgress.class, ce -> captureDirty.run());
        bus.subscribe(CaptureEvents.ChunkCaptureDone.class, ce -> captureDirty.run());
        bus.subscribe(CaptureEvents.ChunkCaptureInterrupted.class, ce -> captureDirty.run());

        // Nation invites — let pending invites survive restarts.
        bus.subscribe(InviteEvents.Invited.class, ie -> inviteDirty.run());
        // Accept and decline mark only invite data here. A resulting membership change is marked
        // only if a nation event such as MemberAdded is also published.
        bus.subscribe(InviteEvents.InviteAccepted.class, ie -> inviteDirty.run());
        bus.subscribe(InviteEvents.InviteDeclined.class, ie -> inviteDirty.run());
        bus.subscribe(NationEvents.Disbanded.class, ne -> inviteDirty.run()); // disband affects invites too
    }
}
