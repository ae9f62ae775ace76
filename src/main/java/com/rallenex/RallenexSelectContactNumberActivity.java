/*
 * Each resume reads the contact id, its display name and an "index" from the intent, and titles
 * the screen with the name. It then queries the phone URI with ContactManager's selection for that
 * contact and binds the number column to one-line rows. Item clicks go to a
 * ContactItemClickListener that carries the index. Since onPause closes the cursor, the query and
 * adapter are built again on each resume.
 */
package com.rallenex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.actionbarsherlock.app.SherlockListActivity;
import com.rallenex.contacts.ContactManager;

/**
 * Lists the phone numbers of one contact to pick from.
 */
public class RallenexSelectContactNumberActivity extends SherlockListActivity  {
	



    /** Cursor to the data. */
	
	
	private Cursor cursor;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
   		if (!RallenexApplication.settings.isDefaultTheme()) {
			setTheme(R.style.Theme_Sherlock);
		}  
        super.onCreate(savedInstanceState);

        // No layout is set here. ListActivity supplies its own list view when the adapter is set
        // in onResume.
        requestWindowFeature(Window.FEATURE_PROGRESS);

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The cursor is not managed by the activity. It is closed and set to null here, and
        // onResume queries it again each time.
        cursor.close();
        cursor = null;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
       super.onResume();
       
       Intent  intent   =  getIntent();
      
       long contactId = intent.getLongExtra("contact", -1);
       
       // finish() does not stop this method, so a missing contact id (-1) still reaches the query
       // below.
       if (contactId == -1) {
    	   finish();
       }
       String contactName = intent.getStringExtra("name");

       // -1 when absent; it is passed on to the click listener unchanged.
       int     index    =  intent.getIntExtra("index", -1);
       
       setTitle(contactName);


  
    
        cursor = getContentResolver().query(ContactManager.getInstance().getPhoneUri(),  
                                      null, ContactManager.getInstance().getRawContactSelection(this, contactId), 
                                      null , null);



       
       // This deprecated SimpleCursorAdapter constructor, hence the suppressed warning, needs the
       // cursor to contain an "_id" column.
       SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this, 
               android.R.layout.simple_list_item_1, cursor, new String[] {ContactManager.getInstance().getNumberColumn()}, new int[] {android.R.id.text1});
       setListAdapter(cursorAdapter);
       ListView phonesListView = getListView();
       phonesListView.setTextFilterEnabled(true);

       phonesListView.setOnItemClickListener(new ContactItemClickListener(this, index));

   }
 

}
