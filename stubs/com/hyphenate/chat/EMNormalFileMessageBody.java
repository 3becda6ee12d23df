// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import java.io.File;

/** A message with a plain file. */
public class EMNormalFileMessageBody extends EMFileMessageBody {
    EMNormalFileMessageBody() {
    }

    public EMNormalFileMessageBody(File file) {
        super(file.getAbsolutePath());
    }
}
