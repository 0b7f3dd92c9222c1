/*
 * Persists a successful login. saveLoginInfo writes the credentials to preferences under keys
 * chosen by the user type, then copies them into the shared session. saveAccountRecord packs the
 * account data into an OrderRecord and stores it only for regular user accounts. Both use the
 * current activity from the API factory as their storage context.
 */
package fentezo.core;

import android.app.Activity;

import account.OrderRecord;
import app.util.AccountStore;
import app.util.Logger;
import app.util.StringUtils;
import app.util.UserPrefs;
import config.Constants;
import googlepay.FentezoApiFactory;

public class LoginManager
{
    private static LoginManager instance;

    public static LoginManager getInstance()
    {
        if ( instance == null )
        {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Each user type has its own preference keys: the guest (YK), FB and GP types each write a key
     * set, and USER_TYPE_USER is appended to a history list instead. Any other type writes only
     * "usertype". The session fields at the end are set for every type, so the login is visible in
     * memory even when nothing type-specific was stored.
     */
    public void saveLoginInfo( String account, String userId, String pwd, String token,
                               int usertype, String nickName )
    {
        Activity context = FentezoApiFactory.getInstance().getCurrentActivity();
        // Written first and for any type, so the stored type matches the latest call even when no
        // branch below matches.
        UserPrefs.writeLong( "usertype", usertype, context );
        if ( usertype == Constants.USER_TYPE_YK )
        {
            // A missing password is only logged. The other guest keys are still written, and any
            // earlier "ykpwd" value stays in place.
            if ( !StringUtils.isNullOrEmptyOrNullString( pwd ) )
            {
                UserPrefs.writeString( "ykpwd", pwd, context );
            }
            else
            {
                Logger.error( "LoginModel", "loginOK MCH_USER_TYPE_YK pwd 突然没了" );
            }
            UserPrefs.writeString( "ykaccount", account, context );
            UserPrefs.writeString( "ykid", userId, context );
            UserPrefs.writeString( "yktoken", token, context );
            // Timestamp in milliseconds since the epoch, taken at the moment of this save.
            UserPrefs.writeLong( "yktime", System.currentTimeMillis(), context );
        }
        else if ( usertype == Constants.USER_TYPE_USER )
        {
            UserInfo userInfo = new UserInfo();
            userInfo.setAccount( account );
            if ( !StringUtils.isNullOrEmptyOrNullString( pwd ) )
            {
                userInfo.setPassword( pwd );
            }
            else
            {
                Logger.error( "LoginModel", "loginOK MCH_USER_TYPE_USER pwd 突然没了" );
            }
            userInfo.setUserType( usertype );
            userInfo.setToken( token );
            // This entry carries the account, password, type and token but no user id; the user id
            // reaches only the session below.
            UserPrefs.addHistory( context, userInfo );
        }
        else if ( usertype == Constants.USER_TYPE_FB )
        {
            UserPrefs.writeString( "fbname", account, context );
            UserPrefs.writeString( "fbtoken", token, context );
            // Unlike the guest and user branches, the password here is written without an empty
            // check.
            UserPrefs.writeString( "fbpwd", pwd, context );
            UserPrefs.writeString( "fbid", userId, context );
            UserPrefs.writeLong( "fbtime", System.currentTimeMillis(), context );
            UserPrefs.writeString( "fbshowaccount", nickName, context );
        }
        else if ( usertype == Constants.USER_TYPE_GP )
        {
            UserPrefs.writeString( "gpname", account, context );
            UserPrefs.writeString( "gpid", userId, context );
            UserPrefs.writeString( "gptoken", token, context );
            UserPrefs.writeString( "gppwd", pwd, context );
            UserPrefs.writeLong( "gptime", System.currentTimeMillis(), context );
            UserPrefs.writeString( "gpshowaccount", nickName, context );
        }

        SessionManager.getInstance().session.setAccount( account );
        SessionManager.getInstance().session.setNickName( nickName );
        SessionManager.getInstance().session.setPassword( pwd );
        SessionManager.getInstance().session.setUserId( userId );
        SessionManager.getInstance().session.setUserRegisterType( usertype );
        SessionManager.getInstance().session.setToken( token );
    }

    public void saveAccountRecord( String openId, String account, String pwd, String token,
                               int userType )
    {
        // OrderRecord fields are reused to hold account data: the order id carries the game id,
        // the product name the account, the server name the password, the status the user type,
        // the extra the openId and the remark the token.
        OrderRecord orderRecord = new OrderRecord();
        orderRecord.setOrderId( GameInfo.getInstance().getGameId() );
        orderRecord.setProductName( account );
        if ( pwd != null )
        {
            orderRecord.setServerName( pwd );
        }

        orderRecord.setTimestamp(System.currentTimeMillis() );
        orderRecord.setStatus( userType );
        if ( openId != null )
        {
            orderRecord.setExtra( openId );
        }

        if ( token != null )
        {
            orderRecord.setRemark(token );
        }

        // The record is built for any type but saved only for USER_TYPE_USER; for other types it
        // is discarded.
        if ( userType == Constants.USER_TYPE_USER )
        {
            AccountStore.getInstance().saveAccount(
                    FentezoApiFactory.getInstance().getCurrentActivity(), orderRecord );
        }
    }

}
