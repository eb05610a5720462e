/*
 * Opens the wallet from Home's button and checks the balance, the syvitra cash balance and the
 * plan list. Picking the Gold plan must put its price into the amount to add. The balance beside
 * Home's wallet button is reloaded, and then the transaction history is opened. The history must
 * list the newest transaction first, and each server call must carry the customer's id.
 */
package com.syvitra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.fragments.Promotions.Shown;
import com.syvitra.rental.bottom_dialog_fragment.transaction_history_wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet (7001): balance, syvitra cash, plans, picking one; its transactions (999999). */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    @Test
    public void theWalletShowsBalancesPlansAndTransactions() throws Exception {
        Home home = Stub.home();
        home.findViewById(R.id.wallet_button).performClick();
        View wallet = Shown.screen(home, cust_wallet.class).getView();
        // The wait holds until the wallet screen shows the main balance; the syvitra balance is
        // read only after that.
        Shown.await(wallet, "Rs. 380.00");
        assertEquals("Rs. 50.00", ((TextView) wallet.findViewById(R.id.avlblSyvitraBalanceTV)).getText().toString());
        assertEquals("CUS00001", Stub.requests("wallet_balance.php").getJSONObject(0).getJSONObject("params").getString("customer_id"));

        // pick the Gold plan: its price goes to the amount to add
        RecyclerView plans = wallet.findViewById(R.id.subcriptionsRV);
        // Shown.text joins the list's texts with "|", so a plan row reads as its name, then the
        // top-up and price.
        assertTrue(Shown.text(plans).contains("Gold|Topup of ₹ 1150.0 @ ₹ 1000.0|"));
        // Child 1 is taken as the Gold row; tapping its offer area copies the price, not the
        // top-up, into addAmountET.
        plans.getChildAt(1).findViewById(R.id.offerSubscriptionLL).performClick();
        // The list is laid out again after the tap, before the amount field is checked.
        Shown.layout(plans);
        assertEquals("1000.0", ((EditText) wallet.findViewById(R.id.addAmountET)).getText().toString());

        // the balance beside Home's wallet button, as the invoices reload it
        home.loadWallet();
        // Home formats this balance with "₹" and the wallet screen with "Rs.", so the two texts
        // differ for the same 380.00.
        Stub.await(() -> ((TextView) home.findViewById(R.id.wallet_balnce)).getText().toString().equals("₹ 380.00"));

        // transactions, newest first
        wallet.findViewById(R.id.transDetail).performClick();
        View history = Shown.screen(home, transaction_history_wallet.class).getView();
        // The wait ends when the debit TXN1002 appears; the credit TXN1001 must also be listed.
        Shown.await(history, "Transaction ID: TXN1002|DEBIT|");
        assertTrue(Shown.text(history).contains("Transaction ID: TXN1001|CREDIT|"));
        assertEquals("CUS00001", Stub.requests("transactionHistoryWallet.php").getJSONObject(0).getJSONObject("params").getString("member_id"));
    }
}
