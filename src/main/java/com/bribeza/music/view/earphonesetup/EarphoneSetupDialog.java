/*
 * Builds the earphone-setup dialog: a custom layout with a single positive button that only closes
 * it. Under the white theme it also recolors the text lines and tints the check icon from theme
 * colors.
 */
package com.bribeza.music.view.earphonesetup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.tool.ui.drawable.MaskedBitmapDrawable;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.StandardDialog;
import com.bribeza.music.gp.R;

public final class EarphoneSetupDialog {

    /**
     * Public so the caller can show the dialog built in the constructor.
     */
    public StandardDialog dialog;

    public EarphoneSetupDialog(final Context context) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setCustomView(R.layout.earphone_setup_dialog);
        // A null listener means the button only closes the dialog.
        builder.setPositiveButton(R.string.got_it, null);

        dialog = builder.buildDialog();

        View contentView = dialog.contentView;
        AppContext.checkInitialized();
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // Only the white theme is recolored. Other themes keep the colors set in the layout.
        if (theme.getName().equals(ThemeName.white.name())) {
            int text1 = theme.getColor(-287481144);
            int text2 = theme.getColor(-1330560679);
            ((TextView) contentView.findViewById(R.id.text_line_1)).setTextColor(text1);
            ((TextView) contentView.findViewById(R.id.text_line_2)).setTextColor(text1);
            ((TextView) contentView.findViewById(R.id.text_tip)).setTextColor(text2);
            // The check icon is masked with the same color as the main text lines, so icon and
            // text match.
            final Resources res = context.getResources();
            ((ImageView) contentView.findViewById(R.id.icon_check)).setBackgroundDrawable(new MaskedBitmapDrawable((BitmapDrawable) res.getDrawable(R.drawable.earphone_setup_ok), text1));
        }

    }
}
