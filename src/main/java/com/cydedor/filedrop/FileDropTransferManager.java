package com.cydedor.filedrop;

import android.os.Message;

import com.cydedor.filedrop.data.FileDropDataManager;
import com.cydedor.filedrop.data.model.FileDropDownloadModel;
import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.data.model.FileDropLocalFileModel;
import com.cydedor.filedrop.data.model.FileDropRemoteFileModel;
import com.cydedor.filedrop.data.model.FileDropTransferDummyModel;
import com.cydedor.filedrop.data.model.FileDropTransferModel;
import com.cydedor.filedrop.data.model.FileDropUploadModel;
import com.cydedor.filedrop.db.FileDropDbManager;
import com.cydedor.filedrop.util.ContextHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Singleton that owns the transfer list shown by the adapter. The transfer table in the database
 * mirrors only the transfers requested in this run.
 */
public class FileDropTransferManager implements ContextHandler.ContextHandlerDelegate {
	public static final String TAG = FileDropTransferManager.class
			.getSimpleName();

	private static FileDropTransferManager singleInstance = null;

	private Set<FileDropTransferManagerEventListener> eventListeners = new HashSet<FileDropTransferManagerEventListener>();
	private ContextHandler handler = new ContextHandler(this);

	/**
	 * The list is shared with the adapter. Changes reach the view only through
	 * notifyDataSetChanged.
	 */
	private List<FileDropTransferModel> transferModels = new Vector<FileDropTransferModel>();

	private FileDropTransferListAdapter adpater;


	/**
	 * 
	 * FileDropTransferManager의 이벤트가 발생했을 때 통보를 받기 위한 interface
	 * 
	 */
	public interface FileDropTransferManagerEventListener {
		public void onCompleteTransfer(FileDropTransferModel transferModel);
	}

	/**
	 * The first call builds the instance, which queries FileDropDbManager, so that must already be
	 * initialised.
	 */
	public static FileDropTransferManager getInstance() {
		if (singleInstance == null) {
			synchronized (TAG) {
				if (singleInstance == null)
					singleInstance = new FileDropTransferManager();
			}
		}

		return singleInstance;
	}

	/**
	 * Saved transfers are restored. Anything not in STATE_COMPLETE is set to STATE_ERROR, since no
	 * transfer carries over a process restart.
	 */
	private FileDropTransferManager() {
		List<FileDropTransferDummyModel> models = FileDropDbManager.getInstance().selectTransferModels();
		
		for (FileDropTransferModel model : models) {
			// 끊어진 전송모델들은 끊어진 상태로 유지 (STATE_COMPLETE: 완료, STATE_ERROR: 끊어짐)
			if (model.state != FileDropTransferModel.STATE_COMPLETE) {
				model.state = FileDropTransferModel.STATE_ERROR;
			}
			transferModels.add(model);
		}
		
		// db에 TransferModel 테이블은 액티비티 시작 할 때 항상 비어있는 상태여야됨.
		FileDropDbManager.getInstance().deleteAllTransferModel();
		
		adpater = new FileDropTransferListAdapter(transferModels);
	}

	/**
	 * FileDropTransferManager가 Singleton이므로 객체를 획득하기 위해 한번 호출해야 된다.
	 */
	public static void init() {
		getInstance();
	}

	/**
	 * Listeners are a set, so registering the same listener again keeps a single entry.
	 */
	public synchronized void addEventListener(
			FileDropTransferManagerEventListener eventListener) {
		eventListeners.add(eventListener);
	}

	/**
	 * A screen or service removes itself when it is destroyed.
	 */
	public synchronized void removeEventListener(
			FileDropTransferManagerEventListener eventListener) {
		eventListeners.remove(eventListener);
	}

	/**
	 * 
	 * @param fromFileModel
	 * @param toFileModel
	 * @return 받는 파일의 데이터 객체
	 */
	public FileDropDownloadModel createDownloadModel(FileDropFileModel fromFileModel, FileDropFileModel toFileModel) {
		FileDropDownloadModel model = new FileDropDownloadModel((FileDropRemoteFileModel)fromFileModel,
				toFileModel.getPath());

		transferModels.add(model);
		
		return model;
	}

	/**
	 * 
	 * @param fromFileModel 올리고자 하는 파일의 데이터 객체
	 * @param toFileModel
	 * @return 올라가는 파일의 데이터 객체
	 */
	public FileDropUploadModel createUploadModel(FileDropFileModel fromFileModel, FileDropFileModel toFileModel) {
		FileDropUploadModel model = new FileDropUploadModel(
				(FileDropLocalFileModel) fromFileModel, toFileModel.getPath());

		transferModels.add(model);
		
		return model;
	}
	
	/**
	 * 파일 전송을 요청한다.
	 * 
	 * @param transferModelHash 전송할 전송 모델의 hash
	 */
	public void requestTransfer(int transferModelHash) {
		for (FileDropTransferModel model : transferModels) {
			if (model.hashCode() == transferModelHash) {
				if (model instanceof FileDropDownloadModel) {
					FileDropDownloadModel downlodModel = (FileDropDownloadModel) model;
					FileDropDataManager.getInstance().requestDownloadFile(downlodModel, handler, downlodModel.hashCode());
				} else if (model instanceof FileDropUploadModel) {
					FileDropUploadModel uploadModel = (FileDropUploadModel) model;
					FileDropDataManager.getInstance().requestUploadFile(uploadModel, handler, uploadModel.hashCode());
				}
				// Recorded so that after a restart the transfer is restored and marked STATE_ERROR.
				FileDropDbManager.getInstance().insertTransferModel(model);
				
				adpater.notifyDataSetChanged();
				
				break;
			}
		}
	}
	
	/**
	 * transferModel을 리스트에서 삭제한다.
	 * 
	 * @param transferModel 삭제될 전송 모델
	 */
	public void removeTransperModel(FileDropTransferModel transferModel) {
		transferModels.remove(transferModel);
		adpater.notifyDataSetChanged();
		
	}


	
	/**
	 * 전송 모델의 개수를 반환한다.
	 * 
	 * @return 리스트에 있는 전송 모델의 개수
	 */
	public int getTransferCount() {
		return transferModels.size();
	}

	/**
	 * hash와 같은 transferModel객체를 반화한다.
	 * 
	 * @param hash
	 * @return hash값에 맞는 transferModel객체
	 */
	public FileDropTransferModel getTransferModel(int hash) {
		for (FileDropTransferModel each : transferModels) {
			if (each.hashCode() == hash) {
				return each;
			}
		}

		return null;
	}

	/**
	 * Returns a new list holding every model not in STATE_COMPLETE, including interrupted ones.
	 */
	public List<FileDropTransferModel> getActiveFileModels() {
		List<FileDropTransferModel> activeModels = new Vector<FileDropTransferModel>();
		
		for (FileDropTransferModel each : transferModels) {
			if (each.state != FileDropTransferModel.STATE_COMPLETE) {
				activeModels.add(each);
			}
		}
		
		return activeModels;
	}
	
	
	/**
	 * 전송 모델 리스트를 반환한다.
	 * 
	 * @return 전송 모델 리스트
	 */
	public List<FileDropTransferModel> getFileDropTransferModels() {
		// This is the live list shared with the adapter. Changing it directly skips
		// notifyDataSetChanged.
		return transferModels;
	}

	/**
	 * 전송이력을 리스트형태로 표현하기위한 어댑터를 반환한다.
	 * 
	 * @return 전송 리스트 어댑터
	 */
	public FileDropTransferListAdapter getAdapter() {
		return adpater;
	}

	/**
	 * ContextHandlerDelegate를 구현하기 위한 콜백. 전송 모델이 오면 update를 호출한다.
	 */
	@Override
	public void handleMessage(ContextHandler handler, Message msg) {
		// Messages without a transfer model are ignored.
		if (msg.obj instanceof FileDropTransferModel) {
			update((FileDropTransferModel) msg.obj);

		}
	}

	/**
	 * transferModel을 업데이트한다.
	 * 
	 * @param transferModel
	 */
	private synchronized void update(FileDropTransferModel transferModel) {
		// Models already removed from the list are skipped, so their listeners are never told.
		if (transferModels.contains(transferModel)) {
			transferModel.update();

			// 작업 종료 조건
			if (transferModel.state == FileDropTransferModel.STATE_COMPLETE) {
				// On completion the database row is marked and every listener gets
				// onCompleteTransfer.
				FileDropDbManager.getInstance().updateStateByComplete(transferModel.hashCode());
            	for (FileDropTransferManagerEventListener eventListener : eventListeners) {
            		eventListener.onCompleteTransfer(transferModel);
            	}
			}
		}
	}



}
