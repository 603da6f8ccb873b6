// Stand-in for JazzyListView's FlyEffect (not the real library): a marker with no animation.
package com.twotoasters.jazzylistview.effects;

public class FlyEffect {
}
