/*
 * One book category: a server type id and name, a logo URL, and two int fields for its selected
 * and unselected states, all printed by toString.
 */
package cc.xiaoxi.voicereader.bean;

public class BookTypeBean extends BaseBean{

    public int typeID;
    public int onselectResID;
    public int unselectResID;
    public String name;
    public String logoUrl;

    @Override
    public String toString() {
        return "BookTypeBean{" +
                "typeID=" + typeID +
                ", onselectResID=" + onselectResID +
                ", unselectResID=" + unselectResID +
                ", name='" + name + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                '}';
    }
}
