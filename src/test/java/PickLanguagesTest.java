import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: the two-column picker sets the source or target language, by keys or by touch. */
public class PickLanguagesTest {

    @Test
    public void pickerSetsLanguageAndTranslatesAgain() throws Exception {
        Phone.startInEnglish();
        Phone.type("Hello");
        Phone.awaitTranslation();

        // Keys: the target field, then Spanish, row 23 of the left column.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() == Main.gl);
        Phone.press(Phone.LEFT);
        for (int i = 0; i < 12; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.awaitTranslation();
        assertEquals(23, TranslatorCanvas.targetLanguageIndex);
        assertTrue(Phone.requestsTo("/translate_a/t").get(1).startsWith("sl=en&tl=es&"));
        assertEquals(Main.canv, Phone.current());

        // Touch: the source field; the first tap on a cell selects it, the second confirms.
        Phone.press(Phone.LEFT, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() == Main.gl);
        int rows = (Main.gl.getHeight() - 52) / 22;
        int y = 26 + (Main.gl.getHeight() - 52 - 22 * rows) / 2 + 22 * 5 + 11;
        Phone.tap(40, y);
        assertEquals(Main.gl, Phone.current());
        Phone.tap(40, y);
        Phone.awaitTranslation();
        assertEquals(5, TranslatorCanvas.sourceLanguageIndex);
        assertTrue(Phone.requestsTo("/translate_a/t").get(2).startsWith("sl=hy&tl=es&"));

        // The right soft key cancels: nothing changes.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() == Main.gl);
        Phone.press(Phone.DOWN, Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.current() == Main.canv);
        assertEquals(5, TranslatorCanvas.sourceLanguageIndex);
        assertEquals(23, TranslatorCanvas.targetLanguageIndex);

        // Dragging the scrollbar's thumb two steps down scrolls two rows.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() == Main.gl);
        int x = Main.gl.getWidth() - 5, step = (Main.gl.getHeight() - 52 - Main.gl.getHeight() / 3) / (30 - rows);
        Phone.display().pointerPressed(x, 30);
        Phone.display().pointerDragged(x, 30 + 2 * step);
        Phone.display().pointerReleased(x, 30 + 2 * step);
        Thread.sleep(300);
        assertEquals(2, pickerField("scrollOffset").getInt(Main.gl));

        // A new width, as after a rotation, lays the picker out again; one loop still takes the keys.
        pickerField("lastWidth").setInt(Main.gl, 0);
        Main.gl.paint(Image.createImage(Main.gl.getWidth(), Main.gl.getHeight()).getGraphics());
        Thread.sleep(300);
        assertEquals(1, Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> thread.getKey().getState() != Thread.State.BLOCKED && Arrays.stream(thread.getValue())
                        .anyMatch(frame -> frame.getClassName().equals("GameLogic") && frame.getMethodName().equals("run")))
                .count());
    }

    private static Field pickerField(String name) throws NoSuchFieldException {
        Field field = GameLogic.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
