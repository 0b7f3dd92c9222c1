/*
 * Holds the logged-in user's data in one ChannelUserInfo and handles logout. confirmExit ends the
 * session at once when no user id is set or the activity is not one of two named screens; on those
 * two screens it asks for confirmation in a dialog first. Both paths record the logout in
 * AppSettings, reset the session and report through PairCallback. The getters return an empty
 * string when the session is null.
 */
package fentezo.core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import account.ChannelUserInfo;
import app.dialog.DialogUtils;
import app.util.AppSettings;
import app.util.InflaterUtils;
import googlepay.UserInfo.PairCallback;

public class SessionManager
{
    private static SessionManager instance;
    /**
     * Public, and replaced with a new object rather than cleared on logout, so code holding a
     * reference to the old object still sees the old data.
     */
    public ChannelUserInfo session;

    public SessionManager()
    {
        this.session = new ChannelUserInfo();
    }


    public static SessionManager getInstance()
    {
        if ( instance == null )
        {
            instance = new SessionManager();
        }
        return instance;
    }

    public void clearSession()
    {
        this.session.clear();
    }

    public void confirmExit( final Activity activity, final int type, final int code,
                             final PairCallback callback )
    {
        // With no logged-in user there is nothing to end: the callback receives the caller's code
        // and type unchanged, and no settings change.
        if ( TextUtils.isEmpty( getInstance().getSessionUserId() ) )
        {
            if ( callback != null )
            {
                callback.onPair( code, type );
            }
            return;
        }
        String activityName = activity.getClass().getSimpleName();
        // Matched by simple class name, so an activity with any other class name takes the
        // no-dialog path below.
        if ( activityName.equals( "MCFunctionPopActivity" ) || activityName
                .equals( "MCChooseAccountActivity" ) )
        {
            DialogUtils.createConfirmDialog( activity, InflaterUtils.getLocalizedString( activity, "tips" ), InflaterUtils.getLocalizedString( activity, "tips_2_exit" ), activity, InflaterUtils.getLocalizedString( activity, "BTN_OK" ), InflaterUtils.getLocalizedString( activity, "btn_cancel" ), new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // The new session is created even without a callback, but the logout is
                    // recorded in settings only when a callback is given.
                    SessionManager.this.session = new ChannelUserInfo();
                    if ( callback != null )
                    {
                        try
                        {
                            AppSettings.getInstance().setLogout( activity, true );
                            SessionManager.getInstance().clearSession();
                            // Sleeps 100 ms on the thread running the click listener, then
                            // finishes the activity and reports 1 instead of the caller's code.
                            Thread.sleep( 100L );
                            activity.finish();
                            callback.onPair( 1, type );
                        }
                        catch ( InterruptedException e )
                        {
                            e.printStackTrace();
                        }
                    }
                }
            } ).show();
            return;
        }
        // Same steps as the dialog path, but the activity is not finished and the caller's code is
        // passed through.
        this.session = new ChannelUserInfo();
        if ( callback != null )
        {
            try
            {
                AppSettings.getInstance().setLogout( activity, true );
                SessionManager.getInstance().clearSession();
                Thread.sleep( 100L );
                callback.onPair( code, type );
            }
            catch ( InterruptedException e )
            {
                e.printStackTrace();
            }
        }
    }

    public String getSessionAccount()
    {
        if ( this.session == null )
        {
            return "";
        }
        // Null-safe only for the session object itself; the returned account can still be null if
        // it was never set.
        return this.session.getAccount();
    }

    public String getSessionEmail()
    {
        if ( this.session == null )
        {
            return "";
        }
        return this.session.getEMail();
    }

    public String getSessionNickname()
    {
        if ( this.session == null )
        {
            return "";
        }
        return this.session.getNickName();
    }

    public String getSessionUserId()
    {
        if ( this.session == null )
        {
            return "";
        }
        return this.session.getUserId();
    }

    public void setSessionEmail( String email )
    {
        if ( this.session == null )
        {
            return;
        }
        this.session.setEMail( email );
    }


}
