/*
 * Does all its work in the constructor, in a fixed order: permission check, last known fix, the
 * request-or-periodic decision with its distance gate, the local record, the last-location update,
 * then the network post. Any early return stops everything after it, so a skipped fix leaves both
 * the table and getLastLoc() untouched.
 */
package rus.ti.gde.task;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

/**
 * Берёт последнее известное местоположение, сохраняет его маячком в TABLE_mdata и отправляет на
 * сервер. jsnStringData - данные запроса (loginid и username запросившего); пустые данные значат
 * периодическое определение ("servis"), которое пропускается ближе getMinRast() метров от прошлой
 * точки.
 */
public class getgpsClass {

    public getgpsClass(Context context, String jsnStringData, String issem, String ava) {
        settings set = new settings(context);
        new utils(context);
        // Either fine or coarse permission is enough; with neither, nothing is stored or sent.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // false lets a disabled provider be chosen; a null fix ends the call before anything is
        // stored.
        Location loc = lm.getLastKnownLocation(lm.getBestProvider(new Criteria(), false));
        if (loc == null) return;

        String kom = "servis", kom2 = "";
        if (jsnStringData != null && jsnStringData.length() > 0) {
            kom = utils.parseJsonData(jsnStringData, "loginid");
            kom2 = utils.parseJsonData(jsnStringData, "username");
        } else if (set.getLastLoc().length() > 3) {
            // The brackets make | literal, since split takes a regex.
            String[] last = set.getLastLoc().split("[|]");
            float[] dist = new float[1];
            // The distance in metres lands in dist[0]. For example, 55.75 to 55.7505 at the same
            // longitude is about 55 m, which a minimum of 100 skips.
            Location.distanceBetween(Double.parseDouble(last[0]), Double.parseDouble(last[1]), loc.getLatitude(), loc.getLongitude(), dist);
            float minRast = 0;
            try {
                // An unparsable setting keeps 0, and no distance is below 0, so every periodic fix
                // passes.
                minRast = Float.parseFloat(set.getMinRast());
            } catch (NumberFormatException e) {
            }
            if (dist[0] < minRast) return;
        }

        String lat = String.valueOf(loc.getLatitude());
        String lon = String.valueOf(loc.getLongitude());
        // datGeo is when the fix was taken; getcurtimeFormat() below is when the record is built.
        String datGeo = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(loc.getTime()));
        final String jsn = utils.writeJSON_(set.getMail(), lat, lon, utils.getcurtimeFormat(), kom,
                set.getmName(), ava, issem, datGeo, kom2);
        // The second name is the requester's username when given, else kom, so periodic rows carry
        // "servis".
        new DBHandler(context).addmydata(EndPoints.TABLE_mdata, new mData(jsn), set.getmName(), kom2.length() > 0 ? kom2 : kom);
        // Updated for request fixes too, so the next periodic check measures from the latest
        // stored point.
        set.setLastLoc(lat + "|" + lon);

        Map<String, String> params = new HashMap<String, String>();
        params.put("loginid", set.getMail());
        params.put("jsn_data", jsn);
        // The local row is already saved, so a failed post loses only the upload; both outcomes
        // are only logged under "coor_send".
        utils.myTask(null, "", Request.Method.POST, EndPoints.url_coor_send, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("coor_send", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("coor_send", String.valueOf(error));
            }
        }, params);
    }
}
