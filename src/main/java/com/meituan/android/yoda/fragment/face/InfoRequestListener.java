/*
 * Handles the result of the face-verification info request for a FaceDetectionSubFragment2. On
 * success it reads the "prompt" map of the response and copies its settings into fields of the
 * fragment and of its camera manager. It also configures the shared detector from
 * FaceDetectorWrapperSingleTon with the parsed AES keys, then starts the camera preview 200 ms
 * later if a specific action is set. Missing or malformed settings end either in a load-failure
 * report and an error passed to the parent's proxy listener, or in a confirm dialog whose retry
 * calls fragment.info(). On failure it picks one of three dialogs depending on how the fragment
 * classifies the error.
 */
package com.meituan.android.yoda.fragment.face;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.meituan.android.facedetection.algo.FaceLivenessConfig;
import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.bean.FeLiveType;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.CommonDialog;
import com.meituan.android.yoda.xxtea.NineDiagramEncryption;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps no state of its own: every result is written into package-visible fields of the fragment
 * and its mCameraManager, and each retry button goes back through fragment.info().
 */
class InfoRequestListener implements IRequestListener<YodaResult> {
    final FaceDetectionSubFragment2 fragment;

    InfoRequestListener(FaceDetectionSubFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * Two early returns skip the verify-data and preview steps at the end: a missing
     * livenessAction, and a detector configuration that did not return 1 while a dialog builder
     * exists; the outer catch and the null-data branch fall through to those steps.
     */
    @Override
    public void onSuccess(String uuid, @NonNull YodaResult yodaResult) {
        LogTracker.trace("FaceSubFrag2", "info.onSuccess, requestCode = " + uuid, true);
        fragment.idle();
        if (yodaResult.data != null) {
            // Any exception while parsing below lands in the outer catch, including one rethrown
            // from the livenessAction block; that catch reports failure and calls onError at once,
            // with no snackbar or delay.
            Map data = (Map) yodaResult.data.get("prompt");
            try {
                JSONObject json = new JSONObject(data);
                // Overwritten only when present, so otherwise mSpecificAction keeps its earlier
                // value, which later decides whether the preview starts; a non-integer value
                // throws into the outer catch.
                if (json.has("specified")) {
                    fragment.mSpecificAction = json.getInt("specified");
                }

                if (json.has("faceAction")) {
                    json.getInt("faceAction");
                }

                // optInt falls back to 0 on a non-numeric value, and the result is also handed to
                // the verify timeout handler.
                if (json.has("returnImageInWeakNetwork")) {
                    fragment.mReturnImageInWeakNetwork = json.optInt("returnImageInWeakNetwork", 0);
                    if (fragment.mParentFragment != null && fragment.mParentFragment.getVerifyTimeoutHandler() != null) {
                        fragment.mParentFragment.getVerifyTimeoutHandler().setFaceVerifyTerminalCallback(fragment.mReturnImageInWeakNetwork);
                    }
                }

                // The value is passed through NineDiagramEncryption.decrypt with uuid as the
                // second argument and then split on commas, e.g. "1,2" gives {"1","2"}; an absent
                // key, an empty value or an empty decrypt result all lead to setFaceRay(null),
                // clearing any array set by an earlier response.
                if (json.has("faceRay")) {
                    String faceRayTem = json.optString("faceRay");
                    if (!TextUtils.isEmpty(faceRayTem)) {
                        faceRayTem = NineDiagramEncryption.decrypt(faceRayTem, uuid);
                        String[] faceRayArray = null;
                        if (!TextUtils.isEmpty(faceRayTem)) {
                            faceRayArray = faceRayTem.split(",");
                        }
                        fragment.mCameraManager.setFaceRay(faceRayArray);
                    } else {
                        fragment.mCameraManager.setFaceRay(null);
                    }
                } else {
                    fragment.mCameraManager.setFaceRay(null);
                }

                if (json.has("faceLivenessPicNum")) {
                    fragment.mFaceLivenessPicNum = json.optInt("faceLivenessPicNum", 3);
                    // Keeps only 1 and 2; any other value, e.g. 0, -1, 3 or 5, becomes 3.
                    if (fragment.mFaceLivenessPicNum <= 0 || fragment.mFaceLivenessPicNum >= 3) {
                        fragment.mFaceLivenessPicNum = 3;
                    }
                }
                if (json.has("faceLivenessPicLeastNum")) {
                    fragment.mFaceLivenessPicLeastNum = json.optInt("faceLivenessPicLeastNum", 1);
                }
                if (json.has("faceRayPicLeastNum")) {
                    fragment.mFaceRayPicLeastNum = json.optInt("faceRayPicLeastNum", 1);
                }
                if (json.has("faceRayDuration")) {
                    fragment.mFaceRayDuration = json.optInt("faceRayDuration", 700);
                }
                // Called even when neither key was present, so the camera manager gets whatever
                // duration and least count the fragment already holds; 700 and 1 are only the
                // optInt fallbacks for keys that are present but non-numeric.
                if (fragment.mCameraManager != null) {
                    fragment.mCameraManager.setFaceRayParam(fragment.mFaceRayDuration, fragment.mFaceRayPicLeastNum);
                }

                // The decrypted text is parsed by Gson into S3Parameter, and malformed JSON throws
                // into the outer catch; the S3 timeout dialog is scheduled only when this key
                // exists.
                if (json.has("s3")) {
                    String encrypt = json.getString("s3");
                    if (encrypt != null) {
                        String decrypt = NineDiagramEncryption.decrypt(encrypt, uuid);
                        fragment.mS3Parameter = new Gson().fromJson(decrypt, S3Parameter.class);
                        fragment.postDelayedS3PeriodTimeOutDialog();
                    }
                }

                try {
                    // livenessAction is required. When it is absent or empty, the snackbar shows
                    // now, onError follows 500 ms later on the main handler, and the method
                    // returns before any later setting or the preview start.
                    if (!json.has("livenessAction") || TextUtils.isEmpty(json.getString("livenessAction"))) {
                        // This is a monitor
                        if (fragment.mParentFragment != null) {
                            fragment.mParentFragment.reportPageLoadFail("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                            fragment.mParentFragment.reportPageLoadFinished("yoda_face_verify_launch_status", "face_fragment2");
                        }
                        try {
                            Utils.showSnackbar(fragment.getActivity(), "参数错误");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fragment.mMainHandler.postDelayed(() -> {
                            if (fragment.mParentFragment != null && fragment.mParentFragment.activityYodaProxyListener != null) {
                                fragment.mParentFragment.activityYodaProxyListener.onError(uuid, new com.meituan.android.yoda.retrofit.Error(-1, "参数错误"));
                            }
                        }, 500L);
                        return;
                    } else {
                        // Each comma-separated part must be a plain integer: "1,3,2" gives
                        // mActionSeq {1,3,2}, while "1, 3" fails in parseInt; the exception is
                        // printed and rethrown so the outer catch reports it.
                        String livenessAction = json.getString("livenessAction");
                        LogTracker.trace("FaceSubFrag2", "info, livenessAction = " + livenessAction, true);
                        String[] array = livenessAction.split(",");
                        if (array != null) {
                            fragment.mActionSeq = new int[array.length];
                            for (int i = 0; i < array.length; i++) {
                                fragment.mActionSeq[i] = Integer.parseInt(array[i]);
                            }
                        }
                        fragment.mCameraManager.setActionSeq(fragment.mActionSeq);
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                    }
                    throw e;
                }

                // A non-integer value is ignored and leaves 0, so recording turns on only for a
                // positive integer.
                if (json.has("videoRecord")) {
                    int videoRecord = 0;
                    try {
                        videoRecord = json.getInt("videoRecord");
                    } catch (Exception e) {
                    }
                    fragment.mCameraManager.videoRecord = videoRecord > 0;
                }

                // intValue truncates, so 2.9 becomes 2; a non-numeric value throws into the outer
                // catch.
                if (json.has("returnImage")) {
                    Double returnImageTemp = json.getDouble("returnImage");
                    fragment.mReturnImageCount = returnImageTemp.intValue();
                }

                // any result other than 1 shows the config error dialog
                int configNumber = 0;
                try {
                    // configNumber stays 0, and the error dialog follows, unless all of these
                    // hold: the key exists, its decrypted text is non-empty, the shared detector
                    // and the edk are non-null, and wrapFaceLivenessDetConfigure returns 1. Every
                    // exception in this block is swallowed, so a bad key never reaches the outer
                    // catch.
                    if (json.has("imageSecretKey")) {
                        String imageSecretKey = json.getString("imageSecretKey");
                        imageSecretKey = NineDiagramEncryption.decrypt(imageSecretKey, uuid);
                        if (!TextUtils.isEmpty(imageSecretKey)) {
                            fragment.mAESKeys = new Gson().fromJson(imageSecretKey, AESKeys.class);
                            FaceLivenessDet faceLivenessDet = FaceDetectorWrapperSingleTon.getInstance().getFaceLivenessDet();
                            if (faceLivenessDet != null && fragment.mAESKeys.getEdk() != null) {
                                LogTracker.trace("FaceSubFrag2", "info, face detection set kms edk.", true);
                                int loginGray = 0;
                                try {
                                    // brushFaceWillingness is read from a JSON string nested
                                    // inside faceDetConfig; a missing field gives 0 through
                                    // optInt, and a parse failure also leaves 0.
                                    if (json.has("faceDetConfig")) {
                                        JSONObject cfgJS = new JSONObject(json.getString("faceDetConfig"));
                                        loginGray = cfgJS.optInt("brushFaceWillingness");
                                    }
                                } catch (Exception e) {
                                }
                                // Configures the detector held by the singleton, passing -1, the
                                // willingness value and the edk string encoded with the platform
                                // default charset.
                                configNumber = faceLivenessDet.wrapFaceLivenessDetConfigure(new FaceLivenessConfig(-1, loginGray, fragment.mAESKeys.getEdk().getBytes()));

                                LogTracker.trace("FaceSubFrag2", "faceDet so config " + configNumber, true);
                            }

                            // The keys go to the timeout handler whenever they were parsed, even
                            // when the detector was not configured.
                            try {
                                if (fragment.mParentFragment != null && fragment.mParentFragment.getVerifyTimeoutHandler() != null) {
                                    fragment.mParentFragment.getVerifyTimeoutHandler().setAesKeys(fragment.mAESKeys);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // With no dialog builder the method carries on as if configuration had succeeded.
                if (configNumber != 1) {
                    if (fragment.mDialogBuilder != null) {
                        if (fragment.mDialogBuilder.isShowing()) {
                            fragment.mDialogBuilder.dismiss();
                        }
                        fragment.mDialogBuilder.setMode(fragment.getContext(), CommonDialog.MODE.CONFIRM)
                                .setTile(Utils.getString(R.string.yoda_face_config_param_error), 17)
                                .setMessageVisibility(View.GONE)
                                .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17,
                                        v -> fragment.mMainHandler.post(() -> {
                                            LogTracker.trace("FaceSubFrag2", "faceDet so config onError, click retry button.", true);
                                            fragment.mDialogBuilder.dismiss();
                                            fragment.verifyFlowBlock = false;
                                            fragment.info();
                                        }))
                                .setNegativeButton(Utils.getString(R.string.yoda_dialog_cancel), 17, v -> {
                                    fragment.mDialogBuilder.dismiss();
                                    fragment.verifyFlowBlock = false;
                                    fragment.isPressedCloseDialog = true;
                                    if (fragment.getActivity() != null) {
                                        fragment.getActivity().onBackPressed();
                                    }
                                })
                                .show();
                        // verifyFlowBlock stays true until either button clears it; retry requests
                        // info again, and cancel sets isPressedCloseDialog and triggers the
                        // activity's back press.
                        fragment.verifyFlowBlock = true;
                        fragment.resetFaceDetectTimeOutDialog();
                        return;
                    }
                }

                // Unlike fileListLimitV2 and fileRegex, an absent feLiveType leaves the camera
                // manager's previous value untouched.
                if (json.has("feLiveType")) {
                    String feLiveTypeJson = json.getString("feLiveType");
                    fragment.mFeLiveType = new FeLiveType(feLiveTypeJson);
                    fragment.mCameraManager.setFeLiveType(fragment.mFeLiveType);
                }
                // When these keys are absent, the limit resets to 0 and the regex to an empty
                // string, so values from an earlier response do not carry over into a retry.
                if (json.has("fileListLimitV2")) {
                    fragment.mFileLimit = json.optInt("fileListLimitV2", 0);
                    fragment.mCameraManager.setFileLimit(fragment.mFileLimit);
                } else {
                    fragment.mCameraManager.setFileLimit(0);
                }
                if (json.has("fileRegex")) {
                    String fileRegex = json.optString("fileRegex", "");
                    fragment.mCameraManager.setFileRegex(fileRegex);
                } else {
                    fragment.mCameraManager.setFileRegex("");
                }
            } catch (Exception e) {
                // Unlike the missing-livenessAction branch, onError is called immediately and no
                // snackbar is shown.
                if (fragment.mParentFragment != null) {
                    fragment.mParentFragment.reportPageLoadFail("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                    fragment.mParentFragment.reportPageLoadFinished("yoda_face_verify_launch_status", "face_fragment2");
                    if (fragment.mParentFragment.activityYodaProxyListener != null) {
                        fragment.mParentFragment.activityYodaProxyListener.onError(uuid, new com.meituan.android.yoda.retrofit.Error(-1, "参数错误"));
                    }
                }
            }
        } else {
            // This is a monitor
            if (fragment.mParentFragment != null) {
                fragment.mParentFragment.reportPageLoadFail("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                fragment.mParentFragment.reportPageLoadFinished("yoda_face_verify_launch_status", "face_fragment2");
            }
            try {
                Utils.showSnackbar(fragment.getActivity(), "参数错误");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the missing-livenessAction case there is no return here, so the steps below
            // still run after this error is scheduled.
            fragment.mMainHandler.postDelayed(() -> {
                if (fragment.mParentFragment != null && fragment.mParentFragment.activityYodaProxyListener != null) {
                    fragment.mParentFragment.activityYodaProxyListener.onError(uuid, new com.meituan.android.yoda.retrofit.Error(-1, "参数错误"));
                }
            }, 500L);
        }

        // Reached after a successful parse, after the outer catch and after the null-data branch;
        // only the two early returns skip it.
        if (fragment.mCameraManager != null) {
            fragment.mCameraManager.setVerifyData(fragment.mRequestCode, fragment.mAction);
        }
        // The preview starts only when a positive specified value has been set. The first action
        // is mActionSeq[0] when a sequence was parsed, otherwise the specified value itself: e.g.
        // sequence {3,1} with specified 2 gives setWhich(3).
        if (fragment.mSpecificAction > 0) {
            if (fragment.mActionSeq != null && fragment.mActionSeq.length > 0) {
                fragment.mCameraManager.setWhich(fragment.mActionSeq[0]);
            } else {
                fragment.mCameraManager.setWhich(fragment.mSpecificAction);
            }
            // Runs 200 ms later. The preview is skipped when the fragment is not user-visible, yet
            // startLivenessVerifyTime is recorded and load finished is reported in every case,
            // including when startPreview throws.
            fragment.mMainHandler.postDelayed(() -> {
                try {
                    LogTracker.trace("FaceSubFrag2", "info.onSuccess, start preview.", true);
                    if (fragment.isUserVisible()) {
                        fragment.mCameraManager.startPreview();
                    } else {
                        LogTracker.trace("FaceSubFrag2",
                                "info.onSuccess, prepare start preview, but activity paused. requestCode = " + fragment.mRequestCode, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (fragment.mParentFragment != null) {
                        fragment.mParentFragment.reportPageLoadFail("yoda_face_verify_launch_status", "face_fragment2", true, 707);
                    }
                }
                fragment.startLivenessVerifyTime = System.currentTimeMillis();
                if (fragment.mParentFragment != null) {
                    fragment.mParentFragment.reportPageLoadFinished("yoda_face_verify_launch_status", "face_fragment2");
                }
            }, 200L);
        }
    }

    /**
     * Tips icons are attached only when Strategy.shouldShowIconTips accepts the code, preferring
     * non-empty server icons over the fragment defaults. processErrorWithRefresh is asked first,
     * then processError, and each outcome builds a different confirm dialog.
     */
    @Override
    public void onError(String uuid, @NonNull com.meituan.android.yoda.retrofit.Error error) {
        LogTracker.trace("FaceSubFrag2", "info.onError, requestCode = " + uuid, true);
        fragment.idle();
        List finalTipsIcons = null;
        if (Strategy.shouldShowIconTips(error.code)) {
            finalTipsIcons = (error.icons != null && !error.icons.isEmpty()) ? error.icons : fragment.getDefaultTipsIcons();
        }
        // Refreshable errors show the server message. Cancel reports 704 for network errors and
        // 703 otherwise, then hands off to handleInfoErrorDialogCancelPressed; retry calls info()
        // again.
        if (fragment.processErrorWithRefresh(uuid, error)) {
            fragment.verifyFlowBlock = true;
            if (fragment.mDialogBuilder.isShowing()) {
                fragment.mDialogBuilder.dismiss();
            }
            fragment.mDialogBuilder.setMode(fragment.getContext(), CommonDialog.MODE.CONFIRM)
                    .setTile(error.message, 17)
                    .setMessageVisibility(View.GONE)
                    .setNegativeButton(fragment.cancelActionTitle, 17, v -> {
                        if (fragment.mParentFragment != null) {
                            if (fragment.mParentFragment.isNetError(error)) {
                                fragment.mParentFragment.reportPageLoadFail("yoda_face_verify_launch_status", "face_fragment2", true, 704);
                            } else {
                                fragment.mParentFragment.reportPageLoadFail("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                            }
                            fragment.mParentFragment.reportPageLoadFinished("yoda_face_verify_launch_status", "face_fragment2");
                        }

                        fragment.verifyFlowBlock = true;
                        fragment.mDialogBuilder.dismiss();
                        fragment.verifyFlowBlock = false;
                        fragment.handleInfoErrorDialogCancelPressed();
                    })
                    .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, v -> {
                        fragment.verifyFlowBlock = true;
                        fragment.info();
                    }).setTipsIcons(finalTipsIcons)
                    .show();
        } else {
            // Errors accepted by processError get a generic network-check title; the cancel text
            // is cancelActionTitle when customerConfigCancelUrl is set, otherwise the help string.
            if (fragment.processError(uuid, error, false)) {
                fragment.resetFaceDetectTimeOutDialog();
                if (fragment.mDialogBuilder != null) {
                    if (fragment.mDialogBuilder.isShowing()) {
                        fragment.mDialogBuilder.dismiss();
                    }
                    String showText = fragment.customerConfigCancelUrl ? fragment.cancelActionTitle : Utils.getString(R.string
                            .yoda_face_verify_help);
                    fragment.mDialogBuilder.setMode(fragment.getContext(), CommonDialog.MODE.CONFIRM)
                            .setTile(Utils.getString(R.string.yoda_net_check_error_tips2), 17)
                            .setMessageVisibility(View.GONE)
                            .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17,
                                    v -> fragment.mMainHandler.post(() -> {
                                        LogTracker.trace("FaceSubFrag2", "info.onError, click retry button.", true);
                                        fragment.mDialogBuilder.dismiss();
                                        fragment.verifyFlowBlock = false;
                                        fragment.mCameraManager.stopPreview();
                                        fragment.info();
                                    }))
                            .setNegativeButton(showText, 17, v -> {
                                if (fragment.mParentFragment != null) {
                                    if (fragment.mParentFragment.isNetError(error)) {
                                        fragment.mParentFragment.reportPageLoadFail("yoda_face_verify_launch_status", "face_fragment2", true, 704);
                                    } else {
                                        fragment.mParentFragment.reportPageLoadFail("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                                    }
                                    fragment.mParentFragment.reportPageLoadFinished("yoda_face_verify_launch_status", "face_fragment2");
                                }

                                fragment.mDialogBuilder.dismiss();
                                fragment.verifyFlowBlock = false;
                                fragment.handleInfoErrorDialogCancelPressed();
                            }).setTipsIcons(finalTipsIcons)
                            .show();
                }
            } else {
                // All other errors are marked with YODErrorUserInteractionKey = 1 and block the
                // flow until a button is pressed.
                error.YODErrorUserInteractionKey = 1;
                fragment.verifyFlowBlock = true;
                if (fragment.mDialogBuilder != null) {
                    if (fragment.mDialogBuilder.isShowing()) {
                        fragment.mDialogBuilder.dismiss();
                    }
                    fragment.mDialogBuilder.setMode(fragment.getContext(), CommonDialog.MODE.CONFIRM)
                            .setTile(error.message, 17)
                            .setMessageVisibility(View.GONE)
                            .setNegativeButton(Utils.getString(R.string.yoda_face_verify_help), 17, v -> {
                                if (fragment.mParentFragment != null) {
                                    if (fragment.mParentFragment.isNetError(error)) {
                                        fragment.mParentFragment.reportPageLoadFail("yoda_face_verify_launch_status", "face_fragment2", true, 704);
                                    } else {
                                        fragment.mParentFragment.reportPageLoadFail("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                                    }
                                    fragment.mParentFragment.reportPageLoadFinished("yoda_face_verify_launch_status", "face_fragment2");
                                }
                                fragment.mDialogBuilder.dismiss();
                                fragment.verifyFlowBlock = false;
                                fragment.handleInfoErrorDialogCancelPressed();
                            })
                            .setPositiveButton(fragment.errorActionTitle, 17, v -> {
                                fragment.mDialogBuilder.dismiss();
                                fragment.verifyFlowBlock = false;
                                fragment.jumpCustomerKNBUrl(fragment.errorActionJumpURL);
                                if (fragment.mParentFragment != null && fragment.mParentFragment.activityYodaProxyListener != null) {
                                    fragment.mParentFragment.activityYodaProxyListener.onError(uuid, error);
                                }
                            }).setTipsIcons(finalTipsIcons)
                            .show();
                }
            }

        }
    }
}
