import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 12: a newer version shows the new-version screen; the same version or a failure returns to the main screen. */
public class UpdateCheckTest {
    private static final String VERSION = "/GT/version.php";

    @Test
    public void newerVersionIsOffered() throws Exception {
        Phone.replies.put(VERSION, "version304".getBytes(StandardCharsets.US_ASCII));
        Phone.start();
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> TranslatorCanvas.creditsVisible);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> !TranslatorCanvas.creditsVisible);

        // Download asks the device to open the site.
        check();
        Phone.waitFor(() -> TranslatorCanvas.creditsVisible);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> printed.toString().contains("http://translator.example"));
        } finally {
            System.setOut(out);
        }
        assertFalse(TranslatorCanvas.creditsVisible);

        // The same version: back to the main screen.
        Phone.replies.put(VERSION, "version303".getBytes(StandardCharsets.US_ASCII));
        check();
        Phone.waitFor(() -> Phone.requestsTo(VERSION).size() == 3);
        Phone.waitFor(() -> TranslatorCanvas.running && !TranslatorCanvas.loadingVisible);
        assertFalse(TranslatorCanvas.creditsVisible);

        // No service: back to the main screen, whose loop takes keys again.
        try (ServerSocket closed = new ServerSocket(0)) {
            Phone.useProxy(closed.getLocalPort());
        }
        check();
        Phone.type("Hello");
        assertFalse(TranslatorCanvas.creditsVisible);
        assertTrue(TranslatorCanvas.running);
    }

    /** What each start does once settings exist. */
    private static void check() {
        TranslatorCanvas.updateCheckPending = true;
        Main.canv.repaint();
    }
}
