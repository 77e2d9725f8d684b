/*
 * Lets the user choose an app to play a video: the "path" and "type" extras feed a chooser dialog
 * whose callback builds a view intent with MIME type "video/" plus the type. Choosing an app pins
 * the intent to it, starts it and finishes this activity; the dialog can also finish it by sending
 * message 1 to finishHandler.
 */
package com.welvavan.ui.game;

import com.welvavan.bbs.R;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.dialog.AppChooserDialog;

public class PlayVideoActivity extends HTBaseActivity 
{
	private String path;     //实际地址
	private String type;	//视频类型
	
	/**
	 * Message 1 finishes the activity; any other message is ignored.
	 */
	private Handler finishHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 1:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_blank);
		this.path = getIntent().getStringExtra("path");
		this.type = getIntent().getStringExtra("type");
		
		setTitleText("选择程序");
		headerLeftView.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.GONE);
		
		// The dialog is not kept in a field; it reaches this activity only through the callback
		// and finishHandler.
		new AppChooserDialog(this, new VideoChooserCallback(path), finishHandler);
	}
	
	//视频播放程序选择
	private class VideoChooserCallback implements AppChooserDialog.Callback 
	{
		private Context mContext = null;
		private String videoPath = null;
		private Intent mIntent = null;
		
		public VideoChooserCallback(String path)
		{
			this.videoPath = path;
		}
		
		@Override
		public Intent buildIntent(Context ctx) 
		{
			// The intent is built once and cached, and onAppSelected uses mIntent and mContext, so
			// this must run first; type "mp4" gives MIME type "video/mp4".
			if(mIntent != null)
			{
				return mIntent;
			}
			
			mContext = ctx;
			mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.setDataAndType(Uri.parse(videoPath), "video/" + type);
			mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			
			return mIntent;
		}

		@Override
		public void onAppSelected(AppChooserDialog.AppInfo info) 
		{
			// The intent is pinned to the chosen app, keeping the type from the "type" extra.
			mIntent.setComponent(new ComponentName(info.packageName, info.activityName));
			
			mContext.startActivity(mIntent);
			// This finishes the enclosing PlayVideoActivity, not the dialog.
			finish();
		}

		@Override
		public boolean shouldSkip(PackageInfo info) 
		{
			// No installed package is filtered out of the chooser.
			return false;
		}

		@Override
		public boolean shouldShow(String pakName) 
		{
			return true;
		}

		@Override
		public void onCancel() 
		{
			
		}
		
	}

}
