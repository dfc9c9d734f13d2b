/*
 * Checks UrlEncoder.encode on characters that pass through, reserved characters and newline,
 * multi-byte UTF-8, and long input.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The encoder of the text that the translation and speech requests carry. */
public class UrlEncoderTest {

    @Test
    public void safeCharactersPassAndSpaceIsPlus() {
        assertEquals("aZ09-_.!~*'()+b", UrlEncoder.encode("aZ09-_.!~*'() b"));
        // Escapes use two uppercase hex digits, so & becomes %26 and newline becomes %0A.
        assertEquals("%26%3D%25%2B%0A", UrlEncoder.encode("&=%+\n"));
    }

    @Test
    public void otherCharactersAreEscapedUtf8() {
        // é takes two UTF-8 bytes, C3 A9; € takes three, E2 82 AC.
        assertEquals("%C3%A9%D0%96", UrlEncoder.encode("\u00e9\u0416"));
        assertEquals("%E2%82%AC%E4%B8%AD", UrlEncoder.encode("\u20ac\u4e2d"));
    }

    @Test
    public void longTextIsWhole() {
        StringBuilder text = new StringBuilder(), expected = new StringBuilder();
        // Forty repeats give an expected result of 440 characters.
        for (int i = 0; i < 40; i++) {
            text.append("\u20ac a");
            expected.append("%E2%82%AC+a");
        }
        assertEquals(expected.toString(), UrlEncoder.encode(text.toString()));
    }
}
