package app.login.account;

import com.elnoren.mobile.study.account.NationalCode;

import java.util.Comparator;

/**
 * Orders calling codes by the pinyin initials of the Chinese country name.
 */
public class NationalCodeInitialsComparator implements Comparator<NationalCode> {

    @Override
    public int compare(NationalCode a, NationalCode b) {
        return a.getInitials().compareToIgnoreCase(b.getInitials());
    }
}
