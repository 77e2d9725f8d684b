/*
 * Shows the comment list for one news item, lets the user post a comment or reply to one, and
 * keeps the list paged. onCreate wires the views and registers callbackHandler with
 * EventNotifyCenter, then asks NewsManager for the first page; results arrive in callbackHandler
 * rather than as return values. commentResult is shared by the load-more listener, the page
 * callback and state saving, and the adapter is refreshed from its list after each successful
 * page. The replying flag and replyTarget are set by a list-item tap and cleared when the keyboard
 * hides, and they decide whether sendComment posts a reply or a top-level comment.
 */
package com.welvavan.ui.area.news;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.other.UserStatus;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.InputMethodUtils;
import com.welvavan.framework.base.widget.KeyboardResizeLayout;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.news.NewsCommentItem;
import com.welvavan.module.news.NewsCommentResult;
import com.welvavan.module.news.NewsManager;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.bbs.UserStateDialog;
import com.welvavan.ui.itemadapter.news.NewsCommentItemAdapter;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.StatusBarUtils;
import com.welvavan.widget.Constants;

public class NewsCommentListActivity extends HTBaseLoadingActivity {

	/**
	 * Used only as the threshold in the page callback that decides between replacing and appending
	 * the list.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * The comment input is cut to this many characters by commentWatcher.
	 */
	private static final int MAX_CONTENT_LENGTH = 100;

	public static final String NEWS_ID_EXTRA = "NEWS_ID";
	private static final String SAVED_RESULT_KEY = "RESOURCE_DATA";

	private Activity activity;
	private View sendButton;
	private KeyboardResizeLayout keyboardLayout;
	private PullToRefreshListView commentList;
	private EditText commentInput;

	private UserStatus userStatus;
	/**
	 * Starts empty so the adapter has a list before the first page arrives; replaced or extended
	 * by the page callback and restored from the saved state.
	 */
	private NewsCommentResult commentResult = new NewsCommentResult();
	private NewsCommentItemAdapter commentAdapter;
	private boolean keyboardShown;
	/**
	 * True only between a tap on another user's comment and the keyboard hiding; while true,
	 * sendComment passes replyTarget's comment id as the parent.
	 */
	private boolean replying = false;
	private LoadMoreHelper loadMoreHelper;

	private long newsId;
	private NewsCommentItem replyTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news_comment);

		sendButton = findViewById(R.id.send_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Logged-out users are sent to login instead of posting.
				if (AccountManager.getInstance().isLogin()) {
					sendComment();
				} else {
					UiHelper.startLogin(NewsCommentListActivity.this);
				}
			}
		});

		keyboardLayout = (KeyboardResizeLayout) findViewById(R.id.root);
		keyboardLayout.setKeyboardListener(new KeyboardResizeLayout.KeyboardListener() {
			@Override
			public void onKeyboardChanged(boolean shown) {
				// Stored so onTouchEvent knows whether a tap should dismiss the keyboard.
				keyboardShown = shown;
				// Hiding the keyboard cancels any reply: the hint goes back to the default and the
				// next send posts a top-level comment with parent id 0.
				if (!keyboardShown) {
					commentInput.clearFocus();
					commentInput.setHint(getResources().getString(R.string.comment_hint1));
					replying = false;
				}
			}
		});

		activity = this;
		EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
		EventTracker.getInstance().trackEvent("enter_news_comment_page");

		// A missing extra gives 0, which is treated as "no news item".
		newsId = getIntent().getLongExtra(NEWS_ID_EXTRA, 0);

		setupTitle();
		initCommentList();

		if (savedInstanceState == null) {
			if (newsId == 0) {
				// Returns before the status bar setup and the user status request below, and no
				// request is made.
				return;
			}
			NewsManager.getInstance().requestCommentList(0, newsId);
			showLoading();
		} else {
			// After recreation the saved result is shown directly and no network request is made.
			commentResult = savedInstanceState.getParcelable(SAVED_RESULT_KEY);
			commentAdapter.setData(commentResult.list, true);
		}

		StatusBarUtils.initStatusBar(this);

		if (AccountManager.getInstance().isLogin()) {
			// The status fetched here is what sendComment checks to block posting.
			ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());
		}
	}

	private void sendComment() {
		// The trim check means whitespace does not count: "  abc  " trims to 3 characters and is
		// rejected.
		String commentContent = commentInput.getText() == null ? "" : commentInput.getText().toString();
		if (commentContent.trim().length() < 5) {
			UiHelper.showErrorToast(this, "内容不能少于5个字符");
		} else if(userStatus != null &&
                (userStatus.state == Constants.UserState.LOCK.Value()
                        || userStatus.state == Constants.UserState.BANNED_SAY.Value()
                        || userStatus.state == Constants.UserState.ACCOUNT_APPEALING.Value())){
            // Locked, muted or appealing accounts may not comment
            UserStateDialog.showUserStateDialog(NewsCommentListActivity.this,userStatus.state, userStatus.msg);

		}else {
			// The button stays disabled until the create callback for this activity's tag
			// re-enables it, so the same text is not sent twice.
			sendButton.setEnabled(false);
			setProgressText("正在提交");
            showProgress(true);
			// The tag passed last is matched in onRecvCommentCreate to pick out this screen's own
			// result.
			NewsManager.getInstance().sendComment(newsId, replying ? replyTarget.commentID : 0, commentContent, "NewsCommentListActivity");
			commentInput.setText("");
			InputMethodUtils.hideSoftInput(this, commentInput);
		}
	}

	private void setupTitle() {
		titleRightButton.setVisibility(View.GONE);
		headerMenuView.setVisibility(View.GONE);
		setTitleText("评论");
	}

	private void initCommentList() {
		commentInput = (EditText) findViewById(R.id.et_comment);
		commentInput.addTextChangedListener(commentWatcher);

		commentList = (PullToRefreshListView) findViewById(R.id.comment_list);
		commentAdapter = new NewsCommentItemAdapter(activity, commentResult.list, false);
		commentList.setAdapter(commentAdapter);

		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsCommentItem item = (NewsCommentItem) parent.getAdapter().getItem(position);
				if (item != null) {
					// Tapping one's own comment does not enter reply mode.
					if (AccountManager.getInstance().getUserid() == item.user.userID) {
						Toast.makeText(activity, "亲，不能回复自己！", Toast.LENGTH_SHORT).show();
						return;
					}
					replyTarget = item;
					replying = true;
					commentInput.setHint("回复：" + item.user.nick);
					commentInput.requestFocus();
					InputMethodUtils.showSoftInput(activity, commentInput);
				}
			}
		});
		commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh always reloads from offset 0, so the page callback replaces the
				// list.
				NewsManager.getInstance().requestCommentList(0, newsId);
			}
		});

        loadMoreHelper = new LoadMoreHelper(commentList.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The next page starts at the start value kept from the last response.
                int start = commentResult == null ? 0 : commentResult.start;
                NewsManager.getInstance().requestCommentList(start, newsId);
            }

            @Override
            public boolean hasMore() {
                // With no result, loading is ended and paging stops.
                if (commentResult == null) {
					loadMoreHelper.onLoadComplete();
                    return false;
                }
                return commentResult.more > 0;
            }
        });
        commentList.setOnScrollListener(loadMoreHelper);
	}

	private CallbackHandler callbackHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 1026)
		public void onRecvNewsCommentList(boolean succeed, NewsCommentResult result) {
			// The pull-to-refresh indicator is cleared on both success and failure.
			commentList.onRefreshComplete();

			if (succeed && commentAdapter != null) {
				loadMoreHelper.onLoadComplete();

				// The first successful load switches from the loading view to the list.
				if (commentAdapter.getCount() == 0) {
					showContent();
				}

				// Later pages are appended, the first page replaces the list
				if (result.start > PAGE_SIZE) {
					// Example: a response with start 40 is above 20, so its items are appended and
					// start and more are updated in place; a response with start 20 or less
					// replaces commentResult.
					commentResult.start = result.start;
					commentResult.more = result.more;
					commentResult.list.addAll(result.list);
				} else {
					commentResult = result;
				}
				commentAdapter.setData(commentResult.list, true);
			} else {
				loadMoreHelper.onLoadFailed();
				// An empty list shows the failed-load view; with data already shown, only a toast
				// appears.
				if (commentAdapter.getCount() == 0) {
					showLoadFailed();
				} else {
					UiHelper.showErrorToast(activity, getResources().getString(R.string.loading_failed_please_retry));
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 1027)
		public void onRecvCommentCreate(boolean succeed, String desc, String userTag) {
			// Other screens send comments through the same manager, so results whose tag differs
			// are ignored.
			if (userTag.equals("NewsCommentListActivity")) {
				sendButton.setEnabled(true);
                showProgress(false);

				if (succeed) {
					// Starts the list's refresh, which goes through the refresh listener and
					// reloads from offset 0 so the new comment appears.
					commentList.setRefreshing();
					UiHelper.showSuccessToast(NewsCommentListActivity.this, desc);
					EventTracker.getInstance().trackEvent("click_news_detail_send_comment_success");
				} else {
					UiHelper.showErrorToast(NewsCommentListActivity.this, "评论失败！");
					EventTracker.getInstance().trackEvent("click_news_detail_send_comment_failed");
				}
			}
		}

        @EventNotifyCenter.MessageHandler(message = 1798)
        public void onRecvUserInfo(long userId, boolean isSuc, UserStatus userStatus){
			// The status is cached whatever userId and isSuc hold; a null status lets sendComment
			// skip the state check.
			NewsCommentListActivity.this.userStatus = userStatus;
        }

		@EventNotifyCenter.MessageHandler(message = 545)
		public void onLogin() {
			// onCreate only fetches the status when already logged in, so it is fetched again
			// after a later login.
			ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the loaded pages so onCreate can restore them without a new request.
		outState.putParcelable(SAVED_RESULT_KEY, commentResult);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so events stop reaching a destroyed activity.
		EventNotifyCenter.remove(callbackHandler);
		if (commentInput != null) {
			commentInput.removeTextChangedListener(commentWatcher);
		}
	}

	private TextWatcher commentWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			String temp = arg0.toString();
			// Example: pasting 105 characters keeps the first 100 and puts the cursor at the end;
			// the setText call runs this again, but 100 is not above the limit, so it does not
			// loop.
			if (temp.length() > MAX_CONTENT_LENGTH) {
				commentInput.setText(temp.substring(0, MAX_CONTENT_LENGTH));
				commentInput.setSelection(MAX_CONTENT_LENGTH);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the keyboard is up, a touch-down outside the views hides it and is consumed.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && keyboardShown) {
			commentInput.clearFocus();
			InputMethodUtils.hideSoftInput(this, commentInput);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
