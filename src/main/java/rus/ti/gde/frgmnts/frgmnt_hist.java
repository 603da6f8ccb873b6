/*
 * Shows a paged list of stored location records read from a local database through background
 * tasks, with search, autocomplete, filter options, pull-to-refresh paging, delete-all and a tap
 * that opens a map fragment. Loading goes through rfrshMydata, which starts task_getalldata with
 * the current query, filter and start position; its listener either appends to or replaces the
 * shared adapter and stores the last item's id in curPos_ as the cursor for the next page. The
 * search listener, the swipe listener and the filter radio buttons all change the shared fields
 * strQuery, curPos_, idFilt, isLoad and the static queryID before the next load reads them.
 * onCreateView must run before any search or menu callback, because those callbacks use lv,
 * madapter and the panels it sets up, and onCreateOptionsMenu must set searchView and
 * mSearchAutoComplete before oqtl fires.
 */
package rus.ti.gde.frgmnts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.effects.FlyEffect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rus.ti.gde.MapActivity;
import rus.ti.gde.R;
import rus.ti.gde.adapter.MyLVmDatArrayAdapter;
import rus.ti.gde.task.task_delalldata;
import rus.ti.gde.task.task_getDataAuto;
import rus.ti.gde.task.task_getalldata;
import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.MyNotificationManager;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

public class frgmnt_hist extends Fragment {

    AppCompatActivity act;
    JazzyListView lv;
    LinearLayout mll, mllFilt;
    TextView tvn, tv_help;
    /**
     * Static, so the static closeAM can reach the adapter's action mode; a non-appending load
     * replaces this instance with a new adapter.
     */
    static MyLVmDatArrayAdapter madapter;
    DBHandler dbh;
    utils ut;
    settings set;
    Context ctx;
    task_delalldata tdel;
    task_getalldata tgamd;
    task_getDataAuto tDa;
    List<mData> tmData;
    /**
     * Set from the "servis" argument in onCreateView and reset to 1 by every filter choice; each
     * load passes it to the adapter through setRB_id.
     */
    public static int queryID = 1;
    mData mdat = null;
    public FragmentManager fm;
    String str = "";
    /**
     * -1 means no filter; the radio buttons set 1, 2 or 3, and the value is used only by the next
     * rfrshMydata call.
     */
    int idFilt = -1;
    /**
     * Paging cursor kept as a string: "0" starts from the beginning, and after a non-empty load it
     * holds the id of the last record received.
     */
    String curPos_ = "0";
    String strQuery = "";
    SwipyRefreshLayout mSwipeRefreshLayout;
    /**
     * When true, the next non-empty result is appended to the existing adapter instead of
     * replacing it; it is cleared once the append is done.
     */
    boolean isLoad = false;
    ArrayAdapter<String> adapterAuto;
    /**
     * Backing list for adapterAuto; it is cleared and refilled in place on each autocomplete
     * result.
     */
    List<String> resultAuto = new ArrayList<>();
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    SearchView searchView;

    SearchView.OnQueryTextListener oqtl = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String q) {
            Log.e("query", q);
            try {
                curPos_ = "0";
                // The query is lower-cased with the default locale before it is stored and passed
                // to the task, so any later swipe reuses the same lower-cased text.
                strQuery = q.toLowerCase(Locale.getDefault());
                // A search starts a new first page: the cursor is reset, the list is emptied, and
                // the result is appended to the emptied adapter.
                setLoadingData(true);
                lv.setAdapter(null);
                madapter.removeAll();
                lv.invalidateViews();
                rfrshMydata(strQuery, idFilt, curPos_, 15);
            } catch (Exception e) {
            }
            // Collapses the search field, then restores the submitted text without submitting it
            // again (false).
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            }
            searchView.setQuery(q, false);

            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Non-empty text starts an autocomplete lookup; empty text removes the drop-down
            // adapter. In both cases the filter panel is shown so the user can narrow the search.
            if (s.length() > 0) {
                getAutoComplete(s);
            } else {
                mSearchAutoComplete.setAdapter(null);
            }
            showHidemllFilt(true);
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            // "servis" defaults to "1"; if there is no arguments bundle, the exception is caught
            // and str stays "", so queryID is not changed in onCreateView.
            str = getArguments().getString("servis", "1");
        } catch (Exception e) {
        }

    }

    /**
     * Ends the adapter's contextual selection mode if one is open; it relies on madapter having
     * been created in onCreateView.
     */
    public static void closeAM() {
        if (madapter.mActionMode != null) {
            madapter.mActionMode.finish();
        }
    }

    private void setLoadingData(boolean b) {
        this.isLoad = b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frgmnt_hist, container, false);
        ctx = getContext();
        ut = new utils(getActivity());
        set = new settings(ctx);
        act = (AppCompatActivity) getActivity();
        MyNotificationManager mMyNM = new MyNotificationManager(ctx);
        // Opening the history clears the static notification map and cancels all notifications
        // posted by MyNotificationManager.
        MyNotificationManager.notifMap.clear();
        mMyNM.NotifCancelALL();
        dbh = new DBHandler(getContext());
        fm = getFragmentManager();
        mll = (LinearLayout) v.findViewById(R.id.popup_ma_help_mll);
        mllFilt = (LinearLayout) v.findViewById(R.id.ma_filt_mll);
        lv = (JazzyListView) v.findViewById(R.id.dhis_lv);
        tvn = (TextView) v.findViewById(R.id.dhis_tv_null);
        tv_help = (TextView) v.findViewById(R.id.popup_ma_help);
        mSwipeRefreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipyrefreshlayout);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        tvn.setVisibility(View.GONE);
        tmData = new ArrayList<mData>();
        // An empty adapter exists from the start, so removeAll and the mActionMode checks have
        // something to work on before the first load returns.
        madapter = new MyLVmDatArrayAdapter(ctx, R.layout.lvcontentmdat, new ArrayList<mData>());
        mll.setVisibility(View.GONE);
        mllFilt.setVisibility(View.GONE);
        tv_help.setLinksClickable(true);
        tv_help.setAutoLinkMask(Linkify.WEB_URLS);
        tv_help.setText(Html.fromHtml(ctx.getString(R.string.frgmnt_hist_help)));
        // Only "1" and "2" are accepted; any other value leaves the static queryID at its previous
        // value.
        if (str.equals("2") || str.equals("1")) {
            queryID = Integer.valueOf(str);
        }
        // First load: isLoad is false here, so a non-empty result replaces madapter with a new
        // adapter over the result list.
        rfrshMydata(strQuery, idFilt, curPos_, 15);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                setLoadingData(true);
                // A bottom pull loads the page after curPos_ and appends it. A top pull ends
                // selection mode, resets the cursor, empties the list and reloads the first page.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    rfrshMydata(strQuery, idFilt, curPos_, 15);
                } else if (direction == SwipyRefreshLayoutDirection.TOP) {
                    closeAM();
                    curPos_ = "0";
                    lv.setAdapter(null);
                    madapter.removeAll();
                    lv.invalidateViews();
                    rfrshMydata(strQuery, idFilt, curPos_, 15);
                }
            }
        });
        lv.setTransitionEffect(new FlyEffect());
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mData md = (mData) parent.getItemAtPosition(position);
                // Only records whose jsn_jsnStringData field is empty can be selected; returning
                // true consumes the long press for every row.
                if (ut.parseJsonData(md.getjsn_data(), "jsn_jsnStringData").length() == 0) {
                    madapter.onListItemCheck(position);
                }
                return true;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showHidemllFilt(false);
                final mData md = (mData) parent.getItemAtPosition(position);
                // Rows with a non-empty jsn_jsnStringData field ignore taps. Other rows ask for
                // confirmation to show the place on the map, or, while selection mode is open,
                // toggle their selection instead.
                if (ut.parseJsonData(md.getjsn_data(), "jsn_jsnStringData").length() == 0) {
                    if (madapter.mActionMode == null) {
                        try {
                            final String name = ut.parseJsonData(md.getjsn_data(), "jsn_name");
                            String vkid = ut.parseJsonData(md.getjsn_data(), "jsn_vkid");
                            String lat = ut.parseJsonData(md.getjsn_data(), "jsn_lat");
                            String lng = ut.parseJsonData(md.getjsn_data(), "jsn_long");
                            ut.showAlertDaNet(act, ctx.getString(R.string.mFrgmnt_hist_onmap),
                                    ctx.getString(R.string.mAdapter_mest) + " \"" + name + "(" + vkid + ")\"\n" +
                                            ctx.getString(R.string.mAdapter_shir) + ": " + lat + "\n" +
                                            ctx.getString(R.string.mAdapter_dol) + ": " + lng + "\n?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The record's raw JSON, its id as a string and the flag
                                        // "fromSet" = "1" are handed to frgmnt_razr as arguments.
                                        Bundle args = new Bundle();
                                        args.putString("jsnStringData", md.getjsn_data());
                                        args.putString("resId", String.valueOf(md.getId()));
                                        args.putString("fromSet", "1");
                                        Log.e("jsnStringData_args", md.getjsn_data());

                                        // The static fragment class in MapActivity is updated
                                        // before frgmnt_razr replaces this fragment in
                                        // R.id.container.
                                        MapActivity.fragmentClass = frgmnt_razr.class;
                                        Fragment fragment = frgmnt_razr.class.newInstance();
                                        fragment.setArguments(args);
                                        FragmentTransaction tran = fm.beginTransaction();
                                        tran.replace(R.id.container, fragment);
                                        tran.commit();
                                        ((MapActivity) getActivity()).setABtitle(ctx.getString(R.string.mapAct_title_map));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        madapter.onListItemCheck(position);
                    }
                }
            }
        });
        RadioGroup mrgfilt = (RadioGroup) v.findViewById(R.id.ma_filt_rg);
        mrgfilt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Every option resets queryID to 1. idFilt becomes 1, 2 or 3, or -1 when the group
                // is cleared or the id is unknown. Nothing is reloaded here; the choice applies to
                // the next search or swipe.
                if (checkedId != -1) {
                    switch (checkedId) {
                        case R.id.ma_filt_rb_my:
                            queryID = 1;
                            idFilt = 1;
                            break;
                        case R.id.ma_filt_rb_servis:
                            queryID = 1;
                            idFilt = 2;
                            break;
                        case R.id.ma_filt_rb_otkogo:
                            queryID = 1;
                            idFilt = 3;
                            break;
                        default:
                            queryID = 1;
                            idFilt = -1;
                            break;
                    }
                } else {
                    queryID = 1;
                    idFilt = -1;
                }
            }
        });
        return v;
    }

    public void Deletedata() {
        try {
            // Cancels any delete still running; on the first call tdel is null, and the resulting
            // exception is ignored.
            tdel.cancel(true);
        } catch (Exception e) {
        }
        tdel = new task_delalldata(dbh, new WeakReference<Context>(ctx), new task_delalldata.DelmDataListener() {
            @Override
            public void onFinished(Boolean result) {
                // Whatever the result, the list is emptied and the empty-list text is shown; only
                // the toast message depends on success.
                if (result) {
                    ut.custToast(ctx.getString(R.string.mFrgmnt_hist_deleted), true);
                } else
                    ut.custToast(ctx.getString(R.string.oError), true);
                tvn.setVisibility(View.VISIBLE);
                madapter.removeAll();
            }
        });
        tdel.execute();
    }

    void getAutoComplete(String s) {
        try {
            // Same cancel-then-restart pattern as Deletedata, so only the lookup for the latest
            // typed text reports back.
            tDa.cancel(true);
        } catch (Exception e) {
        }
        tDa = new task_getDataAuto(s, false, dbh, new WeakReference<Context>(ctx), new task_getDataAuto.AllmAutoListener() {
            @Override
            public void onFinished(List<String> result) {
                try {
                    // On the first result adapterAuto is null, so notifyDataSetChanged throws
                    // after clear has already run; the exception is caught and the list is still
                    // rebuilt.
                    resultAuto.clear();
                    adapterAuto.notifyDataSetChanged();
                    adapterAuto = null;
                } catch (Exception e) {
                }
                for (int i = 0; i < result.size(); i++) {
                    resultAuto.add(result.get(i));
                    Log.e("result", result.get(i));
                }
                // A new ArrayAdapter is built over the shared resultAuto list each time and
                // attached to the search field's drop-down.
                adapterAuto = new ArrayAdapter<String>
                        (getActivity(), android.R.layout.simple_list_item_1, resultAuto);
                mSearchAutoComplete.setAdapter(adapterAuto);
                Log.e("resultAuto", String.valueOf(adapterAuto.getCount()));
            }
        });
        tDa.execute();
    }

    /**
     * filter, startPos and idAct go to the task constructor and query is passed as the third
     * execute argument; only idAct 15 updates the list, and 15 is the only value passed in this
     * class.
     */
    void rfrshMydata(String query, int filter, String startPos, final int idAct) {
        Log.e("curPos_", curPos_);
        try {
            // Cancels the previous load so an older result cannot overwrite a newer one; on the
            // first call tgamd is null and the exception is ignored.
            tgamd.cancel(true);
            mSwipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
        }
        tgamd = new task_getalldata(filter, startPos, false, "", idAct, dbh, new WeakReference<Context>(ctx), new task_getalldata.AllmDataListener() {
            @Override
            public void onFinished(List<mData> result) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (result.size() > 0) {
                    showHidemllFilt(false);
                    lv.setAdapter(null);
                    lv.invalidateViews();
                    // For other idAct values, only the cursor and swipe direction are updated and
                    // the adapter is left unchanged.
                    if (idAct == 15) {
                        tvn.setVisibility(View.GONE);
                        tmData.clear();
                        // Search and swipes set isLoad to true and append to the current adapter,
                        // which a top swipe or a search has already emptied. The initial load
                        // replaces the adapter instead.
                        if (isLoad) {
                            madapter.addAll(result);
                            madapter.notifyDataSetChanged();
                            setLoadingData(false);
                        } else
                            madapter = new MyLVmDatArrayAdapter(ctx, R.layout.lvcontentmdat, result);
                        madapter.setRB_id(queryID);
                        lv.setAdapter(madapter);
                        lv.invalidateViews();
                        // Keeps the last row of the previous page in view: with 15 rows already
                        // shown and 15 appended, the count is 30 and the selection is 30 - 15 - 1
                        // = 14.
                        lv.setSelection(lv.getCount() - result.size() - 1);
                    }
                    // remember the id of the last loaded item for the next page
                    curPos_ = String.valueOf(result.get(result.size() - 1).getId());
                    Log.e("curPos_", curPos_);
                    // Pulling in both directions is allowed while pages keep arriving; an empty
                    // result limits pulling to the top, so no further page is requested from the
                    // bottom.
                    mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                } else {
                    // The empty-list text appears only when nothing is shown at all, not when a
                    // later page comes back empty.
                    if (lv.getCount() == 0) {
                        tvn.setVisibility(View.VISIBLE);
                    }
                    lv.invalidateViews();
                    mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                }
            }
        });
        tgamd.execute("", "", query);
    }

    public void showData(List<mData> data) {
        String info = "", infoList = "";
        // Builds two texts over all records, one with the numbered raw JSON and one with the main
        // fields separated by "|", and shows each one in its own alert; the last record stays in
        // mdat.
        for (int i = 0; i < data.size(); i++) {
            mdat = data.get(i);
            infoList = infoList + "\n" + String.valueOf(i) + ". " + mdat.getjsn_data();
            info = info + "\n" + ut.parseJsonData(mdat.getjsn_data(), "jsn_vkid") + "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_lat") + "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_long") + "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_dat") + "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_name") + "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_ava") + "|" + ut.parseJsonData(mdat.getjsn_data(), "jsn_kom");
        }
        ut.showAlert(act, "bdjsn", String.valueOf(data.size()) + "\n" + infoList);
        ut.showAlert(act, "bd", String.valueOf(data.size()) + "\n" + info);
    }

    void showHidemll() {
        Animation slideDown = AnimationUtils.loadAnimation(ctx, R.anim.slide_popup_down);
        Animation slideUp = AnimationUtils.loadAnimation(ctx, R.anim.slide_popup_up);
        // Toggles the help panel with slide animations; a panel set to INVISIBLE is left as it is.
        if (mll.getVisibility() == View.VISIBLE) {
            mll.startAnimation(slideDown);
            mll.setVisibility(View.GONE);
        } else if (mll.getVisibility() == View.GONE) {
            mll.startAnimation(slideUp);
            mll.setVisibility(View.VISIBLE);
        }
    }

    void showHidemllFilt(boolean b) {
        Animation slideDown = AnimationUtils.loadAnimation(ctx, R.anim.slide_popup_down);
        Animation slideUp = AnimationUtils.loadAnimation(ctx, R.anim.slide_popup_up);
        // false hides the filter panel only if it is visible, and true shows it only if it is
        // gone, so repeated calls do not restart the animation.
        if (!b) {
            if (mllFilt.getVisibility() == View.VISIBLE) {
                mllFilt.startAnimation(slideDown);
                mllFilt.setVisibility(View.GONE);
                Log.e("showHidemllGONE", String.valueOf(b));
            }
        } else {
            if (mllFilt.getVisibility() == View.GONE) {
                mllFilt.startAnimation(slideUp);
                mllFilt.setVisibility(View.VISIBLE);
            }
            Log.e("showHidemllVISIBLE", String.valueOf(b));
        }

    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_frgmnt_hist, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.menu_frgmnt_hist_serch);
        searchView = (SearchView) myActionMenuItem.getActionView();
        // The search field's inner AutoCompleteTextView is used directly so that autocomplete
        // results can be attached as its drop-down adapter.
        mSearchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        mSearchAutoComplete.setDropDownBackgroundResource(R.drawable.back_white);
        mSearchAutoComplete.setDropDownAnchor(R.id.menu_frgmnt_hist_serch);
        mSearchAutoComplete.setThreshold(0);
        // Choosing a suggestion puts its text into the field and submits it (true), which runs
        // oqtl's submit handler.
        mSearchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                searchView.setQuery(listView.getItemAtPosition(position).toString(), true);
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears any old suggestions and shows the filter panel; losing
                // focus hides the panel.
                if (hasFocus) {
                    adapterAuto = null;
                    mSearchAutoComplete.setAdapter(adapterAuto);
                    showHidemllFilt(true);
                } else {
                    showHidemllFilt(false);
                }
            }
        });
        mSearchAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action submits the current text through the same handler, collapses
                // the search item and consumes the event.
                if (oqtl != null) {
                    oqtl.onQueryTextSubmit(searchView.getQuery().toString());
                    myActionMenuItem.collapseActionView();
                }
                return true;
            }
        });
        searchView.setOnQueryTextListener(oqtl);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button activities
        switch (item.getItemId()) {
            // Help toggles the help panel, delete asks for confirmation before Deletedata runs,
            // filter toggles the filter panel, and home ends selection mode; each returns true to
            // mark the item handled.
            case R.id.menu_frgmnt_hist_help:
                showHidemll();
                return true;
            case R.id.menu_frgmnt_hist_delet:
                ut.showAlertDaNet(act, ctx.getString(R.string.mAdapter_deltitl), ctx.getString(R.string.mFrgmnt_hist_delallhist), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Deletedata();
                        dialog.dismiss();
                    }
                });
                return true;
            case R.id.menu_frgmnt_hist_filter:
                showHidemllFilt(mllFilt.getVisibility() == View.GONE);
                return true;
            case android.R.id.home:
                if (madapter.mActionMode != null) {
                    madapter.mActionMode.finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onPause() {
        // Nothing is stopped here; running tasks continue after the fragment pauses.
        super.onPause();
    }

}
