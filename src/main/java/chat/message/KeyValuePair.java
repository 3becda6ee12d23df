/*
 * Mutable holder for one string key and value. The fields are public and also reachable through
 * the accessors.
 */
package chat.message;

public class KeyValuePair {
    public String key;
    public String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key=key;
    }

    public void setValue(String value) {
        this.value=value;
    }
}
