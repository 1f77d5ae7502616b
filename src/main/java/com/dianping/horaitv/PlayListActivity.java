/*
 * Edits the looping play list shown on the TV. Stored media comes in through MediaDataSource, and
 * fresh lists can also arrive on EventBus. Both paths go through refresh, which replaces
 * allMedias, updates the adapter and passes the list on through sendMediaInfosToHorai. Clicking an
 * entry with an empty path opens SelectSourceDialogFragmet, whose choice launches
 * MediaScanActivity with type 0 or 1. The picked item comes back in onActivityResult and is
 * appended unless its path is already listed. Clicking any other entry asks for confirmation and
 * then deletes it. The list is saved as JSON in onStop.
 */
package com.dianping.horaitv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dianping.horaitv.adapter.OnItemClickListener;
import com.dianping.horaitv.adapter.PlayListAdapter;
import com.dianping.horaitv.datasource.MediaDataSource;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.FileUtils;
import com.dianping.horaitv.utils.FocusabeUtil;
import com.dianping.horaitv.utils.GsonUtil;
import com.dianping.horaitv.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * 播放列表编辑页面
 */

public class PlayListActivity extends BaseActivity implements OnItemClickListener {
    private final String finishText = "完成";
    /**
     * Working copy of the play list; refresh always clears and refills this same object, which is
     * also the list handed to the adapter.
     */
    private List<MediaInfo> allMedias = new ArrayList<>();
    private PlayListAdapter adapter;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.rightTv)
    TextView rightTv;
    private SelectSourceDialogFragmet selectSourceDialog;
    /**
     * Request code shared by turnToMediaActivity and onActivityResult; results carrying any other
     * code are ignored.
     */
    public static final int SCAN_EQUEST_CODE = 1;

    @Override
    protected void onCreateView() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("循环播放内容");
        setLeftTv("返回首页", v -> {
            finish();
        });
        ButterKnife.bind(this);
        // Registration errors are caught and printed so the screen still opens and can load its
        // data through loadAllMedia.
        try {
            EventBus.getDefault().register(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        rightTv.setVisibility(View.GONE);
        adapter = new PlayListAdapter();
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        FocusabeUtil.setBtnFocusedBgWithDrawable(leftTv, R.drawable.button_bg_red);
        loadAllMedia();
        // The dialog is created once and reused; chooseContent shows it only while it is not
        // already added.
        selectSourceDialog = new SelectSourceDialogFragmet();
        selectSourceDialog.setOnItemClickListener(new SelectSourceDialogFragmet.OnItemClickListener() {
            @Override
            public void selectUdiskSource() {
                turnToMediaActivity(0);
            }

            @Override
            public void selectMutiMediaSource() {
                turnToMediaActivity(1);
            }
        });
    }

    private void loadAllMedia() {
        MediaDataSource.loadAllMedia(PlayListActivity.this, mediaInfos -> {
            refresh(mediaInfos);
        });
    }

    private void refresh(List<MediaInfo> mediaInfos) {
        allMedias.clear();
        allMedias.addAll(mediaInfos);
        adapter.setMediaInfos(allMedias);
        setEditMode(false);
        MediaDataSource.sendMediaInfosToHorai(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Delivered on the main thread because refresh updates the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void media(List<MediaInfo> mediaInfos) {
        refresh(mediaInfos);
    }

    private void chooseContent() {
        if (!selectSourceDialog.isAdded())
            selectSourceDialog.show(getSupportFragmentManager(), "selectSourceDialog");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from MediaScanActivity that finished with RESULT_OK are handled; leaving
        // that screen with back yields RESULT_CANCELED and changes nothing.
        if (resultCode == RESULT_OK && requestCode == SCAN_EQUEST_CODE) {
            if (data != null) {
                MediaInfo mediaInfo = (MediaInfo) data.getSerializableExtra("mediaInfo");
                // Duplicates are matched by path. Since MediaScanActivity returns the workspace
                // copy's path, picking a file that is already copied and listed shows a toast and
                // adds nothing.
                for (MediaInfo m : allMedias) {
                    if (TextUtils.equals(mediaInfo.getPath(), m.getPath())) {
                        Toast.makeText(this, "该视频已在播放列表", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (allMedias != null) {
                    allMedias.add(mediaInfo);
                    // A copy is passed because refresh clears allMedias before adding the
                    // argument's items, and passing allMedias itself would leave the list empty.
                    refresh(new ArrayList<>(allMedias));
                }
            }
        }
    }

    @Override
    public void onItemClick(MediaInfo mediaInfo, int index) {

        // An entry with an empty path opens the source dialog. Any other entry is offered for
        // deletion, with a longer message about re-adding it when it has a URL.
        if (TextUtils.isEmpty(mediaInfo.getPath())) {
            chooseContent();
        } else {
            CommonDialogFragment dialog = new CommonDialogFragment();
            Bundle args = new Bundle();
            if (TextUtils.isEmpty(mediaInfo.getUrl()))
                args.putString("msg", "确认删除内容吗？");
            else
                args.putString("msg", "确认删除内容吗？,\n删除后，可至“资源管理”里重新添加该文件");
            args.putString("confirm", "确定");
            args.putString("cancel", "取消");
            dialog.setArguments(args);
            dialog.setOnClickListener(new CommonDialogFragment.OnClickListener() {
                @Override
                public void onConfirm() {
                    // The file is first copied to the same path with a .del suffix and then the
                    // original is deleted. After that the entry is dropped from the adapter,
                    // MediaDataSource and the database.
                    FileUtils.copyFile(mediaInfo.getPath(), mediaInfo.getPath() + ".del");
                    FileUtils.deleteFile(mediaInfo.getPath());
                    adapter.getMediaInfos().remove(mediaInfo);
                    adapter.notifyDataSetChanged();
                    MediaDataSource.delMediaInfosToHorai(mediaInfo);
                    try {
                        TvApplication.getDaoSession().getMediaInfoDao().delete(mediaInfo);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Clears MediaDataSource.lastMedias before loadAllMedia rebuilds the list
                    // through refresh.
                    MediaDataSource.lastMedias = null;
                    loadAllMedia();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show(getSupportFragmentManager(), "deleteDialog");
        }
    }

    @Override
    protected void onStop() {
        // Saves the current list as JSON under the mediaList key on every stop.
        SpUtil.putString(getApplicationContext(), "mediaList", GsonUtil.list2String(allMedias));
        if (selectSourceDialog != null) selectSourceDialog.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        adapter.releaseHandler();
        if (selectSourceDialog != null) {
            selectSourceDialog.onDestroy();
            selectSourceDialog = null;
        }
    }

    @OnClick(R.id.stopPlay)
    public void stopPlay(View view) {
        // Clears the TV's media list and leaves the screen without saving a new one.
        TVConfigManager.getInstance().clearMediaList();
        finish();

    }

    public void setEditMode(boolean edit) {
        adapter.setShowEditMode();
    }

    /**
     * Type 0 scans USB storage and 1 the media library, matching the type extra read by
     * MediaScanActivity.
     */
    private void turnToMediaActivity(int type) {
        Intent intent = new Intent(getActivity(), MediaScanActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, SCAN_EQUEST_CODE);
    }

    @OnClick(R.id.play)
    public void play(View view) {
        // When there is more than one entry, the first entry is removed before the list is handed
        // to TVConfigManager; a single entry is kept.
        if (allMedias != null && allMedias.size() > 1) {
            allMedias.remove(0);
        }
        TVConfigManager.getInstance().setMediaList(allMedias);
        finish();
    }

    @OnClick(R.id.edit)
    public void edit(View view) {
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist;
    }

}
