/*
 * Lets the user choose which installed apps, plus calls and SMS, have their notifications
 * mirrored, with a search filter and a menu to close all or restore defaults. State lives in the
 * SPUtils store: a close-all flag, a semicolon-joined string of closed package names kept in step
 * with closeList, and separate SMS and call mirror flags. loadData builds the visible list on a
 * background thread and hands it to mHandler, which swaps it into mAppList and refreshes the
 * adapter. The adapter reads closeList and the flags to tick each row, and changeCheck flips them
 * when a checkbox is clicked.
 */
package com.gardavex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavex.data.StatisticAction;
import com.gardavex.utils.NdAnalyticsHelper;
import com.gardavex.utils.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotifiationAppSettingActivity extends BaseActivity {
	/**
	 * Installed applications, fetched once by whichever of loadCloseList or loadData needs them
	 * first and reused after that.
	 */
	private List<ApplicationInfo> mAllAppList;
	private AppSettingDetailAdapter mAppSettingDetailAdapter;
	private List<AppInfo> mAppList = new ArrayList<AppInfo>();
	/**
	 * Scratch list that a load fills before it is sent to mHandler.
	 */
	private List<AppInfo> mTmpAppList = new ArrayList<AppInfo>();
	/**
	 * Latest search text, set on each text change before a new load starts.
	 */
	private String filter = "";


	private ImageButton mShowSearch;
	private ImageButton mShowMenu;
	EditText tvAppSeettingEdit;
	Button tvAppSeettingSearch;
	EditText search_view;
	TextView actionbar_home_title;

	/**
	 * Package names whose notifications are off, kept equal to the semicolon-joined string in
	 * SPUtils.
	 */
	private List<String> closeList;
	/**
	 * Positions in mAllAppList of the phone and SMS packages, or -1 when they were not found; they
	 * only decide which icon those two entries get.
	 */
	private int phoneIndex = -1;
	private int smsIndex = -1;

	/**
	 * Runs the loads one at a time, in the order they were asked for, so they never share their
	 * lists or nameMaps.
	 */
	private final ExecutorService mLoader = Executors.newSingleThreadExecutor();

	/**
	 * Created on the main thread, so this runs there. mAppList, which backs the adapter, is only
	 * replaced here, from the list a load finished building and sent with its message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Clearing and refilling keeps the same list object that the adapter reads from.
			mAppList.clear();
			mAppList.addAll((List<AppInfo>) msg.obj);
			mAppSettingDetailAdapter.notifyDataSetChanged();
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appsetting);
		// nameMaps must exist before the first loadData call, which happens at the end of
		// onCreate.
		nameMaps = new HashMap<String, String>();
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(false);
			actionBar.setTitle("");
			actionBar.setIcon(R.drawable.empty);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.actionbar_style, null);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
		}
		actionbar_home_title = (TextView) findViewById(R.id.actionbar_home_title);
		actionbar_home_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mShowSearch = (ImageButton) findViewById(R.id.actionbar_home_showsearch);
		mShowSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowSearch.setVisibility(View.INVISIBLE);
				search_view.setVisibility(View.VISIBLE);
				search_view.setFocusable(true);
				search_view.requestFocus();
				search_view.setSelection(0);
				// 显示软键盘
				InputMethodManager imm = (InputMethodManager) search_view
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);

				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		mShowMenu = (ImageButton) findViewById(R.id.actionbar_home_showmenu);
		mShowMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenu(v, getString(R.string.allunselect),
						getString(R.string.setdefault), new MenuSelectLister() {

							@Override
							public void select(int selectId) {
								// The popup is dismissed first; selectId 0 is the first option
								// (unselect all) and 1 is the second (set default).
								popupWindow.dismiss();
								SPUtils sp = PushApplication.getInstance()
										.getSpUtil();
								if (selectId == 0) {
									
									NdAnalyticsHelper.onEvent(
											NotifiationAppSettingActivity.this,
											StatisticAction.SettingCloseAll
													.value(),
											getString(R.string.statistic_settingcloseall));
									// Close all sets the flag, turns both mirrors off and reloads
									// closeList so it holds every installed package; invalidating
									// redraws all rows with unchecked boxes.
									sp.closeAllAppNotification(true);
									sp.setSms_mirror(false);
									sp.setCall_mirror(false);
									loadCloseList();
									mAppSettingDetailAdapter
											.notifyDataSetInvalidated();
								} else if (selectId == 1) {
									
									NdAnalyticsHelper.onEvent(
											NotifiationAppSettingActivity.this,
											StatisticAction.SettingRestore
													.value(),
											getString(R.string.statistic_settingrestore));
									// restore
									sp.closeAllAppNotification(false);
									// Restore clears the flag and the stored list, turns both
									// mirrors back on and empties closeList, so every row draws as
									// checked.
									sp.setCloseAppNotification("");
									mAppSettingDetailAdapter
											.notifyDataSetInvalidated();
									sp.setSms_mirror(true);
									sp.setCall_mirror(true);
									closeList.clear();
								}
							}
						});
			}
		});

		search_view = (EditText) findViewById(R.id.search_view);
		search_view.setVisibility(View.INVISIBLE);
		search_view.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// mAppList is emptied now, so the list shows nothing until the background load
				// posts its result to mHandler.
				filter = s.toString();
				mAppList.clear();
				loadData(filter);
				mAppSettingDetailAdapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		ListView lv = (ListView) findViewById(R.id.tvAppSeettingList);

		mAppSettingDetailAdapter = new AppSettingDetailAdapter(this);
		lv.setAdapter(mAppSettingDetailAdapter);
		// Looks up the platform's own action bar title by id; when that view exists, tapping it
		// also closes the screen.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		TextView tvTitle = (TextView) findViewById(titleId);
		if (tvTitle != null) {
			tvTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// closeList must exist before loadCloseList fills it; loadData with an empty filter then
		// starts the first full load.
		closeList = new ArrayList<String>();
		loadCloseList();
		loadData("");
	}

	@Override
	public void finish() {
		// While the search field is showing, the first finish only hides it and clears its text,
		// which reloads the full list through the text watcher; the next call really finishes.
		if (search_view.getVisibility() == View.VISIBLE) {
			search_view.setVisibility(View.INVISIBLE);
			search_view.setText("");
			mShowSearch.setVisibility(View.VISIBLE);
		} else {
			super.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loader from taking new loads once the activity is gone.
		mLoader.shutdown();
	}

	private void loadCloseList() {
		if (mAllAppList == null)
			mAllAppList = getPackageManager().getInstalledApplications(0);

		closeList.clear();
		SPUtils sp = PushApplication.getInstance().getSpUtil();
		// In close-all mode every installed package is written out, so apps a, b and c give
		// "a;b;c" and closeList [a, b, c].
		if (sp.isCloseAllAppNotification()) {
			StringBuffer closeInfo = new StringBuffer();
			for (int i = 0; i < mAllAppList.size(); i++) {
				if (i != 0) {
					closeInfo.append(";");
				}
				closeInfo.append(mAllAppList.get(i).packageName);
				closeList.add(mAllAppList.get(i).packageName);
				
			}
			
			
			sp.setCloseAppNotification(closeInfo.toString());
		} else {
			// Otherwise closeList is rebuilt from the stored string, so "a;c" gives [a, c].
			String[] packnames = sp.getCloseAppNotification().split(";");
			for (int i = 0; i < packnames.length; i++) {
				closeList.add(packnames[i]);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private HashMap<String, String> nameMaps;
	private String mFilter;

	/**
	 * Rebuilds the list on the loader thread and posts the result to mHandler. Skips this app's
	 * own package. Labels are cached in nameMaps by package name. The filter is a case-sensitive
	 * substring of the label, and an empty filter keeps every app.
	 */
	protected void loadData(final String filter) {
		// The task reads mFilter when it runs, not when it is queued, so a queued load uses the
		// most recently set filter.
		mFilter = filter;
		mLoader.execute(new Runnable() {
			public void run() {
				if (mAllAppList == null)
					mAllAppList = getPackageManager()
							.getInstalledApplications(0);

				mTmpAppList = new ArrayList<AppInfo>();
				for (int i = 0; i < mAllAppList.size(); i++) {

					String packname = mAllAppList.get(i).packageName;
					// Labels are loaded from PackageManager only on a package's first pass and
					// reused from nameMaps on later searches.
					String mapLabelname = nameMaps.get(packname);
					if (mapLabelname == null) {
						mapLabelname = mAllAppList.get(i).loadLabel(
								getPackageManager()).toString();
						nameMaps.put(packname, mapLabelname);
					}
					// The label is cached before the app's own package is skipped.
					if (packname.equals(getPackageName())) {
						continue;
					}
					// The phone and SMS packages never appear as ordinary rows; only their
					// positions are kept so the fixed entries below can borrow their icons.
					if (packname.equals("com.android.phone")) {

						phoneIndex = i;
					} else if (packname.equals("com.android.sms")) {

						smsIndex = i;
					} else {
						// The match is case-sensitive, so the filter "Ma" keeps the label "Maps"
						// but not "maps".
						if (mFilter.equals("") || mapLabelname.contains(mFilter)) {
							AppInfo info = new AppInfo();
							info.packName = packname;
							info.packLabel = mapLabelname;
							info.item = mAllAppList.get(i);

							mTmpAppList.add(info);
						}
					}
				}

				// Orders entries by label with String.compareTo; the right-hand label is loaded
				// from PackageManager rather than taken from packLabel.
				Collections.sort(mTmpAppList, new Comparator<AppInfo>() {

					@Override
					public int compare(AppInfo lhs, AppInfo rhs) {
						return lhs.packLabel.compareTo(rhs.item.loadLabel(
								getPackageManager()).toString());
					}
				});

				// The phone entry uses a label from resources, and its icon comes from the
				// installed package when one was found or from a bundled drawable otherwise.
				AppInfo phoneinfo = new AppInfo();
				phoneinfo.packName = "com.android.phone";
				phoneinfo.packLabel = getString(R.string.phone);
				if (phoneIndex == -1) {
					phoneinfo.icon = getResources().getDrawable(
							R.drawable.phoneicon);
				} else {
					phoneinfo.icon = mAllAppList.get(phoneIndex).loadIcon(
							getPackageManager());
				}
				// The entry is added when the filter is empty or its label contains the filter.
				if (!mFilter.equals("") && phoneinfo.packLabel.contains(mFilter)) {
					mTmpAppList.add(0, phoneinfo);
				} else if (mFilter.equals("")) {
					mTmpAppList.add(0, phoneinfo);
				}
				AppInfo smsinfo = new AppInfo();
				smsinfo.packName = "com.android.sms";
				smsinfo.packLabel = getString(R.string.sms);
				if (smsIndex == -1) {
					smsinfo.icon = getResources().getDrawable(
							R.drawable.smsicon);
				} else {
					smsinfo.icon = mAllAppList.get(smsIndex).loadIcon(
							getPackageManager());
				}
				// SMS is inserted at the head after phone, so an unfiltered list reads SMS, phone,
				// then the sorted apps.
				if (!mFilter.equals("") && smsinfo.packLabel.contains(mFilter)) {
					mTmpAppList.add(0, smsinfo);
				} else if (mFilter.equals("")) {
					mTmpAppList.add(0, smsinfo);
				}

				// The finished list travels to the main thread as the message object.
				mHandler.obtainMessage(0, mTmpAppList).sendToTarget();

			};
		});
	}

	/**
	 * Any toggle ends close-all mode. SMS and phone flip their own mirror flags; any other package
	 * is added to or removed from closeList, which is then saved. For example, closeList [a, b]
	 * and a click on b save "a".
	 */
	private void changeCheck(String packname) {

		SPUtils sp = PushApplication.getInstance().getSpUtil();
		sp.closeAllAppNotification(false);
		if (packname.equals("com.android.sms")) {

			sp.setSms_mirror(!sp.getSms_mirror());

		} else if (packname.equals("com.android.phone")) {

			sp.setCall_mirror(!sp.getCall_mirror());
		} else {
			if (closeList.contains(packname)) {
				closeList.remove(packname);
			} else {
				closeList.add(packname);
			}
			StringBuffer closeInfo = new StringBuffer();
			for (int i = 0; i < closeList.size(); i++) {
				if (i != 0) {
					closeInfo.append(";");
				}
				closeInfo.append(closeList.get(i));
			}
			sp.setCloseAppNotification(closeInfo.toString());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The set-default and unselect-all ids are left alone here. Home and title close the
		// screen, and search reveals the search field.
		if (item.getItemId() != R.id.action_setdeflault
				&& item.getItemId() != R.id.action_unselectall) {
			if (item.getItemId() == android.R.id.home) {
				finish();
			} else if (item.getItemId() == android.R.id.title) {
				finish();
			} else if (item.getItemId() == R.id.action_search) {

				search_view.setVisibility(View.VISIBLE);
				search_view.setFocusable(true);
				search_view.requestFocus();
				search_view.setSelection(0);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * One list row. Only the phone and SMS entries set icon, and only entries built from installed
	 * apps set item.
	 */
	class AppInfo {
		public String packName = "";
		public String packLabel = "";
		public Drawable icon = null;
		ApplicationInfo item;
	}

	class AppSettingDetailAdapter extends BaseAdapter {
		private Context mContext;

		public AppSettingDetailAdapter(Context context) {
			mContext = context;

		}

		public String getPackName(int index) {
			AppInfo item = mAppList.get(index);
			return item.packName;
		}

		public String getPackLabel(int index) {
			AppInfo item = mAppList.get(index);
			return item.packLabel;
		}

		/**
		 * Uses the preset icon when there is one and otherwise loads it from the installed app.
		 */
		public Drawable getIcon(int index) {
			AppInfo item = mAppList.get(index);
			if (item.icon != null)
				return item.icon;

			return item.item.loadIcon(getPackageManager());
		}

		@Override
		public int getCount() {
			return mAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			AppInfo info = mAppList.get(position);

			String packLabel = getPackLabel(position);
			if (convertView == null) {
				convertView = View.inflate(mContext.getApplicationContext(),
						R.layout.activity_appdetailitem, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.iv_img.setImageDrawable(getIcon(position));
			holder.tv_name.setText(packLabel);

			SPUtils sp = PushApplication.getInstance().getSpUtil();
			// In close-all mode every box is unchecked. Otherwise SMS and phone follow their
			// mirror flags, and any other app is checked unless its package is in closeList.
			boolean closeAll = sp.isCloseAllAppNotification();
			if (closeAll) {
				holder.cb_choose.setChecked(false);
				// 取消通知
			} else {
				String packname = getPackName(position);
				if (packname.equals("com.android.sms")) {
					holder.cb_choose.setChecked(sp.getSms_mirror());
				} else if (packname.equals("com.android.phone")) {
					holder.cb_choose.setChecked(sp.getCall_mirror());
				} else {
					if (closeList.contains(getPackName(position))) {
						holder.cb_choose.setChecked(false);
					} else {
						holder.cb_choose.setChecked(true);
					}
				}
			}

			// The clicked position is looked up again when the box is clicked, and changeCheck
			// only updates the stored state; the checkbox toggles its own tick.
			holder.cb_choose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String packname = getPackName(position);
					changeCheck(packname);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView iv_img;
			TextView tv_name;
			CheckBox cb_choose;

			/**
			 * Finds the icon, name and checkbox once and tags the row with this holder so recycled
			 * rows can reuse it.
			 */
			public ViewHolder(View view) {
				iv_img = (ImageView) view.findViewById(R.id.app_icon);
				tv_name = (TextView) view.findViewById(R.id.app_name);
				cb_choose = (CheckBox) view.findViewById(R.id.app_choose);
				view.setTag(this);
			}
		}
	}

}
