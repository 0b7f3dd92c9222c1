/*
 * Holds one saved account (account, password, token, type and user id) and converts it to and from
 * a JSON object keyed token, account, usertype, userId and pwd. LoginManager passes instances to
 * UserPrefs.addHistory.
 */
package fentezo.core;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo
{
    private String account;
    private String password;
    private String token;
    private int userType;
    private String userId;

    /**
     * Defaults are set first, so {"account":"a"} gives account "a", type 0 and empty token, user
     * id and password. A key holding the wrong type stops parsing at that key because the
     * exception is swallowed: fields read earlier keep their values and the rest keep the
     * defaults.
     */
    public static UserInfo fromJson( JSONObject jsonObject )
    {
        UserInfo userInfo = new UserInfo();
        userInfo.setToken( "" );
        userInfo.setAccount( "" );
        userInfo.setUserType( 0 );
        userInfo.setUserId( "" );
        userInfo.setPassword( "" );

        try {
            if ( jsonObject.has( "token" ))
            {
                userInfo.setToken( jsonObject.getString( "token" ));
            }
            if ( jsonObject.has( "account"            ))
            {
                userInfo.setAccount( jsonObject.getString( "account" ));
            }
            if ( jsonObject.has( "usertype" ))
            {
                userInfo.setUserType( jsonObject.getInt( "usertype" ));
            }
            if ( jsonObject.has( "userId" ))
            {
                userInfo.setUserId( jsonObject.getString( "userId" ));
            }
            if ( jsonObject.has( "pwd" ))
            {
                userInfo.setPassword( jsonObject.getString( "pwd" ));
            }
        } catch (JSONException e)
        {

        }


        return userInfo;
    }

    public String getAccount()
    {
        return this.account;
    }


    public String getPassword()
    {
        return this.password;
    }

    public String getToken()
    {
        return this.token;
    }

    public String getUserId()
    {
        return this.userId;
    }

    public int getUserType()
    {
        return this.userType;
    }

    /**
     * A null string field is left out, because JSONObject.put with a null value removes the key;
     * userType is always written.
     */
    public JSONObject toJson()
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put( "token", getToken() );
            jsonObject.put( "account", getAccount() );
            jsonObject.put( "usertype", getUserType() );
            jsonObject.put( "userId", getUserId() );
            jsonObject.put( "pwd", getPassword() );
        }
        catch ( JSONException e )
        {
        }
        return jsonObject;
    }

    public void setAccount( String arg )
    {
        this.account = arg;
    }

    public void setPassword( String arg )
    {
        this.password = arg;
    }

    public void setToken( String arg )
    {
        this.token = arg;
    }

    public void setUserId( String arg )
    {
        this.userId = arg;
    }

    public void setUserType( int arg )
    {
        this.userType = arg;
    }


}
