/*
 * Static helpers over the SMS and MMS content providers and SmsManager. They parse incoming SMS
 * broadcast bundles, find unread MMS not yet seen, read recent history into HistoryItems, send
 * multipart SMS with sent-result broadcasts, register a conversation observer, and delete
 * messages. The content resolver always comes from the application context obtained through
 * ServiceLocator. Query cursors are closed in finally blocks. In the loaders, errors are logged
 * and an empty or partial list is returned rather than thrown.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.EmsApplication;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Only static members; the private constructor blocks instances.
 */
@LogCategory(value = 2)
public class SmsMmsHelper {
	/**
	 * Shared by the unread lookup, the history load and both delete methods.
	 */
	private static final Uri MMS_URI = Uri.parse("content://mms");
	/** Request codes of the sent-result intents, one for each part sent. */
	private static final AtomicInteger sentRequestCodes = new AtomicInteger();
	
	private SmsMmsHelper()
	{
		
	}
	
	/**
	 * Joins the display bodies of all PDUs in order into one text and takes the first non-null
	 * originating address. Returns null when the bundle or its "pdus" entry is missing; an empty
	 * PDU array gives an empty body with a null address.
	 */
	public static SmsBody parseSmsBundle(Bundle bundle)
	{
		SmsBody result = null;
		if(bundle != null)
		{
			Object[] pdus = (Object[])bundle.get("pdus");
			if(pdus != null)
			{
				StringBuilder builder = new StringBuilder();
				SmsMessage[] messages = new SmsMessage[pdus.length];
				String address = null;
				for(int i = 0; i < messages.length; i++)
				{
					messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
					builder.append(messages[i].getDisplayMessageBody());
					if(address == null)
					{
						address = messages[i].getDisplayOriginatingAddress();
					}
				}
				result = new SmsBody(builder.toString(), address);
			}
		}
		return result;
	}
	
	/**
	 * Identifies an MMS by provider id and date. The address is excluded from equality, so a
	 * record built with the placeholder address matches an already loaded record that has the real
	 * sender.
	 */
	public static class MessageRecord 
	{
		private int id;
		private String date;
		private String address;
		
		private MessageRecord(int id, String date, String address)
		{
			this.id = id;
			this.date = date;
			this.address = address;
		}
		
		public int getId()
		{
			return id;
		}
		
		public String getDate()
		{
			return date;
		}
		
		public void setAddress(String address)
		{
			this.address = address;
		}
		
		public String getAddress()
		{
			return address;
		}
		
		@Override
		public boolean equals(Object o)
		{
			boolean result = false;
			if(o instanceof MessageRecord)
			{
				MessageRecord record = (MessageRecord)o;
				if(record.getId() == id && record.getDate().equals(date))
				{
					result = true;
				}
			}
			return result;
		}
	}
	
	/**
	 * Returns the unread MMS (read=0) that are absent from loadedMms, each with its sender address
	 * filled in; loadedMms itself is not changed. Each new record costs one extra address query.
	 * Any exception is logged and the records found so far are returned.
	 */
	public static LinkedList<MessageRecord> loadNewMms(LinkedList<MessageRecord> loadedMms)
	{
		LinkedList<MessageRecord> result = new LinkedList<MessageRecord>();
		ContentResolver resolver = ServiceLocator.get(EmsApplication.class).getApplicationContext().getContentResolver();
		Cursor mmsCursor = null;
		final String[] mmsProjection = {"_id", "date"};
		try {
			mmsCursor = resolver.query(MMS_URI, mmsProjection, "read=0", null, null);
			if(mmsCursor != null)
			{
				int idIndex = mmsCursor.getColumnIndex("_id");
				int dateIndex = mmsCursor.getColumnIndex("date");
				
				Cursor addressMmsCursor;
				final String[] addressProjection = {"address"};
				while(mmsCursor.moveToNext())
				{
					int id = mmsCursor.getInt(idIndex);
					String date = mmsCursor.getString(dateIndex);
					// "1" is a placeholder address; records whose sender (address type 137) lookup
					// stays "1" or null are dropped below.
					MessageRecord record = new MessageRecord(id, date, "1");
					// contains relies on MessageRecord.equals, so only id and date decide whether
					// a message is new.
					if(!loadedMms.contains(record))
					{
						addressMmsCursor = null;
						String address = "1";
						try {
							// Only the first row with address type 137 (the sender) is used.
							addressMmsCursor = resolver.query(Uri.parse("content://mms/" + id + "/addr"), addressProjection, "type = ?", new String[]{"137"}, null);
							if(addressMmsCursor != null && addressMmsCursor.moveToNext())
							{
								address = addressMmsCursor.getString(addressMmsCursor.getColumnIndex("address"));
							}
						} finally {
							if(addressMmsCursor != null)
							{
								addressMmsCursor.close();
							}
						}
						if(address != null && !address.equals("1"))
						{
							record.setAddress(address);
							result.add(record);
						}						
					}
				}
			}		
		} catch(Exception e )
		{
			Logger.log(LogFlags.FLAG_ERROR, SmsBody.class, new Object[]{"${80}", e});
		} finally {
			if(mmsCursor != null)
			{
				mmsCursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Removes the message's address rows first, then the MMS row itself, and returns the number of
	 * MMS rows deleted for that id.
	 */
	public static int deleteMessage(MessageRecord mms)
	{
		ContentResolver resolver = ServiceLocator.get(EmsApplication.class).getContentResolver();
		resolver.delete(Uri.parse("content://mms/" + mms.getId() + "/addr"), null, null);
		return resolver.delete(MMS_URI, "_id=" + mms.getId(), null);
	}
	
	/**
	 * Watches the conversations URI and all descendants. new Handler() binds to the calling
	 * thread's Looper, so this must run on a thread that has one. Each call registers another
	 * observer.
	 */
	public static void registerMmsObserver() {
		ContentResolver resolver = ServiceLocator.get(EmsApplication.class).getContentResolver();
		resolver.registerContentObserver(Uri.parse("content://mms-sms/conversations"), true, new MonitoredContentObserver(ModuleAddress.ANTISPAM_CORE, CmdCode.SYSTEM_BROADCAST_MMS_RECIEVED, new Handler()));
	}
	
	/**
	 * Splits the text into parts with divideMessage and sends them as one multipart message.
	 * Failures are logged together with the destination and text.
	 */
	public static void sendSmsWithResult(String dest, String msg, ModuleAddress callerModule, CmdCode resultCmdCode)
	{
		try {
			SmsManager manager = SmsManager.getDefault();
			Context context = ServiceLocator.get(EmsApplication.class);
			ArrayList<String> list = manager.divideMessage(msg);
			ArrayList<PendingIntent> pendingIntentList = new ArrayList<PendingIntent>();
			Intent intent;
			// One pending intent per part, each carrying the module and command name so the
			// sent-result receiver can route the result. Each takes its own request code, so the
			// system hands back no earlier send's intent with that send's extras.
			for(int i = 0; i < list.size(); i++)
			{
				intent = new Intent("com.quanorix.ems2.action.SMS_SENT_RESULT");
				intent.putExtra("EXTERNAL_INTENT_RESULT_COMMAND_CATEGORY", callerModule.name());
				intent.putExtra("EXTERNAL_INTENT_RESULT_COMMAND_CODE", resultCmdCode.name());
				pendingIntentList.add(PendingIntent.getBroadcast(context, sentRequestCodes.incrementAndGet(), intent, PendingIntent.FLAG_ONE_SHOT));
			}
			// Delivery intents are null, so only sent results are reported back to the caller
			// module.
			manager.sendMultipartTextMessage(dest, null, list, pendingIntentList, null);
		} catch(Exception e)
		{
			Logger.log(LogFlags.FLAG_ERROR, SmsMmsHelper.class, new Object[]{"${81}", dest, "${82}", msg, "${83}", e});
		}
	}
	
	/**
	 * Reads SMS newer than timeInterval hours, newest first. itemsLimit 0 returns an empty list at
	 * once, and -1 means no limit. Types 1 and 3 become incoming and type 2 becomes outgoing
	 * unless filterOutgoing is set. Rows with any other type are still added, with no direction
	 * set.
	 */
	public static LinkedList<HistoryItem> loadSms(int timeInterval, int itemsLimit, boolean filterOutgoing)
	{
		LinkedList<HistoryItem> items = new LinkedList<HistoryItem>();		
        if(itemsLimit == 0)
        {
        	return items;
        }
        ContentResolver resolver = ServiceLocator.get(EmsApplication.class).getContentResolver();
        Cursor smsCursor = null;
        
        try {
	        // The long factor keeps the cutoff from overflowing int; e.g. 24 hours gives now minus
	        // 86,400,000 ms.
	        smsCursor = resolver.query(Uri.parse("content://sms"), new String[]{"address", "type", "person", "date", "body"}, "date> ?", new String[]{Long.toString(Clock.currentTimeMillis() - timeInterval * 3600000L)}, "date DESC");
	        HistoryItem item;
	        
	        if(smsCursor != null)
	        {		        
	        	int smsItemsCount;
	        	int typeCode;
	        	boolean addItem = false;
	        	if(smsCursor.moveToFirst())
	        	{
	        		// -1 means no limit
	        		if(itemsLimit == -1)
	        		{
	        			smsItemsCount = Integer.MAX_VALUE;
	        		}else
	        		{
	        			smsItemsCount = itemsLimit;
	        		}
	        		do
	        		{
	        			addItem = true;
	        			item = new HistoryItem();
	        			item.setKind(HistoryItem.EntryKind.SMS);
	        			try 
	        			{
		        			typeCode = Integer.parseInt(smsCursor.getString(smsCursor.getColumnIndex("type")));
		        			switch(typeCode)
		        			{
		        				// Falls through to case 3, so type 1 is also treated as incoming.
		        				case 1:
		        					
		        				case 3:
		        					item.setDirection(HistoryItem.CallDirection.IN);
		        					break;
		        					
		        				case 2:
		        					if(filterOutgoing)
		        					{
		        						addItem = false;
		        						break;
		        					}
		        					item.setDirection(HistoryItem.CallDirection.OUT);
		        					break;
		        			}
		        			if(addItem)
		        			{
			        			item.setStatus(HistoryItem.ItemStatus.UNDEFINED);
			        			item.setAddress(smsCursor.getString(smsCursor.getColumnIndex("address")));
			        			// The contact name is looked up once per item, by its address.
			        			item.setContactName(StringMatcher.findContactName(resolver, item.getAddress()));
			        			item.setDate(Long.parseLong(smsCursor.getString(smsCursor.getColumnIndex("date"))));
			        			item.setBody(smsCursor.getString(smsCursor.getColumnIndex("body")));
			        			items.add(item);
		        			}
		        		} catch (Exception e)
		        		{
		        			// A failing row is logged and skipped but still counts against the
		        			// limit, because addItem stays true.
		        			Logger.log(LogFlags.FLAG_ERROR, SmsBody.class, new Object[]{"${84}", e});
		        		}
	        			// skipped outgoing messages do not count against the limit
	        			if(addItem)
	        			{
	        				smsItemsCount--;
	        			}
	        		}while(smsCursor.moveToNext() && smsItemsCount > 0);
	        	}
	        }
        }	catch(Exception e)
        {
        	Logger.log(LogFlags.FLAG_ERROR, SmsBody.class, new Object[]{"${85}", e});        	
        }	finally 
        {
        	if(smsCursor != null)
        	{
        		smsCursor.close();
        	}
        }
		return items;
	}
	
	/**
	 * Mirrors loadSms for MMS. m_type 128 is outgoing and every other type is incoming. The
	 * address comes from the sender or recipient address rows, and the body from the first
	 * plain-text part. Limits, filtering and error handling work the same way as in loadSms.
	 */
	public static LinkedList<HistoryItem> loadMms(int timeInterval, int itemsLimit, boolean filterOutgoings)
	{
		LinkedList<HistoryItem> items = new LinkedList<HistoryItem>();		
        if(itemsLimit == 0)
        {
        	return items;
        }
	    ContentResolver resolver = ServiceLocator.get(EmsApplication.class).getContentResolver();
	    Cursor mmsCursor = null;
	    
	    try {
	        Date date = new Date();
	        // MMS dates are stored in seconds
	        long ts = (date.getTime() - timeInterval * 3600000L) / 1000L;
	        // e.g. an interval of 1 hour gives (now ms - 3,600,000) / 1000 in seconds.
	        mmsCursor = resolver.query(MMS_URI, new String[]{"_id", "date", "sub", "m_type"}, "date> ?", new String[]{Long.toString(ts)}, "date DESC");
	        HistoryItem item;
	        String extractAddrSelection;
	        if(mmsCursor != null)
	        {        		    
	        	int mmsItemsCount;
	        	String msgRecordId;
	        	int typeCode;
	        	boolean addItem;
	        	if(mmsCursor.moveToFirst())
	        	{
	        		// -1 means no limit
	        		if(itemsLimit == -1)
	        		{
	        			mmsItemsCount = Integer.MAX_VALUE;
	        		}else
	        		{
	        			mmsItemsCount = itemsLimit;
	        		}
	        		do
	        		{
	        			addItem = true;
	        			item = new HistoryItem();
	        			item.setKind(HistoryItem.EntryKind.MMS);
	        			try {
		        			typeCode = Integer.parseInt(mmsCursor.getString(mmsCursor.getColumnIndex("m_type")));
		        			switch(typeCode)
		        			{
		        				case 128:
		        					if(filterOutgoings)
		        					{
		        						addItem = false;
		        						break;
		        					}
		        					item.setDirection(HistoryItem.CallDirection.OUT);
		        					break;
		        				
		        				default:
		        					item.setDirection(HistoryItem.CallDirection.IN);
		        					break;
		        			}
		        			if(addItem)
		        			{
			        			item.setStatus(HistoryItem.ItemStatus.UNDEFINED);
			        			// Converts the stored seconds back to milliseconds, so item dates
			        			// share the unit used by loadSms.
			        			item.setDate(Long.parseLong(mmsCursor.getString(mmsCursor.getColumnIndex("date"))) * 1000L);
			        			msgRecordId = mmsCursor.getString(mmsCursor.getColumnIndex("_id"));
			        			Cursor addressCursor = null;
			        			try {
				        			// address type: 137 is the sender, 151 the recipient
				        			String type;
				        			if(item.getDirection() == HistoryItem.CallDirection.IN)
				        			{
				        				type = "137";
				        			}else
				        			{
				        				type = "151";
				        			}
				        			extractAddrSelection = "type = '" + type + "'";
				        			addressCursor = resolver.query(Uri.parse(MessageFormat.format("content://mms/{0}/addr", msgRecordId)), new String[]{"contact_id", "address"}, extractAddrSelection, null, null);
				        			if(addressCursor != null)
				        			{
				        				if(addressCursor.moveToFirst())
				        				{
				        					item.setAddress(addressCursor.getString(addressCursor.getColumnIndex("address")));
				        					String contactId = addressCursor.getString(addressCursor.getColumnIndex("contact_id"));
				        					// When the address row gives no contact id, the name
				        					// is matched by address instead.
				        					if(StringUtils.isEmpty(contactId)){
				        						item.setContactName(StringMatcher.findContactName(resolver, item.getAddress()));
				        					}else{
				        						item.setContactName(StringMatcher.findContactNameById(resolver, contactId));
				        					}
				        				}				        				
				        			}
			        			} finally 
			        			{
			        				if(addressCursor != null)
			        				{
			        					addressCursor.close();
			        				}
			        			}
			        			// If reading the text throws, the whole item is skipped by the
			        			// catch below and still counts against the limit.
			        			item.setBody(readMmsText(resolver, msgRecordId));
			        			items.add(item);
		        			}
	        			} catch(Exception e)
	        			{
	        				Logger.log(LogFlags.FLAG_ERROR, SmsBody.class, new Object[]{"${86}", e});
	        			}
	        			// skipped outgoing messages do not count against the limit
	        			if(addItem)
	        			{
	        				mmsItemsCount--;
	        			}
	        		}while(mmsCursor.moveToNext() && mmsItemsCount > 0);
	        	}
	        }
	    }	catch(Exception e)
	    {
	    	Logger.log(LogFlags.FLAG_ERROR, SmsBody.class, new Object[]{"${87}", e});        	
	    }	finally 
	    {
	    	if(mmsCursor != null)
	    	{
	    		mmsCursor.close();
	    	}
	    }
		return items;
	}
	
	/**
	 * Returns the text of the first "text/plain" part, or null if there is none. Exceptions are
	 * not caught here and reach the caller's handler.
	 */
	private static String readMmsText(ContentResolver contentResolver, String mmsRecordId)
	{
		String result = null;
		Cursor mmsTextCursor = null;		
	    try {
	        mmsTextCursor = contentResolver.query(Uri.parse(MessageFormat.format("content://mms/{0}/part", mmsRecordId)), new String[]{"ct", "text"}, "ct = 'text/plain'", null, null);
	        
	        if(mmsTextCursor != null && mmsTextCursor.moveToFirst())
	        {
                result = mmsTextCursor.getString(mmsTextCursor.getColumnIndex("text"));
	        }
	    } finally 
	    {
	    	if(mmsTextCursor != null)
	    	{
	    		mmsTextCursor.close();
	    	}
	    }		    
	    return result;
	}
	
	/**
	 * Deletes every row from both providers with no selection and ignores the returned counts.
	 */
	public static void deleteAllMessages()
	{
		ContentResolver resolver = ServiceLocator.get(EmsApplication.class).getContentResolver();
		resolver.delete(Uri.parse("content://sms"), null, null);
		resolver.delete(MMS_URI, null, null);
	}
}
