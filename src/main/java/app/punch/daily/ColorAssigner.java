/*
 * Gives each string key a display colour and keeps it in one static map shared by all callers. New
 * keys take the palette entry at the position equal to the map's current size, so colours follow
 * assignment order. Once those positions pass the palette's end, random hex colours are drawn
 * instead. getColor assigns a colour on first lookup and returns it as a parsed int, and
 * clearColors empties the map so the palette starts over.
 */
package app.punch.daily;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class ColorAssigner {
    public final static String[] COLORS = {"#ff555d", "#ff8d27", "#5e8bff", "#37e08f", "#a468ff",
            "#ffc21d", "#e14fea", "#ff7faf", "#3de3d9", "#00b5f9",
            "#75c6a3", "#62e3ff", "#b7ef7b", "#da86a0", "#91a0ca"};

    public final static Map<String, String> colorsByKey = new ArrayMap<>();
    public final static Random random = new Random();

    public static void assignColorsFromList(List<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        // Copies the list into an array so both entry points share the logic in assignColors.
        String[] items = new String[keys.size()];
        keys.toArray(items);
        assignColors(items);
    }

    public static String randomHexColor() {
        String R, G, B;
        R = Integer.toHexString(random.nextInt(256)).toUpperCase();
        G = Integer.toHexString(random.nextInt(256)).toUpperCase();
        B = Integer.toHexString(random.nextInt(256)).toUpperCase();

        // toHexString drops a leading zero, for example 10 gives "A", so it is padded to "0A" to
        // keep each channel at two digits.
        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;

        String color = "#" + R + G + B;
        // A clash with an existing colour triggers another draw, and that draw's colour is returned.
        for (String value : colorsByKey.values()) {
            if (color.equals(value)) {
                return randomHexColor();
            }
        }
        return color;
    }

    public static void assignColors(String[] keys) {
        if (keys == null || keys.length == 0) return;

        // Only keys without a colour yet are assigned
        if (!colorsByKey.isEmpty()) {
            int count = 0;
            for (String key : keys) {
                if (!colorsByKey.containsKey(key)) {
                    ++count;
                }
            }
            if (count == 0) {
                return;
            }
            // A key repeated in the input is kept twice here; both copies are given colours and
            // the later put wins.
            String[] tmp = new String[count];
            int index = 0;
            for (String key : keys) {
                if (!colorsByKey.containsKey(key)) {
                    tmp[index] = key;
                    ++index;
                }
            }
            keys = tmp;
        }

        int existCount = colorsByKey.size();

        // Palette colours first, random ones once the palette is used up
        int i = 0;
        for (String key : keys) {
            // Example: with 13 keys already mapped and 3 new ones, the indices are 13, 14 and 15,
            // so two take COLORS[13] and COLORS[14] and the third gets a random colour.
            int index = i + existCount;
            if (index < COLORS.length) {
                putColor(key, COLORS[index]);
            } else {
                String color = randomHexColor();
                putColor(key, color);
            }
            ++i;
        }
    }

    public static void putColor(String key, String colorStr) {
        colorsByKey.put(key, colorStr);
    }

    public static void clearColors() {
        colorsByKey.clear();
    }

    public static int getColor(String key) {
        String _colorStr = colorsByKey.get(key);
        // A missing key gives null, which isEmpty treats as empty, so the key is assigned before
        // parsing.
        if (TextUtils.isEmpty(_colorStr)) {
            assignColors(new String[]{key});
            _colorStr = colorsByKey.get(key);
            return Color.parseColor(_colorStr);
        }
        return Color.parseColor(_colorStr);
    }
}
