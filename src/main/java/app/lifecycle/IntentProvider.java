/*
 * Lets an object hand out an Intent for callers to use.
 */
package app.lifecycle;

import android.content.Intent;

public interface IntentProvider {

    Intent getIntent();
}
