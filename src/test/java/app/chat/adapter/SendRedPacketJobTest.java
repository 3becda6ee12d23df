package app.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.elnoren.mobile.torvilin.TorviLinParam;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import app.base2.Codes;
import app.lifecycle.FragmentLauncher;
import pay.ui.PayFragment;
import standin.server.StandinServer;

/**
 * A lucky red packet for a group reply (opened as the group reply editor opens it) is created on the server,
 * unpaid, and the pay screen opens for its order and amount; paid through Alipay (a stand-in that pays nothing) it
 * stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SendRedPacketJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() throws Exception {
        StandinServer.store().clear();
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000011");
    }

    /** Sends a lucky packet of 2 x 1.50 from the packet screen; answers the pay screen's intent it opens. */
    private static Intent sendPacket() throws Exception {
        return sendPacket(false);
    }

    /** As above; prize turns the packet's prize switch on, with its note. */
    private static Intent sendPacket(boolean prize) throws Exception {
        android.app.Activity editor = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TorviLinParam target = new TorviLinParam();
        target.setStype("3");
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("attachs", target);
        args.putInt("memberCount", 5);
        args.putInt(Codes.EXTRA_FROM, Codes.FROM_GROUP_REPLY);
        FragmentLauncher.startFragmentForResult(editor, SendRedPacketFragment.class, args, 1);
        Intent opened = shadowOf(editor).getNextStartedActivity();

        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().get();
        SendRedPacketFragment packet = (SendRedPacketFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> packet.binding.loadingView.getVisibility() != android.view.View.VISIBLE);
        packet.binding.countInput.setText("2");
        packet.binding.moneyInput.setText("1.50");
        if (prize) {
            packet.binding.prizeSwitch.performClick();
            packet.binding.descInput.setText("Top marks");
        }
        packet.binding.okButton.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void packetIsCreatedUnpaidAndThePayScreenOpens() throws Exception {
        Intent pay = sendPacket();
        assertNotNull(pay);
        assertEquals(PayFragment.class.getName(), pay.getStringExtra("fragment"));
        assertEquals(150, pay.getIntExtra("money", 0));
        Map<String, Object> kept = StandinServer.store().table("redPackets").get(pay.getStringExtra("id"));
        assertEquals(0, ((Number) kept.get("status")).intValue());
        assertEquals(2, ((Number) kept.get("size")).intValue());
        JSONObject order = new JSONObject(pay.getStringExtra("orderInfo"));
        assertEquals(150, new JSONObject(order.getString("params")).getInt("total_fee"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * On the pay screen the wallet can pay from its balance on the server; Alipay, chosen instead, gets the signed
     * order, its stand-in pays nothing, and the packet stays unpaid: the screen says so and stays open.
     */
    @Test
    public void alipayLeavesThePacketUnpaid() throws Exception {
        StandinServer.store().table("purses").insert(standin.server.Json.obj("puid",
                com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid(), "balance", 1000));
        Intent pay = sendPacket();
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, pay).setup().get();
        PayFragment payment = (PayFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> payment.mainView.getVisibility() == android.view.View.VISIBLE);
        assertTrue(payment.walletLayout.isClickable());
        assertTrue(payment.aliLayout.getHeight() > 0 && payment.okButton.getHeight() > 0);
        payment.aliLayout.performClick();
        payment.okButton.performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && payment.loadingView.getVisibility() != android.view.View.VISIBLE;
        });

        Map<String, Object> order = StandinServer.store().table("payOrders").findOne("packetId",
                pay.getStringExtra("id"));
        assertEquals(2, ((Number) order.get("type")).intValue());
        Map<String, Object> kept = StandinServer.store().table("redPackets").get(pay.getStringExtra("id"));
        assertEquals(0, ((Number) kept.get("status")).intValue());
        assertFalse(screen.isFinishing());
    }

    /** A prize packet is paid from the wallet only: with enough balance the wallet is chosen, not the Alipay chosen last. */
    @Test
    public void prizePacketIsPaidFromTheWallet() throws Exception {
        StandinServer.store().table("purses").insert(standin.server.Json.obj("puid",
                com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid(), "balance", 1000));
        StandinServer.store().table("redPacketCfg").insert(standin.server.Json.obj("fee", 1000, "size", 10,
                "prizeFee", 1000, "showPrize", 1));
        app.util2.SharedPrefs.putInt(RuntimeEnvironment.getApplication(), "last_pay_type", 2);
        Intent pay = sendPacket(true);
        assertEquals(1, pay.getIntExtra("prize_sign", 0));
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, pay).setup().get();
        PayFragment payment = (PayFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> payment.mainView.getVisibility() == android.view.View.VISIBLE);
        assertTrue(payment.walletCheck.isChecked());
        assertFalse(payment.aliCheck.isChecked());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The send button is enabled only for a count within the server's maximum, at least one cent a packet, and a
     * total within the server's limit.
     */
    @Test
    public void sendNeedsCountAndAmountWithinTheServersLimits() throws Exception {
        StandinServer.store().table("redPacketCfg").insert(standin.server.Json.obj("fee", 1000, "size", 10));
        android.app.Activity editor = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("memberCount", 5);
        args.putInt(Codes.EXTRA_FROM, Codes.FROM_GROUP_REPLY);
        FragmentLauncher.startFragmentForResult(editor, SendRedPacketFragment.class, args, 1);
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        SendRedPacketFragment packet = (SendRedPacketFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> packet.binding.loadingView.getVisibility() != android.view.View.VISIBLE);

        packet.binding.countInput.setText("11");
        packet.binding.moneyInput.setText("5.00");
        assertFalse(packet.binding.okButton.isClickable());
        packet.binding.countInput.setText("5");
        packet.binding.moneyInput.setText("0.04");
        assertFalse(packet.binding.okButton.isClickable());
        packet.binding.moneyInput.setText("10.01");
        assertFalse(packet.binding.okButton.isClickable());
        packet.binding.moneyInput.setText("10.00");
        assertTrue(packet.binding.okButton.isClickable());
    }

    /** Receiver conditions turned on, filled in and turned off again are not sent with the packet. */
    @Test
    public void conditionsTurnedOffAreNotSent() throws Exception {
        StandinServer.store().table("redPacketCfg").insert(standin.server.Json.obj("fee", 1000, "size", 10, "permission", 1));
        android.app.Activity editor = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("attachs", new TorviLinParam());
        args.putInt("memberCount", 5);
        args.putInt(Codes.EXTRA_FROM, Codes.FROM_GROUP_REPLY);
        FragmentLauncher.startFragmentForResult(editor, SendRedPacketFragment.class, args, 1);
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        SendRedPacketFragment packet = (SendRedPacketFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> packet.binding.loadingView.getVisibility() != android.view.View.VISIBLE);

        packet.binding.countInput.setText("2");
        packet.binding.moneyInput.setText("1.50");
        packet.binding.conditionsSwitch.performClick();
        packet.binding.usageCountInput.setText("3");
        packet.binding.conditionsSwitch.performClick();
        packet.binding.okButton.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Map<String, Object> kept = StandinServer.store().table("redPackets").get(
                shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
        assertFalse(String.valueOf(kept.get("attachs")).contains("flower"));
    }
}
