/*
 * Keeps an EditText within a weighted length by trimming characters after every change, where
 * chars 1 to 126 count as half a unit and all others as one. It belongs on the same EditText
 * passed to the constructor, since afterTextChanged reads that field's selection and detaches and
 * reattaches itself there.
 */
package app.user.detail;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 文本长度限制文本监听器，汉字算作两个字符，字母算作一个字符
 */
public class TextLengthLimitWatcher implements TextWatcher {

    public EditText editText;
    public int maxLength;

    public TextLengthLimitWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    /**
     * Sums halves and wholes, then rounds half up: "ab" gives 1, "abc" gives 2 from 1.5, and "中a"
     * gives 2.
     */
    private long countWeightedLength(CharSequence text) {
        double result = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            result += (c > 0 && c < 127) ? 0.5f : 1;
        }
        return Math.round(result);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // Detached while trimming so each delete does not re-enter this method; e.g. "abcde" with
        // the cursor at 5 and maxLength 2 weighs 3, so "e" is deleted and the cursor lands at 4.
        editText.removeTextChangedListener(this);
        // Characters before the cursor are removed one at a time until the weighted length fits.
        // When the cursor is at position zero, characters are removed from the end instead.
        while (countWeightedLength(s.toString()) > maxLength) {
            if (start <= 0) {
                start = s.length();
                end = start;
            }
            s.delete(start - 1, end);
            start--;
            end--;
        }
        editText.setSelection(start);
        editText.addTextChangedListener(this);
    }
}
