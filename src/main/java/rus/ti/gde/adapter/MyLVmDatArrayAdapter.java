/*
 * Shows history rows of mData, each holding its fields in a JSON string, and lets the user pick
 * several rows to share, show on the map or delete. filter() rebuilds the shown list from a
 * snapshot by search text and mode, and getView binds each row with a recycled ViewHolder.
 * Clicking a row's avatar goes through onListItemCheck, which toggles the position in
 * mSelectedItemsIds and starts or finishes a contextual action mode on the MapActivity toolbar.
 * ActionModeCallback runs the chosen action on the selected positions. Every finish ends in
 * onDestroyActionMode, which clears the selection and resets mActionMode.
 */
package rus.ti.gde.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rus.ti.gde.MapActivity;
import rus.ti.gde.R;
import rus.ti.gde.dialogs.dialogprogress_;
import rus.ti.gde.frgmnts.frgmnt_razr;
import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.mLatLongParc;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

@SuppressLint("NewApi")
public class MyLVmDatArrayAdapter extends ArrayAdapter<mData> {
	private final Context context;
	/**
	 * The same list passed to super, so adding to or clearing it changes what the adapter shows
	 * once notifyDataSetChanged runs.
	 */
	private List<mData> values;
	/**
	 * Layout resource inflated for each new row in getView.
	 */
	int rowlay;
	/**
	 * The constructor casts the context, so it must be an AppCompatActivity or construction throws
	 * ClassCastException.
	 */
	AppCompatActivity act;
    /**
     * Filter mode read by filter(): 1 and 3 pick their own branches, and any other value shows
     * only "servis" rows.
     */
    public int RB_id = 1;
/**
 * Keys are positions in values, not row ids, and only selected positions are stored, so size() is
 * the selected count. Removing rows does not shift these keys; filtering ends the selection.
 */
private SparseBooleanArray mSelectedItemsIds;
/**
 * Non-null while the contextual bar is shown; onListItemCheck uses this to decide whether to start
 * or finish a mode.
 */
public ActionMode mActionMode;
    private ArrayList<mData> arraylist;


	private dialogprogress_ progressDialog;

	/**
	 * textViewResourceId is used as the whole row layout, not as a single TextView.
	 */
	public MyLVmDatArrayAdapter(Context context, int textViewResourceId, List<mData> values) {
		super(context, textViewResourceId, values);
		act = (AppCompatActivity) context;


        mSelectedItemsIds = new SparseBooleanArray();
		this.context = context;
		this.values = values;
		this.arraylist = new ArrayList<mData>();
	    // Snapshot of the initial rows. filter() always rebuilds values from this copy, so
	    // remove() and removeList() drop the deleted rows from it too.
	    this.arraylist.addAll(values);
		this.rowlay =  textViewResourceId;
        ut = new utils(context);
	}

	/**
	 * Changes nothing by itself; the new mode applies on the next filter() call.
	 */
	public void  setRB_id(int RB_id) {
		this.RB_id = RB_id;
	}

	// Filters the rows by the search text and the selected mode (RB_id)
public void filter(String charText, String charText2) {
        // Only charText is lowercased; charText2 is matched as given against the lowercased
        // jsn_kom.
        charText = charText.toLowerCase(Locale.getDefault());
        // selection keys are positions, which the new rows no longer match
        if (mActionMode != null) mActionMode.finish();
        // Clears the shown rows only; the snapshot in arraylist is untouched, so each call starts
        // again from all rows.
        values.clear();
		if (RB_id == 1) {
			// With empty search text, mode 1 skips the name check. For example, charText "An"
			// keeps a row whose jsn_name is "Anna", since "anna" contains "an", and an empty
			// charText2 matches any jsn_kom.
			if (charText.length() == 0) {
				for (mData wp : arraylist)  {
String jsn_kom =   ut.parseJsonData(wp.getjsn_data(), "jsn_kom").toLowerCase(Locale.getDefault());
					if(jsn_kom.contains(charText2) )
					{values.add(wp);}
				}
			} else {
				for (mData wp : arraylist)  {
	String jsn_kom =   ut.parseJsonData(wp.getjsn_data(), "jsn_kom").toLowerCase(Locale.getDefault());
					if ( ut.parseJsonData(wp.getjsn_data(), "jsn_name").toLowerCase(Locale.getDefault()).contains(charText) && jsn_kom.contains(charText2) ) {
						values.add(wp);
					}
				}
			}
		}else if (RB_id == 3) {
			// Mode 3 drops every row whose jsn_kom contains "servis" or the mail from settings,
			// with or without search text.
			if (charText.length() == 0) {
				for (mData wp : arraylist)  {
					String jsn_kom = ut.parseJsonData(wp.getjsn_data(), "jsn_kom").toLowerCase(Locale.getDefault());
					if (!jsn_kom.contains("servis") &&
					!jsn_kom.contains(new settings(context).getMail()))
					{values.add(wp);}
				}
			} else {
				for (mData wp : arraylist)  {
					String jsn_kom =  ut.parseJsonData(wp.getjsn_data(), "jsn_kom").toLowerCase(Locale.getDefault());
					// In mode 3 the search text is matched against jsn_kom2, not jsn_name.
					if ( ut.parseJsonData(wp.getjsn_data(), "jsn_kom2").toLowerCase(Locale.getDefault()).contains(charText) &&
					!jsn_kom.contains("servis") && !jsn_kom.contains(new settings(context).getMail())) {
						values.add(wp);
					}
				}
			}
		}
		else {
			// This branch ignores both search strings.
			for (mData wp : arraylist)  {
				String jsn_kom =  ut.parseJsonData(wp.getjsn_data(), "jsn_kom").toLowerCase(Locale.getDefault());
				if(jsn_kom.contains("servis"))
				{values.add(wp);}
			}
		}

        notifyDataSetChanged();
	}

	/**
	 * Only the shown list is emptied; a later filter() call brings the rows back from the
	 * snapshot.
	 */
	public void removeAll() {
		values.clear();
		notifyDataSetChanged();

	}


	/**
	 * Removes by object from both lists, so the row does not come back on the next filter().
	 */
	@Override
	public void remove(mData md) {
		this.values.remove(md);
		this.arraylist.remove(md);
		notifyDataSetChanged();
	}


	/**
	 * Each row is removed by object, so positions may shift while this loops without affecting
	 * which rows go.
	 */
	public void removeList(List<mData> rows) {
		for(int i=0; i<rows.size();i++)
		{

			this.values.remove(rows.get(i));
			this.arraylist.remove(rows.get(i));
}
		notifyDataSetChanged();
	}



	/**
	 * Returns the live backing list, so changes by the caller change the adapter's rows.
	 */
	public List<mData> getValues() {
		return values;
	}


	/**
	 * get() returns false for a missing key, so an unselected position becomes selected.
	 */
	public void toggleSelection(int position) {
		selectView(position, !mSelectedItemsIds.get(position));
	}


	/**
	 * Assigns a new array instead of clearing, so a reference taken earlier through getSelectedIds
	 * keeps its old keys.
	 */
	public void removeSelection() {
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}


	/**
	 * Only true values are stored and false deletes the key, which keeps size() equal to the
	 * selected count.
	 */
	public void selectView(int position, boolean value) {
        if (value)
		mSelectedItemsIds.put(position, value);
		else mSelectedItemsIds.delete(position);
			notifyDataSetChanged();

	}





	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}


	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	/**
	 * Selecting the first row starts the action mode, and clearing the last one finishes it. Once
	 * finished, onDestroyActionMode resets mActionMode to null, so the title update below is
	 * skipped and the next selection starts a new mode.
	 */
	public void onListItemCheck(int position) {
		toggleSelection(position);
		boolean hasCheckedItems = getSelectedCount() > 0;
		if (hasCheckedItems && mActionMode == null)
			mActionMode = MapActivity.toolbar.startActionMode(new ActionModeCallback());
		else if (!hasCheckedItems && mActionMode != null)
			mActionMode.finish();
		if (mActionMode != null)
			mActionMode.setTitle(String.valueOf(getSelectedCount()));

	}

/**
 * New rows are inflated and their child views cached in a ViewHolder tag; recycled rows read the
 * views back from that tag. The data and selection state are then bound on every call, because a
 * recycled view may still show another position.
 */
@Override
	public View getView(int position, View convertView, ViewGroup parent) {
         ImageView iv_check;
        final View rowView;
        TextView tv_name; 
        TextView tv_date;
        TextView tv_name_k;
        TextView tv_date_k; 
        ImageView iv_ava;
		mData md = values.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           rowView = inflater.inflate(rowlay, parent, false);
            tv_name  	=	(TextView) rowView.findViewById(R.id.hist_tv_name);
            tv_date     =	(TextView) rowView.findViewById(R.id.hist_tv_date);
            tv_name_k 	= 	(TextView) rowView.findViewById(R.id.hist_tv_name_k);
            tv_date_k 	= 	(TextView) rowView.findViewById(R.id.hist_tv_date_k);
            iv_ava 			= 	(ImageView) rowView.findViewById(R.id.hist_ava);
            final ImageView rowCheck =	(ImageView) rowView.findViewById(R.id.hist_iv_check);
            // The listener is attached only when a row is inflated and stays with the view when it
            // is reused. It reads the position from the tag set on each bind, so it always toggles
            // the row currently shown.
            iv_ava.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the avatar's tag holds the row position
                    String  pos =  v.getTag().toString();

                    onListItemCheck(Integer.parseInt(pos));

                    Log.e("setBackgroundClick", pos);
// Gives the check mark its state at once; onListItemCheck also calls notifyDataSetChanged, which
// binds the rows again.
if (mSelectedItemsIds.get(Integer.parseInt(pos))){
    rowCheck .setVisibility(View.VISIBLE);
}
                    else
                {    rowCheck .setVisibility(View.GONE);}
                }
            });
            iv_check = rowCheck;
            // The holder keeps the six child views so recycled rows skip findViewById.
            rowView.setTag(new ViewHolder(tv_name, tv_date, tv_name_k, tv_date_k, iv_ava, iv_check));

        } else {
            rowView = convertView;
            ViewHolder viewHolder =  (ViewHolder) rowView.getTag();
           tv_name = viewHolder.getTV_name();
           tv_date = viewHolder.getTV_date();
            tv_name_k =  viewHolder.getTV_name_k();
            tv_date_k =  viewHolder.getTV_date_k();
           iv_ava = viewHolder.getiv_ava();
            iv_check  = viewHolder.getiv_check();
        }


		// Any exception in this block is caught and ignored, so the background step below still
		// runs and a row is always returned.
		try{
            // Set on every bind so the avatar click handler toggles this position.
            iv_ava.setTag(position);


			String dat =utils.parseJsonData( md.getjsn_data(), "jsn_dat");
            String dat_geo =utils.parseJsonData( md.getjsn_data(), "jsn_dat_geo");
            String jsn_kom = utils.parseJsonData( md.getjsn_data(), "jsn_kom");
            String jsn_kom2 = utils.parseJsonData( md.getjsn_data(), "jsn_kom2");
            String jsn_name = utils.parseJsonData( md.getjsn_data(), "jsn_name");
            String jsn_vkid = utils.parseJsonData( md.getjsn_data(), "jsn_vkid");
            String jsn_ava = utils.parseJsonData( md.getjsn_data(), "jsn_ava");
			// Only the exact value "servis" gets plain text; any other jsn_kom becomes a profile
			// link whose text is jsn_kom2.
			if(!jsn_kom.equals("servis")) {
				// Uri.encode and htmlEncode keep the value inside the href attribute and stop the
				// text being read as markup. For example, jsn_kom "a b" becomes "a%20b" in the
				// link.
				tv_name.setText( Html.fromHtml("<a href='https://vk.com/id" + TextUtils.htmlEncode(Uri.encode(jsn_kom)) + "'>" + TextUtils.htmlEncode(jsn_kom2)  +"</a>"));
				tv_name.setMovementMethod(LinkMovementMethod.getInstance());

                    } else   {
				tv_name.setText(jsn_kom2);
			}



            tv_date.setText(dat);
            tv_name_k.setText( Html.fromHtml("<a href='https://vk.com/id" + TextUtils.htmlEncode(Uri.encode(jsn_vkid)) + "'>" + TextUtils.htmlEncode(jsn_name)  +"</a>"));
            tv_name_k.setMovementMethod(LinkMovementMethod.getInstance());

            tv_date_k.setText(dat_geo);

            // Rows without an avatar URL hide the avatar, which also removes the click target that
            // toggles selection for that row.
            if(jsn_ava.length()>0) {
                Picasso.get().load(jsn_ava).placeholder(R.drawable.noava).into(iv_ava);
                iv_ava.setVisibility(View.VISIBLE);
            }
            else    iv_ava.setVisibility(View.GONE);
            if ( mSelectedItemsIds.get(position)) {
                iv_check .setVisibility(View.VISIBLE);
            } else    {    iv_check .setVisibility(View.GONE);}
		}
		catch (Exception e) {

		}

         // Outside the try, so the selection highlight is set even if binding failed.
         if ( mSelectedItemsIds.get(position)) {
            rowView.setBackground(context.getResources().getDrawable(R.drawable.gradbut));

        } else
        {
            rowView.setBackground(context.getResources().getDrawable(R.drawable.nulldr));

        }

        Log.e("setBackground", String.valueOf(position));

		return rowView;
	}

    utils ut;

    /**
     * Holds the row's child views; it is stored as the row view's tag when the row is inflated.
     */
    static class ViewHolder {
        TextView  TV_name;
        TextView  TV_date;
        TextView  TV_name_k;
        TextView TV_date_k;
        ImageView iv_ava;
        ImageView iv_check;
        public ViewHolder(TextView  TV_name, TextView TV_date,
                          TextView TV_name_k, TextView TV_date_k,
                           ImageView iv_ava, ImageView iv_check) {
            this.TV_name = TV_name;
            this.TV_date = TV_date;
            this.TV_name_k = TV_name_k;
            this.TV_date_k = TV_date_k;
            this.iv_ava = iv_ava;
            this.iv_check = iv_check;
        }
         public TextView getTV_name() {
            return TV_name;
        }
         public TextView getTV_date() {
            return TV_date;
        }
         public TextView getTV_name_k() {
            return TV_name_k;
        }
         public TextView getTV_date_k() {
            return TV_date_k;
        }
         public ImageView getiv_ava() {
            return iv_ava;
        }

        public ImageView getiv_check() {
            return iv_check;
        }
    }




/**
 * Handles the contextual bar started by onListItemCheck; each menu action reads the selected
 * positions from getSelectedIds.
 */
private class ActionModeCallback implements ActionMode.Callback {
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.activity_main_am, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Keys are positions in values, so each action maps them back to rows through getValues().
		final SparseBooleanArray selected = getSelectedIds();
		final List<mLatLongParc> points = new ArrayList<mLatLongParc>();


		switch (item.getItemId()) {

			case R.id.am_shar:
				String shareText = "";
				String loginid;
				String name;
				String jsn_dat_geo;
				String jsn_lat;
				String jsn_long;
				String jsn_kom;
             String   dat;
             String   jsn_kom2;
				// SparseBooleanArray keeps keys in ascending order, so selected positions 2 and 5
				// are numbered 1 and 2 in list order.
				for (int i = 0; i < selected.size(); i++) {
					if (selected.valueAt(i)) {
						String jsn = getValues().get(selected.keyAt(i)).getjsn_data();
						 dat =utils.parseJsonData( jsn, "jsn_dat");
						jsn_dat_geo =utils.parseJsonData( jsn, "jsn_dat_geo");
						jsn_kom =utils.parseJsonData( jsn, "jsn_kom");
						jsn_kom2 =utils.parseJsonData( jsn, "jsn_kom2");
						 jsn_lat =utils.parseJsonData( jsn, "jsn_lat");
						 jsn_long =utils.parseJsonData( jsn, "jsn_long");
						 name =utils.parseJsonData( jsn, "jsn_name");
						 loginid =utils.parseJsonData( jsn, "jsn_vkid");
						// A "servis" jsn_kom prints as empty parentheses after jsn_kom2.
						shareText +=     String.valueOf(i+1)+". "+context.getString(R.string.mAdapter_mest)+" \""+ name+"("+loginid+")\" "+
								context.getString(R.string.mAdapter_na)+" "+jsn_dat_geo+": "+ context.getString(R.string.mAdapter_shir)+": "+
								jsn_lat+"; "+context.getString(R.string.mAdapter_dol)+": "+jsn_long+". "+
								context.getString(R.string.mAdapter_zaprot)+" \""+jsn_kom2+ "("+
						(jsn_kom.equals("servis")? "":jsn_kom)+")\", " +dat+"\n";
					}
				}

				// The app name and a store link built from the package name are appended after all
				// rows.
				ut.sharetext((AppCompatActivity) context, context, context.getString(R.string.app_name), shareText+ "\n"+
						context.getString(R.string.app_name)+"\n https://play.google.com/store/apps/details?id="+context.getPackageName(),
						false);

				// Finishing clears the selection through onDestroyActionMode.
				mode.finish();
				break;

			case R.id.am_map:

				// Each id gets a leading comma, which is then cut off; for ids 7 and 9 the string
				// goes from ",7,9" to "7,9".
				String ids = "";
				for (int i = 0; i < selected.size(); i++) {
					if (selected.valueAt(i)) {
						String jsn = getValues().get(selected.keyAt(i)).getjsn_data();
						ids += "," + String.valueOf(getValues().get(selected.keyAt(i)).getId());

						mLatLongParc  mlatlong = new mLatLongParc();
						mlatlong.setId(utils.parseJsonData( jsn, "1"));
						mlatlong.setloginid(utils.parseJsonData( jsn, "jsn_vkid"));
						mlatlong.setlat(utils.parseJsonData( jsn, "jsn_lat"));
						mlatlong.setlongit(utils.parseJsonData( jsn, "jsn_long"));
						mlatlong.setdat(utils.parseJsonData( jsn, "jsn_dat_geo"));
						mlatlong.setkoment(utils.parseJsonData( jsn, "jsn_kom"));
						mlatlong.setname(utils.parseJsonData( jsn, "jsn_name"));
						mlatlong.setava(utils.parseJsonData( jsn, "jsn_ava"));

						points.add(mlatlong);
					}
				}
				if (ids.startsWith(",")) {
					ids = ids.substring(1);
				}
				if (ids.endsWith(",")) {
					ids = ids.substring(0, ids.length() - 1);
				}


				Log.e("resId", ids);
				try {
					Bundle bundle = new Bundle();
					bundle.putString("fromHist", "11");
					bundle.putString("resId", ids);
					// The cast holds because points is always created as an ArrayList.
					bundle.putParcelableArrayList("myparselocation", (ArrayList<? extends Parcelable>) points);
					// Set before the fragment is swapped in, so MapActivity can tell which
					// fragment is shown.
					MapActivity.fragmentClass = frgmnt_razr.class;
					Fragment fragment = frgmnt_razr.class.newInstance();
					fragment.setArguments(bundle);

					// Replaces the container content with the map fragment, which receives the ids
					// and points through the bundle.
					act.getSupportFragmentManager().beginTransaction().replace(R.id.container,
						fragment).commit();
					((MapActivity) act).setABtitle("Карта");
				} catch (Exception e) {
					e.printStackTrace();
				}

				mode.finish();
				break;
			case R.id.am_del:

				// Nothing is deleted until the user confirms in the dialog.
				ut.showAlertDaNet((AppCompatActivity)context, context.getString(R.string.mAdapter_deltitl), context.getString(R.string.mAdapter_delvib),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// All rows are collected by position before any removal, because
								// removing one would shift the positions of later selected rows.
								List<mData> rows = new ArrayList<mData>();
								String ids = "";
								for (int i = 0; i < selected.size(); i++) {
									if (selected.valueAt(i)) {
										Log.e("valueAt", String.valueOf(selected.valueAt(i))+"|"+ String.valueOf(selected.size())+"|"+String.valueOf(i));
										mData md =getValues().get(selected.keyAt(i));
										ids +=String.valueOf(md.getId())+",";

										rows.add(md);
									}
								}
								// Rows leave both the shown list and the snapshot before the
								// database delete runs.
								removeList(rows);
								rows.clear();
								selected.clear();
								// Drops the trailing comma; for ids 7 and 9 the string "7,9,"
								// becomes "7,9".
								ids = ids.substring(0, ids.length() - 1);
								Log.e("mdel", ids);
								// Deletes the same ids from the database that were removed from
								// the lists above.
								new DBHandler(context).deletemDataInids(ids);

								mode.finish();
dialog.dismiss();
							}
						});
				break;
			case R.id.am_select:
				Log.e("selected.size()", String.valueOf(selected.size()));
				Log.e("madapter.getCount()", String.valueOf(getCount()));
				// If every row is selected, this deselects them all; any other selection count
				// selects them all. Each selectView call notifies the adapter.
				if (selected.size() == getCount()) { //выбрано всех
					for (int i = 0; i < getCount(); i++) {
						selectView(i, false);
					}
				} else {    //при любом другом выбранном мест
                    for (int i = 0; i < getCount(); i++) {
                        selectView(i, true);
                    }}
				 // When everything was deselected the count is 0, so the mode is finished and its
				 // selection cleared.
				 mActionMode.setTitle(String.valueOf(getSelectedCount()));
										if (getSelectedCount()==0)
										 mActionMode.finish();
				break;

			default:
				break;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Runs on every way the mode ends, such as an action, filter(), onListItemCheck or the
		// back button, so the selection never outlives the bar.
		removeSelection();
		mActionMode = null;
	}

}

}
