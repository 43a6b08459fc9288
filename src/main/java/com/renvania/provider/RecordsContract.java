/*
 * Gives the content URI for the records table; TransferProvider sorts rows read through it newest
 * first unless the caller gives an order.
 */
package com.renvania.provider;

import android.net.Uri;

/**
 * The transfer records table: data (the file path on this device), display_name, role (0 sent,
 * 1 received), status (10 waiting, 11 transferring, 12 done, 13 failed, 14 cancelled), size, type
 * (SettingsStore.fileTypeOf), target (the friend's device id) and time_stamp.
 */
public final class RecordsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://" + TransferProvider.AUTHORITY + "/records");
}
