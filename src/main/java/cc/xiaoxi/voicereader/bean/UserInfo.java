/*
 * Holds four strings for one user. Phone and customerId are set only by the constructor, while
 * name and logo can be replaced later, and toString prints all four.
 */
package cc.xiaoxi.voicereader.bean;

/**
 * The signed-in user as the user-info API returns it.
 */
public class UserInfo {
    private String phone;
    private String customerId;
    private String name;
    private String logo;

    /**
     * Stores each argument as given with no checks, so a null stays null and toString prints it as
     * "null".
     */
    public UserInfo(String phone, String customerId, String name, String logo) {
        this.phone = phone;
        this.customerId = customerId;
        this.name = name;
        this.logo = logo;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public String toString() {
        return "UserInfo{phone=" + phone + ", customerId=" + customerId + ", name=" + name
                + ", logo=" + logo + "}";
    }
}
