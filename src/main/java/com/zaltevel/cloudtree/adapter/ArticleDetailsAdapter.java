/*
 * Shows an article and its comments in one list. Row 0 holds a WebView that loads the first item's
 * Url, and every later row shows one comment with its avatar, nickname, time, text and a nested
 * list of replies. Rows are recycled through a ViewHolder kept as the row's tag, so each branch of
 * getView resets any visibility that another position may have changed. One click listener passed
 * in handles all taps; it tells rows apart by the tags set on the reply text and the avatar.
 * addData replaces the contents of the shared list and redraws.
 */
package com.zaltevel.cloudtree.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.utils.FileUtils;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.view.JustifyTextView;
import com.zaltevel.cloudtree.view.MyListView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/*
 * 文章详情
 */
public class ArticleDetailsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mcontext;
	private List<IndexBean.Comment> mList;
	/**
	 * Held by the adapter but never read in getView.
	 */
	private List<IndexBean.ReplyComment> replyList = new ArrayList<IndexBean.ReplyComment>();
	private View.OnClickListener mOncliClickListener;
	private String Member_id;
	/**
	 * options has the default background as its placeholder and is used for local-file avatars;
	 * optionsHead has the default head and is used for remote avatars.
	 */
	private DisplayImageOptions options, optionsHead;
	private WebSettings settings;
	/**
	 * Starts true so that the first bind of row 0 always loads the URL; after that, the URL tag on
	 * the WebView decides whether it loads again.
	 */
	private boolean isComplete = true;
	/**
	 * Assigned only inside initWeb.
	 */
	private String errorHtml;

	public ArticleDetailsAdapter(Context context, List<IndexBean.Comment> list, View.OnClickListener OncliClickListener,
			String Member_id) {
		// Keeps the caller's list itself, so addData's in-place edits are also seen by the caller.
		mList = list;
		mcontext = context;
		mOncliClickListener = OncliClickListener;
		this.Member_id = Member_id;
		inflater = (LayoutInflater) this.mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg);
		optionsHead = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
	}

	/**
	 * 刷新列表
	 * 
	 * @param list
	 *            评论列表
	 */
	public void addData(List<IndexBean.Comment> list) {
		// Empties the same list object instead of assigning a new one, so the caller and this
		// adapter keep sharing one reference.
		mList.removeAll(mList);
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the comment, and getItemId below is always
		// 0, so callers must index mList themselves.
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Item 0 is treated as the article, not as a comment, and items from 1 on are comments.
	 * Position 1 also shows the comment-section header.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		LinearLayout lt_no_evaluate;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_article_details, null);

			LinearLayout mlt_Consult_Evaluate = (LinearLayout) convertView.findViewById(R.id.lt_evaluate);
			RoundedImageView img_HeadPic = (RoundedImageView) convertView.findViewById(R.id.img_head_pic);
			View View_Line = convertView.findViewById(R.id.view_line);
			TextView tv_UserNickName = (TextView) convertView.findViewById(R.id.tv_user_nickname);
			TextView tv_Time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_Content = (TextView) convertView.findViewById(R.id.tv_content);

			RelativeLayout rlt_evaluate = (RelativeLayout) convertView.findViewById(R.id.rlt_evaluate);
			// Assigned in both branches because the check on list size at the end of getView uses
			// this local directly.
			lt_no_evaluate = (LinearLayout) convertView.findViewById(R.id.lt_no_evaluate);

			// listview
			MyListView mReplylistView = (MyListView) convertView.findViewById(R.id.lv_reply);
			TextView tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);

			// webView
			WebView webView_content = (WebView) convertView.findViewById(R.id.webView_content);

			holder.webView_content = webView_content;
			holder.lt_Consult_Evaluate = mlt_Consult_Evaluate;
			holder.View_Line = View_Line;
			holder.img_HeadPic = img_HeadPic;
			holder.tv_UserNickName = tv_UserNickName;
			holder.tv_Time = tv_Time;
			holder.tv_Content = tv_Content;
			holder.rltEvaluate = rlt_evaluate;
			holder.ltNoEvaluate = lt_no_evaluate;
			holder.mReplyListView = mReplylistView;
			holder.tvReply = tv_reply;
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the views cached when it was inflated.
			holder = (ViewHolder) convertView.getTag();
			LinearLayout mlt_Consult_Evaluate = holder.lt_Consult_Evaluate;
			LinearLayout notes_Details = holder.notes_Details;
			View View_Line = holder.View_Line;
			TextView tv_Title = holder.tv_Title;

			RoundedImageView img_HeadPic = holder.img_HeadPic;
			TextView tv_UserNickName = holder.tv_UserNickName;
			TextView tv_Time = holder.tv_Time;
			TextView tv_Content = holder.tv_Content;

			RelativeLayout rlt_evaluate = holder.rltEvaluate;
			lt_no_evaluate = holder.ltNoEvaluate;
			MyListView mReplylistView = holder.mReplyListView;
			TextView tv_reply = holder.tvReply;
		}
		// Article row: only the WebView is shown.
		if (position == 0) {
				holder.webView_content.setVisibility(View.VISIBLE);
				holder.webView_content.getSettings().setJavaScriptEnabled(true);
				holder.webView_content.getSettings().setPluginState(WebSettings.PluginState.ON);
				holder.webView_content.getSettings().setAppCacheEnabled(true);
				holder.webView_content.getSettings().setSupportZoom(false);
				holder.webView_content.getSettings().setDomStorageEnabled(true);
				holder.webView_content.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				holder.webView_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
				// The URL is loaded only when this WebView has not already loaded it, so scrolling
				// back does not reload the page, while a recycled view or a new Url in fresh data is
				// loaded.
				String url = mList.get(position).Url;
				if (isComplete || !TextUtils.equals(url, (String) holder.webView_content.getTag(R.id.webView_content))) {
					holder.webView_content.loadUrl(url);
					holder.webView_content.setTag(R.id.webView_content, url);
					isComplete = false;
				}

				// These views are hidden here because a recycled comment row may have left them
				// visible.
				holder.lt_Consult_Evaluate.setVisibility(View.GONE);
				holder.View_Line.setVisibility(View.GONE);
				holder.rltEvaluate.setVisibility(View.GONE);

		} else {

			// The header and divider appear only above the first comment, at position 1. Later
			// comment rows hide them but keep the comment body visible.
			if (position == 1) {
				holder.lt_Consult_Evaluate.setVisibility(View.VISIBLE);
				holder.View_Line.setVisibility(View.VISIBLE);
				holder.rltEvaluate.setVisibility(View.VISIBLE);
			} else {
				holder.lt_Consult_Evaluate.setVisibility(View.GONE);
				holder.View_Line.setVisibility(View.GONE);
				holder.rltEvaluate.setVisibility(View.VISIBLE);
			}
			// Hidden so that a recycled article row does not keep showing the page.
			holder.webView_content.setVisibility(View.GONE);

			holder.tv_Content.setText(mList.get(position).content);
			holder.tv_Time.setText(mList.get(position).add_time);
			holder.tv_UserNickName.setText(mList.get(position).nickname);

			// 回复
			holder.tvReply.setTag(R.id.Parent_Id, mList.get(position).id);
			holder.tvReply.setTag(R.id.Reply_name, mList.get(position).nickname);
			holder.tvReply.setTag(R.id.Reply_type, mList.get(position).type);
			holder.tvReply.setTag(R.id.Position, position);
			holder.tvReply.setOnClickListener(mOncliClickListener);

			if (mList.get(position).type == 3) {
				if (FileUtils.fileIsExists(mList.get(position).avatars)) {
					PickerlImageLoadTool.disPlayImageView("file://"+mList.get(position).avatars,
							holder.img_HeadPic, options);
				} else {
					holder.img_HeadPic.setImageResource(R.drawable.ic_default_head);
				}
			} else {
				PickerlImageLoadTool.disPlayImageView(mList.get(position).avatars, holder.img_HeadPic,
						optionsHead);
			}
			// The avatar's tags carry the ucode and type for the shared listener.
			holder.img_HeadPic.setTag(R.id.avatars_Id, mList.get(position).ucode);
			holder.img_HeadPic.setTag(R.id.avatars_type, mList.get(position).type);
			holder.img_HeadPic.setOnClickListener(mOncliClickListener);

			// The reply list is hidden when comment is null or empty, so a recycled row does not
			// show another comment's replies.
			if (mList.get(position).comment != null) {
				if (mList.get(position).comment.size() > 0) {
					holder.mReplyListView.setVisibility(View.VISIBLE);
					int Size = mList.get(position).comment.size();
					for (int i = 0; i < Size; i++) {
						// Each reply records the index of the row that holds it, for example 2 for
						// replies under the comment at position 2.
						mList.get(position).comment.get(i).parent_position = position;
					}
					// A new ReplyListAdapter is built on every bind of the row.
					holder.mReplyListView.setAdapter(new ReplyListAdapter(mcontext, mList.get(position).comment,
							mOncliClickListener, Member_id));
				} else {
					holder.mReplyListView.setVisibility(View.GONE);
				}

			} else {
				holder.mReplyListView.setVisibility(View.GONE);
			}
		}

		// A size of 1 means only the article item exists and there are no comments. The header and
		// the "no comments" placeholder are then shown under the article.
		if (mList.size() == 1) {
			holder.lt_Consult_Evaluate.setVisibility(View.VISIBLE);
			holder.View_Line.setVisibility(View.VISIBLE);
			lt_no_evaluate.setVisibility(View.VISIBLE);
		} else {
			lt_no_evaluate.setVisibility(View.GONE);
		}

		return convertView;

	}

	/**
	 * Cached child views of one row, kept as the row's tag.
	 */
	final class ViewHolder {
		RoundedImageView imgHead;
		JustifyTextView tv_Brief;
		TextView tv_Hits;
		TextView tv_NoteTime;
		ImageView img_Bg;
		TextView tv_Title;
		TextView tv_Nickname;
		TextView tv_Comments;
		LinearLayout lt_Consult_Evaluate;
		LinearLayout notes_Details;
		View View_Line;
		RoundedImageView img_HeadPic;
		TextView tv_UserNickName;
		TextView tv_Time;
		TextView tv_Content;

		RelativeLayout rltEvaluate;
		LinearLayout ltNoEvaluate;

		MyListView mReplyListView;
		TextView tvReply;

		WebView webView_content;
	}

	/**
	 * Sets up a WebView with JavaScript, DOM storage, a file-backed app cache, single-column
	 * layout, a transparent background and the client classes below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWeb(WebView wv) {
		// 浏览器的初始化操作
		errorHtml = "<html><body><h1></h1></body></html>";
		settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		settings.setUseWideViewPort(true); // 将图片调整到适合webM视图
		settings.setSupportZoom(false); // 不支持缩放
		settings.setDomStorageEnabled(true);// HTML5 web Storage
		// 1024 * 1024 * 8 = 8,388,608 bytes.
		settings.setAppCacheMaxSize(1024 * 1024 * 8); // web应用缓存
		// The cache directory is private to the app and is created by getDir if it is absent.
		String appCachePath = mcontext.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCachePath);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		settings.setBuiltInZoomControls(false);// 不启用内置缩放控件
		settings.setAllowFileAccess(true); // 可以读取文件系统
		settings.setAppCacheEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.requestFocus();
		// Colour 0 is fully transparent. The drawable set next is then made invisible with alpha
		// 0.
		wv.setBackgroundColor(0);
		wv.setBackgroundResource(R.drawable.alphewhiterounded_half_bg);
		wv.getBackground().setAlpha(0);
		wv.setWebViewClient(new webViewClient());
		// Draws the WebView with a software layer instead of hardware acceleration.
		wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});
	}

	/**
	 * Logs URL loads, closes the loading dialog when a page finishes, stops on certificate errors
	 * and replaces error pages with an empty one.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("shouldOverrideUrlLoading：   " + url);

			// The default returns false, so the WebView itself loads the clicked URL.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("onPageFinished:   " + url);
			// Closes the loading dialog when the page has finished loading.
			Validate.closeLoadingDialog();
			super.onPageFinished(view, url);
		}

		/**
		 * 证书错误时取消加载
		 * 
		 * @param view
		 * @param handler
		 * @param error
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Neither proceed is called, so the secure page is not shown.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 加载错误的时候会调到这里
			// 用空白页替代系统的错误网页
			view.loadData("", "text/html", "UTF-8");
		}
	}
}
