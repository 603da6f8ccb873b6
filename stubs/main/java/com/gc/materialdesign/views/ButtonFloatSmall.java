// Stand-in for MaterialDesign's ButtonFloatSmall (not the real library): a plain Button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFloatSmall extends Button {
    public ButtonFloatSmall(Context context) {
        super(context);
    }

    public ButtonFloatSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
