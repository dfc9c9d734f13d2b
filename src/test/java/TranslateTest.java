import java.nio.charset.StandardCharsets;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: typed text goes to the translation service and its reply shows in the lower panel. */
public class TranslateTest {

    @Test
    public void typedTextIsTranslated() throws Exception {
        String privet = "\u041f\u0440\u0438\u0432\u0435\u0442.", mir = "\u041c\u0438\u0440";
        Phone.replies.put("/translate_a/t", ("[[[\"" + privet + "\",\"Hello.\",\"\",\"\"],[\"" + mir
                + "\",\"World\",\"\",\"\"]],,\"en\"]").getBytes(StandardCharsets.UTF_8));
        Phone.startInEnglish();

        Phone.type("Hello. World");
        Phone.waitFor(() -> (privet + " " + mir).equals(TranslatorCanvas.translatedText));
        assertEquals("sl=en&tl=ru&client=t&text=Hello. World", Phone.requestsTo("/translate_a/t").get(0));
        assertEquals(Main.canv, Phone.current());

        // Blank text sends nothing.
        Phone.type("   ");
        Thread.sleep(500);
        assertEquals(1, Phone.requestsTo("/translate_a/t").size());
        assertEquals(privet + " " + mir, TranslatorCanvas.translatedText);

        // No answer: the error shows in place of the translation and the canvas loop runs again.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.replies.remove("/translate_a/t");
        Phone.type("Again");
        Phone.waitFor(() -> TranslatorCanvas.translatedText.startsWith("java.io."));
        assertTrue(TranslatorCanvas.running);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof TextBox);
    }
}
