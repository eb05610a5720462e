package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertTrue;

import com.syvitra.R;
import com.syvitra.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A grocery order placed after a look at a medical cart keeps its own list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MedicinesThenGroceryTest {

    @Test
    public void theGroceryOrderKeepsItsList() throws Exception {
        Home home = Run.home();
        Run.openGroceryMerchant(home);
        Run.tapId(home, R.id.addToCart);
        Run.tapId(home, R.id.confirmOrderCL);
        Run.tapId(home, R.id.close); // the grocery cart
        Run.tapId(home, R.id.close); // the catalogue
        Run.category(home, 100);
        Run.tap(home, "Central Chemists");
        Run.tap(home, "Pain relief");
        Run.tapId(home, R.id.addToCart);
        Run.tapId(home, R.id.confirmOrderCL);
        Run.tapId(home, R.id.close); // the medical cart
        Run.tapId(home, R.id.close); // the catalogue
        Run.orderMustardOil(home, R.id.cashCL);
        Run.await(() -> Run.status(home).rideSatus == 155);
        assertTrue(Run.status(home).wishListStr.contains("Mustard Oil"));
    }
}
