/*
 * Holds one channel user's account identity in mutable fields that callers fill through setters
 * and read through getters. clear() returns the session fields to empty defaults, and toString()
 * renders every field, including password and token, on one line.
 */
package account;

public class ChannelUserInfo {
    private String account = "";
    private String accountId = "";
    private String password;
    private String nickName = "";
    private String phoneNumber = "";
    private String userId = "";
    private String id;
    /**
     * -1 means no register type is set, and clear() restores this same value.
     */
    private int userRegisterType = -1;
    private String eMail;
    private String token = "";

    private int flags = 0;

    public String getAccount() {
        return account;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEMail() {
        return eMail;
    }


    public String getNickName() {
        return nickName;
    }


    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserRegisterType() {
        return userRegisterType;
    }


    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Strings become "" and the register type becomes -1, but id and flags keep their values.
     * eMail and password start as null yet are "" after a reset, so code that tests them for null
     * sees a different result before and after clear().
     */
    public void clear() {
        account = "";
        nickName = "";
        phoneNumber = "";
        userId = "";
        userRegisterType = -1;
        token = "";
        eMail = "";
        password = "";
        accountId = "";
    }


    public void setEMail(String eMail) {
        this.eMail = eMail;
    }


    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


    public void setPassword(String password) {
        this.password = password;
    }


    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public void setUserRegisterType(int userRegisterType) {
        this.userRegisterType = userRegisterType;
    }


    /**
     * Fields that are null, such as password, id or eMail before they are set, print as the text
     * null. Anything that reads this string must match these literal labels rather than the field
     * names.
     */
    public String toString() {
        return "ChannelAndGameinfo{account='" + account + "'"
                + "accountId='" + accountId + "', "
                + "password='" + password + "', "
                + "nikeName='" + nickName + "', "
                + "phoneNumber='" + phoneNumber + "', "
                + "userId='" + userId + "', "
                + "id='" + id + "', "
                + "userRegisteType=" + userRegisterType + ", eMail=" + eMail + ", token=" + token + "}";
    }
}
