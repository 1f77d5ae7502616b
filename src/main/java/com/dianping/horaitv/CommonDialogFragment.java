/*
 * Shows a dialog whose title, message, confirm label and cancel label come from the "title",
 * "msg", "confirm" and "cancel" arguments read in onCreate. initView binds the views with
 * ButterKnife and changes only the elements whose text is non-empty, styles both buttons by focus,
 * and focuses confirm first. Each shown button dismisses the dialog and then calls the listener
 * given to setOnClickListener, so it expects that listener to be set before a click.
 */
package com.dianping.horaitv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 公用对话框
 */

public class CommonDialogFragment extends BaseDialogFragment {

  @BindView(R.id.title)
  TextView title;

  @BindView(R.id.content)
  TextView content;

  @BindView(R.id.confirmButton)
  Button confirmButton;

  @BindView(R.id.cancelButton)
  Button cancelButton;

  /**
   * Null when arguments or the key are missing; initView treats null like empty and leaves that
   * view's layout visibility untouched.
   */
  private String titleTxt;
  private String contentTxt;
  private String confireTxt;
  private String cancelTxt;

  /**
   * Created in initView and released in onDestroyView.
   */
  Unbinder unbinder;

  public void setOnClickListener(OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
  }

  private OnClickListener onClickListener;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      titleTxt = getArguments().getString("title");
      contentTxt = getArguments().getString("msg");
      confireTxt = getArguments().getString("confirm");
      cancelTxt = getArguments().getString("cancel");
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_fragment_common;
  }

  @Override protected void initView(View view) {
    unbinder = ButterKnife.bind(this,view);
    if (!TextUtils.isEmpty(titleTxt)) {
      title.setVisibility(View.VISIBLE);
      title.setText(titleTxt);
    }

    if (!TextUtils.isEmpty(contentTxt)) {
      content.setVisibility(View.VISIBLE);
      content.setText(contentTxt);
    }

    // A focused button gets login_button_bg with white text, and an unfocused one gets the rounded
    // outline drawable with textIp text; the cancel button below behaves the same way.
    confirmButton.setOnFocusChangeListener((v, hasFocus) -> {
      if (hasFocus) {
        confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_bg));
        confirmButton.setTextColor(getResources().getColor(R.color.white));
      } else {
        confirmButton.setBackgroundDrawable(
            getResources().getDrawable(R.drawable.shape_round_tvgreen_white_3dp));
        confirmButton.setTextColor(getResources().getColor(R.color.textIp));
      }
    });

    cancelButton.setOnFocusChangeListener((v, hasFocus) -> {
      if (hasFocus) {
        cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_bg));
        cancelButton.setTextColor(getResources().getColor(R.color.white));
      } else {
        cancelButton.setBackgroundDrawable(
            getResources().getDrawable(R.drawable.shape_round_tvgreen_white_3dp));
        cancelButton.setTextColor(getResources().getColor(R.color.textIp));
      }
    });

    // Gives confirm the first focus, so it starts in the focused style.
    confirmButton.requestFocus();

    if (!TextUtils.isEmpty(confireTxt)) {
      confirmButton.setVisibility(View.VISIBLE);
      confirmButton.setText(confireTxt);
      // Dismisses first, then reports the choice to the listener.
      confirmButton.setOnClickListener((v) -> {
        dismiss();
        onClickListener.onConfirm();
      });
    }

    if (!TextUtils.isEmpty(cancelTxt)) {
      cancelButton.setVisibility(View.VISIBLE);
      cancelButton.setText(cancelTxt);
      cancelButton.setOnClickListener((v) -> {
        dismiss();
        onClickListener.onCancel();
      });
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Releases the bound views after super.onDestroyView.
    unbinder.unbind();
  }

  /**
   * Package-private, so implementers must be in this package.
   */
  interface OnClickListener {
    void onConfirm();

    void onCancel();
  }
}
