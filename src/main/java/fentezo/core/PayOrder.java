/*
 * Carries one purchase's fields to PayRecordManager.recordPayment, which stamps times, session and
 * game data on the order and turns it into JSON. The constructor resets every field, then calls
 * loadDefaults to pull the user id, device info, emulator flag and locale from other singletons.
 * Those singletons must therefore be usable whenever an order is created. Setting a product id
 * looks up a RecordOption registered in PayRecordManager and copies its value into sessionId,
 * which recordPayment sends as "currency".
 */
package fentezo.core;

import java.util.Locale;

import googlepay.MCUtilsFactory;
import googlepay.PaymentInfo;
import handler.ActivityResultHandler;

public class PayOrder
{
    private String account;
    private long accountTime;
    private String appChannel;

    private String bundleVersion;
    private String channel;
    /**
     * This field and the other public ones (createTime, language, payTime and sessionId) can be
     * written directly, bypassing their setters; recordPayment reads them through the getters.
     */
    public String country;
    public long createTime;
    private String gameId;
    private String gameName;
    private String gameOrderId;
    private String itunesReceipt;
    public String language;
    private String msg;
    private String openid;

    private String orderId;
    private String packageName;
    public long payTime;

    /**
     * Zero means unset: recordPayment sends pay_type only when it is above zero, and
     * copyFromUserInfo sets it to 1.
     */
    private int payType;
    private int platform;
    /**
     * Zero is treated as absent, because recordPayment omits "price" unless the value is positive.
     */
    private int price;
    private String productId;
    private int sandbox;
    private String sdkOrderId;
    private String serverId;
    public String sessionId;
    /**
     * Stored as an int, but getState returns it widened to long. recordPayment sends "state" only
     * when it is positive.
     */
    private int state;
    private String token;
    private String userId;

    public PayOrder()
    {
        this.accountTime = 0L;

        this.state = 0;
        this.token = null;
        this.account = null;
        this.openid = null;
        this.channel = null;




        this.bundleVersion = null;
        this.gameId = null;
        this.gameName = null;
        this.packageName = null;
        this.appChannel = null;
        this.platform = 1;
        this.msg = null;
        this.payType = 0;
        this.productId = null;
        this.sdkOrderId = null;
        this.itunesReceipt = null;
        this.orderId = null;
        this.gameOrderId = null;
        this.price = 0;
        this.createTime = 0L;
        this.payTime = 0L;
        // These start as empty strings, not null, so recordPayment's null checks still send
        // currency, language and country when no value was set.
        this.sessionId = "";
        this.language = "";
        this.country = "";
        this.sandbox = 0;
        this.userId = null;

        this.serverId = null;
        // Runs last so the defaults replace the nulls assigned above; for example, sandbox becomes
        // 1 when an emulator is detected.
        loadDefaults();
    }

    public void setSessionId( String value)
    {
        this.sessionId = value;
    }


    public void setSandbox( int value)
    {
        this.sandbox = value;
    }


    public void setGameName( String value)
    {
        this.gameName = value;
    }


    public void setServerId( String value)
    {
        this.serverId = value;
    }

    public void setGameOrderId( String value)
    {
        this.gameOrderId = value;
    }


    public void setLanguage( String value)
    {
        this.language = value;
    }

    public void setMsg( String value)
    {
        this.msg = value;
    }

    public void setOpenid( String value)
    {
        this.openid = value;
    }


    public void setOrderId( String value)
    {
        this.orderId = value;
    }


    public void setPayTime( long value)
    {
        this.payTime = value;
    }

    public void setPayType( int value)
    {
        this.payType = value;
    }


    public void setPlatform( int value)
    {
        this.platform = value;
    }

    public void setPrice( int value)
    {
        this.price = value;
    }

    /**
     * The listener lookup runs at the moment of this call, so a RecordOption added later for the
     * same product is not applied. With no match, sessionId keeps its current value.
     */
    public void setProductId( String value)
    {
        this.productId = value;

        PayRecordManager.RecordOption ro = PayRecordManager.getInstance().getListener( value );
        if ( ro != null )
        {
            setSessionId( ro.getValue() );
        }
    }


    public void setSdkOrderId( String value)
    {
        this.sdkOrderId = value;
    }

    public void setState( int value )
    {
        this.state = value;
    }


    public void setToken( String value)
    {
        this.token = value;
    }


    public void setBundleVersion( String value)
    {
        this.bundleVersion = value;
    }


    public void setGameId( String value)
    {
        this.gameId = value;
    }


    public void setChannel( String value)
    {
        this.channel = value;
    }


    public void setPackageName( String value)
    {
        this.packageName = value;
    }


    /**
     * Copies only the non-null strings, so existing values survive a null. The price is copied
     * unconditionally, including zero, and payType is forced to 1.
     */
    public void copyFromUserInfo( PaymentInfo info )
    {
        if ( info.getProductId() != null )
        {
            setProductId( info.getProductId() );
        }
        if ( info.getSdkOrderId() != null )
        {
            setSdkOrderId( info.getSdkOrderId() );
        }
        if ( info.getGameOrderId() != null )
        {
            setGameOrderId( info.getGameOrderId() );
        }
        setPrice( info.getPrice() );

        setPayType( 1 );
    }

    /**
     * Public, so it can be called again to refresh the order; each call overwrites userId,
     * serverId, sandbox, language and country.
     */
    public void loadDefaults()
    {
        setUserId( ActivityResultHandler.getInstance().getUserId() );
        // serverId receives the device info string returned by MCUtilsFactory.
        setServerId( MCUtilsFactory.getInstance().getDeviceInfo() );
        if ( MCUtilsFactory.getInstance().checkEmulator() )
        {
            setSandbox( 1 );
        }
        else
        {
            setSandbox( 0 );
        }
        // Example: a default locale of en_US gives language "en" and country "US".
        Locale currentLocale = Locale.getDefault();
        setLanguage( currentLocale.getLanguage() );
        setCountry( currentLocale.getCountry() );
    }

    public String getAccount()
    {
        return this.account;
    }

    public long getAccountTime()
    {
        return this.accountTime;
    }

    public String getCountry()
    {
        return this.country;
    }

    public long getCreateTime()
    {
        return this.createTime;
    }

    public String getSessionId()
    {
        return this.sessionId;
    }


    public String getGameOrderId()
    {
        return this.gameOrderId;
    }

    public String getItunesReceipt()
    {
        return this.itunesReceipt;
    }

    public String getLanguage()
    {
        return this.language;
    }

    public String getMsg()
    {
        return this.msg;
    }

    public String getOpenid()
    {
        return this.openid;
    }

    public String getOrderId()
    {
        return this.orderId;
    }

    public long getPayTime()
    {
        return this.payTime;
    }

    public int getPayType()
    {
        return this.payType;
    }


    public int getPrice()
    {
        return this.price;
    }

    public String getProductId()
    {
        return this.productId;
    }


    public String getSdkOrderId()
    {
        return this.sdkOrderId;
    }

    public long getState()
    {
        return this.state;
    }

    public String getToken()
    {
        return this.token;
    }

    public String getBundleVersion()
    {
        return this.bundleVersion;
    }


    public void setAccount( String value)
    {
        this.account = value;
    }

    public void setAccountTime( long value)
    {
        this.accountTime = value;
    }

    public void setUserId( String value)
    {
        this.userId = value;
    }

    public void setAppChannel( String value)
    {
        this.appChannel = value;
    }

    public void setCountry( String value)
    {
        this.country = value;
    }

    public void setCreateTime( long value)
    {
        this.createTime = value;
    }
}
