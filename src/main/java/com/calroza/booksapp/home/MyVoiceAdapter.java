/*
 * Binds the user's dubbed-video records into rows with a cover, a date and a title. A tap opens
 * the video, and a long press deletes the record after confirmation. openVideo tracks the item's
 * action and starts VideoActivity with the video data. deleteVoice posts the item's dw_id to the
 * offline_dubbing endpoint on the io scheduler and handles the reply on the main thread. On a
 * "SUCC" retcode, handleDeleteResult posts an ItemPosition event with the item's index and a
 * BookProgress event. Request subscriptions collect in the public disposables container.
 */
package com.calroza.booksapp.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BookProgress;
import com.calroza.booksapp.model.ItemPosition;
import com.calroza.booksapp.learning.VideoActivity;
import com.calroza.booksapp.model.VoiceItem;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.RoundOutlineProvider;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Utils;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MyVoiceAdapter extends HomeBaseAdapter<VoiceItem, MyVoiceAdapter.VoiceViewHolder> {

    /**
     * Holds each delete-request subscription; it is public so the owning screen can dispose it and
     * cancel requests still in flight.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    private AppCompatActivity activity;

    MyVoiceAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    @NonNull
    protected VoiceViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                @NonNull ViewGroup parent) {
        // attachToRoot is false so RecyclerView can attach the row itself, with the parent's
        // layout params applied.
        View view = inflater.inflate(R.layout.item_more_myvoice, parent, false);
        return new VoiceViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull VoiceViewHolder holder, @NonNull final VoiceItem item) {
        final Context context = holder.itemView.getContext();
        GlideUtil.loadImage(context, item.thumb_url, holder.cover);
        // The last_dubbing value is what appears as the row's date text.
        holder.date.setText(item.last_dubbing);
        holder.title.setText(item.video_name);
        // The listener captures this binding's item and context; rebinding a recycled row replaces
        // it with the new item's.
        holder.itemView.setOnClickListener((view) -> {
            openVideo(item, context, view);
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The message warns that deletion cannot be undone and that shared copies will
                // stop playing; deleteVoice runs only when the confirm button is pressed.
                DialogUtil.showButtonDialog(activity, "提示", "删除后将无法找回。若之前已分享，删除后将无法播放，确认删除吗？", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteVoice(item);
                    }
                }, "取消", null, null);
                // Returning true consumes the long press, so the tap listener does not also open
                // the video.
                return true;
            }
        });
    }

    private static void openVideo(@NonNull VoiceItem item, Context context, View v) {
        // The action is tracked before the activity starts, on every tap.
        AppConfig.trackAction(item.action);
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("video", item.video);
        intent.putExtra("video_name", item.video_name);
        // VideoActivity receives the video, its name, and an isShare flag that is always true from
        // this list.
        intent.putExtra("isShare", true);
        context.startActivity(intent);
    }

    public void deleteVoice(final VoiceItem item) {
        String url = AppConfig.getBaseUrl() + "/api/offline_dubbing";
        JsonObject object = new JsonObject();
        // The server identifies the dubbing record by dw_id, the only property in the request
        // body.
        object.addProperty("dw_id", item.dw_id);
        // The network work runs on the io scheduler and the result is handled on the main thread,
        // where the events are posted.
        Disposable subscription = ApiHandler.getBaseApi().
                commonJsonElementPost(url, object).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(element -> {
                    handleDeleteResult(item, element);
                }, e -> logError(e));
        disposables.add(subscription);
    }

    static class VoiceViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView date;

        VoiceViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_picture);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            // Rounds the cover's corners with a 10 dp radius, converted to pixels for the screen
            // density.
            cover.setOutlineProvider(new RoundOutlineProvider(Utils.dp2px(itemView.getContext(), 10)));
        }
    }

    private static void handleDeleteResult(VoiceItem item, JsonElement response) throws Exception {
        // Only a retcode of exactly "SUCC" counts as success; any other value leaves the list
        // unchanged.
        String resultRet = response.getAsJsonObject().get("retcode").getAsString();
        if (resultRet != null && resultRet.equals("SUCC")) {
            // Posts ItemPosition with the item's index, a different event type from the one the
            // reading-record list posts, followed by BookProgress.
            EventBus.getDefault().post(new ItemPosition(item.index));
            EventBus.getDefault().post(new BookProgress());
        }
    }

    private static void logError(Throwable er) throws Exception {
        // A failed request is only logged; nothing is shown to the user.
        Logger.e(er, er.toString());

    }
}
