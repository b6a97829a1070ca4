package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PurchaseManager;
import unnamed.PurchaseResult;
import unnamed.SettingKey;
import unnamed.SettingsRegistry;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private final PurchaseManager purchases = new PurchaseManager();

	@Before
	public void openStore() {
		// Nothing is sold and answers come at once, so no sale or delay set by an earlier test
		// carries over.
		PurchasingService.sell(null, null, null);
		PurchasingService.setAnswerDelay(0);
	}

	@Test
	public void purchasesAnswerUnpaidUntilTheTestSellsAndTheReceiptIsFulfilled() {
		assertNull(purchases.fetchUserId());
		assertNull(purchases.getPrice("premium-1y"));
		assertSame(PurchaseResult.NONE, purchases.purchase("premium-1y"));

		PurchasingService.sell("user-1", "premium-1y", "9.99");
		PurchaseResult result = purchases.purchase("premium-1y");
		assertEquals(Arrays.asList("premium-1y", "user-1", "9.99"), Arrays.asList(result.getSku(), result.getUserId(), result.getPrice()));
		purchases.notifyFulfillment(result.getReceiptId());
		assertEquals(Arrays.asList(result.getReceiptId()), PurchasingService.getFulfilled());
	}

	@Test
	public void aLateAnswerIsWaitedForAndOneThatNeverComesIsNot() {
		PurchasingService.sell("user-1", "premium-1y", "9.99");
		PurchasingService.setAnswerDelay(300);
		assertEquals("9.99", purchases.getPrice("premium-1y"));

		// A delay of -1 is an answer that never comes; the 500 ms billing timeout makes the
		// purchase give up with NONE, well inside the 5 s bound.
		SettingsRegistry.set(SettingKey.billingTimeout, 500L);
		PurchasingService.setAnswerDelay(-1);
		long start = System.currentTimeMillis();
		assertSame(PurchaseResult.NONE, purchases.purchase("premium-1y"));
		assertTrue(System.currentTimeMillis() - start < 5000);
	}
}
