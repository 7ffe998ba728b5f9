/*
 * Started service that launches one transfer per start command and listens for completed
 * transfers. Each start reads a transfer model hash from the intent, asks the transfer manager to
 * run that model, and registers the service as a listener. The manager keeps listeners in a set,
 * so repeated starts register the service only once. When a transfer completes while the app is
 * not in the foreground, the service posts a notification that opens the main activity.
 */
package com.cydedor.filedrop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cydedor.filedrop.data.model.FileDropTransferModel;

import univ.daejin.sukmin.tacademy.filedrop.R;

/**
 * 전송작업이 발생했을 때 서비스로 등록함으로서 종료되는 일이 방지된다.
 * 
 * 파일 전송을 요청하면서 이 서비스가 시작된다.
 */
public class FileDropTransferService extends Service implements FileDropTransferManager.FileDropTransferManagerEventListener {
	public static final String TAG = FileDropTransferService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null rejects binding, so this service works only through start commands.
		return null;
	}

	/**
	 * 서비스 시작시 호출 된다. 파일 전송을 요청한다.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int transferModelHash = intent.getIntExtra(FileDropConstant.INTENT_KEY_TRANSFER_MODEL_HASH, 0);
		
		// Zero is the default for a missing extra, so it is treated as no transfer to start.
		if (transferModelHash != 0) {
			FileDropTransferManager.getInstance().requestTransfer(transferModelHash);

		} else {
			Log.w(TAG, "transferModel is null.");

		}
		
		 //리스너 등록
        FileDropTransferManager.getInstance().addEventListener(this);
        
		// With START_NOT_STICKY, a service killed with its process is not recreated, so
		// onStartCommand never sees a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregistering stops the singleton manager from keeping and calling a destroyed service.
		FileDropTransferManager.getInstance().removeEventListener(this);
		super.onDestroy();
	}

	@Override
	public void onCompleteTransfer(FileDropTransferModel transferModel) {
		FileDropApplication application = (FileDropApplication) getApplication();

		if (!application.isTop) {	// top인지 확인해서 아니면 notification
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
					new Intent(this, FileDropMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

			String contentTitle = getResources().getString(R.string.notification_title);
			String contentText = transferModel.getFileName();
			String ticker = getResources().getString(R.string.notification_ticker);

			// 버전 호환을 위해 v4의 NotificationCompat 사용
			Notification notification = new NotificationCompat.Builder(this)
			.setContentTitle(contentTitle)
			.setContentText(contentText)
			.setSmallIcon(R.drawable.filedrop_app_icon_small)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentIntent(contentIntent).build();

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under a fixed id makes each completion replace the previous notification
			// instead of adding another.
			notificationManager.notify(1119, notification);
		}
	}
}
