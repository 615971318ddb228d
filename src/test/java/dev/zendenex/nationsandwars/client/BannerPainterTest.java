package dev.zendenex.nationsandwars.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendenex.nationsandwars.TestGame;
import dev.zendenex.nationsandwars.client.screen.BannerPainterScreen;
import dev.zendenex.nationsandwars.client.screen.WnPremadeBannerPickerScreen;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The banner painter, opened by {@code /nation banner}; what it saves is submitted, approved and synced back. */
@ExtendWith(TestGame.Started.class)
class BannerPainterTest {
    TestGame g;
    Minecraft mc;
    ServerPlayer alice;

    /** Rome's leader opens the painter on the local client. */
    @BeforeEach
    void open(TestGame g) {
        this.g = g;
        mc = g.mc;
        alice = g.found(g.join("alice"), "Rome");
        g.run(alice, "/nation banner");
    }

    /** Saves, and the banner staff approve as it reaches the client with the next sync. */
    private int[] saveAndApprove() {
        g.click("Save");
        assertTrue(TestGame.heard(alice, "Your banner has been submitted for staff approval."), alice.recentMessages().toString());
        g.console("/wn admin banner approve Rome");
        g.tick(1);
        UUID rome = WnClientState.get().ownNationId().orElseThrow();
        return WnClientState.get().knownNations().stream().filter(n -> n.nationId().equals(rome)).findFirst()
                .orElseThrow().customBanner();
    }

    // Layout on the 640x360 GUI: the canvas starts at (6, 52) with 8 px cells; the side panel
    // content starts at x 146 (hex field at y 82, first swatch at y 100, its strip at y 112, first
    // charge at y 227).
    private void cell(int col, int row, int button) {
        mc.click(6 + col * 8 + 4, 52 + row * 8 + 4, button);
    }

    @Test
    void paintsErasesSamplesStampsPicksAndSavesTheBanner() {
        assertInstanceOf(BannerPainterScreen.class, mc.screen);

        g.click("Browse Premade...");
        assertInstanceOf(WnPremadeBannerPickerScreen.class, mc.screen);
        mc.click(20, 50, 0); // the first design: solid (200, 40, 40)
        assertInstanceOf(BannerPainterScreen.class, mc.screen);

        mc.click(150, 86, 0);
        mc.press(65, 2); // Ctrl+A
        mc.type("#00FF00");
        mc.press(257, 0);
        // The swatch beside the hex field shows the colour, left of the 32 px Apply button.
        g.texts();
        GuiGraphics.DrawnText apply = mc.lastFrameTexts().stream().filter(t -> t.text().equals("Apply")).findFirst().orElseThrow();
        assertEquals(0xFF00FF00, g.pixel(apply.x() - (32 - apply.width()) / 2 - 11, 90));
        cell(3, 5, 0);
        cell(4, 5, 1);
        g.click("Eraser: OFF");
        cell(5, 5, 0);
        // Back from the premade picker the eraser is still on, and its button says so.
        g.click("Browse Premade...");
        g.click("Cancel");
        g.click("Eraser: ON");
        g.click("Eyedropper: OFF");
        cell(6, 6, 0);
        assertTrue(g.texts().contains("#C82828"));
        g.click("Eyedropper: ON");

        mc.click(150, 104, 0); // first swatch opens its strip
        mc.click(146, 118, 0); // the strip's left end: the gradient's first stop
        cell(9, 5, 0);
        g.click("3");
        cell(8, 27, 0);
        mc.click(153, 234, 0); // first charge
        g.click("Stamp Charge");

        int[] px = saveAndApprove();
        assertNull(mc.screen);
        int stop = 0xFF574707;
        assertEquals(0xFF00FF00, px[5 * 16 + 3]);
        assertEquals(0, px[5 * 16 + 4]);
        assertEquals(0, px[5 * 16 + 5]);
        assertEquals(0xFFC82828, px[5 * 16 + 7]);
        assertEquals(stop, px[5 * 16 + 9]);
        // Brush size 3 around (8, 27); the stamp fills rows 8-23.
        assertEquals(List.of(stop, stop, stop, 0xFFC82828), List.of(px[26 * 16 + 7], px[28 * 16 + 9], px[27 * 16 + 8], px[27 * 16 + 10]));
        assertEquals(List.of(stop, stop, 0xFFC82828), List.of(px[8 * 16], px[23 * 16 + 15], px[24 * 16]));
    }

    @Test
    void aSizeTwoBrushSquareOrRoundPaintsTwoByTwoCells() {
        mc.click(150, 86, 0);
        mc.press(65, 2); // Ctrl+A
        mc.type("#00FF00");
        mc.press(257, 0);
        g.click("2");
        cell(4, 10, 0);
        g.click("Round");
        cell(11, 10, 0);
        int[] px = saveAndApprove();
        List<Integer> green = new java.util.ArrayList<>();
        for (int i = 0; i < 512; i++) if (px[i] == 0xFF00FF00) green.add(i);
        assertEquals(List.of(9 * 16 + 3, 9 * 16 + 4, 9 * 16 + 10, 9 * 16 + 11,
                10 * 16 + 3, 10 * 16 + 4, 10 * 16 + 10, 10 * 16 + 11), green);
    }
}
