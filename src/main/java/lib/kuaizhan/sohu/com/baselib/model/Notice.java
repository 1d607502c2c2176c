package lib.kuaizhan.sohu.com.baselib.model;

/**
 * Notice model; showNoticeDialog displays its title and content.
 */
public class Notice {
    public String title;
    public String content;
    public String notice_link;
    // 毫秒
    public long startTime;
    public long endTime;
}
