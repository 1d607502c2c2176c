/*
 * Checks Version.needUpdate with an installed code of 13: server codes 12 and 13 need no update,
 * and only 14 does.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class VersionTest {

    @Test
    public void onlyAHigherServerCodeNeedsAnUpdate() {
        Version installed = new Version();
        installed.versioncode = 13;
        Version server = new Version();
        for (int code = 12; code <= 14; code++) {
            server.versioncode = code;
            assertEquals(code > 13, installed.needUpdate(server));
        }
    }
}
