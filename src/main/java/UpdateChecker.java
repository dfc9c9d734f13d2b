/*
 * Asks the update server for its newest version code and sets a canvas flag when that code is
 * greater than TranslatorCanvas.versionCode. While it runs, the canvas loop is stopped and a
 * loading indicator shown. On success or any exception it clears the indicator, sets the running
 * flag, starts a new canvas thread and repaints.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UpdateChecker implements Runnable {
    private String versionMessage;
    
    public final void run() {
        System.out.println("Update");
        TranslatorCanvas.running = false;
        TranslatorCanvas.updateCheckPending = false;
        TranslatorCanvas.loadingVisible = true;
        Main.canv.repaint();
        try {
            HttpConnection connection = (HttpConnection) Connector.open("http://update-server.example/GT/version.php", Connector.READ_WRITE, true);
            InputStream inputStream = connection.openInputStream();
            // Parsing the response body!
            ByteArrayOutputStream baOut = new ByteArrayOutputStream();
            byte[] data = new byte[1];
            int count;
            int readMax = 7, readCount = 0;
            // Reads one byte at a time and at most 7 bytes, so the reply must begin with the
            // 7-byte marker "version"; a shorter stream simply ends the loop.
            while (readCount < readMax && (count = inputStream.read(data)) >= 0) {
                baOut.write(data, 0, count);
                readCount++;
            }
            versionMessage = ByteConverter.decode(baOut.toByteArray(), "UTF-8");
            baOut = new ByteArrayOutputStream();
            if ("version".equals(versionMessage)) {
                readMax = 3;
                readCount = 0;
                // The next 3 bytes are parsed as the version number, so "version012" yields 12;
                // anything non-numeric throws and lands in the catch.
                while (readCount < readMax && (count = inputStream.read(data)) >= 0) {
                    baOut.write(data, 0, count);
                    readCount++;
                }
                versionMessage = new String(baOut.toByteArray());
                if (Integer.parseInt(versionMessage) > TranslatorCanvas.versionCode) {
                    // New version available!
                    System.out.println("New Version!");
                    // A newer version is reported by setting creditsVisible.
                    TranslatorCanvas.creditsVisible = true;
                }
            }
            inputStream.close();
            connection.close();
            TranslatorCanvas.running = true;
            TranslatorCanvas.loadingVisible = false;
            new Thread(Main.canv).start();
            Main.canv.repaint();
        } catch (Exception e) {
            TranslatorCanvas.loadingVisible = false;
            TranslatorCanvas.running = true;
            new Thread(Main.canv).start();
            Main.canv.repaint();
        }
    }
}
