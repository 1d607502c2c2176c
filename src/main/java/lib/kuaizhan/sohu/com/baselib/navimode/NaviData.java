/*
 * Navigation data: layout details plus the site logo and name.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

public class NaviData {
    public NaviDataDetail navaDataDetail;
    public String logoUrl;
    public String siteName;
}
