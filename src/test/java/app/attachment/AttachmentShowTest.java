package app.attachment;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;
import com.elnoren.mobile.attachment.view.AttachmentViewWeb;
import com.elnoren.webkit.layer.bean.AttDom;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import app.speech.ScreenUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attachments shown in pages and lists: the page's attachment elements are parsed and placed,
 * each type gets its card, the cards are laid out with what they hold, and two attachments of the
 * same web page are the same attachment.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentShowTest {

    private static Attachment web(String url) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_WEB);
        AttWebPage page = new AttWebPage();
        page.setUrl(url);
        page.setTitle("page");
        attachment.setAtt_web(page);
        return attachment;
    }

    @Test
    public void pageAttachmentsAreParsedWithPixelBounds() {
        // as at the app's start
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        String json = "[{\"attId\":\"a1\",\"attStr\":\"{\\\"attachmentType\\\":25,\\\"att_web\\\":{\\\"url\\\":\\\"https://x.example/p\\\"}}\","
                + "\"domBounds\":{\"x\":10,\"y\":20,\"width\":100,\"height\":50}},"
                + "{\"attId\":\"a2\",\"attStr\":\"\",\"domBounds\":{\"x\":0,\"y\":0,\"width\":1,\"height\":1}}]";
        List<AttDom> doms = app.attachment.layer.AttachmentParser.parseDoms(json);
        assertEquals(1, doms.size());
        AttDom dom = doms.get(0);
        assertEquals("a1", dom.getAttId());
        assertEquals(25, dom.getAttachment().getAttachmentType());
        assertEquals("https://x.example/p", dom.getAttachment().getAtt_web().getUrl());
        assertEquals(ScreenUtils.dpToPx(RuntimeEnvironment.getApplication(), 100f), dom.getDomBounds().getWidth());
        assertEquals(ScreenUtils.dpToPx(RuntimeEnvironment.getApplication(), 20f), (int) dom.getDomBounds().getY());
    }

    @Test
    public void eachTypeGetsItsCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentView webView = AttachmentViewFactory.createView(activity, web("https://x.example/p"));
        assertTrue(webView instanceof AttachmentViewWeb);

        Attachment redPacket = new Attachment();
        redPacket.setAttachmentType(Attachment.TYPE_RED_PACKET);
        // red packets follow the app's red-packet switch, not the voice switch: on, the working card
        app.core.AppConfig.voiceEnabled = false;
        try {
            assertTrue(AttachmentViewFactory.createView(activity, redPacket) instanceof AttachmentViewRedPacket);
        } finally {
            app.core.AppConfig.voiceEnabled = true;
        }
        app.core.AppConfig.supportRedPacket = false;
        try {
            assertTrue(AttachmentViewFactory.createView(activity, redPacket) instanceof AttachmentViewUnsupportedRedPacket);
        } finally {
            app.core.AppConfig.supportRedPacket = true;
        }

        Attachment unknown = new Attachment();
        unknown.setAttachmentType(999);
        assertTrue(AttachmentViewFactory.createView(activity, unknown) instanceof AttachmentViewUnsupportedType);
    }

    private static TextView shownText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown() && view.getWidth() > 0 ? (TextView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void cardsAreLaidOutWithWhatTheyHold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(list);
        String[][] cards = {
                {"{\"attachmentType\":29,\"att_video\":{\"objectId\":\"v1\",\"fileTitle\":\"lecture.mp4\",\"fileLength\":1572864}}", "lecture.mp4"},
                {"{\"attachmentType\":51,\"att_noteVideo\":{\"fileTitle\":\"clip.mp4\",\"fileLength\":4096}}", "clip.mp4"},
                {"{\"attachmentType\":19,\"att_red_packet\":{\"id\":\"r1\",\"title\":\"Best wishes\"}}", "Best wishes"},
                {"{\"attachmentType\":21,\"att_lesson\":{\"name\":\"Rock studies\",\"uname\":\"Lee\"}}", "Rock studies"},
                {"{\"attachmentType\":25,\"att_web\":{\"url\":\"https://x.example/p\",\"title\":\"A web page\"}}", "A web page"}};
        for (String[] card : cards) {
            Attachment attachment = new Gson().fromJson(card[0], Attachment.class);
            AttachmentView view = AttachmentViewFactory.createView(activity, attachment);
            view.setAttachment(attachment);
            view.bindContent();
            list.addView(view);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < cards.length; i++) {
            assertTrue(cards[i][1], list.getChildAt(i).getHeight() > 0);
            assertTrue(cards[i][1], shownText(list.getChildAt(i), cards[i][1]) != null);
        }
    }

    @Test
    public void sameWebPageIsTheSameAttachment() {
        assertTrue(web("https://x.example/a b").compareTo(web("https://x.example/a%20b")));
        assertFalse(web("https://x.example/a").compareTo(web("https://x.example/b")));
    }
}
