package unnamed;

import com.quanorix.ems2.R;

/**
 * The page shown instead of a feature that comes with the premium licence.
 */
public class PremiumPurchasePage extends BaseLayoutPage {
	public PremiumPurchasePage() {
		// Only the layout is set; all behaviour comes from BaseLayoutPage.
		setLayoutId(R.layout.premium_purchase_page);
	}
}
