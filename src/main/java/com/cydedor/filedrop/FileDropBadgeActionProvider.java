/*
 * Defines three fixed badge actions: open a file, show its details and share it. Each action ties
 * an icon resource to a handler that works on a finder item. An action's id is the identity hash
 * of its shared instance, so an id is meaningful only within one process run. getAction maps an id
 * back to its instance and returns null for an unknown id.
 */
package com.cydedor.filedrop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dropbox.client2.exception.DropboxException;
import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.data.model.FileDropLocalFileModel;
import com.cydedor.filedrop.util.FileDropUtil;
import com.cydedor.filedrop.view.FileDropFinderItem;

import univ.daejin.sukmin.tacademy.filedrop.R;

/**
 * 배지 액션들을 제공하기위한 provider
 */
public class FileDropBadgeActionProvider {
	public static final String TAG = FileDropBadgeActionProvider.class.getSimpleName();

	/**
	 * Contract for a badge: getResourceId supplies the icon, onAction runs when it is tapped, and
	 * getActionId identifies it for getAction.
	 */
	public interface FileDropBadgeAction {
		public int getResourceId();
		public void onAction(FileDropFinderItem finderItem);
		public int getActionId();
	}

	public static final FileDropBadgeAction BADGE_ACTION_VIEW =  new FileDropBadgeAction() {

		@Override
		public int getResourceId() {
			return R.drawable.filedrop_menu_icon_show;
		}

		@Override
		public void onAction(FileDropFinderItem finderItem) {
			// Only local files can be opened; for any other file model the tap does nothing.
			if (finderItem.getFileModel() instanceof FileDropLocalFileModel) {
				FileDropLocalFileModel localFileModel = (FileDropLocalFileModel) finderItem.getFileModel();
				// 파일의 확장자로 MIME 타입을 가져온다.
				MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
				String extension = localFileModel.getExtensionType();
				String mimeType = mimeMap.getMimeTypeFromExtension(extension);

				// 파일이 확장자에 맞는 어플리케이션으로 파일을 열기시도한다.
				if (mimeType != null && mimeType.length() > 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(localFileModel.file), mimeType);
					finderItem.getContext().startActivity(intent);
					
				} else {
					// Shown when the platform knows no MIME type for the file's extension, so no
					// viewer is launched.
					Toast.makeText(finderItem.getContext(), R.string.unabled_file, 
							Toast.LENGTH_SHORT).show();
					
				}

			}

		}

		@Override
		public int getActionId() {
			// Object identity hash of this single instance; it is not stable across process
			// restarts, so it should not be stored.
			return hashCode();
		}

	};

	public static final FileDropBadgeAction BADGE_ACTION_DETAIL =  new FileDropBadgeAction() {

		@Override
		public int getResourceId() {
			return R.drawable.filedrop_menu_icon_info;
		}

		@Override
		public void onAction(FileDropFinderItem finderItem) {
			Context context = finderItem.getContext();
			FileDropFileModel fileModel = finderItem.getFileModel();

			String fileName = fileModel.getName();
			String fileSize;
			try {
				// size() can throw DropboxException; the dialog then shows "error" as the size
				// instead of failing.
				fileSize = FileDropUtil.longSizeToHumanSize(fileModel.size());
			} catch (DropboxException e) {
				fileSize = "error";
				e.printStackTrace();
			}
			String fileLocation = context.getResources().getString(
					fileModel.isLocal() ? R.string.sd_memory : R.string.dropbox);
			String filePath = fileModel.getPath();
			// These five values fill the file_detail_content format in the order location, name,
			// size, modified time, path, which must match its specifiers.
			String modifiedDate = fileModel.getHumanRedableModifiedTime(context);

			// 상세정보의 문자열 구성
			String detailInfo = String.format(context.getResources().getString(
					R.string.file_detail_content), fileLocation, fileName,
					fileSize, modifiedDate, filePath);

			// A positive button with a null listener simply dismisses the dialog; touching outside
			// also cancels it.
			AlertDialog dialog = FileDropUtil.getDialogBuilder(context).
					setTitle(R.string.file_detail_title).
					setMessage(detailInfo).setPositiveButton(android.R.string.ok, null).
					create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

		@Override
		public int getActionId() {
			return hashCode();
		}

	};

	public static final FileDropBadgeAction BADGE_ACTION_SHARE_LINK =  new FileDropBadgeAction() {

		@Override
		public int getResourceId() {
			return R.drawable.filedrop_menu_icon_share;
		}

		@Override
		public void onAction(FileDropFinderItem finderItem) {
			// Sharing is handled by the main activity; when the item belongs to any other context,
			// the tap is ignored.
			if (finderItem.getContext() instanceof FileDropMainActivity) {
				FileDropMainActivity fileDropMainActivity = (FileDropMainActivity) finderItem.getContext();
				fileDropMainActivity.shareFileModel(finderItem.getFileModel());
			}
		}

		@Override
		public int getActionId() {
			return hashCode();
		}

	};
	/**
	 * actionId에 맞는 액션객체를 얻는다.
	 * 
	 * @param actionId 얻을 액션 객체의 아이디
	 * @return actionId에 맞는 액션, 맞는 액션이 없으면 null반환
	 */
	public static FileDropBadgeAction getAction(int actionId) {
		FileDropBadgeAction action = null;

		// Compared in detail, view, share order; an id matching none logs a warning and returns
		// null.
		if (actionId == BADGE_ACTION_DETAIL.getActionId()) {
			action = BADGE_ACTION_DETAIL;
		} else if (actionId == BADGE_ACTION_VIEW.getActionId()) {
			action = BADGE_ACTION_VIEW;
		} else if (actionId == BADGE_ACTION_SHARE_LINK.getActionId()) {
			action = BADGE_ACTION_SHARE_LINK;
		} else {
			Log.w(TAG, "getAction : invalid action id");
		}
		
		return action;
	}

}
