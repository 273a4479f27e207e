/*
 * Asks the user to confirm account deletion. Cancel only closes the dialog, while confirm calls
 * the server's writeOffUser through ApiRepository's schedulers. A reply code of 0 logs the user
 * out, shows the done toast and finishes the activity that opened the dialog. Any other code shows
 * the server's own message, and a failed request is logged and shows the network error toast.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.account.ApiClient;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

/**
 * Asks before deleting the account; once the server has deleted it, the user is logged out and
 * the screen closes.
 */
public class WriteOffDialog extends AlertDialog {

    public WriteOffDialog(final Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.write_off_tip));
        // The handler is empty because AlertDialog already closes the dialog when any of its
        // buttons is pressed.
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (dialog, which) -> {
        });
        setButton(BUTTON_POSITIVE, activity.getString(R.string.write_off), (dialog, which) ->
                ApiClient.getInstance().getApiService().writeOffUser()
                        .compose(ApiRepository.<ResponseResult<String>>getSchedulers())
                        .subscribe(result -> {
                            // The account is logged out locally only after the server reports
                            // success, so a refused or failed request leaves the user logged in.
                            if (result.getCode() == 0) {
                                UserAccount.getInstance().logout();
                                ToastUtils.show(activity, R.string.write_off_done);
                                activity.finish();
                            } else {
                                ToastUtils.showToast(activity, result.getMsg());
                            }
                        }, error -> {
                            Logger.warn("WriteOffDialog onError.", error);
                            ToastUtils.show(activity, R.string.network_error);
                        }));
    }
}
