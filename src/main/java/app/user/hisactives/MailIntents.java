/*
 * Builds a send intent for composing mail, pinned to an installed compose activity when one
 * resolves, and checks whether an intent has any handler.
 */
package app.user.hisactives;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class MailIntents {
    public static boolean canResolve(Context context, Intent intent) {
        // With flags 0 the lookup does not add MATCH_DEFAULT_ONLY; a null result means nothing
        // handles the intent.
        return context.getPackageManager().
                resolveActivity(intent, 0) != null;
    }

    public static Intent createEmailIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // First try the stock email app, then Gmail, else let the system choose
        intent.setComponent(new ComponentName("com.android.email", "com.android.email.activity.MessageCompose"));
        if (!canResolve(context, intent)) {
            intent.setComponent(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
            if (!canResolve(context, intent)) {
                intent.setComponent(null);
            }
        }
        // The type is set after the component checks, so those checks resolve the intent without a
        // MIME type.
        intent.setType("message/rfc822");
        return intent;
    }
}
