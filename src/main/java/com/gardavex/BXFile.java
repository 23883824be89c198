package com.gardavex;

import android.os.Environment;

import com.gardavex.data.FileType;
import com.gardavex.utils.FileUtils;

import java.io.File;

/**
 * A local file chosen for sending: its path, size, kind and the storage it lies on.
 */
public class BXFile {

	public enum MimeType {
		IMAGE, MUSIC, VIDEO, OTHER
	}

	private final String mFilePath;
	private final long mFileSize;
	private final MimeType mMimeType;
	private final String mFileIn;

	private BXFile(File file) {
		mFilePath = file.getAbsolutePath();
		mFileSize = file.length();
		FileType type = FileUtils.getFileType(mFilePath);
		if (type == FileType.PICTURE) {
			mMimeType = MimeType.IMAGE;
		} else if (type == FileType.MUSIC) {
			mMimeType = MimeType.MUSIC;
		} else if (type == FileType.VIDEO) {
			mMimeType = MimeType.VIDEO;
		} else {
			mMimeType = MimeType.OTHER;
		}
		// Callers compare with ==, so only these literals are returned.
		if (isUnder(mFilePath, Environment.getDataDirectory())) {
			mFileIn = "RAM";
		} else if (isUnder(mFilePath, Environment.getExternalStorageDirectory())) {
			mFileIn = "SD";
		} else {
			mFileIn = "EXT";
		}
	}

	private static boolean isUnder(String path, File dir) {
		return dir != null && path.startsWith(dir.getAbsolutePath() + File.separator);
	}

	public String getFilePath() {
		return mFilePath;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public MimeType getMimeType() {
		return mMimeType;
	}

	/**
	 * "RAM" for the phone's internal storage, "SD" for external storage, "EXT" for anything else.
	 */
	public String getFileIn() {
		return mFileIn;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BXFile && mFilePath.equals(((BXFile) o).mFilePath);
	}

	@Override
	public int hashCode() {
		return mFilePath.hashCode();
	}

	public static class Builder {
		private final String mPath;

		public Builder(String path) {
			mPath = path;
		}

		/**
		 * Null when the path is not an existing file.
		 */
		public BXFile build() {
			File file = new File(mPath);
			if (!file.isFile()) {
				return null;
			}
			return new BXFile(file);
		}
	}
}
