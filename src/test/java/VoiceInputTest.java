import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 10: the recording goes to the recognition service and what it heard is translated. */
public class VoiceInputTest {
    private static final String RECOGNIZE = "/speech-api/v1/recognize";

    @Test
    public void heardTextBecomesSourceText() throws Exception {
        File microphone = new File(Phone.home, "microphone.txt");
        Phone.home.mkdirs();
        Files.write(microphone.toPath(), "good morning".getBytes(StandardCharsets.UTF_8));
        System.setProperty("microphone", microphone.getPath());
        Phone.replies.put(RECOGNIZE, "{\"status\":0,\"id\":\"1\",\"hypotheses\":[{\"utterance\":\"good morning\",\"confidence\":0.9}]}".getBytes(StandardCharsets.UTF_8));
        Phone.startInEnglish();

        speak();
        Phone.waitFor(() -> "good morning".equals(TranslatorCanvas.sourceText));
        assertEquals("xjerr=1&client=chromium&lang=en good morning", Phone.requestsTo(RECOGNIZE).get(0));
        Phone.waitFor(() -> Phone.requestsTo("/translate_a/t").size() == 1);
        assertEquals("sl=en&tl=ru&client=t&text=good morning", Phone.requestsTo("/translate_a/t").get(0));
        Phone.awaitTranslation();

        // Nothing recognised (status 5), or a reply without a confidence, gives no text.
        Phone.replies.put(RECOGNIZE, "{\"status\":5,\"id\":\"1\",\"hypotheses\":[]}".getBytes(StandardCharsets.UTF_8));
        speak();
        Phone.waitFor(() -> "".equals(TranslatorCanvas.sourceText));
        Phone.replies.put(RECOGNIZE, "{\"status\":0,\"id\":\"1\",\"hypotheses\":[{\"utterance\":\"hi\"}]}".getBytes(StandardCharsets.UTF_8));
        speak();
        Phone.waitFor(() -> Phone.requestsTo(RECOGNIZE).size() == 3);
        Phone.waitFor(() -> "".equals(TranslatorCanvas.sourceText));

        // No recording: nothing is sent.
        System.clearProperty("microphone");
        speak();
        Phone.waitFor(() -> "".equals(TranslatorCanvas.sourceText));
        Thread.sleep(300);
        assertEquals(3, Phone.requestsTo(RECOGNIZE).size());
        assertEquals(1, Phone.requestsTo("/translate_a/t").size());

        // Closing the dialog while recording, by the right soft key or a tap outside it, stops the
        // microphone and sends nothing; the next recording starts afresh.
        Phone.press(Phone.POUND, Phone.FIRE);
        Phone.waitFor(() -> microphone() != null);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> microphone() == null);
        Phone.press(Phone.POUND, Phone.FIRE);
        Phone.waitFor(() -> microphone() != null);
        Phone.tap(1, Main.canv.getHeight() / 2);
        Phone.waitFor(() -> microphone() == null);
        assertEquals(3, Phone.requestsTo(RECOGNIZE).size());
    }

    /** The recognizer's capture player while it records. */
    private static Object microphone() {
        try {
            Field field = SpeechRecognizer.class.getDeclaredField("player");
            field.setAccessible(true);
            return field.get(Main.spe);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** '#', then fire to start and fire to stop. */
    private static void speak() throws InterruptedException {
        Phone.press(Phone.POUND, Phone.FIRE, Phone.FIRE);
    }
}
