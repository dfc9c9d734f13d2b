/*
 * Records microphone audio into memory and turns it into text with a speech recognition web
 * service. The calls go in order: startRecording begins capture into recordBuffer, stopRecording
 * commits and closes it, and run then uploads the bytes and stores the result in
 * TranslatorCanvas.sourceText. recordBuffer survives stopRecording, because closing a
 * ByteArrayOutputStream keeps its bytes readable. Every failure is swallowed: recording errors
 * leave no recording, and recognition errors give an empty result. After recognition run starts a
 * thread on Main.T and repaints the canvas.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

public final class SpeechRecognizer implements Runnable {

    private Player player;
    private RecordControl recordControl;
    /**
     * Set to null only when a new recording replaces the player; stopRecording leaves it for
     * recognize to read.
     */
    private ByteArrayOutputStream recordBuffer;

    public final void startRecording() {
        try {
            // An earlier player is closed and its buffer dropped before a new capture begins.
            if (player != null) {
                recordBuffer = null;
                player.close();
                player = null;
            }
            // AMR is asked for first; if the device rejects it, the catch retries with the default
            // capture encoding.
            player = Manager.createPlayer("capture://audio?encoding=amr");
            player.realize();
            recordControl = (RecordControl) player.getControl("RecordControl");
            recordBuffer = new ByteArrayOutputStream();
            recordControl.setRecordStream(recordBuffer);
            recordControl.startRecord();
            player.start();
        } catch (Exception e) {
            // Fall back to the default capture encoding
            try {
                if (player != null) {
                    recordBuffer = null;
                    player.close();
                    player = null;
                }
                player = Manager.createPlayer("capture://audio");
                player.realize();
                recordControl = (RecordControl) player.getControl("RecordControl");
                recordBuffer = new ByteArrayOutputStream();
                recordControl.setRecordStream(recordBuffer);
                recordControl.startRecord();
                player.start();
            } catch (Exception e2) {
                // ignore
            }
        }
    }

    public final void stopRecording() {
        try {
            if (recordControl != null) {
                // stopRecord then commit finish writing the captured audio into recordBuffer, and
                // both must happen before recognize reads it.
                recordControl.stopRecord();
                recordControl.commit();
            }
            if (recordBuffer != null) {
                recordBuffer.flush();
                recordBuffer.close();
            }
            if (player != null) {
                player.stop();
                player.close();
            }
            // Both are cleared so a later stopRecording skips them.
            recordControl = null;
            player = null;
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns an empty string when nothing was recorded, on any network or parse error, or on a
     * status 5 reply.
     */
    private String recognize(String lang) {
        try {
            if (recordBuffer == null) return "";
            byte[] audioData = recordBuffer.toByteArray();
            if (audioData == null || audioData.length == 0) return "";
            String url = new StringBuffer()
                .append("http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=")
                .append(lang)
                .toString();
            HttpConnection connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "audio/amr; rate=8000");
            // The length is the exact array size, because the whole body goes out in one write.
            connection.setRequestProperty("Content-Length", Integer.toString(audioData.length));
            OutputStream out = connection.openOutputStream();
            out.write(audioData);
            out.close();
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                responseBuffer.write(b);
            }
            in.close();
            byte[] responseBytes = responseBuffer.toByteArray();
            // Decoded as UTF-8, so recognized text outside ASCII survives.
            String response = ByteConverter.decode(responseBytes, "UTF-8");
            connection.close();
            // A reply containing "status":5 counts as nothing recognized.
            int statusIndex = response.indexOf("\"status\":5");
            if (statusIndex != -1) return "";
            // Extract the first utterance text from the JSON response
            int start = response.indexOf("[{\"utterance\":\"") + "[{\"utterance\":\"".length() + 1;
            String end = "\",\"confidence";
            // The search begins at start, so an earlier quote cannot match; if the marker is
            // absent, endIndex is -1, substring throws, and the catch returns an empty string.
            int endIndex = response.indexOf(end, start);
            String result = response.substring(start - 1, endIndex);
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    public final void run() {
        // The language code comes from the index of the selected source language.
        String result = recognize(TranslatorCanvas.languageCodes[TranslatorCanvas.sourceLanguageIndex]);
        TranslatorCanvas.sourceText = result;
        // A non-empty result replaces translatedText with uiStrings[18]; an empty one leaves it
        // unchanged.
        if (!"".equals(TranslatorCanvas.sourceText)) {
            TranslatorCanvas.translatedText = TranslatorCanvas.uiStrings[18];
        }
        (new Thread(Main.T)).start();
        Main.canv.repaint();
    }
}
