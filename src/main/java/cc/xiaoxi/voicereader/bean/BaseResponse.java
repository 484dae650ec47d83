/*
 * Generic reply envelope: an int error code, a message and a typed data payload, all printed by
 * toString.
 */
package cc.xiaoxi.voicereader.bean;

public class BaseResponse<T> extends BaseBean {


    public int error;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
