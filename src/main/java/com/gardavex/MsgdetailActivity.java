/*
 * Shows the files attached to one message as a list and opens a file when its row is tapped.
 * onCreate reads the message index from the launching intent into mPosition. The title, the row
 * count, each row and the click handlers all look up that same entry in MsgDataManager's message
 * list, so the index must point at an existing entry before the list first asks for rows. Each row
 * shows a thumbnail or a file-type icon, the name and a formatted size. Taps go through gotoFile,
 * which checks the file exists before asking FileUtils for an intent that opens it.
 */
package com.gardavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavex.data.FileType;
import com.gardavex.data.MsgData;
import com.gardavex.data.MsgFileInfo;
import com.gardavex.manager.MsgDataManager;
import com.gardavex.utils.AsyncBitmapLoader;
import com.gardavex.utils.AsyncBitmapLoader.ImageCallBack;
import com.gardavex.utils.FileUtils;
import com.gardavex.utils.L;
import com.gardavex.utils.Utils;

import java.io.File;

public class MsgdetailActivity extends Activity {

	/**
	 * Index into MsgDataManager's message list, taken from the "index" extra and 0 when the extra
	 * is absent; every lookup in this class goes through it.
	 */
	private int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msgdetail);
		ListView lv = (ListView) findViewById(R.id.msgdetail_listview);
		MsgDetailAdapter ma = new MsgDetailAdapter(this);
		lv.setAdapter(ma);
		
		TextView tv_title = (TextView) findViewById(R.id.msgdetail_title);
		tv_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		mPosition = intent.getIntExtra("index", 0);
		
		// The title shows the device name of the selected message, and tapping it closes the
		// screen.
		tv_title.setText(MsgDataManager.getInstance().getMsgData().get(mPosition).getDevice().getDeviceName());
		
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is used directly as an index into the message's file list, so
				// row order must match that list.
				gotoFile(MsgDataManager.getInstance().getMsgData().get(mPosition).getFileList().get(position).getLocalPath());
			}
		});
	}

	/**
	 * Does nothing for a null path, shows a toast when the file is gone, and otherwise starts
	 * whatever intent FileUtils builds for it; a null intent is ignored.
	 */
	private void gotoFile(String localPath) {
		if(localPath!=null)
		{
			if(!new File(localPath).exists())
			{
				Toast.makeText(this, R.string.filenoexist, Toast.LENGTH_LONG).show();
			}else {
				try {
					Intent intent = FileUtils.openFile(
							localPath);
					if (intent != null) {
						startActivity(intent);
					}
				} catch (Exception e) {
					L.e(e);
					e.printStackTrace();
					Toast.makeText(this, R.string.filepoenfail, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	class MsgDetailAdapter extends BaseAdapter {
		private Context mContext;
		private AsyncBitmapLoader asyncLoader;

		public MsgDetailAdapter(Context context) {
			mContext = context;
			asyncLoader = new AsyncBitmapLoader();
		}

		@Override
		public int getCount() {
			// The row count comes from getAllCount, while getView reads rows from getFileList by
			// the same position.
			return MsgDataManager.getInstance().getMsgData().get(mPosition).getAllCount();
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
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext.getApplicationContext(),
						R.layout.activity_msgdetailitem, null);
				holder = new ViewHolder(convertView);
			}
			// The ViewHolder constructor tags the view with itself, so this recovers the holder
			// for both new and recycled rows.
			holder = (ViewHolder) convertView.getTag();

			final MsgFileInfo msgcontent = MsgDataManager.getInstance().getMsgData()
					.get(mPosition).getFileList().get(position);
			
			// A recycled row may still show the previous file's image, so it is reset before the
			// new load starts.
			holder.iv_img.setImageResource(R.drawable.file_icon);
			
			String path = msgcontent.getLocalPath();
			FileType ft = FileUtils.getFileType(path);
			// When loadBitmap returns a bitmap it is shown cropped right away; when it returns
			// null, a type icon is shown and the callback later swaps in a cropped bitmap if it
			// delivers a non-null one.
			Bitmap bitmap = asyncLoader.loadBitmap(ft, holder.iv_img, path, new ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if(bitmap!=null){
						imageView.setScaleType(ScaleType.CENTER_CROP);
						imageView.setImageBitmap(bitmap);
					}
					
				}
			});
			if(bitmap==null){
				holder.iv_img.setScaleType(ScaleType.CENTER_INSIDE);
				// Picture, music and video files get their own icons, and any other type gets the
				// generic file icon.
				if(ft.equals(FileType.PICTURE)){
					holder.iv_img.setImageResource(R.drawable.pictrueicon);
				}else if(ft.equals(FileType.MUSIC)){
					holder.iv_img.setImageResource(R.drawable.musicicon);
				}else if(ft.equals(FileType.VIDEO)){
					holder.iv_img.setImageResource(R.drawable.videoicon);
				}else{
					holder.iv_img.setImageResource(R.drawable.fileicon);
				}
			}else{
				holder.iv_img.setScaleType(ScaleType.CENTER_CROP);
				holder.iv_img.setImageBitmap(bitmap);
			}
			
			holder.tv_filename.setText(msgcontent.getFileName());
			holder.bt_goto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// The row view itself also opens the file, using the path captured for this position.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoFile(msgcontent.getLocalPath());
				}
			});
			
			// The stored size is shown in the form produced by Utils.getFormatedFileSize.
			holder.tv_size.setText(Utils.getFormatedFileSize(msgcontent.getFileSize()));

			return convertView;
		}

		class ViewHolder {
			ImageView iv_img;
			TextView tv_filename;
			TextView tv_size;
			ImageButton bt_goto;

			/**
			 * Looks up the four row widgets once and stores itself as the view's tag for reuse
			 * when the row is recycled.
			 */
			public ViewHolder(View view) {
				iv_img = (ImageView) view.findViewById(R.id.msgdetail_filetype);
				tv_filename = (TextView) view
						.findViewById(R.id.msgdetail_filename);
				tv_size = (TextView) view.findViewById(R.id.msgdetail_fileszie);
				bt_goto = (ImageButton) view.findViewById(R.id.msgdetail_goto);
				view.setTag(this);
			}
		}
	}
	
}
