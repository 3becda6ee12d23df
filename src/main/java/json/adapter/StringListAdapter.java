/*
 * Gson adapter for a list whose elements are held as raw JSON text; it is the list form of
 * StringAdapter.
 */
package json.adapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends TypeAdapter<List<String>> {

    @Override
    public void write(JsonWriter out, List<String> value) throws IOException {
        JsonArray jsonArray = new JsonArray();
        // Each element is parsed as JSON and must be valid JSON text: the elements "a" (quotes
        // included) and {"b":1} write as ["a",{"b":1}]. The list itself must be non-null.
        for (String s : value) {
            jsonArray.add(new JsonParser().parse(s));
        }
        out.jsonValue(jsonArray.toString());
    }

    @Override
    public List<String> read(JsonReader in) throws IOException {
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(in);

        // Only an array yields a list; any other JSON value returns null. Elements keep their JSON
        // form, so [1,"x"] reads as 1 and "x" with its quotes.
        if (je.isJsonArray()) {
            JsonArray ja = je.getAsJsonArray();
            List<String> arrays = new ArrayList<>();
            for (int i = 0; i < ja.size(); i++) {
                arrays.add(ja.get(i).toString());
            }
            return arrays;
        }
        return null;
    }
}
