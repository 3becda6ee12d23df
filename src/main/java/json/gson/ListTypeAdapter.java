/*
 * Writes a list by turning it into a JSON tree with the shared Gson and streaming that tree out,
 * and a null list writes JSON null. Reading goes through JsonCodec.readStringArrayList. Any
 * exception there is printed and the field becomes null instead of the exception being thrown.
 */
package json.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.List;

/**
 * Raw List fields: a JSON array of strings, or a string that holds such an array.
 */
public class ListTypeAdapter extends TypeAdapter<List> {

    @Override
    public void write(JsonWriter out, List value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        Gson gson = GsonProvider.getGson();
        gson.toJson(gson.toJsonTree(value), out);
    }

    @Override
    public List read(JsonReader in) throws IOException {
        try {
            return JsonCodec.readStringArrayList(in, GsonProvider.getGson());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
