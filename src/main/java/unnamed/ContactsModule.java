/*
 * Handles contact picking for the UI. PICK_CONTACT clears the remembered contact and starts the
 * picker. CONTACT_SELECTED looks up the chosen number, stores the result and replies
 * CONTACT_SELECTED on the channel registered by UI_CHANNEL_INIT. GET_CONTACT returns whatever is
 * stored.
 */
package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.common.ReplyCmdCode;

/**
 * Module handles contact pick dialog 
 */
public class ContactsModule extends BaseModule
{
    private Channel uiChannel;
    private ContactInfo selectedContact = new ContactInfo();

    @Override
    public ModuleAddress getAddress()
    {
        return ModuleAddress.CONTACTS;
    }

    @Override
    public void handleCommand(Channel sender, Command command)
    {
        CmdCode commandCode = command.getCode();
        switch (commandCode)
        {
            case CONTACTS_PICK_CONTACT:
                // Reset first, so a GET_CONTACT during picking returns an empty ContactInfo rather
                // than the previous choice.
                selectedContact = new ContactInfo();
                StringMatcher.pickContact();
                break;

            case CONTACTS_CONTACT_SELECTED:
                String number = (String)command.getArgument();
                // An empty number leaves the stored contact unchanged and sends no reply.
                if( !StringUtils.isEmpty(number) )
                {
                   selectedContact = StringMatcher.findContact(number);                   
                   
                   // send back selected contact
                   if( uiChannel != null )
                      uiChannel.send(new Reply(ReplyCmdCode.CONTACT_SELECTED, selectedContact));
                }
                break;

            case CONTACTS_GET_CONTACT:
               command.setResult(selectedContact);
               break;
            
            case UI_CHANNEL_INIT:
                // Only the most recent sender is kept; without this command, a selection is stored
                // but no reply is sent.
                uiChannel = sender;
                break;
        }

        super.handleCommand(sender, command);
    }

}
