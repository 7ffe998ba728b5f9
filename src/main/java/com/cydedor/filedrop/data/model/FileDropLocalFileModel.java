/*
 * Wraps a java.io.File on the device as a file model. A folder's children come from listFiles,
 * each wrapped in a new model. A ".." model for the parent folder comes first unless the folder is
 * the app's local root, which is detected by comparing canonical paths.
 */
package com.cydedor.filedrop.data.model;

import android.util.Log;

import com.cydedor.filedrop.FileDropBadgeActionProvider;
import com.cydedor.filedrop.util.FileDropUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

public class FileDropLocalFileModel extends FileDropFileModel {

	public File file;
	
	public FileDropLocalFileModel(File file) {
		this.file = file;
	}
	
	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public String getName() {
		return file.getName();
	}
	
	/**
	 * For a folder, adds up the sizes of every child except the ".." entry, since counting that
	 * entry would climb back up the tree. The cast holds because getChildren fills the list only
	 * with local models.
	 */
	@Override
	public long size() {
		if(isDirectory()) {
			long size = 0;
			for(FileDropFileModel each : getChildren()) {
				if(!each.isParentModel) {
					size += ((FileDropLocalFileModel) each).size();
				}
			}
			return size;
		} else {
			return file.length();
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public List<FileDropFileModel> getChildren() {
		if(!isDirectory()){
			Log.w(TAG, "this file isn't directory.");
			return null;
		}
		
		// The listing is built once and cached; reloadChildren clears it.
		if(children == null){
			List<FileDropFileModel> children = new Vector<FileDropFileModel>();
			
			// Null at the local root, or when a canonical path cannot be resolved.
			FileDropFileModel parentModel = getParentFileModel();
			if(parentModel != null) children.add(parentModel); 
			
			// null when the folder can't be read; it then lists only "..".
			File[] files =  file.listFiles();
			for(File each : files != null ? files : new File[0]){
				FileDropFileModel fileModel = new FileDropLocalFileModel(each);
				children.add(fileModel);
			}
			this.children = children;
			sort();
		}
		return children;
	}

	@Override
	public FileDropFileModel getParentFileModel() {
		try {
			// Canonical paths are compared so that different spellings of the root, such as paths
			// through ".." or symbolic links, still count as the root.
			if(FileDropUtil.getLocalRootFile().getCanonicalPath().equals(file.getCanonicalPath())){
				return null;
			} else {
				FileDropFileModel model = new FileDropLocalFileModel(file.getParentFile());
				model.isParentModel = true;
				return model;
			}
		} catch (IOException e) {
			e.printStackTrace();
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
			return FileDropUtil.filePathToFileExetension(file.getPath());
		}
	}

	@Override
	public FileDropBadgeActionProvider.FileDropBadgeAction[] getBadgeActions() {
		// Folders get no badge actions; files get view and detail.
		return isDirectory() ? null : new FileDropBadgeActionProvider.FileDropBadgeAction[]{FileDropBadgeActionProvider.BADGE_ACTION_VIEW, FileDropBadgeActionProvider.BADGE_ACTION_DETAIL};
	}

	@Override
	public long getModifiedTime() {
		// Milliseconds since the epoch, as File.lastModified reports them; 0 when the time is
		// unavailable.
		return file.lastModified();
	}
}
