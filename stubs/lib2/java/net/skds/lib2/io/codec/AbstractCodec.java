// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.io.codec;

import java.lang.reflect.Type;

public abstract class AbstractCodec<T> implements UniversalCodec<T> {

    protected AbstractCodec(CodecRegistry registry) {
    }

    protected AbstractCodec(Type type, CodecRegistry registry) {
        this(registry);
    }
}
