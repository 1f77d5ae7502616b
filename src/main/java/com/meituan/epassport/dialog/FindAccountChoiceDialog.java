/*
 * Lists two recovery choices and hands the chosen one to EPassportSDK, which starts that flow from
 * this dialog's activity; showDialog is the way to open it.
 */
package com.meituan.epassport.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.meituan.epassport.EPassportSDK;

/**
 * Offers to find a lost account or a lost account and password.
 */
public class FindAccountChoiceDialog extends DialogFragment {

    public static void showDialog(FragmentManager fragmentManager) {
        // The tag lets the FragmentManager find this dialog again later.
        new FindAccountChoiceDialog().show(fragmentManager, "findAccountChoice");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"找回账号", "找回密码"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the item array order: 0 is the first item, and any
                        // other index, here 1, opens the account-and-password flow.
                        if (which == 0) {
                            EPassportSDK.getInstance().forgetAccount(getActivity());
                        } else {
                            EPassportSDK.getInstance().forgetAccAndPwd(getActivity());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
