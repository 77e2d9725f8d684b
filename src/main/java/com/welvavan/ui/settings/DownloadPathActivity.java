/*
 * Builds a list of candidate download folders and shows it as a single-choice list with the
 * current secondary path checked. The candidates are StorageSettings' default path, a downloads
 * folder under each app-specific external files directory, and one under the internal directory.
 * The tapped path is stored as the new secondary path and the screen closes.
 */
package com.welvavan.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.controller.StorageSettings;
import com.welvavan.framework.base.utils.PathUtils;
import com.welvavan.ui.base.HTBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the download folder: the default one, one on each storage the app may write, or the
 * app's internal folder. The choice becomes StorageSettings' secondary path.
 */
public class DownloadPathActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_path);
        setTitleText("下载路径");

        final List<String> paths = new ArrayList<>();
        add(paths, StorageSettings.getInstance().getDefaultPath());
        // getExternalFilesDirs can hold null entries for storage that is not available, so those
        // are skipped.
        for (File dir : getExternalFilesDirs(null)) {
            if (dir != null) {
                add(paths, dir.getAbsolutePath() + File.separator + "downloads");
            }
        }
        add(paths, PathUtils.getInternalDir(this).getAbsolutePath() + File.separator + "downloads");

        ListView list = (ListView) findViewById(R.id.list_download_path);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, paths));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf gives -1 when the saved secondary path is not among the candidates.
        list.setItemChecked(paths.indexOf(StorageSettings.getInstance().getSecondaryPath()), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StorageSettings.getInstance().setSecondaryPath(paths.get(position));
                finish();
            }
        });
    }

    /**
     * Keeps the first occurrence only, so a default path equal to one of the storage folders is
     * listed once and each position holds a distinct path.
     */
    private static void add(List<String> paths, String path) {
        if (!paths.contains(path)) {
            paths.add(path);
        }
    }
}
