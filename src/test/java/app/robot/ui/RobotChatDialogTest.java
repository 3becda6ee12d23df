package app.robot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.RobotActivity;
import com.elnoren.mobile.robot.ui.content.RobotListView;
import com.elnoren.mobile.robot.ui.content.RobotTextView;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.study.mobile.webapp.ProtocolRegistry;
import standin.server.Json;
import standin.server.StandinServer;

/** The AI assistant a page opens: a question typed in its chat is shown, sent to the robot, and answered. */
@RunWith(RobolectricTestRunner.class)
public class RobotChatDialogTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    private static RobotChatDialog open(ActivityController<RobotActivity> controller) {
        controller.setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RobotChatDialog);
        assertTrue(dialog.isShowing());
        return (RobotChatDialog) dialog;
    }

    @Test
    public void aQuestionIsShownSentAndAnswered() throws Exception {
        StandinServer.store().clear();
        StandinServer.store().table("robotAnswers").insert(Json.obj("question", "what is due today?", "dataType", "text",
                "data", Json.list(Json.obj("contentTitle", "Due today", "contentSubList",
                        Json.list(Json.obj("rowValue", "Physics: lab report"), Json.obj("rowValue", "Maths: chapter 3 test"))))));
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ProtocolRegistry().getProtocol("CLIENT_OPEN_AIASSISTANT", page, new WebClient(new WebView(page))).execute("");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(RobotActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<RobotActivity> controller = Robolectric.buildActivity(RobotActivity.class, opened);
        RobotChatDialog dialog = open(controller);
        RobotActivity robot = controller.get();
        RelativeLayout content = robot.findViewById(R.id.robot_content);

        EditText input = dialog.findViewById(R.id.c_chat);
        TextView action = dialog.findViewById(R.id.c_action);
        input.setText("what is due today?");
        assertEquals(dialog.getContext().getString(com.fanzhou.R.string.send), action.getText().toString());
        action.performClick();
        // the question shows while the robot answers
        assertTrue(content.getChildAt(0) instanceof RobotTextView);
        assertEquals("what is due today?", ((RobotTextView) content.getChildAt(0)).getContent().toString());
        assertEquals("", dialog.getInputText().toString());

        await(() -> content.getChildAt(0) instanceof RobotListView);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((RobotListView) content.getChildAt(0)).recyclerView;
        View row = list.getChildAt(0);
        assertTrue(row.getHeight() > 0);
        assertEquals("Due today\nPhysics: lab report\nMaths: chapter 3 test", ((TextView) row).getText().toString());
        assertEquals("what is due today?", StandinServer.store().table("robotQuestions").all().get(0).get("question"));

        // cancelling the empty chat leaves the operation bar; its keyboard brings the chat back
        action.performClick();
        assertTrue(!dialog.isShowing());
        View keyboard = robot.findViewById(R.id.keyboard);
        assertTrue(keyboard.isShown());
        keyboard.performClick();
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(robot.isFinishing());
    }

    @Test
    public void anEmptyInputCancelsAndTheKeyboardActionAlwaysSends() {
        RobotChatDialog dialog = open(Robolectric.buildActivity(RobotActivity.class));
        final List<String> events = new ArrayList<>();
        TextView action = dialog.findViewById(R.id.c_action);
        EditText input = dialog.findViewById(R.id.c_chat);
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
        input.setText("x");
        dialog.clearInput();
        assertEquals(dialog.getContext().getString(R.string.cancel), action.getText().toString());
        action.performClick();
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("[cancel, send]", events.toString());
    }

    @Test
    public void theEnterKeySendsOnce() {
        RobotChatDialog dialog = open(Robolectric.buildActivity(RobotActivity.class));
        final List<String> events = new ArrayList<>();
        dialog.setListener(new RobotOperationListener() {
            @Override
            public void onSend() {
                events.add("send");
            }
        });
        EditText input = dialog.findViewById(R.id.c_chat);
        input.setText("what is due today?");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("[send]", events.toString());
    }
}
