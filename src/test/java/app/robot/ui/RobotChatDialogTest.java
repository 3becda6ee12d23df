package app.robot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.RobotActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J58: the AI assistant chat that the assistant screen opens over the app. */
@RunWith(RobolectricTestRunner.class)
public class RobotChatDialogTest {

    private static RobotChatDialog open(ActivityController<RobotActivity> controller) {
        controller.setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RobotChatDialog);
        assertTrue(dialog.isShowing());
        return (RobotChatDialog) dialog;
    }

    @Test
    public void theAssistantOpensItsChatAndTypedTextIsSent() {
        ActivityController<RobotActivity> controller = Robolectric.buildActivity(RobotActivity.class);
        RobotChatDialog dialog = open(controller);
        final List<String> events = new ArrayList<>();
        dialog.setListener(new RobotOperationListener() {
            @Override
            public void onSend() {
                events.add("send");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        EditText input = dialog.findViewById(R.id.c_chat);
        TextView action = dialog.findViewById(R.id.c_action);
        input.setText("what is due today?");
        assertEquals(dialog.getContext().getString(com.fanzhou.R.string.send), action.getText().toString());
        action.performClick();
        assertEquals("what is due today?", dialog.getInputText().toString());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertEquals("[send]", events.toString());
    }

    @Test
    public void anEmptyInputCancelsAndTheKeyboardActionAlwaysSends() {
        RobotChatDialog dialog = open(Robolectric.buildActivity(RobotActivity.class));
        final List<String> events = new ArrayList<>();
        TextView action = dialog.findViewById(R.id.c_action);
        EditText input = dialog.findViewById(R.id.c_chat);
        // no listener yet: clicks are dropped
        input.setText("x");
        action.performClick();
        dialog.setListener(new RobotOperationListener() {
            @Override
            public void onSend() {
                events.add("send");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        dialog.clearInput();
        assertEquals(dialog.getContext().getString(R.string.cancel), action.getText().toString());
        action.performClick();
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("[cancel, send]", events.toString());
    }
}
