/*
 * Turns update-manager callbacks into toasts and dialogs on one activity. onViewStateChange maps
 * each numeric state either to a toast built from a string resource or to showing or dismissing
 * one of three dialogs, each created when first needed and then kept in a field for reuse.
 * onProgressUpdate shares the progress dialog with the states that open it, and creates it if a
 * progress tick arrives first. onDestroy should run when the activity goes away: it closes visible
 * dialogs, clears the fields and detaches from UpdateManagerV2.
 */
package com.dianping.horaitv.view.updater;

import android.app.Activity;
import android.widget.Toast;

import com.dianping.horaitv.R;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.interfac.OnViewStateChangeListener;
import com.meituan.android.uptodate.model.VersionInfo;

public class UpdateView implements OnViewStateChangeListener {

    /**
     * Every UI path first checks that this activity is non-null and not finishing, so callbacks
     * that arrive after it has finished are dropped.
     */
    private Activity activity;
    private UpdateDialog updateDialog;
    private UpdateProgressDialog progressDialog;
    private UpdateInstallDialog installDialog;
    /**
     * Holds the latest version info, replaced on each state change, so that onProgressUpdate can
     * build the progress dialog with current data.
     */
    private VersionInfo versionInfo;

    public UpdateView(Activity activity, VersionInfo versionInfo) {
        this.activity = activity;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onViewStateChange(int state, VersionInfo versionInfo) {
        if (activity == null || activity.isFinishing()) return;
        // Stored before the switch, so a later progress tick also sees this info even when the
        // state itself shows nothing.
        this.versionInfo = versionInfo;
        // state codes as reported by the update manager
        switch (state) {
            case 8:
                showToast(activity.getResources().getString(R.string.download_error));
                break;
            case 4:
                // States 4 and 6 share one progress dialog object and differ only in the show
                // method they call on it.
                if (progressDialog == null) {
                    progressDialog = new UpdateProgressDialog(activity, versionInfo);
                }
                progressDialog.showProgressDialog();
                break;
            case 5:
                // States 5 and 7 both dismiss the dialog and null the field, so the next progress
                // state or tick builds a fresh dialog from the current version info.
                if (progressDialog != null) {
                    progressDialog.dismissProgressDialog();
                    progressDialog = null;
                }
                break;
            case 9:
                showToast(activity.getResources().getString(R.string.downloadtimeout));
                break;
            case 10:
                showToast(activity.getResources().getString(R.string.nosdcard));
                break;
            case 11:
                showToast(activity.getResources().getString(R.string.notapkfile));
                break;
            case 12:
                showToast(activity.getResources().getString(R.string.installfailure));
                break;
            case 2:
                // The install dialog gets its version info only when it is created, so later
                // state-2 calls show it again with that first info.
                if (installDialog == null) {
                    installDialog = new UpdateInstallDialog(activity, versionInfo);
                }
                installDialog.show();
                break;
            case 6:
                if (progressDialog == null) {
                    progressDialog = new UpdateProgressDialog(activity, versionInfo);
                }
                progressDialog.showPatchDialog();
                break;
            case 7:
                if (progressDialog != null) {
                    progressDialog.dismissProgressDialog();
                    progressDialog = null;
                }
                break;
            case 3:
                // Unlike the other dialogs, this one gets the version info on every show call
                // rather than only at creation.
                if (updateDialog == null) {
                    updateDialog = new UpdateDialog(activity);
                }
                updateDialog.showDialog(versionInfo);
                break;
        }
    }

    private void showToast(String text) {
        if (activity != null && !activity.isFinishing())
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean checkSign() {
        return UpdatePackageSignUtils.checkSign(activity);
    }

    @Override
    public void onProgressUpdate(long count, long total) {
        // Counts are narrowed from long to int before they reach the dialog, so values beyond int
        // range arrive truncated.
        if (activity == null || activity.isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new UpdateProgressDialog(activity, versionInfo);
        }
        // Show is called on every tick, which reopens the dialog if it was closed while progress
        // continues.
        progressDialog.showProgressDialog();
        progressDialog.updateDialogProgress((int) count, (int) total);
    }

    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissProgressDialog();
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
        // Fields are cleared even when a dialog was not showing, so any later callback creates new
        // dialogs.
        progressDialog = null;
        updateDialog = null;
        installDialog = null;
        // Detaches this listener and resets the manager's view state through the singleton
        // obtained with this activity.
        UpdateManagerV2.getInstance(activity).unRegisterViewListener();
        UpdateManagerV2.getInstance(activity).resetViewState();
    }
}
