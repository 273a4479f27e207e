/*
 * Loads the user's integral balance and up to three VIP offers from one server response, shows
 * them as selectable rows, and trades the balance for the chosen offer through IntegralUtils. The
 * constructor inflates the layout, hides every row and highlights the first, then starts the
 * request. When the response arrives, it fills the rows, sets selectedVip to the first entry and
 * refreshes the exchange button. A row click changes selectedVip, and the exchange button passes
 * it and the cached balance to IntegralUtils.exchangeVip. The result code of that call decides
 * between closing with a success message and showing an error toast.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import io.reactivex.Observer;

import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.Advertisement;
import com.lordavia.rhythmicprogrammer.model.ServerInfo;
import com.lordavia.rhythmicprogrammer.model.VipList;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.IntegralUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

import java.util.List;

/**
 * Dialog for trading integral for one of up to three VIP durations. The option rows stay hidden
 * until the server list arrives. updateExchangeButton() recomputes the exchange button's state
 * whenever the balance or the selection changes.
 */
public class IntegralVipDialog extends Dialog implements View.OnClickListener {

    private ImageView closeButton;
    private TextView integralNumView, integralButton, firstDaysView, secondDaysView, thirdDaysView, firstCostView, secondCostView, thirdCostView;
    RelativeLayout firstLayout, secondLayout, thirdLayout;
    LinearLayout firstContainer, secondContainer, thirdContainer;
    /**
     * Null until a successful response; the three rows read entries 0, 1 and 2 of it by position.
     */
    private List<VipList> vipList;
    /**
     * Starts at 0 and is replaced only by a response whose code is 0; the exchange call sends this
     * cached value, not a fresh one.
     */
    private int integral;
    private Context context;
    /**
     * The offer the exchange button trades: entry 0 after loading, then whichever row was clicked
     * last.
     */
    private VipList selectedVip;

    public IntegralVipDialog(Context context) {
        this(context, R.style.sign_dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AnalyticsUtils.onDialogClosed((Activity) context);
    }

    public IntegralVipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The layout must be inflated before initViews(), since findViewById only searches the
        // content view.
        setContentView(R.layout.dialog_vip);
        this.context = context;
        initViews();
        // The first row is highlighted before any data exists, matching onNext, which defaults
        // selectedVip to entry 0.
        initSelection();
        loadVipList();
    }

    private void loadVipList() {
        UserAccount.getInstance().getAdvertisement("tencent").subscribe(new Observer<ResponseResult<Advertisement>>() {
            @Override
            public void onComplete() {
                Logger.debug("SounDetailDialog onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                Logger.debug("ExchangFxDialog onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<Advertisement> response) {
                // A non-zero code is only logged, so the balance text, the hidden rows and the
                // button all keep their current state.
                if (response.getCode() != 0) {
                    Logger.warn("IntegralVipDialog 获取积分失败");
                } else {
                    integral = response.getData().getNum();
                    integralNumView.setText(integral + "");
                    vipList = response.getData().getVip_list();
                    // With a missing or empty list, the balance is still shown, but every row
                    // stays hidden and the button is never refreshed.
                    if (vipList == null || vipList.isEmpty()) {
                        return;
                    }
                    // Entry 0 is taken even when it is null; updateExchangeButton() then treats a
                    // null selection as nothing to buy.
                    selectedVip = vipList.get(0);
                    // Each row is shown only when the list reaches its index and the entry there
                    // is non-null. For example, a two-entry list shows two rows and hides the
                    // third. Entries past index 2 are never shown.
                    if (vipList.size() >= 1 && vipList.get(0) != null) {
                        firstContainer.setVisibility(View.VISIBLE);
                        final VipList first = vipList.get(0);
                        firstDaysView.setText(first.getVip_days() + "");
                        firstCostView.setText(context.getString(R.string.int_num, first.getIntegral()));
                    } else {
                        firstContainer.setVisibility(View.GONE);
                    }
                    if (vipList.size() >= 2 && vipList.get(1) != null) {
                        secondContainer.setVisibility(View.VISIBLE);
                        final VipList second = vipList.get(1);
                        secondDaysView.setText(second.getVip_days() + "");
                        secondCostView.setText(context.getString(R.string.int_num, second.getIntegral()));
                    } else {
                        secondContainer.setVisibility(View.GONE);
                    }
                    if (vipList.size() >= 3 && vipList.get(2) != null) {
                        thirdContainer.setVisibility(View.VISIBLE);
                        final VipList third = vipList.get(2);
                        thirdDaysView.setText(third.getVip_days() + "");
                        thirdCostView.setText(context.getString(R.string.int_num, third.getIntegral()));

                    } else {
                        thirdContainer.setVisibility(View.GONE);
                    }
                    // Runs after both integral and selectedVip are set, so the comparison uses the
                    // values just received.
                    IntegralVipDialog.this.updateExchangeButton();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A load error with no logged-in user also finishes the host activity, casting the
                // context to Activity. With a user, the error only produces a toast and a log
                // line, and the dialog stays open.
                if (UserAccount.getInstance().getUser() == null) {
                    ToastUtils.showToast(context, R.string.user_error);
                    ((Activity) context).finish();
                } else {
                    ToastUtils.showToast(context, R.string.network_error);
                    Logger.warn("IntegralVipDialog onError.", e);
                }
            }

        });
    }

    private void initViews() {
        closeButton = findViewById(R.id.close);
        integralNumView = findViewById(R.id.integral_num);
        firstLayout = findViewById(R.id.select_first);
        firstContainer = findViewById(R.id.select_first_ll);
        secondContainer = findViewById(R.id.select_second_ll);
        secondLayout = findViewById(R.id.select_second);
        thirdLayout = findViewById(R.id.select_third);
        thirdContainer = findViewById(R.id.select_third_ll);
        integralButton = findViewById(R.id.integral);
        firstDaysView = findViewById(R.id.first_item);
        secondDaysView = findViewById(R.id.second_item);
        thirdDaysView = findViewById(R.id.third_item);
        firstCostView = findViewById(R.id.first_cost);
        secondCostView = findViewById(R.id.second_cost);
        thirdCostView = findViewById(R.id.third_cost);

        // The three row layouts, the close icon and the exchange button all route to
        // onClick(View), which switches on the view id.
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        integralButton.setOnClickListener(this);

        // All rows start hidden and are revealed only by loadVipList() once data exists.
        thirdContainer.setVisibility(View.GONE);
        secondContainer.setVisibility(View.GONE);
        firstContainer.setVisibility(View.GONE);

    }

    private void initSelection() {
        firstLayout.setSelected(true);
    }

    /**
     * Rows map to vipList entries 0, 1 and 2 by position. Each click updates selectedVip before
     * updateExchangeButton(), so the button reflects the new cost, then leaves only that row
     * highlighted.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.close:
                this.dismiss();
                break;
            case R.id.select_first:
                selectedVip = vipList.get(0);
                updateExchangeButton();
                firstLayout.setSelected(true);
                secondLayout.setSelected(false);
                thirdLayout.setSelected(false);
                break;
            case R.id.select_second:
                selectedVip = vipList.get(1);
                updateExchangeButton();
                secondLayout.setSelected(true);
                firstLayout.setSelected(false);
                thirdLayout.setSelected(false);
                break;
            case R.id.select_third:
                selectedVip = vipList.get(2);
                updateExchangeButton();
                thirdLayout.setSelected(true);
                firstLayout.setSelected(false);
                secondLayout.setSelected(false);
                break;
            case R.id.integral:
                // exchangeVip receives the selected offer, the cached balance and the context. A
                // result code of 0 closes the dialog with a success toast. Code 1112 shows the
                // not-enough-integral message and keeps the dialog open. Any other code shows the
                // network error.
                IntegralUtils.exchangeVip(selectedVip, integral, context, new IntegralUtils.ServerInfoCallback() {
                    @Override
                    public void onResult(ResponseResult<ServerInfo> result) {
                        switch (result.getCode()) {
                            case 0:
                                dismiss();
                                // selectedVip is still read after dismiss(); its VIP days are
                                // formatted into the success message.
                                Toast.makeText(context, context.getString(R.string.get_vip_success,selectedVip.getVip_days()), Toast.LENGTH_SHORT).show();
                                break;
                            case 1112:
                                Toast.makeText(context, R.string.integral_not_enough, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                ToastUtils.showToast(context, R.string.network_error);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike a load error, an exchange error never finishes the activity, and
                        // it is logged whether or not a user is present.
                        if (UserAccount.getInstance().getUser() == null) {
                            ToastUtils.showToast(context, R.string.user_error);
                        } else {
                            ToastUtils.showToast(context, R.string.network_error);
                        }
                        Logger.warn("IntegralVipDialog onError.", e);
                    }
                });
                break;
        }
    }

    /**
     * Enables the exchange button only when the balance covers the selected cost. A balance of 80
     * against a cost of 100 gives the disabled state, while 100 against 100 is enough. With no
     * option selected, such as a list whose first entry is empty, it stays disabled.
     */
    public void updateExchangeButton(){
        if (selectedVip == null || integral<selectedVip.getIntegral()) {
            integralButton.setEnabled(false);
            integralButton.setText(R.string.int_no);
            integralButton.setBackgroundResource(R.drawable.not_enough);
        }else {
            integralButton.setText(R.string.int_yes);
            integralButton.setBackgroundResource(R.drawable.sign_btn);
            integralButton.setEnabled(true);

        }
    }
}
