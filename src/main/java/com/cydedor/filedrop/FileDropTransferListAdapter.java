/*
 * Shows transfer models as rows in a list view. The adapter keeps a reference to the caller's list
 * rather than its own copy, so changes made there appear once notifyDataSetChanged is called.
 */
package com.cydedor.filedrop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydedor.filedrop.data.model.FileDropTransferModel;
import com.cydedor.filedrop.view.FileDropTransferListItem;

import java.util.List;

/**
 * TransferListView Adapter
 */
public class FileDropTransferListAdapter extends BaseAdapter {
	public static final String TAG = FileDropTransferListAdapter.class.getSimpleName();

	private List<FileDropTransferModel> transferModels;

	public FileDropTransferListAdapter(List<FileDropTransferModel> transferModels) {
		this.transferModels = transferModels;
	}

	@Override
	public int getCount() {
		return transferModels.size();
	}

	@Override
	public Object getItem(int position) {
		return transferModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when an earlier model is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused by casting convertView, which relies on this adapter producing
		// only FileDropTransferListItem rows; each row is then rebound to the model at its
		// position.
		FileDropTransferListItem fileDropTransferListItem = convertView == null ? 
				new FileDropTransferListItem(parent.getContext()) : (FileDropTransferListItem) convertView;

		FileDropTransferModel model = transferModels.get(position);
		fileDropTransferListItem.setTransferModel(model);

		return fileDropTransferListItem;
	}
}
