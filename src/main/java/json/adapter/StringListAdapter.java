package json.adapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import e.p.c.h_2;
import e.p.c.k_2;
import e.p.c.n_2;
import e.p.c.s_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a list of strings as a JSON array and reads a JSON array back into a list of strings.
 */
public class StringListAdapter extends s_2<List<String>> {

    @Override
    public void a(JsonWriter out, List<String> value) throws IOException {
        h_2 jsonArray = new h_2();
        // A null list throws a NullPointerException here, since it is iterated without a null
        // check.
        for (String s : value) {
            jsonArray.a(new n_2().a(s));
        }
        out.jsonValue(jsonArray.toString());
    }

    @Override
    public List<String> a(JsonReader in) throws IOException {
        n_2 jp = new n_2();
        k_2 je = jp.a(in);

        // Any input that is not an array yields null rather than an empty list.
        if (je.w()) {
            h_2 ja = je.o();
            List<String> arrays = new ArrayList<>();
            for (int i = 0; i < ja.size(); i++) {
                // Each element is added as its toString() form, so the result may differ from the
                // raw string value.
                arrays.add(ja.get(i).toString());
            }
            return arrays;
        }
        return null;
    }
}
