package com.welvavan.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.gson.Gson;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.UpdateUtils;

/**
 * Offers the user a newer version: update (downloads the installer and hands it to the system's
 * installer), ignore this version,
 * or later. Ignoring stores the version code under "ignore_current_version", which the home
 * screen checks before offering the same version again.
 */
public class VersionDialog extends DialogFragment {

    private static final String VERSION_KEY = "version";

    /**
     * With a null info the dialog shows the latest version VersionManager knows of.
     */
    public static VersionDialog newInstance(VersionInfo info) {
        VersionDialog dialog = new VersionDialog();
        Bundle args = new Bundle();
        if (info != null) {
            args.putString(VERSION_KEY, new Gson().toJson(info));
        }
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String json = getArguments().getString(VERSION_KEY);
        final VersionInfo info = json != null ? new Gson().fromJson(json, VersionInfo.class)
                : VersionManager.getInstance().getLatestVersion();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (info == null) {
            return builder.setMessage("当前已是最新版本").setPositiveButton("确定", null).create();
        }
        return builder.setTitle("发现新版本 " + (info.versionname == null ? "" : info.versionname))
                .setMessage(info.message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateUtils.downloadApk(getActivity(), info);
                    }
                })
                .setNeutralButton("忽略此版本", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSettings.getInstance().putLong("ignore_current_version", info.versioncode);
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
    }
}
