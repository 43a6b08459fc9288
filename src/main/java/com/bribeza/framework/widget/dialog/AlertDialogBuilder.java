/*
 * Turns the options stored by DialogBuilder into a ready but unshown StandardDialog. createDialog
 * delegates to buildDialog, which works through the inflated layout in a fixed order: background,
 * title bar, message or custom view (via bindContent), input field, checkbox, buttons and list. It
 * then measures the whole tree to size the content panel and background, and finally applies the
 * cancel flags, callbacks and window dimming. Button handlers share the dialog's dismissed flag,
 * so a click after dismissal does nothing. The checkbox keeps the dialog's checkBoxChecked field
 * in sync with what is on screen.
 */
package com.bribeza.framework.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.music.gp.R;

/**
 * Concrete builder that always produces a StandardDialog; every option it reads is an inherited
 * DialogBuilder field.
 */
public final class AlertDialogBuilder extends DialogBuilder {

	@Override
	public final CancelableDialog createDialog() {
		return buildDialog();
	}

	public AlertDialogBuilder(Context context) {
		super(context);
	}

	/**
	 * Each call creates a fresh dialog from the builder's fields as they stand at that moment;
	 * nothing is cached between calls.
	 */
	public final StandardDialog buildDialog() {
		final StandardDialog standardDialog = new StandardDialog(context, style);

		// Set when an icon, title or right button is present; the title bar and its separator stay
		// hidden unless at least one of them sets it.
		boolean hasTitle = false;

		ImageView bgImageView = (ImageView) standardDialog.contentView
				.findViewById(R.id.shalog_bg);
		// The DialogBuilder constructor always assigns skin, so the else branch runs only if a
		// caller has set the public skin field to null.
		if (skin != null) {
			bgImageView.setImageDrawable(skin.getDrawable(
					956893940, -1, -1));
		} else {
			AppContext.checkInitialized();
			bgImageView.setImageDrawable(ThemeManager.getInstance().getCurrentTheme().getDrawable(
					956893940, -1, -1));
		}
		bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ImageView iconImageView = (ImageView) standardDialog.contentView
				.findViewById(R.id.shalog_icon);

		// Both icon sources may be set; the Drawable is applied second, so it overrides iconResId.
		if (iconResId != 0) {
			iconImageView.setImageResource(iconResId);
			iconImageView.setVisibility(View.VISIBLE);
			hasTitle = true;
		}
		if (icon != null) {
			iconImageView.setImageDrawable(icon);
			iconImageView.setVisibility(View.VISIBLE);
			hasTitle = true;
		}

		if (title != null) {
			TextView t = (TextView) standardDialog.contentView
					.findViewById(R.id.shalog_title);
			t.setText(title);

			// The title bar background is tinted only when a skin exists; otherwise the layout's
			// own colour stays.
			if (skin != null) {
				View titleBar = standardDialog.contentView
						.findViewById(R.id.shalog_titlebar);
				titleBar.setBackgroundColor(skin
						.getColor(-1535362889));

			}
			t.setVisibility(View.VISIBLE);
			hasTitle = true;
		}

		if (showRightButton) {
			// Unlike the text buttons, this handler does not check dismissed, and it passes the
			// ImageView itself to rightClickListener. A rightIcon Drawable takes precedence over
			// rightIconResId.
			final ImageView rigthbtn = (ImageView) standardDialog.contentView
					.findViewById(R.id.rigthbtn);
			rigthbtn.setVisibility(View.VISIBLE);
			if (rightIcon != null) {
				rigthbtn.setImageDrawable(rightIcon);
			} else if (rightIconResId != 0) {
				rigthbtn.setImageResource(rightIconResId);
			}
			rigthbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rightClickListener != null) {
						rightClickListener.onClick(rigthbtn);
					}
					if (autoDismiss) {
						standardDialog.dismiss();
					}
				}
			});
			hasTitle = true;
		}

		// Once any title element exists, the icon view is made visible too, even when only a title
		// was set.
		if (hasTitle) {
			standardDialog.contentView.findViewById(R.id.shalog_titlebar)
					.setVisibility(View.VISIBLE);
			standardDialog.contentView.findViewById(R.id.shalog_icon)
					.setVisibility(View.VISIBLE);

			standardDialog.contentView.findViewById(
					R.id.shalog_titlebar_sep).setVisibility(View.VISIBLE);

		}

		// Must run before the measure pass below, because the width logic depends on whether
		// bindContent made the content panel visible.
		super.bindContent(standardDialog);

		if (showEditText) {
			EditText editText = (EditText) standardDialog.contentView
					.findViewById(R.id.shalog_edittext);
			if (skin != null) {
				editText.setBackgroundDrawable(skin.getDrawable(
						1243136041, -1, -1));
			}
			// The text and selection are applied only to non-empty text. The selection is skipped
			// when both bounds are 0. For example, after setEditSelection(5) it selects characters
			// 0 to 5. An end beyond the text length makes setSelection throw.
			if (StringUtils.isNotEmpty(this.editText)) {
				editText.setText(this.editText);
				if (selectionStart != 0 || selectionEnd != 0) {
					editText.setSelection(selectionStart, selectionEnd);
				}
			}
			if (StringUtils.isNotEmpty(editHint)) {
				editText.setHint(editHint);
			}
			editText.setVisibility(View.VISIBLE);
		}

		// The checkbox row exists only as a ViewStub and is inflated only when checkBoxText is
		// set. Each dialog inflates its own layout, so the stub is inflated once per dialog.
		if (checkBoxText != null) {
			ViewStub stub_checkBox = (ViewStub) standardDialog.contentView
					.findViewById(R.id.donotshowpanel);
			ViewGroup panel_checkBox = (ViewGroup) stub_checkBox.inflate();
			ViewGroup rb_clickablebtn = (ViewGroup) standardDialog.contentView
					.findViewById(R.id.rb_clickablebtn);
			final RadioButton rb_checkBox = (RadioButton) panel_checkBox
					.findViewById(R.id.shalog_radiobutton);
			TextView cb_text = (TextView) panel_checkBox
					.findViewById(R.id.cb_text);
			cb_text.setText(checkBoxText);

			rb_checkBox.setChecked(checkBoxInitialChecked);
			if (skin != null) {
				cb_text.setTextColor(skin.getColor(-1330560679));
				if (skin.getName().equals(ThemeName.white.toString())) {
					rb_checkBox
							.setBackgroundResource(R.drawable.checkbox_selector_white);
				}
			}
			// The initial state is stored up front so that checkBoxChecked is correct even if the
			// user never touches the box.
			standardDialog.checkBoxChecked = checkBoxInitialChecked;
			rb_checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							standardDialog.checkBoxChecked = isChecked;

						}
					});
			// The whole row toggles the button through setChecked. This fires the listener above
			// and lets the user uncheck it, whereas tapping a RadioButton on its own only ever
			// checks it.
			rb_clickablebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean nextChecked = !rb_checkBox.isChecked();
					rb_checkBox.setChecked(nextChecked);
				}
			});
		}
		// The button panel stub is inflated only if at least one of the three buttons has text.
		if (positiveText != null || negativeText != null || neutralText != null) {
			ViewStub stub = (ViewStub) standardDialog.contentView
					.findViewById(R.id.buttonpanel);
			ViewGroup buttonPanel = (ViewGroup) stub.inflate();

			View horizontalSeperator = buttonPanel
					.findViewById(R.id.shalog_horizontal_sep);

			int sepColor = 436207615;
			// Separator colours are overridden only when a skin exists. Without one, sepColor is
			// never applied and the layout's colours remain.
			final boolean setSeperatorColor = skin != null;
			if (setSeperatorColor) {
				sepColor = skin.getColor(1990078725);
				horizontalSeperator.setBackgroundColor(sepColor);
			}

			if (positiveText != null) {
				Button b = (Button) buttonPanel
						.findViewById(R.id.shalog_btn_positive);
				b.setVisibility(View.VISIBLE);
				b.setText(positiveText);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Once dismiss() has run, later taps, such as a quick second tap, neither
						// call the listener again nor dismiss twice. The listener runs before
						// dismiss, so it can still look up views through the host.
						if (standardDialog.dismissed) {
							return;
						}
						if (positiveListener != null) {
							positiveListener.onClick(standardDialog);
						}
						if (autoDismiss) {
							standardDialog.dismiss();
						}
					}
				});

				if (skin != null) {
					b.setTextColor(skin.getColor(-287481144));
				}

				View positiveSep = standardDialog.contentView
						.findViewById(R.id.shalog_positive_button_sep);
				positiveSep.setVisibility(View.VISIBLE);
				if (setSeperatorColor) {
					positiveSep.setBackgroundColor(sepColor);
				}

			}

			// Same click pattern as the positive button: guard on dismissed, then the listener,
			// then auto-dismiss.
			if (neutralText != null) {
				Button b = (Button) buttonPanel
						.findViewById(R.id.shalog_btn_neutral);
				b.setVisibility(View.VISIBLE);
				b.setText(neutralText);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (standardDialog.dismissed) {
							return;
						}
						if (neutralListener != null) {
							neutralListener.onClick(standardDialog);
						}
						if (autoDismiss) {
							standardDialog.dismiss();
						}
					}
				});

				if (skin != null) {
					b.setTextColor(skin.getColor(-287481144));
				}

				View neutralSeperator = standardDialog.contentView
						.findViewById(R.id.shalog_neutral_button_sep);
				neutralSeperator.setVisibility(View.VISIBLE);
				if (setSeperatorColor) {
					neutralSeperator.setBackgroundColor(sepColor);
				}

			}

			// The negative button, unlike the other two, shows no separator of its own.
			if (negativeText != null) {
				Button b = (Button) buttonPanel
						.findViewById(R.id.shalog_btn_negative);
				b.setVisibility(View.VISIBLE);
				b.setText(negativeText);

				if (skin != null) {
					b.setTextColor(skin.getColor(-287481144));
				}

				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (standardDialog.dismissed) {
							return;
						}
						if (negativeListener != null) {
							negativeListener.onClick(standardDialog);
						}
						if (autoDismiss) {
							standardDialog.dismiss();
						}
					}
				});
			}
		}

		// List mode hides the top and bottom spacers and shows the list panel. Dividers are 1 px,
		// coloured from the skin or else from shalog_sep_color.
		if (adapter != null) {
			View topSpace = standardDialog.contentView
					.findViewById(R.id.shalog_top_space);
			View bottomSpace = standardDialog.contentView
					.findViewById(R.id.shalog_bottom_space);
			topSpace.setVisibility(View.GONE);
			bottomSpace.setVisibility(View.GONE);
			View listviewPanel = standardDialog.contentView
					.findViewById(R.id.shalog_listviewpanel);
			listviewPanel.setVisibility(View.VISIBLE);
			ListView listView = (ListView) standardDialog.contentView
					.findViewById(R.id.shalog_listview);
			if (skin != null) {
				listView.setDivider(new ColorDrawable(skin.getColor(1030992334)));
			} else {
				listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.shalog_sep_color)));
			}
			listView.setDividerHeight(1);
			listView.setAdapter(adapter);
			// Item clicks pass the dialog as host and never auto-dismiss; closing on selection is
			// left to the callback.
			if (itemClickListener != null) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						itemClickListener.onItemClick(standardDialog, parent,
								position);
					}
				});
			}
		}

		/********** adjust layouts size **********/
		standardDialog.contentView.measure(
				View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
						View.MeasureSpec.UNSPECIFIED));

		// The measure call above uses UNSPECIFIED mode, so the measured sizes read here are the
		// natural sizes of the views, unconstrained by the window.
		View titlePanel = standardDialog.contentView
				.findViewById(R.id.shalog_titlebar);
		// In dp. When the root is wider than the visible content panel by more than this, the
		// panel is stretched to MATCH_PARENT. For example, a root of 300dp and a panel of 240dp
		// give an extra 60 > 50, so the panel is stretched; an extra of 40 keeps the panel's own
		// width.
		final int ICON_WIDTH_THRESHOLD = 50;
		View customPanel = standardDialog.contentView
				.findViewById(R.id.contentpanel);
		if (customView == null) {
			if (customPanel.getVisibility() == View.VISIBLE) {
				int pxExtraWidth = standardDialog.contentView
						.getMeasuredWidth()
						- customPanel.getMeasuredWidth();
				float dpExtraWidth = ScreenUtil
						.pxToDp((float) pxExtraWidth);
				final boolean setPanelWidth = dpExtraWidth > ICON_WIDTH_THRESHOLD;
				if (setPanelWidth) {
					customPanel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			}
		} else {
			// A custom view always gets the full dialog width.
			customPanel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		final View contentView = standardDialog.contentView
				.findViewById(R.id.shalog_content);
		final View backgroundView = standardDialog.contentView
				.findViewById(R.id.shalog_bg);
		// The background image is given the measured content height so that, with CENTER_CROP, it
		// covers exactly the content area.
		if (contentView != null && backgroundView != null) {
			int contentHeight = contentView.getMeasuredHeight();
			ViewGroup.LayoutParams lp = backgroundView.getLayoutParams();
			lp.height = contentHeight;
			backgroundView.setLayoutParams(lp);
			backgroundView.setVisibility(View.VISIBLE);
		}

		final boolean b_cancelable = cancelable;
		standardDialog.dialog.setCancelable(b_cancelable);
		final boolean b_canceledOnTouchOutside = canceledOnTouchOutside;
		standardDialog.dialog.setCanceledOnTouchOutside(b_canceledOnTouchOutside);
		// dimAmount below only takes effect while FLAG_DIM_BEHIND is set, so clearing the flag
		// leaves the window undimmed whatever the amount.
		if (clearDimBehind) {
			standardDialog.dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		final CancelCallback cancelCallback = cancelListener;
		if (cancelCallback != null) {
			standardDialog.setOnCancelListener(cancelCallback);
		}

		final DismissCallback dismissCallback = dismissListener;
		// The listener is registered on the underlying Dialog, so it fires for every dismissal,
		// including cancel and BaseDialog.dismiss().
		if (dismissCallback != null) {
			standardDialog.dialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dismissCallback.onDismiss();
						}
					});
		}
		WindowManager.LayoutParams params = standardDialog.dialog.getWindow()
				.getAttributes();
		// Applied to every dialog; with the dim flag present, the area behind is darkened by 70%.
		params.dimAmount = 0.7f;
		standardDialog.dialog.getWindow().setAttributes(params);

		// The dialog is returned without being shown; showing it is up to the caller.
		return standardDialog;
	}

}
