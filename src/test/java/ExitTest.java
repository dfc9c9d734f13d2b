/*
 * Opens the menu, moves UP once, chooses that entry, and waits until the emulator no longer holds
 * a context for the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotNull;

/** Job 13: Exit ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsMidlet() throws Exception {
        Phone.startInEnglish();
        assertNotNull(MIDletBridge.getMIDletContext(Main.m));
        Phone.press(Phone.SOFT_LEFT, Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(Main.m) == null);
    }
}
