/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager, loaded before the emulator's own
 * (stubs/ is compiled into target/classes, which comes first on the class path). The emulator's
 * Manager gives no player for "capture://audio"; this one gives a capture player for the phone's
 * microphone, a plain stand-in for the device: on commit it "records" the bytes of the file named
 * by the system property "microphone" (nothing when the property is unset). Players for a stream
 * are handed on to the emulator's own players, as its Manager does.
 */
package javax.microedition.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.BasicPlayer;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.startsWith("capture://audio")) {
            return new CapturePlayer();
        }
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    /** The microphone: its RecordControl is the player itself. */
    private static final class CapturePlayer extends BasicPlayer implements RecordControl {
        private OutputStream recordStream;

        public Control getControl(String type) {
            return "RecordControl".equals(type) ? this : null;
        }

        public Control[] getControls() {
            return new Control[] { this };
        }

        public String getContentType() {
            return "audio/amr";
        }

        public void close() {
            setState(CLOSED);
        }

        public void setRecordStream(OutputStream stream) {
            recordStream = stream;
        }

        public void startRecord() {
        }

        public void stopRecord() {
        }

        public void commit() throws IOException {
            String microphone = System.getProperty("microphone");
            if (microphone == null || recordStream == null) {
                return;
            }
            InputStream in = new FileInputStream(microphone);
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    recordStream.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        }
    }
}
