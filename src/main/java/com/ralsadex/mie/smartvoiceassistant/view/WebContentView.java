/*
 * Inflates web_content_view, then creates a WebView in code and places it in web_container. The
 * WebView has JavaScript on and a client that shows the progress bar while a page loads. setUrl
 * stores the address and starts loading it. The link text below opens the same address in an
 * external activity. release stops, detaches and destroys the WebView; the view must not be given
 * a URL after that.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.mie.smartvoiceassistant.R;

/**
 * A session card with a web page in it. The page starts loading in setUrl, since the session
 * container does not call add(). Below it, a link opens the page in the browser.
 */
public class WebContentView extends LinearLayout implements ISessionView {

	private WebView mWebView;
	private View mProgressBar;
	private TextView mTextViewViewWeb;
	private String mUrl;

	public WebContentView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		View.inflate(context, R.layout.web_content_view, this);
		mProgressBar = findViewById(R.id.progressBarLoading);
		mTextViewViewWeb = (TextView) findViewById(R.id.textViewViewWeb);
		FrameLayout container = (FrameLayout) findViewById(R.id.web_container);
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only a failed main page hides the progress bar and replaces the link text;
				// failed images or scripts inside the page are ignored.
				if (request.isForMainFrame()) {
					mProgressBar.setVisibility(View.GONE);
					mTextViewViewWeb.setText(R.string.session_web_open_error);
				}
			}
		});
		container.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mTextViewViewWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing before setUrl has given a non-empty address.
				if (mUrl != null && mUrl.length() > 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
					// NEW_TASK is needed because getContext() may not be an Activity, and
					// startActivity from a non-Activity context requires it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						getContext().startActivity(intent);
					} catch (android.content.ActivityNotFoundException e) {
						// With no app to handle the address, the link text shows the same error
						// text as a failed page load.
						mTextViewViewWeb.setText(R.string.session_web_open_error);
					}
				}
			}
		});
	}

	public void setUrl(String url) {
		mUrl = url;
		// The bar is shown right away, before onPageStarted fires.
		mProgressBar.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
	}

	@Override
	public void add() {
	}

	@Override
	public boolean isOnly() {
		return false;
	}

	@Override
	public boolean isTemporary() {
		return false;
	}

	@Override
	public void release() {
		// The null check makes a second release do nothing. Calling setUrl after release would hit
		// the nulled WebView.
		if (mWebView != null) {
			mWebView.stopLoading();
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				// The WebView is detached from its parent before destroy().
				parent.removeView(mWebView);
			}
			mWebView.destroy();
			mWebView = null;
		}
	}
}
