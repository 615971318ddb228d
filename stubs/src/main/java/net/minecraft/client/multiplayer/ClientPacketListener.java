// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;

/** The client's connection: commands go to the server, which runs them as this client's player. */
public class ClientPacketListener {
    private final Consumer<String> commandSink;
    private final RegistryAccess registryAccess;

    public ClientPacketListener(Consumer<String> commandSink, RegistryAccess registryAccess) {
        this.commandSink = commandSink;
        this.registryAccess = registryAccess;
    }

    /** Sends a command, without its leading slash. */
    public void sendCommand(String command) {
        if (commandSink == null) throw new IllegalStateException("not connected");
        commandSink.accept(command);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
