/*
 * Shared base for the app's activities. Each instance registers with the application's activity
 * manager on create and deregisters on destroy. Subclasses get helpers to check network and login
 * state, to show confirm, tappable-text and edit dialogs built from custom layouts, and to show a
 * two-item popup menu. Each dialog helper inflates its layout, wires the buttons to a
 * caller-supplied listener and shows the dialog at once, so results arrive only through those
 * callbacks. The popup menu reuses one PopupWindow kept in fields across calls, and dip2px
 * converts its dp offsets to pixels.
 */
package com.gardavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardavex.utils.NetworkUtils;
import com.gardavex.utils.SPUtils;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with popActivity in onDestroy; dropping either call leaves the manager's record
		// out of step with the activity's lifecycle.
		PushApplication.getInstance().getActivityManager().pushActivity(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		PushApplication.getInstance().getActivityManager().popActivity(this);
	}

	// 检查网络情况
	protected Boolean checkNetwork() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			return true;
		} else {
			openWirelessSet();
			return false;
		}
	}

	// 打开网络设置界面
	public void openWirelessSet() {
		// The positive button closes the prompt and opens the system Wi-Fi settings screen; the
		// negative button only closes it.
		AlertDialog.Builder dialogBuilder = new  AlertDialog.Builder(this);
		dialogBuilder.setTitle("网络设置").setMessage("检查网络")
				.setPositiveButton("网络设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
						Intent intent = new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		dialogBuilder.show();
	}

	// 检查登陆状态并跳转到登陆界面
	protected Boolean checkLogin() {
		SPUtils sp = PushApplication.getInstance().getSpUtil();
		if (sp.getLogined()) {
			return true;
		} else {
			Intent it = new Intent(this, LoginActivity.class);
			startActivityForResult(it, 1);
			return false;
		}
	}

	/**
	 * ok is called by the confirm button; cancel is called by the cancel button and by any other
	 * cancellation.
	 */
	public interface DialogLister {
		public void ok();

		public void cancel();
	}

	// 显示提示框
	public void showDialog(String title, String context,final DialogLister mDialogLister) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View textEntryView = inflater.inflate(R.layout.alert_dialog, null);
		final AlertDialog dlg = new AlertDialog.Builder(this).setView(textEntryView).create();
		

		// This covers the back key and touches outside the dialog. The buttons use dismiss, which
		// does not fire this listener, so each close reports exactly one of ok or cancel.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				mDialogLister.cancel();

			}
		});
		// 设置标题
		TextView txtViewAlterDialogTitle = (TextView) textEntryView.findViewById(R.id.txtViewAlterDialogTitle);
		txtViewAlterDialogTitle.setText(title);
		// 设置内容
		TextView txtViewAlterContent = (TextView) textEntryView.findViewById(R.id.txtViewAlterContent);
		txtViewAlterContent.setText(context);
		// 确定按钮
		Button btnAlertConfirm = (Button) textEntryView.findViewById(R.id.btnAlertConfirm);
		btnAlertConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogLister.ok();
				dlg.dismiss();

			}
		});
		// 取消按钮
		Button btnAlertCancel = (Button) textEntryView.findViewById(R.id.btnAlertCancel);
		btnAlertCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogLister.cancel();
				dlg.dismiss();

			}
		});
		dlg.show();
		
		
		
	}
	
	/**
	 * Like DialogLister, plus change, which receives the content TextView when it is tapped so the
	 * caller can alter it while the dialog stays open.
	 */
	public  interface DialogExLister {
		public void ok();
		public void change(TextView txtViewChangeToPc);
		public void cancel();
	}
	
	/**
	 * Same flow as showDialog, but with the alert_senddialog layout and a tappable content line.
	 * Tapping that line calls change and leaves the dialog open.
	 */
	public void showDialogEx(String title, String context,final DialogExLister mDialogLister) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View textEntryView = inflater.inflate(R.layout.alert_senddialog, null);
		final AlertDialog dlg = new AlertDialog.Builder(this).setView(textEntryView).create();
		
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				mDialogLister.cancel();
			}
		});
		// 设置标题
		TextView txtViewAlterDialogTitle = (TextView) textEntryView.findViewById(R.id.txtViewAlterDialogTitle);
		txtViewAlterDialogTitle.setText(title);
		// 设置内容
		final TextView txtViewAlterContent = (TextView) textEntryView.findViewById(R.id.txtViewAlterContent);
		txtViewAlterContent.setText(context);
		txtViewAlterContent.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			mDialogLister.change(txtViewAlterContent);
			}
		});

		// 确定按钮
		final Button btnAlertConfirm = (Button) textEntryView.findViewById(R.id.btnAlertConfirm);
		btnAlertConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogLister.ok();
				dlg.dismiss();

			}
		});
		// 取消按钮
		Button btnAlertCancel = (Button) textEntryView.findViewById(R.id.btnAlertCancel);
		btnAlertCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogLister.cancel();
				dlg.dismiss();

			}
		});
		dlg.show();
		
		
		
	}

	public interface DialogWithEditLister {
		public void ok(String info);

		public void cancel();
	}

	// 显示带编辑框的提示框
	protected void showDialogWithEdit(String title, String info,final DialogWithEditLister mDialogLister) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View textEntryView = inflater.inflate(R.layout.alert_dialogedit, null);
		final AlertDialog dlg = new AlertDialog.Builder(this).setView(textEntryView).create();

		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				mDialogLister.cancel();

			}
		});
		// 设置标题
		TextView txtViewAlterDialogTitle = (TextView) textEntryView.findViewById(R.id.txtViewAlterDialogTitle);
		txtViewAlterDialogTitle.setText(title);
		// 设置内容
		final EditText txtViewAlterContent = (EditText) textEntryView.findViewById(R.id.txtViewAlterContent);
		txtViewAlterContent.setText(info);
		txtViewAlterContent.setSelection(info.length());
		// Each time the field gains focus, the dialog window is asked to show the soft keyboard
		// and keep it visible.
		txtViewAlterContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		    	if(hasFocus)
		            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    }
		});

		// 确定按钮
		Button btnAlertConfirm = (Button) textEntryView.findViewById(R.id.btnAlertConfirm);
		btnAlertConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read on click, before dismiss, so it holds the final edit, possibly
				// empty.
				mDialogLister.ok(txtViewAlterContent.getText().toString());
				dlg.dismiss();

			}
		});
		// 取消按钮
		Button btnAlertCancel = (Button) textEntryView.findViewById(R.id.btnAlertCancel);
		btnAlertCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogLister.cancel();
				dlg.dismiss();

			}
		});
		dlg.show();

	}

	/**
	 * select receives 0 for the first menu item and 1 for the second.
	 */
	public interface MenuSelectLister {
		public void select(int id);
	}

	/**
	 * Created on the first popMenu call and reused afterwards. popupContentView is the inflated
	 * layout it shows, and its item views are re-bound on every call.
	 */
	protected PopupWindow popupWindow;
	private View popupContentView;

	// 显示菜单
	protected void popMenu(View parent,String firstMenu,String secondMenu, final MenuSelectLister lister) {

		if (popupWindow == null) {
			popupContentView = LayoutInflater.from(this).inflate(R.layout.popuwindow1, null);

			popupWindow = new PopupWindow(popupContentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// A fully transparent background drawable, together with outside-touchable and focusable,
		// lets a touch outside the popup or the back key dismiss it.
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		// Anchored in the window of the parent view's parent at the top-right corner, 10 dp in
		// from the right and 80 dp down. At density 2.0 that is 20 px and 160 px.
		popupWindow.showAtLocation((View) parent.getParent(), Gravity.RIGHT | Gravity.TOP, dip2px(this, 10),
				dip2px(this, 80));
		popupWindow.update();
		// Texts and listeners are set after showing. The listeners are replaced on each call, so
		// only the latest lister receives selections.
		TextView first=(TextView) popupContentView.findViewById(R.id.firstmenu);
		first.setText(firstMenu);
		TextView second=(TextView) popupContentView.findViewById(R.id.sencondmenu);
		second.setText(secondMenu);		
		first.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if (lister != null) {
					lister.select(0);
				}
			}
		});
		second.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if (lister != null) {
					lister.select(1);
				}
			}
		});

	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 3 dp at density
	 * 1.5 gives 4.5 + 0.5 = 5.0, so 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
