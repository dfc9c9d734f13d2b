/*
 * Fetches spoken audio for the static text and lang fields over HTTP and plays it with a MIDP
 * media Player. A caller sets text and lang, then runs an instance on a thread; run reads both
 * once at its start. All state is static, so every instance shares one cached download and one
 * player, and each new player closes the previous one. After a download, or after a failed one,
 * run sets TranslatorCanvas.running, starts a new thread on Main.canv and repaints; errors are
 * shown through TranslatorCanvas.translatedText.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SpeechPlayer implements Runnable {

    private static HttpConnection connection = null;
    private static InputStream inputStream = null;
    private static Player player = null;
    /**
     * Together with lastLang this is the key of the cached audio; both start empty, so the first
     * request with non-blank text downloads.
     */
    private static String lastText = "";
    private static String lastLang = "";
    /**
     * Holds one downloaded byte per char and is kept between runs, so an unchanged request replays
     * it without a new download.
     */
    private static StringBuffer audioBuffer;
    /**
     * Input for the next run, set by the caller before the thread starts.
     */
    public static String text;
    public static String lang;

    /**
     * Returns -1 once start was invoked, and 0 when there is no player or start threw.
     */
    private static int startPlayer() {
        try {
            if (player == null) return 0;
            player.start();
            return -1;
        } catch (Exception e) {
            return 0;
        }
    }

    public final void run() {
        // The static inputs are copied once, so a caller changing them during the run cannot mix
        // two requests.
        String playText = SpeechPlayer.text;
        String playLang = SpeechPlayer.lang;
        try {
            // Only download the audio again when the text or language changed
            if (!playText.trim().equals(lastText.trim()) || !playLang.equals(lastLang)) {
               lastText = playText;
               lastLang = playLang;
               String encodedText;
               // Ukrainian text goes through JsonStrings.mapLatinIToCyrillic before URL encoding;
               // other languages are encoded as given.
               if (playLang.equals("uk")) {
                   encodedText = UrlEncoder.encode(JsonStrings.mapLatinIToCyrillic(playText));
               } else {
                   encodedText = UrlEncoder.encode(playText);
               }
               // The query sends the encoded text as q and the language code as tl.
               String url = new StringBuffer()
                   .append("http://translate.google.com/translate_tts?q=")
                   .append(encodedText)
                   .append("&tl=")
                   .append(playLang)
                   .toString();
               connection = (HttpConnection) Connector.open(url);
               connection.setRequestMethod("GET");
               connection.setRequestProperty("Host", "translate.google.com");
               connection.setRequestProperty("Accept-Language", playLang);
               connection.setRequestProperty("User-Agent", "Opera/9.64");
               System.out.println("OK");
               audioBuffer = new StringBuffer();
               inputStream = connection.openInputStream();
               int b;
               // read yields each byte as 0 to 255 and -1 at the end, so storing it as a char
               // loses nothing.
               while ((b = inputStream.read()) != -1) {
                   audioBuffer.append((char) b);
               }
               inputStream.close();
            }
            String audioData = audioBuffer.toString();
            connection.close();
            // The canvas thread is restarted and repainted before the player is built, not after
            // playback.
            TranslatorCanvas.running = true;
            (new Thread(Main.canv)).start();
            Main.canv.repaint();
            String mimeType = "audio/mpeg";
            // Each char goes back to the byte it was read as, whatever the platform encoding.
            byte[] audioBytes = new byte[audioData.length()];
            for (int i = 0; i < audioBytes.length; i++) {
                audioBytes[i] = (byte) audioData.charAt(i);
            }
            try {
                // The old player is closed before it is replaced, which releases its resources.
                if (player != null) player.close();
                player = Manager.createPlayer(new ByteArrayInputStream(audioBytes), mimeType);
                // realize then prefetch walk the player through the JSR 135 states, so start can
                // begin playback at once.
                player.realize();
                player.prefetch();
            } catch (Exception e) {
                // Nothing is left to start, and the error is shown as a network failure is.
                player = null;
                TranslatorCanvas.translatedText = e.toString();
                Main.canv.repaint();
            }
            // After a failed build player is null, so this does nothing.
            startPlayer();
        } catch (IOException e) {
            try {
                connection.close();
            } catch (Exception closeError) {
                // nothing was opened
            }
            // A failed download is not kept, so the same phrase is fetched again.
            lastText = "";
            // The exception text is shown in place of a translation.
            TranslatorCanvas.translatedText = e.toString();
            TranslatorCanvas.running = true;
            (new Thread(Main.canv)).start();
            Main.canv.repaint();
        }
    }
}
