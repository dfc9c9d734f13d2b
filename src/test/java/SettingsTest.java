import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 2: Settings switches the strings of menus, text boxes and the language picker, and saves. */
public class SettingsTest {

    @Test
    public void otherLanguageChangesLabelsAndIsSaved() throws Exception {
        Phone.startInEnglish();
        Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> "Quay la\u0323i".equals(TranslatorCanvas.uiStrings[1]));

        assertEquals("Anh", TranslatorCanvas.currentLabels[3]);
        RecordStore store = RecordStore.openRecordStore(String.valueOf("GTSet".hashCode()), false);
        assertArrayEquals(new byte[] { 0 }, store.getRecord(1));
        store.closeRecordStore();

        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof TextBox);
        assertEquals("Nh\u1eadp v\u0103n b\u1ea3n d\u1ecbch:", Phone.current().getTitle());
    }
}
