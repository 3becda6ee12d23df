/*
 * Reads an address, subject and body from the page's JSON, then starts an ACTION_SENDTO intent
 * with a mailto URI so that a mail app opens a draft.
 */
package com.elnoren.mobile.webapp.jsprotocal.work;

import android.app.Activity;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the user's mail app from a page.
 */
@Protocol(name = "CLIENT_OPEN_EMAIL")
public class MailOperationJsProtocalExecutor extends BaseProtocol {

    public MailOperationJsProtocalExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Writes an e-mail with the page's {"email", "subject", "content"} in the user's mail app. */
    @Override
    public void execute(String data) {
        // These empty defaults mean that malformed or missing JSON still opens a blank draft
        // instead of stopping.
        String email = "";
        String subject = "";
        String content = "";
        try {
            JSONObject json = new JSONObject(data);
            // optString returns an empty string for an absent key, so each missing field leaves
            // just that part empty.
            email = json.optString("email");
            subject = json.optString("subject");
            content = json.optString("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // startActivity throws when no app handles mailto; the exception is only printed, so the
        // user sees nothing.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
