/*
 * Shows the children of one file model in a grid, loads directory listings in the background, and
 * drives drag-and-drop over its items. loadFileModel or loadFilePath clears the current model,
 * shows the progress overlay and asks FileDropDataManager for a listing. The result comes back
 * through handleMessage, which hides the overlay and calls setFileModel so the adapter redraws.
 * During a drag, onDragEvent keeps the single view under the pointer in overredView, auto-scrolls
 * over the two over-scroll strips, and sends a drop either to the hovered directory item or to the
 * listener with the current model.
 */
package com.cydedor.filedrop.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.cydedor.filedrop.data.FileDropDataManager;
import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.data.model.FileDropLocalFileModel;
import com.cydedor.filedrop.util.ContextHandler;
import com.cydedor.filedrop.util.FileDropDragEvent;
import com.cydedor.filedrop.util.FileDropUtil;

import java.util.StringTokenizer;

import univ.daejin.sukmin.tacademy.filedrop.R;

/**
 * Serves as the path button's click listener, the item listener of every FileDropFinderItem it
 * creates, the delegate for listing results, and the listener of the path-picker dialog.
 */
public class FileDropFinder extends FrameLayout implements View.OnClickListener,
	FileDropFinderItem.FileDropFinderItemEventListener,ContextHandler.ContextHandlerDelegate,DialogInterface.OnClickListener{
	public static  interface FileDropFinderEventListener{
		public void			onFinderTouchEvent();
		public void			onFileDropEvent(FileDropFinder finder,FileDropFileModel storeLocationFileModel);
		public void			onFileDragEvent(FileDropFinder finder,FileDropFinderItem item);
	}
	/**
	 * Used both as the delay before the first auto-scroll step and as the gap between later steps.
	 */
	private static final long	SCROLL_DEALY = 16; // 60프레임을 유지한다면 한프레임의 지연시간이다(ms)
	
	/**
	 * A shared listener that only logs, so calls through eventListener never need a null check.
	 */
	private static FileDropFinderEventListener	nullListener=new FileDropFinderEventListener() {
		@Override
		public void onFinderTouchEvent() {
			Log.w(TAG, "onTouchEvent : eventListener is null");
		}
		@Override
		public void onFileDropEvent(FileDropFinder finder, FileDropFileModel storeLocationFileModel) {
			Log.w(TAG, "onFileDropEvet : eventListener is null");
		}
		@Override
		public void onFileDragEvent(FileDropFinder finder, FileDropFinderItem item) {
			Log.w(TAG, "onFileDragEvet : eventListener is null");
		}
	};
	private FileDropFinderEventListener	eventListener=nullListener;
	/**
	 * The finder passes itself as delegate, so listings requested with this handler arrive in
	 * handleMessage.
	 */
	private ContextHandler				handler=new ContextHandler(this);
	
	/**
	 * These keys come back as msg.what and choose the result handler: 100 for local, 101 for
	 * remote.
	 */
	public static final int REQUEST_KEY_LOAD_LOCAL_FILE_LIST=100; 
	public static final int REQUEST_KEY_LOAD_REMOTE_FILE_LIST=REQUEST_KEY_LOAD_LOCAL_FILE_LIST+1;
	public static final String TAG=FileDropFinder.class.getSimpleName();
	
	protected FileDropFileModel		fileModel;
	private GridView				gridView;
	private View					topOverScrollView;
	private View					bottomOverScrollView;
	private Button					pathButton;
	private FrameLayout 			progressBarLayout;
	private View					dimmedView;
	private FileDropFileModel		draggingFileModel;
	/**
	 * Path segments shown by the path dialog. onClick fills them before the dialog opens, and the
	 * dialog callback reads them back by index.
	 */
	private String[]				items=null;
	
	/**
	 * The view the drag pointer is over: the top strip, the bottom strip, a directory item, or
	 * null. Keeping only one lets each change fire exactly one enter/exit or one scroll
	 * start/stop.
	 */
	private View					overredView;
	private FinderAdapter			adapter;
	
	public FileDropFinder(Context context) {
		super(context);
		initContentView();
	}
	public FileDropFinder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}
	private void initContentView(){
		// Inflating into this frame attaches the layout, so the findViewById lookups below search
		// it.
		inflate(getContext(), R.layout.view_file_drop_finder, this);
		gridView=(GridView)findViewById(R.id.GridView_view_file_drop_finder_Content);
		topOverScrollView=findViewById(R.id.View_view_file_drop_finder_TopOverScroll);
		bottomOverScrollView=findViewById(R.id.View_view_file_drop_finder_BottomOverScroll);
		pathButton=(Button)findViewById(R.id.Button_view_file_drop_finder_Path);
		progressBarLayout=(FrameLayout)findViewById(R.id.Layout_view_file_drop_finder_Progress);
		dimmedView=findViewById(R.id.View_view_file_drop_finder_Dimmed);
		
		pathButton.setOnClickListener(this);
		adapter=new FinderAdapter();
		gridView.setAdapter(adapter);
	}
	/**
	 * Updates the path text (empty for null) and tells the adapter to rebuild, since the adapter
	 * reads fileModel directly.
	 */
	public void setFileModel(FileDropFileModel fileModel){
		this.fileModel=fileModel;
		if(fileModel==null)
			pathButton.setText("");
		else{
			pathButton.setText(fileModel.getPath());
			fileModel.getDirectoryName();
		}
		adapter.notifyDataSetChanged();
	}
	public FileDropFileModel getFileModel(){
		return fileModel;
	}
	public void	setEventListener(FileDropFinderEventListener eventListener){
		this.eventListener=eventListener==null ? nullListener : eventListener;
	}
	/**
	 * Does nothing while a request is in flight, which the visible progress overlay marks. Local
	 * models are refreshed in place and shown again; remote ones are requested again by path.
	 */
	public void reload(){
		if(progressBarLayout.getVisibility()==View.VISIBLE)
			return;
		if(fileModel.isLocal()){
			fileModel.reloadChildren();
			setFileModel(fileModel);
		}
		else{
			loadFilePath(fileModel.getPath(), false);
		}
	}
	/**
	 * Animates only when the requested state differs from the current visibility. Fade-in shows
	 * the overlay when the animation starts; fade-out keeps its last frame through fill-after and
	 * hides the view when it ends.
	 */
	public void	setDimmed(boolean dimmed){
		boolean dimmedShwon=dimmedView.getVisibility()==View.VISIBLE;
		if(dimmed != dimmedShwon){
			if(dimmed){
				Animation fadein=AnimationUtils.loadAnimation(getContext(), R.anim.fadein_anim);
				fadein.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						dimmedView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {}
				});
				dimmedView.startAnimation(fadein);
			}
			else{
				Animation fadeout=AnimationUtils.loadAnimation(getContext(), R.anim.fadeout_anim);
				fadeout.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						dimmedView.setVisibility(View.GONE);
					}
				});
				fadeout.setFillAfter(true);
				dimmedView.startAnimation(fadeout);
			}
		}
	}
	/**
	 * Clearing fileModel makes the adapter count zero and makes the path button ignore clicks
	 * until the listing arrives.
	 */
	public void loadFileModel(FileDropFileModel fileModel){
		this.fileModel=null;
		pathButton.setText(fileModel.getPath());
		progressBarLayout.setVisibility(View.VISIBLE);
		if(fileModel.isLocal()){
			// The cast expects any model whose isLocal is true to be a FileDropLocalFileModel.
			FileDropDataManager.getInstance().requestLocalFileList((FileDropLocalFileModel)fileModel, handler, REQUEST_KEY_LOAD_LOCAL_FILE_LIST);
		}
		else{
			FileDropDataManager.getInstance().requestRemoteFileList(fileModel.getPath(), handler, REQUEST_KEY_LOAD_REMOTE_FILE_LIST);
		}
	}
	/**
	 * Works like loadFileModel, but starts from a path string and an explicit local/remote flag.
	 */
	public void loadFilePath(String path,boolean isLocal){
		fileModel=null;
		pathButton.setText(path);
		progressBarLayout.setVisibility(View.VISIBLE);
		if(isLocal){
			FileDropDataManager.getInstance().requestLocalFileList(path, handler, REQUEST_KEY_LOAD_LOCAL_FILE_LIST);
		}
		else{
			FileDropDataManager.getInstance().requestRemoteFileList(path, handler, REQUEST_KEY_LOAD_REMOTE_FILE_LIST);
		}
	}
	public void setPathLeftIcon(int iconResourceId){
		pathButton.setCompoundDrawablesWithIntrinsicBounds(iconResourceId, 0, 0, 0);
		// Puts a 5 dp gap between the icon and the text, converted to pixels for the screen
		// density.
		pathButton.setCompoundDrawablePadding(FileDropUtil.dpToPx(5.0f, getContext()));
	}
	// OnClickListener
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.Button_view_file_drop_finder_Path:
				if(fileModel!=null){
					if(fileModel.isLocal()){
						String rootPath=FileDropUtil.getLocalRootPath();
						// The local root is removed from the path and kept as the first segment,
						// so root R with path R/a/b gives [R, a, b].
						String split=fileModel.getPath().replace(rootPath, "");
						StringTokenizer tokenizer=new StringTokenizer(split,"/");
						// One extra slot holds the root entry ahead of the tokens.
						items=new String[tokenizer.countTokens()+1];
						int index=0;
						items[index++]=rootPath;
						while(tokenizer.hasMoreTokens())
							items[index++]=tokenizer.nextToken();
					}
					else{
						// Remote paths use "/" as root, so "/x/y" gives ["/", "x", "y"].
						// StringTokenizer skips the empty tokens that repeated slashes would make.
						String rootPath="/";
						StringTokenizer tokenizer=new StringTokenizer(fileModel.getPath(),"/");
						items=new String[tokenizer.countTokens()+1];
						int index=0;
						items[index++]=rootPath;
						while(tokenizer.hasMoreTokens())
							items[index++]=tokenizer.nextToken();
					}
					AlertDialog dialog=FileDropUtil.getDialogBuilder(getContext())
						.setTitle(R.string.move_to_directory)
						.setItems(items, this).create();
					// Tapping outside closes the dialog without making a choice.
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
				break;
		}
	}
	// ContextHandlerDelegate
	@Override
	public void	handleMessage(ContextHandler handler,Message msg) {
		// The overlay is hidden for every message before the switch on msg.what, so an unknown key
		// only hides it.
		progressBarLayout.setVisibility(View.GONE);
		switch(msg.what){
			case REQUEST_KEY_LOAD_LOCAL_FILE_LIST:
				handleRequestLocalFileList(msg);
				break;
			case REQUEST_KEY_LOAD_REMOTE_FILE_LIST:
				handleRequestRemoteFileList(msg);
				break;
		}
	}
	private void handleRequestRemoteFileList(Message msg){
		// Any result that is not a FileDropFileModel, including null, is ignored, which leaves
		// fileModel null and the grid empty.
		if(msg.obj instanceof FileDropFileModel){
			FileDropFileModel fileModel=(FileDropFileModel)msg.obj;
			setFileModel(fileModel);
		}
	}
	private void handleRequestLocalFileList(Message msg){
		if(msg.obj instanceof FileDropFileModel){
			FileDropFileModel fileModel=(FileDropFileModel)msg.obj;
			setFileModel(fileModel);
		}
	}
	/**
	 * Only directories navigate; clicking a file does nothing here.
	 */
	protected void	onFinderItemClick(FileDropFinderItem item){
		FileDropFileModel fileModel=item.getFileModel();
		if(fileModel.isDirectory())
			loadFileModel(fileModel);
	}
	// DialogInterface.OnClickListener
	@Override
	public void  onClick(DialogInterface dialog, int which) {
		String filePath="";
		// Rebuilds the path from the root through the picked entry, e.g. [R, a, b] with which=1
		// gives "R/a", and [/, a, b] gives "/a".
		for(int i=0;i<=which;i++){
			if(i==which)
				filePath+=items[i];
			else
				filePath+=items[i].endsWith("/")?items[i]:items[i]+"/";
		}
		// The new listing stays on the same local or remote side as the model shown when the
		// dialog opened.
		loadFilePath(filePath,fileModel.isLocal());
	}
	/**
	 * event.x and event.y are relative to the finder; adding its screen location gives screen
	 * coordinates for the hit tests. Only DRAG_ENDED falls through to the cleanup after the
	 * switch; every other case returns.
	 */
	public void onDragEvent(FileDropDragEvent event) {
		switch( event.action ){
			case FileDropDragEvent.ACTION_DRAG_ENDED:{
				// A GridView holds child views only for the visible cells, so only those are
				// reset.
				final int gridItemCount=gridView.getChildCount();
				for( int i=0 ; i<gridItemCount ; i++ ){
					View v=gridView.getChildAt(i);
					if(v instanceof FileDropFinderItem)
						((FileDropFinderItem)v).onDragEnded();
				}
				draggingFileModel=null;
				break;
			}
			case FileDropDragEvent.ACTION_DRAG_EXITED:
				break;
			case FileDropDragEvent.ACTION_DRAG_LOCATION:{
				int [] topLocation=FileDropUtil.getLocationOnScreen(this);
				final float dragX=event.x+topLocation[0],dragY=event.y+topLocation[1];
				// When the pointer is outside the grid, the hover state stays as it was.
				if(!FileDropUtil.isPointInsideView(dragX, dragY, gridView))
					return;
				else if(FileDropUtil.isPointInsideView(dragX, dragY, topOverScrollView)){
					// Entering the top strip ends any item hover and posts the scroll loop only
					// once. Later moves inside the strip post nothing, because overredView already
					// equals the strip.
					if(overredView instanceof FileDropFinderItem){
						((FileDropFinderItem)overredView).onDragExited();
						overredView=null;
					}
					if(overredView!=topOverScrollView){
						overredView=topOverScrollView;
						postDelayed(scrollToTopRunnable, SCROLL_DEALY);
					}
					return;

				}
				else if(FileDropUtil.isPointInsideView(dragX, dragY, bottomOverScrollView)){
					if(overredView instanceof FileDropFinderItem){
						((FileDropFinderItem)overredView).onDragExited();
						overredView=null;
					}
					if(overredView!=bottomOverScrollView){
						overredView=bottomOverScrollView;
						postDelayed(scrollToBottomRunnable, SCROLL_DEALY);
					}
					return;

				}
				else{
					// Leaving a strip for the rest of the grid stops that strip's scroll loop.
					if(overredView==topOverScrollView){
						removeCallbacks(scrollToTopRunnable);
						overredView=null;
					}
					else if(overredView==bottomOverScrollView){
						removeCallbacks(scrollToBottomRunnable);
						overredView=null;
					}
				}
				final int gridItemCount=gridView.getChildCount();
				for( int i=0 ; i<gridItemCount ; i++ ){
					final View v=gridView.getChildAt(i);
					if(!(v instanceof FileDropFinderItem))
						continue;
					FileDropFinderItem item=(FileDropFinderItem)v;
					// Files cannot take a drop, so only directory items get the hover highlight.
					if(!item.getFileModel().isDirectory())
						continue;
					if(FileDropUtil.isPointInsideView(dragX, dragY, item)){
						if(overredView != item){
							if(overredView instanceof FileDropFinderItem)
								((FileDropFinderItem)overredView).onDragExited();
							overredView=item;
							item.onDragEntered();
						}
						return;
					}
				}
				// The pointer is over the grid but on no directory, so any item hover is cleared.
				if(overredView instanceof FileDropFinderItem){
					((FileDropFinderItem)overredView).onDragExited();
					overredView=null;
				}
				return;
			}
			case FileDropDragEvent.ACTION_DROP:
				// A drop on a hovered directory goes to that item, which reports back through
				// onDrop. overredView is cleared later, on DRAG_ENDED.
				if(overredView instanceof FileDropFinderItem){
					((FileDropFinderItem)overredView).onDrop();
					return;
				}
				else{ // 경계안에서 드랍한경우에만 fileDropEvent 던져줌
					int [] location=FileDropUtil.getLocationOnScreen(this);
					float dropX=event.x+location[0],dropY=event.y+location[1];
					// Otherwise the target is the directory currently shown, but only if the drop
					// lands inside the grid.
					if(FileDropUtil.isPointInsideView(dropX, dropY, gridView))
						eventListener.onFileDropEvent(this, fileModel);
				}
				draggingFileModel=null;
				return;
			default:
				return;
		}
		// stop auto-scrolling and clear the hovered item
		if(overredView==topOverScrollView)
			removeCallbacks(scrollToTopRunnable);
		else if(overredView==bottomOverScrollView)
			removeCallbacks(scrollToBottomRunnable);
		else if(overredView instanceof FileDropFinderItem)
			((FileDropFinderItem)overredView).onDragExited();
		overredView=null;
	}
	private Runnable scrollToTopRunnable=new Runnable() {
		@Override
		public void run() {
			// Each run scrolls the grid 25 px up and posts itself again, so it repeats about every
			// 16 ms until its callbacks are removed.
			gridView.smoothScrollBy(-25, 0);
			gridView.postDelayed(scrollToTopRunnable, SCROLL_DEALY);
		}
	};
	private Runnable scrollToBottomRunnable=new Runnable() {
		@Override
		public void run() {
			// This is the mirror of the top loop: 25 px down per step.
			gridView.smoothScrollBy(25, 0);
			gridView.postDelayed(scrollToBottomRunnable, SCROLL_DEALY);
		}
	};
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch that reaches the finder notifies the listener before normal dispatch, even
		// when a child consumes it.
		eventListener.onFinderTouchEvent();
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onStartDrag(FileDropFinderItem item) {
		eventListener.onFileDragEvent(this, item);
		// Records the dragged model, so getView can draw it in the dragging state when views are
		// rebound.
		draggingFileModel=item.getFileModel();
	}
	@Override
	public void onDrop(FileDropFileModel storeLocationFileModel) {
		// A drop target is forwarded only if it is a directory; the drag model is cleared either
		// way.
		if(storeLocationFileModel.isDirectory())
			eventListener.onFileDropEvent(this, storeLocationFileModel);
		draggingFileModel=null;
	}
	/**
	 * Reads the outer fileModel on every call, so changes appear after notifyDataSetChanged.
	 */
	class FinderAdapter extends BaseAdapter implements OnClickListener{
		public int getCount() {
			if(fileModel!=null)
				try {
					return fileModel.getChildren().size();
				} catch (Exception e) {
				}
			return 0;
		}
		public FileDropFileModel getItem(int position) {
			return fileModel==null ? null : fileModel.getChildren().get(position);
		}
		public long getItemId(int position) {
			// Every id is 0, so nothing may depend on stable item ids.
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// New item views are wired once; recycled views keep their listeners and only rebind
			// their model.
			if(convertView==null){
				convertView=new FileDropFinderItem(getContext());
				((FileDropFinderItem)convertView).setEventListener(FileDropFinder.this);
				convertView.setOnClickListener(this);
			}
			FileDropFinderItem item=(FileDropFinderItem)convertView;
			FileDropFileModel fileModel=getItem(position);
			// STATE_DRAGING marks the model currently being dragged, so a recycled view shows the
			// right state.
			item.setFileModel(fileModel, draggingFileModel==fileModel ? FileDropFinderItem.STATE_DRAGING : FileDropFinderItem.STATE_NORMAL);
			return convertView;
		}
		@Override
		public void onClick(View v) {
			// Sends an item tap to onFinderItemClick, where subclasses can override the
			// navigation.
			onFinderItemClick((FileDropFinderItem)v);
		}
	}
}
