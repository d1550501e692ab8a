// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
// JSON is Gson's; this registry bridges @DefaultCodec and @SkipSerialization to it.
package net.skds.lib2.io.codec;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import net.skds.lib2.io.codec.annotation.DefaultCodec;
import net.skds.lib2.io.codec.annotation.SkipSerialization;
import net.skds.lib2.io.sosison.SosisonEntryType;

public class CodecRegistry implements TypeAdapterFactory {

    private static final TypeAdapter<Path> PATH_ADAPTER = new TypeAdapter<Path>() {
        @Override
        public void write(JsonWriter out, Path value) throws IOException {
            out.value(value.toString());
        }

        @Override
        public Path read(JsonReader in) throws IOException {
            return Path.of(in.nextString());
        }
    }.nullSafe();

    private Gson gson;

    static Gson createGson(boolean readable) {
        var registry = new CodecRegistry();
        var builder = new GsonBuilder()
                .registerTypeAdapterFactory(registry)
                .registerTypeHierarchyAdapter(Path.class, PATH_ADAPTER)
                .disableHtmlEscaping();
        if (readable) {
            builder.setPrettyPrinting();
        }
        return registry.gson = builder.create();
    }

    // The ordinary codec of that class: its @DefaultCodec, or the reflective one
    public UniversalCodec<?> getCodecIndirect(Class<?> type) {
        return new UniversalCodec<Object>() {
            @Override
            public Object read(UniversalReader reader) throws IOException {
                return gson.getAdapter(type).read(((GsonReader) reader).in());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void write(Object value, UniversalWriter writer) throws IOException {
                ((TypeAdapter<Object>) gson.getAdapter(type)).write(((GsonWriter) writer).out(), value);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        var raw = type.getRawType();
        var defaultCodec = raw.getAnnotation(DefaultCodec.class);
        if (defaultCodec != null) {
            UniversalCodec<T> codec;
            try {
                var constructor = defaultCodec.value().getDeclaredConstructor(Type.class, CodecRegistry.class);
                constructor.setAccessible(true);
                codec = (UniversalCodec<T>) constructor.newInstance(type.getType(), this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No codec for " + raw, e);
            }
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    codec.write(value, new GsonWriter(out));
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    return codec.read(new GsonReader(in));
                }
            }.nullSafe();
        }
        List<String> skipped = new ArrayList<>();
        for (Class<?> c = raw; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(SkipSerialization.class)) {
                    skipped.add(f.getName());
                }
            }
        }
        if (skipped.isEmpty()) {
            return null;
        }
        var delegate = gson.getDelegateAdapter(this, type);
        var elements = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                var tree = delegate.toJsonTree(value);
                if (tree.isJsonObject()) {
                    skipped.stream().filter(name -> isEmpty(tree.getAsJsonObject().get(name)))
                            .forEach(tree.getAsJsonObject()::remove);
                }
                elements.write(out, tree);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return delegate.read(in);
            }
        };
    }

    private static boolean isEmpty(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return true;
        }
        if (e.isJsonArray() || e.isJsonObject()) {
            return e.isJsonArray() ? e.getAsJsonArray().isEmpty() : e.getAsJsonObject().isEmpty();
        }
        var p = e.getAsJsonPrimitive();
        return p.isBoolean() ? !p.getAsBoolean() : p.isNumber() ? p.getAsDouble() == 0 : p.getAsString().isEmpty();
    }

    private record GsonReader(JsonReader in) implements UniversalReader {
        @Override
        public SosisonEntryType nextEntryType() throws IOException {
            return switch (in.peek()) {
                case BEGIN_OBJECT -> SosisonEntryType.OBJECT;
                case BEGIN_ARRAY -> SosisonEntryType.ARRAY;
                case STRING -> SosisonEntryType.STRING;
                case NUMBER -> SosisonEntryType.NUMBER;
                case BOOLEAN -> SosisonEntryType.BOOLEAN;
                case NULL -> SosisonEntryType.NULL;
                default -> SosisonEntryType.END;
            };
        }

        @Override
        public String readString() throws IOException {
            return in.nextString();
        }
    }

    private record GsonWriter(JsonWriter out) implements UniversalWriter {
        @Override
        public void writeString(String value) throws IOException {
            out.value(value);
        }
    }
}
