/*
 * Gives the content URI under which TransferProvider serves its friends table.
 */
package com.renvania.provider;

import android.net.Uri;

/**
 * The friends met so far: user_name, photo (picture id) and device_id.
 */
public final class FriendsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://" + TransferProvider.AUTHORITY + "/friends");
}
