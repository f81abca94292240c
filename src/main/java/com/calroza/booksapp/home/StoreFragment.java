/*
 * Builds a scrolling screen of recent reading, dubbing works and purchased books from a JSON reply
 * fetched over the network. loadData sends the request on an IO thread and delivers the reply to
 * handleResponse on the main thread. handleResponse clears the shared item list, parses the reply
 * with Gson and passes each category group to a binder, which appends a header plus rows, a list
 * model or an empty marker. The multi-type adapter renders that same list, so every reply handled
 * there rebuilds it and ends in one full notify. Loads start on resume, on pull-to-refresh, on
 * error-view taps and on two sticky EventBus events.
 */
package com.calroza.booksapp.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.calroza.booksapp.model.BookInfo;
import com.calroza.booksapp.model.BookProgress;
import com.calroza.booksapp.model.BookItem;
import com.calroza.booksapp.model.DubbingList;
import com.calroza.booksapp.model.EmptyHintModel;
import com.calroza.booksapp.model.EmptyItem;
import com.calroza.booksapp.model.LineItem;
import com.calroza.booksapp.model.ReadingItem;
import com.calroza.booksapp.model.ReadingList;
import com.calroza.booksapp.model.SectionHeader;
import com.calroza.booksapp.model.StoreResponse;
import com.calroza.booksapp.model.VoiceItem;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on BaseFragment for the activity and disposables fields, showToast and the loadData hook
 * overridden below.
 */
public class StoreFragment extends BaseFragment {

    String sampleJson = "{\"data\":{\"data_list\":[" +
            "{\"category\":\"myreading\",\"section\":{\"title\":\"最近阅读\",\"more\":\"查看全部\"},\"list\":[" +
            "{\"index\":1,\"milession_item_id\":3348,\"max_star\":12,\"star\":9,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"text\":\"Beating the Bullies\",\"chinese_name\":\"打败恶霸\",\"introduction\":{\"learning_topic\":\"认识古今的变化\",\"story_introduction\":\"古时候有个八岁小姑娘叫凌安梅，她家里很穷，父母让她去给有钱人家当仆人供弟弟上学，可是此时发生了一件奇妙的事情......\"},\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"max_star\":12,\"star\":9,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"text\":\"Beating the Bullies\",\"chinese_name\":\"打败恶霸\",\"introduction\":{\"learning_topic\":\"认识古今的变化\",\"story_introduction\":\"古时候有个八岁小姑娘叫凌安梅，她家里很穷，父母让她去给有钱人家当仆人供弟弟上学，可是此时发生了一件奇妙的事情......\"},\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"max_star\":12,\"star\":9,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"text\":\"Beating the Bullies\",\"chinese_name\":\"打败恶霸\",\"introduction\":{\"learning_topic\":\"认识古今的变化\",\"story_introduction\":\"古时候有个八岁小姑娘叫凌安梅，她家里很穷，父母让她去给有钱人家当仆人供弟弟上学，可是此时发生了一件奇妙的事情......\"},\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"max_star\":12,\"star\":9,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"text\":\"Beating the Bullies\",\"chinese_name\":\"打败恶霸\",\"introduction\":{\"learning_topic\":\"认识古今的变化\",\"story_introduction\":\"古时候有个八岁小姑娘叫凌安梅，她家里很穷，父母让她去给有钱人家当仆人供弟弟上学，可是此时发生了一件奇妙的事情......\"},\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"max_star\":12,\"star\":9,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"text\":\"Beating the Bullies\",\"chinese_name\":\"打败恶霸\",\"introduction\":{\"learning_topic\":\"认识古今的变化\",\"story_introduction\":\"古时候有个八岁小姑娘叫凌安梅，她家里很穷，父母让她去给有钱人家当仆人供弟弟上学，可是此时发生了一件奇妙的事情......\"},\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"max_star\":12,\"star\":9,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"text\":\"Beating the Bullies\",\"chinese_name\":\"打败恶霸\",\"introduction\":{\"learning_topic\":\"认识古今的变化\",\"story_introduction\":\"古时候有个八岁小姑娘叫凌安梅，她家里很穷，父母让她去给有钱人家当仆人供弟弟上学，可是此时发生了一件奇妙的事情......\"},\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"max_star\":12,\"star\":9,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"text\":\"Beating the Bullies\",\"chinese_name\":\"打败恶霸\",\"introduction\":{\"learning_topic\":\"认识古今的变化\",\"story_introduction\":\"古时候有个八岁小姑娘叫凌安梅，她家里很穷，父母让她去给有钱人家当仆人供弟弟上学，可是此时发生了一件奇妙的事情......\"},\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"max_star\":12,\"star\":9,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"text\":\"Beating the Bullies\",\"chinese_name\":\"打败恶霸\",\"introduction\":{\"learning_topic\":\"认识古今的变化\",\"story_introduction\":\"古时候有个八岁小姑娘叫凌安梅，她家里很穷，父母让她去给有钱人家当仆人供弟弟上学，可是此时发生了一件奇妙的事情......\"},\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"max_star\":12,\"star\":9,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"text\":\"Beating the Bullies\",\"chinese_name\":\"打败恶霸\",\"introduction\":{\"learning_topic\":\"认识古今的变化\",\"story_introduction\":\"古时候有个八岁小姑娘叫凌安梅，她家里很穷，父母让她去给有钱人家当仆人供弟弟上学，可是此时发生了一件奇妙的事情......\"},\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}" +
            "],\"id\":\"myreading\"}," +
            "{\"category\":\"mydubbing\",\"section\":{\"title\":\"配音作品\",\"more\":\"查看全部\"},\"list\":[" +
            "{\"index\":1,\"milession_item_id\":124661,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":124661,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":124661,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":124661,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":124661,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":124661,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}," +
            "{\"index\":1,\"milession_item_id\":3348,\"praise_count\":120,\"last_dubbing\":\"16小时前\",\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"video_name\":\"The Visiter\",\"video\":\"https://video.example/material_video/v_00914376f9d00f/v_00914376f9d00f.mp4?sign=SIGNATURE_PLACEHOLDER&t=1568631685\",\"tutorable_relation_id\":\"968267\",\"thumb_url\":\"https://img.example/image/2019-10-21/初级A_330_220-20191021162340.png\"}" +
            "],\"id\":\"mydubbing\"}," +
            "{\"category\":\"mybooks\",\"section\":{\"title\":\"已购绘本\",\"more\":\"查看全部\"},\"list\":[" +
            "{\"index\":1,\"product_id\":\"3348\",\"product_subtitle\":\"培生朗文幼儿英语分级阅读\",\"period\":6,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"product_name\":\"趣鼠系列Mice Series-初级A\",\"product_img\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\"}," +
            "{\"index\":1,\"product_id\":\"3348\",\"product_subtitle\":\"培生朗文幼儿英语分级阅读\",\"period\":6,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"product_name\":\"趣鼠系列Mice Series-初级A\",\"product_img\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\"}," +
            "{\"index\":1,\"product_id\":\"3348\",\"product_subtitle\":\"培生朗文幼儿英语分级阅读\",\"period\":6,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"product_name\":\"趣鼠系列Mice Series-初级A\",\"product_img\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\"}," +
            "{\"index\":1,\"product_id\":\"3348\",\"product_subtitle\":\"培生朗文幼儿英语分级阅读\",\"period\":6,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"product_name\":\"趣鼠系列Mice Series-初级A\",\"product_img\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\"}," +
            "{\"index\":1,\"product_id\":\"3348\",\"product_subtitle\":\"培生朗文幼儿英语分级阅读\",\"period\":6,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"product_name\":\"趣鼠系列Mice Series-初级A\",\"product_img\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\"}," +
            "{\"index\":1,\"product_id\":\"3348\",\"product_subtitle\":\"培生朗文幼儿英语分级阅读\",\"period\":6,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"product_name\":\"趣鼠系列Mice Series-初级A\",\"product_img\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\"}," +
            "{\"index\":1,\"product_id\":\"3348\",\"product_subtitle\":\"培生朗文幼儿英语分级阅读\",\"period\":6,\"action\":{\"url\":\"https://shop.example/goods/detail/3348\"},\"product_name\":\"趣鼠系列Mice Series-初级A\",\"product_img\":\"https://img.example/image/2019-10-21/初级A_220_286-20191021162334.png\"}" +
            "],\"id\":\"mybooks\"}" +
            "]},\"retcode\":\"SUCC\"}";
    /**
     * Both result handlers call finishRefresh on it, so the pull-to-refresh header stops whether
     * the request succeeds or fails.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created once in onCreate and handed to the adapter by reference, so the binders append to it
     * directly and the adapter sees the changes after notifyDataSetChanged.
     */
    private Items items;
    private View errorLayout;
    /**
     * Holds the last parsed reply; bindReadingSection writes it to preferences for a logged-out
     * user and may replace it with the saved copy.
     */
    private StoreResponse storeInfo;
    private TextView titleView;
    private MultiTypeAdapter adapter;
    /**
     * Adapter index of the first row after the purchased-books header, recorded by
     * bindBooksSection; if reading and dubbing each add a header and one list first, the books
     * header sits at index 4 and this becomes 5.
     */
    private int scrollPosition = 0;
    /**
     * Set by jumpToBookInfo and cleared by bindStoreData after the next successful bind, so each
     * event causes at most one scroll.
     */
    private boolean shouldScrollToPosition = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than in onCreateView so the list outlives a destroyed and recreated
        // view; initViews attaches this same instance to each new adapter.
        items = new Items();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_store,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must run before addTitleFadeListener, which dereferences the recyclerView field that
        // initViews assigns.
        initViews(view);
        // EventBus delivers any earlier sticky BookProgress or BookInfo event on registration,
        // which starts a load; onDestroyView unregisters, so the subscription lasts as long as the
        // view.
        EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
        addTitleFadeListener();
    }

    private void addTitleFadeListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fade distance in dp: 44 * 2 = 88.
                int scrollGap = 44 * 2;
                // Reads the total pixel offset from the top of the content instead of dy, so the
                // alpha depends on absolute position, not on scroll direction.
                int scrollY = StoreFragment.this.recyclerView.computeVerticalScrollOffset();
                // alpha = min(scrollY, gap) / gap with gap in px; if 88 dp converts to 264 px, an
                // offset of 132 gives 0.5 and any offset from 264 up gives 1, so the title is
                // fully clear at the top and fully opaque past the gap.
                float alpha = 1f * Math.min(scrollY, Utils.dp2px(activity, scrollGap)) / Utils.dp2px(activity, scrollGap);
                titleView.setAlpha(alpha);
                titleView.setText("我的绘本");
            }
        });
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_store);
        titleView = view.findViewById(R.id.tv_title);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        initRefreshLayout();
        // Only the text is set here; the alpha stays at the layout's value until the first scroll
        // callback.
        titleView.setText("我的绘本");
        // Each register call maps a model class to the delegate that draws it; a model whose class
        // is not registered here has no binder in the adapter, so a new section type needs a line
        // in this block.
        adapter = new MultiTypeAdapter();
        adapter.register(SectionHeader.class, new SectionAdapter(activity));
        adapter.register(EmptyItem.class, new EmptyHintDelegate(activity));
        adapter.register(LineItem.class, new LineDelegate(activity));
        adapter.register(EmptyHintModel.class, new EmptyHintAdapter(activity));
        adapter.register(ReadingList.class, new ReadingListDelegate(activity));
        adapter.register(DubbingList.class, new VoiceListDelegate(activity));
        adapter.register(BookItem.class, new MyBookDelegate(activity));
        final LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Shares the fragment's list with the adapter, so later items.clear() and add() calls act
        // on what the adapter shows.
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        // 重试事件
        errorLayout = view.findViewById(R.id.error_layout);
        // The progress dialog shown here is hidden again by handleResponse or handleError,
        // whichever one the reload reaches.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showProgress("加载中...");
                loadData();
            }
        });
        ImageView errorIcon = view.findViewById(R.id.error_icon);
        errorIcon.setImageResource(R.drawable.ic_html_page_error);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadData() {
        // The base URL is read on every call, so a changed AppConfig value takes effect on the
        // next load.
        String url = com.calroza.booksapp.util.AppConfig.getBaseUrl() + "/api/mybook";
        // subscribeOn moves the request off the main thread; observeOn is needed because both
        // handlers touch views and the adapter, which must happen on the main thread.
        Disposable disposable = ApiHandler.getBaseApi().commonJsonGet(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> {
                    handleResponse(object);
                }, error -> {
                    handleError(error);
                });
        // Adds the subscription to the base class's disposables collection rather than dropping
        // the handle.
        disposables.add(disposable);
    }

    private void handleResponse(JsonObject object) throws Exception {
        ((BaseActivity) getActivity()).hideProgress();
        // The list is cleared before retcode is checked, so a non-SUCC reply also empties the
        // screen; the else branch's notify then shows the empty list.
        items.clear();
        // A missing retcode makes get() return null and getAsString throw; RxJava's lambda
        // observer passes exceptions thrown in onNext to the error consumer, so that case ends in
        // handleError.
        String retcode = object.get("retcode").getAsString();
        if (TextUtils.equals(retcode, "SUCC")) {
            // errorLayout is only ever set to GONE in the shown code, here on success.
            errorLayout.setVisibility(View.GONE);
            // Parsed into storeInfo before binding because bindReadingSection may save this field
            // to preferences.
            storeInfo = new Gson().fromJson(object, StoreResponse.class);
            bindStoreData(storeInfo);
        } else {
            // On failure the reply's description field is shown as a toast, and the same
            // missing-field rule as retcode applies to it.
            String description = object.get("description").getAsString();
            showToast(description);
            adapter.notifyDataSetChanged();
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Leaves items untouched, so a failed reload keeps whatever content the list showed before.
     */
    private void handleError(Throwable error) throws Exception {
        refreshLayout.finishRefresh();
        Logger.e(error, error.toString());
        ((BaseActivity) getActivity()).hideProgress();
    }

    /**
     * Appends sections in the order the groups arrive, not in a fixed order; groups with a null or
     * empty category are skipped, unknown categories add nothing, and a repeated category is
     * appended twice.
     */
    private void bindStoreData(StoreResponse storeResponse) {
        for (StoreResponse.DataGroup dataGroup : storeResponse.data.data_list) {
            if (dataGroup.category == null || dataGroup.category.isEmpty()) {
                continue;
            }
            switch (dataGroup.category) {
                case "myreading": {
                    /**
                     * 绑定最近阅读
                     */
                    bindReadingSection(dataGroup);
                    break;
                }
                case "mydubbing": {
                    /**
                     * 绑定配音作品列表
                     */
                    bindDubbingSection(dataGroup);
                    break;
                }
                case "mybooks": {
                    /**
                     * 绑定已购绘本列表
                     */
                    bindBooksSection(dataGroup);
                    break;
                }
            }
        }
        // One full notify after all sections are appended, rather than per-section inserts.
        adapter.notifyDataSetChanged();
        if (shouldScrollToPosition) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // scrollPosition comes from the last bindBooksSection call; if this reply had no
            // mybooks group it still holds the value from an earlier reply, or 0 if none was ever
            // bound. The offset leaves 45 dp above that row.
            layoutManager.scrollToPositionWithOffset(scrollPosition, Utils.dp2px(activity, 45));
            // Keeps the layout anchored to the top after the jump.
            layoutManager.setStackFromEnd(false);
            shouldScrollToPosition = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so returning from another screen refreshes the
        // data.
        loadData();
    }

    /**
     * Sticky, so a BookProgress posted before registration is delivered as soon as the view
     * registers; the payload is ignored and only a reload happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshStoreInfo(BookProgress bookProgress) {
        loadData();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void jumpToBookInfo(BookInfo bookInfo) {
        // Set before loading so the bind that follows this load scrolls to the books rows; if the
        // load fails the flag stays set until a later successful bind.
        shouldScrollToPosition = true;
        loadData();
    }

    /**
     * Appends a header and one row per purchased book, or an EmptyHintModel when the list is
     * empty; the header is added in both cases.
     */
    private void bindBooksSection(StoreResponse.DataGroup dataGroup) {
        SectionHeader header = new SectionHeader();
        header.title = dataGroup.section.title;
        header.more = dataGroup.section.more;
        header.type = dataGroup.category;
        header.action = dataGroup.section.action;
        items.add(header);
        // Read right after the header is added, so it is the index of the first book row, or of
        // the empty hint when there are no books.
        scrollPosition = items.size();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds BookItem
        // objects rather than untyped maps.
        List<BookItem> books = new Gson().fromJson(dataGroup.list, new TypeToken<List<BookItem>>(){}.getType());
        for (int i = 0; i < books.size(); i++) {
            BookItem bookItem = books.get(i);
            // Every book is marked recommend and numbered from 0; with 7 books the serials run 0
            // to 6 and only the item with serial 6 gets isLastItem.
            bookItem.recommend = true;
            bookItem.serialNumber = i;
            if (i == books.size() - 1) {
                bookItem.isLastItem = true;
            }
            items.add(bookItem);
        }
        if (books.size() == 0) {
            items.add(new EmptyHintModel());
        }
    }

    /**
     * Three outcomes: a non-empty server list is shown; an empty list for a logged-out user (id
     * -1) falls back to a saved reply; otherwise an EmptyItem is added.
     */
    protected void bindReadingSection(StoreResponse.DataGroup dataGroup) {
        SectionHeader header = new SectionHeader();
        header.title = dataGroup.section.title;
        header.more = dataGroup.section.more;
        header.type = dataGroup.category;
        header.action = dataGroup.section.action;
        items.add(header);
        ReadingList readingList = new ReadingList();
        // Parsed into a ReadingList that goes into the adapter as a single item holding all
        // entries, not one row per entry.
        readingList.list  = new Gson().fromJson(dataGroup.list, new TypeToken<List<ReadingItem>>(){}.getType());

        if (!readingList.list.isEmpty()) {
            items.add(readingList);
            // 未登录时保存这次的阅读记录，服务器没有记录时显示
            if (PreferenceUtil.getLongLoginUserId(getActivity()) == -1) {
                PreferenceUtil.setSharePref(getActivity(), "local_reading", new Gson().toJson(storeInfo));
            }
        } else if (readingList.list.size() == 0 && PreferenceUtil.getLongLoginUserId(getActivity()) == -1 &&  !PreferenceUtil.getSharePref(getActivity(), "local_reading", "").equals("")) {
            // 未登录时使用本地保存的阅读记录
            String str = PreferenceUtil.getSharePref(getActivity(), "local_reading", "");
            if (!str.equals("")) {
                // Replaces the storeInfo field with the saved reply for the rest of this bind.
                storeInfo = new Gson().fromJson(str, StoreResponse.class);
            }
            // Takes the group at index 0 of the saved reply and parses it as reading items, so
            // this path relies on the saved reply listing its reading group first.
            List<ReadingItem> readingItemList = new Gson().fromJson(
                    storeInfo.data.data_list.get(0).list, new TypeToken<List<ReadingItem>>(){}.getType());
            // Newest first: compare returns o2.time - o1.time after casting both to int; for items
            // with times 300 and 500 it returns 500 - 300 = 200 when o1 is the 300 item, so the
            // 500 item sorts ahead.
            Collections.sort(readingItemList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareReadings((ReadingItem)o1, (ReadingItem) o2);
                }

                public int compareReadings(ReadingItem o1, ReadingItem o2) {
                    return (int) o2.time - (int) o1.time;
                }
            });
            readingList.list = readingItemList;
            // If the saved group also parses empty, the section ends with only its header and gets
            // no empty marker.
            if (!readingList.list.isEmpty()) {
                items.add(readingList);
            }
        } else {
            // Reached when the logged-in server list is empty, or when a logged-out user has no
            // saved copy; the reading empty marker uses type 0 and the dubbing one type 1.
            EmptyItem emptyItem = new EmptyItem();
            emptyItem.type = 0;
            items.add(emptyItem);
        }
    }

    /**
     * Same pattern as the reading section without the local fallback: a header, then either one
     * DubbingList holding every voice item or an EmptyItem of type 1.
     */
    private void bindDubbingSection(StoreResponse.DataGroup dataGroup) {
        SectionHeader header = new SectionHeader();
        header.title = dataGroup.section.title;
        header.type = dataGroup.category;
        header.more = dataGroup.section.more;
        header.action = dataGroup.section.action;
        items.add(header);
        DubbingList dubbingList = new DubbingList();
        dubbingList.list = new Gson().fromJson(dataGroup.list, new TypeToken<List<VoiceItem>>() {}.getType());
        if (!dubbingList.list.isEmpty()) {
            items.add(dubbingList);
        } else {
            EmptyItem emptyItem = new EmptyItem();
            emptyItem.type = 1;
            items.add(emptyItem);
        }
    }

    /**
     * Sets up the pull-to-refresh header; load-more is turned off, so the list only ever reloads
     * in full.
     */
    private void initRefreshLayout() {
        // 下拉刷新视图
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setEnableLoadMore(false);
        // 下拉刷新时重新加载
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });
        // SmartRefreshLayout takes the primary (background) colour first and the accent colour
        // second.
        refreshLayout.setPrimaryColorsId(android.R.color.white, R.color.light_gray2);
        TextView headerText = refreshLayout.getLayout().findViewById(1);
        ImageView ivProgress = refreshLayout.getLayout().findViewById(3);
        //设置刷新监听
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
                // Replaces the header's label for four states; RefreshReleased and Refreshing
                // share the same text, and any other state leaves the label unchanged.
                switch (newState) {
                    case PullDownToRefresh:
                        headerText.setText("下拉即可刷新...");
                        break;
                    case ReleaseToRefresh:
                        headerText.setText("松开立即刷新...");
                        break;
                    case RefreshReleased:
                        headerText.setText("数据加载中...");
                        break;
                    case Refreshing:
                        headerText.setText("数据加载中...");
                        break;
                    default:
                        break;
                }
            }

            // Only calls super; the actual reload comes from the OnRefreshListener set above.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            // Only calls super and adds no behaviour of its own.
            @Override
            public void onHeaderFinish(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean isDragging) {
                super.onHeaderFinish(header, isDragging);
            }
        });
    }

}
