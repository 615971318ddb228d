// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.data;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PartyTeam extends AbstractTeamBase {
    private final Set<UUID> invited = new HashSet<>();

    public PartyTeam(TeamManagerImpl manager, UUID id) {
        super(manager, id);
    }

    @Override
    public boolean isPartyTeam() {
        return true;
    }

    @Override
    public boolean isPlayerTeam() {
        return false;
    }

    @Override
    protected String getType() {
        return "party";
    }

    public boolean isInvited(UUID playerId) {
        return invited.contains(playerId);
    }

    public void invite(ServerPlayer target) {
        invited.add(target.getUUID());
        markDirty();
    }

    public void join(ServerPlayer player) {
        invited.remove(player.getUUID());
        addMember(player.getUUID(), TeamRank.MEMBER);
        TeamEvent.PLAYER_JOINED_PARTY.invoker().accept(new PlayerJoinedPartyTeamEvent(this, player));
    }

    public void leave(UUID playerId) {
        removeMember(playerId);
        TeamEvent.PLAYER_LEFT_PARTY.invoker().accept(new PlayerLeftPartyTeamEvent(this, playerId));
        if (getPlayersByRank(TeamRank.MEMBER).isEmpty()) {
            manager.deleteTeam(this);
        }
    }

    public int forceDisband(CommandSourceStack source) throws CommandSyntaxException {
        List<UUID> members = new ArrayList<>(getPlayersByRank(TeamRank.MEMBER).keySet());
        for (UUID member : members) {
            ServerPlayer player = manager.getServer().getPlayerList().getPlayer(member);
            if (player != null) {
                player.sendSystemMessage(Component.literal("Team " + getName().getString() + " was disbanded"));
            }
            leave(member);
        }
        manager.deleteTeam(this);
        return 1;
    }

    public int transferOwnership(CommandSourceStack source, GameProfile to) throws CommandSyntaxException {
        UUID newOwner = to.getId();
        if (!getRankForPlayer(newOwner).isAtLeast(TeamRank.MEMBER)) {
            throw TeamManagerImpl.error("Player is not a member of " + getName().getString());
        }
        UUID oldOwner = getOwner();
        if (newOwner.equals(oldOwner)) {
            return 0;
        }
        if (oldOwner != null) {
            addMember(oldOwner, TeamRank.OFFICER);
        }
        addMember(newOwner, TeamRank.OWNER);
        return 1;
    }

    @Override
    public CompoundTag serialize() {
        CompoundTag tag = super.serialize();
        ListTag list = new ListTag();
        for (UUID id : invited) {
            list.add(StringTag.valueOf(id.toString()));
        }
        tag.put("invited", list);
        return tag;
    }

    @Override
    protected void deserialize(CompoundTag tag) {
        super.deserialize(tag);
        ListTag list = tag.getList("invited", 8);
        for (int i = 0; i < list.size(); i++) {
            invited.add(UUID.fromString(list.getString(i)));
        }
    }
}
