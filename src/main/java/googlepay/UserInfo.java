/*
 * Holds a user's token, status, account, id, type, extra data and nickname. It also declares the
 * three callbacks the host registers through FentezoApiFactory and other SDK parts read back
 * through its getters.
 */
package googlepay;

public class UserInfo {
    public UserInfo() {}
    /**
     * Every field starts as null or 0 until a setter runs.
     */
    private String token;
    private int status;
    private String account;
    private String userId;
    private int userType;
    private String extra;
    private String nickname;
    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }

    public String getAccount() {
        return account;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getExtra() {
        return extra;
    }

    public String getNickname() {
        return nickname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * init sends code 1 through onCode when ActivityResultHandler reports ready.
     */
    public interface CodeCallback {
        public void onCode(int code);
    }

    public interface UserCallback {
        public void onCancel();
        public void onSuccess(UserInfo userInfo);
    }

    /**
     * switchAccount hands the stored instance to SessionManager.confirmExit.
     */
    public interface PairCallback {
        public void onPair(int accountStatus, int loginType);
    }
}
