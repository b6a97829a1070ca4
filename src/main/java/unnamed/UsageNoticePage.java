/*
 * Page whose constructor only sets its layout resource id through setLayoutId.
 */
package unnamed;

import com.quanorix.ems2.R;

public class UsageNoticePage extends BaseLayoutPage {
	public UsageNoticePage() {
		setLayoutId(R.layout.muni_questionnaire_usage_notice_page);
	}
}
