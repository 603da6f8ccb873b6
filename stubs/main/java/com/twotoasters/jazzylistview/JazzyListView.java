// Stand-in for JazzyListView (not the real library): a plain ListView that keeps its effect.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.twotoasters.jazzylistview.effects.FlyEffect;

public class JazzyListView extends ListView {
    private FlyEffect effect;

    public JazzyListView(Context context) {
        super(context);
    }

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(FlyEffect effect) {
        this.effect = effect;
    }
}
