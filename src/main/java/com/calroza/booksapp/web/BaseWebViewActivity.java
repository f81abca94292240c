/*
 * Hosts one or more web view fragments in a swipe-locked pager with an optional segmented tab bar,
 * taking its pages from intent extras. onCreate reads either parallel arrays or single values,
 * derives a mode for each page from its template, builds one PageInfo per url and sets up the
 * pager. PageAdapter then creates an AbsWebViewFragment for each position from pageModes and
 * pageInfos. When the pager's primary page changes, the adapter posts pause to the previous
 * fragment and resume to the new one, and updates the status bar icon color. A CloseViewTabsEvent
 * naming any hosted page's view finishes the activity.
 */
package com.calroza.booksapp.web;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calroza.booksapp.R;
import com.jalrorix.commonlib.event.CloseViewTabsEvent;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.jalrorix.util.Utils;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/jalrorix/openBaseWebView")
public class BaseWebViewActivity extends SimpleWebViewActivity {
    HackyViewPager viewPager;
    SegmentControl segmentControl;
    View statusBarPlaceholder;
    private PageAdapter pageAdapter;
    private int[] pageModes;
    private List<PageInfo> pageInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content draws behind a transparent status bar; the placeholder's height is later set to
        // the status bar height so that the pages start below it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        Intent intent = getIntent();
        String[] urls = intent.getStringArrayExtra("urls");
        String[] view_names = intent.getStringArrayExtra("view_names");
        String[] titles = intent.getStringArrayExtra("titles");
        String[] templates = intent.getStringArrayExtra("templates");
        // With no urls array, the single-value extras fill one-element arrays so the rest of
        // onCreate treats both cases alike. A missing view_name becomes an empty string, while url
        // and template may stay null. titles is not filled here, so a single page has no tab
        // titles.
        if (urls == null) {
            urls = new String[1];
            view_names = new String[1];
            templates = new String[1];
            String url = intent.getStringExtra("url");
            String view_name = intent.getStringExtra("view_name");
            String template = intent.getStringExtra("template");
            if (view_name == null) {
                view_name = "";
            }
            urls[0] = url;
            view_names[0] = view_name;
            templates[0] = template;
        }

        // Index of the first page shown, used for both the tab bar and the pager; it defaults to
        // the first page.
        int select_index = intent.getIntExtra("select_index", 0);
        String parent_view_name = intent.getStringExtra("parent_view_name");
        String referer = intent.getStringExtra("referer");
        boolean needCapture = intent.getBooleanExtra("need_capture", false);
        if (parent_view_name == null) {
            parent_view_name = "";
        }
        setContentView(R.layout.activity_fullscreen_webview);
        bindViews();
        // hasTitles is true only when a titles array was passed. The array templates sets how many
        // modes exist, so it needs an entry for every url.
        buildPageModes(templates, titles != null);
        statusBarPlaceholder.getLayoutParams().height = Utils.getStatusBarHeight(this);
        // With a single page the tab bar is hidden even if titles were passed.
        segmentControl.setVisibility(urls.length == 1 ? View.GONE : View.VISIBLE);
        if (titles != null) {
            segmentControl.setText(titles);
            // A tab click jumps to its page without animation. Swiping is locked below, so the tab
            // bar is the only shown way to change pages.
            segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
                @Override
                public void onSegmentControlClick(int i) {
                    viewPager.setCurrentItem(i, false);
                }
            });
            segmentControl.setSelectedIndex(select_index);
        }
        // The arrays are read in parallel by index, so view_names needs at least as many entries
        // as urls. Every page shares the parent view name, referer and capture flag.
        for (int i = 0; i < urls.length; i++) {
            PageInfo pageInfo = new PageInfo(urls[i], view_names[i], parent_view_name, referer, needCapture);
            pageInfos.add(pageInfo);
        }
        int count = pageInfos.size();
        viewPager.setLocked(true);
        // A limit of count - 1 keeps every page attached once created, so switching tabs does not
        // rebuild the web views. A single page uses 1.
        viewPager.setOffscreenPageLimit(count == 1 ? 1 : count - 1);
        pageAdapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(select_index);
    }

    private void bindViews() {
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        segmentControl = (SegmentControl) findViewById(R.id.segment_control);
        statusBarPlaceholder = findViewById(R.id.status_bar_placeholder);
    }

    // Derives each page's web view mode flags from its template; the extra flag applies when there are no tab titles.
    private void buildPageModes(String[] templates, boolean hasTitles) {
        pageModes = new int[templates.length];
        int i = 0;
        for (String template : templates) {
            // Constants are compared against the template, so a null template from the single-page
            // fallback falls through to the default mode instead of throwing.
            if ("fullscreen".equals(template)) {
                pageModes[i] = 12552;
                if (!hasTitles)
                    pageModes[i] |= 0x200;
            } else if ("search".equals(template)) {
                pageModes[i] = 12552;
                if (!hasTitles)
                    pageModes[i] |= 0x800;
            } else if ("fullscreen_notitle".equals(template)) {
                // This template gets no extra flag, whether or not tab titles exist.
                pageModes[i] = 4;
            } else {
                pageModes[i] = 257;
                if (!hasTitles)
                    pageModes[i] |= 0x200;
            }
            i++;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeView(CloseViewTabsEvent event) {
        // Every hosted fragment is cast to AbsWebViewFragment, so the fragment manager must hold
        // only those. The activity finishes when any fragment's view name matches the event.
        Fragment[] fragments = getSupportFragmentManager().getFragments().toArray(new Fragment[0]);
        for (Fragment f : fragments) {
            if (f != null && ((AbsWebViewFragment) f).getViewName().equals(event.viewName)) {
                finish();
            }
        }
    }

    private static class PageInfo {
        String url;
        String viewName;
        String parentViewName;
        String referer;
        boolean needCapture;

        PageInfo(String url, String viewName, String parentViewName, String referer, boolean needCapture) {
            this.url = url;
            this.viewName = viewName;
            this.parentViewName = parentViewName;
            this.referer = referer;
            this.needCapture = needCapture;
        }
    }

    private class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls setPrimaryItem repeatedly, so this identity check skips the pause
            // and resume unless the primary fragment has actually changed. On the first call there
            // is no previous fragment, so only resume is posted.
            if (getWebViewFragment() == object) {
                return;
            }
            if (getWebViewFragment() != null) {
                getWebViewFragment().postViewState("pause");
            }
            setWebViewFragment((AbsWebViewFragment) object);
            getWebViewFragment().postViewState("resume");
            setDarkStatusIcon(getWebViewFragment().shouldDisplayDarkStatusBar());
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for this position, so each page is configured once.
            AbsWebViewFragment fragment = new AbsWebViewFragment();
            fragment.setMode(pageModes[position]);
            PageInfo pageInfo = pageInfos.get(position);
            fragment.setOriginUrl(pageInfo.url);
            fragment.setViewName(pageInfo.viewName);
            fragment.setParentViewName(pageInfo.parentViewName);
            fragment.setReferer(pageInfo.referer);
            fragment.setNeedCapture(pageInfo.needCapture);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count equals the number of urls, which comes from the urls array or from
            // the single-page fallback.
            return pageInfos.size();
        }
    }
}
