/*
 * Shows location points on a Google map and lets the user load more of them through background
 * query tasks. The points come either from fragment arguments (a history list or a single point)
 * or from a query picked in a slide-up panel of radio buttons and start/end date fields. Query
 * results become mLatLongParc entries in the static tlist. data2Map turns tlist into numbered or
 * avatar markers joined by one polyline, and keeps the markers in mMarks for the previous/next
 * menu items. The menu also toggles the panel and the line and writes tlist to a
 * semicolon-separated file. data2Map draws on mMap, which onMapReady sets, and the ids of the last
 * result are saved on pause and reloaded as query 8 on the next plain start.
 */
package rus.ti.gde.frgmnts;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.gc.materialdesign.views.ButtonFloatSmall;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.MaskTransformation;

import rus.ti.gde.R;
import rus.ti.gde.dialogs.dialogprogress_;
import rus.ti.gde.task.task_getalldata;
import rus.ti.gde.task.task_getvkid;
import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.PicassoMarker;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.mDrugi;
import rus.ti.gde.utils.mLatLongParc;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

/**
 * getMapAsync in onCreateView registers this fragment, so onMapReady runs once the child
 * SupportMapFragment has a map.
 */
public class frgmnt_razr extends Fragment implements OnMapReadyCallback {

    LinearLayout mll;
    /**
     * Both fields hold text in the form dd.MM.yyyy HH:mm; ut.checkDateTimeFormat checks them
     * before a query, and ":00" is appended for seconds when they are sent.
     */
    public EditText et_strt, et_nd;

    public GoogleMap mMap;
    /**
     * line is the polyline on the map, and options (below) is the data it was built from, kept so
     * a hidden line can be drawn again.
     */
    public Polyline line;

    public Context ctx;
    public AppCompatActivity act;

    private String mapsApiKey;
    public utils ut;
    private int width;
    public dialogprogress_ progressDialog;
    public settings set;

    public task_getalldata tgamd;
    public task_getvkid tgVKid;

    /**
     * acid is "0" by default and becomes the history argument or the last query number as text;
     * data2Map uses it to choose between numbered pins and avatar markers, and saveFile uses it to
     * decide whether to fill the avatar column.
     */
    public String acid = "0", ava = "";
    /**
     * JSON text from the arguments; its loginTo value becomes the id of every shown point, and the
     * fromSet path reads a whole single point from it.
     */
    public String jsnStringData = "";

    public boolean isLineHidden = false;
    /**
     * Markers are added in tlist order, so an index here matches the same index in tlist and is
     * what curMark walks through.
     */
    public List<Marker> mMarks;
    public PolylineOptions options;
    public List<mDrugi> tlistD;

    public mData mdat = null;
    String fromSet = "";
    public DBHandler dbh;

    /**
     * When true, onMapReady draws the points passed in the arguments and skips reloading the saved
     * ids.
     */
    boolean isFromHist = false;
    /**
     * Comma-separated ids of the rows last shown by showData; onPause and onDestroy store it with
     * set.setMarkIds.
     */
    String resId = "";
    public PicassoMarker marker;
    public List<PicassoMarker> targets = new ArrayList<PicassoMarker>();
    /**
     * Prefix of the saved file name; it stays empty until the panel is opened or a radio button
     * changes, so the name may then start with the time alone.
     */
    private String fn_title="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        // Prepares the Maps classes such as BitmapDescriptorFactory and CameraUpdateFactory, which
        // data2Map and onMapReady use.
        MapsInitializer.initialize(getContext());
        settings se=new settings(getContext());
        Log.e("resIdSET", se.getMarkIds());
        try {
            // Each argument falls back to an empty string or an empty list when the bundle or its
            // key is missing, and any exception in this block is swallowed.
            Bundle args = getArguments();

            jsnStringData = (args != null && args.containsKey("jsnStringData")) ? args.getString("jsnStringData", "") : "";
            ava = (args != null && args.containsKey("ava")) ? args.getString("ava", "") : "";

            fromSet = (args != null && args.containsKey("fromSet")) ? args.getString("fromSet", "") : "";
            List<mLatLongParc> tl = (args != null && args.containsKey("myparselocation")) ? args.<mLatLongParc>getParcelableArrayList("myparselocation") : new ArrayList<mLatLongParc>();
            String fromHist = (args != null && args.containsKey("fromHist")) ? args.getString("fromHist", "") : "";
            resId = (args != null && args.containsKey("resId")) ? args.getString("resId", "") : "";
            // Points passed as myparselocation are appended to the static tlist; they are drawn by
            // data2Map when onMapReady finds isFromHist set.
            if (tl.size() > 0) tlist.addAll(tl);
            Log.e("acidsresid", resId);
            // A non-empty history value also becomes acid, which decides the marker style in
            // data2Map.
            if (fromHist.length() > 0) {
                acid = fromHist;
                isFromHist = true;
            }

            if (jsnStringData.length() > 0) acid = ut.parseJsonData(jsnStringData, "acid");

        } catch (Exception e) {
        }
    }

    /**
     * Static, so the list is shared by every instance of this fragment and outlives it. onPause
     * of a removed fragment, onDestroy and showData clear it before reuse.
     */
    public static List<mLatLongParc> tlist = new ArrayList<mLatLongParc>();
    /**
     * Current query number picked by the radio buttons (2, 7, 3 or 4); it is static, so it is
     * shared by every instance and survives recreation of the view.
     */
    public static int queryID = 2;
    RadioGroup radioGroup;

    /**
     * Toggles the query panel with a slide animation; opening it always resets the selection to
     * the first radio button and query 2.
     */
    void showHidemll() {
        Animation slideDown = AnimationUtils.loadAnimation(ctx, R.anim.slide_popup_down);
        Animation slideUp = AnimationUtils.loadAnimation(ctx, R.anim.slide_popup_up);

        if (mll.getVisibility() == View.VISIBLE) {
            mll.startAnimation(slideDown);
            mll.setVisibility(View.GONE);
        } else if (mll.getVisibility() == View.GONE) {
            // These values repeat what the radio listener would set, because check() only fires
            // the listener when the selection actually changes.
            queryID = 2;
            fn_title = "mylocation_";
            radioGroup.check(R.id.dial_frgmnt_date_rb_my);
            mll.startAnimation(slideUp);
            mll.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Starts a data query and records the query number in acid, which data2Map reads when the
     * result is drawn.
     */
    void setdate(String name,int q,String dtstrt, String dtend){
        // Query 2 always sends the account mail from settings as the name, whatever name the
        // caller passed.
        if (q==2)name = set.getMail();
        rfrshMydata( q,name,dtstrt,dtend);
        acid=String.valueOf(q);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frgmnt_razr, container, false);
        Log.e(this.getClass().getName(), jsnStringData);

            ctx = getContext();
            ut = new utils(ctx);

            dbh = new DBHandler(ctx);

            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            // The dialog only offers to open the location settings; the view is built and loading
            // continues whether or not the user goes there.
            if (!ut.isLocationEnabled(lm)) {
                new AlertDialog.Builder(ctx).setTitle(R.string.app_name)
                        .setMessage(ctx.getString(R.string.open_loc_set_titl))
                        .setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .setNegativeButton(R.string.oCancel, null)
                        .show();
            }

            set = new settings(ctx);

            act = (AppCompatActivity) getActivity();
            mll = (LinearLayout) v.findViewById(R.id.dial_frgmnt_date_mll);
            et_strt = (EditText) v.findViewById(R.id.dial_et_frgmnt_date_strt);
            et_nd = (EditText) v.findViewById(R.id.dial_et_frgmnt_date_end);
            ButtonFloatSmall strtButton = (ButtonFloatSmall) v.findViewById(R.id.frgmnt_date_strt_but);
            ButtonFloatSmall endButton = (ButtonFloatSmall) v.findViewById(R.id.frgmnt_date_end_but);
            ButtonRectangle okButton = (ButtonRectangle) v.findViewById(R.id.frgmnt_date_ib_ok);
            radioGroup = (RadioGroup) v.findViewById(R.id.dial_frgmnt_date_rg);
            // The panel starts hidden and is opened from the menu through showHidemll.
            mll.setVisibility(View.GONE);
            final LinearLayout llsetdate = (LinearLayout) v.findViewById(R.id.dial_frgmnt_date_ll_setdate);
            radioGroup.check(R.id.dial_frgmnt_date_rb_my);
            // Queries 2 and 7 need a date range, so their date row is shown; queries 3 and 4 hide
            // it and are sent with empty dates.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // checkedId is -1 when the selection is cleared, which falls back to query 2.
                    if (checkedId != -1) {
                        switch (checkedId) {
                            case R.id.dial_frgmnt_date_rb_my:
                                queryID = 2;
                                llsetdate.setVisibility(View.VISIBLE);
                                fn_title="mylocation_";
                                break;

                            case R.id.dial_frgmnt_date_rb_kontakt:
                                queryID = 7;
                                llsetdate.setVisibility(View.VISIBLE);
                                fn_title="kontakt_";
                                break;

                            case R.id.dial_frgmnt_date_rb_semya:
                                queryID = 3;
                                llsetdate.setVisibility(View.GONE);
                                fn_title="rodstvenniki_";
                                break;

                            case R.id.dial_frgmnt_date_rb_bels:
                                queryID = 4;
                                llsetdate.setVisibility(View.GONE);
                                fn_title="belspisok_";
                                break;

                            default:
                                queryID = 2;
                                break;
                        }

                    } else {queryID = 2;fn_title="mylocation_";}
                }
            });

            // The default range runs from seven days back to now, written into the two fields in
            // the same dd.MM.yyyy HH:mm form the pickers produce.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_YEAR, -7);
            String yearstrt = String.valueOf(c.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so 1 is added; index 2 becomes "03" after padding.
            String monthstrt = String.valueOf((c.get(Calendar.MONTH))+1);
            String daystrt  = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            String hourstrt  = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
            String minutestrt  = String.valueOf(c.get(Calendar.MINUTE));

            // Single digits get a leading zero, so day 5 becomes "05", which keeps the text in the
            // fixed-width form the format check expects.
            daystrt=daystrt.length()==1?"0"+daystrt:daystrt;
            monthstrt=monthstrt.length()==1?"0"+monthstrt:monthstrt;
            hourstrt=hourstrt.length()==1?"0"+hourstrt:hourstrt;
            minutestrt=minutestrt.length()==1?"0"+minutestrt:minutestrt;
            et_strt.setText(daystrt+"."+monthstrt+"."+yearstrt+" "+hourstrt+":"+minutestrt);
            Calendar cnd = Calendar.getInstance();

            String year = String.valueOf(cnd.get(Calendar.YEAR));
            String month = String.valueOf((cnd.get(Calendar.MONTH))+1);
            String day  = String.valueOf(cnd.get(Calendar.DAY_OF_MONTH));
            String hour  = String.valueOf(cnd.get(Calendar.HOUR_OF_DAY));
            String minute  = String.valueOf(cnd.get(Calendar.MINUTE));

            day=day.length()==1?"0"+day:day;
            month=month.length()==1?"0"+month:month;
            hour=hour.length()==1?"0"+hour:hour;
            minute=minute.length()==1?"0"+minute:minute;
            et_nd.setText(day+"."+month+"."+year+" "+hour+":"+minute);

            // Each button opens the date picker, which then chains into the time picker; the
            // argument selects the target field, 0 for start and 1 for end.
            strtButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker(0);
                }
            });
            endButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker(1);
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

// мои данные
                    if (queryID == 2) {
                        if (ut.checkDateTimeFormat(et_strt.getText().toString()) && ut.checkDateTimeFormat(et_nd.getText().toString())){
                            setdate("",queryID,et_strt.getText().toString()+":00",et_nd.getText().toString()+":00");
                        return;}
                    }
// Родственники
                    if (queryID == 3) {
                            // Queries 3 and 4 ignore the date fields, so they run even when the
                            // dates are invalid.
                            setdate("",queryID,"","");
                        return;
                    }
//Белый список
                    if (queryID == 4) {
                        setdate("",queryID,"","");
                        return;
                    }
// Контакт
                    if (queryID == 7) {
                        if (ut.checkDateTimeFormat(et_strt.getText().toString()) && ut.checkDateTimeFormat(et_nd.getText().toString())) {
                            // Query 7 does not start the data query here; it first loads a name
                            // list, and the user's choice in showAlertList calls setdate.
                            getVKnameID();
                            return;
                        }
                    }
                    // Reached only when query 2 or 7 has a field that failed the check; each
                    // failing field gets its own error message.
                    if (!ut.checkDateTimeFormat(et_strt.getText().toString())) {
                        et_strt.setError(ctx.getString(R.string.mFrgmnt_razr_noform));
                    }
                    if (!ut.checkDateTimeFormat(et_nd.getText().toString())) {
                        et_nd.setError(ctx.getString(R.string.mFrgmnt_razr_noform));
                    }
                }
            });

        mapsApiKey= "YOUR_MAPS_API_KEY";
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously through onMapReady, so mMap is still null when this
        // method returns.
        mapFragment.getMapAsync(this);

        // tlistD is only created for a non-history start; when isFromHist is set it stays null.
        if (!isFromHist) tlistD = new ArrayList<mDrugi>();
            // A new view starts with no markers and no line; these are rebuilt by data2Map.
            mMarks = new ArrayList<Marker>();
            options = null;
            line = null;
        return v;
    }

    int mYear,mMonth,mDay, mHour, mMinute;

    /**
     * Opens a date dialog set to today; pressing ok stores the date part in res and then opens the
     * time dialog for the same field, so cancelling here leaves the field unchanged.
     */
    public  void datePicker(final int viewid){
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePicker dp = new DatePicker(act);
        dp.init(year, month, day, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        // The picker is placed in the dialog's title area as a custom view.
        builder.setCustomTitle(dp);

        builder.setPositiveButton(
                "ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        String d = String.valueOf(dp.getDayOfMonth());
                        String m = String.valueOf(dp.getMonth() + 1);
                        d=d.length()==1?"0"+d:d;
                        m=m.length()==1?"0"+m:m;
                        // res keeps only the date here; timePicker appends the time before writing
                        // the field.
                        res = d + "." + m+ "." + dp.getYear();
                        timePicker(viewid);
                    }
                });
        builder.show();
    }

    /**
     * Text shared by datePicker and timePicker: the date dialog writes it and the time dialog
     * completes it, so the time dialog must follow a date choice.
     */
    public String res = "";

    /**
     * Shows a single-choice list of the values and passes the key at the chosen position to
     * setdate; getVKnameID calls it only with a non-empty map, which the strs[0] and keys[0] logs
     * need.
     */
    void showAlertList(final Map<String, String> st) {
        Log.e("showAlertList", st.keySet().toString());
        // keySet and values are views over the same map and iterate in the same order, so index
        // which picks matching key and value.
        final String[] keys = st.keySet().toArray(new String[st.size()]);
        final String[] strs = st.values().toArray(new String[st.size()]);
        Log.e("showAlertListstrsValues", strs[0]);
        Log.e("showAlertListstrs", keys[0]);
        AlertDialog.Builder b = new AlertDialog.Builder(act);
        b.setTitle("Выберите");
        b.setCancelable(true);
        // -1 means no item is preselected.
        b.setSingleChoiceItems(strs, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen key becomes the query name, sent with the current range plus ":00"
                // seconds; the dates were already checked on the ok button.
                setdate(keys[which],queryID,et_strt.getText().toString()+":00",et_nd.getText().toString()+":00");
                dialog.dismiss();
            }
        });
        AlertDialog ad = b.create();
        // Applies the dialog_animation_pd window animation to this dialog.
        ad.getWindow().getAttributes().windowAnimations= R.style.dialog_animation_pd;
        ad.show();
    }

    /**
     * Loads the selectable names for query 7 in a task; a non-empty result opens showAlertList,
     * and an empty one only shows the oNd toast.
     */
    void getVKnameID(){
        // Cancels a still-running earlier lookup; on the first call tgVKid is null and the
        // exception is ignored.
        try{tgVKid.cancel(true);}catch (Exception e){}
        tgVKid=new task_getvkid(new DBHandler(ctx), new WeakReference<Context>(ctx), new task_getvkid.getvkidListener() {
            @Override
            public void onFinished(Map<String, String> result) {
                if (result.size()>0){
                    showAlertList(result);
                } else
                    ut.custToast(ctx.getString(R.string.oNd), true);
            }
        });
        tgVKid.execute();
    }
    /**
     * Opens a 24-hour time dialog set to the current time and, on ok, completes res and writes it
     * into the start or end field chosen by viewid.
     */
    public void timePicker(final int viewid) {


        final Calendar c = Calendar.getInstance();
        final TimePicker tp = new TimePicker(act);
        tp.setIs24HourView(true);
        tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(c.get(Calendar.MINUTE));
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setCustomTitle(tp);
        builder.setPositiveButton(
                "ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String h = String.valueOf(tp.getCurrentHour());
                        String m = String.valueOf(tp.getCurrentMinute());
                        h=h.length()==1?"0"+h:h;
                        m=m.length()==1?"0"+m:m;
                        // Appends the padded time to the date from datePicker, so a date part
                        // "05.03.<year>" becomes "05.03.<year> 09:07".
                        res = res + " " + h + ":" + m;

                        switch (viewid) {

                            case 0:
                                et_strt.setText(res);
                                break;

                            case 1:
                                et_nd.setText(res);
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Runs task_getalldata for the query, name and date range; a non-empty result closes the panel
     * and replaces the map contents through showData, and an empty one shows a toast and centres
     * the map on the last known location.
     */
    void rfrshMydata(int _queryID,String name,String dtstrt, String dtend){
        // Only one data query runs at a time: the previous one is cancelled, and a null first task
        // is ignored.
        try{tgamd.cancel(true);}catch (Exception e){}
        tgamd = new task_getalldata( 0,"",true,name,_queryID,dbh,new WeakReference<Context>(ctx),
                new task_getalldata.AllmDataListener() {
                    @Override
                    public void onFinished(List<mData> result) {
                        if (result.size() > 0) {
                            mll.setVisibility(View.GONE);
                            showData(result);
                        } else {
                            ut.custToast(ctx.getString(R.string.oNd), true);
                            moveMapToMyLocation();
                        }
                    }
                });
        tgamd.execute(dtstrt,dtend);
    }
    /**
     * Replaces tlist with the rows of result, rebuilds resId from their ids and redraws everything
     * through data2Map.
     */
    public void showData(List<mData> result) {
        // The clear calls sit in a try because mMap is null until onMapReady has run.
        try {
            tlist.clear();
            mMarks.clear();
            mMap.clear();

        } catch (Exception e) {
        }
        // resId is rebuilt from scratch, so only the ids of this result are saved on pause.
        resId="";
        String stt="";
        for (int i = 0; i < result.size(); i++) {
            mdat = result.get(i);
            resId+=","+String.valueOf(mdat.getId());
            Log.e("resIdTemp_i", resId);

            mLatLongParc item = new mLatLongParc();
            curMark = 0;
            // The id column of each point comes from loginTo in jsnStringData, so all rows of one
            // result share it; the other fields come from the row's own JSON.
            item.setId(ut.parseJsonData(jsnStringData, "loginTo"));
            item.setloginid(ut.parseJsonData(mdat.getjsn_data(), "jsn_vkid"));
            item.setlat(ut.parseJsonData(mdat.getjsn_data(), "jsn_lat"));
            item.setlongit(ut.parseJsonData(mdat.getjsn_data(), "jsn_long"));
            item.setdat(ut.parseJsonData(mdat.getjsn_data(), "jsn_dat_geo"));
            item.setkoment(ut.parseJsonData(mdat.getjsn_data(), "jsn_kom"));
            item.setname(ut.parseJsonData(mdat.getjsn_data(), "jsn_name"));
            item.setava(ut.parseJsonData(mdat.getjsn_data(), "jsn_ava"));
            tlist.add(item);
            // stt only gathers the parsed fields for the log output.
            stt = stt + "\n" +ut.parseJsonData(mdat.getjsn_data(), "jsn_vkid") + "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_lat") + "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_long") + "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_dat_geo")+ "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_kom")+ "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_name")+"|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_ava");
            Log.e("tlist", stt);
        }
        // Ids are joined with a leading comma, so ids 12 and 15 give ",12,15", which becomes
        // "12,15" here.
        if (resId.startsWith(",")) {
            resId = resId.substring(1);
        }
        if (resId.endsWith(",")) {
            resId = resId.substring(0, resId.length() - 1);
        }
        Log.e("resIdTemp", resId);
        data2Map();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_frgmnt_map, menu);
    }

    /**
     * Writes tlist to a text file in the gdeti folder on external storage, one line per point; an
     * empty tlist only shows the nomet toast.
     */
    public void saveFile(){
        String filename="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6 and later, both storage permissions must already be granted; otherwise
            // they are requested and nothing is written on this press.
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                if (tlist.size()>0){
                    // The folder is created on first use; mkdir creates only this last folder
                    // level.
                    if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gdeti/").exists()) {
                        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gdeti/").mkdir();
                    }
                    // The name is the query prefix plus ut.getcurtime(), and every point of this
                    // save goes to the same file.
                    filename = this.fn_title + ut.getcurtime() + ".txt";
                   for (int i=0;i<tlist.size();i++){
                       mLatLongParc item=tlist.get(i);
                       // Each row is id;loginid;lat;long;date;comment;name;avatar, encoded with
                       // ut.encodeSTR before saving.
                       String ar = item.getId() + ";" +
                               item.getloginid() + ";" +
                               item.getlat()+ ";" +
                               item.getlongit() + ";" +
                               item.getdat()+ ";" +
                               (item.getkoment().contains(";")?item.getkoment().replace(";", ","):item.getkoment())+";"+
                               item.getname()+";"+
                               (acid.equals("0") || !(ut.parseJsonData(jsnStringData, "loginTo").length() > 0)?"":item.getava());

                       ut.saveToFile(ut.encodeSTR(ar), filename);
                   }
                    ut.custToast(ctx.getString(R.string.mFrgmnt_razr_zapisan)+": "+Environment.getExternalStorageDirectory().getAbsolutePath()+"/gdeti/"+filename, false);
                }else{
                    ut.custToast(ctx.getString(R.string.mFrgmnt_razr_nomet), true);
                }


            } else {
                // The user has to press save again after granting, because the result of this
                // request is not handled here.
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } else {
            // Before Android 6, storage permission is granted at install time, so the same save
            // runs without a check.
            if (tlist.size()>0){
                if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gdeti/").exists()) {
                    new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gdeti/").mkdir();
                }
                filename = this.fn_title + ut.getcurtime() + ".txt";
                for (int i=0;i<tlist.size();i++){
                    mLatLongParc item=tlist.get(i);
                    String ar = item.getId() + ";" +
                            item.getloginid() + ";" +
                            item.getlat()+ ";" +
                            item.getlongit() + ";" +
                            item.getdat()+ ";" +
                            (item.getkoment().contains(";")?item.getkoment().replace(";", ","):item.getkoment())+";"+
                            item.getname()+";"+
                            (acid.equals("0") || !(ut.parseJsonData(jsnStringData, "loginTo").length() > 0)?"":item.getava());

                    ut.saveToFile(ut.encodeSTR(ar), filename);
                }
                ut.custToast(ctx.getString(R.string.mFrgmnt_razr_zapisan)+": "+Environment.getExternalStorageDirectory().getAbsolutePath()+"/gdeti/"+filename, false);
            }else{
                ut.custToast(ctx.getString(R.string.mFrgmnt_razr_nomet), true);
            }


        }
    }

    /**
     * Index into mMarks of the marker the previous/next items start from; data2Map resets it to 0,
     * and a marker tap moves it.
     */
    public static int curMark=0;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens or closes the query panel.
            case R.id.menu_frgmnt_map_start:
                 showHidemll();
                return true;
            // The first press removes the line, and the next press adds it back from the kept
            // options.
            case R.id.menu_frgmnt_map_showhide_pol:
                if (options!=null&&line!=null) {
                    if (isLineHidden) {

                        line = mMap.addPolyline(options);
                        isLineHidden = false;
                    } else {
                        line.remove();
                        isLineHidden = true;
                    }
                }
                return true;
            case R.id.menu_frgmnt_map_prev:
                // Previous wraps around: with 3 markers, curMark 0 goes to 2 and 2 goes to 1; with
                // fewer than two markers nothing moves.
                if (mMarks.size()>1) {
                    int i = mMarks.size() - 1;
                    if (curMark != 0) curMark--; else curMark = i;
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(mMarks.get(curMark)
                            .getPosition()));

                    mMarks.get(curMark).showInfoWindow();
                }
                return true;
            case R.id.menu_frgmnt_map_next:

                // Next wraps from the last index back to 0, so with 3 markers the order is 0, 1,
                // 2, 0.
                if (mMarks.size()>1) {
                    int i = mMarks.size() - 1;
                    if (curMark < i) curMark = curMark + 1; else curMark = 0;
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(mMarks.get(curMark)
                            .getPosition()));

                    mMarks.get(curMark).showInfoWindow();
                }
                return true;
            case R.id.menu_frgmnt_map_save_file:
                saveFile();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the avatar at url on an existing map marker, resized to 70.66 dp square,
     * centre-cropped and cut to the marker drawable's shape, with noava as the placeholder while
     * loading.
     */
    public void setPicassoMarker(Marker mMarker,String url){
        int newImageWidth= ut.dip2px(ctx, 70.66f);
        int newImageHeight= ut.dip2px(ctx, 70.66f);

        // Picasso keeps only a weak reference to its target, so targets holds every marker target
        // strongly until the image arrives.
        marker=new PicassoMarker(mMarker);
        targets.add(marker);
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.noava)
                .resize(newImageWidth, newImageHeight)
                .centerCrop()
                .transform(new MaskTransformation(ctx, R.drawable.marker))
                .into(marker);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // data2Map and the other drawing paths need this reference.
        mMap = googleMap;

        // если sdk >= 23 то проверяем разрешения, если нет то для меньших версий провер не нужна.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Setup is skipped only when both location permissions are missing; in that case the
            // compass, camera and listeners below are not applied on this call, though the data
            // loading after this block still runs.
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                try {
                    // setMyLocationEnabled throws SecurityException without location permission;
                    // it is ignored so the rest of the setup still runs.
                    mMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                }

                mMap.getUiSettings().setCompassEnabled(true);
                mMap.getUiSettings().setZoomControlsEnabled(true);

                // The last location is stored as "lat|long", and lengths of 3 or less are treated
                // as unset.
                if (set.getLastLoc().length() > 3) {
                    // The bar is written as [|] because a bare | is alternation in a regex;
                    // "1.5|2.5" splits into "1.5" and "2.5".
                    String[] latLong =set.getLastLoc().split("[|]");
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latLong[0]), Double.parseDouble(latLong[1]))));
                }
                // Restores the zoom the user last had, which the camera listener saves on every
                // move.
                mMap.animateCamera(CameraUpdateFactory.zoomTo(set.getCamScale()));
                mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener(){
                    public void onCameraMove(){
                        set.setCamScale(mMap.getCameraPosition().zoom);
                    }
                });
                // Keeps curMark on the tapped marker so previous/next continue from it; indexOf
                // gives -1 for a marker not in mMarks.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        curMark=mMarks.indexOf(marker);
                        // Returning false keeps the map's default tap behaviour of centring the
                        // marker and opening its info window.
                        return false;
                    }
                });
            }

        } else { // если sdk <23
            try {
                mMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
            }

            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            if (set.getLastLoc().length() > 3) {
                String[] latLong = set.getLastLoc().split("[|]");
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latLong[0]), Double.parseDouble(latLong[1]))));
            }

            mMap.animateCamera(CameraUpdateFactory.zoomTo(set.getCamScale()));

            mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                public void onCameraMove() {
                    set.setCamScale(mMap.getCameraPosition().zoom);
                }
            });
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    curMark=mMarks.indexOf(marker);
                    return false;
                }
            });
        }
        // History points were loaded into tlist in onCreate and are drawn now that the map exists.
        if (isFromHist) data2Map();
        Log.e("acidsss", this.acid + "|" + ut.parseJsonData(jsnStringData, "loginTo") + "|" + this.fromSet+"|"+this.resId);
        // A non-empty fromSet draws exactly one point, built from the fields of jsnStringData,
        // after clearing whatever was shown.
        if (this.fromSet.length() > 0) {

            try {
                Log.e("tlist.clear", "tlist.clear");
                tlist.clear();
                mMarks.clear();
                mMap.clear();
            } catch (Exception e) {
            }
            mLatLongParc item = new mLatLongParc();
            curMark = 0;
            item.setId(ut.parseJsonData(jsnStringData, "1"));
            item.setloginid(ut.parseJsonData(jsnStringData, "jsn_vkid"));
            item.setlat(ut.parseJsonData(jsnStringData, "jsn_lat"));
            item.setlongit(ut.parseJsonData(jsnStringData, "jsn_long"));
            item.setdat(ut.parseJsonData(jsnStringData, "jsn_dat_geo"));
            item.setkoment(ut.parseJsonData(jsnStringData, "jsn_kom"));
            item.setname(ut.parseJsonData(jsnStringData, "jsn_name"));
            item.setava(ut.parseJsonData(jsnStringData, "jsn_ava"));
            tlist.add(item);
            Log.e("acidsdata2Map", String.valueOf(tlist.size()));
            data2Map();
        }
        Log.e("acids", String.valueOf(tlist.size()));
        // A plain start repeats the last shown result: query 8 with the comma-separated ids saved
        // by onPause or onDestroy.
        if (!isFromHist&&fromSet.length()==0){Log.e("acidsq", set.getMarkIds());rfrshMydata(8,set.getMarkIds(),"","");} else Log.e("acidsw", set.getMarkIds());
    }

    /**
     * Centres the map on the cached device location at the saved zoom; it does nothing without a
     * location permission or a cached fix.
     */
    private void moveMapToMyLocation() {

        LocationManager locationManager = (LocationManager) ctx
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        if (ContextCompat.checkSelfPermission(ctx,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(ctx,Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // getBestProvider with false may also pick a disabled provider; getLastKnownLocation
        // returns null when it has no fix.
        Location myLocation = locationManager.getLastKnownLocation(locationManager
                .getBestProvider(criteria, false));
        // no cached location yet
        if (myLocation == null) {
            return;
        }
        mMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        new LatLng(myLocation.getLatitude(), myLocation
                                .getLongitude()), set.getCamScale()));

    }
    /**
     * Draws every entry of tlist as a marker and joins them, in list order, into one geodesic
     * polyline. It appends to mMarks, so callers clear mMarks and the map first when replacing the
     * data. Each point also moves the camera, so the view ends on the last point. The new line is
     * shown and navigation starts again at the first marker.
     */
    public void data2Map(){
        // Drawing starts fresh: the old line reference, hidden state, marker index and pending
        // avatar targets are dropped.
        line=null;isLineHidden=false;curMark=0;targets.clear();
        options = new PolylineOptions().width(5).color(Color.BLUE).geodesic(true);
        Bitmap bm=null;
        // Density scales the marker number to 14 dp so it has the same physical size on every
        // screen.
        float scale =  ctx.getResources().getDisplayMetrics().density;
        Canvas canvas = null;
        Paint paintText = new Paint();
        paintText.setColor(Color.RED);
        paintText.setTextSize(14 * scale);
        paintText.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        Rect textBounds = new Rect();
        int number=0;

        for (int z = 0; z < tlist.size(); z++) {
            number++;
            // Each marker gets its own mutable copy of the pin bitmap: Canvas needs a mutable
            // bitmap, and a shared one would collect every number.
            bm=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.marker);
            bm = bm.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bm);

            // marker number is drawn in the centre of the marker bitmap
            canvas.getClipBounds(textBounds);
            // The bitmap size is read before getTextBounds, because that call overwrites
            // textBounds with the text's bounds.
            int cHeight = textBounds.height();
            int cWidth = textBounds.width();
            paintText.setTextAlign(Paint.Align.LEFT);
            paintText.getTextBounds(String.valueOf(number), 0, String.valueOf(number).length(), textBounds);
            // For a 100 by 120 pixel pin and a "3" that is 20 wide with left 2 and bottom 0, x =
            // 50 - 10 - 2 = 38 and y = 60, so the digit is centred horizontally with its baseline
            // at mid-height.
            float x = cWidth / 2f - textBounds.width() / 2f - textBounds.left;
            float y = cHeight / 2f - textBounds.bottom;
            canvas.drawText(String.valueOf(number), x, y, paintText);

            mLatLongParc point = tlist.get(z);
            // Latitude and longitude must be numeric strings; parseDouble throws
            // NumberFormatException otherwise, and nothing in this method catches it.
            double lat = Double.parseDouble(point.getlat());
            double lon = Double.parseDouble(point.getlongit());
            Log.e("data2Map", point.getlat() + "|" + point.getlongit() + "|" + point.getdat());

            LatLng position = new LatLng(lat, lon);
            // Numbered pins are used for acid "0", "2" or "7", or when the avatar string has 5
            // characters or fewer; otherwise setPicassoMarker loads the avatar into the marker.
            if (acid.equals("0") || acid.equals("2") || acid.equals("7") || !(point.getava().length() > 5)) {
                Marker m = mMap.addMarker(new MarkerOptions().position(position).title(point.getname() + "(" + point.getdat() + ")").icon
                        (
                                BitmapDescriptorFactory.fromBitmap(bm)).anchor(0.5f, 1.0f).snippet(point.getlat() + ", " + point.getlongit()));
                mMarks.add(m);
                Log.e("mMarks", String.valueOf(mMarks.size()));
            } else {

                Marker m = mMap.addMarker(new MarkerOptions().position(position).title(point.getname() + "(" + point.getdat() + ")").snippet(point.getlat() + ", " + point.getlongit()));
                setPicassoMarker(m, point.getava());
                mMarks.add(m);
                Log.e("mMarks!acid.equals", String.valueOf(mMarks.size()));
            }
            // Points join the polyline in tlist order, so the line follows the rows as the query
            // returned them.
            options.add(position);

            // The camera moves for each point, so it ends on the last one at the saved zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), set.getCamScale()));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(set.getCamScale()));
        }
        // The line is drawn once after all points have been added.
        line = mMap.addPolyline(options);
        // Rebuilds the options menu after new data has been drawn.
        act.invalidateOptionsMenu();
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // mMap may still be null, so the zoom is saved inside a try.
            set.setCamScale(mMap.getCameraPosition().zoom);
        } catch (Exception e) {
        }
        Log.e("resIdDestroy", resId);
        // The next plain start reloads these ids through query 8 in onMapReady.
        set.setMarkIds(resId);
        try {
            // tlist is static, so it is emptied here to keep its points out of the next instance.
            tlist.clear();
            mMarks.clear();
            mMap.clear();
        } catch (Exception e) {
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Same save as onDestroy. Because tlist is static, it has to be emptied when the fragment
        // leaves the screen; a pause that returns to it (a permission dialog) keeps the points.
        try {
            set.setCamScale(mMap.getCameraPosition().zoom);
        } catch (Exception e) {
        }
        Log.e("resIdPAUSE", this.resId);
        set.setMarkIds(this.resId);
        if (isRemoving()) try {
            tlist.clear();
            mMarks.clear();
            mMap.clear();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

}
