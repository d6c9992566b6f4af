/*
 * Shows one downloadable item passed in through the launching intent: its counts, image,
 * description, version and like state, plus a comment list and related items fetched from the
 * server. Every request goes through a FetchTask built with an integer tag, and the single
 * responseListener dispatches results by that tag. onCreate must run initViews before bindData,
 * because bindData writes into the views and attaches listeners to them. A download click passes
 * through permission, APK, subscription, product and rewarded-video checks before DownloadTask
 * writes the file to external storage and then offers to install or open it.
 */
package com.cyvilix.minecraft.ods;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mosdminecraft.youngstermods.R;
import com.cyvilix.minecraft.ods.adapter.CommentAdapter;
import com.cyvilix.minecraft.ods.adapter.ProductListAdapter;
import com.cyvilix.minecraft.ods.action.ActionCallback;
import com.cyvilix.minecraft.ods.action.DialogHelper;
import com.cyvilix.minecraft.ods.action.PermissionHelper;
import com.cyvilix.minecraft.ods.action.ResultListener;
import com.cyvilix.minecraft.ods.analytics.AnalyticsTracker;
import com.cyvilix.minecraft.ods.ads.AdsManager;
import com.cyvilix.minecraft.ods.ads.AdsPrefs;
import com.cyvilix.minecraft.ods.ads.VideoAdListener;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.api.FetchTask;
import com.cyvilix.minecraft.ods.keys.CategoryKeys;
import com.cyvilix.minecraft.ods.keys.PostKeys;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import lib.app.base.task.ApiCallback;
import lib.app.base.task.ApiAsyncTask;
import lib.app.base.model.ProductItem;
import lib.app.base.util.KeyboardUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ItemDetailActivity extends BaseActivity{

   /**
    * Overwritten in bindData with the parcelable "data" extra; every later read of item fields
    * goes through this reference.
    */
   ProductItem itemData = new ProductItem();
   /**
    * Set from the "type" extra in bindData and compared in onDestroy.
    */
   String type = "";
   /**
    * postId is filled in bindData; itemId keeps the text "post_id" until the first like click
    * replaces it, and the tag 3 handler stores the like state under whatever itemId holds at that
    * moment.
    */
   String postId = "", itemId = "post_id";
   private TextView version,description, likeCount, viewCount, downloadCount, commentCount,typeTextView,likeText;
   private ImageView img, likeImageHand;
   LinearLayout lnLike, lnComment;
   View downloadButton;
   RecyclerView listItemSmall;

   PopupWindow popupWindow;
   ProductListAdapter smallItemAdapter;
   CommentAdapter commentAdapter;

    RelativeLayout bannerLayout;

    String commentText;

    /**
     * Like state shown on screen; toggleLike flips it, and each like click first reloads it from
     * AppPrefs.
     */
    boolean liked;
    /**
     * Displayed like count: the server's POST_LIKE plus one when this device has liked the item,
     * so a stored count of 12 shows as 13 after a like.
     */
    int  likeInLong = 0;
    /**
     * Gate for loadCommentsIfNeeded; it is cleared before a comment load and set again when a full
     * page of comments or related items arrives.
     */
    Boolean needsLoad = true;
    /**
     * When true, onDownloadClick downloads without the rewarded video, and the free button in
     * either purchase dialog starts the download.
     */
    boolean  downloadAllowed=false;
    /**
     * Holds the last page received, which is either comments or related items depending on which
     * response came last.
     */
    ArrayList<ProductItem> items;
    private RelativeLayout adsLayout;
    /**
     * Page counters start at 1 and advance only after a response that filled a whole page of
     * perPage entries.
     */
    int page = 1, relatedPage = 1, perPage = 10;

    /**
     * Shared by every request here; the tag passed to each FetchTask constructor picks the branch
     * below.
     */
    ApiCallback responseListener = new ApiCallback() {
        @Override
        public void onSuccess(int tag, Object data, String url) {
            super.onSuccess(tag, data, url);

            // The loading indicator is hidden before any branch runs, so it goes away for unknown
            // tags too.
            hideLoading();
            // Tags: 3 reaction, 5 view count, 6 comment list, 7 posted comment, 9 related items
            switch (tag) {
                case 3:
                    // The like is saved locally only after the server accepts the reaction, keyed
                    // by the itemId field that the like click sets.
                    AppPrefs.setLiked(itemId,ItemDetailActivity.this,liked);
                    break;
                // Tag 5 is the view count sent from bindData, and it needs no screen update; tag 4
                // is treated the same way.
                case 4:
                case 5:
                    break;
                case 6:
                    // The counter shows the size of this page, not a total across pages.
                    items = (ArrayList) data;
                    commentCount.setText("" + items.size());
                    // page starts at 1 and is only ever incremented, so in the shown code this
                    // takes the setItems branch.
                    if (page == 0){
                        commentAdapter.replaceItems(items);
                    }else {
                        commentAdapter.setItems(items);
                    }

                    // A full page means more may follow: with perPage 10, ten comments move page
                    // to 2 and re-arm needsLoad, while seven leave page as it is.
                    if(items.size() == perPage){
                        page++;
                        needsLoad = true;
                    }
                    break;
                case 7:
                    // A successful post reloads the comments at the current page so the new
                    // comment can appear.
                    loadComments();
                    break;
                case 9:
                    items = (ArrayList) data;
                    // relatedPage also starts at 1 and only grows, so setItems is the branch taken
                    // here.
                    if (relatedPage == 0){
                        smallItemAdapter.refreshItems(items);
                    }else {
                        smallItemAdapter.setItems(items);
                    }
                    // Same paging rule as comments: a full page of 10 advances relatedPage and
                    // sets needsLoad again.
                    if(items.size() == perPage){
                        relatedPage++;
                        needsLoad = true;
                    }
                    break;
            }
        }

        @Override
        public void onError(int tag, String message) {
            super.onError(tag, message);

            hideLoading();
            switch (tag) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                    // All the request tags used here show the server's message in a long toast;
                    // any other tag is ignored.
                    Toast.makeText(ItemDetailActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Builds a new full-screen popup on each call and reuses commentAdapter, so comments already
     * loaded by bindData appear at once.
     */
    private void showCommentPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_cmt, null);
        // Created as non-focusable, then made focusable below so the EditText can receive keyboard
        // input.
        popupWindow = new PopupWindow(
                view,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                false);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // Show the popup window.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        RecyclerView rcView = view.findViewById(R.id.rcView);
        TextView tvtypeComt = view.findViewById(R.id.tvtypeComt);
        ImageView imgBack = view.findViewById(R.id.imgBack);
        tvtypeComt.setText("Comment");

        EditText edtCmt = view.findViewById(R.id.edtCmt);
        ImageView imgSendCmt = view.findViewById(R.id.imgSendCmt);

        edtCmt.requestFocus();
        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is forced open because the comment field has just taken focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        rcView.setHasFixedSize(true);
        rcView.setItemAnimator(new DefaultItemAnimator());
        rcView.setLayoutManager(new LinearLayoutManager(this));
        rcView.setAdapter(commentAdapter);

        // Any touch on the list hides the keyboard; returning false leaves the event to the
        // RecyclerView so scrolling still works.
        rcView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    KeyboardUtils.hideKeyboard(ItemDetailActivity.this, edtCmt);
                    break;
                default:
                    break;
            }
            return false;
        });

        edtCmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send icon shows for any non-empty text, including spaces alone; the send
                // handler drops those.
                commentText = s.toString();
                if(!commentText.isEmpty()){
                    imgSendCmt.setVisibility(View.VISIBLE);
                }else {
                    imgSendCmt.setVisibility(View.GONE);
                }
            }
        });

        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(ItemDetailActivity.this,edtCmt);
                popupWindow.dismiss();
            }
        });

        imgSendCmt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commentText = edtCmt.getText().toString();
                // Text that is empty after trimming is dropped without sending a request.
                if(commentText.trim().length() == 0) {
                    return;
                }
                // The device's Android ID is sent as the client id of the comment, together with
                // an empty parent id.
                String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                postComment(postId, "", android_id, commentText);
                // Clearing the field runs afterTextChanged, which hides the send icon again.
                edtCmt.setText("");
            }
        });
    }

    /**
     * Requests the current page of comments for postId under tag 6, with the parameters wrapped in
     * a ProductItem under the "parram" key as in the other requests.
     */
    private void loadComments() {
        ProductItem productItem = new ProductItem();
        productItem.put("pid", postId);
        productItem.put("per_page", perPage);
        productItem.put("page", page);
        ApiAsyncTask request = new FetchTask(this.responseListener, 6, this);
        request.addParam("parram", productItem);
        request.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        initViews();
        bindData();
    }

    /**
     * Looks up the views and sets up the related-items list; bindData depends on these fields
     * being assigned first.
     */
    private void initViews() {
        // A placeholder popup until showCommentPopup replaces it with the inflated comment popup.
        popupWindow = new PopupWindow(this);
        img = findViewById(R.id.img);
        description = findViewById(R.id.tvDescription);
        version = findViewById(R.id.tvVersion);
        likeCount = findViewById(R.id.tvLike);
        viewCount = findViewById(R.id.tvView);
        downloadCount = findViewById(R.id.tvDownload);
        commentCount = findViewById(R.id.tvComment);
        lnLike = findViewById(R.id.lnClickLike);
        likeText = findViewById(R.id.tvSetLike);
        likeImageHand = findViewById(R.id.imgLike);
        lnComment = findViewById(R.id.lnComment);
        downloadButton = findViewById(R.id.btnDownload);
        typeTextView = findViewById(R.id.tvType);
        adsLayout = findViewById(R.id.rlViewDialogAds);
        // The related-items adapter is given the dialog ads layout as well as the activity.
        smallItemAdapter = new ProductListAdapter(ItemDetailActivity.this, adsLayout);
        listItemSmall = findViewById(R.id.listItemSmall);
        listItemSmall.setNestedScrollingEnabled(false);
        listItemSmall.setHasFixedSize(true);
        listItemSmall.setItemAnimator(new DefaultItemAnimator());
        listItemSmall.setLayoutManager(new LinearLayoutManager(this));
        listItemSmall.setAdapter(smallItemAdapter);
       setupActivity(this);
    }

    private void bindData() {

        // The "data" extra is used without a null check, so callers must pass it.
        ProductItem item = getIntent().getParcelableExtra("data");
        itemData = item;
        type = getIntent().getStringExtra("type");
        // The numeric like count is parsed with a default of 0, while the text below shows the raw
        // string.
        likeInLong = itemData.getInt(PostKeys.POST_LIKE, 0);
        postId = itemData.get(PostKeys.POST_ID,"");

        likeCount.setText(itemData.get(PostKeys.POST_LIKE,""));
        viewCount.setText(itemData.get(PostKeys.VIEWS,""));
        downloadCount.setText(itemData.get(PostKeys.DOWNLOAD,""));

        liked = AppPrefs.isLiked(itemData.get(PostKeys.POST_ID,""),ItemDetailActivity.this);
        if (!liked) {
            lnLike.setBackground(getResources().getDrawable(R.drawable.custom_unlike));
            likeText.setText("Like this");
            likeText.setTextColor(getResources().getColor(R.color.black_overlay));
            likeImageHand.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_black));
        } else {
            // A stored local like adds one to the server count before it is shown, replacing the
            // text set above.
            likeInLong ++ ;
            likeCount.setText(""+likeInLong);
            lnLike.setBackground(getResources().getDrawable(R.drawable.custom_like));
            likeText.setText("Liked!");
            likeText.setTextColor(getResources().getColor(R.color.white));
            likeImageHand.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlike));
        }

        // Each time the screen is created it reports one view of the post under tag 5.
        sendCount(postId, "view", 5);
        typeTextView.setText(itemData.get(CategoryKeys.NAME,""));
        // The thumbnail loads first; whether it completes or fails, PostKeys.IMAGE is then loaded
        // into the same view, so the post image replaces it when that load succeeds.
        ImageLoader.getInstance().displayImage(itemData.get(CategoryKeys.THUMBNAIL,""), img, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ImageLoader.getInstance().displayImage(itemData.get(PostKeys.IMAGE,""), img, MyApplication.createImageOptions());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                ImageLoader.getInstance().displayImage(itemData.get(PostKeys.IMAGE,""), img, MyApplication.createImageOptions());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        description.setText(itemData.get(PostKeys.DESCRIPTION,""));
        version.setText("Version: " + itemData.get(PostKeys.VERSION,""));

        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("Click_Download");
                onDownloadClick();
            }
        });

        // With no file URL there is nothing to download, and getDownloadFilePath derives its name
        // from this same URL.
        if(itemData.get(PostKeys.FILE,"").isEmpty()) {
            downloadButton.setVisibility(View.GONE);
        }

        bannerLayout = findViewById(R.id.rlShowBanner);
        AdsManager.getInstance(this).showBanner(bannerLayout, com.google.android.gms.ads.AdSize.SMART_BANNER, 0);

       lnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemId and liked are refreshed from the item and AppPrefs before toggling, so
                // the stored state decides between like and unlike.
                itemId = itemData.get(PostKeys.POST_ID,"");
                liked = AppPrefs.isLiked(itemId,ItemDetailActivity.this);
                toggleLike(itemId);
            }
        });

        // The adapter must exist before the first comment load and before the popup can be opened.
        commentAdapter = new CommentAdapter(ItemDetailActivity.this);
        loadCommentsIfNeeded();

        lnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentPopup();
            }
        });
        loadRelatedItems();

    }

    /**
     * Sends a "like" or "unlike" reaction for the post under tag 3.
     */
    private void sendReaction(String postId, String r) {
        ProductItem productItem = new ProductItem();
        productItem.put("reaction", r);
        productItem.put("pid", postId);
        productItem.build();
        ApiAsyncTask request = new FetchTask(this.responseListener, 3, this);
        request.addParam("parram", productItem);
        request.execute();
    }

    /**
     * Sends a count event such as "view"; the caller chooses the tag, which the listener uses to
     * route the reply.
     */
    private void sendCount(String postId, String r, int tag) {
        ProductItem productItem = new ProductItem();
        productItem.put("postcount", r);
        productItem.put("pid", postId);
        productItem.build();
        ApiAsyncTask request = new FetchTask(this.responseListener, tag, this);

        request.addParam("parram", productItem);
        request.execute();
    }

    /**
     * Posts a comment under tag 7; on success the listener reloads the comment list.
     */
    private void postComment(String postId, String parentId, String clientId, String content) {
        ProductItem productItem = new ProductItem();
        productItem.put("pid", postId);
        productItem.put("parent_id", parentId);
        productItem.put("client_id", clientId);
        productItem.put("content", content);
        ApiAsyncTask request = new FetchTask(this.responseListener, 7, this);
        request.addParam("parram", productItem);
        request.execute();
    }

    /**
     * Fixed file name in the external storage root, written by DownloadTask in APK mode and read
     * by installApk.
     */
    public String getApkPath() {
        return Environment.getExternalStorageDirectory() + "/Minecraft Trial.apk";
    }



    /**
     * Clears the flag before requesting, so repeated calls make no duplicate requests until a full
     * page re-arms it.
     */
    public void loadCommentsIfNeeded() {
        if (!needsLoad) {
            return;
        }
        needsLoad = false;
        loadComments();
    }

    /**
     * Requests a page of items from the category stored in AppPrefs, under tag 9.
     */
    public void loadRelatedItems() {
        ProductItem productItem = new ProductItem();
        productItem.put("cat",AppPrefs.getCategoryId(this));
        productItem.put("per_page", perPage);
        productItem.put("page", relatedPage);
        ApiAsyncTask request = new FetchTask(this.responseListener, 9, this);
        request.addParam("parram", productItem);
        request.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    /**
     * Opens the downloaded item through a FileProvider content URI whose authority is the package
     * name; on any failure, such as no app able to view it, a dialog with a manual link appears
     * and the exception is logged.
     */
    protected void openDownloadedFile() {

        try {
            String filePath = getDownloadFilePath();
            Uri uriFile = FileProvider.getUriForFile(this, getPackageName(), new File(filePath));
            Intent fileIntent = new Intent(Intent.ACTION_VIEW);
            fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileIntent.setData(uriFile);
            startActivity(fileIntent);
        }catch (Exception ex){
            DialogHelper.showTwoButtonDialog(ItemDetailActivity.this, "User manual", "Close", null, "Minecraft not install", new ActionCallback() {
                @Override
                public void onPositive() {
                    // Opens a fixed manual URL in a viewer; if no app can handle it, the exception
                    // is silently ignored.
                    try {
                        Intent intentpdf = new Intent( Intent.ACTION_VIEW,
                                Uri.parse(  "http://docs.example/policy/hdsd-app.pdf"));
                        startActivity(intentpdf);
                    }catch (ActivityNotFoundException   ex){
                    }
                }
                @Override
                public void onNegative() {
                }
            });
            MyApplication.getInstance().trackException(ex);
        }

    }

    /**
     * Tries a plain file URI first; if starting the installer throws, as Android 7 and later do
     * for file URIs shared with another app, it retries with a FileProvider content URI.
     */
    protected void installApk() {
        String filePath = getApkPath();
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            install.setDataAndType(Uri.fromFile(new File(filePath)),
                    "application/vnd.android.package-archive");
            startActivity(install);
        } catch (Exception e) {
            Uri uriFile = FileProvider.getUriForFile(this, getPackageName(), new File(filePath));
            install.setDataAndType(uriFile,
                    "application/vnd.android.package-archive");
            startActivity(install);
        }
    }

    /**
     * Returns quietly when storage permission is not granted; otherwise starts DownloadTask and
     * shows a toast.
     */
    public void startDownload() {
        AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("Download_File");
        PermissionHelper.getInstance(ItemDetailActivity.this);
        if(!PermissionHelper.requestStoragePermission()){
            return;
        }
        AsyncTask<Void, String, Void> utils = new DownloadTask();
        // From API 11 the thread pool executor runs the download so it does not queue behind other
        // AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            utils.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            utils.execute();
        }
        showToast("Start download!");
    }

    /**
     * Copies the file off the main thread while a non-cancelable progress dialog is shown, then
     * installs or offers to open the result; failed carries any error to the UI thread.
     */
    private class DownloadTask extends AsyncTask<Void, String, Void> {
        private ProgressDialog progressDialog;
        private boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            FileOutputStream fos = null;
            InputStream input = null;
            try {
                URL url;
                // APK mode applies when the ads prefs flag it and the configured app id has no
                // launch intent, meaning it is not installed; onPostExecute repeats the same test
                // to choose the follow-up.
                if(AdsPrefs.getInstance(ItemDetailActivity.this).isApk() && getPackageManager().getLaunchIntentForPackage(AppPrefs.getAppId(ItemDetailActivity.this)) == null)
                {
                    url = new URL(AppPrefs.getLinkApk(ItemDetailActivity.this));
                    fos = new FileOutputStream(getApkPath());
                }else {
                    url = new URL(itemData.get(PostKeys.FILE,"")); //item file url
                    fos = new FileOutputStream(getDownloadFilePath());
                }

                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length, and progress is
                // then skipped.
                int lengthOfFile = connection.getContentLength();
                // openStream opens its own connection for the body; the first connection only
                // supplies the length.
                input = new BufferedInputStream(url.openStream());

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is a percentage of the known length: 256000 of 512000 bytes gives
                    // 50; total is a long so total * 100 cannot overflow int.
                    if (lengthOfFile > 0) {
                        publishProgress("" + (int) (total * 100 / lengthOfFile));
                    }
                    fos.write(data, 0, count);
                }
                fos.flush();
                fos.close();
                input.close();
            } catch (Exception e) {
                // Marks the failure for onPostExecute and closes whatever streams were opened,
                // ignoring errors while closing.
                failed = true;
                MyApplication.getInstance().trackException(e);
                try {
                    if (fos != null) fos.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the dialog is dismissed and a toast shown; nothing is installed or
            // opened.
            if (failed) {
                progressDialog.dismiss();
                showToast("Download failed!");
                return;
            }
            if(AdsPrefs.getInstance(ItemDetailActivity.this).isApk() && getPackageManager().getLaunchIntentForPackage(AppPrefs.getAppId(ItemDetailActivity.this)) == null)
            {
                AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("Download_Success_Apk");
                installApk();
                progressDialog.dismiss();
            }else {
                AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("Download_Success_Link");
                progressDialog.dismiss();
                DialogHelper.showTwoButtonDialog(ItemDetailActivity.this, "Open", "Close", "Download success!", null, new ActionCallback() {
                    @Override
                    public void onPositive() {
                        AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("Download->Open");
                        openDownloadedFile();
                    }
                    @Override
                    public void onNegative() {
                        AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("Download->Close");
                    }
                });

            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Progress is published as text and parsed back to the int percentage here.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The themed wrapper gives the progress dialog the Holo Light dialog style.
            Context contextThemeWrapper = new ContextThemeWrapper(ItemDetailActivity.this, android.R.style.Theme_Holo_Light_Dialog);
            progressDialog = new ProgressDialog(contextThemeWrapper);
            progressDialog.setMessage("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * Updates the button and count before the server replies; the like is saved in AppPrefs only
     * when the tag 3 request succeeds.
     */
    public void toggleLike(String itemId) {
        if (!liked) {
            sendReaction(itemId, "like");
            lnLike.setBackground(getResources().getDrawable(R.drawable.custom_like));
            likeText.setText("Liked!");
            likeText.setTextColor(getResources().getColor(R.color.white));
            likeImageHand.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlike));

            likeInLong++ ;
            likeCount.setText("" + likeInLong);
            liked = true;
        } else {
            sendReaction(itemId, "unlike");
            lnLike.setBackground(getResources().getDrawable(R.drawable.custom_unlike));
            likeText.setText("Like this");
            likeText.setTextColor(getResources().getColor(R.color.black_overlay));
            likeImageHand.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_black));

            // The count never goes below zero, even if the server count was already 0.
            if (likeInLong > 0) {
                likeInLong -- ;
            }
            likeCount.setText("" + likeInLong);
            liked = false;
        }
    }

    /**
     * When opened with type "notifi", closing this screen starts MainActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(type.equals("notifi")){
            startActivity(new Intent(ItemDetailActivity.this, MainActivity.class));
        }
    }

    /**
     * Checks permission, then APK mode, subscription, one-time product and finally ads, in that
     * order; the first check that applies decides and returns.
     */
    public void onDownloadClick() {
        PermissionHelper.getInstance(ItemDetailActivity.this);
        if(!PermissionHelper.requestStoragePermission()){
            return;
        }
       // Check is APK
        if(AdsPrefs.getInstance(ItemDetailActivity.this).isApk() && getPackageManager().getLaunchIntentForPackage(AppPrefs.getAppId(ItemDetailActivity.this)) == null)
        {
            AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("isAPK");
            startDownload();
            return;
        }

       //Check is IAP
        if(AdsPrefs.getInstance(this).isIap()){
            AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("isIAP");
            if(MyApplication.getInstance().hasActiveSubscription()) {
                startDownload();
                return;
            }
            DialogHelper.showIapDialog(this, new ActionCallback() {
                @Override
                public void onPositive() {
                    AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("DialogIAP->Purchases");
                    MyApplication.getInstance().subscribe(ItemDetailActivity.this, new ResultListener() {
                        @Override
                        public void onConfirm() {
                            startDownload();
                        }

                        @Override
                        public void onCancel() {
                            // A cancelled or failed subscription only shows a toast; no download
                            // starts.
                            showToast("Error Billing!");
                        }
                    });
                }

                @Override
                public void onNegative() {
                    AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("DialogIAP->Free");
                    if (downloadAllowed) {
                        startDownload();
                    }
                }
            });
            return;
        }

        //Check is Product
        if(AdsPrefs.getInstance(this).isProduct()){
            AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("isProduct");
            if(MyApplication.getInstance().hasPurchasedProduct()) {
                startDownload();
                return;
            }

            DialogHelper.showIapDialog(this, new ActionCallback() {
                @Override
                public void onPositive() {
                    AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("DialogIAP->Purchases");
                    MyApplication.getInstance().purchase(ItemDetailActivity.this, new ResultListener() {
                        @Override
                        public void onConfirm() {
                            startDownload();
                        }

                        @Override
                        public void onCancel() {
                            showToast("Error Billing!");
                        }
                    });
                }

                @Override
                public void onNegative() {
                    AnalyticsTracker.getInstance(ItemDetailActivity.this).logEvent("DialogIAP->Free");
                    if (downloadAllowed) {
                        startDownload();
                    }
                }
            });
            return;
        }

        if(downloadAllowed) {
            startDownload();
            return;
        }

        // With ads enabled, the download starts both when the rewarded video finishes and when it
        // is closed, so closing early still downloads.
        if(AdsPrefs.getInstance(this).isAdsEnabled()) {
            AdsManager.getInstance(ItemDetailActivity.this).showRewardedVideo(adsLayout, new VideoAdListener() {
                @Override
                public void onFinished() {
                    startDownload();
                }

                @Override
                public void onRewardClosed() {
                    startDownload();
                }
            });
        }
        else{
            startDownload();
        }
    }

    /**
     * Takes the file name from the URL: "a%2Fb%2Fpack.zip?x=1" becomes "a/b/pack.zip?x=1", whose
     * last segment "pack.zip?x=1" loses its query to give storage root + "/pack.zip". Any
     * exception returns the relative name "file.tmp".
     */
    public String getDownloadFilePath() {

        try {
            String dlFromUrl = itemData.get(PostKeys.FILE,"");
            String[] linkStr = dlFromUrl.replaceAll("%2F", "/").split("/");
            String fileName = linkStr[linkStr.length - 1];
            String[] arr = fileName.split("\\?");
            fileName = arr[0];
            return Environment.getExternalStorageDirectory() + "/" + fileName;
        }catch (Exception ex){
            MyApplication.getInstance().trackException(ex);
            return "file.tmp";
        }

    }

}
