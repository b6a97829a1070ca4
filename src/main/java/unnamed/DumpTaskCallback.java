/*
 * Hands each ModuleMessage that CharonTaskWorker finishes with result 0 back to the listener
 * stored in it, which for CharonModule's messages is the module's onMessage; other result codes
 * are ignored.
 */
package unnamed;

class DumpTaskCallback implements AbstractTask.ResultListener
{
    final CharonModule owner;

    DumpTaskCallback(CharonModule owner)
    {
        this.owner = owner;
    }

    @Override
    public void onResult(int resultCode, Object attachment)
    {
        switch (resultCode)
        {
            case 0:
                ModuleMessage moduleMessage = (ModuleMessage) attachment;
                moduleMessage.getListener().onMessage(moduleMessage);
                break;
        }
    }

}
