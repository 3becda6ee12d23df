/*
 * Collects auth page settings as name-to-value pairs in a Builder and freezes them into a config
 * object. Each Builder setter stores its argument under a fixed name through one private put, so a
 * later call with the same name replaces the earlier value. Settings with several parts are packed
 * into arrays. build() copies the builder's map and view list into unmodifiable ones, so later
 * changes to the builder do not reach configs already built. Readers fetch a setting with
 * get(name) and the added views with getCustomViews().
 */
package sdk.onekey.login;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The look of the one-key login's auth page (handed to the SDK with setAuthThemeConfig): the
 * settings by name, and the app's own views that the page adds.
 */
public class AuthPageConfig extends ShanYanUIConfig {

    /**
     * Keys are the names the Builder setters write, e.g. "numberColor"; values are boxed
     * primitives, Drawables, Views, Strings or the arrays packed by the setters that take several
     * parts.
     */
    private final Map<String, Object> settings;
    /**
     * Views in the order addCustomView was called; a view added twice appears twice.
     */
    private final List<View> customViews;

    private AuthPageConfig(Builder builder) {
        // Copying before wrapping detaches the config from the builder, so the builder can keep
        // changing or be reused for another build.
        settings = Collections.unmodifiableMap(new HashMap<>(builder.settings));
        customViews = Collections.unmodifiableList(new ArrayList<>(builder.customViews));
    }

    /**
     * Returns null for a name never set; the caller must cast to the type its setter stored, e.g.
     * Boolean for "dialogMode" or int[] for "checkBoxOffset".
     */
    public Object get(String name) {
        return settings.get(name);
    }

    /**
     * The list is unmodifiable; calling add() on it throws UnsupportedOperationException.
     */
    public List<View> getCustomViews() {
        return customViews;
    }

    /** A custom view added to the page; a click on it closes the page when finishOnClick. */
    public interface CustomViewListener {
        void onClick(View view);
    }

    public static class Builder {
        private final Map<String, Object> settings = new HashMap<>();
        private final List<View> customViews = new ArrayList<>();

        /**
         * Single write path for every setter: HashMap.put overwrites, so the last call for a name
         * wins, and null values are stored as given.
         */
        private Builder set(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        /**
         * Primitive arguments are autoboxed, so get("immersive") returns a Boolean and the int
         * setters yield Integer.
         */
        public Builder setImmersive(boolean v) { return set("immersive", v); }
        public Builder setStatusBarHidden(boolean v) { return set("statusBarHidden", v); }
        public Builder setVirtualKeysHidden(boolean v) { return set("virtualKeysHidden", v); }
        public Builder setOrientationLimited(boolean v) { return set("orientationLimited", v); }
        public Builder setBackground(Drawable v) { return set("background", v); }
        public Builder setCustomPrivacyPage(boolean v) { return set("customPrivacyPage", v); }
        public Builder setNumberOffsetY(int v) { return set("numberOffsetY", v); }
        public Builder setNumberColor(int v) { return set("numberColor", v); }
        public Builder setNumberTextSize(int v) { return set("numberTextSize", v); }
        public Builder setNumberHeight(int v) { return set("numberHeight", v); }
        public Builder setNumberWidth(int v) { return set("numberWidth", v); }
        public Builder setMaskHidden(boolean v) { return set("maskHidden", v); }
        public Builder setSloganOffsetY(int v) { return set("sloganOffsetY", v); }
        public Builder setSloganColor(int v) { return set("sloganColor", v); }
        public Builder setSloganTextSize(int v) { return set("sloganTextSize", v); }
        public Builder setSloganHidden(boolean v) { return set("sloganHidden", v); }
        public Builder setSdkSloganHidden(boolean v) { return set("sdkSloganHidden", v); }
        public Builder setLoginButtonOffsetY(int v) { return set("loginButtonOffsetY", v); }
        public Builder setLoginButtonWidth(int v) { return set("loginButtonWidth", v); }
        public Builder setLoginButtonHeight(int v) { return set("loginButtonHeight", v); }
        public Builder setLoginButtonBackground(Drawable v) { return set("loginButtonBackground", v); }
        public Builder setLoginButtonTextColor(int v) { return set("loginButtonTextColor", v); }
        public Builder setLoginButtonTextSize(int v) { return set("loginButtonTextSize", v); }
        public Builder setLoginButtonText(String v) { return set("loginButtonText", v); }
        public Builder setPrivacyTextSize(int v) { return set("privacyTextSize", v); }
        public Builder setPrivacyOffsetBottomY(int v) { return set("privacyOffsetBottomY", v); }
        public Builder setPrivacyCentered(boolean v) { return set("privacyCentered", v); }
        public Builder setPrivacyChecked(boolean v) { return set("privacyChecked", v); }
        public Builder setCheckBoxHidden(boolean v) { return set("checkBoxHidden", v); }
        public Builder setAllowPrivacyPage(boolean v) { return set("allowPrivacyPage", v); }
        public Builder setPrivacyOffsetX(int v) { return set("privacyOffsetX", v); }
        public Builder setPrivacyToastEnabled(boolean v) { return set("privacyToastEnabled", v); }
        public Builder setPrivacyToastText(String v) { return set("privacyToastText", v); }
        public Builder setCustomToast(boolean v) { return set("customToast", v); }
        public Builder setCheckedImage(Drawable v) { return set("checkedImage", v); }
        public Builder setUncheckedImage(Drawable v) { return set("uncheckedImage", v); }
        public Builder setDialogMode(boolean v) { return set("dialogMode", v); }
        public Builder setOutsideTouchable(boolean v) { return set("outsideTouchable", v); }
        public Builder setAlignBottom(boolean v) { return set("alignBottom", v); }
        public Builder setLoadingView(View v) { return set("loadingView", v); }

        /** The words around the two terms: before, between, after the second, third term, end. */
        public Builder setPrivacyText(String before, String and1, String and2, String and3, String end) {
            // Packed in parameter order, so index 0 is the text before the first term and index 4
            // the closing text.
            return set("privacyText", new String[]{before, and1, and2, and3, end});
        }

        public Builder setPrivacyOne(String name, String url) {
            // Index 0 is the term's shown name and index 1 its url; setPrivacyTwo packs the same
            // way under its own name.
            return set("privacyOne", new String[]{name, url});
        }

        public Builder setPrivacyTwo(String name, String url) {
            return set("privacyTwo", new String[]{name, url});
        }

        public Builder setPrivacyColors(int textColor, int termColor) {
            // Index 0 is the plain text color and index 1 the color of the term names.
            return set("privacyColors", new int[]{textColor, termColor});
        }

        public Builder setCheckBoxOffset(int x, int y) {
            // Stored as {x, y}; for example, setCheckBoxOffset(10, 4) gives int[]{10, 4}.
            return set("checkBoxOffset", new int[]{x, y});
        }

        public Builder addCustomView(View view, boolean finishOnClick, boolean onTitleBar,
                                     CustomViewListener listener) {
            // Appended, so the views keep the order of the calls.
            customViews.add(view);
            return this;
        }

        public AuthPageConfig build() {
            // Each call makes an independent snapshot; building twice from one builder gives two
            // configs with equal contents.
            return new AuthPageConfig(this);
        }
    }
}
