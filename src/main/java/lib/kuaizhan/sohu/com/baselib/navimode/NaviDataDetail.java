/*
 * Navigation layout settings: type, alpha, header options and the menu items.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

import java.util.List;

public class NaviDataDetail {
    // 导航类型：1-3抽屉，4底部栏，5宫格弹出，6列表弹出
    public int type;
    public float alpha;
    public boolean shouldShowLogo;
    public boolean shouldShowTitle;
    public boolean shouldShowIcon;
    // "center" 或 "left"
    public String headerAlign;
    public List<MenuItem> menuItemList;

    /**
     * Returns the raw type field unchanged, with no range check.
     */
    public int getNaviType() {
        return type;
    }
}
