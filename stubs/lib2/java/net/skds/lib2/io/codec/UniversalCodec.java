// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.io.codec;

import java.io.IOException;

public interface UniversalCodec<T> {

    T read(UniversalReader reader) throws IOException;

    void write(T value, UniversalWriter writer) throws IOException;
}
