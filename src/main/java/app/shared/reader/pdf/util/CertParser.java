package app.shared.reader.pdf.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the fields of a plain-text certificate: "name=value" entries separated by line breaks,
 * ';' or '&'.
 */
public class CertParser {

    private final Map<String, String> values = new HashMap<>();

    public void parse(String cert) {
        values.clear();
        if (cert == null) {
            return;
        }
        for (String entry : cert.split("[\\r\\n;&]+")) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                values.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
            }
        }
    }

    /** The value of a field, null when the certificate has none. */
    public String getValue(String name) {
        return values.get(name);
    }
}
