/*
 * Listener interface delivering one MicroConfig result through its single method.
 */
package app.home.ads;

import com.elnoren.mobile.study.home.config.bean.MicroConfig;

public interface MicroConfigCallback {
    void onMicroConfig(MicroConfig microConfig);
}
