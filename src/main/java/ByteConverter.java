import java.io.UnsupportedEncodingException;

/**
 * Turns bytes read from a file, a reply or a recording into text, and text into the UTF-8 bytes
 * that a saved file holds.
 */
public final class ByteConverter {

    /**
     * Returns the text of the bytes in the given encoding. The text ends at the first zero byte,
     * so a buffer larger than what was read into it gives only the bytes read.
     */
    public static String decode(byte[] data, String encoding) throws UnsupportedEncodingException {
        int length = 0;
        while (length < data.length && data[length] != 0) {
            length++;
        }
        return new String(data, 0, length, encoding);
    }

    public static byte[] encode(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every CLDC device supports UTF-8.
            return text.getBytes();
        }
    }
}
