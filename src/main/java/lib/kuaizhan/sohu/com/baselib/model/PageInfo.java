/*
 * Page information carrying only whether the page is the index.
 */
package lib.kuaizhan.sohu.com.baselib.model;

public class PageInfo {
    public boolean isIndex;
}
