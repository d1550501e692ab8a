// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExtendedDataInput extends DataInputStream {

    private ExtendedDataInput(InputStream in) {
        super(in);
    }

    public static ExtendedDataInput wrap(byte[] data) {
        return new ExtendedDataInput(new ByteArrayInputStream(data));
    }

    // the encoding of ByteArrayExtendedDataOutput.writeVarLong
    public long readVarLong() throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = readUnsignedByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }
}
