/*
 * Shows a message as a Toast with the custom yolo_toast layout.
 */
package com.bribeza.music.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bribeza.music.gp.R;

/**
 * There is no show method here, so callers show the message through the public toast field.
 */
public final class YoloToast {
    public Toast toast;
    private Context context;

    /**
     * The duration is passed to Toast.setDuration unchanged, and the text is written into the
     * layout's toast_message view.
     */
    private YoloToast(Context context2, CharSequence charSequence, int i) {
        toast = new Toast(context2);
        context = context2;
        toast.setDuration(i);
        View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yolo_toast, null);
        ((TextView) inflate.findViewById(R.id.toast_message)).setText(charSequence);
        toast.setView(inflate);
    }

    /**
     * Factory in the style of Toast.makeText; each call builds a new Toast.
     */
    public static YoloToast makeText(Context context, CharSequence charSequence, int i) {
        return new YoloToast(context, charSequence, i);
    }
}
