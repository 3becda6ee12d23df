/*
 * Helpers that add named parts, either text or a ready RequestBody, to a map of multipart parts.
 */
package cloud.belrafen.upload;

import android.support.annotation.NonNull;

import app.net.http2.QueryStrings;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MultipartParams {

    public static final String MEDIA_TYPE_MULTIPART = "multipart/form-data";

    public static void putStringPart(Map parts, String key, String value){
        RequestBody body=createTextBody(value);
        putBodyPart(parts,key,body);
    }
    
    @NonNull
    public static RequestBody createTextBody(String value) {
        // A null value is sent as an empty text part.
        if(value==null){
            value = "";
        }
        return RequestBody.create(MediaType.parse(MEDIA_TYPE_MULTIPART),value);
    }

    public static void putBodyPart(Map parts,String key,RequestBody body){
        // Blank keys and null bodies are skipped, and a repeated key replaces the earlier part.
        if(!QueryStrings.isBlank(key)&&body!=null) {
            parts.put(key, body);
        }
    }
}
