package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.quanorix.ems2.core.EmsApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Helpers for phone call state, the phone's call log and placing or ending calls.
 */
@LogCategory(value = 2)
public class CallLogHelper {

    private CallLogHelper() {
    }

    public static String getPhoneNumber(Bundle bundle) {
        return bundle.getString(Intent.EXTRA_PHONE_NUMBER);
    }

    public static String getIncomingNumber(Bundle bundle) {
        return normalizeNumber(bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }

    /**
     * Returns "" for null, empty, a leading '-' or a string with no digit at all; otherwise
     * returns the input unchanged. The loop stops at the first digit, so outputStr is only a
     * has-a-digit flag, never a stripped number.
     */
    private static String normalizeNumber(String number) {
        if (StringUtils.isNullOrEmpty(number) || number.charAt(0) == '-') {
            return "";
        }

        String outputStr = "";
        for (int i = 0; i < number.length(); ++i) {
            if (number.charAt(i) >= '0' && number.charAt(i) <= '9') {
                outputStr += number.charAt(i);
                break;
            }
        }

        if (outputStr.length() == 0) {
            return "";
        }
        return number;
    }

    /**
     * False when the bundle or its state extra is null, so a missing state never counts as
     * ringing.
     */
    public static boolean isRinging(Bundle state) {
        if (state != null) {
            String callState = state.getString(TelephonyManager.EXTRA_STATE);
            if (callState != null) {
                return callState.equals(TelephonyManager.EXTRA_STATE_RINGING);
            }
        }
        return false;
    }

    public static boolean isIdle(Bundle state) {
        if (state != null) {
            String callState = state.getString(TelephonyManager.EXTRA_STATE);
            if (callState != null) {
                return callState.equals(TelephonyManager.EXTRA_STATE_IDLE);
            }
        }
        return false;
    }

    public static boolean isEmergencyNumber(String number) {
        return PhoneNumberUtils.isEmergencyNumber(number);
    }

    /**
     * Ends the current call through the TelecomManager; any failure is only logged.
     */
    public static void endCall() {
        try {
            ((TelecomManager) ServiceLocator.get(EmsApplication.class).getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (Exception e) {
            Logger.log(LogFlags.FLAG_ERROR, CallLogHelper.class, new Object[]{"${5}", e});
        }
    }

    /**
     * Deletes callLog entries from phone's call log
     *
     * @param number    phone number of the entry
     * @param timestamp timestamp of the entry
     * @return whether entry was found and deleted successfully
     */
    public static boolean deleteCallLogEntry(String number, long timestamp) {
        // May be -1 when no entry matches; the delete below then targets _id '-1' and reports
        // false.
        int id = findCallLogId(number, timestamp);

        ContentResolver cr = ServiceLocator.get(EmsApplication.class).getContentResolver();
        try {
            // A count of zero deleted rows and a thrown exception both end in false.
            int nDeleted = cr.delete(android.provider.CallLog.Calls.CONTENT_URI, "_id='"
                    + Integer.toString(id) + "'", null);
            if (nDeleted > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.log(LogFlags.FLAG_ERROR, CallLogHelper.class, new Object[]{"${6}", number, "${7}", e});
        }

        return false;
    }

    /**
     * Finds call log entry for some number and timestamp
     *
     * @param number    phone number to lookup in call log
     * @param timestamp only entries at or after this timestamp are searched, the newest one is delivered
     * @return call log entry ID or -1 if not found or an error occurs
     */
    private static int findCallLogId(String number, long timestamp) {
        ContentResolver cr = ServiceLocator.get(EmsApplication.class).getContentResolver();

        Cursor cursor = null;
        int result = -1;

        try {
            String[] projection = new String[]{android.provider.CallLog.Calls._ID,
                    android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.DATE};
            ArrayList<String> selectionArgsList = new ArrayList<String>();

            String sel = android.provider.CallLog.Calls.DATE + " >= ?";
            selectionArgsList.add(Long.toString(timestamp));

            // With no number given, only rows whose NUMBER is null or exactly '-' plus one
            // character match, e.g. "-1"; normalizeNumber maps such values to "".
            if (number != null && number.length() != 0) {
                sel += " and " + android.provider.CallLog.Calls.NUMBER + "=?";
                selectionArgsList.add(number);
            } else {
                // find entry for emergency calls or other incomplete
                // entries
                sel += " and (" + android.provider.CallLog.Calls.NUMBER + " IS NULL or "
                        + android.provider.CallLog.Calls.NUMBER + " LIKE \"-_\")";
            }

            String[] selArgs = selectionArgsList
                    .toArray(new String[selectionArgsList.size()]);
            cursor = cr.query(android.provider.CallLog.Calls.CONTENT_URI, projection, sel,
                    selArgs, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor
                            .getColumnIndex(android.provider.CallLog.Calls._ID));
                }
                // Closing here and again in finally is harmless, since closing a cursor twice does
                // nothing.
                cursor.close();
            }

        } catch (Exception e) {
            Logger.log(LogFlags.FLAG_ERROR, CallLogHelper.class, new Object[]{"${8}", number, "${9}", e});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Allows to retrieve call log entries
     *
     * @param hours    how many hours back entries are looked up
     * @param count    max number of entries returned, -1 means unlimited
     * @param skipOuts outgoing call entries are skipped
     * @return the appropriate call log entries
     */
    public static LinkedList<HistoryItem> getRecentCalls(int hours, int count, boolean skipOuts) {
        LinkedList<HistoryItem> list = new LinkedList<>();
        ContentResolver cr = ServiceLocator.get(EmsApplication.class).getContentResolver();

        Cursor cursor = null;

        try {
            cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE}, "date> ?",
                    new String[]{Long.toString(Clock.currentTimeMillis() - hours * 3600000L)},
                    CallLog.Calls.DEFAULT_SORT_ORDER);

            if (cursor != null && cursor.moveToFirst()) {
                // -1 means no limit. Any other value <= 0 still yields one entry, because the
                // do-while adds a row before it tests count.
                if (count == -1) {
                    count = Integer.MAX_VALUE;
                }

                do {
                    HistoryItem entry = new HistoryItem();
                    entry.setKind(HistoryItem.EntryKind.CALL);

                    int callType = Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(CallLog.Calls.TYPE)));

                    switch (callType) {
                        case CallLog.Calls.INCOMING_TYPE:
                        case CallLog.Calls.MISSED_TYPE:
                        case CallLog.Calls.REJECTED_TYPE:
                            entry.setDirection(HistoryItem.CallDirection.IN);
                            break;

                        case CallLog.Calls.OUTGOING_TYPE:
                            if (!skipOuts) {
                                entry.setDirection(HistoryItem.CallDirection.OUT);
                            } else {
                                // Inside do-while, continue jumps to the loop condition, so the
                                // skipped row still advances the cursor but is not counted against
                                // count.
                                continue;
                            }
                            break;

                        // Unknown call types are still added, with no direction set.
                        default:
                            // direction stays undefined
                            break;
                    }

                    entry.setStatus(HistoryItem.ItemStatus.UNDEFINED);
                    entry.setAddress(normalizeNumber(
                            cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))));
                    entry.setContactName(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
                    entry.setDate(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(CallLog.Calls.DATE))));

                    list.add(entry);
                    --count;
                } while (cursor.moveToNext() && count > 0);
            }
        } catch (Exception e) {
            Logger.log(LogFlags.FLAG_ERROR, CallLogHelper.class, new Object[]{"${10}", e});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Removes every call log row with no filter; exceptions from the provider are not caught here.
     */
    public static void deleteAllCallLogs() {
        ServiceLocator.get(EmsApplication.class).getContentResolver()
                .delete(android.provider.CallLog.Calls.CONTENT_URI, null, null);
    }

    public static boolean isRoaming() {
        // Reports roaming only when the protection flag is set; otherwise it is always false.
        return ProtectionChecks.hasPhoneRadio() ? ((TelephonyManager) ServiceLocator
                .get(EmsApplication.class).getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming() : false;
    }

    public static boolean isDataRoaming() {
        // Needs the flag and network roaming, plus either an active mobile data connection or an
        // active roaming policy.
        return ProtectionChecks.hasPhoneRadio() && isRoaming() && (isNetworkConnected() || RoamingPolicy.isActive());
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) ServiceLocator
                .get(EmsApplication.class).getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only the mobile network is checked; Wi-Fi connectivity does not count.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Places a call, preferring a system dialer when one is available.
     *
     * @param number the telephone number to be called
     */
    public static void callNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ResolveInfo infoToUse = null;

        List<ResolveInfo> list = ServiceLocator.get(EmsApplication.class).getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // With no matching activity the intent stays implicit and the system resolves it.
        if (list != null && !list.isEmpty()) {
            for (final ResolveInfo resolveInfo : list) {

                if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                        != 0) {
                    infoToUse = resolveInfo;
                    break;
                }
            }

            // Falls back to the first match when no system app handles ACTION_CALL. The null check
            // below can then never fail.
            infoToUse = (infoToUse != null) ? infoToUse : list.get(0);

            if (infoToUse != null) {
                intent.setClassName(infoToUse.activityInfo.packageName,
                        infoToUse.activityInfo.name);
            }
        }

        Launcher.start(intent);
    }

}
