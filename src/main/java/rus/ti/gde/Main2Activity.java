/*
 * Plots the points of a semicolon-separated text file, opened through a VIEW intent, as map
 * markers joined by a blue line. onCreate resets the shared static state and turns the intent's
 * path into fn. onMapReady then configures the map and calls ReadFile. ReadFile parses each line
 * into a marker and a polyline point, and collects the lines it cannot use into one toast. The
 * options menu steps the camera through mMarks in file order and hides or redraws the line, but
 * only once more than one marker exists.
 */
package rus.ti.gde;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.MaskTransformation;

import rus.ti.gde.utils.PicassoMarker;
import rus.ti.gde.utils.utils;

/**
 * Map screen that plots the points of a text file opened through a VIEW intent. All state is
 * static, so it outlives the activity instance and is shared with setPicassoMarker.
 */
public class Main2Activity extends AppCompatActivity   implements OnMapReadyCallback {

    /**
     * Set in onMapReady; ReadFile and the menu handlers use it, so they must not run before the
     * map is ready.
     */
    public static GoogleMap mMap;
    public static FragmentActivity act;
    /**
     * Index into mMarks of the marker in focus, set by a marker click and moved by the next and
     * prev items.
     */
    public static int curMark = 0;
    /**
     * Decoded path of the file to read, or empty when the intent had no VIEW action or the path
     * was rejected.
     */
    public  static String fn="";
    public static utils ut;
    /**
     * Markers in file order, one per line that parsed.
     */
    public static  List<Marker> mMarks;
    public static boolean isLineHidden = false;
    /**
     * Holds every parsed point and is reused to redraw the line after it was hidden.
     */
    public static PolylineOptions options;
    public  static Polyline polyline;

    public static Context ctx;

    /**
     * Last Picasso target created; every target also stays in targets.
     */
    public static PicassoMarker marker;
    public static List<PicassoMarker> targets;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        Intent intent = getIntent();
        String action = intent.getAction();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarmap2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);



        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2);
        // onMapReady reads fn and the lists that are reset below.
        mapFragment.getMapAsync(this);
        ctx = Main2Activity.this;
        act=this;
        mMarks=new ArrayList<>();
        targets=new ArrayList<>();
        options=null;
        polyline=null;
        curMark=0;
        isLineHidden=false;
        ut=new utils(ctx);
        // Only a VIEW intent supplies a file; any other action leaves fn empty, so ReadFile finds
        // nothing to read.
        if("android.intent.action.VIEW".equals(action)) {
                Uri uri = intent.getData();
                // The encoded path is percent-decoded next, so an escape such as %20 becomes a
                // space before the path is checked and opened.
                fn = uri.getEncodedPath();
                try {
                    fn = URLDecoder.decode(fn, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A path that resolves into this app's own data directory is refused by emptying
                // fn, so no file there can be read through an intent.
                if (fn != null && isInsideAppData(ctx, fn)) {
                    Log.e("TAG", "path not allowed : " + fn);
                    fn = "";
                }
            }
            else{
                    Log.e("TAG", "intent : "+action);
            }

    }



    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Sets up the map controls and draws the markers read from the opened file.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        try{
            // Without location permission the SecurityException is swallowed and the map works
            // without the my-location layer.
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e){

        }

        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Returning false keeps the map's default click behaviour of centring and opening
                // the info window.
                curMark = mMarks.indexOf(marker);
                return false;
            }
        });


        try {
            mMarks.clear();
            mMap.clear();
        }
        catch (Exception e){

        }


        ReadFile(ctx,  fn);


    }


    void ReadFile(Context ctx, String fn){


        // prepare canvas
        // Text size is 14dp in pixels, e.g. density 2.0 gives 28px.
        float scale = ctx.getResources().getDisplayMetrics().density;
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(14 * scale);
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        Rect bounds = new Rect();





        try {
            mMap.clear();
        }catch (Exception ex){}
        try {
            FileInputStream fstream = new FileInputStream(new File(fn));
            InputStreamReader inputStreamReader= new InputStreamReader(fstream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String strLine;

            // collects the lines that could not be parsed
            StringBuilder rejectedLines= new StringBuilder();
            int cntLines=0;
            int cntRejected=0;

            // The header goes first, so the toast shows it above the rejected lines.
            rejectedLines.append(getString(R.string.m2Activity_error1)+System.getProperty("line.separator"));

            options = new PolylineOptions()
                    .width(5)
                    .color(Color.BLUE)
                    .geodesic(true);


            //Read File Line By Line
            while ((strLine = reader.readLine()) != null) {

                String decodedLine = ut.decodeSTR(strLine) ;
                // A limit of -1 keeps trailing empty fields, so "a;b;55.7;37.6;;;;" still yields 8
                // values; without it the empties would be dropped and the line rejected.
                String[] values = decodedLine.split("[;]", -1);

                // Field 2 is latitude and field 3 longitude. Fields 4 and 6 form the title, and
                // field 7 is an image URL.
                if (values.length == 8) {
                    cntLines++;
                    // numbered marker icon drawn over the marker drawable
                    Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.marker).copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bitmap);
                    // bounds first receives the canvas size, which is read out before
                    // getTextBounds overwrites it with the text's box.
                    canvas.getClipBounds(bounds);
                    int cHeight = bounds.height();
                    int cWidth = bounds.width();
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.getTextBounds(String.valueOf(cntLines), 0, String.valueOf(cntLines).length(), bounds);


                    float x;
                    float y;
                    // Centres the number horizontally, e.g. canvas width 100, text width 20, left
                    // 2 gives x = 50 - 10 - 2 = 38; y places the text's bottom at the vertical
                    // centre.
                    x = cWidth / 2f - bounds.width() / 2f - bounds.left;  //центрирование
                    y = cHeight / 2f - bounds.bottom ;

                    canvas.drawText(String.valueOf(cntLines), x, y, paint);

                    // Fields 2 and 3 must be decimal numbers. A line where they are not is
                    // rejected like a line with the wrong field count.
                    double latitude;
                    double longitude;
                    try {
                        latitude = Double.parseDouble(values[2]);
                        longitude = Double.parseDouble(values[3]);
                    } catch (NumberFormatException e) {
                        cntLines--;
                        rejectedLines.append(strLine+System.getProperty("line.separator"));
                        cntRejected++;
                        continue;
                    }
                    Log.e("data2Map",values[0] +"#"+ values[1]+"#"+  values[2]+"#"+  values[3]+"#"+  values[4]+"#"+  values[5]+"#"+  values[6]+"#"+  values[7]);
                    LatLng ll = new LatLng(latitude, longitude);
                    Log.e("ava",values[7]);
                    Marker pinmark;

                    // The avatar image is used only when the longitude text is longer than 3
                    // characters and field 7 longer than 5; otherwise the numbered icon is used.
                    // For example, "37.6" and an 8-character URL take the first branch.
                    if(values[3].length()>3 && values[7].length()>5) {
                        pinmark=mMap.addMarker(new MarkerOptions()
                                .position(ll)
                                .title(values[6] + "(" + values[4] + ")")
                                .snippet(values[2] + ", " + values[3])
                        );

                        // The marker first shows its default pin; setPicassoMarker loads the image
                        // into a target that wraps it.
                        setPicassoMarker(pinmark,values[7]);
                        mMarks.add(pinmark);
                    }
                    else {
                        pinmark=mMap.addMarker(new MarkerOptions()
                                .position(ll)
                                .title(values[6] + "(" + values[4] + ")")

                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .anchor(0.5f, 1)   // anchor at the bottom centre of the icon
                                .snippet(values[2] + ", " + values[3])
                        );
                        mMarks.add(pinmark);
                    }


                    // The camera moves at every point, so after the loop it rests on the last
                    // valid one.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(ll));

                    options.add(ll);

                } else {
                    rejectedLines.append(strLine+System.getProperty("line.separator"));
                    cntRejected++;
                }

              }

            // Added even with zero or one point. The toggle relies on polyline being non-null after
            // a read.
            polyline = mMap.addPolyline(options);


            // The toast appears only when at least one line was rejected, and then lists the
            // header and every such line.
            if(cntRejected > 0){
                ut.custToast(rejectedLines.toString(),true);
            }


            //Close the input stream
            fstream.close();
            reader.close();

        } catch (FileNotFoundException e) {
            // A missing or empty fn ends here; options and polyline then stay null, so the line
            // toggle does nothing.
            Log.e("TAGFoundException", e.getMessage());
        } catch (IOException e) {
            Log.e("TAGIOException", e.getMessage());
        }

        // Reruns onPrepareOptionsMenu so the navigation items match the new size of mMarks.
        act.invalidateOptionsMenu();

    }
    /**
     * Returns true when path resolves canonically to the app data directory or below it. Appending
     * the separator keeps a sibling such as "/data/x/appdir2" from matching "/data/x/appdir".
     */
    private static boolean isInsideAppData(Context ctx, String path) {
        try {
            String dataDir = new File(ctx.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as inside, so onCreate rejects it.
            return true;
        }
    }

    /**
     * Loads url as a 70.66dp square, centre-cropped and masked by the marker drawable, showing
     * noava until it arrives, into a target wrapping pinmark.
     */
    public static void setPicassoMarker(Marker pinmark,String url){

        int wid=ut.dip2px(ctx,70.66f);
        int hght=ut.dip2px(ctx,70.66f);

        // Every target is kept in targets because Picasso references its targets weakly, so a
        // target would otherwise be collected before the image arrives.
        marker = new PicassoMarker(pinmark);
        targets.add(marker);
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.noava)
                .resize(wid,hght)
                .centerCrop()
                .transform(new MaskTransformation(ctx, R.drawable.marker))
                .into(marker);
    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try{

            MenuItem item_next = menu.findItem(R.id.menu_2_map_next);
            MenuItem item_prev = menu.findItem(R.id.menu_2_map_prev);
            MenuItem item_polylines= menu.findItem(R.id.menu_2_map_showhide_pol);

            // The three items are useful only with more than one marker; with zero or one marker
            // they are hidden and disabled.
            if(mMarks.size()>1) {
                item_next.setEnabled(true).setVisible(true);
                item_prev.setEnabled(true).setVisible(true);
                item_polylines.setEnabled(true).setVisible(true);
            }else{
                item_prev.setEnabled(false).setVisible(false);
                item_next.setEnabled(false).setVisible(false);
                item_polylines.setEnabled(false).setVisible(false);
            }
        }catch (Exception ex){}

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main2, menu);

        return true;
    }
    @Override
    public void onBackPressed() {
        finish();
        Intent mapAct = new Intent(this, MapActivity.class);
        startActivity(mapAct);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_2_map_next:
                if(mMarks.size()>1) {
                    int endCurMark=mMarks.size()-1;
                    // Advances with wrap-around: with 3 markers, curMark 2 goes to 0.
                    if(curMark < endCurMark)
                        curMark+=1;
                    else
                        curMark=0;
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(mMarks.get(curMark).getPosition()));
                    mMarks.get(curMark).showInfoWindow();
                }
                break;
            case R.id.menu_2_map_prev:
                if(mMarks.size()>1) {
                    int endCurMark=mMarks.size()-1;
                    // Steps back with wrap-around: with 3 markers, curMark 0 goes to 2.
                    if(curMark != 0)
                        curMark-=1;
                    else
                        curMark=endCurMark;
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(mMarks.get(curMark).getPosition()));
                    mMarks.get(curMark).showInfoWindow();
                }
                break;
            case R.id.menu_2_map_showhide_pol:
                if(options != null && polyline != null) {
                    // Showing the hidden line again builds a new Polyline from the same options.
                    if (isLineHidden) {
                        polyline = mMap.addPolyline(options);
                        isLineHidden = false;
                    } else {
                        polyline.remove();
                        isLineHidden = true;
                    }
                }
                break;
            case android.R.id.home:
                // Up navigation, like back, closes this screen and opens MapActivity.
                finish();
                Intent sAct = new Intent(this, MapActivity.class);
                startActivity(sAct);
                break;
            default:
                break;
        }

        // Every case, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
