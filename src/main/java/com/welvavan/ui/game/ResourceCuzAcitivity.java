package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.db.ResDbManager;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Game detail, in its plain form: the game named by the GAME_ID extra. A game the download
 * records know shows its title, size and description and can be downloaded or opened from here.
 */
public class ResourceCuzAcitivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_info);
        setTitleText("游戏详情");

        long appId = getIntent().getLongExtra("GAME_ID", 0);
        fromNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);

        TextView text = (TextView) findViewById(R.id.plain_text);
        ResDbInfo record = ResDbManager.getInstance().queryByAppId(appId);
        final GameInfo game = record == null ? null : ResDbInfo.getInfo(record);
        if (game == null) {
            text.setText("游戏 ID：" + appId);
            return;
        }
        text.setText(game.getAppTitle() + "\n" + game.appsize + "MB\n\n"
                + (game.appdesc == null ? "" : game.appdesc));
        Button action = (Button) findViewById(R.id.plain_action);
        action.setVisibility(View.VISIBLE);
        action.setText(R.string.download);
        final GameDownloader downloader = new GameDownloader(this);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.startDownload(game);
            }
        });
    }
}
