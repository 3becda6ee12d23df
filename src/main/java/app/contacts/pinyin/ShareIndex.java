package app.contacts.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into search tokens: each Chinese character with its pinyin (type 2), and each run
 * of other characters as it stands (type 1). The pinyin comes from the platform's ICU
 * transliterator (Han-Latin).
 */
public class ShareIndex {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PINYIN = 2;

    private static ShareIndex instance;

    private Transliterator toLatin;

    public static synchronized ShareIndex getInstance() {
        if (instance == null) {
            instance = new ShareIndex();
        }
        return instance;
    }

    public ArrayList<Item> search(String name) {
        ArrayList<Item> items = new ArrayList<>();
        if (name == null) {
            return items;
        }
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < name.length(); ) {
            int cp = name.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                if (run.length() > 0) {
                    items.add(new Item(TYPE_TEXT, run.toString(), null));
                    run.setLength(0);
                }
                items.add(new Item(TYPE_PINYIN, ch, pinyin(ch)));
            } else {
                run.append(ch);
            }
            i += Character.charCount(cp);
        }
        if (run.length() > 0) {
            items.add(new Item(TYPE_TEXT, run.toString(), null));
        }
        return items;
    }

    private synchronized String pinyin(String han) {
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return toLatin.transliterate(han).trim();
    }

    /** One token of a name: its text and, for a Chinese character, its pinyin. */
    public static class Item {
        public final int type;
        public final String name;
        public final String pinyin;

        public Item(int type, String name, String pinyin) {
            this.type = type;
            this.name = name;
            this.pinyin = pinyin;
        }
    }
}
