/*
 * Shows a help screen whose content is a single HTML string resource rendered into one text view
 * with tappable links.
 */
package rus.ti.gde.frgmnts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rus.ti.gde.R;

public class frgmnt_help extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                             Bundle savedStateInstance){
        View w=inflater.inflate(R.layout.frgmnt_help,container,false);
        TextView tv=(TextView)w.findViewById(R.id.frgmnt_tv_help);
        tv.setText(Html.fromHtml(getContext().getString(R.string.frgmnt_help)));
        // Without this movement method the parsed HTML anchors would be displayed but would not
        // react to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    return w;}

}
