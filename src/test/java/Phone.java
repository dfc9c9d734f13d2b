import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's headless mode and drives it as a user would, through the
 * emulator's display. The online services are a loopback responder, reached as the HTTP proxy.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42, POUND = 35;

    /** Each request the responder got: the path, then the decoded query and body, each after a space. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Reply bodies by path; a path with none gets 404. */
    static final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    static final File home = new File("target/phone-home-" + ProcessHandle.current().pid()).getAbsoluteFile();

    /** Starts the MIDlet with no saved settings; the first-start chooser shows. */
    static void start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            requests.add(path + " " + (query == null ? body : URLDecoder.decode(query, StandardCharsets.UTF_8) + (body.isEmpty() ? "" : " " + body)));
            byte[] reply = replies.get(path);
            exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (reply != null) {
                    out.write(reply);
                }
            }
        });
        server.start();
        useProxy(server.getAddress().getPort());
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "Main" });
        waitFor(() -> Main.canv != null && current() == Main.canv);
    }

    /** Starts, picks English in the first-start chooser and waits for the update check to end. */
    static void startInEnglish() throws Exception {
        start();
        press(DOWN, FIRE);
        waitFor(() -> "Back".equals(TranslatorCanvas.uiStrings[1]));
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("/GT/version.php")));
        waitFor(() -> TranslatorCanvas.running && !TranslatorCanvas.loadingVisible);
    }

    /** The record that the program keeps its settings in. */
    static byte[] savedSettings() throws Exception {
        RecordStore store = RecordStore.openRecordStore(String.valueOf("GTSet".hashCode()), false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            Thread.sleep(80);
            display().keyReleased(key);
            Thread.sleep(80);
        }
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** Chooses the command with this label on the current screen, as its soft key does. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        for (Object command : (Vector<?>) getCommands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, screen);
                Thread.sleep(150);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Focuses the top panel from wherever the focus is, types the text into its box and chooses Ok. */
    static void type(String text) throws Exception {
        press(DOWN, UP, UP, UP, UP, UP, FIRE);
        waitFor(() -> current() instanceof javax.microedition.lcdui.TextBox);
        ((javax.microedition.lcdui.TextBox) current()).setString(text);
        command("Ok");
    }

    /** Waits until a translation request has ended and the canvas loop runs again. */
    static void awaitTranslation() throws InterruptedException {
        waitFor(() -> TranslatorCanvas.running && !TranslatorCanvas.translatedText.equals(TranslatorCanvas.uiStrings[18]));
    }

    /** The main canvas as it would be drawn now. */
    static Image screenshot() {
        Image image = Image.createImage(Main.canv.getWidth(), Main.canv.getHeight());
        Main.canv.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static List<String> requestsTo(String path) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(path + " ")) {
                    found.add(request.substring(path.length() + 1));
                }
            }
        }
        return found;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private Phone() {
    }
}
