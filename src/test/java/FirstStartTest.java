import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 1: the first start asks for the language and keeps the choice for the next start. */
public class FirstStartTest {

    @Test
    public void chosenLanguageShowsAndIsKept() throws Exception {
        Phone.start();
        assertEquals("Quay la\u0323i", TranslatorCanvas.uiStrings[1]);

        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> "Back".equals(TranslatorCanvas.uiStrings[1]));
        assertEquals("English", TranslatorCanvas.currentLabels[3]);
        assertArrayEquals(new byte[] { 1 }, Phone.savedSettings());

        // The next start reads the choice instead of showing the chooser, and checks for updates.
        Phone.waitFor(() -> TranslatorCanvas.running && !TranslatorCanvas.loadingVisible);
        TranslatorCanvas.uiStrings = new String[0];
        new TranslatorCanvas();
        assertEquals("Back", TranslatorCanvas.uiStrings[1]);
        Main.canv.repaint();
        Phone.waitFor(() -> Phone.requestsTo("/GT/version.php").size() == 2);

        // A store left with no record, as after a failed save, starts with the defaults.
        RecordStore store = RecordStore.openRecordStore(String.valueOf("GTSet".hashCode()), false);
        store.deleteRecord(1);
        store.closeRecordStore();
        new TranslatorCanvas();
        assertEquals("Quay la\u0323i", TranslatorCanvas.uiStrings[1]);
    }
}
