/**
 * Percent-encodes a string for a form body. ASCII characters listed in safeChars pass through,
 * with space becoming '+', and other ASCII becomes %XX. Other chars become two UTF-8 bytes below
 * 2048 and three from 2048 up, each escaped, so 'é' (0xE9) gives %C3%A9. The static block fills
 * needsEscape once, before any call. encode first counts the output length to size the
 * StringBuffer, then fills a 100-char array that it flushes once past 90 chars; one char adds at
 * most 9, so writes stay within 100. scratchBuffer is claimed under a lock, or a fresh array is
 * used when scratchInUse is set.
 */
public final class UrlEncoder {
    private static String safeChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.!~*'() ";
    private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private static byte[] hexValues = new byte[103];
    private static boolean[] needsEscape = new boolean[128];
    private static char[] scratchBuffer = new char[100];
    private static boolean scratchInUse = false;

    static {
        for (int i = 0; i < needsEscape.length; i++) {
            needsEscape[i] = true;
        }
        for (int i = 0; i < safeChars.length(); i++) {
            needsEscape[safeChars.charAt(i)] = false;
        }

        int i = 0;
        while (i < hexValues.length) {
            hexValues[i++] = -1;
        }
        for (int code = '0'; code <= '9'; code++) {
            hexValues[code] = (byte) (code - '0');
        }
        for (int code = 'A'; code <= 'F'; code++) {
            hexValues[code] = (byte) (code + 10 - 'A');
        }
        for (int code = 'a'; code <= 'f'; code++) {
            hexValues[code] = (byte) (code + 10 - 'a');
        }
    }

    public static String encode(String text) {
        int length = text.length();
        int outputLength = 0;
        int pos = 0;

        // Calculate output length
        while (pos < length) {
            char ch;
            if ((ch = text.charAt(pos++)) >= 0 && ch <= 127) {
                if (needsEscape[ch]) {
                    outputLength += 3; // % + 2 hex digits
                } else {
                    outputLength++;
                }
            } else if (ch >= 2048) {
                outputLength += 9; // 3-byte UTF-8 + 3 * escape
            } else {
                outputLength += 6; // 2-byte UTF-8 + 2 * escape
            }
        }

        StringBuffer resultBuffer = new StringBuffer(outputLength);
        int bufIndex = 0;
        char[] buf;
        int i;

        synchronized (scratchBuffer) {
            buf = scratchInUse ? new char[100] : scratchBuffer;
            scratchInUse = true;
            i = 0;
        }

        while (i < length) {
            char ch;
            if ((ch = text.charAt(i)) >= 0 && ch <= 127) {
                if (needsEscape[ch]) {
                    buf[bufIndex++] = '%';
                    buf[bufIndex++] = hexDigits[ch >> 4];
                    buf[bufIndex++] = hexDigits[ch & 0xf];
                } else {
                    buf[bufIndex++] = (ch == ' ' ? '+' : ch);
                }
            } else if (ch >= 2048) {
                int b0 = 0xe0 | ((ch >> 12) & 0xf);
                int b1 = 0x80 | ((ch >> 6) & 0x3f);
                int b2 = 0x80 | (ch & 0x3f);
                buf[bufIndex++] = '%';
                buf[bufIndex++] = hexDigits[b0 >> 4];
                buf[bufIndex++] = hexDigits[b0 & 0xf];
                buf[bufIndex++] = '%';
                buf[bufIndex++] = hexDigits[b1 >> 4];
                buf[bufIndex++] = hexDigits[b1 & 0xf];
                buf[bufIndex++] = '%';
                buf[bufIndex++] = hexDigits[b2 >> 4];
                buf[bufIndex++] = hexDigits[b2 & 0xf];
            } else {
                int b0 = 0xc0 | ((ch >> 6) & 0x1f);
                int b1 = 0x80 | (ch & 0x3f);
                buf[bufIndex++] = '%';
                buf[bufIndex++] = hexDigits[b0 >> 4];
                buf[bufIndex++] = hexDigits[b0 & 0xf];
                buf[bufIndex++] = '%';
                buf[bufIndex++] = hexDigits[b1 >> 4];
                buf[bufIndex++] = hexDigits[b1 & 0xf];
            }

            if (bufIndex > 90) { // Flush buffer
                resultBuffer.append(buf, 0, bufIndex);
                bufIndex = 0;
            }

            i++;
        }

        resultBuffer.append(buf, 0, bufIndex);

        if (buf == scratchBuffer) {
            scratchInUse = false;
        }

        return resultBuffer.toString();
    }
}
