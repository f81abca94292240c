/*
 * Renders a grade section as a title plus four tabs, each made of a name, a description, an
 * indicator and a clickable group. A tap goes straight from the holder to the OnTabSelectListener
 * with the tab's index; the highlight itself comes only from the select flags that bindGrades
 * reads, so it moves only after the data changes and the row is bound again. setTabListener has to
 * run before the first holder is created, because inflateGrades hands the current listener to each
 * new holder.
 */
package com.calroza.booksapp.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.GradeSection;

import java.util.List;

/**
 * 分年级绘本
 **/
public class GradeTabDelegate extends HomeBaseAdapter {

    /**
     * Each holder captures this value at creation, so setting a new listener later does not reach
     * holders that already exist.
     */
    private OnTabSelectListener tabListener;

    GradeTabDelegate(BaseActivity activity) {
        super(activity);
    }

    void setTabListener(OnTabSelectListener tabListener) {
        this.tabListener = tabListener;
    }

    @NonNull
    protected GradeTabHolder inflateGrades(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        int layoutId = R.layout.layout_grade_tab;
        View itemView = inflater.inflate(layoutId, parent, false);
        return new GradeTabHolder(itemView, tabListener);
    }

    /**
     * Entry i of the list fills slot i of the holder's four-element arrays, so the list must hold
     * at most four tabs.
     */
    protected void bindGrades(@NonNull GradeTabHolder holder, @NonNull GradeSection item) {
        holder.titleText.setText(item.section);
        List<GradeSection.GradeTab> list = item.list;
        for (int i = 0; i < list.size(); i++) {
            GradeSection.GradeTab gradeTab = list.get(i);
            holder.gradeNames[i].setText(gradeTab.grade_name);
            holder.gradeDescs[i].setText(gradeTab.grade_desc);
            // A selected tab gets the highlight colour and a visible indicator; the others get the
            // default text colour and an INVISIBLE indicator, which keeps its space so the tabs do
            // not shift.
            if (gradeTab.select) {
                holder.gradeDescs[i].setTextColor(0xff00b9ff);
                holder.gradeNames[i].setTextColor(0xff00b9ff);
                holder.indicators[i].setVisibility(View.VISIBLE);
            } else {
                holder.gradeDescs[i].setTextColor(0xff333333);
                holder.gradeNames[i].setTextColor(0xff333333);
                holder.indicators[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    static class GradeTabHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        /**
         * All four arrays share one index, so slot i in each belongs to the same tab.
         */
        TextView[] gradeNames = new TextView[4];
        TextView[] gradeDescs = new TextView[4];
        View[] indicators = new View[4];
        View[] groups = new View[4];

        GradeTabHolder(View itemView, final OnTabSelectListener tabListener) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_title);
            gradeNames[0] = itemView.findViewById(R.id.tv_tab_grade1);
            gradeNames[1] = itemView.findViewById(R.id.tv_tab_grade2);
            gradeNames[2] = itemView.findViewById(R.id.tv_tab_grade3);
            gradeNames[3] = itemView.findViewById(R.id.tv_tab_grade4);
            gradeDescs[0] = itemView.findViewById(R.id.tv_tab_desc1);
            gradeDescs[1] = itemView.findViewById(R.id.tv_tab_desc2);
            gradeDescs[2] = itemView.findViewById(R.id.tv_tab_desc3);
            gradeDescs[3] = itemView.findViewById(R.id.tv_tab_desc4);
            indicators[0] = itemView.findViewById(R.id.tab_indicator1);
            indicators[1] = itemView.findViewById(R.id.tab_indicator2);
            indicators[2] = itemView.findViewById(R.id.tab_indicator3);
            indicators[3] = itemView.findViewById(R.id.tab_indicator4);
            groups[0] = itemView.findViewById(R.id.group1);
            groups[1] = itemView.findViewById(R.id.group2);
            groups[2] = itemView.findViewById(R.id.group3);
            groups[3] = itemView.findViewById(R.id.group4);

            for (int i = 0; i < groups.length; i++) {
                final int index = i;
                // A lambda can only capture an effectively final local, so i is copied to give
                // each group listener its own index, 0 to 3.
                groups[i].setOnClickListener(view -> dispatchSelect(tabListener, index, view));
            }
        }

        private static void dispatchSelect(OnTabSelectListener tabListener, int index, View view) {
            tabListener.onTabSelected(index);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindGrades((GradeTabHolder) holder, (GradeSection) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateGrades(inflater, parent);
    }

    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }
}
