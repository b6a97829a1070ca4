package unnamed;

import com.quanorix.ems2.gui.common.fragments.PageFragment;

import java.util.List;

/**
 * The antiphishing history: the antiphishing entries of the web history, newest first; those that
 * came since the history was last shown are marked as warnings.
 */
@PageName(name = "AntiphishingHistory")
public class AntiphishingPage extends BasePage implements PageContent {
	private final AntiphishingHistoryPage historyPage = new AntiphishingHistoryPage();

	@Override
	public BaseLayoutPage getController() {
		return historyPage;
	}

	@Override
	public void onAttach(PageFragment fragment) {
		super.onAttach(fragment);
		// Read before it is overwritten below, so the warnings mark entries newer than the
		// previous visit.
		final long warningSince = SettingsRegistry.get(SettingKey.antiphishingHistoryViewTime);
		SettingsRegistry.set(SettingKey.antiphishingHistoryViewTime, Clock.currentTimeMillis());
		HistoryRequestHandler handler = new HistoryRequestHandler(WebHistoryDatabase.create());
		handler.setResultListener(new AbstractTask.ResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(int code, Object data) {
				// On any other code the history stays empty.
				if (code == 0) {
					historyPage.setHistory((List<WebHistoryEntry>) ((HistoryRequest) data).getPayload(), warningSince);
				}
			}
		});
		RequestDispatcher.executeWith(handler, new HistoryRequest(HistoryRequest.HistoryRequestType.GET_ANTIPHISHING_HISTORY, null));
	}

	@Override
	public boolean onPageAction(PageAction action) {
		return true;
	}

	@Override
	public void setCallback(PageCallback callback) {
	}
}
