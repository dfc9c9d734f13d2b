/*
 * Starts the MIDlet in English, opens About from the menu, drags on it and returns, telling the
 * screens apart by the colour of single pixels. It checks the centre pixel for each screen and the
 * pixel at the drag's end point.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Job 11: About shows its text; dragging draws coloured lines; the left soft key returns. */
public class AboutTest {
    private static final int BACKGROUND = 0xD9EED0, ARROW = 0x306125;

    @Test
    public void aboutDrawsLinesAndReturns() throws Exception {
        Phone.startInEnglish();
        int centreX = Main.canv.getWidth() / 2, centreY = Main.canv.getHeight() / 2;
        assertEquals(ARROW, Phone.pixel(Phone.screenshot(), centreX, centreY));

        Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Image about = Phone.screenshot();
        assertEquals(BACKGROUND, Phone.pixel(about, centreX, centreY));

        // The drag goes to the display; after a pause the canvas is painted over the same About
        // image, so the pixel at 30,150 differs from the background only if the drag drew there.
        Phone.display().pointerDragged(30, 150);
        Thread.sleep(100);
        Main.canv.paint(about.getGraphics());
        assertNotEquals(BACKGROUND, Phone.pixel(about, 30, 150));

        Phone.press(Phone.SOFT_LEFT);
        assertEquals(ARROW, Phone.pixel(Phone.screenshot(), centreX, centreY));
    }
}
