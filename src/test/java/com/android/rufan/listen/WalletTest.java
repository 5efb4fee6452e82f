/*
 * Tests the wallet screens against seeded stub-server tables: balances from the user record,
 * top-up orders, withdrawal applications and the paged list of withdrawal records with its detail
 * screens. Each test logs in as a seed user, starts the screen under test and waits through
 * waitUntil for background loads before asserting on views and on the server's tables directly.
 * Screens are started one by one, each from the intent the previous one started. The helpers read
 * server tables under the table list's lock and drive the pull-to-refresh list with synthetic
 * touches.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.rufan.listen.activity.ApplyCashActivity;
import com.android.rufan.listen.activity.CashActivity;
import com.android.rufan.listen.activity.CashDetailFailActivity;
import com.android.rufan.listen.activity.CashDetailSucActivity;
import com.android.rufan.listen.activity.CashListActivity;
import com.android.rufan.listen.activity.MyCoinsActivity;
import com.android.rufan.listen.activity.WalletActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The wallet: balances, buying coins, withdrawing cash and its records. */
public class WalletTest extends AppTestBase {
    /** Seed user with coins, a large gift income and three withdrawal records. */
    private static final String NINA = "13800004001";
    /** Seed user whose gift income (99) is below the 100 a withdrawal needs. */
    private static final String KAI = "13800004002";

    @Test
    public void walletShowsMyCoinsAndGiftIncomeAndHandsThemOn() throws Exception {
        loginAs(NINA);
        WalletActivity wallet = start(WalletActivity.class);
        int coins = user(NINA).getInt("goldCoin"), gifts = user(NINA).getInt("giftTotal");
        // The gift text is polled until it holds the server's value, because the screen loads it
        // after start; the coin text is read only after that.
        waitUntil(() -> text(wallet, R.id.wallet_liwu_shouyi_text).equals(gifts + ""));
        assertEquals(coins + "", text(wallet, R.id.wallet_wode_jinbi_text));

        click(wallet, R.id.wallet_tixian_text_tv);
        Intent cash = waitForNext(wallet);
        assertEquals(CashActivity.class.getName(), cash.getComponent().getClassName());
        // A default of -1 makes a missing extra fail instead of matching a zero balance.
        assertEquals(gifts, cash.getIntExtra("giftTotal", -1));
        click(wallet, R.id.wallet_chongzhi_text_tv);
        Intent top = waitForNext(wallet);
        assertEquals(MyCoinsActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(coins, top.getIntExtra("goldCoin", -1));
    }

    @Test
    public void buyCoinsWithWeChatLeavesAPendingOrderAndTheBalance() throws Exception {
        loginAs(NINA);
        int coins = user(NINA).getInt("goldCoin");
        MyCoinsActivity page = start(MyCoinsActivity.class, new Intent(context(), MyCoinsActivity.class).putExtra("goldCoin", coins));
        // Waiting for the name gives the screen's background load time to finish before the coin
        // count is compared.
        waitUntil(() -> text(page, R.id.my_coins_name_text).equals("Nina"));
        assertEquals(coins + "", text(page, R.id.my_coins_coins_num_text));

        click(page, R.id.my_coins_coins_bt1);
        PopupWindow pay = latestPopup();
        assertTrue(pay.isShowing());
        // performClick returns true only when a click listener is set, so this also checks that
        // the button is wired.
        assertTrue(pay.getContentView().findViewById(R.id.pay_wechat_bt).performClick());
        assertFalse(pay.isShowing());
        // A WeChat order of type 1 and amount 600 must appear; its 60 coins are not credited while
        // it is pending, neither on the server nor on screen.
        JSONObject order = waitForOrder(NINA, 1, 600);
        assertEquals("pending", order.getString("status"));
        assertEquals(60, order.getInt("coins"));
        assertEquals(coins, user(NINA).getInt("goldCoin"));
        assertEquals(coins + "", text(page, R.id.my_coins_coins_num_text));
    }

    @Test
    public void unpaidAlipayTopUpAddsNoCoins() throws Exception {
        loginAs(NINA);
        int coins = user(NINA).getInt("goldCoin");
        MyCoinsActivity page = start(MyCoinsActivity.class);
        click(page, R.id.my_coins_coins_bt3);
        assertTrue(latestPopup().getContentView().findViewById(R.id.pay_alipay_bt).performClick());
        // Button 3 with Alipay leaves an order of type 2 and amount 98.
        JSONObject order = waitForOrder(NINA, 2, 98);
        Thread.sleep(300); // the payment runs on its own thread and answers unpaid
        assertEquals("pending", order.getString("status"));
        assertEquals(coins, user(NINA).getInt("goldCoin"));

        WalletActivity wallet = start(WalletActivity.class);
        // Waiting for a gift income other than "0" gives the wallet's load time to land before the
        // coin text is compared.
        waitUntil(() -> !text(wallet, R.id.wallet_liwu_shouyi_text).equals("0"));
        assertEquals(coins + "", text(wallet, R.id.wallet_wode_jinbi_text));
    }

    @Test
    public void withdrawCashShowsTheApplicationAndListsIt() throws Exception {
        loginAs(NINA);
        int gifts = user(NINA).getInt("giftTotal");
        CashActivity cash = start(CashActivity.class, new Intent(context(), CashActivity.class).putExtra("giftTotal", gifts));
        // The withdrawable amount is the gift income times 0.03, truncated to an int: an income of
        // 1000 gives 30.
        assertEquals((int) (gifts * 0.03) + "", text(cash, R.id.cash_true_money_text));
        type(cash, R.id.cash_name_edit, "Nina");
        type(cash, R.id.cash_bank_name_edit, "建设银行");
        type(cash, R.id.cash_bank_real_name_edit, "上海分行");
        type(cash, R.id.cash_bank_account_edit, "6217000011112222");
        type(cash, R.id.cash_money_edit, "20");
        click(cash, R.id.cash_commit_bt);

        Intent next = waitForNext(cash);
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(cash.isFinishing());
        ApplyCashActivity applied = start(ApplyCashActivity.class, next);
        assertEquals("20", text(applied, R.id.apply_cash_money_text));
        assertEquals("建设银行", text(applied, R.id.apply_cash_bank_name_text));
        assertEquals("6217000011112222", text(applied, R.id.apply_cash_bank_account_text));
        click(applied, R.id.apply_cash_ok_rl);
        assertTrue(applied.isFinishing());

        // mine returns newest first, so index 0 is the application just made; status 1 is the
        // state the list row below shows for it.
        JSONObject row = mine(NINA).get(0);
        assertEquals(20, row.getInt("amount"));
        assertEquals(1, row.getInt("status"));
        assertEquals("上海分行", row.getString("accountBankName"));
        // Withdrawing 20 at the 0.03 rate takes about 666.7 of gift income, which is deducted as
        // 667.
        assertEquals(gifts - 667, user(NINA).getInt("giftTotal"));

        CashListActivity list = start(CashListActivity.class);
        ListView rows = rows(list);
        // More than one entry means the list's extra entry plus at least one record; populateItems
        // then builds the child views, so child 1, the newest record, can be read.
        waitUntil(() -> rows.getAdapter().getCount() > 1);
        shadowOf(rows).populateItems();
        TextView first = rows.getChildAt(1).findViewById(R.id.item_cash_bank_account);
        assertEquals("6217000011112222", first.getText().toString());
        assertEquals("正在处理", ((TextView) rows.getChildAt(1).findViewById(R.id.item_cash_type)).getText().toString());
    }

    @Test
    public void amountAboveTheLimitIsRefusedByScreenAndServer() throws Exception {
        loginAs(KAI);
        CashActivity cash = start(CashActivity.class, new Intent(context(), CashActivity.class).putExtra("giftTotal", 99));
        // An income of 99 makes the screen offer 0, not the 2 that 99 times 0.03 truncated would
        // give.
        assertEquals("0", text(cash, R.id.cash_true_money_text));
        type(cash, R.id.cash_bank_account_edit, "6217000033334444");
        type(cash, R.id.cash_money_edit, "1");
        click(cash, R.id.cash_commit_bt);
        assertEquals("不能大于可提现金额", waitForToast());
        // The toast record is cleared so the message asserted next can only come from the second
        // attempt.
        ShadowToast.reset();
        // An amount beyond the int range is refused with the same message.
        type(cash, R.id.cash_money_edit, "99999999999");
        click(cash, R.id.cash_commit_bt);
        assertEquals("不能大于可提现金额", waitForToast());

        // A screen opened with an income the server no longer holds allows 30; the server
        // still refuses, and nothing is applied for.
        ShadowToast.reset();
        CashActivity stale = start(CashActivity.class, new Intent(context(), CashActivity.class).putExtra("giftTotal", 1000));
        assertEquals("30", text(stale, R.id.cash_true_money_text));
        type(stale, R.id.cash_bank_account_edit, "6217000033334444");
        type(stale, R.id.cash_money_edit, "30");
        click(stale, R.id.cash_commit_bt);
        // The refusal changes nothing visible, so the test only lets time pass for the answer
        // before checking that no screen, toast or record followed.
        settle(1500);
        assertNull(shadowOf(stale).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(mine(KAI).isEmpty());
        assertEquals(99, user(KAI).getInt("giftTotal"));
    }

    @Test
    public void openASucceededRecordForItsDetail() throws Exception {
        loginAs(NINA);
        CashListActivity list = start(CashListActivity.class);
        ListView rows = rows(list);
        // More than three entries means the list's extra entry plus the seed user's three records.
        waitUntil(() -> rows.getAdapter().getCount() > 3);
        shadowOf(rows).clickFirstItemContainingText("提现成功");
        Intent next = waitForNext(list);
        assertEquals(CashDetailSucActivity.class.getName(), next.getComponent().getClassName());
        CashDetailSucActivity detail = start(CashDetailSucActivity.class, next);
        assertEquals("¥ 30", text(detail, R.id.cash_detail_suc_money_text));
        assertEquals("提现成功", text(detail, R.id.cash_detail_suc_type_text));
        assertEquals("工商银行", text(detail, R.id.cash_detail_suc_bankname_text));
        assertEquals("2026-11-02 10:00", text(detail, R.id.cash_detail_suc_time_text));
        assertEquals("2026-11-03 15:20", text(detail, R.id.cash_detail_suc_ok_time_text));
        assertEquals("1", text(detail, R.id.cash_detail_suc_id_text));
    }

    @Test
    public void recordsOpenTheScreenOfTheirStatus() throws Exception {
        loginAs(NINA);
        CashListActivity list = start(CashListActivity.class);
        ListView rows = rows(list);
        waitUntil(() -> rows.getAdapter().getCount() > 3);

        shadowOf(rows).clickFirstItemContainingText("提现失败");
        Intent failed = waitForNext(list);
        assertEquals(CashDetailFailActivity.class.getName(), failed.getComponent().getClassName());
        CashDetailFailActivity fail = start(CashDetailFailActivity.class, failed);
        assertEquals("户名与卡号不符", text(fail, R.id.cash_detail_fail_reason_text));
        assertEquals("¥ 50", text(fail, R.id.cash_detail_fail_money_text));
        assertEquals("2026-11-21 11:00", text(fail, R.id.cash_detail_fail_ok_time_text));

        // The processing record is picked by its creation time and opens the success screen, whose
        // finish time stays empty.
        shadowOf(rows).clickFirstItemContainingText("2026-12-01 18:45");
        Intent processing = waitForNext(list);
        assertEquals(CashDetailSucActivity.class.getName(), processing.getComponent().getClassName());
        CashDetailSucActivity suc = start(CashDetailSucActivity.class, processing);
        assertEquals("正在处理", text(suc, R.id.cash_detail_suc_type_text));
        assertEquals("", text(suc, R.id.cash_detail_suc_ok_time_text));
    }

    @Test
    public void recordsPageOnPullUpAndReloadOnPullDown() throws Exception {
        String who = "13800004003";
        // A fresh user, copied from Kai's record under a new id, so the twelve withdrawals below
        // are the only ones listed.
        server.table("users").add(new JSONObject(user(KAI).toString()).put("userId", who).put("phone", who));
        // Amounts 1 to 12 and card numbers ending in the index, with later indices getting later
        // creation times, so card 621700001 is the oldest.
        for (int i = 1; i <= 12; i++) {
            server.table("withdrawals").add(new JSONObject().put("id", server.newId()).put("userId", who)
                    .put("bankCardNo", "62170000" + i).put("bankName", "农业银行").put("amount", i).put("status", 2)
                    .put("reason", "").put("createTimeStr", "2026-10-" + (10 + i) + " 08:00").put("successTimeStr", ""));
        }
        loginAs(who);
        CashListActivity list = start(CashListActivity.class);
        PullToRefreshListView view = list.findViewById(R.id.cash_list_view);
        ListView rows = view.getRefreshableView();
        // Eleven entries: the extra entry plus a first page of ten of the twelve records.
        waitUntil(() -> rows.getAdapter().getCount() == 11);

        // A second page that fails to read ends its refresh, and the next pull asks for it again.
        JSONObject oldest = server.find("withdrawals", "bankCardNo", "621700001");
        oldest.remove("reason");
        scroll(rows, 1);
        pull(view, -400);
        waitUntil(() -> !view.isRefreshing());
        oldest.put("reason", "");
        scroll(rows, 1);
        pull(view, -400);
        // Thirteen is the extra entry plus all twelve records, so the retry fetched exactly the
        // two records that were left.
        waitUntil(() -> rows.getAdapter().getCount() == 13);
        scroll(rows, 1);
        pull(view, -400);
        assertEquals("没有更多数据", waitForToast());

        scroll(rows, -1);
        pull(view, 400);
        // Pulling down at the top reloads from the first page, back to eleven entries.
        waitUntil(() -> rows.getAdapter().getCount() == 11);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView rows(CashListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.cash_list_view)).getRefreshableView();
    }

    /** The user's withdrawals, newest first. */
    private List<JSONObject> mine(String userId) {
        // Walks the table from its end under the list's lock, so records appended in order come
        // out newest first and are not changed mid-walk by code that locks the same list.
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> all = server.table("withdrawals");
        synchronized (all) {
            for (int i = all.size() - 1; i >= 0; i--) {
                if (userId.equals(all.get(i).optString("userId"))) {
                    out.add(all.get(i));
                }
            }
        }
        return out;
    }

    private JSONObject waitForOrder(String userId, int type, int amount) {
        // A one-slot array lets the lambda store its match; if several orders match, the last one
        // in the table wins.
        JSONObject[] found = new JSONObject[1];
        waitUntil(() -> {
            synchronized (server.table("orders")) {
                for (JSONObject o : server.table("orders")) {
                    if (userId.equals(o.optString("userId")) && o.optInt("type") == type && o.optInt("amount") == amount) {
                        found[0] = o;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper for a while, for an answer that changes nothing on the screen. */
    private void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Wall-clock time is used because Robolectric's SystemClock only advances when the looper
        // is told to, so it would not move on its own.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Scrolls the list to its end (1) or its top (-1). */
    private static void scroll(ListView rows, int direction) {
        while (rows.canScrollVertically(direction)) {
            // Steps of 200 px with an idle after each, so the list lays out new rows before
            // canScrollVertically is asked again; a list that cannot scroll is left as it is.
            rows.scrollListBy(direction * 200);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Drags a finger over the list: down (dy > 0) at the top reloads, up at the end pages on. */
    private static void pull(PullToRefreshListView view, float dy) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0);
        // Only a down and an up, no moves: with a dy of -400 the finger goes from y 500 to y 100.
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500 + dy, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }
}
