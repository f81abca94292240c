/*
 * Renders the home header for the user's account: a name or title, an avatar and a two-column grid
 * of account entries. Taps lead either to the login flow or to an action. bindHeader fills the
 * holder and passes header.list to the nested AccountAdapter. Each UserHeaderHolder creates its
 * own AccountAdapter with this delegate as owner, so taps on entries also end in dispatchAction.
 * An empty or null userid marks a user who is not logged in. The "first_login_warning" preference
 * then decides whether the privacy dialog comes before the login route, and agreeing in the dialog
 * clears it.
 */
package com.calroza.booksapp.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.AccountItem;
import com.calroza.booksapp.model.UserHeaderItem;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.CommonDialog;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.WebViewUtil;
import com.jalrorix.util.PreferenceUtil;

import java.util.List;

public class UserHeaderDelegate extends HomeBaseAdapter {
    UserHeaderDelegate(BaseActivity activity) {
        super(activity);
    }
    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHeaderHolder(inflater, parent);
    }

    @NonNull
    protected UserHeaderHolder createHeaderHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_user_header, parent, false);
        return new UserHeaderHolder(itemView, this);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindHeader((UserHeaderHolder)holder, (UserHeaderItem)item);
    }

    protected void bindHeader(@NonNull UserHeaderHolder holder, @NonNull UserHeaderItem header) {
        Context context = holder.itemView.getContext();
        // A null or empty nickname counts as missing; nick_name "" shows header.title and hides
        // the ID line, while a nickname with userid "42" shows the nickname above "ID:42".
        if (header.nick_name != null && !header.nick_name.isEmpty()) {
            holder.nameText.setText(header.nick_name);
            holder.infoText.setText("ID:" + header.userid);
            holder.infoText.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setText(header.title);
            // Visibility is set in both branches because a recycled holder may still have the
            // other state.
            holder.infoText.setVisibility(View.GONE);
        }
        // Loads the avatar as a circle, showing default_head when header.url gives no image.
        GlideUtil.loadCircleImage(context, holder.avatar, header.url, R.drawable.default_head, 0);
        // The item view's context is captured for the click handler, which uses it for the
        // preference, the dialog and navigation.
        holder.itemView.setOnClickListener(v -> onHeaderClick(header, context, v));
        // The list is replaced on every bind so a recycled header shows this header's entries; a
        // null list gives an empty grid through getItemCount.
        holder.optionsAdapter.setItems(header.list);
    }

    private void onHeaderClick(@NonNull UserHeaderItem header, Context context, View v) {
        if (header.userid == null || header.userid.isEmpty()) {
            // The preference defaults to true, so a user who has never agreed sees the dialog;
            // only the dialog's positive button sets it to false.
            if (PreferenceUtil.getSharePref(context, "first_login_warning", true)) {
                showPrivacyDialog(context);
            } else {
                // After agreeing once, taps go straight to the login route with
                // force_register_login set.
                ARouter.getInstance().build("/jalrorix/SYOnkeyLogin").withBoolean("force_register_login", true).navigation(context);
            }
        } else {
            dispatchAction(header.action);
        }
    }

    private void showPrivacyDialog(Context context) {
        final CommonDialog commonDialog = new CommonDialog(context);
        // Html.fromHtml turns the br tags into line breaks and the font tag into colored text for
        // the agreement title.
        commonDialog.setSpannedMessage(Html.fromHtml("欢迎来到星光书屋<br>" +
                "&emsp 为了更透明的呈现星光书屋收集和使用您的个人信息的情况，以及您享有的个人信息控制权，我们根据最新法律要求以及业务实际情况发布了星光书屋" +
                "<font color='#00b9ff'>《用户协议以及隐私政策》</font>" +
                "特向您推送提示，请您仔细阅读并充分理解相关条款，如您同意本隐私政策内容，请点击“同意”开始使用我们的产品与服务。<br>"+
                "&emsp 星光书屋将按照法律法规要求，采取相应的安全保护措施，尽全力保护您的个人信息安全。"))
                .setTitleText("声明")
                .setPositiveText("同意")
                .setNegativeText("不同意")
                .setListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onPositiveClick() {
                        commonDialog.dismiss();
                        ARouter.getInstance().build("/jalrorix/SYOnkeyLogin").withBoolean("force_register_login", true).navigation(context);
                        // The flag is cleared only on agreement; declining leaves it true, so the
                        // next tap while logged out shows the dialog again.
                        PreferenceUtil.setSharePref(context, "first_login_warning", false);
                    }

                    @Override
                    public void onNegativeClick() {
                        commonDialog.dismiss();
                    }

                    @Override
                    public void onMessageClick() {
                        // Tapping the message opens the privacy page and leaves the dialog open.
                        WebViewUtil.openView(AppConfig.getPrivacyUrl());
                    }
                }).show();
    }

    static class TwoLineHolder extends RecyclerView.ViewHolder {
        TextView topText;
        TextView bottomText;
        TwoLineHolder(View itemView) {
            super(itemView);
            topText= itemView.findViewById(R.id.tv_top_text);
            bottomText= itemView.findViewById(R.id.tv_bottom_text);
        }
    }

    private static class AccountAdapter extends RecyclerView.Adapter<TwoLineHolder> {
        private UserHeaderDelegate owner;
        private List<AccountItem> items;

        AccountAdapter(UserHeaderDelegate owner) {
            this.owner = owner;
        }

        /**
         * Keeps the list reference and redraws the whole grid; no per-item change is computed.
         */
        void setItems(List<AccountItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TwoLineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View accountView = inflater.inflate(R.layout.item_user_account, parent,false);
            return new TwoLineHolder(accountView);
        }

        @Override
        public void onBindViewHolder(@NonNull TwoLineHolder holder, int position) {
            AccountItem item = items.get(position);
            Context context = holder.itemView.getContext();
            holder.bottomText.setText(item.bottom_text);
            holder.topText.setText(item.top_text);
            // The listener is rebuilt on each bind so it reports the entry now at this position.
            holder.itemView.setOnClickListener(v -> onItemClick(item, v));
        }

        private void onItemClick(AccountItem item, View v) {
            // Entry taps go through the owning delegate, so they use the same dispatchAction as a
            // header tap.
            owner.dispatchAction(item.action);
        }

        @Override
        public int getItemCount() {
            // Before the first setItems, or after a null list, the grid reports zero entries
            // instead of failing.
            if(items == null)
                return 0;
            else
                return items.size();
        }
    }

    static class UserHeaderHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView infoText;
        RecyclerView optionsView;
        AccountAdapter optionsAdapter;

        UserHeaderHolder(View itemView, UserHeaderDelegate owner) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_header);
            nameText = itemView.findViewById(R.id.tv_name);
            infoText = itemView.findViewById(R.id.tv_info);
            optionsView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // Keeps the nested grid from taking focus in touch mode.
            optionsView.setFocusableInTouchMode(false);
            optionsView.setBackgroundResource(R.drawable.white_round_corner2);

            // Each header holder owns its adapter, so two recycled headers never share a list.
            optionsAdapter = new AccountAdapter(owner);
            // Two columns, so account entries are laid out in pairs per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 2);
            optionsView.setLayoutManager(gridLayoutManager);
            optionsView.setAdapter(optionsAdapter);
        }
    }

}
