/*
 * Runs a translation request on its own thread. It reads the source text and the language indexes
 * from TranslatorCanvas's static fields and posts them URL-encoded to a translation service. It
 * then reads the whole reply, decodes it as UTF-8, unescapes it and extracts the text with
 * JsonStrings before storing it in TranslatorCanvas.translatedText. TranslatorCanvas.running is
 * cleared while the request runs and set again afterwards, when the Main.canv loop is started on a
 * new thread and repainted.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TextLoader implements Runnable {
    private String result;

    public TextLoader() {
    }

    /**
     * Copies the reply char by char, joining a 0xD0 or 0xD1 char with the next one into a single
     * char: 0xD0 followed by 0x90 gives 0x90 + 0x380 = 0x410. The loop stops before the last char,
     * so that char is never copied.
     */
    private static String unescapeText(String input) {
        String result = "";
        for (int i = 0; i < input.length() - 1; i++) {
            if (input.charAt(i) == 0xD0) {
                i++;
                result += (char) (input.charAt(i) + 0x380);
            } else if (input.charAt(i) == 0xD1) {
                i++;
                result += (char) (input.charAt(i) + 0x3C0);
            } else if (input.charAt(i) == ' ') {
                result += " ";
            } else if (input.charAt(i) == '!') {
                result += "!";
            } else if (input.charAt(i) == '?') {
                result += "?";
            } else if (input.charAt(i) == '\"') {
                result += "\"";
            } else if (input.charAt(i) == '(') {
                result += "(";
            } else if (input.charAt(i) == ')') {
                result += ")";
            } else if (input.charAt(i) == '&') {
                // Only &quot; yields output, and its other five chars are skipped; any other '&'
                // is dropped.
                if (input.startsWith("&quot;", i)) {
                    result += "\"";
                    i += 5;
                }
            } else {
                result += input.charAt(i);
            }
        }
        return result;
    }


    public final void run() {
        try {
            // Blank or whitespace-only input sends nothing and only leads to the repaint at the
            // end.
            if (!"".equals(TranslatorCanvas.sourceText.trim())) {
                TranslatorCanvas.running = false;
                String sourceCode = TranslatorCanvas.languageCodes[TranslatorCanvas.sourceLanguageIndex];
                String targetCode = TranslatorCanvas.languageCodes[TranslatorCanvas.targetLanguageIndex];
                String inputText = TranslatorCanvas.sourceText;

                try {
                    result = "";
                    // For source code "uk" the text goes through JsonStrings.mapLatinIToCyrillic
                    // before encoding.
                    String encodedText = sourceCode.equals("uk") ? UrlEncoder.encode(JsonStrings.mapLatinIToCyrillic(inputText)) : UrlEncoder.encode(inputText);
                    String url = "http://translate.google.ru/translate_a/t";

                    // READ_WRITE is needed to write the body and then read the reply; true asks for
                    // timeout exceptions.
                    HttpConnection httpConn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                    httpConn.setRequestMethod("POST");
                    httpConn.setRequestProperty("Host", "translate.google.ru");
                    httpConn.setRequestProperty("User-Agent", "Opera/9.64");
                    httpConn.setRequestProperty("Referer", "translate.google.ru");
                    httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpConn.setRequestProperty("Accept", "*/*");
                    httpConn.setRequestProperty("Proxy-Connection", "close");
                    httpConn.setRequestProperty("Connection", "Keep-Alive");

                    OutputStream outputStream = httpConn.openOutputStream();
                    // Only the text is URL-encoded; the language codes are sent as they are.
                    String data = "sl=" + sourceCode + "&tl=" + targetCode + "&client=t&text=" + encodedText;
                    outputStream.write(data.getBytes());
                    outputStream.close();

                    InputStream inputStream = httpConn.openInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[512];
                    int bytesRead;

                    // Reads 512-byte chunks until read returns -1 at the end of the stream.
                    while ((bytesRead = inputStream.read(buffer)) >= 0) {
                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                    }

                    inputStream.close();
                    httpConn.close();

                    result = ByteConverter.decode(byteArrayOutputStream.toByteArray(), "UTF-8");
                    result = unescapeText(result);
                    result = JsonStrings.parseJsonStringArray(result);


                    // The removeNChars step applies only to source zh-CN with target ru or uk.
                    if ((sourceCode.equals("zh-CN") && targetCode.equals("ru")) || (sourceCode.equals("zh-CN") && targetCode.equals("uk"))) {
                        result = JsonStrings.removeNChars(result);
                    }

                } catch (Exception e) {
                    // A failure here shows the exception text as the translation, and the canvas
                    // is still restarted below.
                    System.out.println(e.toString());
                    result = e.toString();
                }
                TranslatorCanvas.running = true;
                new Thread(Main.canv).start();


                // A reply that reduces to the word content-type is replaced by the UI string at
                // index 19.
                if ("content-type".equals(result.trim())) {
                    result = TranslatorCanvas.uiStrings[19];
                }

                TranslatorCanvas.translatedText = result;
            }
        } catch (Exception e) {
            // A failure outside the request, such as a null source text or an out-of-range
            // language index, shows the exception text as the translation.
            TranslatorCanvas.running = true;
            TranslatorCanvas.translatedText = e.toString();
            new Thread(Main.canv).start();
        }
        Main.canv.repaint();
    }
}
