/*
 * A number keypad built on a grid: it fills itself from a KeyboardAdapter and turns item taps into
 * calls on an InputChangedListener. An empty item value is ignored, the value "del" becomes
 * onDelete, and any other value is passed to onInput as text.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import notice.folder.edit.KeyboardAdapter;

public class KeyboardView extends GridView {


    public KeyboardAdapter keyboardAdapter;
    public InputChangedListener listener;

    /**
     * This constructor runs init, so the adapter and click handling are set up.
     */
    public KeyboardView(Context context) {
        super(context);
        init();
    }

    /**
     * The listener can be set or replaced at any time, because each click reads the field when it
     * happens.
     */
    public void setOnInputChanged(InputChangedListener listener) {
        this.listener = listener;
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so every instance has its adapter and click handling before any
     * touch can arrive.
     */
    private void init() {
        keyboardAdapter = new KeyboardAdapter();
        setAdapter(keyboardAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key's text comes from the adapter item's toString, so the adapter must yield
                // the exact strings checked below.
                String value = parent.getItemAtPosition(position).toString();
                if ("".equals(value)) {
                    return;
                }
                if ("del".equals(value)) {
                    // With no listener set, the tap is simply dropped.
                    if (listener != null) {
                        listener.onDelete();
                    }
                } else {
                    if (listener != null) {
                        listener.onInput(value);
                    }
                }
            }
        });
    }

    /**
     * Receives the parsed key taps: onInput with the key text, or onDelete for the "del" key.
     */
    public interface InputChangedListener {
        void onInput(String value);

        void onDelete();
    }
}
