/*
 * A settings screen that fills its inputs from saved preferences and writes each change back
 * through settings when the user toggles a box or presses a save button. Toggles take effect at
 * once: the location box schedules or cancels the alarm (asking for location permission first on
 * Android 6.0+), the enable switch shows or removes a notification, and other boxes change
 * screen-on and orientation. Numeric fields are checked before they are saved. The delete button
 * asks for confirmation, then posts the account email with Volley and signs out through
 * MapActivity when the server's message matches the success text.
 */
package rus.ti.gde.frgmnts;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gc.materialdesign.views.ButtonRectangle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rus.ti.gde.MapActivity;
import rus.ti.gde.R;
import rus.ti.gde.dialogs.dialogprogress_;
import rus.ti.gde.utils.Alarm;
import rus.ti.gde.utils.EndPoints;
import rus.ti.gde.utils.MyNotificationManager;
import rus.ti.gde.utils.MyVolley;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

/**
 Фрагмент настройки приложения
 */

public class frgmnt_set extends Fragment {

    /**
     * The location checkbox uses this instance to cancel and reschedule the periodic alarm.
     */
    public  Alarm alarm=new Alarm();
    public settings set;
    ButtonRectangle but_interval,but_minrast,but_count;
    EditText et_interval,et_minrast,et_count;
    CheckBox cb_isgg,cb_isKSO,cb_iszvuk,cb_isrot;
    SwitchCompat swv;
    public utils ut;

    /**
     * Calling setHasOptionsMenu makes the framework call onCreateOptionsMenu and
     * onOptionsItemSelected for this fragment; without it the help menu item never appears.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    TextView tv_help;
    /**
     * Context and activity are assigned only in onCreateView, so the listeners and deletacc rely
     * on the view having been created first.
     */
    public android.content.Context ctx;
    public AppCompatActivity act;
    LinearLayout mll;
    /**
     * Toggles the help panel: a visible panel slides down and becomes GONE, and a gone panel
     * slides up and becomes VISIBLE. A panel set to INVISIBLE matches neither branch and stays as
     * it is.
     */
    void showHidemll()
    {
        Animation slideDown = AnimationUtils.loadAnimation(ctx,R.anim.slide_popup_down );
        Animation slideUp = AnimationUtils.loadAnimation(ctx,R.anim.slide_popup_up );
        if (mll.getVisibility()==View.VISIBLE)
        {
            mll.startAnimation(slideDown);
            mll.setVisibility(View.GONE);
        }else  if (mll.getVisibility()==View.GONE)
        {
            mll.startAnimation(slideUp);
            mll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frgmnt_set, container, false);
        ctx=getContext();
        ut = new utils(getActivity());
        set =new settings(ctx);
        act=(AppCompatActivity) getActivity();

        ButtonRectangle butDelete = (ButtonRectangle) v.findViewById(R.id.set_button_del);
        but_interval = (ButtonRectangle) v.findViewById(R.id.set_button_interv);
        but_minrast = (ButtonRectangle) v.findViewById(R.id.set_button_rast);
        but_count = (ButtonRectangle) v.findViewById(R.id.set_button_count);

        et_interval = (EditText) v.findViewById(R.id.set_et_ld_interv);
        et_minrast = (EditText) v.findViewById(R.id.set_et_rast);
        et_count = (EditText) v.findViewById(R.id.set_et_count);

        cb_isgg = (CheckBox) v.findViewById(R.id.set_cb_isgetgps);
        cb_isKSO = (CheckBox) v.findViewById(R.id.set_cb_isKSO);
        cb_isrot = (CheckBox) v.findViewById(R.id.set_cb_isrot);
        swv = (SwitchCompat) v.findViewById(R.id.set_swv_isenabl);
        cb_iszvuk = (CheckBox) v.findViewById(R.id.set_cb_iszvuk);
        // Saved values are loaded before any listener is attached below, so these setChecked calls
        // fire no handler and do not reschedule alarms or show notifications when the screen
        // opens.
        et_interval.setText(String.valueOf(set.getInterval()));
        et_count.setText(String.valueOf(set.getCount()));
        // The minimum distance is stored and shown as a string, unlike interval and count, which
        // are converted from ints.
        et_minrast.setText(set.getMinRast());
        cb_isgg.setChecked(set.getIsGetGps());
        cb_isKSO.setChecked(set.getisKSO());
        cb_isrot.setChecked(set.getisrot());
        swv.setChecked(set.getIsEnable());
        cb_iszvuk.setChecked(set.getisZvuk());

        mll=(LinearLayout) v.findViewById(R.id.popup_ma_help_mll);
        tv_help=(TextView) v.findViewById(R.id.popup_ma_help);


        // The help panel starts hidden, and only the menu help item toggles it.
        mll.setVisibility(View.GONE);

        tv_help.setLinksClickable(true);
        tv_help.setAutoLinkMask(Linkify.WEB_URLS);   // Раскрашиваем  ссылки в вебссылки
        // The auto-link mask is set before setText because linkifying happens when text is set, so
        // the URLs in this HTML help string become tappable.
        tv_help.setText(Html.fromHtml(ctx.getString(R.string.frgmnt_set_help)));

        cb_isgg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved before the permission check, so it stays true even when
                // a permission request is shown instead of scheduling the alarm.
                set.setIsGetGps(isChecked);
                if(isChecked){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // A request is made only when neither fine nor coarse location is granted;
                        // holding either one is enough to schedule the alarm straight away.
                        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        {
                            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        } else {
                            // Cancelling before setting restarts the schedule with the currently
                            // saved interval.
                            alarm.CancelAlarm(ctx);
                            alarm.SetAlarm(ctx, set.getInterval());
                        }
                    } else {
                        // Below Android 6.0 permissions are granted at install, so the alarm is
                        // scheduled without a runtime check.
                        alarm.CancelAlarm(ctx);
                        alarm.SetAlarm(ctx, set.getInterval());
                    }
                }else{
                    alarm.CancelAlarm(ctx);
                }
            }
        });
        swv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                set.setIsEnable(isChecked);
                MyNotificationManager notificationManager= new MyNotificationManager(ctx);
                if(isChecked){
                    Intent intent = new Intent(ctx, MapActivity.class);
                    // NEW_TASK lets the activity start from the notification, and CLEAR_TOP clears
                    // activities above an existing MapActivity in its task instead of stacking
                    // another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationManager.showNotification_enable( ctx.getString(R.string.app_name),ctx.getString(R.string.oLocation),intent);
                }else{
                    // Switching off removes the notification by the same ID that
                    // showNotification_enable uses.
                    notificationManager.NotifCancel(notificationManager.ID_NOTIFICATION_enable);
                }
            }
        });
        cb_isKSO.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                set.setisKSO(isChecked);
                // The value read back from settings is applied to the static MapActivity.LLset
                // view.
                MapActivity.LLset.setKeepScreenOn(set.getisKSO());
            }
        }); cb_isrot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                set.setisrot(isChecked);
                if(isChecked){
                    // UNSPECIFIED lets the system rotate the screen; unchecking locks it to
                    // portrait.
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }else {
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });  cb_iszvuk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                set.setisZvuk(isChecked);
            }
        });
        but_minrast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is rejected; any other text is saved as entered.
                if (et_minrast.getText().toString().length() > 0) {
                    set.setMinRast(et_minrast.getText().toString());
                    ut.custToast(ctx.getString(R.string.oSaveSuc),false);
                } else {
                    et_minrast.setError(ctx.getString(R.string.mFrgmnt_set_nullpol));
                }
            }
        });
        but_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text and any text starting with "0" are rejected, so "050" shows the error
                // (the equals("0") test is already covered by startsWith).
                if (et_count.getText().toString().length() > 0&&!et_count.getText().toString().equals("0")&&!et_count.getText().toString().startsWith("0")) {
                    int i=Integer.valueOf(et_count.getText().toString());
                    // Values above 500 are clamped: "750" becomes 500, and the field is rewritten
                    // so it shows what was saved.
                    if(i>500) {i=500;et_count.setText(String.valueOf(i));}

                    set.setCount(i);
                    ut.custToast(ctx.getString(R.string.oSaveSuc),false);
                } else {
                    et_count.setError(ctx.getString(R.string.mFrgmnt_set_nullpol));
                }
            }
        });
        but_interval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The length test short-circuits, so empty text never reaches Integer.valueOf; "0"
                // fails the > 0 test, and "15" is saved as 15. Only the stored value changes here;
                // the location checkbox handler is where the alarm is scheduled with getInterval.
                if (et_interval.getText().toString().length() > 0&&Integer.valueOf(et_interval.getText().toString())>0) {
                    set.setInterval(Integer.valueOf(et_interval.getText().toString()));
                    ut.custToast(ctx.getString(R.string.oSaveSuc),false);
                } else {
                    et_interval.setError(ctx.getString(R.string.mFrgmnt_set_nullpol));
                }
            }
        });
        butDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored mail means there is no account to delete, so only a toast is
                // shown.
                if(set.getMail().length()>0) {
                    ut.showAlertDaNet(act, ctx.getString(R.string.mAdapter_deltitl),
                            ctx.getString(R.string.mFrgmnt_set_deldata) + " : \"" + set.getmName() +
                                    "(" + set.getMail() + ")\"?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // deletacc only queues the request, so the dialog closes right
                                    // away while the progress dialog stays until a callback runs.
                                    deletacc(set.getMail());
                                    dialog.dismiss();
                                }
                            });
                }else {
                    ut.custToast(ctx.getString(R.string.mFrgmnt_set_delnodata),true);
                }
            }
        });
        return v;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_frgmnt_set, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_frgmnt_set_help:
            {
                // Returning true consumes the help item so it is not passed on.
                showHidemll();
                return true;
            }

            default:
                // Any other item is handed to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    /**
     * Held as a field so both Volley callbacks can dismiss the dialog that deletacc showed.
     */
    private dialogprogress_ progressDialog;


    /**
     * Shows a progress dialog, then queues a POST with the given email to the delete endpoint; the
     * response callback shows the server's message and signs out on success, and the error
     * callback reports failure.
     */
    private void deletacc(final String email) {
        progressDialog=new dialogprogress_(ctx);
        progressDialog.setMessage(ctx.getString(R.string.mAdapter_zdite));
        progressDialog.show();



        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.URL_deleteData, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The progress dialog is dismissed first in the response, parse-error and
                // network-error paths alike, so it never stays open after a reply.
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);

                    ut.custToast(jObj.getString("message"),false);
                    // Success is detected by comparing the server message with a localized string,
                    // so the server text and the app resource must match exactly; any other
                    // message is only shown as a toast.
                    if(jObj.getString("message").equals(ctx.getString(R.string.mFrgmnt_set_delsucc)))
                    {
                        ((MapActivity) act).signOut();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // A response that is not JSON or has no "message" key ends up here and shows a
                    // generic error toast.
                    ut.custToast(ctx.getString(R.string.oError),true);

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                // A network failure or an HTTP error status from Volley shows a settings-specific
                // error toast.
                ut.custToast(ctx.getString(R.string.oErr_set),true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<>();

                // Volley sends the getParams map as the form-encoded POST body, so the server
                // receives a single email field.
                params.put("email", email);
                return params;
            }
        };
        // The request goes on the shared Volley queue, and Volley delivers its callbacks on the
        // main thread, where touching the dialog and toasts is allowed.
        MyVolley.getInstance(ctx).addToRequestQueue(strReq);


    }

}
