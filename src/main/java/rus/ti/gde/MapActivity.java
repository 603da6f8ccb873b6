/*
 * Runs the main screen: a toolbar, one fragment container whose content the options menu swaps, a
 * contacts dialog and sign-out. onCreate applies the keep-screen-on and rotation settings. On
 * first launch it shows the map fragment; on re-creation it only restores the title, since the
 * fragment manager brings back the fragment itself. Every menu choice except contacts goes through
 * showFragment, which records the shown class in the static fragmentClass. The contacts dialog is
 * built in a task_getvkid callback once the database read finishes in the background.
 */
package rus.ti.gde;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rus.ti.gde.adapter.MyLVDrugArrayAdapter;
import rus.ti.gde.frgmnts.frgmnt_ab;
import rus.ti.gde.frgmnts.frgmnt_help;
import rus.ti.gde.frgmnts.frgmnt_hist;
import rus.ti.gde.frgmnts.frgmnt_razr;
import rus.ti.gde.frgmnts.frgmnt_set;
import rus.ti.gde.task.task_getvkid;
import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.mDrugi;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

/**
 * Главный экран: панель с меню и контейнер фрагментов (карта, история, настройки, помощь, о
 * программе), список контактов.
 */
public class MapActivity extends AppCompatActivity {

    /**
     * Static, so each onCreate overwrites these with the views of the newest instance; code
     * outside the activity can reach them without holding a reference to it.
     */
    public static Toolbar toolbar;
    public static LinearLayout LLset;
    public static Class fragmentClass;
    settings set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        set = new settings(this);
        // Constructed only for its side effect; the instance itself is discarded.
        new utils(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        LLset = (LinearLayout) findViewById(R.id.map_root);
        LLset.setKeepScreenOn(set.getisKSO());
        // Rotation follows the device only when the setting allows it; otherwise the screen is
        // locked to portrait.
        setRequestedOrientation(set.getisrot() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A saved bundle means the container fragment is restored by the fragment manager, so only
        // the title is read back, from the key written in onSaveInstanceState.
        if (savedInstanceState == null) showFragment(frgmnt_razr.class, R.string.mapAct_title_map);
        else getSupportActionBar().setTitle(savedInstanceState.getCharSequence("title"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("title", getSupportActionBar().getTitle());
    }

    /**
     * Creates the fragment through its public no-argument constructor and replaces whatever the
     * container holds. If creation or the cast throws, the exception is printed, and neither the
     * container nor the title changes.
     */
    void showFragment(Class cls, int title) {
        try {
            fragmentClass = cls;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, (Fragment) cls.newInstance()).commit();
            setABtitle(getString(title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setABtitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_map_map:
                showFragment(frgmnt_razr.class, R.string.mapAct_title_map);
                return true;
            case R.id.menu_map_hist:
                showFragment(frgmnt_hist.class, R.string.mapAct_title_hist);
                return true;
            case R.id.menu_map_set:
                showFragment(frgmnt_set.class, R.string.mapAct_title_set);
                return true;
            case R.id.menu_map_help:
                showFragment(frgmnt_help.class, R.string.mapAct_title_help);
                return true;
            case R.id.menu_map_ab:
                showFragment(frgmnt_ab.class, R.string.mapAct_title_ab);
                return true;
            case R.id.menu_map_drugi:
                showDrugi();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Контакты из базы, по строке MyLVDrugArrayAdapter на каждый.
     */
    void showDrugi() {
        // The weak reference lets the activity be collected while the read runs; if it is,
        // task_progress drops the result and no dialog appears.
        new task_getvkid(new DBHandler(this), new WeakReference<Context>(this), new task_getvkid.getvkidListener() {
            @Override
            public void onFinished(Map<String, String> result) {
                // With no contacts, a toast is shown instead of an empty dialog.
                if (result.size() == 0) {
                    utils.custToast(getString(R.string.oNd), true);
                    return;
                }
                List<mDrugi> drugi = new ArrayList<mDrugi>();
                for (Map.Entry<String, String> e : result.entrySet()) {
                    // The key (id) and value (name) fill the first two fields; the rest start
                    // blank, false or zero.
                    drugi.add(new mDrugi(e.getKey(), e.getValue(), "", "", "", false, false, 0));
                }
                // The dialog itself gets no click listener; the actions are the buttons inside
                // each row.
                new AlertDialog.Builder(MapActivity.this)
                        .setTitle(R.string.mapAct_title_drugi)
                        .setAdapter(new MyLVDrugArrayAdapter(MapActivity.this, MapActivity.this, R.layout.lvcontentdrug, drugi), null)
                        .show();
            }
        }).execute();
    }

    /**
     * Выход из учётной записи: почта, имя и аватарка стираются, локальные данные удаляются.
     */
    public void signOut() {
        // Runs on the calling thread, unlike task_delalldata.
        set.setMail("");
        set.setmName("");
        set.setmAva("");
        new DBHandler(this).deleteAllData();
    }
}
