/*
 * Declares a dialog flow over flower data: loading flowers with a FlowerActionListener, creating a
 * Dialog, and showing it with a data string, UserFlowerData, Account and dialog type. It also
 * reads RatioData for the user data and dismisses the dialog. The nested callbacks deliver a
 * selected flower id or a cancel, a UserFlower list, or a SubFlowerData list, and each of the last
 * two also has a failure message path.
 */
package app.bridge.api;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

import java.util.List;

public interface FlowerDialogManager {

    void loadFlowers(Context context, FlowerActionListener listener);

    Dialog createDialog(Context context);

    void showFlowerDialog(Dialog dialog, String data,
                         UserFlowerData flowerData, Account account,
                         int dialogType);

    RatioData[] getRatios(Context context, UserFlowerData flowerData);

    void dismiss();

    interface FlowerActionListener {
        void onSelect(int flowerId);
        void onCancel();
    }

    interface UserFlowerCallback {
        void onLoaded(List<UserFlower> userFlower);
        void onFailure(String message);
    }

    interface SubFlowerCallback {
        void onLoaded(List<SubFlowerData> results);
        void onFailure(String message);
    }

    FlowerDialogManager DEFAULT = new NoOpFlowerDialogManager();

    /**
     * createDialog returns null while getRatios returns a zero-length RatioData array, so a loop
     * over the ratios needs no null check but the dialog does.
     */
    class NoOpFlowerDialogManager implements FlowerDialogManager {
        @Override public void loadFlowers(Context context, FlowerActionListener listener) { /* no-op */ }
        @Override public Dialog createDialog(Context context) { return null; }
        @Override public void showFlowerDialog(Dialog dialog, String data, UserFlowerData flowerData, Account account, int dialogType) { /* no-op */ }
        @Override public RatioData[] getRatios(Context context, UserFlowerData flowerData) { return new RatioData[0]; }
        @Override public void dismiss() { /* no-op */ }
    }
}
