/*
 * Computes the MD5 digest of a string's bytes in two phases. The constructor pushes every byte
 * through update, which keeps an unfinished block in the context buffer and runs transform on each
 * full 64-byte block, adding its result into the four state words. result then pads a context
 * built from the stored one, appends the message length in bits and prints the state as hex.
 */
package unnamed;

/**
 * MD5 digest of a string, kept in a {@link Md5Context}; result() gives the
 * lowercase hex form.
 */
public final class Decoder {
    /** per-step shift amounts */
    private static final int[] SHIFTS = {
        7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
        5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
        4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
        6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
    };

    /** per-step additive constants */
    private static final int[] TABLE = {
        0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
        0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
        0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
        0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
        0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
        0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
        0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
        0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
    };

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Md5Context context;

    /**
     * @param s the text to digest (its bytes in the platform encoding)
     */
    public Decoder(String s) {
        context = new Md5Context();
        byte[] data = s.getBytes();
        update(context, data, data.length);
    }

    /**
     * processes one 64-byte block
     */
    private static void transform(Md5Context ctx, byte[] block, int offset) {
        int[] x = new int[16];
        for (int i = 0; i < 16; i++) {
            // Words are read little-endian: bytes 01 02 03 04 starting at p give 0x04030201.
            int p = offset + (i << 2);
            x[i] = (block[p] & 0xff) | ((block[p + 1] & 0xff) << 8)
                    | ((block[p + 2] & 0xff) << 16) | ((block[p + 3] & 0xff) << 24);
        }
        int a = ctx.state[0];
        int b = ctx.state[1];
        int c = ctx.state[2];
        int d = ctx.state[3];
        for (int i = 0; i < 64; i++) {
            int f;
            int g;
            // Each quarter of the 64 steps has its own mixing function and its own order of
            // message words; for example step 17 reads x[86 & 15] = x[6], step 33 reads x[8] and
            // step 49 reads x[7].
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (b & d) | (c & ~d);
                g = (5 * i + 1) & 15;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) & 15;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) & 15;
            }
            // Each step moves the registers along, a to d, d to c and c to b. The sum is rotated
            // left by SHIFTS[i], and the unsigned shift carries the high bits round to the bottom.
            // Int overflow wraps modulo 2^32, which is what the algorithm relies on.
            int t = a + f + TABLE[i] + x[g];
            a = d;
            d = c;
            c = b;
            b = b + ((t << SHIFTS[i]) | (t >>> (32 - SHIFTS[i])));
        }
        // Adding each block's result onto the previous state chains the blocks together.
        ctx.state[0] += a;
        ctx.state[1] += b;
        ctx.state[2] += c;
        ctx.state[3] += d;
    }

    /**
     * adds input bytes, transforming each block as it fills
     */
    private static void update(Md5Context ctx, byte[] input, int length) {
        // index is the number of bytes already waiting in the buffer: a count of 70 gives 6, so 58
        // more bytes complete that block.
        int index = (int) (ctx.count & 0x3f);
        ctx.count += length;
        int partLength = 64 - index;
        int i = 0;
        if (length >= partLength) {
            System.arraycopy(input, 0, ctx.buffer, index, partLength);
            transform(ctx, ctx.buffer, 0);
            // Further whole blocks are transformed straight from input; the test i + 63 < length
            // makes sure 64 bytes remain.
            for (i = partLength; i + 63 < length; i += 64) {
                transform(ctx, input, i);
            }
            index = 0;
        }
        // The leftover tail is buffered at index, which is 0 whenever a block was just finished.
        if (i < length) {
            System.arraycopy(input, i, ctx.buffer, index, length - i);
        }
    }

    /**
     * @return the 32-char lowercase hex digest; the digest itself stays open
     */
    public String result() {
        Md5Context fin = new Md5Context(context);
        // The length is taken before padding, so it counts message bytes only; it is converted to
        // bits and stored low byte first.
        long bitCount = fin.count << 3;
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (byte) (bitCount >>> (i << 3));
        }
        int index = (int) (fin.count & 0x3f);
        // Padding brings the count to 56 mod 64 so that the 8 length bytes close a block, with at
        // least one byte for 0x80: index 10 gives 46 bytes, index 56 gives 64 and index 60 gives
        // 60.
        int padLength = (index < 56) ? (56 - index) : (120 - index);
        byte[] padding = new byte[padLength];
        padding[0] = (byte) 0x80;
        update(fin, padding, padLength);
        update(fin, bits, 8);

        StringBuffer hex = new StringBuffer(32);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Each state word is written low byte first, two hex digits per byte.
                int v = (fin.state[i] >>> (j << 3)) & 0xff;
                hex.append(HEX[v >>> 4]).append(HEX[v & 0x0f]);
            }
        }
        return hex.toString();
    }
}
