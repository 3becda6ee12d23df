/*
 * Downloads the organization city list as text and turns it into CityInfo objects. loadCities
 * fetches the body from the URL supplied by ApiUrls2 and passes it to parseCities, which walks the
 * "citys" array and copies each entry's id and name. parseCities throws nothing to its caller: an
 * empty body, a missing array or JSON that fails to parse all give an empty list.
 */
package app.city;

import android.text.TextUtils;

import com.elnoren.mobile.unit.CityInfo;

import app.api.ApiUrls2;
import app.net.http2.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市加载器
 */
public class CityLoader {
    public List<CityInfo> loadCities() {
        return parseCities(HttpHelper.fetchText(ApiUrls2.getOrgCityUrl()));
    }

    private List<CityInfo> parseCities(String response) {
        List<CityInfo> cities = new ArrayList<>();
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject root = new JSONObject(response);
                root.optInt("cityNums");
                JSONArray citysArray = root.optJSONArray("citys");
                if (citysArray != null && citysArray.length() > 0) {
                    for (int i = 0; i < citysArray.length(); i++) {
                        JSONObject cityJSON = citysArray.optJSONObject(i);
                        // Array entries that are not JSON objects are skipped. A missing id or
                        // name becomes an empty string through optString.
                        if (cityJSON != null) {
                            CityInfo city = new CityInfo();
                            city.setId(cityJSON.optString("id"));
                            city.setName(cityJSON.optString("name"));
                            cities.add(city);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return cities;
    }
}
