/*
 * Shows a small untitled dialog pinned to the bottom-left corner, with a transparent background
 * and no dimming behind it. Callers change its single text line through setMessage.
 */
package rus.ti.gde.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import rus.ti.gde.R;

public class dialogprogress_ extends Dialog {
    Context context;
    public TextView tv;
    public dialogprogress_(Context context) {
        super(context);
        this.context=context;
        // The no-title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dial_progress_);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.getWindow().setGravity(Gravity.LEFT|Gravity.BOTTOM);
        this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Zero keeps the screen behind fully visible; the change takes effect only when the
        // attributes are written back at the end.
        lp.dimAmount = 0f;
        tv =(TextView)this.findViewById(R.id.TV_progr);
        this.getWindow().setAttributes(lp);
    }
    public void setMessage(String m){
        tv.setText(m);

        }


    }
