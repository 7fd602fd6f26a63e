/*
 * Hosts three tab pages in one screen: each tab button starts a child activity through the
 * LocalActivityManager and puts its decor view into llMain, replacing the page shown before.
 * onCreate adds the banner ad, finds the tabs and sets their listeners, then passes handler to
 * UpdataUtil.checkUpData; when the update dialog is dismissed it sends message 4, which adds the
 * first search page. isOncreate lets onStart rebuild the search page on every later start.
 * dispatchKeyEvent turns Back into an exit that may first ask about active playback.
 */
package lcdi.edu.cancern.Activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import lcdi.edu.cancern.BSTApplication;
import lcdi.edu.cancern.R;
import lcdi.edu.cancern.Utils.UIUtils;
import lcdi.edu.cancern.Utils.UpdataUtil;

public class MainActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * The three tab buttons, handed to UIUtils.buttonStateChange together with the chosen one on
	 * every tab switch.
	 */
	private List<View> mViewList;
	/**
	 * Created by UIUtils.initButtonState for btnOnline in initView and passed back on each tab
	 * switch.
	 */
	private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
	private Button btnOnline, btnLocal, btnSuggest;
	private LinearLayout llMain;
	private Context context;
	public ProgressDialog pBar;
	BSTApplication application;
	AdView adView;
	LinearLayout linear;

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there.
	 * Code 1 shows the update prompt, 2 calls UpdataUtil.down, 3 shows a toast and 4 adds the
	 * first search page; the update dialog below sends 3 and 4.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				doNewVersionUpdate();
			} else if (msg.what == 2) {
				UpdataUtil.getInstance().down();
			} else if (msg.what == 3) {
				Toast.makeText(MainActivity.this, "Start downloading...",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				addFirstView();
			}
		};
	};

	/**
	 * Yes posts the toast through message 3 and then calls UpdataUtil.downFile; No does nothing
	 * itself.
	 */
	public void doNewVersionUpdate() {
		Dialog dialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle("software updata").setMessage("There is a new updata,go to updata?")
				// 设置内容
				.setPositiveButton("yes",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.sendEmptyMessage(3);
								UpdataUtil.getInstance().downFile();

							}

						})
				.setNegativeButton("no", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();// 创建
		dialog.show();
		// The dismiss listener runs however the dialog closes, including after Yes or No, so
		// message 4 adds the first search page in every case. Setting it after show() still works
		// because it only fires on dismissal.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.sendEmptyMessage(4);
			}
		});
	}

	public void addFirstView() {
		// Registers the page under the id "LastActivity", a different key from the
		// "SearchActivity" that the tab and onStart use, and adds its decor view without layout
		// parameters.
		Intent it = new Intent(MainActivity.this, search.class);
		llMain.addView(getLocalActivityManager().startActivity("LastActivity",
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		application = (BSTApplication) getApplication();
		context = this;
		linear = (LinearLayout) findViewById(R.id.ad);
		// Clears whatever the layout put in the ad container, so it holds only the banner created
		// next.
		linear.removeAllViews();
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		linear.addView(adView);
		adView.loadAd(new AdRequest());
		// initView must run before initEvent, because the listeners are set on the buttons that
		// initView looks up.
		initView();
		initEvent();
		UpdataUtil.getInstance().checkUpData(this, handler);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// On every start after the first, reopen the search page
		if (isOncreate == true) {
			UIUtils.buttonStateChange(mViewList, btnOnline,
					mOnPreDrawListener);
			llMain.removeAllViews();
			Intent it = new Intent(context, search.class);
			llMain.addView(getLocalActivityManager().startActivity(
					"SearchActivity",
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}
		// Set after the check, so the first onStart after onCreate only records the flag; until
		// then the field keeps its default false.
		isOncreate = true;
	}

	boolean isOncreate = false;

	public void initView() {
		btnOnline = (Button) findViewById(R.id.btn_online);
		btnLocal = (Button) findViewById(R.id.btn_local);
		btnSuggest = (Button) findViewById(R.id.btn_suggest);

		llMain = (LinearLayout) findViewById(R.id.content);

		mViewList = new ArrayList<View>();
		mViewList.add(btnOnline);
		mViewList.add(btnLocal);
		mViewList.add(btnSuggest);

		mOnPreDrawListener = UIUtils.initButtonState(btnOnline);
	}

	public void initEvent() {
		btnOnline.setOnClickListener(this);
		btnLocal.setOnClickListener(this);
		btnSuggest.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnOnline) {
			UIUtils.buttonStateChange(mViewList, btnOnline,
					mOnPreDrawListener);
			// Clearing first keeps a single page in the container; otherwise each switch would
			// stack another decor view in the LinearLayout.
			llMain.removeAllViews();
			Intent it = new Intent(context, search.class);
			llMain.addView(getLocalActivityManager().startActivity(
					"SearchActivity",
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		} else if (v == btnLocal) {
			UIUtils.buttonStateChange(mViewList, btnLocal,
					mOnPreDrawListener);
			llMain.removeAllViews();
			Intent it = new Intent(context, Local.class);
			llMain.addView(getLocalActivityManager().startActivity(
					"SeriesActivity",
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		} else if (v == btnSuggest) {
			UIUtils.buttonStateChange(mViewList, btnSuggest,
					mOnPreDrawListener);
			llMain.removeAllViews();
			Intent it = new Intent(context, NewTop.class);
			llMain.addView(getLocalActivityManager().startActivity("NewTop",
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Back on key down is consumed here and never reaches a child activity. Every other event goes
	 * to the current child, or to this screen while there is none.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// While the player engine reports playing, Back offers a three-way choice; otherwise
			// playback is stopped and the screen finishes at once.
			if (BSTApplication.getInstance().getPlayerEngineInterface()
					.isPlaying()) {

				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.suretoexit)
						.setIcon(R.drawable.stat_notify)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										BSTApplication.getInstance()
												.getPlayerEngineInterface()
												.stop();
										finish();
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								})
						.setNeutralButton(R.string.minimize,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Minimize finishes this screen without calling stop, so
										// playback keeps going.
										MainActivity.this.finish();
									}
								}).create();
				alertDialog.show();
			} else {
				BSTApplication.getInstance().getPlayerEngineInterface()
						.stop();
				finish();
			}
			return true;
		} else if (getCurrentActivity() != null) {
			return getCurrentActivity().dispatchKeyEvent(event);
		} else {
			// No page has been started yet, e.g. during the update check.
			return super.dispatchKeyEvent(event);
		}
	}
}
