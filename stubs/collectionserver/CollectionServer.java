/*
 * Stand-in for the SDK's collection server (ServerUrls' sdk.stats.example), which can't be had
 * here. It serves POST <base>/Messages and <base>/ErrorMessages under /SDKServer/, decodes each
 * body as EventManager.postPayload encodes it (gzip of Base64 of the UTF-8 JSON
 * {"client":{...},"events":[...]}), prints the path and the JSON on one line, keeps what it
 * received for tests in the same JVM, and answers 200 when the body decodes into a JSON object,
 * 500 when it doesn't.
 *
 * Run by itself: java stubs/collectionserver/CollectionServer.java PORT
 */
package collectionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class CollectionServer {

    /** Each request received, in order: its path and its decoded JSON (null when it did not decode). */
    public static final List<String[]> received = Collections.synchronizedList(new ArrayList<>());

    private CollectionServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("collection server stand-in on http://127.0.0.1:" + port + "/SDKServer/");
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/SDKServer/Messages", CollectionServer::handle);
        server.createContext("/SDKServer/ErrorMessages", CollectionServer::handle);
        server.start();
        return server;
    }

    /** The handler of both paths; a test that answers with its own puts this one back. */
    public static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String json = decode(exchange.getRequestBody().readAllBytes());
        System.out.println(path + " " + json);
        received.add(new String[] { path, json });
        exchange.sendResponseHeaders(json == null ? 500 : 200, -1);
        exchange.close();
    }

    /** The JSON text of a body, or null when it is not gzip of Base64 of a JSON object. */
    static String decode(byte[] body) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            // Android's Base64.DEFAULT breaks lines: the MIME decoder skips them.
            String json = new String(Base64.getMimeDecoder().decode(in.readAllBytes()), StandardCharsets.UTF_8);
            JsonCheck check = new JsonCheck(json);
            check.skipSpace();
            if (check.peek() != '{') {
                return null;
            }
            check.value();
            check.skipSpace();
            return check.pos == json.length() ? json : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** A recursive-descent check of JSON's grammar; it throws IllegalArgumentException where the text breaks it. */
    private static final class JsonCheck {
        private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

        private final String text;
        private int pos;

        JsonCheck(String text) {
            this.text = text;
        }

        char peek() {
            return pos < text.length() ? text.charAt(pos) : '\0';
        }

        void skipSpace() {
            while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
        }

        void expect(char c) {
            skipSpace();
            if (peek() != c) {
                throw new IllegalArgumentException("expected " + c + " at " + pos);
            }
            pos++;
        }

        boolean take(char c) {
            skipSpace();
            if (peek() != c) {
                return false;
            }
            pos++;
            return true;
        }

        void value() {
            skipSpace();
            char c = peek();
            if (take('{')) {
                if (!take('}')) {
                    do {
                        skipSpace();
                        string();
                        expect(':');
                        value();
                    } while (take(','));
                    expect('}');
                }
            } else if (take('[')) {
                if (!take(']')) {
                    do {
                        value();
                    } while (take(','));
                    expect(']');
                }
            } else if (c == '"') {
                string();
            } else if (!literal("true") && !literal("false") && !literal("null")) {
                number();
            }
        }

        private boolean literal(String word) {
            if (!text.startsWith(word, pos)) {
                return false;
            }
            pos += word.length();
            return true;
        }

        private void string() {
            expect('"');
            while (peek() != '"') {
                char c = peek();
                if (c < 0x20) {
                    throw new IllegalArgumentException("bad string at " + pos);
                }
                pos++;
                if (c == '\\') {
                    if (text.startsWith("u", pos) && pos + 5 <= text.length()
                            && text.substring(pos + 1, pos + 5).matches("[0-9a-fA-F]{4}")) {
                        pos += 5;
                    } else if (pos < text.length() && "\"\\/bfnrt".indexOf(text.charAt(pos)) >= 0) {
                        pos++;
                    } else {
                        throw new IllegalArgumentException("bad escape at " + pos);
                    }
                }
            }
            pos++;
        }

        private void number() {
            Matcher m = NUMBER.matcher(text).region(pos, text.length());
            if (!m.lookingAt()) {
                throw new IllegalArgumentException("bad value at " + pos);
            }
            pos = m.end();
        }
    }
}
