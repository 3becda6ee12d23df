/*
 * Launches system activities for a phone number or an email address: the dialer, an SMS composer,
 * a new-contact form and an email chooser. It can also copy text to the clipboard. showPhoneMenu
 * offers three of these actions in a popup and routes the chosen label to callPhone, copyPhone or
 * addPhoneContact, which forward to dial, copyToClipboard and addContact. Each launcher ends by
 * calling startActivity on the given context.
 */
package app.chat.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.R;

import app.peltemex.PelteMexPopup;
import app.core.util.KeyboardUtils;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class PhoneActions {

    // 拨打
    // 复制
    // 添加到手机联系人

    public static void callPhone(Context context, String phone) {
        dial(context, phone);
    }

    public static void copyPhone(Context context, String phone) {
        copyToClipboard(context, phone);
    }

    public static void addPhoneContact(Context context, String phone) {
        addContact(context, phone);
    }

    public static void addContact(Context context, String number) {
        // The insert intent targets the contacts authority and carries the number as the PHONE
        // extra, so the form opens with the number filled in.
        Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "contacts");
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, uri);
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        //添加电话
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        context.startActivity(intent);
    }

    public static void dial(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call;
        // NEW_TASK lets a context that is not an Activity start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String content) {
        // Uses the android.text ClipboardManager, whose setText stores plain text; the toast
        // confirms the copy afterwards.
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(content);

        ToastUtils2.showToast(context, R.string.copy_success_tip);
    }

    public static void sendEmail(Context context, String email) {
        // EXTRA_EMAIL expects an array of recipients, and here it holds just the one address.
        String[] emailReciver = new String[]{email};

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");

        intent.putExtra(Intent.EXTRA_EMAIL, emailReciver);

        // The chooser, titled 发送, lets the user pick which mail app handles the intent.
        context.startActivity(Intent.createChooser(intent, "发送"));
    } /* 发送邮件 */

    public static void sendSms(Context context, String phone) {
        String number = phone;
        // ACTION_SENDTO with an smsto: URI opens a message composer addressed to the number; it
        // does not send anything.
        Uri uri = Uri.parse("smsto:" + number);
        Intent it = new Intent(Intent.ACTION_SENDTO,uri);
        context.startActivity(it);
    }


    public static void showPhoneMenu(View view, final String phone) {
        KeyboardUtils keyboardUtils = null;
        keyboardUtils.hideSoftInput(view);

        final Context context = view.getContext();
        PelteMexPopup optionsPopup = new PelteMexPopup();
        List<String> options = new ArrayList<>();
        final String call = context.getResources().getString(R.string.chat_phone_call);
        final String copy = context.getResources().getString(R.string.chat_phone_copy);
        final String addToContact = context.getResources().getString(R.string.chat_phone_add_to_contact);
        options.add(call);
        options.add(copy);
        options.add(addToContact);
        // The labels come from string resources, and the listener identifies the choice by
        // comparing text, so the three labels must differ.
        optionsPopup.showOptions(context, options, phone);
        optionsPopup.show(view);
        optionsPopup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                if (TextUtils.equals(option, call)) {
                    callPhone(context, phone);
                } else if (TextUtils.equals(option, copy)) {
                    copyPhone(context, phone);
                } else if (TextUtils.equals(option, addToContact)) {
                    addPhoneContact(context, phone);
                }
            }

            // Dismissing the popup does nothing.
            @Override
            public void onCancel() {

            }
        });
    }
}
