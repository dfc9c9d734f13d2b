import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 5: source and target swap, from the menu or by tapping the arrow, and the text is translated again. */
public class ChangeDirectionTest {

    @Test
    public void directionSwapsAndTranslatesAgain() throws Exception {
        Phone.startInEnglish();
        Phone.type("Hello");
        Phone.awaitTranslation();

        Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
        Phone.awaitTranslation();
        assertEquals("sl=ru&tl=en&client=t&text=Hello", Phone.requestsTo("/translate_a/t").get(1));
        assertEquals(41, TranslatorCanvas.sourceLanguageIndex);
        assertEquals(3, TranslatorCanvas.targetLanguageIndex);

        Phone.tap(Main.canv.getWidth() / 2, Main.canv.getHeight() / 2);
        Phone.awaitTranslation();
        assertEquals("sl=en&tl=ru&client=t&text=Hello", Phone.requestsTo("/translate_a/t").get(2));
    }
}
