// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.push;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/** Which phone makers' push channels the app enables. */
public class EMPushConfig {
    private final Set<String> enabled;

    private EMPushConfig(Set<String> enabled) {
        this.enabled = enabled;
    }

    public Set<String> getEnabledPushTypes() {
        return enabled;
    }

    public static class Builder {
        private final Set<String> enabled = new LinkedHashSet<>();

        public Builder(Context context) {
        }

        public Builder enableHWPush() {
            enabled.add("HMSPUSH");
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            if (appId != null && appKey != null) {
                enabled.add("MIPUSH");
            }
            return this;
        }

        public Builder enableVivoPush() {
            enabled.add("VIVOPUSH");
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            if (appKey != null && appSecret != null) {
                enabled.add("OPPOPUSH");
            }
            return this;
        }

        public EMPushConfig build() {
            return new EMPushConfig(new LinkedHashSet<>(enabled));
        }
    }
}
