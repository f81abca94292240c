/*
 * Shows the user-center screen by fetching a JSON payload from the server, flattening its groups
 * into header and option rows, and rendering them in a single-column RecyclerView inside a
 * pull-to-refresh layout. loadData starts the network call, and its success callback parses the
 * response into StoreResponse and rebuilds the shared items list. The adapter received that list
 * once in initViews, so the list is changed in place and then announced with notifyDataSetChanged.
 * Event bus subscribers, registered only while the view exists, either reload the data or handle a
 * login redirect by showing a consent dialog first or opening the login route directly. The
 * refresh header's text is replaced as the pull state changes.
 */
package com.calroza.booksapp.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.base.BaseFragment;
import com.calroza.booksapp.base.PictureStoreApp;
import com.calroza.booksapp.model.RedirectInfo;
import com.calroza.booksapp.model.AccountItem;
import com.calroza.booksapp.model.OptionItem;
import com.calroza.booksapp.model.StoreResponse;
import com.calroza.booksapp.model.UserHeaderItem;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.CommonDialog;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.event.PicRefreshUserInfo;
import com.jalrorix.tools.WebViewUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends BaseFragment {
    private MultiTypeAdapter adapter;
    private RecyclerView recyclerView;
    private View errorLayout;
    private StoreResponse userCenter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created once in onCreate and never reassigned, so the adapter holding this same reference
     * sees every later clear and add.
     */
    private Items items;
    /**
     * Reset to null at the start of each bind and set only when an account_info group is present,
     * so it stays null for a response without one.
     */
    private UserHeaderItem userInfo;

    String userCenterJson = "{\"data\":{\"data_list\":[{\"id\":\"account_info\",\"category\":\"account_info\",\"list\":[{\"top_text\":\"88888\",\"bottom_text\":\"我的积分\",\"badge\":0,\"badge_text\":\"\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"}},{\"top_text\":\"5\",\"bottom_text\":\"我的订单\",\"badge\":10,\"badge_text\":\"\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"}}]},{\"id\":\"option_list\",\"category\":\"option_list\",\"list\":[{\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"icon\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\",\"title\":\"设置\"},{\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"icon\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\",\"title\":\"帮助中心\"},{\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"icon\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\",\"title\":\"兑换码\"},{\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"icon\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\",\"title\":\"积分商城\"}]}]},\"retcode\":\"SUCC\"}";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the list outlives view recreation and
        // initViews hands the same populated list to the new adapter.
        items = new Items();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so subscriptions live only while views
        // exist. Both subscribers are sticky, so the latest posted event of each type arrives
        // right after registering and can start a load or a dialog at once.
        EventBus.getDefault().register(this);
        View parent = inflater.inflate(R.layout.fragment_user, container, false);
        return parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_user);
        errorLayout = view.findViewById(R.id.error_layout);
        // Tapping the error area retries by showing the host activity's progress indicator, which
        // both loadData callbacks hide again; this relies on the host being a BaseActivity.
        errorLayout.setOnClickListener(v -> {
            ((BaseActivity) getActivity()).showProgress("加载中...");
            loadData();
        });
        ImageView errorIcon = view.findViewById(R.id.error_icon);
        errorIcon.setImageResource(R.drawable.ic_html_page_error);

        adapter = new MultiTypeAdapter();
        // These are the only two classes bindUserCenter ever adds to items: a UserHeaderItem from
        // account_info and OptionItem rows from option_list.
        adapter.register(OptionItem.class, new UserOptionDelegate(activity));
        adapter.register(UserHeaderItem.class, new UserHeaderDelegate(activity));

        // A span count of 1 gives a single column, so each row spans the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSizeAt(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        initRefreshLayout();
    }

    /**
     * Every branch returns 1, matching the span count of 1, so each item takes a whole row
     * whatever its class.
     */
    private int spanSizeAt(int position) {
        Object item = items.get(position);
        if (item instanceof UserOptionDelegate || item instanceof UserHeaderDelegate) {
            return 1;
        } else if (item instanceof AccountItem) {
            return 1;
        } else {
            return 1;
        }
    }

    @Override
    public void loadData() {
        String url = AppConfig.getBaseUrl() + "/api/user_center";
        // The request runs on the IO scheduler and delivers on the main thread, so both callbacks
        // may touch views; the Disposable goes into the base class's disposables collection.
        Disposable disposable = ApiHandler.getBaseApi().commonJsonGet(url)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserCenterLoaded, this::onLoadFailed);

        disposables.add(disposable);
    }

    /**
     * Success requires retcode to equal "SUCC". Otherwise the response's description is toasted
     * and the list and error layout stay as they were. In both cases finishRefresh stops a
     * pull-to-refresh spinner.
     */
    private void onUserCenterLoaded(JsonObject response) throws Exception {
        ((BaseActivity) getActivity()).hideProgress();
        String retcode = response.get("retcode").getAsString();
        if (TextUtils.equals(retcode, "SUCC")) {
            // Gson maps the whole response, including retcode, onto StoreResponse.
            userCenter = new Gson().fromJson(response, StoreResponse.class);
            errorLayout.setVisibility(View.GONE);
            bindUserCenter(userCenter);
        } else {
            showToast(response.get("description").getAsString());
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Logs the error and ends the refresh and progress indicators; items and the error layout's
     * visibility are left unchanged.
     */
    private void onLoadFailed(Throwable throwable) throws Exception {
        Logger.e(throwable, throwable.toString());
        refreshLayout.finishRefresh();
        ((BaseActivity) getActivity()).hideProgress();
    }

    /**
     * Rebuilds items from scratch, taking groups in server order. Groups with a null or empty
     * category are skipped, and other categories fall through the switch adding nothing. For
     * example, an account_info group followed by a four-entry option_list yields five rows: one
     * header, then four options.
     */
    private void bindUserCenter(StoreResponse response) {
        items.clear();
        userInfo = null;
        for (StoreResponse.DataGroup group : response.data.data_list) {
            if (group.category == null || group.category.isEmpty()) {
                continue;
            }
            switch (group.category) {
                case "account_info":
                    bindAccountInfo(group);
                    break;
                case "option_list":
                    bindOptionList(group);
                    break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected void bindAccountInfo(StoreResponse.DataGroup item) {
        // The group's raw list becomes the header's own list of account entries rather than
        // separate rows.
        List<AccountItem> accountItems = new Gson().fromJson(item.list, new TypeToken<List<AccountItem>>() {
        }.getType());
        // The header is filled field by field from the group's user_info, so a group without
        // user_info cannot be bound here.
        userInfo = new UserHeaderItem();
        userInfo.url = item.user_info.head_image;
        userInfo.action = item.user_info.action;
        userInfo.title =item.user_info.title;
        userInfo.subTitle = item.user_info.subTitle;
        userInfo.status = item.user_info.status;
        userInfo.nick_name = item.user_info.nick_name;
        userInfo.userid = item.user_info.userid;
        userInfo.phonenum = item.user_info.phonenum;
        userInfo.list = accountItems;
        items.add(userInfo);
        // Only a non-null userid sets the global loggedIn flag; nothing in this class sets it back
        // to false.
        if(item.user_info.userid != null){
            PictureStoreApp.loggedIn = true;
        }
    }

    protected void bindOptionList(StoreResponse.DataGroup item) {
        // Each option becomes its own row, appended after whatever earlier groups added.
        List<OptionItem> optionItems = new Gson().fromJson(item.list, new TypeToken<List<OptionItem>>() {
        }.getType());
        for (int i = 0; i < optionItems.size(); i++) {
            OptionItem opItem = optionItems.get(i);
            items.add(opItem);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshUserInfo(PicRefreshUserInfo info){
        loadData();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showWarnLoginEvent(RedirectInfo redirectInfo) {
        if (AppConfig.isActivityOpen(getActivity(), MainActivity.class.getName())) {
            if (PreferenceUtil.getSharePref(getActivity(), "first_login_warning", true)) {
                showPrivacyDialog(redirectInfo.redirect);
            } else {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/jalrorix/SYOnkeyLogin")
                        .withString("redirect", redirectInfo.redirect)
                        .navigation();
            }
        }
    }

    private void showPrivacyDialog(String redirectInfo) {
        CommonDialog dialog = new CommonDialog(getActivity());
        // The <br> breaks and the colored font span are turned into styled text by Html.fromHtml
        // below.
        String message = "欢迎来到星河书屋<br>&emsp 为了更透明的呈现星河书屋收集和使用您的个人信息的情况，以及您享有的个人信息控制权，我们根据最新法律要求以及业务实际情况发布了星河书屋<font color='#00b9ff'>《用户协议以及隐私政策》</font>特向您推送提示，请您仔细阅读并充分理解相关条款，如您同意本隐私政策内容，请点击“同意”开始使用我们的产品与服务。<br>&emsp 星河书屋将按照法律法规要求，采取相应的安全保护措施，尽全力保护您的个人信息安全。";
        dialog.setSpannedMessage(Html.fromHtml(message))
                .setTitleText("声明")
                .setPositiveText("同意")
                .setNegativeText("不同意")
                .setListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        // The flag is written only on the positive button, and before the login
                        // route, whose interceptor reads it. Dismissing any other way keeps the
                        // dialog coming back.
                        PreferenceUtil.setSharePref(getActivity(), "first_login_warning", false);
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/jalrorix/SYOnkeyLogin")
                                .withString("redirect", redirectInfo)
                                .navigation();
                    }

                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onMessageClick() {
                        // Opens the privacy URL through WebViewUtil without dismissing the dialog,
                        // so the user returns to the same choice.
                        WebViewUtil.openView(AppConfig.getPrivacyUrl());
                    }
                }).show();
    }

    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        // Only pull-down refresh is enabled; it calls loadData, whose callbacks end the refresh
        // with finishRefresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                UserFragment.this.loadData();
            }
        });

        refreshLayout.setPrimaryColorsId(android.R.color.white, R.color.light_gray2);
        ViewGroup layout = refreshLayout.getLayout();
        // child views of the classic header, looked up by its fixed ids
        final TextView headerText = layout.findViewById(1);
        final ImageView arrow = layout.findViewById(3);
        refreshLayout.setOnMultiPurposeListener(new com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener() {

            @Override
            public void onStateChanged(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
                // States not listed keep whatever text was last set, so the loading text stays
                // until the next pull begins.
                switch (newState) {
                    case PullDownToRefresh:
                        headerText.setText("下拉即可刷新...");
                        break;
                    case ReleaseToRefresh:
                        headerText.setText("松开立即刷新...");
                        break;
                    case Refreshing:
                        headerText.setText("数据加载中...");
                        break;
                    case RefreshReleased:
                        headerText.setText("数据加载中...");
                        break;
                }
            }

            // Only delegates to the base listener; the reload itself comes from the
            // OnRefreshListener set above.
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onHeaderFinish(com.scwang.smartrefresh.layout.api.RefreshHeader headerCallback, boolean willDragDown) {
                super.onHeaderFinish(headerCallback, willDragDown);
            }
        });
    }
}
