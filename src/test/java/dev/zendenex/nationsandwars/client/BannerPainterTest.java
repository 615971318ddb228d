package dev.zendenex.nationsandwars.client;

import static dev.zendenex.nationsandwars.client.ClientTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.zendenex.nationsandwars.client.screen.BannerPainterScreen;
import dev.zendenex.nationsandwars.client.screen.WnPremadeBannerPickerScreen;
import dev.zendenex.nationsandwars.network.BannerPackets;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class BannerPainterTest {
    // Layout on the 640x360 GUI: the canvas starts at (6, 52) with 8 px cells; the side panel
    // content starts at x 146 (hex field at y 82, first swatch at y 100, its strip at y 112, first
    // charge at y 227).
    private static void cell(Minecraft mc, int col, int row, int button) {
        mc.click(6 + col * 8 + 4, 52 + row * 8 + 4, button);
    }

    @Test
    void paintsErasesSamplesStampsPicksAndSavesTheBanner() {
        Minecraft mc = join();
        sync(false, List.of(), Map.of());
        RECEIVERS.get(BannerPackets.OPEN_ID).accept(new byte[0]);
        assertInstanceOf(BannerPainterScreen.class, mc.screen);

        click(mc, "Browse Premade...");
        assertInstanceOf(WnPremadeBannerPickerScreen.class, mc.screen);
        mc.click(20, 50, 0); // the first design: solid (200, 40, 40)
        assertInstanceOf(BannerPainterScreen.class, mc.screen);

        mc.click(150, 86, 0);
        mc.press(65, 2); // Ctrl+A
        mc.type("#00FF00");
        mc.press(257, 0);
        cell(mc, 3, 5, 0);
        cell(mc, 4, 5, 1);
        click(mc, "Eraser: OFF");
        cell(mc, 5, 5, 0);
        click(mc, "Eraser: ON");
        click(mc, "Eyedropper: OFF");
        cell(mc, 6, 6, 0);
        assertTrue(frameTexts(mc).contains("#C82828"));
        click(mc, "Eyedropper: ON");

        mc.click(150, 104, 0); // first swatch opens its strip
        mc.click(146, 118, 0); // the strip's left end: the gradient's first stop
        cell(mc, 9, 5, 0);
        click(mc, "3");
        cell(mc, 8, 27, 0);
        mc.click(153, 234, 0); // first charge
        click(mc, "Stamp Charge");

        click(mc, "Save");
        assertNull(mc.screen);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(TO_SERVER.get(0)));
        assertEquals(0, buf.readVarInt());
        int[] px = new int[512];
        for (int i = 0; i < 512; i++) px[i] = buf.readInt();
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
        Minecraft mc = join();
        sync(false, List.of(), Map.of());
        RECEIVERS.get(BannerPackets.OPEN_ID).accept(new byte[0]);
        mc.click(150, 86, 0);
        mc.press(65, 2); // Ctrl+A
        mc.type("#00FF00");
        mc.press(257, 0);
        click(mc, "2");
        cell(mc, 4, 10, 0);
        click(mc, "Round");
        cell(mc, 11, 10, 0);
        click(mc, "Save");
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(TO_SERVER.get(0)));
        buf.readVarInt();
        List<Integer> green = new java.util.ArrayList<>();
        for (int i = 0; i < 512; i++) if (buf.readInt() == 0xFF00FF00) green.add(i);
        assertEquals(List.of(9 * 16 + 3, 9 * 16 + 4, 9 * 16 + 10, 9 * 16 + 11,
                10 * 16 + 3, 10 * 16 + 4, 10 * 16 + 10, 10 * 16 + 11), green);
    }
}
