/*
 * Builds the settings screen and routes each row's click to an action: posting an event on the
 * event bus, toggling a switch, or opening a popup or dialog whose listeners are the small helper
 * classes in this package. The storage list is rebuilt on each path-change request and shared with
 * the dialog listeners, which check items in place and may call back to save the chosen root.
 * While resumed, a SleepRemainingListener is registered on the app's SleepTimer to keep the
 * countdown text and the autoSleepActive flag current; it is removed on pause, when the download
 * settings are also posted. Theme changes recolour the fixed set of rows, headers, arrows and
 * dividers.
 */
package com.bribeza.music.view.audio;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tool.theme.Theme;
import com.tool.theme.ThemeName;
import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.PopupMenu;
import com.bribeza.framework.widget.PopupMenuItem;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.music.MusicApplication;
import com.bribeza.music.network.event.BoolEvent;
import com.bribeza.music.network.event.CheckAppUpdateEvent;
import com.bribeza.music.network.event.RefreshEvent;
import com.bribeza.music.network.event.SearchEvent;
import com.bribeza.music.network.event.SwipeEvent;
import com.bribeza.music.network.event.ShowSoundEnhanceEvent;
import com.bribeza.music.network.event.ToggleEvent;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.SleepListener;
import com.bribeza.music.model.SleepTimer;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.TabbedBaseFragment;
import com.bribeza.music.view.TitleProvider;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SettingFragment extends TabbedBaseFragment implements OnClickListener, TitleProvider, StatusBarHolder, NaviBarHost {
    /**
     * Text written by SleepRemainingListener with the remaining sleep time, and cleared when no
     * timer runs.
     */
    TextView autoSleepCount;
    /**
     * Set by SleepRemainingListener and read when building the sleep popup to decide whether to
     * add the cancel entry.
     */
    boolean autoSleepActive;
    /**
     * StorageItem entries from scanStorages; the dialog listeners flip their checked flags in
     * place, and saveDownloadPath reads them.
     */
    ArrayList storages;
    private View soundEnhanceRedDot;
    private View soundEnhanceItem;
    private View checkForUpdateItem;
    private View changeRootPathItem;
    private TextView downloadSettingView;
    private View maxDownloadItem;
    /**
     * Must hold decimal integer text, because postDownloadSettings parses it; it is set by
     * updateSettings and by the max-download popup.
     */
    TextView maxDownloadValue;
    private View onlyByWifiItem;
    private ToggleButton onlyByWifiToggle;
    private ToggleButton setAsDefaultToggle;
    /**
     * One instance for the fragment's life, so the contains and remove checks in onResume and
     * onPause match the same object.
     */
    private SleepListener autoSleepListener = new SleepRemainingListener(this);
    /**
     * Mutable and static: whatever value it holds when feedback is clicked is the one posted.
     */
    public static String feedbackUrl;

    static {
        feedbackUrl = "https://docs.google.com/forms/d/FEEDBACK_FORM_ID/viewform?usp=send_form";
    }

    @Override
    public final String getTitle() {
        return "fsetting";
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container argument is not used; the view is inflated with no parent.
        View res = inflater.inflate(R.layout.fragment_setting, null);
        // Setting even a null listener marks the root clickable, so touches on empty areas are
        // consumed here instead of reaching views behind the fragment.
        res.setOnClickListener(null);
        soundEnhanceRedDot = res.findViewById(R.id.sound_enhance_red_dot);
        // The red dot's visibility is chosen from this stored flag each time the view is created.
        boolean isSoundEnhanced = FlagStore.readBoolean("34ce47b484789e6b8a60b76d32019dd3");
        soundEnhanceRedDot.setVisibility(isSoundEnhanced ? 8 : 0);
        this.soundEnhanceItem = res.findViewById(R.id.sound_enhance);
        this.soundEnhanceItem.setOnClickListener(this);
        this.checkForUpdateItem = res.findViewById(R.id.check_for_update);
        this.checkForUpdateItem.setOnClickListener(this);
        this.changeRootPathItem = res.findViewById(R.id.change_root_path);
        this.changeRootPathItem.setOnClickListener(this);
        // A recreated view starts with no cancel entry until the sleep listener reports a running
        // timer.
        this.autoSleepActive = false;
        res.findViewById(R.id.auto_sleep).setOnClickListener(this);
        this.autoSleepCount = (TextView) res.findViewById(R.id.auto_sleep_count);
        this.downloadSettingView = (TextView) res.findViewById(R.id.download_setting);
        this.maxDownloadItem = res.findViewById(R.id.max_download);
        this.maxDownloadItem.setOnClickListener(this);
        this.setAsDefaultToggle = (ToggleButton) res.findViewById(R.id.set_as_default_toggle);
        this.setAsDefaultToggle.setOnClickListener(this);
        res.findViewById(R.id.set_as_default).setOnClickListener(this);
        this.maxDownloadValue = (TextView) res.findViewById(R.id.max_download_value);
        this.onlyByWifiItem = res.findViewById(R.id.only_by_wifi);
        this.onlyByWifiItem.setOnClickListener(this);
        this.onlyByWifiToggle = (ToggleButton) res.findViewById(R.id.only_by_wifi_toggle);
        res.findViewById(R.id.feedbacks).setOnClickListener(this);
        // update check and download options are hidden in this mode
        if (RemoteConfigLoader.isGoogleHomeUrl()) {
            this.checkForUpdateItem.setVisibility(View.GONE);
            this.downloadSettingView.setVisibility(View.GONE);
            this.maxDownloadItem.setVisibility(View.GONE);
            this.maxDownloadValue.setVisibility(View.GONE);
            this.onlyByWifiItem.setVisibility(View.GONE);
            this.onlyByWifiToggle.setVisibility(View.GONE);
        } else {
            this.checkForUpdateItem.setVisibility(View.VISIBLE);
            this.downloadSettingView.setVisibility(View.VISIBLE);
            this.maxDownloadItem.setVisibility(View.VISIBLE);
            this.maxDownloadValue.setVisibility(View.VISIBLE);
            this.onlyByWifiItem.setVisibility(View.VISIBLE);
            this.onlyByWifiToggle.setVisibility(View.VISIBLE);
        }
        return res;
    }

    @Override
    public final void attachNaviBar(View naviBar) {
        // Sets the bar's title and back handler; this is separate from createContentView, so it
        // runs against the navigation bar view it is given.
        TextView secondaryTitle = (TextView) naviBar.findViewById(R.id.local_secondary_title);
        secondaryTitle.setText(R.string.setting);
        ((ImageView) naviBar.findViewById(R.id.back_btn)).setOnClickListener(new BackClickListener(this));
    }

    /**
     * setChecked does not fire the click handlers, so no event is posted here; the values go out
     * on the next pause or toggle.
     */
    public final void updateSettings(int maxDownload, boolean onlyByWifi, boolean download) {
        this.maxDownloadValue.setText(Integer.toString(maxDownload));
        this.onlyByWifiToggle.setChecked(onlyByWifi);
        this.setAsDefaultToggle.setChecked(download);
    }

    @Override
    public final void onClick(View view) {
        // Each case returns directly, and ids not listed fall to the default and are ignored.
        switch (view.getId()) {
            case R.id.check_for_update:
                EventBusHelper.postEvent(new CheckAppUpdateEvent());
                StatsReporter.reportSettingClick("chkman");
                return;
            case R.id.change_root_path:
                // Rescanned on every open, so the list reflects the current mounts and download
                // directory.
                scanStorages();
                // With no writable storage, only an information dialog is shown, with a single
                // cancel button.
                if (this.storages == null || this.storages.size() == 0) {
                    DialogBuilder noStorageDialog = new AlertDialogBuilder(getActivity());
                    noStorageDialog.setTitle(R.string.setting_download_path_dialog_title);
                    noStorageDialog.iconResId = R.drawable.shalog_icon_choose;
                    // With auto-dismiss off, the dialog stays open until a button listener
                    // dismisses it.
                    noStorageDialog.autoDismiss = false;
                    noStorageDialog.setMessage(R.string.setting_download_path_dialog_no_storage);
                    noStorageDialog.setNegativeButton(R.string.cancel, new DismissClickListener(this));
                    noStorageDialog.createDialog().dialog.show();
                    return;
                }
                // The first checked index, or -1 if none, is recorded now so
                // ChangeStorageClickListener can compare it with the checks at confirm time. If
                // two roots both prefix the download directory, the first one wins.
                int selection = -1;
                for (int i = 0; i < this.storages.size(); i++) {
                    if (((StorageItem) this.storages.get(i)).checked) {
                        selection = i;
                        break;
                    }
                }
                // The adapter and the select listener both work on this.storages; picks change it
                // in place before the positive button is pressed.
                StorageAdapter adapter = new StorageAdapter(this);
                DialogBuilder dialog = new AlertDialogBuilder(getActivity());
                dialog.setTitle(R.string.setting_download_path_dialog_title);
                dialog.iconResId = R.drawable.shalog_icon_choose;
                dialog.autoDismiss = false;
                dialog.setAdapter(adapter, new StorageSelectListener(this, adapter));
                dialog.setPositiveButton(R.string.change, new ChangeStorageClickListener(this, selection));
                dialog.setNegativeButton(R.string.cancel, new CancelClickListener(this));
                dialog.cancelListener = new DialogCancelListener(this);
                dialog.createDialog().dialog.show();
                return;
            case R.id.sound_enhance:
                // Only the view is hidden here; nothing in this case stores the flag read in
                // createContentView.
                this.soundEnhanceRedDot.setVisibility(View.GONE);
                EventBusHelper.postEvent(new ShowSoundEnhanceEvent());
                StatsReporter.reportSeEvent("se_click_setting");
                return;
            case R.id.auto_sleep:
                StatsReporter.reportFunctionForeground("auto_sleep");
                PopupMenu panel = new PopupMenu(getActivity());
                // Ids 1 to 6 here are the ids AutoSleepItemClickListener maps to 600000 to 3600000
                // ms; id 7 falls into its cancel branch.
                PopupMenuItem menu10 = new PopupMenuItem(1, "10\u5206\u949f");
                PopupMenuItem menu20 = new PopupMenuItem(2, "20\u5206\u949f");
                PopupMenuItem menu30 = new PopupMenuItem(3, "30\u5206\u949f");
                PopupMenuItem menu40 = new PopupMenuItem(4, "40\u5206\u949f");
                PopupMenuItem menu50 = new PopupMenuItem(5, "50\u5206\u949f");
                PopupMenuItem menu60 = new PopupMenuItem(6, "60\u5206\u949f");
                PopupMenuItem menuCancel = new PopupMenuItem(7, "cancel");
                // the cancel entry is only offered while a sleep timer is running
                PopupMenuItem[] menuItems = this.autoSleepActive ? new PopupMenuItem[7] : new PopupMenuItem[6];
                menuItems[0] = menu10;
                menuItems[1] = menu20;
                menuItems[2] = menu30;
                menuItems[3] = menu40;
                menuItems[4] = menu50;
                menuItems[5] = menu60;
                if (this.autoSleepActive) {
                    menuItems[6] = menuCancel;
                }
                panel.setMenuItems(menuItems);
                // The arrow is looked up under the clicked row, so the popup anchors to that row's
                // arrow.
                panel.setAnchorView(view.findViewById(R.id.auto_sleep_arrow));
                panel.setItemClickListener(new AutoSleepItemClickListener(this));
                panel.show();
                return;
            case R.id.max_download:
                panel = new PopupMenu(getActivity());
                PopupMenuItem item1 = new PopupMenuItem(1, "1");
                PopupMenuItem item2 = new PopupMenuItem(2, "2");
                PopupMenuItem item3 = new PopupMenuItem(3, "3");
                PopupMenuItem item4 = new PopupMenuItem(4, "4");
                PopupMenuItem item5 = new PopupMenuItem(5, "5");
                PopupMenuItem item6 = new PopupMenuItem(6, "6");
                // The current value is matched against the titles to pre-check one item; text
                // outside "1" to "6" leaves none checked.
                String currentValue = this.maxDownloadValue.getText().toString();
                PopupMenuItem[] items = new PopupMenuItem[]{item1, item2, item3, item4, item5, item6};
                for (PopupMenuItem item : items) {
                    if (item.title.equals(currentValue)) {
                        item.checked = true;
                        break;
                    }
                }
                panel.setMenuItems(items);
                panel.setAnchorView(view.findViewById(R.id.max_download_arrow));
                panel.setItemClickListener(new MaxDownloadItemClickListener(this));
                panel.show();
                return;
            case R.id.only_by_wifi:
                // The toggle is flipped first, so postDownloadSettings reads the new state and
                // posts it at once.
                this.onlyByWifiToggle.toggle();
                postDownloadSettings();
                StatsReporter.reportSettingClick("setwifi");
                return;
            case R.id.set_as_default:
                // A click on the row has to flip the toggle itself. A click on the toggle button
                // (next case) has already flipped it, so that case only reports.
                this.setAsDefaultToggle.toggle();
                onSetAsDefaultChanged();
                return;
            case R.id.set_as_default_toggle:
                onSetAsDefaultChanged();
                return;
            case R.id.feedbacks:
                // The current feedbackUrl value travels in a SearchEvent; this class does not open
                // it itself.
                EventBusHelper.postEvent(new SearchEvent(feedbackUrl));
                StatsReporter.reportSettingClick("feedback");
                return;
            default:
                return;
        }
    }

    /**
     * Builds the storage list: internal roots first, then removable ones, skipping empty or
     * non-writable paths. Names get a 1-based counter only when the source list has more than one
     * entry. The counter counts only accepted paths, so with two internal paths where the first is
     * skipped, the second is named with "1". Sizes are bytes divided by 1e9 and formatted with up
     * to two fraction digits in the default locale; for example, 15500000000 bytes shows as 15.5.
     * getDownloadDir must return non-null here, because startsWith is called on it.
     */
    final void scanStorages() {
        this.storages = new ArrayList();
        String currentPath = StoragePaths.peekInstance().getDownloadDir();
        List internaList = StoragePaths.peekInstance().getInternalStorages();
        List externalList = StoragePaths.peekInstance().getRemovableStorages();
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        if (internaList != null) {
            int count = 1;
            Iterator it = internaList.iterator();
            while (it.hasNext()) {
                String path = (String) it.next();
                if (!StringUtils.isEmpty(path) && new File(path).canWrite()) {
                    StorageItem item = new StorageItem(this);
                    item.description = path;
                    item.external = false;
                    item.name = "\u5185\u7f6e\u5b58\u50a8" + (internaList.size() > 1 ? String.valueOf(count) : "");
                    // This is a plain string-prefix test, so every root the download directory
                    // starts with is marked checked.
                    if (currentPath.startsWith(path)) {
                        item.checked = true;
                    }
                    item.total = nf.format(StoragePaths.getTotalBytes(path) / 1.0E9f);
                    item.available = nf.format(StoragePaths.getAvailableBytes(path) / 1.0E9f);
                    this.storages.add(item);
                    count++;
                }
            }
        }
        if (externalList != null) {
            int count = 1;
            Iterator it = externalList.iterator();
            while (it.hasNext()) {
                String path = (String) it.next();
                if (!StringUtils.isEmpty(path) && new File(path).canWrite()) {
                    StorageItem item = new StorageItem(this);
                    item.description = path;
                    item.external = true;
                    item.name = "SD\u5361" + (externalList.size() > 1 ? String.valueOf(count) : "");
                    if (currentPath.startsWith(path)) {
                        item.checked = true;
                    }
                    item.total = nf.format(StoragePaths.getTotalBytes(path) / 1.0E9f);
                    item.available = nf.format(StoragePaths.getAvailableBytes(path) / 1.0E9f);
                    this.storages.add(item);
                    count++;
                }
            }
        }
    }

    /**
     * Uses the first checked item as the new root and reports whether it is removable; if none is
     * checked, nothing is reported or written.
     */
    protected final void saveDownloadPath() {
        String selectedRoot = null;
        int i = 0;
        while (i < this.storages.size()) {
            if (((StorageItem) this.storages.get(i)).checked) {
                selectedRoot = ((StorageItem) this.storages.get(i)).description;
                StatsReporter.reportStorageChange(((StorageItem) this.storages.get(i)).external);
                break;
            }
            i++;
        }
        if (!StringUtils.isEmpty(selectedRoot)) {
            // For root "/a" this writes "/a/" + downloadsDir + "/", with the trailing separator
            // included.
            // The folder is made here: getDownloadDir keeps a stored folder only while it can be
            // written, so a pick whose folder did not exist yet would be dropped.
            new File(selectedRoot, StoragePaths.downloadsDir).mkdirs();
            FlagStore.writeString("d629530c649873b5411d51caef3e67a2", StringUtils.concat(new String[]{selectedRoot, File.separator, StoragePaths.downloadsDir, File.separator}));
        }
    }

    /**
     * The toggle is read after any flip, so the BoolEvent carries the new state.
     */
    private void onSetAsDefaultChanged() {
        StatsReporter.reportSettingClick("set_def");
        EventBusHelper.postEvent(new BoolEvent(this.setAsDefaultToggle.isChecked()));
    }

    /**
     * Removing the listener stops countdown updates to this view while it is not shown.
     */
    @Override
    public final void onPause() {
        SleepTimer timer = ((MusicApplication) getActivity().getApplication()).getModel();
        SleepListener listener = this.autoSleepListener;
        timer.listeners.remove(listener);
        super.onPause();
        // The download settings are posted on every pause, and this is where a max-download pick
        // reaches other code.
        postDownloadSettings();
    }

    @Override
    public final void onResume() {
        super.onResume();
        EventBusHelper.postEvent(new RefreshEvent());
        SleepTimer timer = ((MusicApplication) getActivity().getApplication()).getModel();
        SleepListener listener = this.autoSleepListener;
        // The timer is restarted only when the listener is newly added, and a repeated resume does
        // not add it twice.
        if (!timer.listeners.contains(listener)) {
            timer.listeners.add(listener);
            timer.restart();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.postEvent(new SwipeEvent());
    }

    private void postDownloadSettings() {
        // Integer.valueOf throws a NumberFormatException if the text is not an integer, so
        // maxDownloadValue must be filled before the first pause.
        EventBusHelper.postEvent(new ToggleEvent(Integer.valueOf(this.maxDownloadValue.getText().toString()).intValue(), this.onlyByWifiToggle.isChecked()));
    }

    @Override
    public final void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Colours come from the theme by id; rootView must already exist, so this runs after the
        // content view is created.
        int titleTextColor = theme.getColor(-1288128919);
        int titleBgColor = theme.getColor(1748939909);
        TextView generalText = (TextView) this.rootView.findViewById(R.id.setting_head_general);
        generalText.setTextColor(titleTextColor);
        generalText.setBackgroundColor(titleBgColor);
        TextView downloadText = (TextView) this.rootView.findViewById(R.id.download_setting);
        downloadText.setTextColor(titleTextColor);
        downloadText.setBackgroundColor(titleBgColor);
        TextView aboutText = (TextView) this.rootView.findViewById(R.id.setting_head_support);
        aboutText.setTextColor(titleTextColor);
        aboutText.setBackgroundColor(titleBgColor);
        // Each row gets its own drawable via newDrawable, so state changes such as pressed on one
        // row do not show on the others.
        Drawable d = theme.getDrawable(1181257406, -1, -1);
        this.rootView.findViewById(R.id.check_for_update).setBackgroundDrawable(d.getConstantState().newDrawable());
        this.rootView.findViewById(R.id.set_as_default).setBackgroundDrawable(d.getConstantState().newDrawable());
        this.rootView.findViewById(R.id.auto_sleep).setBackgroundDrawable(d.getConstantState().newDrawable());
        this.rootView.findViewById(R.id.change_root_path).setBackgroundDrawable(d.getConstantState().newDrawable());
        this.rootView.findViewById(R.id.max_download).setBackgroundDrawable(d.getConstantState().newDrawable());
        this.rootView.findViewById(R.id.only_by_wifi).setBackgroundDrawable(d.getConstantState().newDrawable());
        this.rootView.findViewById(R.id.feedbacks).setBackgroundDrawable(d.getConstantState().newDrawable());
        this.rootView.findViewById(R.id.sound_enhance).setBackgroundDrawable(d.getConstantState().newDrawable());
        int textColor = theme.getColor(-287481144);
        ((TextView) this.rootView.findViewById(R.id.setting_item_chkforup)).setTextColor(textColor);
        ((TextView) this.rootView.findViewById(R.id.setting_item_setdeft)).setTextColor(textColor);
        ((TextView) this.rootView.findViewById(R.id.setting_item_autoslp)).setTextColor(textColor);
        ((TextView) this.rootView.findViewById(R.id.setting_change_root_path)).setTextColor(textColor);
        ((TextView) this.rootView.findViewById(R.id.setting_item_maxdown)).setTextColor(textColor);
        ((TextView) this.rootView.findViewById(R.id.setting_item_onlywifi)).setTextColor(textColor);
        ((TextView) this.rootView.findViewById(R.id.setting_item_feedback)).setTextColor(textColor);
        ((TextView) this.rootView.findViewById(R.id.sound_enhance_text)).setTextColor(textColor);
        int arrowColor = theme.getColor(-1721771853);
        ((GradientImageView) this.rootView.findViewById(R.id.setting_arrow_1)).setColor(arrowColor);
        ((GradientImageView) this.rootView.findViewById(R.id.auto_sleep_arrow)).setColor(arrowColor);
        ((GradientImageView) this.rootView.findViewById(R.id.setting_root_arrow)).setColor(arrowColor);
        ((GradientImageView) this.rootView.findViewById(R.id.max_download_arrow)).setColor(arrowColor);
        ((GradientImageView) this.rootView.findViewById(R.id.setting_arrow_feedback)).setColor(arrowColor);
        ((GradientImageView) this.rootView.findViewById(R.id.sound_enhance_arrow)).setColor(arrowColor);
        int lineColor = theme.getColor(1030992334);
        this.rootView.findViewById(R.id.setting_item_divider_1).setBackgroundColor(lineColor);
        this.rootView.findViewById(R.id.setting_item_divider_2).setBackgroundColor(lineColor);
        this.rootView.findViewById(R.id.setting_item_divider_3).setBackgroundColor(lineColor);
        this.rootView.findViewById(R.id.setting_item_divider_4).setBackgroundColor(lineColor);
        this.rootView.findViewById(R.id.setting_item_divider_5).setBackgroundColor(lineColor);
        int subTextColor = theme.getColor(-1288058556);
        ((TextView) this.rootView.findViewById(R.id.auto_sleep_count)).setTextColor(subTextColor);
        ((TextView) this.rootView.findViewById(R.id.max_download_value)).setTextColor(subTextColor);
        ((TextView) this.rootView.findViewById(R.id.setting_copy_right)).setTextColor(subTextColor);
        // Only the white theme sets a root background here; other themes leave it unchanged.
        if (theme.getName().equals(ThemeName.white.toString())) {
            this.rootView.setBackgroundColor(-460552);
        }
    }
}
