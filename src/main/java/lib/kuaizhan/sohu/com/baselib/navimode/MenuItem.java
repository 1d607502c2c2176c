/*
 * One navigation menu entry: icon, title, target URL, selected flag.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

public class MenuItem {
    public String icon;
    public String title;
    public String jumpUrl;
    public boolean selected;
}
