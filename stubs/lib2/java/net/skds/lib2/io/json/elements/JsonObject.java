// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.io.json.elements;

public class JsonObject {

    private final com.google.gson.JsonObject object = new com.google.gson.JsonObject();

    public void put(String key, String value) {
        object.addProperty(key, value);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
