/*
 * Base activity that, on creation, loads the page mode, inflates the subclass layout, reads the
 * title, up-indicator and right-text hooks, wires the toolbar and only then calls the subclass's
 * onCreateView. Toolbar wiring finds the title, left and right text views inside the toolbar,
 * sends navigation clicks to finish, and turns the title into a debug entrance. The setTitle,
 * setToolBarTitle, setRightTv and setLeftTv helpers later change those views and do nothing to
 * them while the toolbar was not found. Toast helpers and onNewIntent handling complete the shared
 * behaviour.
 */
package com.dianping.horaitv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.horaitv.horaibase.utils.BaseCommonUtils;
import com.dianping.horaitv.utils.DebugLogUtils;
import com.dianping.horaitv.utils.Environment;
import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVGlobal;

/**
 * activity基类
 */
public abstract class BaseActivity extends com.dianping.horaitv.horaibase.activity.BaseActivity {

  /**
   * Set from the title() hook in onCreate; setTitle(int) overwrites it with the resolved string.
   */
  protected   String title;
  /**
   * A value of -1 keeps the default up indicator, because initToolbar then skips
   * setHomeAsUpIndicator.
   */
  protected   int    indicatorId;
  protected   Toolbar  toolbar;
  protected   String   rightTxt;
  protected   String   leftTxt;
  protected   TextView titleTv;
  protected   TextView rightTv;
  protected   TextView leftTv;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initToolbar so R.id.toolbar can be found, and the hooks must
    // be read first because initToolbar uses their values. Any exception here, including one from
    // onCreateView, is only printed, so the activity stays open with whatever UI was built.
    try {
      BaseCommonUtils.loadCurrentPageMode(this);
      setContentView(getLayoutId());
      this.title = title();
      indicatorId = toolbarIndicatorId();
      rightTxt = rightTxt();
      initToolbar();
      onCreateView();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs last in onCreate, after the toolbar fields are assigned, so subclasses can use them.
   */
  protected abstract void onCreateView();

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  protected abstract int getLayoutId();

  /**
   * The empty default makes setTitle return early, so the title view keeps its layout text.
   */
  protected String title() {
    return "";
  }

  /**
   * Return -1 to keep the action bar's own up indicator.
   */
  protected int toolbarIndicatorId() {
    return R.drawable.ic_action_back;
  }

  protected String rightTxt() {
    return "";
  }

  /**
   * Does nothing when the layout has no R.id.toolbar; toolbar then stays null and showToolbar
   * looks it up again.
   */
  private void initToolbar() {
    toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setContentInsetStartWithNavigation(0);
      titleTv = toolbar.findViewById(R.id.titleTv);
      rightTv = toolbar.findViewById(R.id.rightTv);
      leftTv = toolbar.findViewById(R.id.leftTv);
      // Clears the toolbar's built-in title so that only titleTv shows the page title.
      toolbar.setTitle("");
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
      setTitle(title);
      setRightTv(rightTxt);
      if (indicatorId != -1) {
        if (getSupportActionBar() != null) {
          getSupportActionBar().setHomeAsUpIndicator(indicatorId);
          toolbar.setNavigationIcon(null);
        }
      }
      // The navigation button finishes the activity whichever indicator is shown.
      toolbar.setNavigationOnClickListener(v -> finish());
      setDebugClickEntrance();
    }
  }

  /**
   * When Environment.isDebug() is true, a title click opens a dialog for an ID; confirming turns
   * on network debugging and mocking, then registers that ID with the mock service, and both
   * callbacks ignore the result. Otherwise the click uploads logs through DebugLogUtils.
   */
  private void setDebugClickEntrance() {
    titleTv.setClickable(true);
    titleTv.setOnClickListener(new View.OnClickListener(){

      @Override public void onClick(View v) {
        if (Environment.isDebug()) {

          final EditText edittext = new EditText(BaseActivity.this);
          AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.this);
          alert.setTitle("请输入注册的 MIS ID");
          alert.setView(edittext);

          alert.setPositiveButton("注册", (dialog, whichButton) -> {
            String misId = edittext.getText().toString();
            NVGlobal.setDebug(true);
            NVAppMockManager.instance().mock(true);
            NVAppMockManager.instance().registerMock(
              "https://appmock.example/mw/register?_=0__0&uid=" + misId,
              new NVAppMockManager.RegisterCallback() {
                @Override public void failed(String errorMessage) {

                }

                @Override public void success() {

                }
              });
            dialog.dismiss();
          });
          alert.setNegativeButton("取消", (dialog, whichButton) -> dialog.cancel())
              .setOnDismissListener(dialog -> {

              }).create().show();
        } else {
          DebugLogUtils.INSTANCE.uploadLogan();
        }
      }
    });
  }

  /**
   * A second lookup still returns null if the layout has no toolbar, and then nothing is shown.
   */
  protected void showToolbar() {
    if (toolbar == null) {
      initToolbar();
    }
    if (toolbar != null) {
      toolbar.setVisibility(View.VISIBLE);
    }
  }

  protected void hideToobar() {
    if (toolbar != null) {
      toolbar.setVisibility(View.GONE);
    }
  }

  /**
   * -1 counts as "no resource" and is ignored; any other id is resolved, stored in title and
   * shown.
   */
  @Override
  public void setTitle(int resId) {
    if (resId != -1) {
      title = getResources().getString(resId);
      setTitle(title);
    }
  }

  @Override
  public void setTitle(CharSequence title) {
    // Null or empty titles are ignored, so the current title stays; use setToolBarTitle to clear
    // it.
    if (TextUtils.isEmpty(title)) {
      return;
    }
    setToolBarTitle(title);
  }

  public void setBackground(Drawable drawable) {
    getWindow().setBackgroundDrawable(drawable);
  }

  /**
   * Unlike setTitle, empty text clears titleTv.
   */
  public void setToolBarTitle(CharSequence title) {
    if (titleTv != null) {
      if (!TextUtils.isEmpty(title)) {
        titleTv.setText(title);
      } else {
        titleTv.setText("");
      }
    }
  }

   protected BaseActivity getActivity() {
    return this;
  }

  /**
   * With text, rightTv becomes visible and gets edit_button_bg plus the click handler, or a
   * transparent background when no listener is given. Empty text only clears the text and leaves
   * visibility and any earlier listener unchanged.
   */
  public void setRightTv(String rightTxt, View.OnClickListener onClickListener) {
    this.rightTxt = rightTxt;
    if (!TextUtils.isEmpty(rightTxt)) {
      if (rightTv != null) {
        rightTv.setText(rightTxt);
        rightTv.setVisibility(View.VISIBLE);
        if (onClickListener != null) {
          rightTv.setOnClickListener(onClickListener);
          rightTv.setBackgroundResource(R.drawable.edit_button_bg);
        } else {
          rightTv.setBackgroundColor(Color.TRANSPARENT);
        }
      }
    } else {
      rightTv.setText("");
    }
  }

  /**
   * Sets text and an optional click handler, and never changes visibility or background.
   */
  public void setLeftTv(String leftTxt, View.OnClickListener onClickListener) {
    this.leftTxt = leftTxt;
    if (!TextUtils.isEmpty(leftTxt)) {
      if (leftTv != null) {
        leftTv.setText(leftTxt);
        if (onClickListener != null) {
          leftTv.setOnClickListener(onClickListener);
        }
      }
    } else {
      leftTv.setText("");
    }
  }

  /**
   * Delegates with a null listener, so the button gets a transparent background and keeps any
   * earlier click handler.
   */
  public void setRightTv(String rightTxt) {
    this.rightTxt = rightTxt;
    setRightTv(rightTxt, null);
  }

  //当前activity处于singleTask或者singleTop的时候，页面不会被重新创建，当栈顶已经是你要打开的activity,这时候当你再去点击开启当前activity的时候，
  // 如果在onCreate中你去获取intent数据，获取的依旧还是第一次的数据
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);//得设这一步，如果要获得新Intent的数据
  }

  /**
   * 显示Toast
   *
   * @param msg long type
   */
  public void showToast(String msg) {
    showToast(msg, Toast.LENGTH_LONG);
  }

  /**
   * 显示Toast
   *
   * @param msg 内容
   * @param showType 显示时长
   */
  @SuppressLint("ShowToast")
  public void showToast(String msg, int showType) {
    // No toast is shown once the activity is finishing.
    if (isFinishing()) {
      return;
    }
    Toast.makeText(this, msg, showType).show();
  }

  public void showShortToast(String msg) {
    showToast(msg, Toast.LENGTH_SHORT);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
}
