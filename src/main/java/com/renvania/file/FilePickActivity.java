/*
 * Lets the user pick files, songs and images on three swipeable pages and hands them to the
 * transfer controller. onCreate builds a tab strip, each title a third of the screen wide, and a
 * pager that keeps all three fragments alive. send() reads the picks straight from the fragment
 * fields and merges them into one ordered list with no duplicate paths. It wraps each path as a
 * ShareItem. With a live connection it records and sends them and shows the records screen;
 * otherwise it opens the friend search, and in both cases it closes itself.
 */
package com.renvania.file;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribeza.music.gp.R;
import com.renvania.BaseActivity;
import com.renvania.RecordsActivity;
import com.renvania.SearchFriendActivity;
import com.renvania.a.FragmentListAdapter;
import com.renvania.c.SettingsStore;
import com.renvania.control.TransferController;
import com.renvania.provider.ShareItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Send, first step: pick files, music and images on three pages. With a friend already connected
 * they go at once; else the friend search comes next.
 */
public class FilePickActivity extends BaseActivity implements BackHandledInterface {
    ViewPager pager;
    HorizontalScrollView titleScrollView;
    View tabCursor;
    int tabWidth;
    int currentPage;
    /**
     * TextViews in page order, so a title's list position equals the page index given to its
     * TabClickListener.
     */
    List tabTitles = new ArrayList();
    /**
     * Set by a page through setSelectedFragment; while it is null, back presses fall through to
     * the default.
     */
    private BackHandledFragment selectedFragment;
    /**
     * Held as fields so send() can read each page's picks directly.
     */
    private final FileListFragment fileFragment = new FileListFragment();
    private final MusicFragment musicFragment = new MusicFragment();
    private final ImageFragment imageFragment = new ImageFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_file_pick);
        titleScrollView = (HorizontalScrollView) findViewById(R.id.title_scroll);
        tabCursor = findViewById(R.id.tab_cursor);
        int[] titleIds = {R.id.tab_files, R.id.tab_music, R.id.tab_images};
        for (int i = 0; i < titleIds.length; i++) {
            TextView title = (TextView) findViewById(titleIds[i]);
            title.setOnClickListener(new TabClickListener(this, i));
            tabTitles.add(title);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Integer division: a 1080-pixel-wide screen gives 360 per tab, and 1081 still gives 360.
        tabWidth = metrics.widthPixels / titleIds.length;
        // The cursor is as wide as one title, so it covers exactly one tab.
        tabCursor.getLayoutParams().width = tabWidth;
        for (Object title : tabTitles) {
            ((TextView) title).getLayoutParams().width = tabWidth;
        }

        List pages = new ArrayList();
        pages.add(fileFragment);
        pages.add(musicFragment);
        pages.add(imageFragment);
        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 with three pages keeps every page alive, so picks on a page survive swiping
        // away from it, and send() relies on that.
        pager.setOffscreenPageLimit(pages.size() - 1);
        pager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), pages));
        PageChangeListener pageListener = new PageChangeListener(this);
        pager.addOnPageChangeListener(pageListener);
        // Adding a listener does not fire it for the page already shown, so page 0 is announced by
        // hand.
        pageListener.onPageSelected(0);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    @Override
    public void setSelectedFragment(BackHandledFragment fragment) {
        selectedFragment = fragment;
    }

    /**
     * On the files page, back first climbs the folders.
     */
    @Override
    public void onBackPressed() {
        // Only the files page gets a say, and only when it reports the press handled; otherwise
        // the activity finishes as usual.
        if (selectedFragment != null && pager.getCurrentItem() == 0 && selectedFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void send() {
        // Insertion order keeps files first, then songs, then images, and a path picked on two
        // pages is sent once.
        LinkedHashSet<String> paths = new LinkedHashSet<String>(fileFragment.selectedPaths);
        for (Object item : musicFragment.musicItems) {
            if (((MusicItem) item).checked) {
                paths.add(((MusicItem) item).path);
            }
        }
        for (Object item : imageFragment.items) {
            if (((ImageItem) item).checked) {
                paths.add(((ImageItem) item).filePath);
            }
        }
        // With nothing picked, the screen stays open after a short notice.
        if (paths.isEmpty()) {
            Toast.makeText(this, R.string.pick_nothing, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList items = new ArrayList();
        for (String path : paths) {
            // Each item carries the path, its type from SettingsStore and the bare file name as
            // its label.
            items.add(new ShareItem(path, SettingsStore.fileTypeOf(path), new File(path).getName()));
        }
        TransferController controller = TransferController.getInstance(getApplicationContext());
        // The items are stored on the controller in both branches, before the connection is
        // checked.
        controller.setPendingItems(items);
        if (controller.isConnected()) {
            controller.insertPendingRecords();
            controller.sendPendingFiles();
            startActivity(new Intent(this, RecordsActivity.class));
        } else {
            startActivity(new Intent(this, SearchFriendActivity.class));
        }
        // Closing in both branches means that pressing back on the next screen does not return
        // here.
        finish();
    }
}
