/*
 * Shows the ad-block sites stored in Realm, grouped by type, in an expandable list, and on OK
 * writes them back and keeps the AdBlock whitelist in step. The constructor runs setupViews. It
 * copies every Sites row into a plain Site, keyed by its type from 0 up to the highest stored
 * type, and hands that map to AdBlockSiteAdapter. On OK, the adapter's map is written back with
 * copyToRealmOrUpdate inside one transaction, and each site's flag decides whether its url is
 * removed from or added to the whitelist. Both buttons notify the listener and dismiss, and back
 * notifies cancel.
 */
package com.solvira.timberbrowser.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.adblock.AdBlock;
import com.solvira.timberbrowser.browser.realm.Sites;
import com.solvira.timberbrowser.menu.dialog.CustomDialog;
import com.solvira.timberbrowser.menu.dialog.Custom_DialogListener;
import com.solvira.timberbrowser.menu.setting.AdBlockSiteAdapter;
import com.solvira.timberbrowser.menu.setting.Site;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AdBlockSiteDialog extends CustomDialog implements View.OnClickListener {

	private Custom_DialogListener listener; 
    private ExpandableListView siteListView = null;
    private AdBlockSiteAdapter adapter=null;

    private Button cancelButton;
    private Button okButton;
    private Context context;
    private static final String TAG=AdBlockSiteDialog.class.getName();

	public AdBlockSiteDialog(Context context, int layoutResId,
			Custom_DialogListener listener) {
		super(context, listener, layoutResId);

		// The back key can close the dialog, but a touch outside it cannot.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		
		this.listener = listener;
		this.context=context;
		
		setupViews();

	}


	private void setupViews() {
		siteListView = (ExpandableListView) findViewById(R.id.elv_adblock_site);
		// Passing null removes the default expand/collapse arrow from each group row.
		siteListView.setGroupIndicator(null);
        
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
        
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        


        HashMap<Integer,List<Site>> map=new HashMap<Integer, List<Site>>();
        
        Realm realm=null;
        try {
			realm=Browser.getRealm(context);
			realm.where(Sites.class).findAll();	

			
			// If the table has no rows, Realm's max returns null and intValue throws. The catch
			// below then leaves the map empty, so the adapter shows no groups.
			int count=realm.where(Sites.class).max("type").intValue();
			Browser.Log("adblocksitedialog", "count=="+count);

			// one list of sites per type, from 0 up to the highest stored type
			for (int i = 0; i < count+1; i++) {
				// Every type from 0 to the maximum gets a key, even one with no rows (an empty
				// list). For example, a maximum type of 2 gives the keys 0, 1 and 2.
				RealmResults<Sites> sites= realm.where(Sites.class).equalTo("type", i).findAll();
				List<Site> siteslist=new ArrayList<Site>();
				for (Sites s:sites) {
					// The fields are copied into plain Site objects because the Realm is closed in
					// the finally block before the adapter uses the data.
					Site site=new Site(s.getSite_url(), s.getSite_name(), s.getFlag(),s.getType());
					siteslist.add(site);
				}
				 map.put(i, siteslist);
			}
			
       
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (realm != null) realm.close();
		}
        
        adapter=new AdBlockSiteAdapter(context,map);
        siteListView.setAdapter(adapter);
        
	}
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) { listener.dialog_btn_cancel(); }
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			
			Browser.Log(TAG, "btn_ok start");
			
			// Without an adapter there is nothing to save, so the switch exits and the dialog
			// stays open.
			if(adapter==null){
				Browser.Log(TAG, "adapter==null");
				break;
			}
			Realm realm=null;
	        try {
				realm=Browser.getRealm(context);
				// All writes for every group happen in a single transaction, committed after the
				// loop.
				realm.beginTransaction();
    
				HashMap<Integer,List<Site>> sitesMap=adapter.getData();

				
				Iterator<Integer> keys = sitesMap.keySet().iterator();
				
				while(keys.hasNext()){  
				   Integer key =  keys.next();
				   List<Site> sites = sitesMap.get(key);
				   for (Site site : sites) {
					   Sites s=new Sites();
					   s.setFlag(site.flag);
					   s.setType(site.type);
					   s.setSite_name(site.site_name);
					   s.setSite_url(site.site_url);
						Browser.Log(TAG, "copyToRealmOrUpdate  type="+site.type+"  "+site.site_url);
 
					   // Inserts or replaces the row that has the same primary key, so a site that
					   // already exists is overwritten, not duplicated.
					   realm.copyToRealmOrUpdate(s);    
					   
					   // A "black" flag removes the url from the in-memory whitelist, and any
					   // other flag adds it. The contains checks keep each url in the list at most
					   // once.
					   if(site.flag.equals("black")){
						   if(AdBlock.getInstance()!=null && AdBlock.getInstance().getWhiteList().contains(site.site_url)){
							   AdBlock.getInstance().getWhiteList().remove(site.site_url);
							   Browser.Log(TAG, "removing url"+site.site_url);
						   }else
							   Browser.Log(TAG, "already removed"+site.site_url);
					   }else{
						   if(AdBlock.getInstance()!=null && !AdBlock.getInstance().getWhiteList().contains(site.site_url)){
							   AdBlock.getInstance().getWhiteList().add(site.site_url);
							   Browser.Log(TAG, "adding url"+site.site_url);
						   }else
							   Browser.Log(TAG, "already added"+site.site_url);
					   }
				   }
				}
				realm.commitTransaction();
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (realm != null) realm.close();
			}
	        
			// The listener gets an empty string whether or not the save above threw.
			if (listener != null) { listener.dialog_btn_ok(""); }
			dismiss();
			
			break;
		case R.id.btn_cancel:
			if (listener != null) { listener.dialog_btn_cancel(); }
			dismiss();
			break;
		}
		
	}

}
