// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;

public class FTBChunksAPI {
    private static final API API = ClaimedChunkManagerImpl::getInstance;

    public static API api() {
        return API;
    }

    public interface API {
        ClaimedChunkManager getManager();
    }
}
