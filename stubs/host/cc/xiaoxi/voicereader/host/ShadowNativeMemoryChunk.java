// Stand-in for Fresco's native memory (libmemchunk), which a JVM can't load: the chunks Fresco's
// image pipeline reads downloaded and local images into live in Java byte arrays here, each at its
// own made-up address, so covers and head images load and decode as on the phone.
package cc.xiaoxi.voicereader.host;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.TreeMap;

@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final TreeMap<Long, byte[]> CHUNKS = new TreeMap<Long, byte[]>();
    private static long next = 0x10000;

    /** The class's static block only loads libmemchunk. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        next += size + 0x1000;
        // Chunks start zeroed here, while native allocation leaves new memory uninitialised.
        CHUNKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        CHUNKS.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        System.arraycopy(chunk(from), (int) (from - base(from)), to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        System.arraycopy(from, offset, chunk(to), (int) (to - base(to)), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        System.arraycopy(chunk(from), (int) (from - base(from)), chunk(to), (int) (to - base(to)), count);
    }

    @Implementation
    protected static byte nativeReadByte(long from) {
        return chunk(from)[(int) (from - base(from))];
    }

    // the chunk an address points into, and where that chunk starts
    private static synchronized byte[] chunk(long address) {
        return CHUNKS.floorEntry(address).getValue();
    }

    private static synchronized long base(long address) {
        return CHUNKS.floorKey(address);
    }
}
