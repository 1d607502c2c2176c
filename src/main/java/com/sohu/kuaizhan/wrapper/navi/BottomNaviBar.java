/*
 * Builds a bottom tab bar from navigation data and turns taps into load requests. Callers chain
 * with(), data(), listener() and showIcon() before create(), because create() reads the menu list,
 * colors and icon flag those calls set. Up to five tabs share the row equally. With more items,
 * the fifth tab becomes an inserted "more" entry that toggles a pop-up list of the rest. Tabs and
 * pop-up rows sit in one view list, so selection flags set on the menu items by
 * changeMenuListState() appear only when notifyData() redraws them all.
 */
package com.sohu.kuaizhan.wrapper.navi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviData;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

public class BottomNaviBar {
    /**
     * Number of tab slots in the row, counting the "more" tab when the menu overflows.
     */
    private static final int MAX_MENU_SIZE = 5;


    private static final int POP_WINDOW_VERTICAL_MARGIN_DP = 12;
    private static final int POP_WINDOW_HORIZONTAL_MARGIN_DP = 12;
    private static final int POP_WINDOW_WIDTH_DP = 94;
    private static final int POP_WINDOW_ITEM_HEIGHT_DP = 40;
    private static final String SYSTEM_DEFAULT_COLOR = "#333333";
    private static final int POP_MENU_ITEM_LEFT_PADDING_DP = 19;

    private KZPopupMenuWindow mPopUpWindow;

    private int mTextColor;
    private int mBackgroundColor;
    private int mSelectColor;
    private float mAlpha;
    private boolean mShouldShowIcon;

    /**
     * Shared by tabs and pop-up rows. After overflow it also holds the inserted "more" item, which
     * shifts every later index up by one.
     */
    private List<MenuItem> mMenuItemList = new ArrayList<>();
    private List<SelectableView> mBottomViewList = new ArrayList<>();

    private OnLoadListener mListener;
    public interface OnLoadListener{
        void onLoad(String url, Integer... position);
    }
    @NonNull
    private Context mContext;

    private BottomNaviBar(@NonNull Context context){
        mContext = context;
    }

    public static BottomNaviBar with(@NonNull Context context){
        return new BottomNaviBar(context);
    }

    /**
     * Each call appends to the menu list. The colors are overwritten in turn and end as white
     * text, a theme-colored background and white selection. When the app text color equals the
     * default gray, the background takes that gray and the selection takes the default bottom-bar
     * text color.
     */
    public BottomNaviBar data(NaviData data){
        mMenuItemList.addAll(data.navaDataDetail.menuItemList);
        mBackgroundColor = mContext.getResources().getColor(R.color.white);
        mTextColor = mContext.getResources().getColor(R.color.white);
        mSelectColor = KZApplication.getInstance().mThemeColor;
        mBackgroundColor =KZApplication.getInstance().mThemeColor;
        mSelectColor = mContext.getResources().getColor(R.color.white); //seletcteColor
        int color = Color.parseColor(SYSTEM_DEFAULT_COLOR);

        if(KZApplication.getInstance().mTextColor == color){
            mBackgroundColor = color;
            mSelectColor = mContext.getResources().getColor(R.color.bottom_bar_text_default_color);
        }

        mAlpha = data.navaDataDetail.alpha;
        return this;
    }
    /**
     * Selects only the first item and redraws.
     */
    private void resetIndexBottomBar(){
        for(int i = 0; i < mMenuItemList.size(); i++){
            if(i == 0){
                mMenuItemList.get(i).selected = true;
            }else{
                mMenuItemList.get(i).selected = false;
            }
        }
        notifyData();
    }

    public BottomNaviBar listener(OnLoadListener listener){
        this.mListener = listener;
        return this;
    }

    public BottomNaviBar showIcon(boolean shouldShowIcon){
        mShouldShowIcon = shouldShowIcon;
        return this;
    }

    public View create() {

        // The bar height is fixed at 50 dp.
        return createBottomBar(DisplayUtil.dip2px(mContext, 50));
    }

    private View createBottomBar(int height){
        LinearLayout verLayout = new LinearLayout(mContext);
        verLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        createChildView(layout);
        layout.setBackgroundColor(mBackgroundColor);
        verLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        // Alpha is set on the outer wrapper, so the whole bar fades, including the row background.
        verLayout.setAlpha(mAlpha);
        return verLayout;
    }

    private void createChildView(LinearLayout panel){
        boolean isMoreExist = false;
        int childNumber;
        // Example with 7 items: five tabs are built and the pop-up gets subList(4, 7), the items
        // at 4, 5 and 6. The pop-up is built here, before the loop inserts the "more" item at
        // index 4.
        if(mMenuItemList.size() <= MAX_MENU_SIZE){
            childNumber = mMenuItemList.size();
        }else{
            childNumber = MAX_MENU_SIZE;
            isMoreExist = true;
            List<MenuItem> popUpList = mMenuItemList.subList(MAX_MENU_SIZE - 1, mMenuItemList.size());
            createPopWindow(popUpList);
        }


        for(int i = 0; i < childNumber; i++){
            final SelectableView childView = getBottomBarView();
            mBottomViewList.add(childView);
            // Inserting at index 4 moves the former items 4 to 6 to positions 5 to 7. This is the
            // offset the pop-up click handler adds.
            if(i == MAX_MENU_SIZE - 1 && isMoreExist){
                MenuItem item = new MenuItem();
                mMenuItemList.add(MAX_MENU_SIZE - 1, item);
                item.title = mContext.getString(R.string.more_menu);
                item.icon = "\ue902";
                item.selected = false;
                childView.bindData(item, mShouldShowIcon);

                mPopUpWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Only touches outside the pop-up are checked. Returning true for a touch
                        // on the "more" tab keeps the window's outside handling from acting on it,
                        // leaving the tab's own click to toggle the window.
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            return shouldInterceptTouchEvent((View) childView, event);
                        }

                        return false;
                    }
                });

            }else{
                childView.bindData(mMenuItemList.get(i), mShouldShowIcon);

            }

            final int index = i;
            final boolean isMore = isMoreExist;
            ((View) childView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "more" tab toggles the pop-up instead of loading a page. Any other tab
                    // closes an open pop-up and reports its URL and index.
                    if(isMore && index == MAX_MENU_SIZE - 1){
                        openPopWindow((View) childView);
                    }else{
                        if(mPopUpWindow != null && mPopUpWindow.isShowing()){
                            mPopUpWindow.dismiss();
                        }
                        if(mListener != null) {
                            mListener.onLoad(mMenuItemList.get(index).jumpUrl, index);
                        }
                    }
                    // Redraws every view from the current flags. Nothing in this handler changes
                    // the flags, so selection follows whatever the listener set.
                    notifyData();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            // Zero width with weight 1 splits the row evenly among the tabs.
            params.weight = 1;
            panel.addView((View) childView, params);
        }
    }

    private SelectableView getBottomBarView(){

        return new KZBottomBarRelativeLayout(mContext, mTextColor, mSelectColor);
    }

    private SelectableView getMenuItemView(){
        return new KZBottomBarPopUpLayout(mContext, mTextColor, mSelectColor);
    }


    /**
     * Indices refer to the menu list after any "more" insertion. For example, {4, 6} from a pop-up
     * tap selects the "more" tab and the item at 6 and clears all others. Views are not redrawn
     * here; notifyData() does that. A null element would fail on unboxing.
     */
    public void changeMenuListState(Integer... id){
        for(int i = 0; i < mMenuItemList.size(); i++){
            boolean isDefaultSelect = true;
            for(int j = 0; j < id.length; j++ ){
                if(i == id[j]){
                    isDefaultSelect = false;
                    mMenuItemList.get(i).selected = true;
                    break;
                }
            }
            if(isDefaultSelect){
                mMenuItemList.get(i).selected = false;
            }
        }
    }

    public void notifyData(){
        for(SelectableView view: mBottomViewList){
            view.notifyDataChanged();
        }
    }
    private void createPopWindow(final List<MenuItem> popUpList){

        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        for(int i = 0; i < popUpList.size(); i++){
            final SelectableView menuItemView = getMenuItemView();
            // Pop-up rows join the same view list as the tabs, ahead of them, so notifyData()
            // refreshes both.
            mBottomViewList.add(menuItemView);
            // Pop-up rows are bound with icons off, whatever showIcon() set.
            menuItemView.bindData(popUpList.get(i), false);
            final int index = i;
            ((View) menuItemView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives two positions, the "more" tab and the real item, so
                    // both can be marked selected.
                    notifyData();
                    mPopUpWindow.dismiss();
                    if(mListener != null) {
                        // the "more" entry inserted into the menu list shifts the pop-up items by one
                        mListener.onLoad(mMenuItemList.get(index + MAX_MENU_SIZE).jumpUrl, MAX_MENU_SIZE - 1, index + MAX_MENU_SIZE);
                    }

                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext,  POP_WINDOW_ITEM_HEIGHT_DP));

            layout.addView((View)menuItemView, params);
            // A divider goes between rows only, never after the last one. It is 0.5 dp high, drawn
            // in the text color and inset 5 dp on each side.
            if(i != popUpList.size() - 1){
                View view = new View(mContext);
                view.setBackgroundColor(mTextColor);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext,  0.5f));
                param.leftMargin = DisplayUtil.dip2px(mContext,  5);
                param.rightMargin = DisplayUtil.dip2px(mContext,  5);

                layout.addView(view, param);
            }
        }

        scrollView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The window is 94 dp wide with 12 dp margins on every side and the same background as the
        // bar. It has no corner rounding and is placed above its anchor.
        mPopUpWindow = new KZPopupMenuWindow.Builder().with(mContext)
                .width(DisplayUtil.dip2px(mContext,  POP_WINDOW_WIDTH_DP))
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .margins(new int[]{DisplayUtil.dip2px(mContext,  POP_WINDOW_HORIZONTAL_MARGIN_DP),
                        DisplayUtil.dip2px(mContext,  POP_WINDOW_VERTICAL_MARGIN_DP),
                        DisplayUtil.dip2px(mContext,  POP_WINDOW_HORIZONTAL_MARGIN_DP),
                        DisplayUtil.dip2px(mContext,  POP_WINDOW_VERTICAL_MARGIN_DP)})
                .contentView(scrollView)
                .windowColor(mBackgroundColor)
                .windowRadius(0)
                .windowRelation(KZPopupMenuWindow.ABOVE_OF)
                .build();
    }

    private void openPopWindow(View relative){
        // Tapping "more" while the window is open closes it.
        if(mPopUpWindow.isShowing()){
            mPopUpWindow.dismiss();
        }else {
            mPopUpWindow.showAbove(relative);

        }
    }

    private boolean shouldInterceptTouchEvent(View view, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        Rect rect = new Rect();
        // Raw coordinates are screen-based, which matches the global rect. A view that is not
        // visible at all yields false.
        return view.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y);
    }
}
