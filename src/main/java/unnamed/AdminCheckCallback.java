/*
 * Posted to the main thread by DeviceAdminModule when its stored admin flag no longer matches the
 * device, and flips the module's state: a stored true is handled as removal, a stored false as
 * addition.
 */
package unnamed;

class AdminCheckCallback implements MainThreadRunner.Action
{
    final DeviceAdminModule owner;

    AdminCheckCallback(DeviceAdminModule owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCheck()
    {
        if (owner.adminActive)
        {
            owner.onAdminRemoved();
        }
        else
        {
            owner.onAdminAdded();
        }
    }
}
