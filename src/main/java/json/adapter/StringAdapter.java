package json.adapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import e.p.c.n_2;
import e.p.c.s_2;

import java.io.IOException;

public class StringAdapter extends s_2<String> {
    @Override
    public void a(JsonWriter out, String value) throws IOException {
        // The value is written as raw JSON and not quoted, so the caller must pass valid JSON
        // text.
        out.jsonValue(value);
    }

    @Override
    public String a(JsonReader in) throws IOException {
        n_2 jp = new n_2();
        // Returns the toString() of the parsed element, which may not equal the plain string
        // value.
        return jp.a(in).toString();
    }
}
