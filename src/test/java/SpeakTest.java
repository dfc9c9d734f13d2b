/*
 * Builds one second of 16-bit mono WAV and has the first speech download fail and the second
 * succeed. It then checks the request, the samples reaching the speaker file, and that a third
 * press plays again without a new request. The player is read from SpeechPlayer's static field.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.Player;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 9: the chosen text is fetched as speech and played; the same text again is not fetched again. */
public class SpeakTest {

    @Test
    public void originalTextIsSpoken() throws Exception {
        // The 8000 bytes are 4000 frames of 16 bits, the length given to AudioInputStream, which
        // is one second at 8000 Hz.
        byte[] samples = new byte[8000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (i * 37);
        }
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, 4000), AudioFileFormat.Type.WAVE, wav);
        Phone.startInEnglish();
        Phone.type("Good day");
        Phone.awaitTranslation();

        // The first download fails; the same text is fetched again the next time.
        Phone.press(Phone.STAR, Phone.FIRE);
        // No reply is stored for this path yet, so the responder answers 404 and this download
        // fails.
        Phone.waitFor(() -> Phone.requestsTo("/translate_tts").size() == 1);
        Phone.waitFor(() -> TranslatorCanvas.running);
        Phone.replies.put("/translate_tts", wav.toByteArray());
        Phone.press(Phone.STAR, Phone.FIRE);
        Phone.waitFor(() -> player() != null);
        // The second request carries the same text and language, so a failed download is not
        // reused.
        assertEquals("q=Good day&tl=en", Phone.requestsTo("/translate_tts").get(1));
        // The speaker (stubs/alsa/asoundrc) writes what is played into target/speaker.raw.
        Phone.waitFor(() -> speakerReceived(samples));

        Player first = player();
        Phone.waitFor(() -> TranslatorCanvas.running);
        Phone.press(Phone.STAR, Phone.FIRE);
        Phone.waitFor(() -> player() != first);
        // A new Player appears while the request count stays at two, so playing again needed no
        // download.
        assertEquals(2, Phone.requestsTo("/translate_tts").size());
    }

    private static boolean speakerReceived(byte[] samples) {
        try {
            // ISO-8859-1 maps each byte to one char, so contains finds the samples as a run of
            // bytes anywhere in the file.
            String played = new String(Files.readAllBytes(Paths.get("target/speaker.raw")), StandardCharsets.ISO_8859_1);
            return played.contains(new String(samples, StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            // A file not yet written counts as not played.
            return false;
        }
    }

    private static Player player() {
        try {
            Field field = SpeechPlayer.class.getDeclaredField("player");
            field.setAccessible(true);
            return (Player) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
