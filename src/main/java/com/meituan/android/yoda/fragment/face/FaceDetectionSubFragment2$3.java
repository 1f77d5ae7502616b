/*
 * Runnable that reacts to a failed image upload by idling the fragment and turning its shared
 * dialog into a confirm prompt with retry and cancel buttons. Both buttons dismiss the dialog and
 * set the fragment's verifyFlowBlock to false, then part ways. Retry defers its work by posting to
 * mMainHandler and calls info(). Cancel acts at once and calls
 * handleVerifyErrorDialogCancelPressed(). All state it touches (mDialogBuilder, verifyFlowBlock,
 * cancelActionTitle, mMainHandler) belongs to the outer fragment held in this$0.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.CommonDialog;

class FaceDetectionSubFragment2$3 implements Runnable {
    /**
     * The fragment whose dialog, handler and flags every method here reads and writes.
     */
    final FaceDetectionSubFragment2 this$0;

    FaceDetectionSubFragment2$3(FaceDetectionSubFragment2 fragment) {
        this.this$0 = fragment;
    }

    public void run() {
        // idle() runs before the null check, so it happens even when there is no dialog to show.
        this.this$0.idle();
        // With no dialog builder the task stops after idle(), and neither button path can be
        // reached.
        if (this.this$0.mDialogBuilder != null) {
            // An open dialog is closed first, so the builder is reconfigured and shown again
            // rather than stacked.
            if (this.this$0.mDialogBuilder.isShowing()) {
                this.this$0.mDialogBuilder.dismiss();
            }
            // CONFIRM mode, the upload-fail title, the message hidden with visibility 8
            // (View.GONE), the retry label and the fragment's cancelActionTitle for the negative
            // button, with the tips icons set to null.
            this.this$0.mDialogBuilder.setMode(this.this$0.getContext(), CommonDialog.MODE.CONFIRM).setTile(Utils.getString(R.string.yoda_face_verify_image_upload_fail_message), 17.0f).setMessageVisibility(8).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, FaceDetectionSubFragment2$3$$Lambda$1.lambdaFactory$(this)).setNegativeButton(this.this$0.cancelActionTitle, 17, FaceDetectionSubFragment2$3$$Lambda$2.lambdaFactory$(this)).setTipsIcons(null).show();
        }
    }

    // Retry: resume the flow on the main thread
    static void _lambda$run$36(FaceDetectionSubFragment2$3 uploadFailTask, View view) {
        uploadFailTask.this$0.mMainHandler.post(FaceDetectionSubFragment2$3$$Lambda$3.lambdaFactory$(uploadFailTask));
    }

    /**
     * Runs later on the main handler. It dismisses the dialog and clears verifyFlowBlock before
     * info(), so info() starts with the dialog closed and the flag false.
     */
    static void _lambda$null$35(FaceDetectionSubFragment2$3 uploadFailTask) {
        uploadFailTask.this$0.mDialogBuilder.dismiss();
        uploadFailTask.this$0.verifyFlowBlock = false;
        uploadFailTask.this$0.info();
    }

    /**
     * The cancel path runs at once, with no post. It clears verifyFlowBlock before handing control
     * to the fragment's cancel handling.
     */
    static void _lambda$run$37(FaceDetectionSubFragment2$3 uploadFailTask, View view) {
        uploadFailTask.this$0.mDialogBuilder.dismiss();
        uploadFailTask.this$0.verifyFlowBlock = false;
        uploadFailTask.this$0.handleVerifyErrorDialogCancelPressed();
    }
}
