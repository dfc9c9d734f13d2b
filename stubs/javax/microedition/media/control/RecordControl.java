/*
 * Stand-in for the JSR-135 RecordControl interface, which MicroEmulator does not ship. It holds
 * only the members that the program calls; the capture player of the stand-in Manager implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
