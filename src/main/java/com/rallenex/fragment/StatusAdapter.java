package com.rallenex.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.R;
import com.rallenex.contacts.ContactManager;
import com.rallenex.featurenames.BaseResponse;
import com.rallenex.status.RallenexStatusResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implementation of the adapter for remote connection status updates.
 *
 */
public class StatusAdapter extends BaseAdapter {
	
    private static final String TAG = StatusAdapter.class.getSimpleName();
    
    /**
     * Set on every connection-down report and cleared only by the next up report, which also
     * clears the list.
     */
    protected boolean disconnected = false;
    /**
     * True once the list was cleared on reconnect or found empty after an update; it makes the
     * wait row show the no-users text.
     */
    protected boolean empty = false;
    
	/**
	 * Guarded by its own monitor for readers; onConnectionUp and getView read or clear it outside
	 * that lock.
	 */
	protected ArrayList statuses = new ArrayList();
	/**
	 * Link to the activity this adapter is work for.
	 * 
	 */
	protected Activity activity;
	
    private LayoutInflater inflater;
    private HashMap photoCache = new HashMap(); 

	/**
	 * Initialize the adapter.
	 * 
	 * @param activity activity this adapter is work for
	 */
	public StatusAdapter(Activity activity) {
		this.activity = activity;
        inflater = activity.getLayoutInflater();
	}
	
	/**
	 * The wait row binds only the text view, so its holder reports isUnbound and can be told apart
	 * from a status row.
	 */
	private StatusViewHolder createWaitView(LayoutInflater inflater) {
    	View root = inflater.inflate(R.layout.status_wait, null);
    	StatusViewHolder holder = new StatusViewHolder(this);
    	holder.bind(root, false);
    	root.setTag(holder);
    	return holder;
	}
	
	private StatusViewHolder createStatusView(LayoutInflater inflater) {
    	View root = inflater.inflate(R.layout.status_item, null);
    	StatusViewHolder holder = new StatusViewHolder(this);
    	holder.bind(root, true);
    	root.setTag(holder);
    	return holder;
	}
	
	/**
	 * Gets the user name for adapter position.
	 * 
	 * @param position entry for which user name is required.
	 * @return user name for position
	 */
	public String getUserName(int position) {
		synchronized (statuses) {
			return ((BaseResponse) statuses.get(position)).name;
		}
	}
	
	/**
	 * Only a reconnect after a drop clears the list; a repeated up report keeps the entries.
	 */
	protected void onConnectionUp() {
		AppLog.instance.log(TAG, "ConnUp: " + disconnected + " " + statuses.size());
    	if (disconnected) {
    		statuses.clear();
    		empty = true;
    		disconnected  = false;
    		notifyDataSetChanged();
    	}
	}
	
	/**
	 * Updates the status report for user.
	 * 
	 * @param status status update for user
	 */
	public void onStatusReport(RallenexStatusResponse status) {
        // A null report is treated as a lost connection.
        if (status == null) {
        	onConnectionDown();
        } else {
			AppLog.instance.log(TAG, "Status Report: " + status.flag + " " + status.name);
        	if (status.flag) {
    			onConnectionUp();
    		} else {
    			onConnectionDown();
    		}
        	
    		// If it's from myself then ignore it, it's doesn't matter anyway for me
            if (!status.userId.equals(RallenexApplication.settings.getParameter("CTUSERNAME"))) {
                // Linear search by userId: an existing user is replaced in place so its position
                // stays the same, and a new one is appended.
                synchronized (statuses) {
                    int i = 0;
                    for (Iterator iterator = statuses.iterator(); iterator.hasNext();) {
						BaseResponse el = (BaseResponse) iterator.next();
                        if (el.userId.equals(status.userId)) {
                        	break;
                        }
                        i++;
                    }
                    // The loop breaks early on a match; when it runs to the end, i equals size and
                    // the report is appended.
                    if (i >= statuses.size()) {
                        statuses.add(status);
                    } else {
                        statuses.set(i, status);
                    }
                    // After an add or set the size is at least 1, so this always sets empty to
                    // false.
                    empty = statuses.size() == 0;
                }
                // Called outside the lock; it is expected to run on the UI thread.
                notifyDataSetChanged();
            }
        }
	}
	
	/**
	 * @see android.widget.Adapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	/**
	 * Gets the activity this adpater is working for.
	 * 
	 * @return the activity
	 */
	Activity getActivity() {
		return activity;
	}
	
	/**
	 * Get the user Id for a certain position in the status list.
	 * 
	 * @param position for which the userId is required
	 * @return userId for a certain position
	 */
	public String getUserId(int position) {
		synchronized (statuses) {
			return ((BaseResponse) statuses.get(position)).userId;
		}
	}
	
	/**
	 * Gets the phone number for position in the status list.
	 * 
	 * @param position for phone number
	 * @return the phone number for position
	 */
	public String getPhoneNumber(int position) {
		synchronized (statuses) {
			return ((BaseResponse) statuses.get(position)).extension;
		}
	}
	
	/**
	 * Is the adapter currently dis-connected?
	 * 
	 * @return dis-connected status
	 */
	boolean isDisconnected() {
		return disconnected;
	}
	
	/**
	 * Gets the cte post url for adapter position.
	 * 
	 * @param position for user
	 * @return cte actions url for this user
	 */
	public String getContactUri(int position) {
		synchronized (statuses) {
			return ((BaseResponse) statuses.get(position)).ctePost;
		}
	}

	/**
	 * Entries are kept while disconnected; they are cleared on the next up report.
	 */
	protected void onConnectionDown() {
		AppLog.instance.log(TAG, "ConnDown: " + disconnected + " " + statuses.size());
    	disconnected = true;
	}

	/**
	 * Does the adapter have location information for user.
	 * 
	 * @param position for user
	 * @return <code>true</code> when location information for user
	 *  has been received.
	 */
	public boolean hasLocation(int position) {
		synchronized (statuses) {
			// Empty and "0.0" count as unknown; a location is known if either coordinate has a
			// value. An entry with a null coordinate throws.
			boolean latitude = ((BaseResponse) statuses.get(position)).latitude.length() > 0 && 
		    		!((BaseResponse) statuses.get(position)).latitude.equals("0.0");
		    boolean longitude = ((BaseResponse) statuses.get(position)).longitude.length() > 0 && 
				    !((BaseResponse) statuses.get(position)).longitude.equals("0.0");
		    return latitude || longitude;
		}
	}

	/**
	 * Gets the position latitude for adapter position.
	 * 
	 * @param position for user
	 * @return position latitude for user <code>position</code>
	 */
	public String getLatitude(int position) {
		synchronized (statuses) {
			return ((BaseResponse) statuses.get(position)).latitude;
		}
	}

	/**
	 * Gets the position longitude for adapter position.
	 * 
	 * @param position for user
	 * @return position longitude for user <code>position</code>
	 */
	public String getLongitude(int position) {
		synchronized (statuses) {
			return ((BaseResponse) statuses.get(position)).longitude;
		}
	}

	/**
	 * Gets the number of users currently in the status list.
	 * 
	 * @return the number of users in the status list
	 */
	@Override
	public int getCount() {
		synchronized (statuses) {
			// An empty list still reports one row, the wait or no-users placeholder. For example,
			// with 0 statuses getCount is 1 and getItem(0) is null.
			return statuses.size() == 0 ? 1 : statuses.size();
		}
	}

	/**
	 * Gets the user data for a certain position.
	 * 
	 * @param position for which user data is required
	 * @return user data for a specified position
	 */
	@Override
	public Object getItem(int position) {
		synchronized (statuses) {
			return statuses.size() == 0 ? null : statuses.get(position);
		}
	}

	/**
	 * Gets the id of an item.
	 * 
	 * @param position for which id is required
	 * @return the id of an item
	 */
	@Override
	public long getItemId(int position) {
		synchronized (statuses) {
			// -1 marks the placeholder row.
			return statuses.size() == 0 ? -1 : position;
		}
	}

	/**
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// Not supported yet 
		return -1;
	}

	/**
	 * Create (if needed) and update view, based on position.
	 * 
	 * @param position for which view is required
	 * @param convertView optional argument that contains a previous view
	 * @param parent ignored
	 * @return the new view for position
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reads size outside the lock, only for logging.
		AppLog.instance.log(TAG, "Creating View: " + statuses.size() + " " + position);
		
    	StatusViewHolder holder = null;
    	
		// Row layouts differ between wait and status, and getItemViewType does not separate them,
		// so the holder type has to be checked on every recycle.
		if (convertView == null) {
			if (statuses.size() == 0) {
				holder = createWaitView(inflater);
				if (empty) {
					holder.nameView.setText(R.string.no_users);
				}
				return holder.rootView;
			}
			holder = createStatusView(inflater);
		} else {
			holder = (StatusViewHolder) convertView.getTag();
			if (statuses.size() == 0) {
				// A recycled wait row can be reused as is for the placeholder.
				if (holder.isUnbound()) {
					if (empty) {
						holder.nameView.setText(R.string.no_users);
					}
					return holder.rootView;
				}
				// A recycled status row is never reused as the placeholder; a fresh wait view is
				// inflated instead.
				holder = createWaitView(inflater);
				if (empty) {
					holder.nameView.setText(R.string.no_users);
				}
				return holder.rootView;
			} 
	    	// A recycled wait row lacks the status subviews, so a status view is inflated.
	    	if (holder.isUnbound()) {
	    		holder = createStatusView(inflater);
	    	}
		}
        
        BaseResponse response = (BaseResponse) statuses.get(position);
		
        holder.nameView.setText(response.name);
        
        holder.presenceView.setText(response.reserved2);
        
        // Call states 2 and 3 replace the photo with a call-state icon.
        switch (response.callState) {
        case 2:
            holder.avatar.setImageResource(R.drawable.offhook);
            break;
        case 3:
            holder.avatar.setImageResource(R.drawable.ringing);
            break;
        default:
        	// Photos are cached by userId for the adapter's lifetime; a missing photo is not
        	// cached and is looked up again on each bind.
        	Bitmap bitmap = (Bitmap) photoCache.get(response.userId);
        	if (bitmap == null) {
        		InputStream inputStream = ContactManager.getInstance().findContactPhoto(activity.getContentResolver(), response.ctePost);
	            if (inputStream != null) {
	            	// The stream is closed once decoded. decodeStream may return null, and a null
	            	// result is cached.
	            	bitmap = BitmapFactory.decodeStream(inputStream);
	        		photoCache.put(response.userId, bitmap);
	        		try { inputStream.close(); } catch (IOException e) { }
	            }
        	}
            if (bitmap != null) {
                holder.avatar.setImageBitmap(bitmap);
            } else {
                holder.avatar.setImageResource(R.drawable.ic_contact_picture);
            }
            break;
        }

        switch (response.reserved9) {
        case 0:
            holder.availableIcon.setImageResource(R.drawable.available0);
            break;
        case 1:
            holder.availableIcon.setImageResource(R.drawable.available1);
            break;
        case 2:
            holder.availableIcon.setImageResource(R.drawable.available2);
            break;
        case 3:
            holder.availableIcon.setImageResource(R.drawable.available3);
            break;
        default:
            holder.availableIcon.setImageResource(R.drawable.user);
            break;
        }

        // A null presence, forward or groups field throws in the checks below.
        if (response.presence.equals("")) {
            holder.presenceIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.presenceIcon.setVisibility(View.VISIBLE);
        }

        if (response.forward.equals("") && response.forwardExt.equals("") && response.forwardInt.equals("")) {
            holder.forwardIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.forwardIcon.setVisibility(View.VISIBLE);
        }

        if (response.groupsSpecific.equals("") && response.groupsAll == 0) {
            holder.groupsIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.groupsIcon.setVisibility(View.VISIBLE);
        }

        if ((!response.latitude.equals("") && !response.latitude.equals("0.0")) ||
        		(!response.longitude.equals("") && !response.longitude.equals("0.0"))) {
            holder.positionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.positionIcon.setVisibility(View.INVISIBLE);
        }

        // Made visible first because a recycled row may have been hidden by case 0. Values outside
        // 0 to 5 keep whatever image the recycled row last showed.
        holder.profileIcon.setVisibility(View.VISIBLE);
        switch (response.reserved1) {
            case 0:
            	holder.profileIcon.setVisibility(View.INVISIBLE);
            	break;
            case 1:
            case 4:
            	holder.profileIcon.setImageResource(R.drawable.profnormal);
            	break;
            case 2:
            case 3:
            case 5:
            	holder.profileIcon.setImageResource(R.drawable.profsilent);
        		break;
        }

        // Zero hides both the icon and the count text.
        if (response.reserved11 == 0) {
            holder.messageIcon.setVisibility(View.INVISIBLE);
            holder.messageCount.setText("");
        } else {
            holder.messageIcon.setVisibility(View.VISIBLE);
            holder.messageCount.setText(String.valueOf(response.reserved11));
        }
        
        return holder.rootView;
	}

	/**
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Not supported yet
		return 1;
	}

	/**
	 * @see android.widget.Adapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * @see android.widget.Adapter#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// Always false, so the list never switches to an empty view and the placeholder row shows
		// instead.
		return false;
	}

	/**
	 * @see android.widget.Adapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		synchronized (statuses) {
			// The placeholder row cannot be clicked.
			return !statuses.isEmpty();
		}
	}
}
