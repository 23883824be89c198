package com.gardavex;

import java.util.ArrayList;
import java.util.List;

/**
 * The files chosen for sending, with counts and total sizes per kind.
 */
public class BXFileManager {

	private static BXFileManager mBXFileManager;

	private final List<BXFile> mChoosedFiles = new ArrayList<BXFile>();
	private int mPictureCount, mMusicCount, mVideoCount, mPhoneCount, mSdCount, mExtCount;
	private long mPictureSize, mMusicSize, mVideoSize, mPhoneSize, mSdSize, mExtSize;

	public static BXFileManager getInstance() {
		if (mBXFileManager == null) {
			mBXFileManager = new BXFileManager();
		}
		return mBXFileManager;
	}

	public List<BXFile> getChoosedFiles() {
		return mChoosedFiles;
	}

	public void clear() {
		mChoosedFiles.clear();
		mPictureCount = mMusicCount = mVideoCount = mPhoneCount = mSdCount = mExtCount = 0;
		mPictureSize = mMusicSize = mVideoSize = mPhoneSize = mSdSize = mExtSize = 0;
	}

	public void addPictureCount() {
		mPictureCount++;
	}

	public void addMusicCount() {
		mMusicCount++;
	}

	public void addVideoCount() {
		mVideoCount++;
	}

	public void addPhoneCount() {
		mPhoneCount++;
	}

	public void addSdCount() {
		mSdCount++;
	}

	public void addExtCount() {
		mExtCount++;
	}

	public void addPictureSize(BXFile file) {
		mPictureSize += file.getFileSize();
	}

	public void addMusicSize(BXFile file) {
		mMusicSize += file.getFileSize();
	}

	public void addVideoSize(BXFile file) {
		mVideoSize += file.getFileSize();
	}

	public void addPhoneSize(BXFile file) {
		mPhoneSize += file.getFileSize();
	}

	public void addSdSize(BXFile file) {
		mSdSize += file.getFileSize();
	}

	public void addExtSize(BXFile file) {
		mExtSize += file.getFileSize();
	}
}
