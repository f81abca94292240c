/*
 * Builds the discovery home page as a two-column grid of mixed rows, all taken from one index API
 * response. loadData fetches the index, and onIndexLoaded handles the logout status and the return
 * code. parseIndexData then rebuilds the shared items list: a header first, then banner, recommend
 * and all-grade sections in the order the server sends them. Only the selected grade tab's book
 * rows follow the grade row. onTabSelected swaps those rows in place, saves and reports the
 * choice, and scrolls the tab row into view. Pull-to-refresh and the error view both reload, and
 * the title fades in as the list scrolls.
 */
package com.calroza.booksapp.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.base.BaseFragment;
import com.calroza.booksapp.model.BookList;
import com.calroza.booksapp.model.BannerModel;
import com.calroza.booksapp.model.BookItem;
import com.calroza.booksapp.model.GradeSection;
import com.calroza.booksapp.model.HeaderItem;
import com.calroza.booksapp.model.SectionHeader;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.util.LocalPageSettings;
import com.calroza.booksapp.view.SmoothScrollLayoutManager;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.tools.TopSmoothScroller;
import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.List;

import me.drakeet.multitype.Items;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindFragment extends BaseFragment implements GradeTabDelegate.OnTabSelectListener {

    private me.drakeet.multitype.MultiTypeAdapter adapter;
    /**
     * The same list is rendered by the adapter, read by the span lookup and mutated by the parse
     * and tab methods. Every change must be followed by a notify call.
     */
    private Items items;
    private TextView titleView;
    private String topTitle;
    private GradeSection gradeData;
    /**
     * Its list is exactly the book rows currently sitting after the grade row in items.
     */
    private GradeSection.GradeTab selectedGrade;
    //年级页签的起始位置，用于平滑滚动
    private int gradeSectionPosition = 0;
    private SmoothScrollLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View errorView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment, so it survives view recreation and reloads; parseIndexData
        // clears and refills it.
        items = new Items();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are bound before EventBus registration, so a sticky BookList delivered on
        // registration already finds recyclerView set. The registration is undone in
        // onDestroyView.
        bindViews(view);
        EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
        addScrollListener();
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        recyclerView = view.findViewById(R.id.rv_find);
        errorView = view.findViewById(R.id.error_layout);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showProgress("加载中...");
                loadData();
            }
        });
        ImageView errorIcon = view.findViewById(R.id.error_icon);
        errorIcon.setImageResource(R.drawable.ic_html_page_error);
        adapter = new me.drakeet.multitype.MultiTypeAdapter();
        adapter.register(HeaderItem.class, new FindHeaderDelegate(activity));
        adapter.register(BannerModel.class ,new BannerAdapter(activity));
        adapter.register(SectionHeader.class ,new SectionAdapter(activity));
        // Book rows go to one of two delegates by linkItemType's index. Recommended books use the
        // first delegate, and all other books, including placeholders, use the second.
        adapter.register(BookItem.class)
                .to(new RecommendBookDelegate(activity), new ProductAdapter(activity))
                .withLinker((position, item) -> linkItemType(position, (BookItem) item));

        GradeTabDelegate delegate = new GradeTabDelegate(activity);
        delegate.setTabListener(this);
        adapter.register(GradeSection.class, delegate);


        // The grid has two spans; spanSizeAt decides per row whether it takes one or both.
        layoutManager = new SmoothScrollLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSizeAt(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        setupRefresh();
    }

    /**
     * The returned index follows the order of the delegates passed to to(...).
     */
    private static int linkItemType(int position, BookItem item) {
        if (item.recommend) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 计算所需展示的行数
     */
    private int calculateRowCount() {
        // Estimates how many book rows fill the screen below fixed chrome. It subtracts 70, 50 and
        // 100 dp from the screen height, divides by 180 dp per row and adds one. If dp2px returned
        // its argument unchanged, a height of 1280 would give (1280 - 220) / 180 = 5, plus 1 = 6
        // rows.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (displayMetrics.heightPixels - Utils.dp2px(getActivity(), 70) - Utils.dp2px(getActivity(),50) - Utils.dp2px(getActivity(),100))  / Utils.dp2px(getActivity(), 180) + 1;
    }

    private void setupRefresh() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                loadData();
            }
        });
        refreshLayout.setPrimaryColorsId(android.R.color.white, R.color.light_gray2);
        final TextView headerText = refreshLayout.getLayout().findViewById(1);
        ImageView arrowView = refreshLayout.getLayout().findViewById(3);
        refreshLayout.setOnMultiPurposeListener(new com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener() {
            @Override
            public void onStateChanged(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
                // Only these four states change the header text; any other state keeps whatever
                // text was last set.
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
                    default:
                        break;
                }
            }

            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onHeaderFinish(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean isDragging) {
                super.onHeaderFinish(header, isDragging);
            }
        });
    }

    /**
     * The lookup reads items live, so spans always match the list after its latest change.
     * Recommended books take one span, so two share a row; headers, banners, section headers, the
     * grade row and other books take both.
     */
    private int spanSizeAt(int position) {
        Object item = items.get(position);
        if (item instanceof HeaderItem || item instanceof BannerModel || item instanceof SectionHeader) {
            return 2;

        } else if (item instanceof BookItem) {
            boolean recommend = ((BookItem) item).recommend;
            return recommend ? 1 : 2;
        } else {
            return 2;
        }
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Uses the list's total scroll offset rather than dy, clamped to 88 dp. Scrolling
                // 44 dp gives alpha 0.5, and 88 dp or more makes the title fully opaque.
                int scrollY = FindFragment.this.recyclerView.computeVerticalScrollOffset();
                int titleHeight = Utils.dp2px(activity, 88);
                float ratio = (Math.min(scrollY, titleHeight) * 1.0f) / titleHeight;
                titleView.setAlpha(ratio);
                titleView.setText(topTitle);
            }
        });
    }

    @Override
    public void loadData() {
        String url = AppConfig.getBaseUrl() + "/api/index";
        io.reactivex.disposables.Disposable disposable = ApiHandler.getBaseApi().commonJsonGet(url)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onIndexLoaded, this::onIndexError);
        // The request is kept in the fragment's disposables, the same collection that holds the
        // grade report request.
        disposables.add(disposable);
    }

    private void onIndexLoaded(JsonObject jsonObject) throws Exception {
        ((BaseActivity)getActivity()).hideProgress();
        String retcode = jsonObject.get("retcode").getAsString();
        JsonObject data = jsonObject.get("data").getAsJsonObject();
        // The logout check runs whatever the return code is, so a logout status is applied even on
        // a failed response.
        if (data.has("user_info") && data.get("user_info").getAsJsonObject().get("status").getAsString().equals("logout")){
            LocalPageSettings.logout(getActivity());
        }
        // Only SUCC hides the error view and rebuilds the list. Any other code shows the server's
        // description and keeps the current rows. The refresh indicator is stopped in both cases.
        if (TextUtils.equals(retcode, "SUCC")) {
            errorView.setVisibility(View.GONE);
            parseIndexData(jsonObject);
        } else {
            String description = jsonObject.get("description").getAsString();
            showToast(description);
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Failure stops the refresh animation and hides the progress, leaving the rows and the error
     * view as they were.
     */
    private void onIndexError(Throwable throwable) throws Exception {
        Logger.e(throwable, throwable.toString());
        refreshLayout.finishRefresh();
        ((BaseActivity)getActivity()).hideProgress();
    }

    private void parseIndexData(JsonObject jsonObject) {
        // The list is cleared and rebuilt, then the adapter is notified once at the end.
        items.clear();
        JsonObject data = jsonObject.get("data").getAsJsonObject();
        // The header row is always first, even when neither top_title nor guide is present.
        HeaderItem headerItem = new HeaderItem();
        if (data.has("top_title")) {
            topTitle = data.get("top_title").getAsString();
            headerItem.title = topTitle;
            titleView.setText(topTitle);
        }

        if (data.has("guide")){
            JsonObject guide= data.get("guide").getAsJsonObject();
            headerItem.action=guide.get("action").getAsJsonObject();
        }
        items.add(headerItem);
        JsonArray dataList = data.get("data_list").getAsJsonArray();
        for (JsonElement element : dataList) {
            JsonObject sectionObject = element.getAsJsonObject();
            // Sections without a category, or with an unknown one, are skipped; known ones are
            // appended in data_list order.
            if (sectionObject.has("category")) {
                String category = sectionObject.get("category").getAsString();
                switch (category) {
                    case "banner":
                        parseBannerData(sectionObject);
                        break;
                    case "recommend":
                        parseRecommendData(sectionObject);
                        break;
                    case "all_grade":
                        parseGradeData(sectionObject);
                        break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Records the grade row's index before adding it, so tab switches can reinsert rows right
     * after it. It marks the first and last real book of each tab, then pads every tab to the
     * longest tab's length with empty items so row counts match across tabs. For tabs holding 3, 5
     * and 0 books, the first gets 2 placeholders and the second none. The empty tab gets
     * calculateRowCount() placeholders, for example 6.
     */
    private void parseGradeData(JsonObject sectionObject) {
        Gson gson = new Gson();
        gradeData = gson.fromJson(sectionObject, GradeSection.class);
        gradeSectionPosition = items.size();
        items.add(gradeData);
        List<GradeSection.GradeTab> sectionList = gradeData.list;
        int maxLength = 0;
        for (GradeSection.GradeTab section : sectionList) {
            int current = section.list.size();
            if (current > maxLength) {
                maxLength = current;
            }
        }
        for (GradeSection.GradeTab section : sectionList) {
            List<BookItem> bookList = section.list;
            if (bookList.size() > 0) {
                bookList.get(0).firstItem = true;
                bookList.get(bookList.size() - 1).lastItem = true;
                int nullSize = maxLength - bookList.size();
                if (nullSize > 0) {
                    for (int i = 0; i < nullSize; i++) {
                        bookList.add(new BookItem());
                    }
                }
            } else {
                //一本都没有时，用空项占位
                for (int i = 0; i < calculateRowCount(); i++) {
                    bookList.add(new BookItem());
                }
            }
        }
        if (sectionList.size() > 0) {
            //恢复上一次选中的位置
            int position = 0;
            // The saved tab index is used only while it is in range. A saved 4 with three tabs
            // falls back to tab 0.
            int selected = PreferenceUtil.getSharePref(getActivity(), "find_grade_position", 0);
            if (selected < sectionList.size()) {
                position = selected;
            }
            //设置默认页签
            selectedGrade = sectionList.get(position);
            selectedGrade.select = true;
            // The grade row was just appended last, so these rows land directly after it.
            items.addAll(selectedGrade.list);
        }
    }

    private void parseRecommendData(JsonObject sectionObject) {
        Gson gson = new Gson();
        //添加推荐区域标题
        SectionHeader header = gson.fromJson(sectionObject.get("section"), SectionHeader.class);
        // The type is overwritten after parsing, so every recommend header carries the same type
        // whatever the server sent.
        header.type = "recommend";
        items.add(header);
        //添加推荐书籍
        JsonElement listElement = sectionObject.get("list");
        List<BookItem> books = gson.fromJson(listElement, new TypeToken<List<BookItem>>(){}.getType());
        // Each recommended book is marked half-width, and serialNumber records its 0-based
        // position within the recommend list.
        for (int i = 0; i < books.size(); i++) {
            BookItem book = books.get(i);
            book.recommend = true;
            book.serialNumber = i;
            items.add(book);
        }
    }

    private void parseBannerData(JsonObject sectionObject) {
        Gson gson = new Gson();
        BannerModel bannerModel = gson.fromJson(sectionObject, BannerModel.class);
        items.add(bannerModel);
    }

    /**
     * 点击年级后的页签切换逻辑
     */
    @Override
    public void onTabSelected(int position) {
        // Does nothing until a load has produced a grade section with at least one tab.
        if (gradeData == null || selectedGrade == null) return;
        //移除上一次的数据
        items.removeAll(selectedGrade.list);
        //切换选中的年级
        List<GradeSection.GradeTab> list = gradeData.list;
        // All flags are cleared before one is set, so exactly one tab is marked selected.
        for (GradeSection.GradeTab s : list) {
            s.select = false;
        }
        selectedGrade = list.get(position);
        selectedGrade.select = true;
        //设置新的数据，紧跟在年级页签之后
        items.addAll(gradeSectionPosition + 1, selectedGrade.list);
        adapter.notifyDataSetChanged();
        //保存当前选中位置
        saveAndReportGrade(position);
        // The scroll starts after the adapter has been notified, so it targets the updated layout.
        scrollToGradeTab();
    }

    /**
     * 平滑滚动到年级页签的位置
     */
    public void scrollToGradeTab() {
        // Scrolls smoothly to the grade row index recorded in parseGradeData.
        SmoothScrollLayoutManager layoutManager = (SmoothScrollLayoutManager) recyclerView.getLayoutManager();
        TopSmoothScroller scroller = new TopSmoothScroller(getActivity());
        scroller.setTargetPosition(gradeSectionPosition);
        layoutManager.startSmoothScroll(scroller);
    }

    public void saveAndReportGrade(int position) {

        // Uses the same preference key that parseGradeData reads to restore the tab.
        PreferenceUtil.setSharePref(getActivity(), "find_grade_position", position);

        JsonObject jsonObject = new JsonObject();
        // The server receives the chosen tab's grade_name, not its index.
        jsonObject.addProperty("grade", gradeData.list.get(position).grade_name);

        String url = AppConfig.getBaseUrl() + "/api/report_pgrade";
        io.reactivex.disposables.Disposable disposable = ApiHandler.getBaseApi().commonJsonElementPost(url, jsonObject)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::checkReportResult, this::logReportError);
        disposables.add(disposable);
    }

    private void logReportError(Throwable throwable) throws Exception {
        Logger.e(throwable, throwable.toString());
    }

    private void checkReportResult(JsonElement jsonElement) throws Exception {
        String retcode = jsonElement.getAsJsonObject().get("retcode").getAsString();
        if (retcode != null && retcode.equals("SUCC")) {
            //report success
        }
    }

    /**
     * 滚动到年级页签
     */
    @Subscribe(threadMode = ThreadMode.MAIN , sticky = true)
    public void jumpToGradeTab(BookList bookList) {
        this.scrollToGradeTab();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onViewCreated, so no events arrive
        // while the view is gone.
        EventBus.getDefault().unregister(this);
    }

}
