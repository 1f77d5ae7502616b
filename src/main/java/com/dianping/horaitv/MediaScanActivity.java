/*
 * Lets the user browse media found on a USB disk or in the media library, preview an item, and
 * pick one to add. onResume calls searchVideos after a short delay, and its callback fills
 * PreScanAdapter or shows the empty view. Touching an item stores it in mediaInfo and previews it
 * through play. Clicking an item copies the file into the workspace media directory on an IO
 * thread and returns it to the caller as the activity result. The type extra, read once in
 * onCreate, decides which scan runs, and mediaInfo decides what onResume restarts.
 */
package com.dianping.horaitv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dianping.horaitv.adapter.PreScanAdapter;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.FileUtils;
import com.dianping.horaitv.utils.FocusabeUtil;
import com.dianping.horaitv.utils.MediaScanUtil;
import com.dianping.horaitv.utils.WorkSpaceScanUtil;
import com.dianping.horaitv.view.player.MediaPlayView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.schedulers.Schedulers;

//多媒体资源库
public class MediaScanActivity extends BaseActivity {
    @BindView(R.id.name)
    TextView tvName;
    @BindView(R.id.createTime)
    TextView txCreateTime;
    @BindView(R.id.video_player)
    MediaPlayView videoPlayer;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.imageView)
    ImageView imageView;

    @BindView(R.id.emptyList)
    View emptyList;
    private PreScanAdapter preScanAdapter;
    /**
     * Latest non-empty scan result; item clicks do nothing until a scan has stored one here.
     */
    private List<MediaInfo> mediaInfos;
    /**
     * Item last touched in the list; onResume checks its type to decide whether to restart video
     * playback.
     */
    private MediaInfo mediaInfo;
    private int type = 0;//0 U盘；1 多媒体资源

    @Override
    protected void onCreateView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1, the media library scan, when the caller sets no type extra;
        // PlayListActivity sends 0 or 1.
        type = getIntent().getIntExtra("type", 1);
        ButterKnife.bind(this);

        setTitle("多媒体资源库");
        setLeftTv("返回播放设置", view -> {
            MediaScanActivity.this.finish();
        });
        FocusabeUtil.setBtnFocusedBgWithDrawable(leftTv, R.drawable.button_bg_red);
        preScanAdapter = new PreScanAdapter();
        recyclerview.setAdapter(preScanAdapter);
        preScanAdapter.setOnItemClickListener((info, index) -> {
            if (mediaInfos != null) {
                showProgressDialog("正在拷贝，请勿关闭");
                Observable.just(0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(ignored -> {
                            // The destination is the workspace media directory plus the item's
                            // display name, so two sources with the same display name map to one
                            // file, and the second is reported as already present.
                            String destPath = WorkSpaceScanUtil.getWorkSpaceMediaFileDir(MediaScanActivity.this).getAbsolutePath() + File.separator + info.getDisplayName();
                            File file = new File(destPath);
                            if (file.exists()) {
                                // Toasts, dialogs and finishing must run on the main thread, so
                                // every outcome is posted back through a main-looper Handler.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    try {
                                        Toast.makeText(MediaScanActivity.this, " 文件已存在，无需再次拷贝", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dismissDialog();
                                });
                            } else {
                                FileUtils.copyFile(info.getPath(), destPath);
                                // Throwing here sends a copy that left no file at the destination
                                // into the error handler below, which dismisses the dialog and
                                // shows the copy-failed toast.
                                if (!file.exists()) {
                                    throw new IllegalStateException("copy did not produce " + destPath);
                                }
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    dismissDialog();
                                    Intent intent = new Intent();
                                    // The returned MediaInfo points at the workspace copy, not the
                                    // source; PlayListActivity compares this path against its list
                                    // to reject duplicates.
                                    info.setPath(destPath);
                                    intent.putExtra("mediaInfo", info);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                });
                            }
                        }, throwable -> new Handler(Looper.getMainLooper()).post(() -> {
                            dismissDialog();
                            Toast.makeText(MediaScanActivity.this, "拷贝失败", Toast.LENGTH_SHORT).show();
                        }));
            }
        });
        preScanAdapter.setOnItemTouchListener((info, position) -> {
            // Touch, not click, previews an item: it records the selection, shows its name and the
            // file's last-modified time ("unknown" if the file is gone), then plays it.
            mediaInfo = info;
            tvName.setText(info.getDisplayName());
            File f = new File(info.getPath());
            if (f.exists()) {
                txCreateTime.setText("添加时间：" + dateFormat.format(new Date(f.lastModified())));
            } else {
                txCreateTime.setText("添加时间：未知");
            }
            play(info);
        });
    }

    /**
     * Formats the added time as year.month.day followed by hour.minute, with dots in both parts.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH.mm");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mediascan;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // type 1: video
        if (mediaInfo != null && mediaInfo.getType() == 1) {
            videoPlayer.start();
        } else {
            // With no selection or a non-video selection, the player is stopped and the image view
            // is shown instead.
            videoPlayer.stop();
            imageView.setVisibility(View.VISIBLE);
        }

        // Rescans on every resume, posted 500 ms later on the RecyclerView's queue, so coming back
        // to this screen refreshes the list.
        recyclerview.postDelayed(() -> searchVideos(), 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoPlayer.stop();
    }

    private void searchVideos() {
        showProgressDialog("扫描中，请稍等...");
        // A null or empty result hides the list and shows the empty view and a toast, but it does
        // not replace mediaInfos or the adapter's data. Only a non-empty result does.
        ValueCallback<List<MediaInfo>> callback = mediaInfos -> {
            dismissDialog();
            if (mediaInfos != null && mediaInfos.size() > 0) {
                emptyList.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
                MediaScanActivity.this.mediaInfos = mediaInfos;
                preScanAdapter.setMediaInfos(mediaInfos);
                preScanAdapter.notifyDataSetChanged();
            } else {
                emptyList.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
                Toast.makeText(MediaScanActivity.this, "未扫描到图片和视频", Toast.LENGTH_LONG).show();
            }
        };
        // Type 0 scans USB storage and type 1 the media library; any other value starts no scan.
        if (type == 0) MediaScanUtil.getUSBMediaList(callback);
        else if (type == 1) MediaScanUtil.getMediaList(callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the adapter's handler and the player's resources when the activity is destroyed.
        preScanAdapter.releaseHandler();
        videoPlayer.release();
    }

    public void play(MediaInfo mediaInfo) {
        // Stopping first means that switching items never leaves a previous video running behind a
        // picture.
        videoPlayer.stop();
        // type 2: picture
        if (mediaInfo.getType() == 2) {
            imageView.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            File mediaFile = new File(mediaInfo.getPath());
            // Glide's override needs a size, so a view that has not been measured yet is measured
            // first. The measured width and height then bound the decoded image, and centerInside
            // fits the image inside them without cropping.
            if (imageView.getMeasuredWidth() == 0 && imageView.getMeasuredHeight() == 0) {
                imageView.measure(-1, -1);
            }
            GlideApp.with(MediaScanActivity.this)
                    .load(mediaFile)
                    .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                    .centerInside()
                    .placeholder(R.drawable.icon_img_normal)
                    .error(R.drawable.no_connection)
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setVideoPath(mediaInfo.getPath());
            videoPlayer.start();
        }
    }
}
