/*
 * Holds the game's identity (id, name, channel and sign key) in one lazily created, process-wide
 * instance. Setters fill it, other classes read it when they build records, and isValid checks the
 * three identifying fields.
 */
package fentezo.core;

import android.text.TextUtils;

import app.util.StringUtils;

public class GameInfo
{
    private static GameInfo instance;
    private String appChannel;
    private String gameId;
    private String gameName;
    /**
     * Changed only through setInitialized; isValid does not read it.
     */
    private boolean initialized = false;
    private String signKey;

    private GameInfo()
    {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static GameInfo getInstance()
    {
        if ( instance == null )
        {
            instance = new GameInfo();
        }
        return instance;
    }

    public String getAppChannel()
    {
        return this.appChannel;
    }

    public String getGameId()
    {
        return this.gameId;
    }

    public String getGameName()
    {
        return this.gameName;
    }

    public boolean isInitialized()
    {
        return this.initialized;
    }

    public String getSignKey()
    {
        return this.signKey;
    }

    /**
     * gameId and gameName must each be non-null, non-empty and not what StringUtils treats as a
     * null string, but appChannel only needs to be non-empty. signKey and the initialized flag are
     * not checked, so a missing sign key still passes.
     */
    public boolean isValid()
    {
        return !StringUtils.isNullOrEmptyOrNullString(this.gameId)
                && !StringUtils.isNullOrEmptyOrNullString(this.gameName)
                && !TextUtils.isEmpty(this.appChannel);
    }

    public void setAppChannel(String value)
    {
        this.appChannel = value;
    }

    public void setGameId(String value)
    {
        this.gameId = value;
    }

    public void setGameName(String value)
    {
        this.gameName = value;
    }

    public void setInitialized(boolean value)
    {
        this.initialized = value;
    }

    public void setSignKey(String value)
    {
        this.signKey = value;
    }

    /**
     * Prints the four string fields in a fixed order; any unset field appears as null.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("FentezoInfoBean{");
        sb.append(", gameId='" + getGameId() + '\'');
        sb.append(", gameName='" + getGameName() + '\'');
        sb.append(", appChannel ='" + getAppChannel() + '\'');
        sb.append(", signKey='" + getSignKey() + '\'');
        sb.append('}');
        return sb.toString();
    }
}
