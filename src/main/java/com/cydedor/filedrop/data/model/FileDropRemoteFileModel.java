/*
 * Wraps a Dropbox API entry as a file model. It uses the shared API client from
 * FileDropAuthManager for streams, listings and parent lookups. A folder's contents are fetched
 * once with a metadata call and kept on the entry. The ".." entry comes from another metadata call
 * on the parent path, so getChildren, and through it size, make network calls for a folder.
 */
package com.cydedor.filedrop.data.model;

import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.cydedor.filedrop.FileDropAuthManager;
import com.cydedor.filedrop.FileDropBadgeActionProvider;
import com.cydedor.filedrop.util.DropboxRuntimeException;
import com.cydedor.filedrop.util.FileDropUtil;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class FileDropRemoteFileModel extends FileDropFileModel{

	/**
	 * Parses the modified string the API returns. The English locale keeps day and month names
	 * parseable on devices set to other languages.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

	public DropboxAPI.Entry entry;

	public FileDropRemoteFileModel(DropboxAPI.Entry entry) {
		this.entry = entry;
	}

	public String getPath() {
		return entry.path;
	}

	@Override
	public String getName() {
		return entry.fileName();
	}

	/**
	 * 폴더인 경우, 재귀함수에 의해 용량을 구한다.
	 * 따라서, 트래픽이 발생한다~
	 */
	@Override
	public long size() throws DropboxException {
		// Each sub-folder child is a new model that fetches its own listing and parent, so a deep
		// tree costs at least one metadata call per folder.
		if(isDirectory()) {
			long size = 0;
			for(FileDropFileModel each : getChildren()) {
				if(!each.isParentModel) {
					size += each.size();
				}
			}
			return size;
		} else {
			return entry.bytes;
		}
	}
	
	@Override
	public InputStream getInputStream() throws DropboxException {
		DropboxAPI<AndroidAuthSession> api = FileDropAuthManager.getApi();
		// A null revision asks the API for the file's latest version.
		return api.getFileStream(getPath(), null);
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public boolean isDirectory() {
		return entry.isDir;
	}

	@Override
	public List<FileDropFileModel> getChildren() {
		if(!isDirectory()){
			Log.w(TAG, "this file isn't directory.");
			return null;
		}
		
		if(children == null) {
			List<FileDropFileModel> children = new Vector<FileDropFileModel>();

			DropboxAPI<AndroidAuthSession> api = FileDropAuthManager.getApi();
			try {
				FileDropFileModel parentModel = getParentFileModel();
				if(parentModel != null) {
					// Unlike the local model, the parent flag is set here rather than inside
					// getParentFileModel.
					parentModel.isParentModel = true;
					children.add(parentModel);
				}
				// Contents that came with the entry are reused. Otherwise a metadata call with
				// list set to true fetches them and stores them on the entry for later calls.
				if(entry.contents == null){
					entry.contents = api.metadata(entry.path, 0, null, true, null).contents;
				}
			} catch (DropboxException e) {
				// Wrapped in an unchecked exception so getChildren can keep the base signature,
				// which declares no checked exceptions.
				throw new DropboxRuntimeException(e);
			}
			for (DropboxAPI.Entry each : entry.contents) {
				children.add(new FileDropRemoteFileModel(each));
			}
			this.children = children;
			sort();
		}
		return children;
	}

	@Override
	public FileDropFileModel getParentFileModel() {
		// "/" is the Dropbox root and has no parent.
		if(getPath().equals("/")){
			return null;
		} else {
			DropboxAPI<AndroidAuthSession> api = FileDropAuthManager.getApi();
			try {
				// With list set to false, this fetches only the parent's own metadata. If it
				// fails, the stack trace is printed and null is returned, so the listing has no
				// ".." entry.
				return new FileDropRemoteFileModel(api.metadata(entry.parentPath(), 0, null, false, null));
			} catch (DropboxException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String getExtensionType() {
		if(isParentModel){
			return EXTENSION_TYPE_PARENT_DIRECTORY;
		} else if(isDirectory()) {
			return EXTENSION_TYPE_DIRECTORY;
		} else {
			return FileDropUtil.filePathToFileExetension(entry.path);
		}
	}

	@Override
	public FileDropBadgeActionProvider.FileDropBadgeAction[] getBadgeActions() {
		// Folders get no badge actions; files get share link and detail.
		return isDirectory() ? null : new FileDropBadgeActionProvider.FileDropBadgeAction[]{FileDropBadgeActionProvider.BADGE_ACTION_SHARE_LINK, FileDropBadgeActionProvider.BADGE_ACTION_DETAIL};
	}

	@Override
	public long getModifiedTime() {
		Date date = null;
		try {
			date = simpleDateFormat.parse(entry.modified);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable time is reported as 0.
			return 0;
		}
		return date.getTime();
	}
}
