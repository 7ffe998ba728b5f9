/*
 * Common base for the files and folders shown in the browser, whether they are on the device or in
 * Dropbox. Subclasses supply the path, name, size, stream, kind and a lazily filled list of
 * children. The base sorts that list with one of three comparators chosen by sortBy, which starts
 * from the saved preference. It also maps each item's extension to a cached icon bitmap. Identity
 * depends on locality and path, so two model objects for the same file compare equal.
 */
package com.cydedor.filedrop.data.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.exception.DropboxException;
import com.cydedor.filedrop.FileDropBadgeActionProvider;
import com.cydedor.filedrop.preference.FileDropPreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import univ.daejin.sukmin.tacademy.filedrop.R;

public abstract class FileDropFileModel{

	public static final String TAG = FileDropFileModel.class.getSimpleName();

	public static final String EXTENSION_TYPE_PARENT_DIRECTORY = "upfolder";
	public static final String EXTENSION_TYPE_DIRECTORY = "folder";
	public static final String EXTENSION_TYPE_ETC = "etc";

	/**
	 * Values of sortBy; sort() uses each one to pick a comparator.
	 */
	public static final int SORT_BY_FILE_NAME			= 0x00;
	public static final int SORT_BY_CREATE				= 0x01;
	public static final int SORT_BY_KIND				= 0x02;

	/**
	 * getIdentifier returns 0 when no resource has the requested name.
	 */
	private static final int RESOURCE_STRING_TO_ID_FAIL = 0x00;

	/**
	 * Shared by all models and keyed by extension. An icon decoded once is reused for every later
	 * model with that extension.
	 */
	private static final HashMap<String, Bitmap> iconBitmapCache = new HashMap<String, Bitmap>();

	/**
	 * Puts the parent entry first, then folders before files, and orders each group by lowercased
	 * name. For example, folders "beta" and "Alpha" and the file "apple.txt" sort as Alpha, beta,
	 * apple.txt.
	 */
	protected static final Comparator<FileDropFileModel> nameComparator = new Comparator<FileDropFileModel>() {
		@Override
		public int compare(FileDropFileModel file0, FileDropFileModel file1) {
			
			// 무조건 .. 은 처음에 옴.
			if(file0.isParentModel){
				return -1;
			} else if(file1.isParentModel){
				return 1;
			}
			
			// 폴더가 먼저 옴.
			if(file0.isDirectory() && file1.isDirectory()){
				return file0.getName().toLowerCase().compareTo(file1.getName().toLowerCase());
			} else if(file0.isDirectory() && !file1.isDirectory()){
				return -1;
			} else if(! file0.isDirectory() && file1.isDirectory()){
				return 1;
			} else {
				// 둘다 파일일때 알파벳순서대로
				return file0.getName().toLowerCase().compareTo(file1.getName().toLowerCase());
			}
		}
	};

	/**
	 * Both subclasses report every folder as the same "folder" type, so folders tie at 0 here.
	 * Collections.sort is stable, so they keep their listing order. Files sort by extension
	 * string, so "jpg" comes before "txt".
	 */
	protected static final Comparator<FileDropFileModel> kindComparator = new Comparator<FileDropFileModel>() {
		@Override
		public int compare(FileDropFileModel file0, FileDropFileModel file1) {
			
			// 무조건 .. 은 처음에 옴.
			if(file0.isParentModel){
				return -1;
			} else if(file1.isParentModel){
				return 1;
			}
			
			// 폴더가 무조건 파일보다 먼저 옴.
			if(file0.isDirectory() && file1.isDirectory()){
				return file0.getExtensionType().compareTo(file1.getExtensionType());
			} else if(file0.isDirectory() && !file1.isDirectory()){
				return -1;
			} else if(! file0.isDirectory() && file1.isDirectory()){
				return 1;
			} else {
				// 둘다 파일일 때 확장자순서대로
				return file0.getExtensionType().compareTo(file1.getExtensionType());
			}
		}
	};

	/**
	 * Keeps the parent entry first and folders before files, then orders by modified time. A
	 * remote item whose time fails to parse reports 0 and so comes first in its group.
	 */
	protected static final Comparator<FileDropFileModel> createComparator = new Comparator<FileDropFileModel>() {
		@Override
		public int compare(FileDropFileModel file0, FileDropFileModel file1) {
			
			// 무조건 .. 은 처음에 옴.
			if(file0.isParentModel){
				return -1;
			} else if(file1.isParentModel){
				return 1;
			}
			
			// 폴더가 무조건 파일보다 먼저 옴.
			if(file0.isDirectory() && file1.isDirectory()){
				// Older first; equal times compare as 0.
				return Long.valueOf(file0.getModifiedTime()).compareTo(file1.getModifiedTime());
			} else if(file0.isDirectory() && !file1.isDirectory()){
				return -1;
			} else if(! file0.isDirectory() && file1.isDirectory()){
				return 1;
			} else {
				// 둘다 파일일 때 수정 시간이 오래된 순서대로
				return Long.valueOf(file0.getModifiedTime()).compareTo(file1.getModifiedTime());
			}
		}
	};

	public abstract String getPath();
	public abstract String getName();

	/**
	 * For folders, both subclasses sum the sizes of their children recursively.
	 */
	public abstract long size() throws DropboxException;
	public abstract InputStream getInputStream() throws IOException, DropboxException;
	public abstract boolean isLocal();
	public abstract boolean isDirectory();
	/**
	 * Returns null for a file. For a folder the list starts with the parent entry when there is
	 * one.
	 */
	public abstract List<FileDropFileModel> getChildren();
	
	/**
	 * 루트 디렉토리 인 경우에는 null을 리턴한다.
	 */
	public abstract FileDropFileModel getParentFileModel();
	/**
	 * Marks the model that stands for ".." inside a child list. The comparators put it first,
	 * size() skips it, and getExtensionType reports the parent-folder type for it.
	 */
	public boolean isParentModel;

	/**
	 * 확장자를 리턴한다. 
	 * 보여지는 Folder File 의 Icon이 결정됨.
	 */
	public abstract String getExtensionType();
	public abstract long getModifiedTime();	

	public abstract FileDropBadgeActionProvider.FileDropBadgeAction[] getBadgeActions();

	/**
	 * Read from preferences once, when the model is created; later changes go through sortBy(int).
	 */
	protected int sortBy = FileDropPreferenceManager.getSortType();
	/**
	 * Null until the first getChildren call and cached afterwards.
	 */
	protected List<FileDropFileModel> children;

	/**
	 * Drops the cached list and asks the subclass to rebuild it, which also sorts it again.
	 */
	public void reloadChildren(){
		children = null;
		getChildren();
	}

	/**
	 * Loads the children first, so the list exists before sorting. For a file the list is null and
	 * the method returns without storing the new order. The list is re-sorted only when the order
	 * changes, because getChildren already sorted it by the old value.
	 */
	public void sortBy(int sortBy){
		List<FileDropFileModel> children = getChildren();
		if(children == null) return;

		if(this.sortBy != sortBy){
			this.sortBy = sortBy;
			sort();
		}
	}

	/**
	 * Sorts the cached list in place. An unknown sortBy value leaves it in the order it was built.
	 */
	protected void sort(){
		switch (sortBy) {
		case SORT_BY_FILE_NAME:
			Collections.sort(children, nameComparator);
			break;
		case SORT_BY_CREATE:
			Collections.sort(children, createComparator);
			break;
		case SORT_BY_KIND:
			Collections.sort(children, kindComparator);
			break;
		default:
			break;
		}
	}

	/**
	 * A missing or empty extension falls back to "etc". The method then looks for a drawable named
	 * filedrop_fileiconds_ plus the extension, so "pdf" looks for filedrop_fileiconds_pdf and uses
	 * the etc drawable if none exists. The fallback bitmap is also cached under "pdf", so the
	 * lookup runs only once per extension.
	 */
	public Bitmap getIcon(Context context){
		Bitmap iconBitmap = null;

		String extension = getExtensionType();
		if(extension == null || extension.length() == 0) extension = EXTENSION_TYPE_ETC;

		if(iconBitmapCache.containsKey(extension)){
			iconBitmap = iconBitmapCache.get(extension); 
		} else {	
			Resources resources = context.getResources();
			String packageName = context.getPackageName();

			int identifier = resources.getIdentifier("filedrop_fileiconds_" + extension,
					"drawable", packageName);

			if(identifier == RESOURCE_STRING_TO_ID_FAIL){
				identifier = R.drawable.filedrop_fileiconds_etc;
			}

			iconBitmap = BitmapFactory.decodeResource(resources,
					identifier);
			iconBitmapCache.put(extension, iconBitmap);
		}
		return iconBitmap;
	}

	/**
	 * Two models are equal when their hash codes match. Those codes come from locality and path,
	 * so a local and a remote model with the same path differ.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof FileDropFileModel){
			return hashCode() == o.hashCode();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode(){
		// A local model at /sdcard/a hashes the string "FileDropFileModeltrue/sdcard/a".
		String hashString = TAG + isLocal() + getPath() ;
		return hashString.hashCode();
	}

	/**
	 * remote/abc/def/filename.txt 가 들어오면 remote/abc/def 를 리턴한다.
	 * remote/abc/def/ 가 들어오면 remote/abc 를 리턴한다.
	 */
	public String getDirectoryName(){
		// A path with no slash comes back unchanged, and "/a" becomes the empty string.
		String path = getPath();
		if(path.endsWith("/")){
			path = path.substring(0, path.length()-1);
		}
		int lastIdx = path.lastIndexOf("/");
		if(lastIdx >= 0) 
			path = path.substring(0, lastIdx);
		return path;
	}

	public String getHumanRedableModifiedTime(Context context){
		// Uses the device's locale formats for the date and time parts of the modified time, which
		// is in epoch milliseconds.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		Date date = new Date(getModifiedTime());
		return dateFormat.format(date) + " " + timeFormat.format(date);
	}
}
