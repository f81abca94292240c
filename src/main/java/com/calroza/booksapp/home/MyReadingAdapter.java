/*
 * Binds reading-record items into list rows that show a cover, a star score, a count and text, and
 * lets the user open or delete each record. A tap records the item's action and opens
 * GuideActivity with the action's url. A long press asks for confirmation and then calls
 * deleteReading, which posts the record id to the offline_reading endpoint off the main thread. On
 * a successful reply, handleDeleteResult posts events that carry the item's index and a progress
 * refresh. Each request subscription is collected in the shared disposables container, so the
 * owner can cancel pending requests.
 */
package com.calroza.booksapp.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.calroza.booksapp.model.ItemIndex;
import com.calroza.booksapp.learning.GuideActivity;
import com.calroza.booksapp.model.ReadingItem;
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

public class MyReadingAdapter extends HomeBaseAdapter<ReadingItem, MyReadingAdapter.ReadingViewHolder> {

    /**
     * Collects every delete-request subscription this adapter starts; it is public so the owning
     * screen can clear or dispose it, which cancels requests still in flight.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept as AppCompatActivity so the confirmation dialog can be shown against it; the same
     * object is also handed to the superclass constructor.
     */
    private AppCompatActivity activity;

    MyReadingAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    @NonNull
    protected ReadingViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent's
        // layout params are still applied during inflation.
        View view = inflater.inflate(R.layout.item_more_myreading, parent, false);
        return new ReadingViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ReadingViewHolder holder, @NonNull final ReadingItem item) {
        final Context context = holder.itemView.getContext();
        GlideUtil.loadImage(context, item.thumb_url, holder.cover);
        holder.booksNumber.setText(item.last_dubbing);
        // Shows the score as a fraction, for example star 3 and max_star 5 display "3/5".
        holder.star.setText(item.star + "/" + item.max_star);
        holder.subtitle.setText(item.chinese_name);
        holder.title.setText(item.text);
        holder.profile.setText(item.desc);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking runs before the url check, so a tap is recorded even when no screen
                // ends up opening.
                AppConfig.trackAction(item.action);
                Intent intent = new Intent(context, GuideActivity.class);
                JsonElement url = item.action.get("url");
                String stringUrl = url.getAsString();
                // An empty url means the tap only tracks and starts nothing.
                if (!TextUtils.isEmpty(stringUrl)) {
                    intent.putExtra("url", stringUrl);
                    context.startActivity(intent);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The record is deleted only when the confirm button is pressed; the cancel button
                // has no listener, so it just closes the dialog.
                DialogUtil.showButtonDialog(activity, "提示", "删除本条阅读记录?", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteReading(item);
                    }
                }, "取消", null, null);
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return true;
            }
        });
    }

    public void deleteReading(final ReadingItem item) {
        String url = AppConfig.getBaseUrl() + "/api/offline_reading";
        JsonObject object = new JsonObject();
        // The server identifies the reading record by milesson_item_id, sent as the only property
        // of the JSON body.
        object.addProperty("milesson_item_id", item.milesson_item_id);
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the EventBus events are posted.
        Disposable subscription = ApiHandler.getBaseApi().
                commonJsonElementPost(url, object).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(element -> {
                            handleDeleteResult(item, element);
                        }, e -> MyReadingAdapter.logError(e));
        // Registering the subscription lets the owner cancel it together with every other pending
        // delete.
        disposables.add(subscription);
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding a recycled row does not
     * repeat findViewById.
     */
    static class ReadingViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView star;
        TextView booksNumber;
        TextView title;
        TextView subtitle;
        TextView profile;

        ReadingViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_picture);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subtitle = (TextView) itemView.findViewById(R.id.tv_title_2);
            booksNumber = (TextView) itemView.findViewById(R.id.tv_books_number);
            star = (TextView) itemView.findViewById(R.id.tv_star);
            profile = (TextView) itemView.findViewById(R.id.tv_profile);
            // Rounds the cover's corners with a 5 dp radius, converted to pixels for the screen
            // density.
            cover.setOutlineProvider(new RoundOutlineProvider(Utils.dp2px(itemView.getContext(), 5)));
        }
    }

    private static void handleDeleteResult(ReadingItem item, JsonElement response) throws Exception {
        // Reads retcode from the response object as a string; only the exact value "SUCC" counts
        // as success.
        String resultRet = response.getAsJsonObject().get("retcode").getAsString();
        if (resultRet != null && resultRet.equals("SUCC")) {
            // On success, ItemIndex carries the deleted item's index, and a BookProgress event
            // follows; on any other retcode nothing is posted and the row stays.
            EventBus.getDefault().post(new ItemIndex(item.index));
            EventBus.getDefault().post(new BookProgress());
        }
    }

    private static void logError(Throwable er) throws Exception {
        // A failed request is only logged; the user sees no message and the list is left
        // unchanged.
        Logger.e(er, er.toString());
    }

}
