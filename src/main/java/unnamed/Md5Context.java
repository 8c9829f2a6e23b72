/*
 * Holds the running state of an MD5 digest: four state words, the processed length and a 64-byte
 * block buffer.
 */
package unnamed;

/**
 * MD5 context structure
 */
public final class Md5Context {
    /** message digest (updated during calculation) */
    int[] state;
    /** processed length */
    long count;
    /** input buffer */
    byte buffer[] = new byte[64];

    public Md5Context() {
        count = 0;
        state = new int[4];
        // These four words are the standard MD5 initial state values.
        state[0] = 1732584193;
        state[1] = -271733879;
        state[2] = -1732584194;
        state[3] = 271733878;
    }

    public Md5Context(Md5Context source) {
        // this() allocates fresh arrays, and the loops then copy element by element, so the copy
        // shares no array with the source and can be advanced on its own.
        this();
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = source.buffer[i];
        }
        for (int i = 0; i < state.length; i++) {
            state[i] = source.state[i];
        }
        count = source.count;
    }
}
