/*
 * Binds section header rows that carry a title and a "more" link, and opens ShowMoreActivity for
 * the section when the link is tapped. The link text and icon are shown only when the header has
 * an action. The extras passed on are the section's title, its type, and the action's url or an
 * empty string.
 */
package com.calroza.booksapp.home;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.SectionHeader;

public class SectionAdapter extends HomeBaseAdapter<SectionHeader, SectionAdapter.SectionViewHolder> {

    /**
     * Used both as the Intent's context and to start ShowMoreActivity from the link's click
     * handler.
     */
    private Activity activity;

    SectionAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    @NonNull
    protected SectionViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_section, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull SectionViewHolder holder, @NonNull final SectionHeader item) {
        holder.title.setText(item.title);
        holder.moreText.setText(item.more);
        // With no action, both the link text and its icon are GONE, so the link takes no space and
        // cannot be tapped.
        if (item.action == null) {
            holder.moreText.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.GONE);
        } else {
            holder.moreText.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
        }

        // The listener is set even when the link is hidden; a GONE view receives no taps, so it
        // only fires for headers that have an action.
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Defaults to an empty string, so the "action" extra is always present even when
                // the header has no action.
                String url = "";
                Intent intent = new Intent(activity, ShowMoreActivity.class);
                intent.putExtra("title", item.title);
                intent.putExtra("type", item.type);
                if (item.action != null) {
                    JsonElement urlData = item.action.get("url");
                    // The url is read from the action object's "url" member as a string.
                    url = urlData.getAsString();
                }
                intent.putExtra("action", url);
                activity.startActivity(intent);
            }
        });
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView moreText;
        ImageView moreIcon;

        SectionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_section_title);
            moreText = itemView.findViewById(R.id.tv_more_text);
            moreIcon = itemView.findViewById(R.id.tv_more);
        }
    }
}
