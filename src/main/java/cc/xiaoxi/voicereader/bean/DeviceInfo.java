/*
 * Device query reply; data carries customerId, and error is kept as a String.
 */
package cc.xiaoxi.voicereader.bean;

public class DeviceInfo {

    /**
     * error : 0
     * data : {"customerId":""}
     * msg :
     */
    public String error;
    public DeviceInfoItem data;
    public String msg;

    public class DeviceInfoItem{
        public String customerId;
    }
}
