package app.login.account;

import com.elnoren.mobile.study.account.NationalCode;

import java.util.Comparator;

/**
 * Orders calling codes by English country name.
 */
public class NationalCodeEnComparator implements Comparator<NationalCode> {

    @Override
    public int compare(NationalCode a, NationalCode b) {
        return a.getEn().compareToIgnoreCase(b.getEn());
    }
}
