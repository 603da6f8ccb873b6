/*
 * Shows a list of mDrugi records as rows, and lets the user filter, select and act on them. filter
 * and remove change values, the same list the ArrayAdapter superclass holds, so the row count
 * follows them. arraylist is a snapshot taken at construction and is the source every filter
 * starts from. getView inflates or reuses a row, caches its child views in a ViewHolder and tags
 * each button and the image with the row's record. Shared click listeners read that tag, confirm
 * through a yes/no dialog and post a Volley request. A successful response updates the record's
 * flags and calls notifyDataSetChanged, so getView redraws the row from the new state.
 */
package rus.ti.gde.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gc.materialdesign.views.ButtonFloatSmall;
import com.gc.materialdesign.views.ButtonRectangle;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rus.ti.gde.R;
import rus.ti.gde.dialogs.dialogprogress_;
import rus.ti.gde.utils.EndPoints;
import rus.ti.gde.utils.MyVolley;
import rus.ti.gde.utils.mDrugi;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

/**
 * Lint API-level warnings are suppressed for the whole class, which covers the View.setBackground
 * call at the end of getView.
 */
@SuppressLint("NewApi")
public class MyLVDrugArrayAdapter extends ArrayAdapter<mDrugi> {
    private final Context context;
    /**
     * This is the same list reference passed to super, so clearing or refilling it directly
     * changes what the adapter reports and draws.
     */
    private List<mDrugi> values;

    utils ut;
    private dialogprogress_ progressDialog;
    /**
     * Needed by showAlertDaNet to host the confirmation dialogs; context alone is used for
     * resources, inflation and the request queue.
     */
    AppCompatActivity act;
    int rowlay;
    /**
     * Full copy taken once in the constructor; filter always rebuilds values from it, and nothing
     * else in this class adds to or removes from it.
     */
    private ArrayList<mDrugi> arraylist;
    /**
     * Keys are positions in the current values list and are not remapped when filter or remove
     * changes that list; only selected positions are stored.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Holds the child views of one inflated row and is stored as that row's tag, so a recycled row
     * skips the findViewById lookups.
     */
    static class ViewHolder{
        TextView TV_allowed;
        TextView TV_GR_name;
        TextView TV_issem;
        TextView TV_name;
        ButtonRectangle mbutgetloc;
        ImageView iv;
        ButtonFloatSmall mbut_plus;
        ButtonFloatSmall mbut_minus;
        public ViewHolder(TextView TV_name,TextView TV_allowed,TextView TV_GR_name, TextView TV_issem, ButtonRectangle mbutgetloc, ImageView iv, ButtonFloatSmall mbut_plus, ButtonFloatSmall mbut_minus) {
            this.TV_name = TV_name;
            this.TV_allowed = TV_allowed;
            this.TV_GR_name = TV_GR_name;
            this.TV_issem = TV_issem;
            this.mbutgetloc = mbutgetloc;
            this.iv =iv;
            this.mbut_plus = mbut_plus;
            this.mbut_minus = mbut_minus;
        }
        public TextView getTV_allowed() {
            return TV_allowed;
        }
        public TextView getTV_name() {
            return TV_name;
        }
        public TextView getTV_GR_name() {
            return TV_GR_name;
        }
        public TextView getTV_issem() {
            return TV_issem;
        }
        public ButtonRectangle getmbutgetloc() { return mbutgetloc;        }
        public ImageView getiv() { return iv;        }
        public ButtonFloatSmall getmbut_plus() { return mbut_plus;        }
        public ButtonFloatSmall getmbut_minus() { return mbut_minus;        }
    }
    /**
     * c is the activity used for dialogs, while context serves everything else; the snapshot is
     * filled before any filtering, so it holds every record given at creation.
     */
    public MyLVDrugArrayAdapter(AppCompatActivity c, Context context, int rowLayout, List<mDrugi> drugi) {
        super(context, rowLayout, drugi);
        this.context = context;
        this.values = drugi;
        this.act = c;
        mSelectedItemsIds = new SparseBooleanArray();
        arraylist = new ArrayList<mDrugi>();
        arraylist.addAll(values);
        rowlay = rowLayout;
        ut = new utils(context);
    }

    /**
     * With isbl 0 it does a case-insensitive substring match of charText on getfirstLastName, and
     * an empty text restores everything; with isbl 1 the text is ignored and only records whose
     * getidAction is 2 are kept; any other isbl leaves the list empty. Example: snapshot names
     * "Anna" and "Ivan" with charText "AN" lowers to "an", which both "anna" and "ivan" contain,
     * so both stay.
     */
    public void filter(String charText, int isbl) {
        String lowercharText = charText.toLowerCase(Locale.getDefault());
        // Clearing first is only possible because arraylist is a separate list; if both referred
        // to one list, the records would be lost here.
        values.clear();
        if (isbl==0) {
            if (lowercharText.length() == 0) {
                values.addAll(arraylist);
            }
            else {
                for (mDrugi origvalues : arraylist) {
                    Log.e("origvalues",origvalues.getfirstLastName());
                    if (origvalues.getfirstLastName().toLowerCase(Locale.getDefault()).contains(lowercharText)) {
                        values.add(origvalues);
                    }
                }
            }
        }
        else if (isbl==1){
            for (mDrugi origvalues : arraylist) {
                Log.e("filterisBLId", origvalues.getfirstLastName());
                if (origvalues.getidAction() == 2) {
                    values.add(origvalues);
                }
            }
        }
        // Redraws with the new count; selection keys are left untouched.
        notifyDataSetChanged();
    }
    /**
     * Only the displayed list loses the record; arraylist keeps it, so the next filter call that
     * matches it shows it again.
     */
    @Override
    public void remove(mDrugi object) {
        values.remove(object);
        notifyDataSetChanged();
    }

    public List<mDrugi> getValues() {
        return values;
    }
    /**
     * A missing key reads as false, so the first toggle selects the position and the second
     * deletes its key.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }
    /**
     * A new array replaces the old one instead of clearing it, so a SparseBooleanArray obtained
     * earlier from getSelectedIds keeps its old contents.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }
    /**
     * Storing only true values and deleting on false keeps size() equal to the number of selected
     * rows.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        }
        else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Shows a progress dialog, then posts loginid and drugid to URL_delet_BL; on success it resets
     * the same record object to idAction 0 and isBl false, so the next getView shows it with
     * neither flag.
     */
    private void deletZaprInBL(final mDrugi drug){

        progressDialog = new dialogprogress_(context);
        progressDialog.setMessage(context.getString(R.string.mAdapter_zdite));
        progressDialog.show();

        StringRequest strR = new StringRequest(Request.Method.POST, EndPoints.URL_delet_BL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // The body must be JSON with "message" and "error"; the message is
                            // toasted whether or not error is set, and any parse failure shows the
                            // generic error toast instead.
                            JSONObject jObj = new JSONObject(response);
                            String message = jObj.getString("message");
                            ut.custToast(message, false);
                            if (!jObj.getBoolean("error")) {
                                drug.setidAction(0);
                                drug.setisBl(false);
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {e.printStackTrace();ut.custToast(context.getString(R.string.oError), true);}

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ut.custToast(context.getString(R.string.oErr_set), true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                settings sh = new settings(context);
                params.put("loginid", sh.getMail());
                params.put("drugid", drug.getId());
                return params;
            }
        };
        // The request goes through the shared queue; Volley delivers both callbacks on the main
        // thread, so they may touch views and the adapter directly.
        MyVolley.getInstance(context).addToRequestQueue(strR);
    }
    /**
     * Follows the same flow as deletZaprInBL against URL_send_BL, but a success has two outcomes
     * chosen by the returned message.
     */
    private void sendZaprInBL(final mDrugi drug) {
        progressDialog = new dialogprogress_(context);
        progressDialog.setMessage(context.getString(R.string.mAdapter_zdite));
        progressDialog.show();
    StringRequest strR = new StringRequest(Request.Method.POST, EndPoints.URL_send_BL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String message = jObj.getString("message");
                        ut.custToast(message, false);
                        if (!jObj.getBoolean("error")) {

                            // The server message is compared with a local string resource: when
                            // equal, the record gets isBl true and idAction 0; any other success
                            // sets idAction 1, which getView shows with the mAdapter_zsend text
                            // and an enabled minus button.
                            if (message.equals(context.getString(R.string.mAdapter_dobbs))) {
                                drug.setisBl(true);  drug.setidAction(0);
                            } else drug.setidAction(1);
                            notifyDataSetChanged();
                        }
                    } catch (JSONException e) {e.printStackTrace();ut.custToast(context.getString(R.string.oError), true);}

                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            ut.custToast(context.getString(R.string.oErr_set), true);
        }
    }) {
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            settings sh = new settings(context);
            params.put("loginid", sh.getMail());
            params.put("drugid", drug.getId());
            return params;
        }
    };
    MyVolley.getInstance(context).addToRequestQueue(strR);
}

    /**
     * Posts the login, record id, current formatted time and both names passed through encodeSTR
     * to URL_getCurLoc; the reply is only toasted and no record field changes.
     */
    private void getCurLoc(final mDrugi drug) {
        progressDialog = new dialogprogress_(context);
        progressDialog.setMessage(context.getString(R.string.mAdapter_zdite));
        progressDialog.show();
        StringRequest strR = new StringRequest(Request.Method.POST, EndPoints.URL_getCurLoc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);

                            ut.custToast(jObj.getString("message"), false);
                        } catch (JSONException e) {e.printStackTrace();ut.custToast(context.getString(R.string.oError), true);}

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ut.custToast(context.getString(R.string.oErr_set), true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                settings sh = new settings(context);
                params.put("loginid", sh.getMail());
                params.put("drugid", drug.getId());
                params.put("dat", ut.getcurtimeFormat());
                params.put("username", ut.encodeSTR(new settings(context).getmName()));
                params.put("drugname", ut.encodeSTR(drug.getfirstLastName()));
                return params;
            }
        };
        MyVolley.getInstance(context).addToRequestQueue(strR);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        TextView TV_name,TV_allowed,TV_GR_name, TV_issem;
        ButtonFloatSmall mbut_plus,mbut_minus;
        ButtonRectangle mb_getLoc;
        ImageView image;

        // The record is read from values, so position must be within the current filtered list.
        mDrugi si = values.get(position);
        // Listeners are attached only when a row view is first inflated; because they read the
        // record from the clicked view's tag, a recycled row always acts on the record it was last
        // bound to.
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // Passing parent with attachToRoot false gives correct layout params without adding
            // the row, which the ListView does itself.
            rowView = inflater.inflate(rowlay, parent, false);
            TV_allowed = rowView.findViewById(R.id.drug_TV_allowed);
            TV_name = rowView.findViewById(R.id.drug_TV_name);
            image = rowView.findViewById(R.id.drug_icon);
            TV_GR_name = rowView.findViewById(R.id.drug_TV_GR_name);
            TV_issem = rowView.findViewById(R.id.drug_TV_issem);
            mb_getLoc = rowView.findViewById(R.id.drug_mbut_getloc);
            mbut_plus = rowView.findViewById(R.id.drug_mbut_add);
            mbut_minus = rowView.findViewById(R.id.drug_mbut_remov);

            mb_getLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getCurLoc((mDrugi) view.getTag());
                }
            });
            mbut_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final mDrugi drug = (mDrugi) view.getTag();
                    // The request is sent only from the dialog's positive callback; dismissing the
                    // dialog any other way sends nothing.
                    ut.showAlertDaNet(act,context.getString(R.string.mAdapter_bs)
                           , context.getString(R.string.mAdapter_dobbsv)+": \""+drug.getfirstLastName()+")\"?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendZaprInBL(drug);
                                dialog.dismiss();
                            }
                        });


                }
            });
            mbut_minus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final mDrugi drug = (mDrugi) view.getTag();
                    ut.showAlertDaNet(act,context.getString(R.string.mAdapter_bs)
                            , context.getString(R.string.mAdapter_delbsv)+": \""+drug.getfirstLastName()+")\"?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deletZaprInBL(drug);
                                    dialog.dismiss();
                                }
                            });


                }
            });
            // Shows a dialog with the larger avatar and the name, or a text message when the
            // record has an empty avatar URL.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrugi drug = (mDrugi) view.getTag();

                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setCancelable(true);
                    if (drug.getava().length() >0) {
                        LinearLayout dialogLayout = (LinearLayout) ((LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alertivprod, null);
                        TextView tv = dialogLayout.findViewById(R.id.TV_alertiv);
                        tv.setText(drug.getfirstLastName());
                        dialog.setView(dialogLayout);
                        Picasso.get()
                                .load(drug.getava())
                                .placeholder(R.drawable.noava)
                                .into((ImageView) dialogLayout.findViewById(R.id.alert_prod_icon));
                    } else dialog.setMessage(context.getString(R.string.mAdapter_noava));
                    AlertDialog alertDialog = dialog.create();
                    // requestFeature has to run before the dialog builds its content, which
                    // happens inside show, so this call must stay above show.
                    alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_pd;
                    alertDialog.show();
                    // Sizing is applied after show so that it overrides the default dialog window
                    // size.
                    alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            });
            rowView.setTag(new ViewHolder(TV_name,TV_allowed,TV_GR_name,TV_issem,mb_getLoc,image,mbut_plus,mbut_minus));
        }else{
            // Assumes any convertView came from this adapter and carries a ViewHolder tag;
            // anything else would fail the cast.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            TV_name=viewHolder.getTV_name();
            TV_allowed=viewHolder.getTV_allowed();
            TV_GR_name=viewHolder.getTV_GR_name();
            TV_issem =viewHolder.getTV_issem();
            mb_getLoc =viewHolder.getmbutgetloc();
            mbut_plus =viewHolder.getmbut_plus();
            mbut_minus =viewHolder.getmbut_minus();
            image =viewHolder.getiv();
            rowView = convertView;
        }

            // An exception anywhere in binding is swallowed, so the remaining steps are skipped
            // for that row, but its background is still set and the row is returned.
            try {
                // Tags are refreshed on every bind, which is what lets the listeners created at
                // inflation act on the current record.
                mbut_plus.setTag(si);
                mbut_minus.setTag(si);
                mb_getLoc.setTag(si);
                image.setTag(si);

                // The name is shown as an HTML link built from getId, and LinkMovementMethod makes
                // that link respond to taps.
                TV_name.setText(Html.fromHtml("<a href='https://vk.com/id" + si.getId() + "'>"+ si.getfirstLastName() + "</a>"));
                TV_name.setMovementMethod(LinkMovementMethod.getInstance());
                TV_GR_name.setText(si.getcity());
                // Only dates longer than two characters are formatted; shorter ones show the
                // hidden-date text instead.
                if (si.getbDate().length()>2) {
                    // pad day and month to two digits, year is optional
                    String day="", year="", month="";
                    // Example: "5.3" gives "05.03" and "5.3.1990" gives "05.03.1990"; one part or
                    // more than three leaves day and month empty, so the result is ".".
                    String[] from = si.getbDate().split("[.]");
                    if (from.length==2) {
                        day = from[0];
                        month = from[1];
                        if (day.length() == 1) day = "0" + day;
                        if (month.length() == 1) month = "0" + month;
                    } else  if (from.length==3){
                        day = from[0];
                        month = from[1];
                        year = from[2];
                        if (day.length() == 1) day = "0" + day;
                        if (month.length() == 1) month = "0" + month;
                    }
                    TV_allowed.setText(day+"."+month+((year.length()>0)?("."+year):("")));
                } else TV_allowed.setText(context.getString(R.string.mAdapter_drhide));
                // The first pass sets visibility and enablement from isSem and isBl. Every branch
                // sets both buttons' visibility because recycled rows keep the states of the
                // record they showed before.
                String is ="";
                if (si.getisSem()){
                    is = context.getString(R.string.mAdapter_rodstv);
                    mbut_plus.setVisibility(View.GONE);
                    mbut_minus.setVisibility(View.GONE);

                } else if (!si.getisSem() && si.getisBl()){
                    is = context.getString(R.string.mAdapter_inbs);
                    mbut_plus.setEnabled(false);
                    mbut_minus.setEnabled(true);
                    mbut_plus.setVisibility(View.VISIBLE);
                    mbut_minus.setVisibility(View.VISIBLE);
                } else {
                    mbut_plus.setEnabled(false);
                    mbut_minus.setEnabled(false);
                    mbut_plus.setVisibility(View.VISIBLE);
                    mbut_minus.setVisibility(View.VISIBLE);
                }

                // The second pass adjusts enablement from idAction. Example: isBl true with
                // idAction 0 keeps minus enabled from the first pass, and idAction 2 enables both
                // buttons even on a row whose buttons are hidden.
                String bs ="";
                if (si.getidAction() ==1) {
                    bs = context.getString(R.string.mAdapter_zsend);
                    mbut_minus.setEnabled(true);
                } else
                if (si.getidAction() ==2) {
                    bs = context.getString(R.string.mAdapter_zget);
                    mbut_minus.setEnabled(true);
                    mbut_plus.setEnabled(true);
                } else {
                    // Only a record with neither flag set and no action enables plus alone, which
                    // lets the user send the first request.
                    if (!si.getisSem() && !si.getisBl()){
                        mbut_minus.setEnabled(false);
                        mbut_plus.setEnabled(true);
                    }
                }
                // The status line joins the flag text and the action text, so either part can be
                // empty.
                TV_issem.setText(is +bs);

                // With an empty avatar URL the image is hidden; otherwise Picasso loads into it
                // with a placeholder, and a new load replaces any earlier pending request for the
                // same ImageView.
                if (si.getava().length() >0) {
                    Picasso.get()
                            .load(si.getava())
                            .placeholder(R.drawable.noava)
                            .into(image);
                    image.setVisibility(View.VISIBLE);
                } else image.setVisibility(View.GONE);

            } catch (Exception e) {}
            // The highlight is chosen from the selection array on every bind, so a recycled row
            // never keeps the previous position's background.
            rowView.setBackground((mSelectedItemsIds.get(position)) ? context.getResources().getDrawable(R.drawable.gradbut) :
                    context.getResources().getDrawable(R.drawable.nulldr));

        return rowView;
    }
}
