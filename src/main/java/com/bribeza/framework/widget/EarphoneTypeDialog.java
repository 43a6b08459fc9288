/*
 * Shows a dialog that asks the user to pick one of four earphone types and reports the choice. The
 * constructor builds the dialog from a layout, collects the four type views into typeViews, tints
 * their labels (and, under the white theme, their images) and wires the click handlers. Tapping a
 * type makes its check mark the only visible one. OK reads which check is visible and either shows
 * an error tip, or dismisses the dialog and passes that index and the don't-ask-again state to the
 * listener. Cancelling passes -1, and both paths report to StatsReporter.
 */
package com.bribeza.framework.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tool.android.AppContext;
import com.tool.android.CompatUtils;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.tool.ui.drawable.MaskedBitmapDrawable;
import com.tool.ui.flux.view.ViewTransformer;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.BaseDialog;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.CancelCallback;
import com.bribeza.framework.widget.dialog.CancelableDialog;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.gp.R;

public final class EarphoneTypeDialog {
    /**
     * Optional; every use checks it for null first.
     */
    public OnEarphoneSelectedListener listener;
    private Context context;
    public CancelableDialog dialog;
    /**
     * Slots in order in-ear, half-in-ear, over-ear, loudspeaker. The slot index is the value given
     * to onSelected and mapped to a label in okClickListener. The constructor fills all four, and
     * the listeners assume none is null.
     */
    View[] typeViews = new View[4];
    /**
     * The selection lives only in check-mark visibility, not in a field. This listener leaves the
     * clicked type's check as the only visible one.
     */
    private android.view.View.OnClickListener typeClickListener = new android.view.View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            for (int i = 0; i < EarphoneTypeDialog.this.typeViews.length; i++) {
                final View typeView = EarphoneTypeDialog.this.typeViews[i];
                final View checkView = typeView.findViewById(R.id.check);
                AppContext.checkInitialized();
                // Theme colour for unselected labels, the same key the constructor applies at
                // start. color2 is the colour for the selected label.
                int color = ThemeManager.getInstance().getCurrentTheme().getColor(-641133381);
                // The label is found through the type view's parent, so each type view and its
                // text_type label must share a parent in the layout.
                final TextView textView = (TextView) ((ViewGroup) EarphoneTypeDialog.this.typeViews[i].getParent()).findViewById(R.id.text_type);
                AppContext.checkInitialized();
                final int color2 = ThemeManager.getInstance().getCurrentTheme().getColor(-1715136923);
                // For the clicked view, the check fades in over 200 ms. Visibility and text colour
                // switch in onAnimationStart, so the check is already visible while alpha rises
                // from 0. Clicking the already-selected type replays the fade.
                if (typeView == view) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(checkView, "alpha", new float[]{0.0f, 1.0f});
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override // AnimatorListenerAdapter
                        public final void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            ViewTransformer.setVisibility(checkView, 0);
                            textView.setTextColor(color2);
                        }
                    });
                    animator.setDuration(200L);
                    animator.start();
                } else {
                    // The values 8 and 0 given to ViewTransformer.setVisibility match View.GONE
                    // and View.VISIBLE.
                    ViewTransformer.setVisibility(checkView, 8);
                    textView.setTextColor(color);
                }
            }
            // A new choice clears the tip that OK shows when nothing is chosen.
            EarphoneTypeDialog.this.errorTip.setVisibility(View.GONE);
        }
    };
    View errorTip;
    RadioButton dontAskAgainButton;
    private ButtonClickListener okClickListener = new ButtonClickListener() {
        @Override // com.bribeza.framework.widget.dialog.ButtonClickListener
        public final void onClick(DialogHost dialogHost) {
            int i;
            // index of the type whose check mark is visible, -1 if none
            int selected = 0;
            // The first type with a visible check wins; for example, a check on over_ear gives
            // selected 2.
            while (true) {
                if (selected >= EarphoneTypeDialog.this.typeViews.length) {
                    selected = -1;
                    break;
                } else if (EarphoneTypeDialog.this.typeViews[selected].findViewById(R.id.check).getVisibility() == View.VISIBLE) {
                    break;
                } else {
                    selected++;
                }
            }
            if (selected == -1) {
                EarphoneTypeDialog.this.errorTip.setVisibility(View.VISIBLE);
            } else {
                // The dialog is dismissed before the listener runs.
                EarphoneTypeDialog.this.dialog.dismiss();
                if (EarphoneTypeDialog.this.listener != null) {
                    EarphoneTypeDialog.this.listener.onSelected(selected, EarphoneTypeDialog.this.dontAskAgainButton.isChecked());
                }
            }
            // Maps the index to a label for the statistics event. An index of -1 falls to default,
            // so i is 0, the string is null and "null" is reported; OK is counted even when the
            // error tip was shown.
            switch (selected) {
                case 0:
                    i = R.string.in_ear;
                    break;
                case 1:
                    i = R.string.half_in_ear;
                    break;
                case 2:
                    i = R.string.over_ear;
                    break;
                case 3:
                    i = R.string.loadspeaker;
                    break;
                default:
                    i = 0;
                    break;
            }
            String string = i > 0 ? com.bribeza.base.util.AppContext.getResources().getString(i) : null;
            StatsReporter.reportSeDialogOk(string == null ? "null" : string);
        }
    };
    private ButtonClickListener cancelClickListener = new ButtonClickListener() {
        @Override // com.bribeza.framework.widget.dialog.ButtonClickListener
        public final void onClick(DialogHost dialogHost) {
            // Clears the content view reference on the BaseDialog, then cancels the wrapped dialog
            // instead of dismissing it.
            BaseDialog baseDialog = EarphoneTypeDialog.this.dialog;
            baseDialog.contentView = null;
            baseDialog.dialog.cancel();
        }
    };

    public EarphoneTypeDialog(Context context) {
        this.context = context;
        DialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.setCustomView(R.layout.choose_earphone_type);
        alertDialogBuilder.setTitle(R.string.choose_your_headphone);
        alertDialogBuilder.iconResId = R.drawable.shalog_icon_choose;
        // With autoDismiss false, OK does not close the dialog by itself, so okClickListener can
        // keep it open and show the error tip.
        alertDialogBuilder.autoDismiss = false;
        alertDialogBuilder.setPositiveButton(R.string.ok, this.okClickListener);
        alertDialogBuilder.setNegativeButton(R.string.cancel, this.cancelClickListener);
        alertDialogBuilder.setCheckBox(R.string.dont_ask_again, false);
        this.dialog = alertDialogBuilder.createDialog();
        View view = this.dialog.contentView;
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.content_container);
        LayoutTransition layoutTransition = null;
        // LayoutTransition exists from API 11; on older versions null is passed to
        // setLayoutTransitionSafe.
        if (CompatUtils.isVersionAtLeast(11)) {
            layoutTransition = new LayoutTransition();
            // Per the LayoutTransition constants, 1, 0 and 2 are CHANGE_DISAPPEARING,
            // CHANGE_APPEARING and APPEARING, so these start without delay, for example when the
            // error tip appears and the container resizes.
            layoutTransition.setStartDelay(1, 0L);
            layoutTransition.setStartDelay(0, 0L);
            layoutTransition.setStartDelay(2, 0L);
            layoutTransition.setDuration(160L);
        }
        CompatUtils.setLayoutTransitionSafe(viewGroup, layoutTransition);
        this.typeViews[0] = view.findViewById(R.id.in_ear);
        this.typeViews[1] = view.findViewById(R.id.half_in_ear);
        this.typeViews[2] = view.findViewById(R.id.over_ear);
        this.typeViews[3] = view.findViewById(R.id.loadspeaker);
        this.errorTip = view.findViewById(R.id.error_tip);
        AppContext.checkInitialized();
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int color = theme.getColor(-641133381);
        // All four labels start in the unselected colour, matching typeClickListener's else
        // branch.
        for (int i = 0; i < 4; i++) {
            ((TextView) ((ViewGroup) this.typeViews[i].getParent()).findViewById(R.id.text_type)).setTextColor(color);
        }
        AppContext.checkInitialized();
        // Only under the white theme are the type images replaced by masked versions tinted with
        // the selected colour. The resources are cast to BitmapDrawable, so they must be bitmap
        // drawables.
        if (ThemeManager.getInstance().getCurrentTheme().getName().equals(ThemeName.white.name())) {
            int color2 = theme.getColor(-1715136923);
            Resources resources = view.getResources();
            MaskedBitmapDrawable maskedBitmapDrawable = new MaskedBitmapDrawable((BitmapDrawable) resources.getDrawable(R.drawable.in_ear), color2);
            this.typeViews[0].setBackgroundDrawable(maskedBitmapDrawable);
            MaskedBitmapDrawable maskedBitmapDrawable2 = new MaskedBitmapDrawable((BitmapDrawable) resources.getDrawable(R.drawable.half_in_ear), color2);
            this.typeViews[1].setBackgroundDrawable(maskedBitmapDrawable2);
            MaskedBitmapDrawable maskedBitmapDrawable3 = new MaskedBitmapDrawable((BitmapDrawable) resources.getDrawable(R.drawable.over_ear), color2);
            this.typeViews[2].setBackgroundDrawable(maskedBitmapDrawable3);
            MaskedBitmapDrawable maskedBitmapDrawable4 = new MaskedBitmapDrawable((BitmapDrawable) resources.getDrawable(R.drawable.loadspeaker), color2);
            this.typeViews[3].setBackgroundDrawable(maskedBitmapDrawable4);
        }
        for (int i2 = 0; i2 < this.typeViews.length; i2++) {
            this.typeViews[i2].setOnClickListener(this.typeClickListener);
        }
        this.dontAskAgainButton = (RadioButton) view.findViewById(R.id.shalog_radiobutton);
        // Runs when the dialog is cancelled: the listener gets -1 with the current don't-ask-again
        // state, and the cancel is reported with that same state.
        this.dialog.setOnCancelListener(new CancelCallback() {
            @Override // com.bribeza.framework.widget.dialog.CancelCallback
            public final void onCancel() {
                if (EarphoneTypeDialog.this.listener != null) {
                    EarphoneTypeDialog.this.listener.onSelected(-1, EarphoneTypeDialog.this.dontAskAgainButton.isChecked());
                }
                StatsReporter.reportSeDialogCancel(EarphoneTypeDialog.this.dontAskAgainButton.isChecked());
            }
        });
    }
}
