/*
 * Stand-in for the online services that the phone calls and that can't be reached from here. It
 * listens on 127.0.0.1 and is reached as the emulator's HTTP proxy (-Dhttp.proxyHost,
 * -Dhttp.proxyPort), so the URLs in the program stay as they are; it routes by path:
 *   POST /translate_a/t         translation, handed on to Apertium (a pair it lacks comes back unchanged)
 *   GET  /GT/version.php        "version" and the latest version given on the command line
 *   GET  /translate_tts         speech, handed on to espeak-ng (WAV bytes)
 *   POST /speech-api/v1/recognize  a plain stand-in: the recording, read as UTF-8 text, is what it heard
 * Usage: java services.ServiceStandIn PORT LATEST_VERSION
 */
package services;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ServiceStandIn {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String latestVersion = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate_a/t", exchange -> {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String sl = form.getOrDefault("sl", "");
            String text = form.getOrDefault("text", "");
            String[] lines = text.split("\n", -1);
            StringBuilder reply = new StringBuilder("[[");
            for (int i = 0; i < lines.length; i++) {
                String translation = translate(sl, form.getOrDefault("tl", ""), lines[i]);
                reply.append(i == 0 ? "" : ",").append("[\"").append(json(translation)).append("\",\"")
                        .append(json(lines[i])).append("\",\"\",\"\"]");
            }
            reply.append("],,\"").append(json(sl)).append("\"]");
            send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/GT/version.php", exchange ->
                send(exchange, 200, "text/plain", ("version" + latestVersion).getBytes(StandardCharsets.US_ASCII)));
        server.createContext("/translate_tts", exchange -> {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            // espeak-ng writes a file with the real length in its header, which --stdout can't.
            Path wav = Files.createTempFile("speech", ".wav");
            try {
                run(new String[] { "espeak-ng", "-v", query.getOrDefault("tl", ""), "-w", wav.toString() },
                        query.getOrDefault("q", ""));
                send(exchange, 200, "audio/x-wav", Files.readAllBytes(wav));
            } catch (IOException e) {
                send(exchange, 404, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
            } finally {
                Files.delete(wav);
            }
        });
        server.createContext("/speech-api/v1/recognize", exchange -> {
            String heard = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            String reply = heard.isEmpty() ? "{\"status\":5,\"id\":\"1\",\"hypotheses\":[]}"
                    : "{\"status\":0,\"id\":\"1\",\"hypotheses\":[{\"utterance\":\"" + json(heard) + "\",\"confidence\":0.9}]}";
            send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Service stand-in on 127.0.0.1:" + port + ", latest version " + latestVersion);
    }

    /**
     * Apertium names a pair by three-letter codes, such as eng-spa (zh-CN is a language tag); a pair
     * it lacks returns the line.
     */
    private static String translate(String sl, String tl, String text) throws IOException {
        if (sl.isEmpty() || tl.isEmpty() || text.trim().isEmpty()) {
            return text;
        }
        String pair;
        try {
            pair = Locale.forLanguageTag(sl).getISO3Language() + "-" + Locale.forLanguageTag(tl).getISO3Language();
        } catch (MissingResourceException e) {
            return text; // a code with no ISO name, such as "auto", is a pair Apertium lacks
        }
        if (!new File("/usr/share/apertium/modes/" + pair + ".mode").isFile()) {
            return text;
        }
        return new String(run(new String[] { "apertium", "-u", pair }, text), StandardCharsets.UTF_8).trim();
    }

    private static byte[] run(String[] command, String input) throws IOException {
        Process process = new ProcessBuilder(command).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        byte[] out = process.getInputStream().readAllBytes();
        String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException(command[0] + " failed: " + err.trim());
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new HashMap<>();
        if (body == null) {
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String json(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
