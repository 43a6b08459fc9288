/*
 * Carries one service command as plain fields and converts it to and from an Intent aimed at
 * ServiceFileTransfer. Both methods use the same extra keys, so a key renamed in one must be
 * renamed in the other.
 */
package com.renvania.service;

import android.content.Context;
import android.content.Intent;

import com.renvania.provider.UserInfo;

import java.util.ArrayList;

/**
 * One command for ServiceFileTransfer: 0 wait for a friend, 100 join the friend's hotspot,
 * 101 disconnect, 300 send fileNames, 400 cancel fileName.
 */
public final class ServiceArgs {
    public int command;
    public UserInfo userInfo;
    public String fileName;
    public ArrayList fileNames;
    public ArrayList labels;

    /**
     * Every field is written even when it is null, and a null list arrives as a null list on the
     * other side.
     */
    public static Intent buildIntent(Context context, ServiceArgs args) {
        Intent intent = new Intent(context, ServiceFileTransfer.class);
        intent.putExtra("command", args.command);
        intent.putExtra("user_info", args.userInfo);
        intent.putExtra("file_name", args.fileName);
        intent.putStringArrayListExtra("file_names", args.fileNames);
        intent.putStringArrayListExtra("labels", args.labels);
        return intent;
    }

    static ServiceArgs fromIntent(Intent intent) {
        ServiceArgs args = new ServiceArgs();
        // A missing command reads as -1, which no case in the service's switch handles, so such an
        // intent does nothing.
        args.command = intent.getIntExtra("command", -1);
        args.userInfo = (UserInfo) intent.getSerializableExtra("user_info");
        args.fileName = intent.getStringExtra("file_name");
        args.fileNames = intent.getStringArrayListExtra("file_names");
        args.labels = intent.getStringArrayListExtra("labels");
        return args;
    }
}
