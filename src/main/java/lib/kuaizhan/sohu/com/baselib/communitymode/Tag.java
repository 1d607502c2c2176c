package lib.kuaizhan.sohu.com.baselib.communitymode;

import java.io.Serializable;

/**
 * Serializable tag; Gson writes a list of these into the topic form.
 */
public class Tag implements Serializable {
    public String id;
    public String name;
}
