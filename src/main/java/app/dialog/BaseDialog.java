/*
 * Base DialogFragment for the SDK dialogs. It keeps the Context it was attached to, resolves
 * resources by name through InflaterUtils, applies the MCCustomDialog style with no frame in
 * onCreate, and sizes and centers the window in onStart through applyWindowSize, which
 * AgreementDialog overrides.
 */
package app.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenrevo.paysdk.activity.TransparencyActivity;
import app.sdk.SdkConstants;
import app.util.InflaterUtils;
import app.util.Logger;

public class BaseDialog extends DialogFragment {
    /**
     * Set in onAttach and null before it; getStringResource returns an empty string in that state.
     */
    protected Context context;

    public int getResourceId(String name) {
        return InflaterUtils.getResId(context, "id", name);
    }

    public String getStringResource(String name) {
        if (context != null) {
            return InflaterUtils.getLocalizedString(context, name);
        } else {
            return "";
        }
    }

	/**
	 * Casts the host activity, so any host other than a TransparencyActivity throws
	 * ClassCastException, and a detached fragment yields null.
	 */
	public TransparencyActivity getTransparencyActivity() {
        return (TransparencyActivity)getActivity();
	}

    /**
     * The width is WIDTH_RATIO of the shorter screen side in both orientations. E.g. 1920x1080
     * gives (int)(1080*0.87962963) = 950 px. The height is the dimen base_dlg_height either way,
     * read from the dialog's own context's resources.
     */
    protected void applyWindowSize()
    {
        Window window = getDialog().getWindow();
        WindowManager manager = window.getWindowManager();
        Point screen = new Point();
        manager.getDefaultDisplay().getSize(screen);
        int width = screen.x;
        int height = screen.y;

        if( width >= height )
        {
            window.getAttributes().width = (int)(height * SdkConstants.WIDTH_RATIO);
            Resources resource = context.getResources();
            int dimId = InflaterUtils.getResId(context, "dimen", "base_dlg_height");
            window.getAttributes().height = resource.getDimensionPixelSize(dimId);
        }
        else
        {
            window.getAttributes().width = (int)(width * SdkConstants.WIDTH_RATIO);
            Resources resource = context.getResources();
            int dimId = InflaterUtils.getResId(context, "dimen", "base_dlg_height");
            window.getAttributes().height = resource.getDimensionPixelSize(dimId);
        }
        Logger.warn("BaseDialog",
                    "window size:(" + width + "," + height + ")");
        Logger.warn("BaseDialog",
                    "dialog size:("
                    + window.getAttributes().width
                    + ","
                    + window.getAttributes().height
                    + ")");
        window.setGravity(Gravity.CENTER);
    }

    @Override
	public void onAttach(Context context) {
	    // Stored before anything else so that onCreate's style lookup has a context.
	    this.context = context;
		super.onAttach(context);
	}

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

		// The style is resolved by name at runtime, like every other resource in these dialogs.
		int styleId = InflaterUtils.getResId(context, "style", "MCCustomDialog");

        setStyle(STYLE_NO_FRAME, styleId);
	}

    @Override
    public void onStart(){
        // Sizing runs before super.onStart shows the dialog, so it first appears at its final
        // size.
        applyWindowSize();
        super.onStart();
	}
}
