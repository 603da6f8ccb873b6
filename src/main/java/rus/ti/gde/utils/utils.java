/*
 * Static helpers for the app: building JSON and reading fields from it, checking network and
 * location, formatting and checking dates, shrinking images, showing dialogs, toasts and popups,
 * sharing text, writing and reading files, and swapping characters through two substitution
 * tables. Many helpers read the static context, so a utils instance must be built with a Context
 * before any of them runs, or they fail with a NullPointerException. myTask and getVKnameID keep
 * the last progress dialog and the last background task in static fields, so each call replaces
 * what the previous call stored. Network requests go out as Volley StringRequests whose results
 * reach the caller's listeners. The task started by getVKnameID hands its map either to
 * showAlertList or to an error toast.
 */
package rus.ti.gde.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rus.ti.gde.R;
import rus.ti.gde.dialogs.dialogprogress_;
import rus.ti.gde.task.task_getvkid;

 /**
  * Every member is static, so the one shared context, dialog and task are seen by all callers in
  * the process; creating a new instance only replaces the context.
  */
 public class utils {
    /**
     * Set only by the constructor and used by the helpers that need system services, resources or
     * the content resolver.
     */
    static public Context context;
    /**
     * Holds the dialog most recently passed to myTask; myTask shows it but never hides it, so
     * other code must dismiss it.
     */
    static public dialogprogress_ _progressDialog;
    /**
     * The task started by the latest getVKnameID call, kept so the next call can cancel it before
     * starting another.
     */
    static public task_getvkid tgVKid;

    /**
     * Stores the given context in the static field, so it stays in use until another instance is
     * built.
     */
    public utils(Context context) {
        utils.context = context;
    }

    static public boolean isLocationEnabled(LocationManager locationManager){
         // True if either the GPS or the network provider is on; both off gives false.
         return  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                 locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Compares against a moment exactly the given number of days before now, counted in calendar
     * days on the default calendar. With days = 7, a date six days old is inside the window and
     * one eight days old is not.
     */
    static public boolean isWithinDays(Date date, int days){
        Calendar daysAgo = Calendar.getInstance();
        daysAgo.setTime(new Date());
        daysAgo.add(Calendar.DAY_OF_YEAR, -days);
        // after() is strict, so a date exactly on the boundary returns false, and with days = 0
        // only a date later than now passes.
        return date.after(daysAgo.getTime());
    }

    /**
     * Returns an empty string when the object is null, when the field is absent or when getString
     * throws, so callers cannot tell a missing field from one that holds an empty string.
     */
    static public String getJsnField(String field, final JSONObject jobjData){
        String res="";

        // toString() of a JSONObject is never shorter than "{}", so this length check passes for
        // any non-null object.
        if(jobjData!=null && jobjData.toString().length()>0){

            try {
                if(jobjData.has(field))
                    res =jobjData.getString(field);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return res;
    }

    /**
     * Needs the static context to be set; returns false when there is no active network or it is
     * not yet connected.
     */
    static public boolean isNetworkConnected(){
        ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo!=null && activeNetInfo.isConnected();
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array: "{}" and "[1]" both give
     * true, while "abc" fails both parsers and gives false.
     */
    static public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * An array such as "[1]" passes isJSONValid but then fails the JSONObject constructor, so the
     * catch below runs and the result stays an empty string.
     */
    static public String parseJsonData(String jsonData, String field){
        String result  = "";

        if( isJSONValid(jsonData)){
            JSONObject json_data;
            try {
                json_data = new JSONObject(jsonData);
                result          =getJsnField(field,json_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Formats the current instant as 14 digits, day first and year fourth, so 5 March at 14:07:09
     * becomes "05" "03", the year, then "140709". A new formatter is made per call, so no
     * formatter state is shared between threads.
     */
    static public String getcurtime(){
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
        // Forces Moscow time whatever the device's zone, so this stamp can differ from the one
        // getcurtimeFormat returns at the same moment.
        df.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        return df.format(new Date());
    }

    /**
     * Uses the device's default time zone, unlike getcurtime, and the same dotted pattern that
     * checkDateTimeFormat expects with seconds added.
     */
    static public String getcurtimeFormat(){
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return df.format(new Date());
    }

    /**
     * Returns 0 if the package manager cannot find this app's own package, since the exception is
     * swallowed.
     */
    static public int getVersion() {
        int v = 0;
        try {
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return v;
    }

    /**
     * Puts three values under fixed keys and returns the object's text, or an empty string if
     * building it throws.
     */
    static public String writeJSON_zaavk(String jsn_jsnStringData, String jsn_ava, String jsn_kom){
        JSONObject jsn = new JSONObject();
        String res="";
        try {
            jsn.put("jsn_jsnStringData", jsn_jsnStringData);
            jsn.put("jsn_ava", jsn_ava);
            jsn.put("jsn_kom", jsn_kom);
            res = jsn.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Prints the object to standard output even when building it failed, in which case the
        // text holds only the keys put so far.
        System.out.println(jsn);
        return res;
    }

    /**
     * Packs ten string values under fixed "jsn_" keys; org.json drops a key whose value is null,
     * so null arguments are left out of the returned text.
     */
    static public String writeJSON_ (String jsn_vkid,
                                     String jsn_lat,
                                     String jsn_long,
                                     String jsn_dat,
                                     String jsn_kom,
                                     String jsn_name,
                                     String jsn_ava,
                                     String jsn_issem,
                                     String jsn_dat_geo,
                                     String jsn_kom2
    ) {
        JSONObject jsn = new JSONObject();
        String res="";
        try {
            jsn.put("jsn_vkid", jsn_vkid);
            jsn.put("jsn_lat", jsn_lat);
            jsn.put("jsn_long", jsn_long);
            jsn.put("jsn_dat", jsn_dat);
            jsn.put("jsn_kom", jsn_kom);
            jsn.put("jsn_name", jsn_name);
            jsn.put("jsn_ava", jsn_ava);
            jsn.put("jsn_issem", jsn_issem);
            jsn.put("jsn_dat_geo", jsn_dat_geo);
            jsn.put("jsn_kom2", jsn_kom2);


           res = jsn.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(jsn);
        return res;
    }

    /**
     * Decodes the image in two passes, one to read its size and one to decode it at a lower sample
     * size, so a large photo is never loaded at full resolution.
     */
    public static Bitmap reSizeFromUri(Uri uri) throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With this flag set, decodeStream reads only the header, returns no bitmap and fills
        // outWidth and outHeight.
        opts.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null,opts);
        try { in.close(); } catch (IOException e) {}
        // If the header cannot be read both sizes are -1, the loop below does not run and the
        // second pass decodes with scale 1.
        int width_tmp=opts.outWidth, height_tmp=opts.outHeight;
        int maxVal = height_tmp > width_tmp?height_tmp:width_tmp;
        Log.e("width_img",String.valueOf(width_tmp));
        Log.e("height_img",String.valueOf(height_tmp));
        Log.e("maxVal",String.valueOf(maxVal));

        // Worked example: a 2000 by 1500 image goes 2000, 1000, 500, 250 on its longer side,
        // leaving scale 8 and a bitmap about 250 by 187 pixels.
        int scale=1;
        // halve the sample size until the larger side is below 500 px
        while(maxVal/2>=250){
            width_tmp/=2;
            height_tmp/=2;

            maxVal = height_tmp > width_tmp?height_tmp:width_tmp;
            Log.e("width_img111",String.valueOf(width_tmp));
            Log.e("height_img111",String.valueOf(height_tmp));
            scale*=2;
        }

        BitmapFactory.Options opts1 = new BitmapFactory.Options();
        // inSampleSize keeps one pixel out of every scale in each direction, and the loop only
        // ever doubles scale, so it is always a power of two.
        opts1.inSampleSize = scale;

        in = context.getContentResolver().openInputStream(uri);
        Bitmap bm = BitmapFactory.decodeStream(
                in,
                null,
                opts1);
        try { in.close(); } catch (IOException e) {}
        // decodeStream gives null when the data is not a decodable image, so callers must check
        // for it.
        return bm;
    }

    /**
     * Multiplies by the screen density and adds 0.5 so the cast rounds to the nearest pixel: 10 dp
     * at density 2.625 gives 26.75, then 26.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the digest as 32 lowercase hex characters, or an empty string if the MD5 algorithm
     * is not available.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            java.security.MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes() uses the platform's default charset, so the hash of text outside ASCII
            // depends on that charset.
            digest.update(s.getBytes());
            byte byteData[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255 before conversion; a byte
                // of 0x0A gives "a", which the loop below pads to "0a".
                String h = Integer.toHexString(0xFF & byteData[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shows a cancelable message box whose one button dismisses it; the button's label is the
     * app_name string.
     */
    static public void showAlert(final AppCompatActivity activity, String title, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setMessage(msg);

        builder.setPositiveButton(
                R.string.app_name,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        // The animation style must be set on the window's attributes before show(), or the dialog
        // appears with the default animation.
        alert.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_pd;
        alert.show();
    }

    /**
     * Yes or no dialog: the cancel button only dismisses, while the OK button runs the caller's
     * listener. Dismissing with back or an outside touch runs neither.
     */
    static public void showAlertDaNet(final AppCompatActivity activity, final String title, final String msg, final DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setMessage(msg);

        builder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(
                R.string.ok,
                onClickListener
                );

        AlertDialog alert = builder.create();
        alert.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_pd;

        alert.show();
    }



    /**
     * The progress dialog is optional: with null, nothing is shown and the static dialog keeps
     * whatever it held before.
     */
    static public void myTask(final dialogprogress_ progressDialog, String progress_msg, int method, String url, Response.Listener<String> myRespListener, Response.ErrorListener myRespError, final Map<String, String> poststrings) {
        if(progressDialog!=null){
        _progressDialog = progressDialog;
        _progressDialog.setMessage(progress_msg);
        _progressDialog.show();
        }

        // Volley sends the getParams map as form fields only for methods with a body such as POST
        // or PUT; for GET it is ignored.
        StringRequest sr = new StringRequest(method, url, myRespListener, myRespError) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return poststrings;
            }
        };

        // Needs the static context; the response or error arrives later on the listeners the
        // caller passed in, not as a return value.
        MyVolley.getInstance(context).addToRequestQueue(sr);
    }

    /**
     * Keeps the system toast but swaps its contents for the custtoast layout, with a red strip for
     * errors and a green one otherwise, placed at the bottom right.
     */
    static public void custToast(String toastmess, boolean isError){
        Toast toast = Toast.makeText(context, toastmess, Toast.LENGTH_SHORT);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        toastLayout.removeAllViews();
        // Setting the background colour to 0 makes it fully transparent, so only the inflated
        // layout is visible.
        toastLayout.setBackgroundColor(0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastview = inflater.inflate(R.layout.custtoast, null, false);
        TextView toastTV = (TextView) toastview.findViewById(R.id.TVcusttoast);
        View toastV = toastview.findViewById(R.id.ct_v);
        toastTV.setText(toastmess);
        if (isError) {
            toastV.setBackgroundColor(Color.RED);
        } else {
            toastV.setBackgroundColor(Color.GREEN);
        }
        toastLayout.addView(toastview, 0);
        toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        toast.show();
    }

    /**
     * Shows HTML text in a focusable popup sized to its content and hanging below the given view.
     */
    static public void showPopupText(final AppCompatActivity activity, final View view, String popText, boolean isAnimate){
        PopupWindow popupWindow = new PopupWindow(activity);
        if(isAnimate) popupWindow.setAnimationStyle(R.style.dialog_animation_addslovoFU);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.ma_help, null);
        TextView tv_ma_help = (TextView) popupView.findViewById(R.id.popup_ma_help);
        // The popup's background comes from the nulldr drawable resource.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nulldr));
        tv_ma_help.setLinksClickable(true);
        // The auto-link mask is applied when setText runs, so it has to be set before the text or
        // web addresses stay plain.
        tv_ma_help.setAutoLinkMask(Linkify.WEB_URLS);
        tv_ma_help.setText(Html.fromHtml(popText));
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);
        popupWindow.showAsDropDown(view);
    }

    /**
     * With mess true the intent is an email addressed to the act_main_mymail string; otherwise it
     * is plain text; in both cases the user picks the app from a chooser.
     */
    static public void sharetext(AppCompatActivity activity, Context context, String subject, String text, boolean mess) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        // This flag makes the started app's screen drop out of this task when the task is reset
        // from the launcher.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        if (mess) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.act_main_mymail)});
            intent.setType("message/rfc822");
        }else
            intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        Intent chooser = Intent.createChooser(intent,
                context.getString(R.string.act_main_use));
        activity.startActivity(chooser);
    }

    /**
     * The map must hold at least one entry, since element 0 of both arrays is read for logging;
     * getVKnameID calls this only when the map is not empty.
     */
    static public void showAlertList(final AppCompatActivity activity,  Map<String, String> strs){
        Log.e("showAlertList", strs.keySet().toString());
        // Keys and values are copied from the same map, so index i in one array lines up with
        // index i in the other.
        final String[] strs_ks = strs.keySet().toArray(new String[strs.size()]);
        final String[] strsValues = strs.values().toArray(new String[strs.size()]);
        Log.e("showAlertListstrsValues", strsValues[0]);
        Log.e("showAlertListstrs", strs_ks[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(context.getString(R.string.oVibor));
        builder.setCancelable(true);
        // Passing -1 means no item starts checked; tapping any item only closes the dialog.
        builder.setSingleChoiceItems(strsValues, -1,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_pd;
        alert.show();
    }

    /**
     * Cancels the previous lookup task if there is one, then starts a new one whose result is
     * shown as a pick list or, when empty, as an error toast.
     */
    static public void getVKnameID(final AppCompatActivity activity){
        DBHandler dbHandler = new DBHandler(context);
        // On the first call the field is still null, and the catch swallows the exception so the
        // first lookup can start.
        try{          tgVKid.cancel(true);        } catch (Exception e) {        }
        tgVKid = new task_getvkid(dbHandler, new WeakReference<Context>(context), new task_getvkid.getvkidListener() {
            @Override
            public void onFinished(Map<String, String> strs) {
                if(strs.size()>0)
                    showAlertList(activity, strs);
                else
                    custToast(context.getString(R.string.oNd), true);
            }

        });
        tgVKid.execute();
    }

    /**
     * Returns true only for text in the pattern "dd.MM.yyyy HH:mm" with two-digit day, month, hour
     * and minute.
     */
    static public boolean checkDateTimeFormat(String dat){
        boolean res = true;
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        try {
            Date date_ = formatter.parse(dat);
            // the text must be exactly the date it names: no day 32, no text after it
            res = dat.equals(formatter.format(date_));
        } catch (ParseException e) {
            res = false;
        }

        return res;
    }

    /**
     * Built once when the class loads, from the external storage root plus a fixed folder name
     * ending in a slash, so file names are appended directly.
     */
    static public String path = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/gdeti/";
    static public String TAG = "rus.ti.gde.utils.utils";
    /**
     * Creates the folder if it is missing; mkdir makes only that last level. Then it reports
     * whether the named file exists in the folder.
     */
    static public boolean isFileExist(String fname) {
        File _path = new File(path);
        if(!_path.exists()) _path.mkdir();

        final File file = new File(path + fname);
        Log.e("isFileExist", path + fname);
        return file.exists();
    }

    /**
     * Appends the data and a line separator to the named file in the folder, creating the folder
     * and the file when needed. Returns false on any I/O error, with the message logged.
     */
    static public boolean saveToFile(String data, String fname) {
        try {
            File _path = new File(path);
            _path.mkdir();
            File myFile = new File(path + fname);
            if (!myFile.exists())
                myFile.createNewFile();
            // Opening with append true adds to the end, so repeated calls build a file of one
            // record per line.
            FileOutputStream fos = new FileOutputStream(myFile, true);

            try {
                fos.write((data+System.getProperty("line.separator")).getBytes());
            } finally {
                fos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Same pattern as writeJSON_ but with short keys; the order of the put calls does not affect
     * the object, and null values are left out.
     */
    static public String writeJSONFull(String jsn_id,
                                       String jsn_loginid,
                                       String jsn_lat,
                                       String jsn_longit,
                                       String jsn_dat,
                                       String jsn_koment,
                                       String jsn_name,
                                       String jsn_ava)
    {
        JSONObject jsn = new JSONObject();
        String res="";
        try {
            jsn.put("id", jsn_id);
            jsn.put("loginid", jsn_loginid);
            jsn.put("lat", jsn_lat);
            jsn.put("longit", jsn_longit);
            jsn.put("dat", jsn_dat);
            jsn.put("koment", jsn_koment);
            jsn.put("ava", jsn_ava);
            jsn.put("name", jsn_name);

            res = jsn.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(jsn);
        return res;
    }

    /**
     * Takes a full file name, not one under the static folder. Returns null when the file does not
     * exist; otherwise it returns whatever single object Java deserialization reads.
     */
    static public Object  objectFromFile(String filename) throws IOException, ClassNotFoundException {
        Object result = null;
        File file = new File(filename);
        if(file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                result = ois.readObject();
                ois.close();
            } finally {
                // Closing the object stream already closes this stream; closing it again here in
                // finally also covers the case where readObject throws.
                fis.close();
            }
        }
        return result;
    }

    /**
     * Maps each character through a fixed substitution table and copies any character without an
     * entry unchanged, for example spaces and Latin capitals. The table is rebuilt on every call.
     */
    static public String decodeSTR(String str){
        Map<Character, Character> mapdecode  = new HashMap<Character, Character>();
        mapdecode.put('a','g');
        mapdecode.put('b','j');
        mapdecode.put('c','z');
        mapdecode.put('d','e');
        mapdecode.put('e','r');
        mapdecode.put('f','y');
        mapdecode.put('g','q');
        mapdecode.put('h','w');
        mapdecode.put('i','t');
        mapdecode.put('j','u');
        mapdecode.put('k','i');
        mapdecode.put('l','o');
        mapdecode.put('m','p');
        mapdecode.put('n','l');
        mapdecode.put('o','k');
        mapdecode.put('p','m');
        mapdecode.put('q','n');
        mapdecode.put('r','b');
        mapdecode.put('s','v');
        mapdecode.put('t','c');
        mapdecode.put('u','x');
        mapdecode.put('v','a');
        mapdecode.put('w','s');
        mapdecode.put('x','d');
        mapdecode.put('y','f');
        mapdecode.put('z','h');

        //big ALFABET
        mapdecode.put('Ё','А');
        mapdecode.put('Й','Б');
        mapdecode.put('Ц','В');
        mapdecode.put('У','Г');
        mapdecode.put('К','Д');
        mapdecode.put('Е','Е');
        mapdecode.put('Н','Ё');
        mapdecode.put('Г','Ж');
        mapdecode.put('Ш','З');
        mapdecode.put('Щ','И');
        mapdecode.put('З','Й');
        mapdecode.put('Х','К');
        mapdecode.put('Ъ','Л');
        mapdecode.put('Ф','М');
        mapdecode.put('Ы','Н');
        mapdecode.put('В','О');
        mapdecode.put('А','П');
        mapdecode.put('П','Р');
        mapdecode.put('Р','С');
        mapdecode.put('О','Т');
        mapdecode.put('Л','У');
        mapdecode.put('Д','Ф');
        mapdecode.put('Ж','Х');
        mapdecode.put('Э','Ц');
        mapdecode.put('Я','Ч');
        mapdecode.put('Ч','Ш');
        mapdecode.put('С','Щ');
        mapdecode.put('М','Ъ');
        mapdecode.put('И','Ы');
        mapdecode.put('Т','Ь');
        mapdecode.put('Ь','Э');
        mapdecode.put('Б','Ю');
        mapdecode.put('Ю','Я');

        //small ALFABET
        mapdecode.put('ё','а');
        mapdecode.put('й','б');
        mapdecode.put('ц','в');
        mapdecode.put('у','г');
        mapdecode.put('к','д');
        mapdecode.put('е','е');
        mapdecode.put('н','ё');
        mapdecode.put('г','ж');
        mapdecode.put('ш','з');
        mapdecode.put('щ','и');
        mapdecode.put('з','й');
        mapdecode.put('х','к');
        mapdecode.put('ъ','л');
        mapdecode.put('ф','м');
        mapdecode.put('ы','н');
        mapdecode.put('в','о');
        mapdecode.put('а','п');
        mapdecode.put('п','р');
        mapdecode.put('р','с');
        mapdecode.put('о','т');
        mapdecode.put('л','у');
        mapdecode.put('д','ф');
        mapdecode.put('ж','х');
        mapdecode.put('э','ц');
        mapdecode.put('я','ч');
        mapdecode.put('ч','ш');
        mapdecode.put('с','щ');
        mapdecode.put('м','ъ');
        mapdecode.put('и','ы');
        mapdecode.put('т','ь');
        mapdecode.put('ь','э');
        mapdecode.put('б','ю');
        mapdecode.put('ю','я');

        // These entries turn symbols back into digits and the characters ';', '.' and ':',
        // matching the ones encodeSTR produces.
        mapdecode.put('\u00aa','1');
        mapdecode.put('\u03b3','2');
        mapdecode.put('\u02df','3');
        mapdecode.put('\u03c0','4');
        mapdecode.put('\u00b1','5');
        mapdecode.put('\u04d4','6');
        mapdecode.put('\u00e6','7');
        mapdecode.put('\u00bc','8');
        mapdecode.put('\u00ba','9');
        mapdecode.put('\u00b9','0');
        mapdecode.put('\u045b',';');
        mapdecode.put('\u040a','.');
        mapdecode.put('\u0459',':');

        StringBuilder result = new StringBuilder();
        for(char ch_ : str.toCharArray()) {
            // A missing key gives null, which sends the character to the unchanged branch.
            if (mapdecode.get(ch_) != null) {
                result.append(mapdecode.get(ch_));
            } else {
                result.append(ch_);
            }
        }

        return result.toString();
    }

    /**
     * Holds the reverse of decodeSTR's pairs, so decoding the result is meant to return the input;
     * characters without an entry, such as Latin capitals, pass through unchanged.
     */
    static public String encodeSTR(String str){
        Map<Character, Character> mapdecode  = new HashMap<Character, Character>();

        // Digits and the three punctuation marks become symbols outside the letter tables, so they
        // cannot clash with a substituted letter.
        mapdecode.put('1','\u00aa');
        mapdecode.put('2','\u03b3');
        mapdecode.put('3','\u02df');
        mapdecode.put('4','\u03c0');
        mapdecode.put('5','\u00b1');
        mapdecode.put('6','\u04d4');
        mapdecode.put('7','\u00e6');
        mapdecode.put('8','\u00bc');
        mapdecode.put('9','\u00ba');
        mapdecode.put('0','\u00b9');
        mapdecode.put(';','\u045b');
        mapdecode.put('.','\u040a');
        mapdecode.put(':','\u0459');

        //small ALFABET
        mapdecode.put('g','a');
        mapdecode.put('j','b');
        mapdecode.put('z','c');
        mapdecode.put('e','d');
        mapdecode.put('r','e');
        mapdecode.put('y','f');
        mapdecode.put('q','g');
        mapdecode.put('w','h');
        mapdecode.put('t','i');
        mapdecode.put('u','j');
        mapdecode.put('i','k');
        mapdecode.put('o','l');
        mapdecode.put('p','m');
        mapdecode.put('l','n');
        mapdecode.put('k','o');
        mapdecode.put('m','p');
        mapdecode.put('n','q');
        mapdecode.put('b','r');
        mapdecode.put('v','s');
        mapdecode.put('c','t');
        mapdecode.put('x','u');
        mapdecode.put('a','v');
        mapdecode.put('s','w');
        mapdecode.put('d','x');
        mapdecode.put('f','y');
        mapdecode.put('h','z');

        mapdecode.put('А','Ё');
        mapdecode.put('Б','Й');
        mapdecode.put('В','Ц');
        mapdecode.put('Г','У');
        mapdecode.put('Д','К');
        mapdecode.put('Е','Е');
        mapdecode.put('Ё','Н');
        mapdecode.put('Ж','Г');
        mapdecode.put('З','Ш');
        mapdecode.put('И','Щ');
        mapdecode.put('Й','З');
        mapdecode.put('К','Х');
        mapdecode.put('Л','Ъ');
        mapdecode.put('М','Ф');
        mapdecode.put('Н','Ы');
        mapdecode.put('О','В');
        mapdecode.put('П','А');
        mapdecode.put('Р','П');
        mapdecode.put('С','Р');
        mapdecode.put('Т','О');
        mapdecode.put('У','Л');
        mapdecode.put('Ф','Д');
        mapdecode.put('Х','Ж');
        mapdecode.put('Ц','Э');
        mapdecode.put('Ч','Я');
        mapdecode.put('Ш','Ч');
        mapdecode.put('Щ','С');
        mapdecode.put('Ъ','М');
        mapdecode.put('Ы','И');
        mapdecode.put('Ь','Т');
        mapdecode.put('Э','Ь');
        mapdecode.put('Ю','Б');
        mapdecode.put('Я','Ю');

        mapdecode.put('а','ё');
        mapdecode.put('б','й');
        mapdecode.put('в','ц');
        mapdecode.put('г','у');
        mapdecode.put('д','к');
        mapdecode.put('е','е');
        mapdecode.put('ё','н');
        mapdecode.put('ж','г');
        mapdecode.put('з','ш');
        mapdecode.put('и','щ');
        mapdecode.put('й','з');
        mapdecode.put('к','х');
        mapdecode.put('л','ъ');
        mapdecode.put('м','ф');
        mapdecode.put('н','ы');
        mapdecode.put('о','в');
        mapdecode.put('п','а');
        mapdecode.put('р','п');
        mapdecode.put('с','р');
        mapdecode.put('т','о');
        mapdecode.put('у','л');
        mapdecode.put('ф','д');
        mapdecode.put('х','ж');
        mapdecode.put('ц','э');
        mapdecode.put('ч','я');
        mapdecode.put('ш','ч');
        mapdecode.put('щ','с');
        mapdecode.put('ъ','м');
        mapdecode.put('ы','и');
        mapdecode.put('ь','т');
        mapdecode.put('э','ь');
        mapdecode.put('ю','б');
        mapdecode.put('я','ю');

        StringBuilder result = new StringBuilder();
        // Works one char at a time, so a character outside the Basic Multilingual Plane is handled
        // as two separate chars and copied unchanged.
        for(char ch_ : str.toCharArray()) {
            if (mapdecode.get(ch_) != null) {
                result.append(mapdecode.get(ch_));
            } else {
                result.append(ch_);
            }
        }

        return result.toString();
    }

}
