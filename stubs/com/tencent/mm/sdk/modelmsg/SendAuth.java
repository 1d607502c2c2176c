// Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg.SendAuth): only the response
// that the WeChat entry screen leaves on KZApplication.mWxResp for OtherActivity.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

    public static class Resp {
        /** 0 when the user agreed. */
        public int errCode;
        /** The single-use code that the site exchanges for a token. */
        public String code;
    }
}
