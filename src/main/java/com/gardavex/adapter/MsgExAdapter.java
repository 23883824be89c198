/*
 * Feeds an ExpandableListView with one group row per message in dataList and child rows for the
 * message's files. getGroupView inflates or recycles a row and hands its GroupViewHolder to
 * getConvertView. That method turns the message status into flags that pick icons, button
 * visibility, progress text and line limits, then wires the buttons to share, forward and restart.
 * In selection mode (type 1) the chosen message ids live in mSelect, which setType clears. restart
 * picks between re-pushing text, re-running an upload task and re-running a download task
 * according to the failed or pending status.
 */
package com.gardavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavex.ForwardActivity;
import com.gardavex.R;
import com.gardavex.data.DeviceType;
import com.gardavex.data.FileType;
import com.gardavex.data.MsgData;
import com.gardavex.data.MsgFileInfo;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.data.StatisticAction;
import com.gardavex.manager.MDServiceManager;
import com.gardavex.manager.MsgDataManager;
import com.gardavex.net.PushMsgAsyncTask;
import com.gardavex.utils.AsyncBitmapLoader;
import com.gardavex.utils.FileUtils;
import com.gardavex.utils.L;
import com.gardavex.utils.MIMEUtils;
import com.gardavex.utils.NdAnalyticsHelper;
import com.gardavex.utils.TimeUtils;
import com.gardavex.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint("ResourceAsColor")
public class MsgExAdapter extends BaseExpandableListAdapter {
	private final String tag = "MsgExAdapter";
	private Context mContext;
	private AsyncBitmapLoader asyncLoader;
	OnSelectDeleteItem mOnSelectDeleteItem;
	OnCilickChildItem mOnCilickChildItem;
	private ArrayList<MsgData> dataList;
	private int type;
	private List<Long> mSelect;
	/**
	 * Group positions whose text rows are expanded; getConvertView gives these up to 100 lines
	 * instead of 2.
	 */
	private List<Integer> mShowPosition = new ArrayList<Integer>();
	private boolean mSelectStatus = false;
	private int mCurrDeviceId = -1;
	/**
	 * Stays -1 until isTextType records the position it was asked about.
	 */
	private int firstVisible = -1;

	public MsgExAdapter(Context context, ArrayList<MsgData> mlist, int currDeviceId) {
		super();
		this.mContext = context;
		asyncLoader = new AsyncBitmapLoader();
		mSelect = new ArrayList<Long>();
		dataList = mlist;
		mCurrDeviceId = currDeviceId;
	}
	
	public int getCurrDeviceID() {
		return mCurrDeviceId;
	}
	
	public int getFirstVisible() {
		return firstVisible;
	}
	
	public void setFirstVisible(int firstVisible) {
		this.firstVisible = firstVisible;
	}

	public void setOnSelectDeleteItem(OnSelectDeleteItem o) {
		mOnSelectDeleteItem = o;
	}
	
	public void setOnCilickChildItem(OnCilickChildItem o) {
		mOnCilickChildItem = o;
	}
	
	/**
	 * Toggles one position in the expanded set without redrawing. Integer.valueOf makes remove
	 * match the value; a plain int would remove by index instead.
	 */
	public void showAllPosition(int showPosition) {
		if (mShowPosition.contains(showPosition)) {
			mShowPosition.remove(Integer.valueOf(showPosition));
		} else {
			mShowPosition .add(showPosition);
		}
	}

	/**
	 * Switching mode drops any earlier selection and redraws, so check marks never carry over
	 * between modes.
	 */
	public void setType(int type) {
		this.type = type;
		mSelect.clear();
		notifyDataSetChanged();
	}

	/**
	 * Unlike changeSelect, select and unselect do not redraw; the caller must call
	 * notifyDataSetChanged to show the change.
	 */
	public void select(Long id) {
		mSelect.add(id);
	}

	public void unselect(Long id) {
		mSelect.remove(id);
	}

	public int getType() {
		return this.type;
	}

	public void changeSelect(long id) {

		if (mSelect.contains(id)) {
			mSelect.remove(id);
		} else {
			mSelect.add(id);
		}
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the selection from scratch with the id of every message in dataList, so no id
	 * appears twice.
	 */
	public void selectAll() {
		mSelect.clear();
		ArrayList<MsgData> msglist = dataList;
		for (int i = 0; i < msglist.size(); i++) {
			mSelect.add(msglist.get(i).getId());
		}

		notifyDataSetChanged();
	}

	public void unSelectAll() {
		mSelect.clear();
		notifyDataSetChanged();
	}

	public List<Long> getSelectList() {
		return mSelect;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataList.get(groupPosition).getFileList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A freshly inflated view gets its holder from the ChildViewHolder constructor, which sets
		// itself as the tag; the read below then works for new and recycled views alike.
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext.getApplicationContext(),
					R.layout.activity_msgdetailitem, null);
			holder = new ChildViewHolder(convertView);
		}
		holder = (ChildViewHolder) convertView.getTag();
		final MsgFileInfo msgcontent = dataList.get(groupPosition)
				.getFileList().get(childPosition);
		// Resetting to the generic icon first keeps a recycled row from briefly showing the
		// previous file's image.
		holder.iv_img.setImageResource(R.drawable.file_icon);
		final String localFile = msgcontent.getLocalPath();
		FileType type = FileUtils.getFileType(localFile);
		// When loadBitmap returns null, a type icon stands in and the callback later swaps in the
		// bitmap, cropped, if one arrives. A non-null result is shown at once.
		Bitmap bm = asyncLoader.loadBitmap(type, holder.iv_img,
				localFile, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView iv, Bitmap bitmap) {
						if (null != bitmap) {
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							iv.setImageBitmap(bitmap);
						}
					}
				});
		if (null == bm) {
			holder.iv_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			if (type.equals(FileType.PICTURE)) {
				holder.iv_img.setImageResource(R.drawable.pictrueicon);
			}else if(type.equals(FileType.MUSIC)){
				holder.iv_img.setImageResource(R.drawable.musicicon);
			}else if(type.equals(FileType.VIDEO)){
				holder.iv_img.setImageResource(R.drawable.videoicon);
			}else {
				holder.iv_img.setImageResource(R.drawable.fileicon);
			}
		}else {
			holder.iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.iv_img.setImageBitmap(bm);
		}
		holder.tv_filename.setText(msgcontent.getFileName());
		holder.bt_goto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(localFile);
			}
		});
		// The whole child row reports its group and child positions to the listener; without a
		// listener a click does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnCilickChildItem!=null) {
					mOnCilickChildItem.click(groupPosition, childPosition);
				}
			}
		});
		holder.tv_size.setText(Utils.getFormatedFileSize(msgcontent
				.getFileSize()));
		return convertView;
	}

	protected void share(String localFile) {
		File file = new File(localFile);
		// A missing file only raises a toast, and nothing is shared.
		if (!file.exists()) {
			Toast.makeText(mContext, R.string.filenoexist, Toast.LENGTH_LONG).show();
			return;
		}
		// The third argument is true here for a file path and false in shareText, which passes
		// plain text.
		MIMEUtils.getInstance().shareIntent(mContext, localFile,true);
	}

	class ChildViewHolder {
		ImageView iv_img;
		TextView tv_filename;
		TextView tv_size;
		ImageButton bt_goto;

		public ChildViewHolder(View v) {
			iv_img = (ImageView) v.findViewById(R.id.msgdetail_filetype);
			tv_filename = (TextView) v.findViewById(R.id.msgdetail_filename);
			tv_size = (TextView) v.findViewById(R.id.msgdetail_fileszie);
			bt_goto = (ImageButton) v.findViewById(R.id.msgdetail_goto);
			v.setTag(this);
		}
	}

	@Override
	public int getChildrenCount(int index) {
		// Text messages and transfers that are running or not yet started have no child rows, so
		// expanding them shows nothing; any other message has one child per file in its list.
		MsgData mData = dataList.get(index);
		MsgFileStatus status = mData.getStatus();
		if (status.equals(MsgFileStatus.DOWNLOAD_TEXT)
				|| status.equals(MsgFileStatus.UPLOAD_TEXTING)
				|| status.equals(MsgFileStatus.UPLOAD_TEXTSUCCESS)
				|| status.equals(MsgFileStatus.UPLOAD_TEXTFAIL)
				|| status.equals(MsgFileStatus.UPLOAD_ING)
				|| status.equals(MsgFileStatus.DOWNLOAD_ING)
				|| status.equals(MsgFileStatus.DOWNLOAD_PRE)) {
			return 0;
		}
		return dataList.get(index).getFileList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dataList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The message id serves as the group id, which hasStableIds promises stays with the same
		// message across data changes.
		return dataList.get(groupPosition).getId();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext.getApplicationContext(),
					R.layout.activity_msgitemex, null);
			holder = new GroupViewHolder(convertView);
		}
		holder = (GroupViewHolder) convertView.getTag();
		// Binding returns the message id, stored under tag_first next to the holder kept in the
		// default tag, so a row can be traced back to its message.
		long id = getConvertView(groupPosition, holder);
		convertView.setTag(R.id.tag_first, id);
		return convertView;
	}

	public long getConvertView(final int groupPosition,
			GroupViewHolder holder) {
		MsgData mData = dataList.get(groupPosition);
		final long id = mData.getId();
		MsgFileStatus status = mData.getStatus();
		long allSize = mData.getAllSize();
		long allTrans = mData.getAllTransSize();
		int progress = 0;
		// Progress is a whole percentage: 512 bytes sent of 2048 gives 0.25 × 100 = 25. It is
		// capped at 100, and a total size of zero leaves it at 0.
		if (allSize != 0) {
			progress = (int) ((allTrans * 1.0f / allSize) * 100.0f);
			if (progress > 100) {
				progress = 100;
			}
		}
		boolean showRestart = false;
		Resources resources = mContext.getResources();
		FileType filetype = mData.getAllFileType();
		int filecount = mData.getFileList().size();
		// A file type outside the four listed keeps the empty pattern, so the summary is empty.
		// Otherwise the count fills the string resource, for example three pictures in allpic.
		String pattern = "";
		if (filetype.equals(FileType.PICTURE)) {
			pattern = resources.getString(R.string.allpic);
		} else if (filetype.equals(FileType.MUSIC)) {
			pattern = resources.getString(R.string.allmusic);
		} else if (filetype.equals(FileType.VIDEO)) {
			pattern = resources.getString(R.string.allvideo);
		} else if (filetype.equals(FileType.FILE)) {
			pattern = resources.getString(R.string.allfile);
		}
		String context = String.format(pattern, filecount);

		String time = TimeUtils.getSmsTime(mData.getReceiveDate());
		String size = "   " + Utils.getFormatedFileSize(mData.getAllSize());
		boolean isShowShare = false;
		boolean isShowForward = false;
		boolean isShowProgress = false;
		boolean isText = false;
		boolean isTransferring = false;
		// Rows count as uploads unless a download status clears this; it chooses between the
		// sendto and from labels below.
		boolean isUpload = true;
		boolean isWaitForDownload = false;
		if (status.equals(MsgFileStatus.DOWNLOAD_ING)) {
			isUpload = false;
			isTransferring = true;
			isShowShare = false;
			isShowProgress = true;
		} else if (status.equals(MsgFileStatus.DOWNLOAD_SUCESS)) {
			isUpload = false;
			isShowForward = true;
		} else if (status.equals(MsgFileStatus.UPLOAD_TEXTING)) {
			isText = true;
			isShowProgress = true;
			isTransferring = true;
		} else if (status.equals(MsgFileStatus.DOWNLOAD_FAIL)) {
			isUpload = false;
			showRestart = true;
		} else if (status.equals(MsgFileStatus.UPLOAD_ING)) {
			isShowProgress = true;
			isTransferring = true;
		} else if (status.equals(MsgFileStatus.UPLOAD_SUCCESS)) {
			isShowForward = true;
		} else if (status.equals(MsgFileStatus.UPLOAD_FAIL)) {
			showRestart = true;
		} else if (status.equals(MsgFileStatus.DOWNLOAD_TEXT)) {
			isShowForward = true;
			isShowShare = true;
			isText= true;
			isUpload = false;
		}else if (status.equals(MsgFileStatus.UPLOAD_TEXTSUCCESS)) {
			isShowShare = true;
			isShowForward = true;
			isText= true;
		}else if (status.equals(MsgFileStatus.UPLOAD_TEXTFAIL)) {
			isShowForward = false;
			isText=true;
			showRestart = true;
		}else if (status.equals(MsgFileStatus.UPLOAD_TEXTING)) {
			isShowShare = false;
			isShowForward = false;
			isShowProgress = true;
			isTransferring = true;
			isText= true;
		}else if (status.equals(MsgFileStatus.DOWNLOAD_PRE)) {
			isUpload = false;
			showRestart = true;
			isWaitForDownload = true;
		}
		// A text message shows the content of its first file entry instead of the summary. A file
		// message instead has its total size appended to the time text.
		if (isText) {
			context = mData.getFileList().get(0).getContent();
		}else {
			time = time +size;
		}
		// Type 1 is selection mode. It hides every action button and shows the check button, drawn
		// selected when this message id is in mSelect.
		if (type==1) {
			isShowShare = false;
			isShowForward = false;
			isShowProgress = false;
			showRestart =  false;
			isWaitForDownload =false;
			if (mSelect.contains(mData.getId())) {
				holder.bt_check.setImageResource(R.drawable.msg_select);
			}else {
				holder.bt_check.setImageResource(R.drawable.msg_unselect);
			}
			holder.bt_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnSelectDeleteItem!=null) {
						mOnSelectDeleteItem.select(groupPosition);
					}
				}
			});
			holder.bt_check.setFocusable(false);
			holder.bt_check.setVisibility(View.VISIBLE);
		}else {
			holder.bt_check.setVisibility(View.INVISIBLE);
		}
		// The stored device type is an int, so it is compared with the PC enum's ordinal.
		int deviceType = mData.getDevice().getDeviceType();
		final int deviceId = mData.getDevice().getDeviceId();
		int imgresource = 0;
		// A PC gets the PC icons and any other device type gets the mobile icons. The "ing"
		// variants mark a transfer in progress.
		if (deviceType == DeviceType.PC.ordinal()) {
			if (isTransferring) {
				imgresource = R.drawable.pcing_icon;
			} else {
				imgresource = R.drawable.pc_icon;
			}
		} else {
			if (isTransferring) {
				imgresource = R.drawable.mobileing_icon;
			} else {
				imgresource = R.drawable.mobile_icon;
			}
		}
		holder.iv_img.setImageResource(imgresource);
		holder.tv_time.setText(time);
		// An upload row labels the target device and a download row labels the source device.
		if (isUpload) {
			holder.tv_device.setText(resources.getText(R.string.sendto)
					+ mData.getDevice().getDeviceName());
			holder.tv_device.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		} else {
			holder.tv_device.setText(resources.getText(R.string.from)
					+ mData.getDevice().getDeviceName());
		}

		if (showRestart) {
			// Only DOWNLOAD_PRE sets isWaitForDownload, so it gets the download icon; the fail
			// statuses get the restart icon.
			if (isWaitForDownload) {
				holder.bt_start.setImageResource(R.drawable.msg_download);
			}else {
				holder.bt_start.setImageResource(R.drawable.msg_restart);
			}
			holder.bt_start.setVisibility(View.VISIBLE);
			holder.bt_start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// The message is read from dataList when clicked, not when bound, so the
						// click acts on whatever now sits at this position.
						restart(dataList.get(groupPosition));
				}
			});
		} else {
			holder.bt_start.setVisibility(View.INVISIBLE);
		}

		if (isShowShare) {
			holder.bt_share.setVisibility(View.VISIBLE);
			// Captures the text shown in the row, which for text messages is the message content.
			final String shareInfo = context;
			holder.bt_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareText(shareInfo);
				}
			});
		} else {
			holder.bt_share.setVisibility(View.INVISIBLE);
		}

		if (isShowForward) {
			holder.bt_forward.setVisibility(View.VISIBLE);
			holder.bt_forward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoForward(deviceId, id);
				}
			});
		} else {
			holder.bt_forward.setVisibility(View.INVISIBLE);
		}

		if (isShowProgress) {
			// The percentage computed above is displayed only for uploads, downloads and text
			// sends in progress.
			holder.tv_process.setVisibility(View.VISIBLE);
			holder.tv_process.setText(progress + "%");
		} else {
			holder.tv_process.setVisibility(View.INVISIBLE);
		}
		holder.tv_context.setText(context);
		// Text rows allow multiple lines, up to 2 when collapsed or 100 when showAllPosition has
		// marked the position. File rows keep their layout's line settings.
		if (isText) {
			holder.tv_context.setSingleLine(false);
			if (mShowPosition.contains(groupPosition)) {
				holder.tv_context.setMaxLines(100);
			}else {
				holder.tv_context.setMaxLines(2);
			}
		}
		// Records the row kind on the holder so code holding the view can tell text rows from file
		// rows.
		holder.isText = isText;

		return id;
	}
	
	protected void shareText(String shareInfo) {
		MIMEUtils.getInstance().shareIntent(mContext, shareInfo,false);
	}

	public interface OnSelectDeleteItem {
		public void select(int position);
	}
	public interface OnCilickChildItem {
		public void click(int groupPosition,int position);
	}

	/**
	 * Logs a transmit analytics event, then opens ForwardActivity with the source device id and
	 * message id as extras under fromdeviceid and msgid.
	 */
	public void gotoForward(int fromdeviceid, long msgid) {
		NdAnalyticsHelper.onEvent(mContext,
				StatisticAction.Transmit.value(),
				mContext.getString(R.string.statistic_transmit));
		Intent intent = new Intent(mContext,
				ForwardActivity.class);
		intent.putExtra("fromdeviceid", fromdeviceid);
		intent.putExtra("msgid", msgid);
		mContext.startActivity(intent);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Maps a group position to its message id and toggles that id, which also redraws the list.
	 */
	public void changeSelectBypos(int position) {
		MsgData mData = dataList.get(position);
		long id = mData.getId();
		changeSelect(id);
	}

	public void setSelectStatus(boolean b) {
		mSelectStatus = b;
	}

	/**
	 * Reports whether the message at firstPos is a text message, and records firstPos through
	 * setFirstVisible. -1 returns false without reading dataList or recording anything.
	 */
	public boolean isTextType(int firstPos) {
		boolean isText = false;
		if (firstPos == -1) {
			return isText;
		}
		MsgData mData = dataList.get(firstPos);
		MsgFileStatus status = mData.getStatus();
		setFirstVisible(firstPos);
		if (status.equals(MsgFileStatus.DOWNLOAD_TEXT)
				|| status.equals(MsgFileStatus.UPLOAD_TEXTSUCCESS)
				|| status.equals(MsgFileStatus.UPLOAD_TEXTFAIL)
				|| status.equals(MsgFileStatus.UPLOAD_TEXTING)) {
			isText = true;
		}
		return isText;
	}
	/**
	 * Logs a retry event, then resends according to status. Failed text is re-pushed with its
	 * first entry's content, and failed uploads rerun with every file's local path. Failed or
	 * pending downloads rerun with the message's JSON description. Any other status does nothing
	 * beyond the event.
	 */
	private void restart(MsgData mData) {
		NdAnalyticsHelper.onEvent(mContext,
				StatisticAction.Retry.value(),
				mContext.getString(R.string.statistic_retry));
		if (mData.getStatus().equals(MsgFileStatus.UPLOAD_TEXTFAIL)) {
			new PushMsgAsyncTask(mContext,mData.getId()).execute("",
					mData.getFileList().get(0).getContent().toString());
		} else if (mData.getStatus().equals(MsgFileStatus.UPLOAD_FAIL)) {
			List<MsgFileInfo> flist = mData.getFileList();
			int count = flist.size();
			String[] filenames = new String[count];
			for (int i = 0; i < count; i++) {
				filenames[i] = flist.get(i).getLocalPath();
			}
			MDServiceManager.getInstance().restartMdppTask(mContext,
					6, "upload",
					filenames, mData.getId(), mData.getDevice().getDeviceId());
		} else if (mData.getStatus().equals(MsgFileStatus.DOWNLOAD_FAIL) || mData.getStatus().equals(MsgFileStatus.DOWNLOAD_PRE)) {
			String downInfo = null;
			// If building the JSON throws, the error is logged and downInfo stays null, yet the
			// download task is still started with that null.
			try {
				downInfo = MsgDataManager.getInstance().getJsonInfo(mData).toString();
			} catch (JSONException e) {
				L.e(e);
				e.printStackTrace();
			}
			MDServiceManager.getInstance().restartDownloadMdppTask(mContext,
					8, "download",
					downInfo, mData.getId());
		}
	}
}
