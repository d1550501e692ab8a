// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteArrayExtendedDataOutput extends ByteArrayOutputStream {

    public ByteArrayExtendedDataOutput(int initialCapacity) {
        super(initialCapacity);
    }

    public void writeLong(long v) throws IOException {
        for (int shift = 56; shift >= 0; shift -= 8) {
            write((int) (v >>> shift));
        }
    }

    // 7 bits a byte, low bits first, the high bit set while more bytes follow
    public void writeVarLong(long v) throws IOException {
        while ((v & ~0x7FL) != 0) {
            write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        write((int) v);
    }

    public byte[] rawArray() {
        return buf;
    }
}
