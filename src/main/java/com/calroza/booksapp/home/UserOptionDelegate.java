/*
 * Binds option rows of the home list, each with an icon and a title, and routes taps by the
 * option's action. The "setting" operation opens SettingActivity directly with the title extra
 * "设置". Every other action, including one with no operation, goes to dispatchAction, inherited
 * from HomeBaseAdapter.
 */
package com.calroza.booksapp.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.OptionItem;
import com.jalrorix.tools.GlideUtil;

public class UserOptionDelegate extends HomeBaseAdapter {
    UserOptionDelegate(BaseActivity activity) {
        super(activity);
    }
    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createOptionHolder(inflater, parent);
    }

    //实现你自己界面的Holder
    @NonNull
    protected UserOptionHolder createOptionHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_user_option, parent, false);
        return new UserOptionHolder(itemView);
    }

    //绑定你自己数据对你自己的界面
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Both casts expect only OptionItem data and holders made by createOptionHolder.
        bindOption((UserOptionHolder)holder, (OptionItem)item);
    }

    protected void bindOption(@NonNull UserOptionHolder holder, @NonNull OptionItem option) {
        Context context = holder.itemView.getContext();
        GlideUtil.loadImage(context, option.icon, holder.iconView);
        holder.titleView.setText(option.title);
        // The item view's context is captured because the settings branch needs it to start an
        // activity.
        holder.itemView.setOnClickListener(v -> onOptionClick(option, context, v));
    }

    private void onOptionClick(@NonNull OptionItem option, Context context, View v) {
        // A missing "operation" key reads as null and falls through to dispatchAction;
        // {"operation":"setting"} opens settings, while {"operation":"share"} or {} is dispatched.
        String operation = option.action.get("operation") != null ? option.action.get("operation").getAsString() : null;
        if (operation != null && operation.equals("setting")) {
            Intent intent = new Intent(context, SettingActivity.class);
            // SettingActivity gets its screen title from this extra.
            intent.putExtra("title", "设置");
            context.startActivity(intent);
        } else {
            dispatchAction(option.action);
        }
    }

    static class UserOptionHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView titleView;
        UserOptionHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
