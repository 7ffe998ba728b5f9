package com.cydedor.filedrop.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydedor.filedrop.FileDropTransferManager;
import com.cydedor.filedrop.data.FileDropDataManager;
import com.cydedor.filedrop.data.model.FileDropTransferModel;
import com.cydedor.filedrop.db.FileDropDbManager;

import univ.daejin.sukmin.tacademy.filedrop.R;

/**
 * 파일 전송 리스트 목록에 들어가는 아이템 <br/>
 * 하나의 {@link FileDropTransferModel}에 하나의 {@link FileDropTransferListItem} <br/>
 * 일대일 대응됨 <br/>
 * <p/>
 * 전송 리스트에서 관리되는 파일이 업로드 모델은 업로드를 나타내는 아이콘 이미지를 다운로드 모델은 다운로드를 나타내는 아이콘 이미지를
 * 표시해준다.
 * <p/>
 * 전송의 진행상황을 {@link ProgressBar}를 이용하여 표시해주며, 완료된 데이터 / 전체 데이터를
 * {@link TextView}를 통해 표시해준다.
 * <p/>
 * 파일의 전송이 완료된경우 confirm을 뜻하는 drawable을, 진행중인경우 cancel을 뜻하는 drawable을,
 * 에러가 발생한 경우 error를 뜻하는 drawable을 버튼에 표시해준다.
 * <p/>
 * 버튼을 누르면 해당 아이템을 리스트에서 없애며, 전송이 완료되지 않은 경우 해당 전송 요청을 취소한다.
 * 
 */
public class FileDropTransferListItem extends LinearLayout implements
		View.OnClickListener, FileDropTransferModel.FileDropTransferModelObserver {

	private static Bitmap uplaodImage;
	private static Bitmap donwloadImage;

	private static Drawable confirmImage;
	private static Drawable cancleImage;
	private static Drawable errorImage;

	private ImageView uploadAndDownloadImageView;
	private TextView fileNameTextView;
	private ProgressBar progressBar;
	private Button cancelAndConfirmButton;
	private TextView transferInfoTextView;

	public FileDropTransferModel transferModel;

	public FileDropTransferListItem(Context context) {
		this(context, null);
	}

	public FileDropTransferListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContent();

		// 처음한번 리소스로부터 각각의 필요한 이미지를 캐쉬해둔다.
		if (uplaodImage == null) {
			Resources resources = context.getResources();
			uplaodImage = BitmapFactory.decodeResource(resources,
					R.drawable.filedrop_transfer_upload_tag);
			donwloadImage = BitmapFactory.decodeResource(resources,
					R.drawable.filedrop_transfer_download_tag);
			confirmImage = resources
					.getDrawable(R.drawable.filedrop_transfer_button_confirm);
			cancleImage = resources
					.getDrawable(R.drawable.filedrop_transfer_button_cancel);
			errorImage = resources
					.getDrawable(R.drawable.filedrop_transfer_button_error);
		}

	}

	private void initContent() {
		inflate(getContext(), R.layout.view_file_drop_transfer_list_item, this);

		uploadAndDownloadImageView = (ImageView) findViewById(R.id.ImageView_view_file_drop_trasnfer_list_item_UploadAndDownload);
		fileNameTextView = (TextView) findViewById(R.id.TextView_view_file_drop_transfer_list_item_fileName);
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar_view_file_drop_transfer_list_item_TrasnferProgress);
		cancelAndConfirmButton = (Button) findViewById(R.id.Button_view_file_drop_transfer_list_item_CancelAndConfirm);
		transferInfoTextView = (TextView) findViewById(R.id.TextView_view_file_drop_transfer_list_item_TransferInfo);

		cancelAndConfirmButton.setOnClickListener(this);
		// A maximum of 1000 gives steps of 0.1%. For example, 250 of 1000 bytes gives multiple 1.0
		// and progress 250, and 3 of 4 gives 750.
		progressBar.setMax(1000);
	}

	public void setTransferModel(FileDropTransferModel fileDropTransferModel) {
		transferModel = fileDropTransferModel;
		// The view shows the model's current state before the observer can deliver any later
		// change.
		updateItem(transferModel);

		// 모델의 변경시 뷰에 업데이트 시키는 옵져버 패턴
		transferModel.setObserver(this);
	}

	private void updateItem(FileDropTransferModel fileDropTransferModel) {

		if (fileDropTransferModel.getType() == FileDropTransferModel.TYPE_DOWNLOAD) {
			uploadAndDownloadImageView.setImageBitmap(donwloadImage);
		} else {
			uploadAndDownloadImageView.setImageBitmap(uplaodImage);
		}

		fileNameTextView.setText(fileDropTransferModel.getFileName());

		switch (fileDropTransferModel.state) {

		// 전송 완료
		case FileDropTransferModel.STATE_COMPLETE:
			progressBar.setProgress(1000);
			progressBar.setSecondaryProgress(0);
			transferInfoTextView.setText("completed");

			cancelAndConfirmButton.setBackgroundDrawable(confirmImage);
			break;

		// 전송 에러
		case FileDropTransferModel.STATE_ERROR:
			progressBar.setProgress(0);
			// On error the primary bar is empty and the secondary bar is full, so the row looks
			// different from a completed one.
			progressBar.setSecondaryProgress(1000);
			transferInfoTextView.setText("error");

			cancelAndConfirmButton.setBackgroundDrawable(errorImage);
			break;

		default:
			float multiple = 1000.0f / fileDropTransferModel.totalSize;

			int progressSize = (int) (multiple * fileDropTransferModel
					.getCompletedSize());

			progressBar.setProgress(progressSize);
			progressBar.setSecondaryProgress(0);
			cancelAndConfirmButton.setBackgroundDrawable(cancleImage);
			transferInfoTextView
					.setText(fileDropTransferModel.getHumanReadableCompletedSize()
							+ " / "
							+ fileDropTransferModel.getHumanReadableTotalSize());
			break;
		}
	}

	@Override
	public void onClick(View v) {

		if (transferModel != null) {
			// The stored row is removed in every case. The model's hashCode is the same key used
			// to cancel the request.
			FileDropDbManager.getInstance().deleteOneTransferModel(
					transferModel.hashCode());

			// A completed transfer has no pending request, so only unfinished ones are cancelled.
			if (transferModel.state == FileDropTransferModel.STATE_COMPLETE) {
				FileDropTransferManager.getInstance().removeTransperModel(
						transferModel);
				// Clearing the model makes further clicks do nothing until a new model is set.
				transferModel = null;
			}else{
				// 업로드나 다운로드를 하던중에 취소를 할 경우,,데이터 메니져에서 작업을 삭제해주어야한다.
				FileDropDataManager.getInstance().cancelRequest(
						transferModel.hashCode());

				FileDropTransferManager.getInstance().removeTransperModel(
						transferModel);
				transferModel = null;
			}
			// The adapter is notified so the list drops this row.
			FileDropTransferManager.getInstance().getAdapter()
					.notifyDataSetChanged();
		}

	}

	@Override
	public void update(FileDropTransferModel transferModel) {
		updateItem(transferModel);
		invalidate();
	}

}
