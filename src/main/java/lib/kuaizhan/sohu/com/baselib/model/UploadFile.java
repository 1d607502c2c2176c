package lib.kuaizhan.sohu.com.baselib.model;

/**
 * Upload response model whose data field holds the uploaded address.
 */
public class UploadFile {
    // 上传后文件的地址
    public String data;
}
