/*
 * Splits a list of genre icons into ViewPager pages of eight, each page a RecyclerView with its
 * own BaseRecyclerAdapter and one IconItem factory. setDatas must come before
 * notifyDataSetChanged, which needs the indicator layout to draw one dot per page. As the pager's
 * page-change listener it keeps the selected dot on the current page.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of genre icons, a grid of PAGE_SIZE per page, each page a RecyclerView. Keeps the
 * caller's list; after changing it the caller calls notifyDataSetChanged, which rebuilds the
 * pages and the indicator dots (shown only for more than one page).
 */
public class RecyclerviewPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private static final int COLUMNS = 4;
    /**
     * Two rows of COLUMNS icons, so 8 per page.
     */
    private static final int PAGE_SIZE = 2 * COLUMNS;

    public interface OnRegionIconDataClickListener {
        void onClick(LocationRegionIconData data);
    }

    private final Context context;
    private List<LocationRegionIconData> datas = new ArrayList<>();
    private LinearLayout indicators;
    private OnRegionIconDataClickListener listener;

    public RecyclerviewPagerAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<LocationRegionIconData> datas, LinearLayout indicators) {
        this.datas = datas;
        this.indicators = indicators;
    }

    public void setOnRegionIconDataClickListener(OnRegionIconDataClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Ceiling division: 9 icons give (9 + 7) / 8 = 2 pages, 8 give 1, and an empty list gives
        // 0.
        return (datas.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView page = new RecyclerView(context);
        page.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        // Page 1 of 9 icons takes indexes 8 up to min(9, 16), which is one icon. The range is
        // copied into a new list so the page does not hold a view backed by datas.
        List<LocationRegionIconData> pageDatas = new ArrayList<>(datas.subList(position * PAGE_SIZE, Math.min(datas.size(), (position + 1) * PAGE_SIZE)));
        BaseRecyclerAdapter<LocationRegionIconData> adapter = new BaseRecyclerAdapter<>(pageDatas);
        adapter.addItemFactory(new IconItem(context));
        page.setAdapter(adapter);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem removes it as a View.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and rebuild all pages on
        // notifyDataSetChanged, so changed data shows on every page.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // Dots are rebuilt from scratch with the first one selected, whatever page is showing;
        // with one page or none the row is hidden.
        super.notifyDataSetChanged();
        indicators.removeAllViews();
        int count = getCount();
        indicators.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        int size = DensityUtils.dp2px(context, 6);
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half the 6 dp size on each side puts one full dot width between neighbouring dots.
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackgroundResource(R.drawable.ipsmap_bg_indicator);
            dot.setSelected(i == 0);
            indicators.addView(dot, params);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Marks only the dot at the new position; this has an effect only when this adapter is
        // registered as the pager's page-change listener.
        for (int i = 0; i < indicators.getChildCount(); i++) {
            indicators.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * One genre: its icon and name; a click goes to the adapter's listener.
     */
    private class IconItem extends BaseRecyclerItem<LocationRegionIconData> {

        IconItem(Context context) {
            super(context);
        }

        @Override
        public boolean isTarget(Object data) {
            return data instanceof LocationRegionIconData;
        }

        @Override
        public int getLayoutId() {
            return R.layout.ipsmap_item_genre;
        }

        @Override
        public void onBind(RecyclerView.ViewHolder holder, LocationRegionIconData data) {
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(data.getName());
            // An empty icon becomes null, for which Picasso makes no request and just shows the
            // placeholder.
            Picasso.get().load(TextUtils.isEmpty(data.getIcon()) ? null : data.getIcon())
                    .placeholder(R.drawable.ipsmap_bg_indicator)
                    .into((ImageView) holder.itemView.findViewById(R.id.iv_icon));
            // The outer listener field is read at click time, so a listener set after the pages
            // were built still receives clicks.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(data);
                }
            });
        }
    }
}
