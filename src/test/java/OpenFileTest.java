import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: File walks the drives and folders and opens a .txt file as the source text. */
public class OpenFileTest {

    @Test
    public void textFileBecomesSourceText() throws Exception {
        File c = new File(Phone.home, ".microemulator/filesystem/c");
        c.mkdirs();
        // Sorted before the .txt file: if it were listed, the first row after ".." would be it.
        Files.write(new File(c, "a.jpg").toPath(), new byte[] { 1, 2, 3 });
        Files.write(new File(c, "note.txt").toPath(), "\u0414\u043e\u0431\u0440\u044b\u0439 \u0434\u0435\u043d\u044c".getBytes(StandardCharsets.UTF_8));
        Phone.startInEnglish();

        Phone.press(Phone.SOFT_LEFT, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof FileBrowserCanvas);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() == Main.canv);
        Phone.awaitTranslation();
        assertEquals("\u0414\u043e\u0431\u0440\u044b\u0439 \u0434\u0435\u043d\u044c", TranslatorCanvas.sourceText);
        assertTrue(Phone.requestsTo("/translate_a/t").get(0).endsWith("&text=\u0414\u043e\u0431\u0440\u044b\u0439 \u0434\u0435\u043d\u044c"));
    }
}
