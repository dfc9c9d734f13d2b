/*
 * Seeds drive c with kept.txt and stubs a one-word translation. It then uses the name box three
 * times: empty, a new name, and the name of the existing file. The directory listing and the file
 * contents show what each attempt wrote.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 8: Save in a folder writes name.txt in UTF-8; an empty name does nothing; no file is overwritten. */
public class SaveTranslationTest {

    @Test
    public void translationIsSavedUnderTypedName() throws Exception {
        File c = new File(Phone.home, ".microemulator/filesystem/c");
        c.mkdirs();
        Files.write(new File(c, "kept.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Phone.replies.put("/translate_a/t", "[[[\"\u041c\u0438\u0440\",\"World\",\"\",\"\"]],,\"en\"]".getBytes(StandardCharsets.UTF_8));
        Phone.startInEnglish();
        Phone.type("World");
        Phone.awaitTranslation();

        openSaveBox();
        assertEquals("Enter the file name (without extension):", Phone.current().getTitle());
        Phone.command("Ok");
        // The listing still holds one entry, the seeded kept.txt, so the empty name wrote nothing.
        assertEquals(1, c.list().length);

        ((TextBox) Phone.current()).setString("saved");
        Phone.command("Ok");
        Phone.waitFor(() -> Phone.current() == Main.canv);
        // The arrays must match exactly, so the file holds the translation's UTF-8 bytes and
        // nothing before or after them.
        assertArrayEquals("\u041c\u0438\u0440".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(c, "saved.txt").toPath()));

        openSaveBox();
        ((TextBox) Phone.current()).setString("kept");
        Phone.command("Ok");
        Phone.waitFor(() -> Phone.current() == Main.canv);
        // Saving under an existing name leaves that file's contents as they were.
        assertEquals("old", new String(Files.readAllBytes(new File(c, "kept.txt").toPath()), StandardCharsets.UTF_8));
        // The earlier empty name did not create a file named only by the extension.
        assertFalse(new File(c, ".txt").exists());
    }

    /** Menu, File, into c/, then the left soft key. */
    private static void openSaveBox() throws Exception {
        Phone.press(Phone.SOFT_LEFT, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof FileBrowserCanvas);
        // DOWN and FIRE enter c/ from the first listing, and the left soft key then opens the name
        // box for that folder.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.current() instanceof TextBox);
    }
}
