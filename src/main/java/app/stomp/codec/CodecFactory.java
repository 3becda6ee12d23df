package app.stomp.codec;

import app.stomp.frame.StompCommand;
import app.stomp.frame.StompFrame;
import app.stomp.frame.StompHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Text codec of STOMP frames: COMMAND, header lines, a blank line, the body and a NUL.
 */
public class CodecFactory {
    public static final char TERMINATOR = '\u0000';

    private final Encoder encoder = new Encoder();
    private final Decoder decoder = new Decoder();

    public static CodecFactory create() {
        return new CodecFactory();
    }

    public Encoder getEncoder() {
        return encoder;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public static class Encoder {
        public String convert(StompFrame frame) {
            if (frame.getCommand() == StompCommand.HEARTBEAT) {
                return "\n";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(frame.getCommand().getValue()).append('\n');
            for (StompHeader header : frame.getHeaders()) {
                sb.append(escape(header.getName())).append(':').append(escape(header.getValue())).append('\n');
            }
            sb.append('\n');
            if (frame.getBody() != null) {
                sb.append(frame.getBody());
            }
            return sb.append(TERMINATOR).toString();
        }
    }

    public static class Decoder {
        /**
         * A payload of only line ends is a heart-beat; an unknown command decodes as ERROR.
         */
        public StompFrame convert(String payload) {
            if (payload == null || payload.replace("\r", "").replace("\n", "").isEmpty()) {
                return new StompFrame(StompCommand.HEARTBEAT, null);
            }
            String text = payload;
            int nul = text.indexOf(TERMINATOR);
            if (nul >= 0) {
                text = text.substring(0, nul);
            }
            while (text.startsWith("\n") || text.startsWith("\r")) {
                text = text.substring(1);
            }
            int headEnd = text.indexOf("\n\n");
            int bodyStart = headEnd + 2;
            if (headEnd < 0) {
                headEnd = text.indexOf("\r\n\r\n");
                bodyStart = headEnd + 4;
            }
            String head = headEnd >= 0 ? text.substring(0, headEnd) : text;
            String body = headEnd >= 0 ? text.substring(bodyStart) : null;
            String[] lines = head.split("\r?\n");
            StompCommand command = StompCommand.of(lines[0].trim());
            List<StompHeader> headers = new ArrayList<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.add(new StompHeader(unescape(lines[i].substring(0, colon)), unescape(lines[i].substring(colon + 1))));
                }
            }
            return new StompFrame(command != null ? command : StompCommand.ERROR, headers, body);
        }
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace(":", "\\c").replace("\r", "\\r");
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'c' ? ':' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
