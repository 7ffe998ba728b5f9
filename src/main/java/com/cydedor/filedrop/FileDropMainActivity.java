/*
 * Runs the two-pane file screen: a local finder opened at FileDropUtil's local root path, a remote
 * finder for the Dropbox account, a transfer drawer, a trash target and an ad banner. A drag
 * begins when a finder calls onFileDragEvent. From then on dispatchTouchEvent takes every touch,
 * forwards reused drag events to the pane under the finger, and on release either asks to delete
 * through the trash or lets the target pane call onFileDropEvent, which builds an upload or
 * download model and starts FileDropTransferService. Account, share-link and delete requests go to
 * FileDropDataManager with this activity's handler and come back through handleMessage keyed by
 * the REQUEST_KEY constants. Finished transfers arrive in onCompleteTransfer and reload the pane
 * showing the affected folder.
 */
package com.cydedor.filedrop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cydedor.filedrop.data.FileDropDataManager;
import com.cydedor.filedrop.data.model.FileDropDownloadModel;
import com.cydedor.filedrop.data.model.FileDropErrorModel;
import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.data.model.FileDropLocalFileModel;
import com.cydedor.filedrop.data.model.FileDropTransferModel;
import com.cydedor.filedrop.data.model.FileDropUploadModel;
import com.cydedor.filedrop.preference.FileDropPreferenceManager;
import com.cydedor.filedrop.util.ContextHandler;
import com.cydedor.filedrop.util.FileDropDragEvent;
import com.cydedor.filedrop.util.FileDropUtil;
import com.cydedor.filedrop.view.FileDropDragLayer;
import com.cydedor.filedrop.view.FileDropFinder;
import com.cydedor.filedrop.view.FileDropFinderItem;
import com.cydedor.filedrop.view.FileDropLoginButton;

import java.io.File;
import java.util.List;

import univ.daejin.sukmin.tacademy.filedrop.R;

/**
 * Listens to finder drag, drop and touch callbacks, to the trash hide animation, to handler
 * messages and to transfer completion. The state of a drag between onFileDragEvent and the release
 * lives in draggingFileModel, sourceFinder and dragging.
 */
public class FileDropMainActivity extends Activity
        implements FileDropFinder.FileDropFinderEventListener, Animation.AnimationListener, ContextHandler.ContextHandlerDelegate, FileDropTransferManager.FileDropTransferManagerEventListener {

    ////////////////////////////////////////////////// STATIC ///////////////////////////////////////////////////

    public final static String                  TAG                         = FileDropMainActivity.class.getSimpleName();

    /**
     * These keys are passed to FileDropDataManager and matched against msg.what in handleMessage,
     * so each must stay distinct or a reply would reach the wrong handle method.
     */
    public final static int                     REQUEST_KEY_DELETE_FILE     = 500;
    public final static int                     REQUEST_KEY_CREATE_SHARE_LINK= 501;
    public final static int                     REQUEST_KEY_LOAD_ACCOUNT    = 502;

    /**
     * Both URIs are opened with ACTION_VIEW from the notice dialog in onCreate; the first is also
     * opened from the ad-location dialog.
     */
    private final static Uri                    PRO_VERSION_URI             = Uri.parse("market://search?q=com.cydedor.filedrop");
    private final static Uri                    LITE_VERSION_URI            = Uri.parse("market://search?q=com.cydedor.filedrop.lite");

    ////////////////////////////////////////////////// INSTANCE MEMBER ///////////////////////////////////////////////////

    public ContextHandler                       handler                     = new ContextHandler(this); 

    /**
     * sourceFinder is the pane a drag started from. It is null outside a drag and is compared by
     * reference with the two panes, so a file is never offered as a drop onto its own pane.
     */
    private FileDropFinder                      remoteFinder, localFinder, sourceFinder;
    private FileDropLoginButton                 loginButton;
    /**
     * Set in onFileDragEvent and cleared when the drop or release finishes.
     */
    private FileDropFileModel                   draggingFileModel;
    private SlidingDrawer                       transferSliding;
    private ListView                            transferListView;
    private View                                transferHolder;
    /**
     * Draws the dragged item above everything. Each drag is bracketed by startDrag, repeated
     * updateTouchPoint calls, and then exactly one of endDrag or endDragWithAnimation.
     */
    private FileDropDragLayer                   dragLayer;

    /**
     * One dialog is shared by the share-link, account and delete requests.
     * showCommonProgressDialog makes it non-cancelable, so only the dismiss in the matching handle
     * method closes it.
     */
    private ProgressDialog                      progressDialog;

    private AdView                              adView;
    private LinearLayout                        mainContentsLayout;

    /**
     * Drop target for deletion. It is GONE except while a drag is in progress and while its hide
     * animation runs. It is also the view on which the back-key timeout is posted.
     */
    private View                                trashView;

    /**
     * Position of the last ACTION_DOWN seen while not dragging. It is used as the start point
     * passed to startDrag, because onFileDragEvent receives no coordinates.
     */
    private float                               touchDownX, touchDownY;
    /**
     * True from onFileDragEvent until the drop or the release. While it is true,
     * dispatchTouchEvent handles every touch itself and nothing reaches the views below.
     */
    private boolean                             dragging                    = false;
    /**
     * Set by the first back press; a second press while it is still true closes the activity. It
     * is cleared by waitBackKeyRunnable after 3000 ms, or earlier by any touch.
     */
    private boolean                             waitBackKey                 = false;

    /**
     * One event object is reused for every dispatch. Its action, x and y are overwritten before
     * each onDragEvent call, so a finder that kept a reference would see later values.
     */
    private FileDropDragEvent                   dragEvent                   = new FileDropDragEvent();

    /**
     * Posted 3000 ms after the first back press; it disarms the exit, so a later single press only
     * shows the hint again.
     */
    private Runnable                            waitBackKeyRunnable         = new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        waitBackKey         = false;
                                                    }
                                                };

    ////////////////////////////////////////////////// SUPER CLASS METHOD ///////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initContentView must run first: every later line uses the views it looks up, and
        // initAdView inserts the banner into mainContentsLayout.
        initContentView();

        initAdView();

        // The list uses the adapter owned by the FileDropTransferManager singleton rather than one
        // created here.
        transferListView.setAdapter(FileDropTransferManager.getInstance().getAdapter());

        remoteFinder.setEventListener(this);
        localFinder.setEventListener(this);

        // The local pane is loaded here at the root path. The remote pane is loaded in onResume,
        // after the login state has been checked.
        File localRootDir = new File(FileDropUtil.getLocalRootPath());
        FileDropLocalFileModel localFileModel = new FileDropLocalFileModel(localRootDir);
        localFinder.loadFileModel(localFileModel);

        // Paired with removeEventListener in onDestroy.
        FileDropTransferManager.getInstance().addEventListener(this);

        // A notice dialog offering the two market searches is built and shown on every run of
        // onCreate.
        AlertDialog.Builder dialogBuilder = FileDropUtil.getDialogBuilder(this)
            .setTitle(R.string.notice)
            .setMessage(R.string.not_supported_message)
            .setNegativeButton(android.R.string.ok, null)
            .setPositiveButton(R.string.download_filedrop_free, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent adFreeItent = new Intent(Intent.ACTION_VIEW);
                    adFreeItent.setData(LITE_VERSION_URI);
                    startActivity(adFreeItent);
                }
            })
            .setNeutralButton(R.string.download_filedrop_pro, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent adFreeItent = new Intent(Intent.ACTION_VIEW);
                    adFreeItent.setData(PRO_VERSION_URI);
                    startActivity(adFreeItent);
                }
            });
        // setIconAttribute is called only when getOsVersion() reports more than 10; otherwise the
        // call is skipped.
        if (FileDropUtil.getOsVersion() > 10) {
            dialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
        }
        dialogBuilder.create().show();
    }

    private void initContentView() {
        setContentView(R.layout.activity_file_drop_main);

        remoteFinder            = (FileDropFinder) findViewById(R.id.Finder_activity_file_drop_main_RemoteFinder);
        localFinder             = (FileDropFinder) findViewById(R.id.Finder_activity_file_drop_main_LocalFinder);
        loginButton             = (FileDropLoginButton) findViewById(R.id.Button_activity_file_drop_main_LoginButton);
        transferSliding         = (SlidingDrawer) findViewById(R.id.SlidingDrawer_activity_file_drop_main_TransferSlidingDrawer);
        transferListView        = (ListView) findViewById(R.id.ListView_activity_file_drop_main_TransferList);
        transferHolder          = findViewById(R.id.ImageView_activity_file_drop_main_TransferHandle);
        dragLayer               = (FileDropDragLayer) findViewById(R.id.DragLayer_activity_file_drop_main_DragLayer);
        mainContentsLayout      = (LinearLayout) findViewById(R.id.LinearLayout_activity_file_drop_main_MainContents);
        trashView               = findViewById(R.id.View_activity_file_drop_main_Trash);

        // Starts hidden; showTrash makes it visible when a drag begins.
        trashView.setVisibility(View.GONE);

        progressDialog          = null;
        // The Holo light theme is used only when getOsVersion() is above 10; otherwise the default
        // constructor is used. Either way, the title is removed before the dialog is first shown.
        if (FileDropUtil.getOsVersion() > 10) {
            progressDialog      = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog      = new ProgressDialog(this);
        }
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        localFinder             .setPathLeftIcon(R.drawable.filedrop_status_icons_local);
        remoteFinder            .setPathLeftIcon(R.drawable.filedrop_status_icons_cloud);
    }

    private void initAdView() {
        // The banner is created and its first ad is requested only when no banner exists yet.
        if (adView == null) {
            adView              = new AdView(this);
            adView              .setAdUnitId(getResources().getString(R.string.ad_unit_id));
            adView              .setAdSize(AdSize.BANNER);
            adView              .loadAd(new AdRequest.Builder().build());
        }

        // The banner takes the full width and its own height in both positions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The top position puts the banner at index 0, above the content. Any other value appends
        // it at the end.
        if (FileDropPreferenceManager.getAdmobPosition() == FileDropPreferenceManager.PREF_VALUE_ADMOB_POSITION_TOP) {
            mainContentsLayout  .addView(adView, 0, params);
        } else {
            mainContentsLayout  .addView(adView, params);
        }
    }

    @Override
    protected void onResume() {
        // The application's isTop flag is true from onResume to onStop. It is cleared in onStop,
        // not in onPause, so a screen partly covered by a dialog still counts as on top.
        super                   .onResume();
        ((FileDropApplication) getApplication()).isTop = true;

        // finishLoginRequest runs before isLoggedIn is checked, so the check sees whatever state
        // that call leaves.
        FileDropAuthManager     .finishLoginRequest(this);

        if (FileDropAuthManager.isLoggedIn()) {
            loginButton         .setVisibility(View.GONE);
            // A null remote model means either a first load or a logout from the account dialog,
            // which clears it; the pane then opens at "/". Otherwise the current folder is loaded
            // again, which refreshes it after the pause.
            if (remoteFinder    .getFileModel() == null) {
                remoteFinder    .loadFilePath("/", false);
            } else {
                remoteFinder    .loadFileModel(remoteFinder.getFileModel());
            }
        } else {
            loginButton         .setVisibility(View.VISIBLE);
        }

        // The banner's resume, pause and destroy calls follow the activity lifecycle.
        adView                  .resume();
    }

    @Override
    protected void onPause() {
        adView                  .pause();
        super                   .onPause();
    }

    @Override
    protected void onStop() {
        ((FileDropApplication) getApplication()).isTop = false;
        super                   .onStop();
    }

    @Override
    protected void onDestroy() {
        // The transfer listener is removed before the banner is destroyed, ending the registration
        // made in onCreate.
        FileDropTransferManager.getInstance().removeEventListener(this);
        adView                  .destroy();
        super                   .onDestroy();
    }

    ////////////////////////////////////////////////// CLASS METHOD ///////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater()       .inflate(R.menu.file_drop_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem accountItem    = menu.findItem(R.id.Menu_Account);

        // This is checked each time the menu is prepared, so a login or logout shows up the next
        // time the menu opens.
        if (FileDropAuthManager.isLoggedIn()) {
            accountItem         .setEnabled(true);
            accountItem         .setVisible(true);
        } else {
            accountItem         .setEnabled(false);
            accountItem         .setVisible(false);
        }

        return super            .onPrepareOptionsMenu(menu);
    }

    /**
     * Requests a share link for the model's path and blocks the screen with the progress dialog
     * until handleShareLink receives the reply.
     */
    public void shareFileModel(FileDropFileModel fileModel) {
        FileDropDataManager     .getInstance().requestCreateShareLink(fileModel.getPath(), handler, REQUEST_KEY_CREATE_SHARE_LINK);
        showCommonProgressDialog(getResources().getString(R.string.progress_message_load_share_link));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch             (item.getItemId()) {
            case R.id.Menu_Account:
                onSelectAccountOptionItem();
                break;
            case R.id.Menu_FileSort:
                onSelectFileSortOptionItem();
                break;
            case R.id.Menu_Ad:
                onSelectAdLocationOptionItem();
                break;
            default:
                break;
        }

        // Returning true for every id, unknown ones included, marks the selection as handled.
        return true;
    }

    private void onSelectAccountOptionItem() {
        FileDropDataManager     .getInstance().requestLoadAccount(handler, REQUEST_KEY_LOAD_ACCOUNT);
        showCommonProgressDialog(getResources().getString(R.string.menu_account_progress));
    }

    /**
     * The checked row is the stored sort type. The tapped index is saved and applied to each
     * pane's current model, and a pane with no model yet is skipped. For example, tapping the
     * third row stores 2 and calls sortBy(2) on both models before each pane reloads.
     */
    private void onSelectFileSortOptionItem() {
        AlertDialog sortDialog  = FileDropUtil.getDialogBuilder(this)
            .setTitle(R.string.menu_sort_dialog_title)
            .setSingleChoiceItems(R.array.array_menu_sort_dialog_list, FileDropPreferenceManager.getSortType(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FileDropPreferenceManager.setSortType(which);
                    FileDropFileModel fileModel     = remoteFinder.getFileModel();
                    if (fileModel                   != null) {
                        fileModel                   .sortBy(which);
                        remoteFinder                .reload();
                    }
                    fileModel                       = localFinder.getFileModel();
                    if (fileModel                   != null) {
                        fileModel                   .sortBy(which);
                        localFinder                 .reload();
                    }
                    dialog                          .dismiss();
                }
            })
            .create();

        // Tapping outside the dialog closes it and leaves the sort unchanged.
        sortDialog                                  .setCanceledOnTouchOutside(true);
        sortDialog                                  .show();
    }

    /**
     * The tapped index is compared with the TOP and BOTTOM constants, so the row order in
     * array_menu_ad_dialog_list must match their values. Any other row shows a toast and opens the
     * first market search, without changing the stored position.
     */
    private void onSelectAdLocationOptionItem() {
        AlertDialog adLocationDialog = FileDropUtil.getDialogBuilder(this)
            .setTitle(R.string.menu_ad_dialog_title)
            .setSingleChoiceItems(R.array.array_menu_ad_dialog_list, FileDropPreferenceManager.getAdmobPosition(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch                              (which) {
                        case FileDropPreferenceManager.PREF_VALUE_ADMOB_POSITION_TOP:
                            {
                                FileDropPreferenceManager.setAdmobPosition(which);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // The banner is removed before it is added again, because a view
                                // can have only one parent; index 0 places it above the content.
                                mainContentsLayout      .removeView(adView);
                                mainContentsLayout      .addView(adView, 0, params);
                            }
                            break;
                        case FileDropPreferenceManager.PREF_VALUE_ADMOB_POSITION_BOTTOM:
                            {
                                FileDropPreferenceManager.setAdmobPosition(which);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                mainContentsLayout      .removeView(adView);
                                mainContentsLayout      .addView(adView, params);
                            }
                            break;
                        default:
                            Toast.makeText(FileDropMainActivity.this, R.string.menu_ad_dialog_free_message, Toast.LENGTH_LONG).show();

                            Intent adFreeItent          = new Intent(Intent.ACTION_VIEW);
                            adFreeItent                 .setData(PRO_VERSION_URI);
                            startActivity               (adFreeItent);
                            break;
                    }

                    dialog                              .dismiss();
                }

            })
            .create();

        adLocationDialog                                .setCanceledOnTouchOutside(true);
        adLocationDialog                                .show();
    }

    @Override
    public void onBackPressed() {
        // An open transfer drawer is closed first. Otherwise the first press only arms waitBackKey
        // and shows a hint, and a second press within 3000 ms finishes through the default
        // handling. For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 3500
        // ms show the hint twice.
        if (transferSliding.isOpened()) {
            transferSliding.animateClose();
        } else if (!waitBackKey) {
            waitBackKey     = true;
            // A pending reset is removed first, so the 3000 ms window always starts from this
            // press, even if a touch had disarmed an earlier wait.
            trashView.removeCallbacks(waitBackKeyRunnable);
            trashView.postDelayed(waitBackKeyRunnable, 3000);
            Toast.makeText(this, R.string.finish_message, Toast.LENGTH_SHORT).show();
        } else {
            super           .onBackPressed();
        }
    }

    @Override
    public void onFileDragEvent(FileDropFinder sourceFinder, FileDropFinderItem draggingFinderItem) {
        // The source pane is dimmed and remembered, so it is excluded as a drop target. The drag
        // image starts at the last ACTION_DOWN point, and setting dragging makes
        // dispatchTouchEvent handle the following moves.
        draggingFileModel   = draggingFinderItem.getFileModel();
        this.sourceFinder   = sourceFinder;

        sourceFinder        .setDimmed(true);

        dragging            = true;
        dragLayer           .startDrag(draggingFinderItem, touchDownX, touchDownY);

        showTrash(); 
    }

    @Override
    public void onFileDropEvent(FileDropFinder destinationFinder, FileDropFileModel storeLocationFileModel) {
        // Any missing piece aborts the drag with no transfer: the source pane is undimmed if it is
        // known, and the drag image is removed without animation.
        if (sourceFinder == null || draggingFileModel == null || destinationFinder == null || storeLocationFileModel == null) {
            draggingFileModel                           = null;
            if (sourceFinder != null) {
                sourceFinder    .setDimmed              (false);
            }
            sourceFinder                                = null;
            dragLayer           .endDrag                ();
        } else {
            // A drop on the other pane starts a transfer; a drop back on the source pane only ends
            // the drag. The direction comes from the source pane's model: a local source means an
            // upload into storeLocationFileModel, and anything else means a download.
            if (sourceFinder != destinationFinder) {
                FileDropTransferManager transferManager  = FileDropTransferManager.getInstance();
                Intent intent                           = new Intent(getApplicationContext(), FileDropTransferService.class);

                FileDropTransferModel transferModel;
                if (sourceFinder.getFileModel().isLocal()) {
                    transferModel                       = transferManager.createUploadModel(draggingFileModel, storeLocationFileModel);
                } else {
                    transferModel                       = transferManager.createDownloadModel(draggingFileModel, storeLocationFileModel);
                }

                // The service receives only the model's hashCode under
                // INTENT_KEY_TRANSFER_MODEL_HASH, not the model itself.
                intent.putExtra(FileDropConstant.INTENT_KEY_TRANSFER_MODEL_HASH, transferModel.hashCode());
                startService(intent);
            }

            draggingFileModel                           = null;
            sourceFinder        .setDimmed              (false);
            sourceFinder                                = null;

            // The image moves to the center of the transfer handle, in the drag layer's
            // coordinates. With the layer at (0, 50) on screen and the handle at (600, 1100) sized
            // 80 by 40, the target is (600 + 40 - 0, 1100 + 20 - 50) = (640, 1070).
            int[] point                                 = FileDropUtil.getLocationOnScreen(dragLayer);
            int[] holderPoint                           = FileDropUtil.getLocationOnScreen(transferHolder);
            dragLayer           .endDragWithAnimation   (holderPoint[0] + transferHolder.getWidth() / 2 - point[0]
                                                        , holderPoint[1] + transferHolder.getHeight() / 2 - point[1]);
        }

        // dispatchTouchEvent checks this flag after dispatching ACTION_DROP to decide whether its
        // own cleanup is still needed.
        dragging            = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While dragging, the event is never passed to super, so the finders, the drawer and the
        // buttons see no touches, and the method returns true. Only when not dragging does normal
        // dispatch run and decide the result.
        boolean result      = true;
        // Any touch disarms the back-to-exit wait.
        waitBackKey         = false;

        if (dragging) {
            int[] point                 = FileDropUtil.getLocationOnScreen(dragLayer);
            float x                     = ev.getX();
            float y                     = ev.getY();

            // The drag image follows the finger; y is moved into the layer's frame by subtracting
            // the layer's top edge on screen.
            dragLayer                           .updateTouchPoint(x, y - point[1]);

            switch                              (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // The trash selection is reset on every move and set again below only while
                    // the finger is inside the trash.
                    trashView                       .setSelected(false);
                    // The trash is tested before either finder, so where they overlap, the trash
                    // wins. Both finders get ACTION_DRAG_EXITED so that neither keeps its own drag
                    // state while the trash is selected.
                    if (FileDropUtil.isPointInsideView(x, y, trashView)) {
                        dragEvent.action            = FileDropDragEvent.ACTION_DRAG_EXITED;
                        remoteFinder                .onDragEvent(dragEvent);
                        localFinder                 .onDragEvent(dragEvent);
                        trashView                   .setSelected(true);
                    } else if (FileDropUtil.isPointInsideView(x, y, remoteFinder) && sourceFinder != remoteFinder) {
                        dragEvent.action            = FileDropDragEvent.ACTION_DRAG_EXITED;
                        localFinder                 .onDragEvent(dragEvent);

                        // point is reused as the output array of getLocationOnScreen; the drag
                        // layer's offset read from it earlier has already been used.
                        remoteFinder                .getLocationOnScreen(point);
                        dragEvent.action            = FileDropDragEvent.ACTION_DRAG_LOCATION;
                        dragEvent.x                 = x - point[0];
                        dragEvent.y                 = y - point[1];
                        remoteFinder                .onDragEvent(dragEvent);
                    } else if (FileDropUtil.isPointInsideView(x, y, localFinder) && localFinder != sourceFinder) {
                        dragEvent.action            = FileDropDragEvent.ACTION_DRAG_EXITED;
                        remoteFinder                .onDragEvent(dragEvent);

                        localFinder                 .getLocationOnScreen(point);
                        dragEvent.action            = FileDropDragEvent.ACTION_DRAG_LOCATION;
                        dragEvent.x                 = x - point[0];
                        dragEvent.y                 = y - point[1];
                        localFinder                 .onDragEvent(dragEvent);
                    } else {
                        // Over no target, both panes are told that the drag has left them.
                        dragEvent.action            = FileDropDragEvent.ACTION_DRAG_EXITED;
                        remoteFinder                .onDragEvent(dragEvent);
                        localFinder                 .onDragEvent(dragEvent);
                    }
                    break;
                // A release over the trash opens a delete confirmation. A release over the other
                // pane sends it ACTION_DROP, and a release anywhere else drops nothing.
                case MotionEvent.ACTION_UP:
                    if (FileDropUtil.isPointInsideView(x, y, trashView)) {
                        // onTrash takes the model as a final parameter, so the dialog keeps it
                        // even though the field is cleared a few lines below.
                        onTrash                         (draggingFileModel);
                    } else if (FileDropUtil.isPointInsideView(x, y, remoteFinder) && sourceFinder != remoteFinder) {
                        remoteFinder                .getLocationOnScreen(point);
                        dragEvent.action            = FileDropDragEvent.ACTION_DROP;
                        dragEvent.x                 = x - point[0];
                        dragEvent.y                 = y - point[1];
                        remoteFinder                .onDragEvent(dragEvent);
                    } else if (FileDropUtil.isPointInsideView(x, y, localFinder) && sourceFinder != localFinder) {
                        localFinder                 .getLocationOnScreen(point);
                        dragEvent.action            = FileDropDragEvent.ACTION_DROP;
                        dragEvent.x                 = x - point[0];
                        dragEvent.y                 = y - point[1];
                        localFinder                 .onDragEvent(dragEvent);
                    }

                    // ACTION_DRAG_ENDED goes to both finders on every release, after any
                    // ACTION_DROP, wherever the drop landed.
                    dragEvent.action                = FileDropDragEvent.ACTION_DRAG_ENDED;
                    remoteFinder                    .onDragEvent(dragEvent);
                    localFinder                     .onDragEvent(dragEvent);

                    // onFileDropEvent also sets dragging false and clears sourceFinder. If it has
                    // already run during the ACTION_DROP dispatch above, this block is skipped, so
                    // setDimmed is not called on a null sourceFinder and endDrag is not called
                    // twice.
                    if (dragging) {
                        dragging                    = false;
                        draggingFileModel           = null;
                        sourceFinder                .setDimmed(false);
                        sourceFinder                = null;

                        dragLayer                   .endDrag();
                    }

                    // The trash is hidden on every release, whichever branch ran.
                    hideTrash();
                    break;
                default:
                    break;
            }
        } else {
            // Only ACTION_DOWN is recorded; its coordinates become the start point if a finder
            // then reports a drag.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX  = ev.getX();
                touchDownY  = ev.getY();
            }

            result      = super.dispatchTouchEvent(ev);
        }

        return result;
    }

    @Override
    public void onFinderTouchEvent() {
        if (transferSliding.isOpened()) {
            transferSliding.animateClose();
        }
    }

    public void showTrash() {
        // The view is made visible before its show animation starts. No listener is attached, so
        // it stays visible when the animation ends.
        trashView           .setVisibility(View.VISIBLE);
        Animation anim      = AnimationUtils.loadAnimation(this, R.anim.trash_show_anim);
        trashView           .startAnimation(anim);
    }

    public void hideTrash() {
        // The view is forced visible so the hide animation can be seen. This activity is the
        // listener, and onAnimationEnd sets the view GONE when the animation finishes.
        trashView           .setVisibility(View.VISIBLE);
        Animation anim      = AnimationUtils.loadAnimation(this, R.anim.trash_hide_anim);
        anim                .setAnimationListener(this);
        trashView           .startAnimation(anim);
    }

    private void showCommonProgressDialog(CharSequence message) {
        // The dialog is non-cancelable; each caller relies on the matching handle method to
        // dismiss it.
        progressDialog      .setMessage(message);
        progressDialog      .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog      .setCancelable(false);
        progressDialog      .show();
    }

    public void onTrash(final FileDropFileModel deleteFileModel) {
        // Nothing is deleted until OK is pressed. Then the delete request goes out with
        // REQUEST_KEY_DELETE_FILE, and the progress dialog waits for handleDeleteFile. Cancel only
        // closes the dialog.
        AlertDialog.Builder dialogBuilder = FileDropUtil.getDialogBuilder(this)
            .setTitle(R.string.delete_file)
            .setMessage(R.string.really)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog          .dismiss();
                    FileDropDataManager.getInstance().requestDeleteFile(deleteFileModel, handler, REQUEST_KEY_DELETE_FILE);
                    showCommonProgressDialog(getResources().getText(R.string.delete_file));
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog          .dismiss();
                }
            });
        if (FileDropUtil.getOsVersion() > 10) {
            dialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
        }
        dialogBuilder.create()      .show();
    }

    @Override
    public void handleMessage(ContextHandler handler, Message msg) {
        // msg.what carries the request key that was given to FileDropDataManager. Unknown keys are
        // ignored and the progress dialog is left as it is.
        switch      (msg.what) {
            case REQUEST_KEY_DELETE_FILE:
                handleDeleteFile(msg);
                break;
            case REQUEST_KEY_CREATE_SHARE_LINK:
                handleShareLink(msg);
                break;
            case REQUEST_KEY_LOAD_ACCOUNT:
                handleLoadAccount(msg);
                break;
            default:
                break;
        }
    }

    private void handleLoadAccount(Message msg) {
        // The progress dialog is closed before the reply is inspected. It therefore closes even
        // when obj is neither an account nor an error model, in which case nothing else is shown.
        progressDialog                                  .dismiss();
        if (msg.obj instanceof DropboxAPI.Account) {
            DropboxAPI.Account account                  = (DropboxAPI.Account) msg.obj;

            // Free space is the quota minus normal and shared use. With quota 2147483648,
            // quotaNormal 1073741824 and quotaShared 536870912, the message shows the total and
            // 536870912 bytes, both as human-readable sizes.
            String content                              = String.format(getResources().getString(R.string.menu_account_content)
                                                                        , account.displayName
                                                                        , FileDropUtil.longSizeToHumanSize(account.quota)
                                                                        , FileDropUtil.longSizeToHumanSize(account.quota - account.quotaNormal - account.quotaShared));

            AlertDialog accountDialog                   = FileDropUtil.getDialogBuilder(this)
                .setTitle(R.string.account)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.menu_account_logout, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the remote model makes the next onResume open "/" again after a
                        // new login, and the login button reappears at once.
                        FileDropAuthManager                         .requestLogout(FileDropMainActivity.this);
                        remoteFinder                                .setFileModel(null);
                        loginButton                                 .setVisibility(View.VISIBLE);
                    }
                })
                .create();
            accountDialog                               .setCanceledOnTouchOutside(true);
            accountDialog                               .show();
        } else if (msg.obj instanceof FileDropErrorModel) {
            Toast.makeText(this, R.string.error_message_account, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleDeleteFile(Message msg) {
        progressDialog                                          .dismiss();

        // A successful reply carries the deleted file's model, and its isLocal flag picks which
        // pane to reload; an error model shows a toast instead.
        if (msg.obj instanceof FileDropFileModel) {
            FileDropFileModel fileModel                         = (FileDropFileModel) msg.obj;
            if (fileModel                                       .isLocal()) {
                localFinder                                     .reload();
            } else {
                remoteFinder                                    .reload();
            }
        } else if (msg.obj instanceof FileDropErrorModel) {
            Toast.makeText(this, R.string.error_message_delete_file, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleShareLink(Message msg) {
        progressDialog                                          .dismiss();

        // Any obj that is not a String, including null and error models, gets the generic error
        // toast.
        if (msg.obj instanceof String) {
            final String content                                = (String) msg.obj;

            // The picker lists every activity that accepts ACTION_SEND with text/plain; when there
            // is none, a toast replaces the dialog.
            final SendActivitiesAdapter adapter                 = getSendActivitiesAdapter();
            if (adapter                                         != null) {
                AlertDialog dialog                              = FileDropUtil.getDialogBuilder(FileDropMainActivity.this)
                    .setTitle(R.string.select_share_link_message)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int witch) {
                            ResolveInfo resolveInfo             = adapter.getItem(witch);
                            Intent intent                       = new Intent(Intent.ACTION_SEND);
                            intent                              .setType("text/plain");
                            intent                              .putExtra(Intent.EXTRA_TEXT, content);
                            // setClassName makes the intent explicit, so the chosen activity opens
                            // directly, with no system chooser.
                            intent                              .setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                            startActivity                       (intent);
                        }
                    })
                    .create();
                dialog                                          .setCanceledOnTouchOutside(true);
                dialog                                          .show();
            } else {
                Toast.makeText(this, R.string.no_app_to_share_link, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.error_message_share_link, Toast.LENGTH_SHORT).show();
        }
    }

    private SendActivitiesAdapter getSendActivitiesAdapter() {
        // Returns null rather than an empty adapter when no activity matches, and handleShareLink
        // uses that to show its fallback toast.
        SendActivitiesAdapter result                            = null;

        PackageManager packageManager                           = getPackageManager();
        Intent intent                                           = new Intent(Intent.ACTION_SEND);
        intent                                                  .setType("text/plain");
        List<ResolveInfo> resolveInfos                          = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        int count                                               = resolveInfos.size();
        if (count > 0) {
            result                                              = new SendActivitiesAdapter(resolveInfos, packageManager);
        }

        return result;
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // In this class only hideTrash registers this activity as an animation listener, so this
        // end belongs to a hide animation.
        trashView           .setVisibility(View.GONE);
    }

    ////////////////////////////////////////////////// INNER CLASS ///////////////////////////////////////////////////

    private class SendActivitiesAdapter extends BaseAdapter {

        /**
         * The list and the package manager come from getSendActivitiesAdapter; icons and labels
         * are loaded from them on each getView call rather than up front.
         */
        private List<ResolveInfo>               resolveInfos;
        private PackageManager                  packageManager;

        public SendActivitiesAdapter(List<ResolveInfo> resolveInfos, PackageManager packageManager) {
            super();

            this.resolveInfos                   = resolveInfos;
            this.packageManager                 = packageManager;
        }

        @Override
        public int getCount() {
            return resolveInfos.size();
        }

        @Override
        public ResolveInfo getItem(int position) {
            return resolveInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0. The dialog's click listener looks the item up by position through
            // getItem, so ids are not used.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only its icon and label are replaced.
            if (convertView                             == null) {
                convertView                             = View.inflate(FileDropMainActivity.this, R.layout.view_send_activities_list_item, null);
            }

            ImageView iconView                          = (ImageView) convertView.findViewById(R.id.ImageView_view_send_activities_list_item_Icon);
            TextView labelView                          = (TextView) convertView.findViewById(R.id.TextView_view_send_activities_list_item_Label);
            ResolveInfo resolveInfo                     = getItem(position);

            iconView                                    .setImageDrawable(resolveInfo.loadIcon(packageManager));
            labelView                                   .setText(resolveInfo.loadLabel(packageManager));

            return convertView;
        }
    }

    ////////////////////////////////////////////////// DELEGATE METHOD ///////////////////////////////////////////////////

    @Override
    public void onCompleteTransfer(FileDropTransferModel transferModel) {
        // A finished download reloads the local pane only when that pane is showing the download's
        // target folder, meaning localPath equals the pane model's path. An upload does the same
        // for the remote pane using remotePath. Transfers into other folders leave both panes
        // unchanged.
        if (transferModel instanceof FileDropDownloadModel) {
            FileDropFileModel localFileModel        = localFinder.getFileModel();
            if (localFileModel                      != null && transferModel.localPath.equals(localFileModel.getPath())) {
                localFinder                         .reload();
            }
        } else if (transferModel instanceof FileDropUploadModel) {
            FileDropFileModel remoteFileModel       = remoteFinder.getFileModel();
            if (remoteFileModel                     != null && transferModel.remotePath.equals(remoteFileModel.getPath())) {
                remoteFinder                        .reload();
            }
        }

    }
    
}
