/*
 * Sends MarketEvent messages through FrameEncoder and FrameDecoder on Netty EmbeddedChannels and
 * checks that each decoded event equals the one sent. Each test supplies a different byte layer:
 * AES/CBC with Base64, an RC4 codec whose state carries over from one frame to the next, and a
 * plain copy. The plain copy is also used to check the hex length header for the group and type
 * pairs listed in the set.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import app.protocol.AesByteReader;
import app.protocol.AesByteWriter;
import app.protocol.ByteReader;
import app.protocol.ByteWriter;
import app.protocol.IntPair;
import app.protocol.Rc4Codec;
import app.stream.event.MarketEvent;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64InputStream;
import org.junit.Test;

public class FrameCodecTest {

    /**
     * The fields include XML, ampersand and equals characters and non-ASCII text, so the framing
     * and byte layers must carry them unchanged.
     */
    private static MarketEvent event(int group, int type) {
        MarketEvent event = new MarketEvent(group, type);
        event.put("pid", "42");
        event.put("msgxml", "<Order_Type>Entry Order</Order_Type> a=b&c");
        event.put("name", "黄金");
        return event;
    }

    /** Encodes the messages on one channel and feeds the bytes, split in two, into a decoding channel. */
    private static void assertRoundTrip(ByteWriter writer, ByteReader reader, Set<IntPair<Integer, Integer>> hex,
                                        MarketEvent... events) {
        EmbeddedChannel out = new EmbeddedChannel(new FrameEncoder(writer, hex));
        EmbeddedChannel in = new EmbeddedChannel(new FrameDecoder(reader, hex));
        for (MarketEvent event : events) {
            out.writeOutbound(event);
            ByteBuf frame = out.readOutbound();
            // Passing only the first half of the frame checks that the decoder waits for the rest
            // rather than failing on a partial frame; readRetainedSlice keeps those bytes alive
            // while the remaining frame is passed in afterwards.
            in.writeInbound(frame.readRetainedSlice(frame.readableBytes() / 2));
            in.writeInbound(frame);
        }
        // Events are read back only after all of them have been written, so the decoder must keep
        // them in order.
        for (MarketEvent event : events) {
            assertEquals(event, in.readInbound());
        }
    }

    @Test
    public void aesFrameIsReadBack() {
        // Both sides share one key and IV so the writer's output can be read back.
        SecretKeySpec key = new SecretKeySpec(new byte[32], "AES");
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        // Each call gives a new Cipher, because a Cipher instance holds state; the checked
        // exception from getInstance is rethrown unchecked.
        Supplier<Cipher> cipher = () -> {
            try {
                return Cipher.getInstance("AES/CBC/PKCS5Padding");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        assertRoundTrip(new AesByteWriter(key, iv, cipher, s -> new Base64InputStream(s, true)),
            new AesByteReader(key, iv, cipher, s -> new Base64InputStream(s, false), s -> s),
            new HashSet<>(), event(5, 1), event(8, 0));
    }

    @Test
    public void rc4KeyStreamRunsAcrossFrames() {
        // Both codecs get the same key. Because the RC4 key stream runs on across frames, the
        // second event decodes only if both sides handled the first frame in the same order.
        Rc4Codec outCodec = new Rc4Codec(true);
        outCodec.setKey("message key");
        Rc4Codec inCodec = new Rc4Codec(true);
        inCodec.setKey("message key");
        assertRoundTrip(Rc4Codec.writer(outCodec, null), Rc4Codec.reader(inCodec), new HashSet<>(),
            event(1, 1), event(4, 1));
    }

    @Test
    public void listedPairsCarryHexLength() {
        Set<IntPair<Integer, Integer>> hex = new HashSet<>();
        // Only group 8, type 7 is listed for the hex length header.
        hex.add(IntPair.of(8, 7));
        ByteWriter plain = (target, source) -> {
            int n = source.readableBytes();
            target.writeBytes(source);
            return n;
        };
        EmbeddedChannel out = new EmbeddedChannel(new FrameEncoder(plain, hex));
        out.writeOutbound(event(8, 7));
        ByteBuf frame = out.readOutbound();
        // Bytes 4 to 11 hold the body length as 8 hex digits, that is the frame size minus its 12
        // header bytes; for example, a 112-byte frame gives 00000064.
        assertEquals(String.format("%08x", frame.readableBytes() - 12), frame.toString(4, 8, StandardCharsets.US_ASCII));
        // This frame was never handed to a decoder, so it is released here.
        frame.release();
        // Round trip with one listed pair and one unlisted pair (8, 2), so frames with and without
        // the hex length header both decode.
        assertRoundTrip(plain, (target, source) -> plain.write(target, source), hex, event(8, 7), event(8, 2));
    }
}
