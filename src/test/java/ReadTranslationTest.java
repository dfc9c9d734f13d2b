/*
 * Stubs a one-sentence reply and types text, then moves down three times to the lower panel. It
 * checks the text box shown and the return to the canvas.
 */
import java.nio.charset.StandardCharsets;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 6: the lower panel opens the whole translation in a text box; Back returns. */
public class ReadTranslationTest {

    @Test
    public void translationOpensInTextBox() throws Exception {
        // Only the first string of the sentence array, "Hola mundo", is expected in the box, not
        // the source "Hello world".
        Phone.replies.put("/translate_a/t", "[[[\"Hola mundo\",\"Hello world\",\"\",\"\"]],,\"en\"]".getBytes(StandardCharsets.UTF_8));
        Phone.startInEnglish();
        Phone.type("Hello world");
        Phone.awaitTranslation();

        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof TextBox);
        assertEquals("Hola mundo", ((TextBox) Phone.current()).getString());
        assertEquals("Translation:", Phone.current().getTitle());
        Phone.command("Back");
        assertEquals(Main.canv, Phone.current());
    }
}
