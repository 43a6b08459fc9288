/*
 * Collects every dialog option in fields that chained setters fill and that a subclass's
 * createDialog reads. Setters only store values and touch no views. Resource IDs are resolved to
 * text at once through the Context. The constructor captures the current theme as skin.
 * bindContent is called by the subclass during building to fill the message or custom-view area.
 */
package com.bribeza.framework.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.music.gp.R;

public abstract class DialogBuilder extends BaseDialogBuilder {

	public DialogBuilder(Context context) {
		super(context, R.style.Shalog);
		// The theme is read once, at construction; a later theme change does not affect builders
		// that already exist.
		AppContext.checkInitialized();
		this.skin = ThemeManager.getInstance().getCurrentTheme();

	}

	public abstract CancelableDialog createDialog();

	public Theme skin;
	public int iconResId;
	Drawable icon;
	/**
	 * Passed straight to Dialog.setCancelable; true lets the back key cancel the dialog.
	 */
	boolean cancelable = true;
	/**
	 * 点击对话框外部时，是否能取消该对话框
	 */
	boolean canceledOnTouchOutside = true;
	boolean clearDimBehind;
	boolean showEditText;
	String editHint;
	String editText;
	int selectionStart;
	int selectionEnd;

	public CancelCallback cancelListener;

	boolean showRightButton;
	Drawable rightIcon;
	int rightIconResId;
	/**
	 * When true, button and right-icon clicks dismiss the dialog after calling their listener.
	 */
	public boolean autoDismiss = true;
	View.OnClickListener rightClickListener;

	/**
	 * 窗口消失事件监听
	 */
	public DismissCallback dismissListener;

	public CharSequence title;
	public CharSequence message;

	CharSequence positiveText;
	ButtonClickListener positiveListener;

	CharSequence negativeText;
	ButtonClickListener negativeListener;

	CharSequence neutralText;
	ButtonClickListener neutralListener;

	CharSequence checkBoxText;
	boolean checkBoxInitialChecked = false;

	/**
	 * Inflated once by setCustomView. When both it and message are set, bindContent shows only
	 * this view.
	 */
	protected View customView;

	BaseAdapter adapter;
	ItemClickCallback itemClickListener;

	/**
	 * 为对话框设置标题
	 * 
	 * @param id
	 *            对话框标题对应的字符串ID
	 */
	public final DialogBuilder setTitle(int id) {
		title = context.getText(id);
		return this;
	}

	/**
	 * 为对话框设置内容
	 * 
	 * @param id
	 *            对话框内容对应的字符串ID，不能和setCustomView(int id)混用
	 */
	public final DialogBuilder setMessage(int id) {
		message = context.getText(id);
		return this;
	}

	/**
	 * 为对话框设置自定义的View。此方法与setMessage()互斥
	 * 
	 * @param id
	 *            View的布局Id
	 */
	public final DialogBuilder setCustomView(int id) {
		// Inflated with a null parent, so the layout_ attributes of the layout's root are not
		// applied.
		customView = LayoutInflater.from(context).inflate(id, null);
		return this;
	}

	/**
	 * 为对话框设置一个项列表，它的每一个item都需要触发事件
	 * 
	 * @param adapter
	 *            列表的适配器
	 * @param listener
	 *            列表项被用户单击后的事件监听回调
	 */
	public final DialogBuilder setAdapter(BaseAdapter adapter,
			ItemClickCallback listener) {
		// listener may be null; then the list still shows, but item clicks get no handler.
		this.adapter = adapter;
		this.itemClickListener = listener;
		return this;
	}

	/**
	 * 给"确定"按钮定制文本和单击事件
	 * 
	 * @param id
	 *            "确定"按钮对应的字符串ID
	 * @param listener
	 *            用户单击"确定"后的回调
	 */
	public final DialogBuilder setPositiveButton(int id, ButtonClickListener listener) {
		positiveText = context.getText(id);
		positiveListener = listener;
		return this;
	}

	/**
	 * 给"取消"按钮定制文本和单击事件
	 * 
	 * @param id
	 *            "取消"按钮对应的字符串ID
	 * @param listener
	 *            用户单击"取消"后的回调
	 */
	public final DialogBuilder setNegativeButton(int id, ButtonClickListener listener) {
		negativeText = context.getText(id);
		negativeListener = listener;
		return this;
	}

	/**
	 * 显示一个输入框，方便输入播放列表名称
	 */
	public final DialogBuilder showPlaylistInput() {
		// Sets only the hint; the field starts with no text unless setEditText is also called.
		String createPlaylistHint = context.getString(R.string.input_playlist_hint);
		showEditText = true;
		editHint = createPlaylistHint;
		return this;
	}

	/**
	 * 在对话框中显示一个输入框，并为输入框指定初始文本
	 * 
	 * @param text
	 *            输入框的初始文本
	 */
	public final DialogBuilder setEditText(String text) {
		showEditText = true;
		editText = text;
		return this;
	}

	/**
	 * 设置输入框文本的选择范围，起点为0
	 * 
	 * @param end
	 *            设置文本的选择范围结尾
	 */
	public final DialogBuilder setEditSelection(int end) {
		// The selection start is always 0. The selection is applied only when the input field has
		// non-empty text.
		selectionStart = 0;
		selectionEnd = end;
		return this;
	}

	/**
	 * 为对话框指定说明文本
	 * 
	 * @param id
	 *            对话框说明文本对应的字符串ID
	 * @param defaultCheckBoxChecked
	 *            该说明文本前面复选框的初始状态，若为false，表明复选框初始状态是没有被打钩
	 */
	public final DialogBuilder setCheckBox(int id, boolean defaultCheckBoxChecked) {
		checkBoxText = context.getText(id);
		checkBoxInitialChecked = defaultCheckBoxChecked;
		return this;
	}

	/**
	 * A custom view takes precedence over message. If neither is set, the content panel keeps its
	 * layout visibility.
	 */
	protected final void bindContent(CancelableDialog self) {

		TextView textView = (TextView) self.contentView
				.findViewById(R.id.content);
		ScrollView scrollView = (ScrollView) self.contentView
				.findViewById(R.id.contentpanel);
		if (customView != null) {
			// A ScrollView accepts only one direct child, so the layout's existing child is
			// removed before the custom view is added.
			scrollView.removeAllViews();
			scrollView.addView(customView);
			scrollView.setVisibility(View.VISIBLE);
		} else if (message != null) {
			scrollView.setVisibility(View.VISIBLE);
			textView.setText(message);
			if (skin != null) {
				// The message colour is changed only when a skin exists.
				textView.setTextColor(skin.getColor(-287481144));
			}
		}
	}

}
