/*
 * Starts in English, then switches the interface language through the menu's fourth entry. It
 * checks the picker's language names, the saved settings record and the title of a text box.
 */
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 2: Settings switches the strings of menus, text boxes and the language picker, and saves. */
public class SettingsTest {

    @Test
    public void otherLanguageChangesLabelsAndIsSaved() throws Exception {
        Phone.startInEnglish();
        assertEquals("English", pickerRow(3).texts[0]);
        // In the chooser, UP then FIRE leaves English, which is saved as 1, for the row above it,
        // which is saved as 0.
        Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> "Quay la\u0323i".equals(TranslatorCanvas.uiStrings[1]));

        assertEquals("Anh", pickerRow(3).texts[0]);
        assertArrayEquals(new byte[] { 0 }, Phone.savedSettings());

        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof TextBox);
        assertEquals("Nh\u1eadp v\u0103n b\u1ea3n d\u1ecbch:", Phone.current().getTitle());
    }

    /** A row of the language picker, as it draws it. */
    private static LanguageEntry pickerRow(int row) throws ReflectiveOperationException {
        // Reads the picker's private entries Vector by reflection; row 3 is English's row, and its
        // first text is its name in the current interface language.
        Field entries = GameLogic.class.getDeclaredField("entries");
        entries.setAccessible(true);
        return (LanguageEntry) ((Vector<?>) entries.get(Main.gl)).elementAt(row);
    }
}
