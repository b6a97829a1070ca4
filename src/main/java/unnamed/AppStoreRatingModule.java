/*
 * Decides when to offer a rating prompt and keeps its progress in SettingKey.ratingState: 0 before
 * the due time, 1 when a prompt is allowed, 2 after the first prompt and 3 once prompting has
 * ended. On start it stores a due time one week ahead and schedules ENABLE_SHOW_DIALOG for it, or
 * moves straight to 1 if a stored due time has already passed. After that, commands drive the
 * state: TRY_SHOW_DIALOG prompts while in 1 unless the installer is excluded, SCAN_FINISHED moves
 * 2 back to 1, and SHOW_RATING_PAGE sets 3 and opens the rating URL.
 */
package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

public class AppStoreRatingModule extends ExtendedModule
{
    /**
     * If installer package or country matches any on this list, do not show rating popup
     */
    private static final String[] excludedInstallers = new String[] {"TR", "IN"};

    @Override
    protected void onModuleStart()
    {
        super.onInit();

        // Only state 0 needs a due time; once the state is 1, 2 or 3, a start leaves the schedule
        // alone.
        if (SettingsRegistry.get(SettingKey.ratingState) == 0)
        {
            long dueTime = SettingsRegistry.get(SettingKey.ratingDueTime);
            // schedule rating dialog on first start of app
            if (dueTime == 0)
            {
                // one week from now
                dueTime = System.currentTimeMillis() + AppConstants.MILLIS_PER_WEEK;
                SettingsRegistry.set(SettingKey.ratingDueTime, dueTime);

                scheduleRatingDialog(dueTime);
            }
            else
            {
                long toWait = dueTime - System.currentTimeMillis();

                // if rating is earlier than current time
                // scheduleRatingDialog would post itself immediately
                // so let's do that with modifying 'state'
                if (toWait <= 0)
                {
                    // Writing state 1 directly has the same effect as the scheduled
                    // ENABLE_SHOW_DIALOG command would have.
                    SettingsRegistry.set(SettingKey.ratingState, 1);
                }
                else
                {
                    scheduleRatingDialog(dueTime);
                }
            }
        }
    }

    private void scheduleRatingDialog(long dueTime)
    {
        ServiceLocator.get(CommandScheduler.class).scheduleAt(new Command(ModuleAddress.APP_STORE_RATING, CmdCode.APP_STORE_RATING_ENABLE_SHOW_DIALOG), dueTime, CommandScheduler.FLAG_NETWORK);
    }

    @Override
    public ModuleAddress getAddress()
    {
        return ModuleAddress.APP_STORE_RATING;
    }

    @Override
    public void handleCommand(Channel sender, Command command)
    {
        super.handleCommand(sender, command);

        CmdCode code = command.getCode();
        switch (code)
        {
            case APP_STORE_RATING_ENABLE_SHOW_DIALOG:
                // enable app rating dialog
                SettingsRegistry.set(SettingKey.ratingState, 1);
                break;

            case APP_STORE_RATING_TRY_SHOW_DIALOG:

                // This check runs before the state test, so on an excluded installer the state
                // stays at 1 and no prompt is ever shown.
                if (isRatingAllowed())
                {
                    int ratingState = SettingsRegistry.get(SettingKey.ratingState);
                    if (ratingState == 1)
                    {
                        int count = SettingsRegistry.get(SettingKey.ratingPromptCount);

                        //try to show app rating dialog
                        Launcher.showRatingDialog();
                        // The count is incremented before the comparison: the first prompt stores
                        // 1 and moves to state 2, which SCAN_FINISHED can set back to 1; the
                        // second prompt stores 2 and moves to 3, after which TRY_SHOW_DIALOG shows
                        // nothing.
                        SettingsRegistry.set(SettingKey.ratingPromptCount, ++count);

                        if (count == 1)
                        {
                            SettingsRegistry.set(SettingKey.ratingState, 2);
                        }
                        else
                        {
                            SettingsRegistry.set(SettingKey.ratingState, 3);
                        }
                    }
                }
                break;

            case APP_STORE_RATING_SHOW_RATING_PAGE:
                // mark rating as executed and open the store page
                SettingsRegistry.set(SettingKey.ratingState, 3);

                // If the configured URL has no "{product_package}" placeholder, the replace leaves
                // it unchanged.
                String url = ProductSettings.getInstance().ratingUrl;

                // product package
                url = url.replace("{product_package}", PackageInfo.getPackageName());

                Launcher.openUrl(url);
                break;

            case APP_STORE_RATING_SCAN_FINISHED:
                // after a finished scan the dialog may be shown again
                if (SettingsRegistry.get(SettingKey.ratingState) == 2)
                {
                    SettingsRegistry.set(SettingKey.ratingState, 1);
                }
                break;
        }
    }

    private boolean isRatingAllowed()
    {
        String installerPackage = SettingsRegistry.get(SettingKey.installerPackage);
        // Only the country is upper-cased before matching, so a stored "tr" matches "TR"; the
        // installer package is compared exactly.
        String installerCountry = SettingsRegistry.get(SettingKey.installerCountry).toUpperCase();

        // A match on either value against any entry is enough to block the prompt.
        for (String id: excludedInstallers)
        {
            if (id.equals(installerPackage) || id.equals(installerCountry))
                return false;
        }

        return true;
    }
}
