package dev.zendenex.nationsandwars.client;

import static dev.zendenex.nationsandwars.client.ClientTestSupport.*;

import java.io.File;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class ScratchShotTest {
    @Test
    void shots() throws Exception {
        Minecraft mc = join();
        sync(true, List.of(new dev.zendenex.nationsandwars.network.WnClientState.CaptureEntry("minecraft:overworld", 3, 4, ROME, 0.5f)), Map.of("minecraft:overworld:1:0", CARTHAGE));
        ImageIO.write(mc.renderFrame(), "png", new File("/tmp/hclient/hud.png"));
        mc.pressKey("key.nationsandwars.war_dashboard");
        mc.tick();
        ImageIO.write(mc.renderFrame(), "png", new File("/tmp/hclient/dash.png"));
        click(mc, "Declare War");
        ImageIO.write(mc.renderFrame(), "png", new File("/tmp/hclient/declare.png"));
        click(mc, "Carthage");
        ImageIO.write(mc.renderFrame(), "png", new File("/tmp/hclient/confirm.png"));
    }
}
