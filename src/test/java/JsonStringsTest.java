/*
 * Feeds parseJsonStringArray replies shaped like the service's: an array of sentence arrays, then
 * the detected language. It checks how the first strings are joined, and checks removeNChars.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The reader of the translation service's reply. */
public class JsonStringsTest {

    @Test
    public void firstStringOfEachSentenceIsJoined() {
        // The first strings of the two sentences are joined with one space, so "Hola." and "Mundo"
        // give "Hola. Mundo".
        assertEquals("Hola. Mundo", JsonStrings.parseJsonStringArray("[[[\"Hola.\",\"Hello.\",\"\",\"\"],[\"Mundo\",\"World\",\"\",\"\"]],,\"en\"]"));
        assertEquals("Hola", JsonStrings.parseJsonStringArray("[[[\"Hola\",\"Hello\",\"\",\"\"]],,\"en\"]"));
    }

    @Test
    public void escapesAreDecoded() {
        assertEquals("say \"hi\"\\\n\tend/", JsonStrings.parseJsonStringArray("[[[\"say \\\"hi\\\"\\\\\\n\\tend\\/\",\"x\",\"\",\"\"]],,\"en\"]"));
    }

    @Test
    public void emptyFieldGivesEmptyText() {
        assertEquals("", JsonStrings.parseJsonStringArray("[[[\"\",\"Hello\",\"\",\"\"]],,\"en\"]"));
        // An empty first string still takes part in the join, which leaves the leading space.
        assertEquals(" Mundo", JsonStrings.parseJsonStringArray("[[[\"\",\"Hello\",\"\",\"\"],[\"Mundo\",\"World\",\"\",\"\"]],,\"en\"]"));
    }

    @Test
    public void everyNIsRemoved() {
        assertEquals("Aa", JsonStrings.removeNChars("Annna"));
    }
}
