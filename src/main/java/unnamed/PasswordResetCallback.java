/*
 * Replies PASSWORD_RESET_REQUEST_RESULT to the channel that asked for a reset: true for -3, false
 * for -4, and no reply at all for other codes such as -2.
 */
package unnamed;

import com.quanorix.ems2.common.ReplyCmdCode;

class PasswordResetCallback implements AbstractTask.ResultListener
{
    final CustomerCareModule owner;
    final Channel channel;

    PasswordResetCallback(CustomerCareModule owner, Channel channel)
    {
        this.owner = owner;
        this.channel = channel;
    }

    @Override
    public void onResult(int resultCode, Object attachment)
    {
        switch (resultCode)
        {
            case -4:
            case -3:
               // sent request, notify UI
               channel.send(new Reply(ReplyCmdCode.PASSWORD_RESET_REQUEST_RESULT, resultCode == -3));
              break;

        }
    }
}
