/*
 * Turns SupportRequestTask results into user feedback for CustomerCareModule: -3 shows success, -2
 * a connection problem and -4 a final failure. In each of these three cases, any queued
 * CUSTOMER_CARE_SEND_REQUEST is cancelled so that a scheduled background copy does not run again.
 */
package unnamed;

import android.app.NotificationManager;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

class CustomerCareCallback implements AbstractTask.ResultListener
{
    final CustomerCareModule owner;

    CustomerCareCallback(CustomerCareModule owner)
    {
        this.owner = owner;
    }

    @Override
    public void onResult(int resultCode, Object attachment)
    {
        switch (resultCode)
        {
            case -3:
                // A background send reports success with a high-importance notification instead of
                // a message, and clears the flag so that the next foreground success shows a
                // message.
                if (owner.sendingInBackground)
                {
                    NotificationCenter.getInstance().show(new CustomerCareNotification(), NotificationManager.IMPORTANCE_HIGH);
                    owner.sendingInBackground = false;
                }
                else
                {
                    Launcher.showMessage(R.string.customer_care_success);
                }
                
                ServiceLocator.get(CommandScheduler.class).cancel(new Command(ModuleAddress.CUSTOMER_CARE, CmdCode.CUSTOMER_CARE_SEND_REQUEST));
                break;
            // -2: this attempt failed and the task tries again, so the flag stays for that attempt.
            case -2:       
                Launcher.showMessage(R.string.customer_care_connection_problem);

                ServiceLocator.get(CommandScheduler.class).cancel(new Command(ModuleAddress.CUSTOMER_CARE, CmdCode.CUSTOMER_CARE_SEND_REQUEST));
                break;
            // -4: the last attempt failed: the user learns it, and the request ends (flag cleared,
            // queued copy cancelled).
            case -4:
                Launcher.showMessage(R.string.customer_care_request_failed);
                owner.sendingInBackground = false;
                ServiceLocator.get(CommandScheduler.class).cancel(new Command(ModuleAddress.CUSTOMER_CARE, CmdCode.CUSTOMER_CARE_SEND_REQUEST));
                break;
        }
    }
}
