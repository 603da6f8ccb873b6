/*
 * Builds an about screen that reads the installed version name and puts it into an HTML text with
 * tappable links. Two buttons are wired up: one shares a recommendation text that ends with a
 * store link built from this package's name. The other opens a scrollable dialog that lists
 * library licenses from a string resource. Everything, including the context, is set up again in
 * each onCreateView.
 */
package rus.ti.gde.frgmnts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;

import rus.ti.gde.R;
import rus.ti.gde.utils.utils;

public class frgmnt_ab extends Fragment{
    public Context ctx;
    public utils ut;
    /**
     * Fallback that is displayed whenever the package lookup below fails.
     */
    String version="0.0";

@Override
public View onCreateView(LayoutInflater inflater,ViewGroup container,
                         Bundle savedStateInstance)
    {
        View w=inflater.inflate(R.layout.frgmnt_ab,container,false);
        ButtonRectangle butLicenses=(ButtonRectangle)w.findViewById(R.id.ab_button_po);
        ButtonRectangle butshare=(ButtonRectangle)w.findViewById(R.id.ab_button_share);
        ctx=getContext();
        ut=new utils(ctx);

    try {
        // Looks up this app's own package; on NameNotFoundException only the stack trace is
        // printed and the fallback version remains.
        version=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    // With version "1.2", the result is the label resource, a space, the app name in double
    // quotes, " v. 1.2", and then the HTML tail resource appended directly with no separator.
    String text=ctx.getString(R.string.mFrgmnt_ab_app)+" "+"\""+getString(R.string.app_name)+"\""+" v. "+version+getString(R.string.frgmnt_ab);

   TextView tv=(TextView)w.findViewById(R.id.fr_abid);
        tv.setText(Html.fromHtml(text));
        // Html.fromHtml only creates link spans; this movement method is what makes them respond
        // to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        butshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name is appended to this base to form the app's store details URL in
                // the shared text.
                String storeUrl="https://play.google.com/store/apps/details?id=";
                utils.sharetext((AppCompatActivity)getActivity(),ctx,getString(R.string.app_name),ctx.getString(R.string.mFrgmnt_ab_recom)+" "+getString(R.string.app_name)+"\n"+" "+storeUrl+ctx.getPackageName(),false);
            }
        });

        butLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ScrollView takes a single direct child, so the license text is placed inside a
                // LinearLayout first.
                ScrollView scl=new ScrollView(getContext());
                scl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                LinearLayout llyt=new LinearLayout(getContext());

                llyt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                llyt.setBackgroundColor(Color.TRANSPARENT);
                scl.setBackgroundColor(Color.TRANSPARENT);
                TextView tvLicenses=new TextView(getContext());
                tvLicenses.setBackgroundColor(Color.TRANSPARENT);
                tvLicenses.setLinksClickable(true);
                tvLicenses.setPadding(15,15,15,15);
                // Auto-linking turns plain web addresses in the license text into links, in
                // addition to any anchors parsed from the HTML.
                tvLicenses.setAutoLinkMask(Linkify.WEB_URLS);
                tvLicenses.setText(Html.fromHtml(getContext().getString(R.string.licenses_lib)));
                llyt.addView(tvLicenses);
                scl.addView(llyt);

                // The dialog is given no buttons, so it is closed by back or by touching outside
                // it.
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.lictrtprt))
                        .setView(scl)
                        .show();
            }
        });
return  w;
    }


}
