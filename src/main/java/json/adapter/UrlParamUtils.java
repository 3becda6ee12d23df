/*
 * Reads query parameters from a URL string and returns an empty string when the URL cannot be
 * parsed or the parameter is missing.
 */
package json.adapter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UrlParamUtils {
    public static String getUrlParam(String url, String name){
        String value ="";
        List<NameValuePair> pairs = parseParams(url);
        if (pairs != null){
            value = findParamValue(pairs,name);
        }
        return value;
    }

    public static List<NameValuePair> parseParams(String url) {
        List<NameValuePair> params = null;
        try {
            // Values are decoded as UTF-8. A URI syntax or argument error yields null, but url
            // itself must be non-null.
            params = URLEncodedUtils.parse(new URI(url), "utf-8");
        } catch (URISyntaxException e) {
        } catch (IllegalArgumentException e) {
        }
        return params;
    }

    public static String findParamValue(List<NameValuePair> pairs, String name){
        if (pairs == null){
            return "";
        }
        // Returns the first pair whose name matches exactly, case included; for ?id=5&id=6 and the
        // name id, that is 5.
        for(NameValuePair pair : pairs){
            if(pair.getName().equals(name)){
                return pair.getValue();
            }
        }
        return "";
    }
}
