package app.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Adds the clear and show-password controls to an input field. The clear frame is shown while
 * the field holds text and empties it when tapped. The eye frame switches the field between
 * hidden and plain text and shows mch_eye_close or mch_eye_open in the eye icon to match. Either
 * frame may be null, and then that control is left out.
 */
public class PasswordFieldBinder {

    /**
     * True while the text is shown in plain form; the field starts hidden.
     */
    private boolean visible = false;

    public void bind(final Context context, final EditText editText, final RelativeLayout clearFrame,
                     RelativeLayout eyeFrame, final ImageView eyeIcon) {
        if (clearFrame != null) {
            clearFrame.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    clearFrame.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }
            });
            clearFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });
        }

        if (eyeFrame != null) {
            eyeIcon.setImageResource(InflaterUtils.getDrawableRes(context, "mch_eye_close"));
            eyeFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visible = !visible;
                    if (visible) {
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        eyeIcon.setImageResource(InflaterUtils.getDrawableRes(context, "mch_eye_open"));
                    } else {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        eyeIcon.setImageResource(InflaterUtils.getDrawableRes(context, "mch_eye_close"));
                    }
                    // Changing the transformation moves the cursor to the start; keep it at the end.
                    editText.setSelection(editText.length());
                }
            });
        }
    }
}
