package app.protocol;

import app.stream.event.MarketEvent;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

/**
 * One frame of the trade session, written to or read from buf.
 * <pre>
 * 2 bytes   message group, unsigned big-endian (the first number of a (type, subtype) pair)
 * 2 bytes   message type, unsigned big-endian (the second number)
 * 8 bytes   body length in ASCII, zero-padded: hexadecimal when the pair is in hexLengthMessages,
 *           decimal otherwise
 * n bytes   body: the fields as UTF-8 "key=value" joined by 0x01 (null values left out), in the
 *           message's order, then passed through the writer (encryption) on the way out and the
 *           reader on the way in
 * </pre>
 */
public final class Message2 {
    static final int HEADER_LENGTH = 12;
    static final char SEPARATOR = '\u0001';

    private final ByteBuf buf;
    private final ByteWriter writer;
    private final ByteReader reader;
    private final Set<IntPair<Integer, Integer>> hexLengthMessages;

    public Message2(ByteBuf buf, ByteWriter writer, ByteReader reader, Set<IntPair<Integer, Integer>> hexLengthMessages) {
        this.buf = buf;
        this.writer = writer;
        this.reader = reader;
        this.hexLengthMessages = hexLengthMessages;
    }

    /** Appends the frame of the message to buf. */
    public void write(MarketEvent message) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : message.getBody().entrySet()) {
            if (field.getValue() != null) {
                if (text.length() > 0) {
                    text.append(SEPARATOR);
                }
                text.append(field.getKey()).append('=').append(field.getValue());
            }
        }
        ByteBuf plain = buf.alloc().buffer();
        ByteBuf body = buf.alloc().buffer();
        try {
            plain.writeCharSequence(text, StandardCharsets.UTF_8);
            int length = writer.write(body, plain);
            boolean hex = hexLengthMessages.contains(IntPair.of(message.getMessageGroup(), message.getMessageType()));
            buf.writeShort(message.getMessageGroup()).writeShort(message.getMessageType());
            buf.writeCharSequence(String.format(hex ? "%08x" : "%08d", length), StandardCharsets.US_ASCII);
            buf.writeBytes(body);
        } finally {
            plain.release();
            body.release();
        }
    }

    /** Reads one frame from buf, or returns null, consuming nothing, while the frame is incomplete. */
    public MarketEvent read() throws Exception {
        if (buf.readableBytes() < HEADER_LENGTH) {
            return null;
        }
        int start = buf.readerIndex();
        int group = buf.getUnsignedShort(start);
        int type = buf.getUnsignedShort(start + 2);
        String lengthText = buf.toString(start + 4, 8, StandardCharsets.US_ASCII);
        int length = Integer.parseInt(lengthText, hexLengthMessages.contains(IntPair.of(group, type)) ? 16 : 10);
        if (buf.readableBytes() < HEADER_LENGTH + length) {
            return null;
        }
        buf.skipBytes(HEADER_LENGTH);
        ByteBuf plain = buf.alloc().buffer();
        try {
            reader.read(plain, buf.readSlice(length));
            MarketEvent message = new MarketEvent(group, type);
            String text = plain.toString(StandardCharsets.UTF_8);
            if (!text.isEmpty()) {
                for (String field : text.split(String.valueOf(SEPARATOR), -1)) {
                    int eq = field.indexOf('=');
                    message.put(field.substring(0, eq), field.substring(eq + 1));
                }
            }
            return message;
        } finally {
            plain.release();
        }
    }
}
