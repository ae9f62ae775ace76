/*
 * Shows one user's status: name, extension, availability, bottom indicators, contact photo or
 * call-state picture, presence, a map marker, groups, up to two forwardings, a calendar entry and
 * a message count. onStart registers with StatusManager, filtered by the configured own user name
 * or by the intent's status id, and onStop unregisters. Lists arriving in update are split, and
 * each status is posted to the FragmentHandler as message 3. showStatus posts the same message to
 * itself to retry after 300 ms until onCreateView has built the views. The interactive flag from
 * onCreate decides whether command buttons and their dialogs appear.
 */
package com.rallenex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.R;
import com.rallenex.contacts.ContactManager;
import com.rallenex.featurenames.BaseResponse;
import com.rallenex.observer.Observable;
import com.rallenex.observer.Observer;
import com.rallenex.status.RallenexStatusResponse;
import com.rallenex.status.StatusManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Displays a user's status.
 */

public class RallenexStatusFragment extends SherlockFragment implements Observer {

    /**
     * Tag passed to AppLog for every log line written here.
     */
    private static final String TAG = RallenexStatusFragment.class.getSimpleName();

    private TextView userView;
    private TextView phoneView;
    private ImageButton availableIcon;

    private ImageButton contactImage;
    private SupportMapFragment mapFragment;

    private TextView presenceView;
    private TextView presenceText;
    private ImageButton presenceCommand;

    private TextView forwardView;
    private TextView forwarding1View;
    private TextView forwarding2View;

    private ImageButton forwardCommand1;
    private ImageButton forwardCommand2;

    private TextView groupView;
    private ImageButton group1Button;
    private TextView group1Text;
    private ImageButton group2Button;
    private TextView group2Text;
    private ImageButton group3Button;
    private TextView group3Text;
    private ImageButton group4Button;
    private TextView group4Text;
    private ImageButton groupAllButton;

    private ImageButton bottom1Button;
    private ImageButton bottom2Button;
    private ImageButton bottom3Button;
    private ImageButton bottom4Button;
    private ImageButton bottom6Button;

    private ImageButton bottom5Button;
    private TextView messageCount;

    /**
     * showStatus moves the map only when the concatenated latitude and longitude strings differ
     * from this value; while it is null, every status carrying coordinates rebuilds the marker.
     */
    private String lastLocation;

    private RelativeLayout groupsLayout;
    private RelativeLayout forwardsLayout;
    private RelativeLayout presencesLayout;
    private RelativeLayout calendarsLayout;

    private ImageButton calendarButton;
    private TextView calendarView;
    private TextView calendarText;

    /**
     * Shared by the presence, forward, group and calendar sections and created in onCreateView;
     * this visible set lets a section wrap its content height.
     */
    private LinearLayout.LayoutParams visibleParams;
    /**
     * Full width but a height of 1 pixel, which collapses an empty section to a sliver instead of
     * removing it from the layout.
     */
    private LinearLayout.LayoutParams hiddenParams;

    /**
     * Turns a feature id into a drawable resource in three configStore lookups: feature id to
     * feature index, feature index to icon index, icon index to drawable. showStatus calls it with
     * 1 for presence, 3 for the all-groups button and with each forwarding's featureId (2, 8 or 7
     * from getForwardings).
     */
    private int resolveIcon(int featureId) {
        int finalIndex = RallenexApplication.configStore.getIconIndex(RallenexApplication.configStore.getFeatureIndex(featureId));
        return RallenexApplication.configStore.getWidgetDrawable(finalIndex);
    }

    /**
     * Bound to this fragment when the object is constructed. Statuses are posted here as messages
     * with what 3, both from onStatusReport and from the retry path inside showStatus, so all of
     * them pass through this handler's queue.
     */
    private FragmentHandler handler = new FragmentHandler(this);

    /**
     * With groupsAll 1, the localized "all" text is put in front, and every comma is widened to
     * ", ". For example, groups "a,b" gives "<all>, a, b". Any other mode returns the raw comma
     * list unchanged, and that includes an empty string.
     */
    public static String getGroupText(Context ctx, BaseResponse status) {
        String val = status.groupsSpecific;
        switch (status.groupsAll) {
            case 1:
                if (status.groupsSpecific.length() > 0) {
                    val = ctx.getText(R.string.centrex_all).toString() + "," + status.groupsSpecific;
                    val = val.replaceAll(",", ", ");
                }
                else {
                    val = ctx.getText(R.string.centrex_all).toString();
                }
                break;
        }
        return val;
    }

    /**
     * Joins presence and presenceDetail with one space when the detail is non-empty, e.g. "Busy"
     * and "Meeting" give "Busy Meeting". A null or empty detail returns presence unchanged.
     * showStatus builds its presence line with the same rule inline.
     */
    public static String getPresenceText(BaseResponse status) {
        String name = status.presence;
        if (status.presenceDetail != null && status.presenceDetail.length() > 0) {
            name = status.presence + " " + status.presenceDetail;
        }
        return name;
    }

    /**
     * Attaches a long-click help listener to each labelled view and to the indicator buttons, each
     * keyed by its own info text name. It must run after onCreateView has looked up every field,
     * or the calls would reach null views. The map fragment's view can still be null at that
     * point, so it is checked first and left without a listener when absent.
     */
    private void setClickListeners() {

        if (mapFragment.getView() != null) {
            mapFragment.getView().setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_2"));
        }
        presenceView.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_3"));
        forwardView.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_4"));
        groupView.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_5"));

        calendarView.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_6"));

        userView.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_7"));

        bottom1Button.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_8"));
        bottom3Button.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_9"));
        bottom4Button.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_10"));
        bottom2Button.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_11"));
        availableIcon.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_12"));
        bottom6Button.setOnLongClickListener(new InfoLongClickListener(getActivity(), "infotext_3_23"));
    }

    /**
     * Renders a whole status into the views on each call, and is synchronized so calls on the same
     * fragment do not interleave. Each section sets both its shown and hidden states, so a newer
     * status replaces what an earlier one showed. The exception is a switch below that meets a
     * value it has no case for: it leaves that view as it was. A null status is only logged, and
     * the view is redrawn.
     */
    synchronized void showStatus(BaseResponse status, boolean forceActivity) {
        if (status == null) {
            AppLog.instance.log(TAG, "New Status: " + status);
            if (getView() != null) {
                getView().invalidate();
            }
            return;
        }
        AppLog.instance.log(TAG, "New Status: " + forceActivity + " " + status.userId + " " + status.status + " " + status.presence);
        // groupAllButton is among the fields assigned in onCreateView, so null here means the
        // views are not built yet. A missing activity means the fragment is detached. The same
        // status is reposted as message 3 after 300 ms, and this repeats on each pass until both
        // checks succeed.
        if (groupAllButton == null || getActivity() == null) {
            // Views are not ready yet, retry shortly
            Message statusMsg = handler.obtainMessage();
            statusMsg.what = 3;
            statusMsg.obj = status;
            handler.sendMessageDelayed(statusMsg, 300L);
            return;
        }
        // All command buttons start disabled on every refresh. On the own status, the dialog that
        // a section below sets as a button's click listener enables that button again. The
        // calendar button is enabled again when a calendar is present.
        groupAllButton.setEnabled(false);
        group1Button.setEnabled(false);
        group2Button.setEnabled(false);
        group3Button.setEnabled(false);
        group4Button.setEnabled(false);
        forwardCommand1.setEnabled(false);
        forwardCommand2.setEnabled(false);
        presenceCommand.setEnabled(false);
        calendarButton.setEnabled(false);

        // Values 0 to 3 pick the matching available drawable, and any other value falls back to
        // the generic user picture.
        switch (status.reserved9) {
            case 1:
                availableIcon.setImageResource(R.drawable.available1);
                break;
            case 2:
                availableIcon.setImageResource(R.drawable.available2);
                break;
            case 3:
                availableIcon.setImageResource(R.drawable.available3);
                break;
            case 0:
                availableIcon.setImageResource(R.drawable.available0);
                break;
            default:
                availableIcon.setImageResource(R.drawable.user);
                break;
        }

        // twinStatus 0 hides bottom4Button, and 1 and 2 show the on and off pictures. The same
        // holds for the battery, reserved1 and hidnrStatus switches below: a value without a case
        // leaves the button as the previous status set it.
        switch (status.twinStatus) {
            case 0:
                bottom4Button.setVisibility(View.INVISIBLE);
                break;
            case 1:
                bottom4Button.setImageResource(R.drawable.twinningon);
                bottom4Button.setVisibility(View.VISIBLE);
                break;
            case 2:
                bottom4Button.setImageResource(R.drawable.twinningoff);
                bottom4Button.setVisibility(View.VISIBLE);
                break;
        }

        // 0 hides bottom3Button, and 1 to 5 step from the critical picture up to full; e.g. 3
        // shows the bat2 drawable.
        switch (status.battery) {
            case 0:
                bottom3Button.setVisibility(View.INVISIBLE);
                break;
            case 1:
                bottom3Button.setImageResource(R.drawable.batcritical);
                bottom3Button.setVisibility(View.VISIBLE);
                break;
            case 2:
                bottom3Button.setImageResource(R.drawable.bat1);
                bottom3Button.setVisibility(View.VISIBLE);
                break;
            case 3:
                bottom3Button.setImageResource(R.drawable.bat2);
                bottom3Button.setVisibility(View.VISIBLE);
                break;
            case 4:
                bottom3Button.setImageResource(R.drawable.bat3);
                bottom3Button.setVisibility(View.VISIBLE);
                break;
            case 5:
                bottom3Button.setImageResource(R.drawable.batfull);
                bottom3Button.setVisibility(View.VISIBLE);
                break;
        }

        switch (status.reserved1) {
            case 0:
                // Invisible
                bottom2Button.setVisibility(View.INVISIBLE);
                break;
            case 1:
            case 4:
                // Visible, silent off
                bottom2Button.setImageResource(R.drawable.profnormal);
                bottom2Button.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 3:
            case 5:
                // Visible, silent on
                bottom2Button.setImageResource(R.drawable.profsilent);
                bottom2Button.setVisibility(View.VISIBLE);
                break;
        }

        // hidnrStatus 0 hides bottom1Button, 1 shows the hidden drawable and 2 the hiddenoff
        // drawable.
        switch (status.hidnrStatus) {
            case 0:
                bottom1Button.setVisibility(View.INVISIBLE);
                break;
            case 1:
                bottom1Button.setImageResource(R.drawable.hidden);
                bottom1Button.setVisibility(View.VISIBLE);
                break;
            case 2:
                bottom1Button.setImageResource(R.drawable.hiddenoff);
                bottom1Button.setVisibility(View.VISIBLE);
                break;
        }

        userView.setText(status.name);
        phoneView.setText(status.extension);
        // Call state 2 or 3 shows the offhook or ringing picture in place of the photo. Any other
        // state looks up the contact photo by ctePost and decodes it. The stream is closed right
        // after decoding, with close errors ignored, and a missing photo falls back to the default
        // contact picture.
        switch (status.callState) {
            case 2:
                contactImage.setImageResource(R.drawable.offhook);
                break;
            case 3:
                contactImage.setImageResource(R.drawable.ringing);
                break;
            default:
                InputStream photoStream = ContactManager.getInstance().findContactPhoto(getActivity()
                        .getContentResolver(), status.ctePost);
                if (photoStream != null) {
                    Bitmap photo = BitmapFactory.decodeStream(photoStream);
                    try { photoStream.close(); } catch (IOException e) { }
                    contactImage.setImageBitmap(photo);
                } else {
                    contactImage.setImageResource(R.drawable.ic_contact_picture);
                }
                break;
        }
        // The contact image gets a click listener for the address-book entry only when
        // ContactManager resolves a URI for ctePost; when none is found, no listener is set here.
        Uri contactUri = ContactManager.getInstance().findContactUri(getActivity()
                .getContentResolver(), status.ctePost);
        if (contactUri != null) {
            contactImage.setOnClickListener(new ContactImageClickListener(this, contactUri));
        }

        // presence must be non-null here, since its length is read directly. An empty presence
        // collapses the section with hiddenParams and clears the text.
        if (status.presence.length() > 0) {
            presenceView.setVisibility(View.VISIBLE);
            presencesLayout.setLayoutParams(visibleParams);
            if (status.presenceDetail != null && status.presenceDetail.length() > 0) {
                presenceText.setText(status.presence + " " + status.presenceDetail);
            } else {
                presenceText.setText(status.presence);
            }

            // Only the interactive screen offers a remove button. It carries the feature 1 icon
            // and a RemoveStatusDialog labelled with the presence line just written, so
            // presenceText has to be set before this point.
            if (interactive) {
                presenceCommand.setImageResource(resolveIcon(1));
                presenceCommand.setOnClickListener(new RemoveStatusDialog(this, presenceCommand, 1, presenceText.getText()
                        .toString()));
                presenceCommand.setVisibility(View.VISIBLE);
            } else {
                presenceCommand.setVisibility(View.INVISIBLE);
            }
        } else {
            presencesLayout.setLayoutParams(hiddenParams);
            presenceView.setVisibility(View.INVISIBLE);
            presenceCommand.setVisibility(View.INVISIBLE);
            presenceText.setText("");
        }


        // The map appears only when both coordinates are non-null, non-empty strings; otherwise
        // the map fragment's view is hidden.
        if (status.latitude != null && status.longitude != null && status.latitude.length() > 0 && status.longitude.length() > 0) {
            mapFragment.getView().setVisibility(View.VISIBLE);
            GoogleMap map = mapFragment.getMap();
            if (map != null) {
                map.getUiSettings().a(false);
                try {
                    // Rebuilding the marker and camera is skipped when the concatenated coordinate
                    // strings equal lastLocation.
                    if (lastLocation == null || !lastLocation.equals(status.latitude + status.longitude)) {
                        map.b();
                        // Coordinates may arrive with a comma as decimal separator, so it is
                        // swapped for a dot before parsing; "48,137" becomes 48.137. An unparsable
                        // value throws NumberFormatException, which the catch below swallows, and
                        // the rest of the marker setup is not done.
                        double latCoord = Double.valueOf(status.latitude.replace(',', '.'));
                        double lngCoord = Double.valueOf(status.longitude.replace(',', '.'));

                        MarkerOptions marker = new MarkerOptions();
                        AppLog.instance.log(TAG, "Navigating Maps to: " + latCoord + "," + lngCoord);
                        LatLng location = new LatLng(latCoord, lngCoord);
                        marker.position(location);
                        if (status.lastUpdate != null && status.lastUpdate.length() > 0) {
                            marker.a(status.lastUpdate);
                        }
                        // The marker uses the map_overlay drawable. The info window adapter and
                        // the marker click listener both receive this status, and the click
                        // listener also gets the marker and the parsed coordinates.
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_overlay));
                        marker.a(true);
                        Marker mapMarker = map.addMarker(marker);
                        // Manually set the info window contents
                        map.a(new StatusInfoWindowAdapter(this, status));

                        mapMarker.a();
                        map.a(new StatusMarkerClickListener(this, status, mapMarker, latCoord, lngCoord));
                        // The camera first moves to the point and then zooms: level 16 on the
                        // interactive screen and 13 otherwise.
                        map.a(CameraUpdateFactory.newLatLng(location));
                        if (interactive) {
                            map.b(CameraUpdateFactory.newLatLngZoom(location, 16));
                        } else {
                            map.b(CameraUpdateFactory.newLatLngZoom(location, 13));
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        } else {
            mapFragment.getView().setVisibility(View.INVISIBLE);
        }
        // groupView and haveGroups are reset first, so the groups section ends collapsed unless a
        // case below shows it.
        boolean haveGroups = false;
        groupView.setVisibility(View.INVISIBLE);
        // Case 0 with a non-empty groupsSpecific has no break and falls through into case 1, so
        // the all-groups button shows too; e.g. groupsAll 0 with groups "a" shows the button plus
        // slot 1. Only groupsAll 0 with no groups hides it, and values other than 0 and 1 leave it
        // as before.
        switch (status.groupsAll) {
            case 0:
                if (status.groupsSpecific.length() == 0) {
                    groupAllButton.setVisibility(View.INVISIBLE);
                    break;
                }
            case 1:
                groupView.setVisibility(View.VISIBLE);
                haveGroups = true;
                groupAllButton.setImageResource(resolveIcon(3));
                groupAllButton.setVisibility(View.VISIBLE);
                if (interactive) {
                    // The remove dialog carries feature 3, and its label is the configStore item
                    // title of feature 3.
                    groupAllButton.setOnClickListener(new RemoveStatusDialog(this, groupAllButton, 3, RallenexApplication
                            .configStore.getItemTitle(RallenexApplication.configStore.getFeatureIndex(3))));
                }
                break;
        }
        if (status.groupsSpecific.length() > 0) {
            groupView.setVisibility(View.VISIBLE);
            haveGroups = true;
            // Names are split on commas and fill the four slots in order, each slot clearing its
            // icon and showing the name as text. Java's split drops trailing empty strings, so
            // "a,b," yields two names, while "a,,b" yields an empty middle name that still takes a
            // slot. In interactive mode each slot gets an AddStatusDialog for feature index 9 with
            // that one name.
            String groups[] = status.groupsSpecific.split(",");
            int i = 0;
            for (String group : groups) {
                try {
                    switch (i) {
                        case 0:
                            group1Button.setImageDrawable(null);
                            group1Button.setVisibility(View.VISIBLE);

                            group1Text.setVisibility(View.VISIBLE);
                            group1Text.setText(group);
                            if (interactive) {
                                group1Button.setOnClickListener(new AddStatusDialog(this, group1Button, RallenexApplication.configStore.getFeatureIndex(9),
                                        new String[]{group}, group));
                            }
                            i++;
                            break;
                        case 1:
                            group2Button.setImageDrawable(null);
                            group2Button.setVisibility(View.VISIBLE);

                            group2Text.setVisibility(View.VISIBLE);
                            group2Text.setText(group);
                            if (interactive) {
                                group2Button.setOnClickListener(new AddStatusDialog(this, group2Button, RallenexApplication.configStore.getFeatureIndex(9),
                                        new String[]{group}, group));
                            }
                            i++;
                            break;
                        case 2:
                            group3Button.setImageDrawable(null);
                            group3Button.setVisibility(View.VISIBLE);

                            group3Text.setVisibility(View.VISIBLE);
                            group3Text.setText(group);
                            if (interactive) {
                                group3Button.setOnClickListener(new AddStatusDialog(this, group3Button, RallenexApplication.configStore.getFeatureIndex(9),
                                        new String[]{group}, group));
                            }
                            i++;
                            break;
                        case 3:
                            group4Button.setImageDrawable(null);
                            group4Button.setVisibility(View.VISIBLE);

                            group4Text.setVisibility(View.VISIBLE);
                            group4Text.setText(group);
                            if (interactive) {
                                group4Button.setOnClickListener(new AddStatusDialog(this, group4Button, RallenexApplication.configStore.getFeatureIndex(9),
                                        new String[]{group}, group));
                            }
                            i++;
                            break;
                    }
                    // After the fourth slot is filled, i becomes 4 and the loop stops, so the
                    // fifth and later names are ignored; "a,b,c,d,e" shows a to d.
                    if (i > 3) {
                        break;
                    }
                } catch (NumberFormatException e) {

                }
            }
            // Hides every slot from the first unused one on; with "a,b", i ends at 2 and slots 3
            // and 4 are hidden.
            for (int j = i; j < 4; j++) {
                switch (j) {
                    case 0:
                        group1Button.setVisibility(View.INVISIBLE);
                        group1Text.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        group2Button.setVisibility(View.INVISIBLE);
                        group2Text.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        group3Button.setVisibility(View.INVISIBLE);
                        group3Text.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        group4Button.setVisibility(View.INVISIBLE);
                        group4Text.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        } else {
            group1Button.setVisibility(View.INVISIBLE);
            group2Button.setVisibility(View.INVISIBLE);
            group3Button.setVisibility(View.INVISIBLE);
            group4Button.setVisibility(View.INVISIBLE);

            group1Text.setVisibility(View.INVISIBLE);
            group2Text.setVisibility(View.INVISIBLE);
            group3Text.setVisibility(View.INVISIBLE);
            group4Text.setVisibility(View.INVISIBLE);
        }
        // Collapses the groups section when neither the all flag nor named groups turned it on.
        if (haveGroups) {
            groupsLayout.setLayoutParams(visibleParams);
        } else {
            groupsLayout.setLayoutParams(hiddenParams);
        }

        // Always two entries; an unused one is null and is skipped below.
        StatusOption[] fwd = getForwardings(status);

        // Both rows and buttons are cleared first, so a forwarding that is gone from the status is
        // also gone from the screen.
        forwarding1View.setText("");
        forwarding2View.setText("");

        forwardCommand1.setVisibility(View.INVISIBLE);
        forwardCommand2.setVisibility(View.INVISIBLE);
        forwardView.setVisibility(View.INVISIBLE);
        boolean forwardsVisible = false;
        for (int i = 0; i < 2; i++) {
            String identity;
            if (fwd[i] != null) {
                forwardsVisible = true;
                forwardView.setVisibility(View.VISIBLE);
                // The row label is the configStore item title for the forwarding's index. When it
                // contains a dash, only the part from the dash on is kept, trimmed. For example
                // "Fwd - Mobile" becomes "- Mobile", and with label "123" the row reads "- Mobile
                // 123".
                identity = RallenexApplication.configStore.getItemTitle(fwd[i].index);
                if (identity.contains("-")) {
                    identity = identity.substring(identity.indexOf("-")).trim();
                }

                switch (i) {
                    case 0:
                        forwarding1View.setText(identity + " " + fwd[i].label);
                        if (interactive) {
                            // fwd[i].featureId serves both for the icon and for
                            // the removal dialog.
                            forwardCommand1.setImageResource(resolveIcon(fwd[i].featureId));
                            forwardCommand1.setVisibility(View.VISIBLE);
                            forwardCommand1.setOnClickListener(new RemoveStatusDialog(this, forwardCommand1, fwd[i].featureId,
                                    forwarding1View.getText()
                                            .toString()));
                        }
                        break;

                    case 1:
                        forwarding2View.setText(identity + " " + fwd[i].label);
                        if (interactive) {
                            forwardCommand2.setVisibility(View.VISIBLE);
                            forwardCommand2.setImageResource(resolveIcon(fwd[i].featureId));
                            forwardCommand2.setOnClickListener(new RemoveStatusDialog(this, forwardCommand2, fwd[i].featureId,
                                    forwarding2View.getText()
                                            .toString()));
                        }
                        break;
                }

            }
        }
        // Collapses the forward section when both slots were null.
        if (forwardsVisible) {
            forwardsLayout.setLayoutParams(visibleParams);
        } else {
            forwardsLayout.setLayoutParams(hiddenParams);
        }

        // The service button appears only in interactive mode and only when reserved8 is
        // positive.
        if (interactive && status.reserved8 > 0) {
            bottom6Button.setVisibility(View.VISIBLE);
            if (interactive) {
                bottom6Button.setEnabled(true);
            } else {
                bottom6Button.setEnabled(false);
            }

        } else {
            bottom6Button.setVisibility(View.INVISIBLE);
            bottom6Button.setEnabled(false);
        }
        // Shown whenever reserved3 is non-empty, in either mode, with its text and a
        // CalendarClickListener holding the whole status. This re-enables the button disabled at
        // the top.
        if (status.reserved3 != null && status.reserved3.length() > 0) {
            calendarView.setVisibility(View.VISIBLE);
            calendarButton.setEnabled(true);
            calendarButton.setVisibility(View.VISIBLE);

            calendarText.setText(status.reserved3);
            calendarButton.setOnClickListener(new CalendarClickListener(this, status));
            calendarsLayout.setLayoutParams(visibleParams);
        } else {
            calendarButton.setVisibility(View.INVISIBLE);
            calendarText.setText("");
            calendarView.setVisibility(View.INVISIBLE);

            calendarsLayout.setLayoutParams(hiddenParams);
        }

        // reserved11 is the number shown in messageCount beside bottom5Button. Zero hides and
        // disables the button. Any other value is shown as its decimal string, e.g. 7 gives "7",
        // and the button gets a ChatOpenClickListener.
        if (status.reserved11 == 0) {
            bottom5Button.setEnabled(false);
            messageCount.setText("");
            bottom5Button.setVisibility(View.INVISIBLE);
        } else {
            bottom5Button.setEnabled(true);
            bottom5Button.setVisibility(View.VISIBLE);
            messageCount.setText(String.valueOf(status.reserved11));
            bottom5Button.setOnClickListener(new ChatOpenClickListener(this));
        }

        // Redraws once after all sections have been updated.
        getView().invalidate();
    }

    /**
     * Touches no views itself. Each non-null status becomes a message with what 3 on the handler,
     * so it is processed on the handler's looper in posting order rather than on the caller's
     * thread. A null status is dropped.
     */
    private void onStatusReport(RallenexStatusResponse status) {
        if (status != null) {
            Message statusMsg = handler.obtainMessage();
            statusMsg.what = 3;
            statusMsg.obj = status;
            statusMsg.sendToTarget();
        }
    }


    /**
     * Builds up to two forwarding rows for the status screen. An "all" diversion excludes the
     * others, so it fills slot 0 alone. Otherwise "unreachable" and then ACD take the slots in
     * that order. Unused slots stay null, and callers check each slot for null. The featureId field
     * (2, 8 or 7) is later passed to resolveIcon and RemoveStatusDialog. For
     * example, an empty forward with forwardIntId 0, plus forwardExtId 5 and
     * forwardExt "123", gives [featureId 8/index 5/label "", featureId 7/index forwardSubtypeId/label "123"].
     */
    public static StatusOption[] getForwardings(BaseResponse status) {
        StatusOption[] fwd = new StatusOption[2];
        int i = 0;
        if ((status.forward != null && status.forward.length() > 0 || status.forwardIntId > 0)) {
            fwd[i] = new StatusOption();
            fwd[i].featureId = 2;
            fwd[i].index = status.forwardIntId;

            if (status.forward == null) {
                fwd[i].label = "";
            } else {
                fwd[i].label = status.forward;
            }
            i++;
        } else {
            if ((status.forwardInt != null && status.forwardInt.length() > 0 || status.forwardExtId > 0)) {
                fwd[i] = new StatusOption();
                fwd[i].featureId = 8;
                fwd[i].index = status.forwardExtId;

                if (status.forwardInt == null) {
                    fwd[i].label = "";
                } else {
                    fwd[i].label = status.forwardInt;
                }
                i++;
            }
            if ((status.forwardExt != null && status.forwardExt.length() > 0 || status.forwardSubtypeId > 0)) {
                fwd[i] = new StatusOption();
                fwd[i].featureId = 7;
                fwd[i].index = status.forwardSubtypeId;

                if (status.forwardExt == null) {
                    fwd[i].label = "";
                } else {
                    fwd[i].label = status.forwardExt;
                }
                i++;
            }
        }
        return fwd;
    }

    /**
     * arg is expected to be a List of RallenexStatusResponse. Any other type fails at the cast
     * inside onStatusList.
     */
    @Override
    public void update(Observable o, Object arg) {
        this.onStatusList(o, (List<RallenexStatusResponse>) arg);
    }

    /**
     * Logs the list size, then posts each item separately, in list order, through onStatusReport.
     */
    public void onStatusList(Observable o, List<RallenexStatusResponse> statuses) {
        AppLog.instance.log(TAG, "Status Changed: " + statuses.size());
        for (RallenexStatusResponse status : statuses) {
            onStatusReport(status);
        }
    }
    /**
     * True when the intent's edit extra is false or missing. It selects the listener filter in
     * onStart and decides whether showStatus offers command buttons and dialogs.
     */
    boolean interactive;
    /**
     * User id taken from the intent's status extra. It is read only when interactive is false, as
     * the filter in onStart.
     */
    String statusId;

    /**
     * Reads the hosting activity's intent once. With edit set, a missing status extra shows a
     * toast and finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Intent intent = getActivity().getIntent();
        String type = intent.getBooleanExtra("edit", false) ? "edit" : "view";
        if (type.equals("view")) {
            interactive = true;
        } else {
            interactive = false;
            statusId = intent.getStringExtra("status");
            if (statusId == null) {
                Toast.makeText(getActivity(), "Failed to load Colleague Status", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }
    }


    /**
     * Looks up every view field that showStatus and setClickListeners use; showStatus keeps
     * retrying until this has run. The map fragment is found through the fragment manager by
     * R.id.map rather than inside the inflated view. Its view, if present, starts hidden until a
     * status with coordinates arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedState) {

        View view = inflater.inflate(R.layout.fragment_status, viewGroup, false);
        userView = (TextView) view.findViewById(R.id.user);
        phoneView = (TextView) view.findViewById(R.id.phone);
        availableIcon = (ImageButton) view.findViewById(R.id.available);

        contactImage = (ImageButton) view.findViewById(R.id.contactImage);
        mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);

        presenceView = (TextView) view.findViewById(R.id.presence);
        presenceText = (TextView) view.findViewById(R.id.presenceText);
        presenceCommand = (ImageButton) view.findViewById(R.id.presenceCommand);

        forwardView = (TextView) view.findViewById(R.id.fwd);
        forwarding1View = (TextView) view.findViewById(R.id.forwarding1);
        forwarding2View = (TextView) view.findViewById(R.id.forwarding2);

        forwardCommand1 = (ImageButton) view.findViewById(R.id.fwdCommand1);
        forwardCommand2 = (ImageButton) view.findViewById(R.id.fwdCommand2);

        groupView = (TextView) view.findViewById(R.id.group);
        group1Button = (ImageButton) view.findViewById(R.id.grp1);
        group1Text = (TextView) view.findViewById(R.id.grpText1);
        group2Button = (ImageButton) view.findViewById(R.id.grp2);
        group2Text = (TextView) view.findViewById(R.id.grpText2);
        group3Button = (ImageButton) view.findViewById(R.id.grp3);
        group3Text = (TextView) view.findViewById(R.id.grpText3);
        group4Button = (ImageButton) view.findViewById(R.id.grp4);
        group4Text = (TextView) view.findViewById(R.id.grpText4);
        groupAllButton = (ImageButton) view.findViewById(R.id.grpAll);

        bottom1Button = (ImageButton) view.findViewById(R.id.bottom1);
        bottom2Button = (ImageButton) view.findViewById(R.id.bottom2);
        bottom3Button = (ImageButton) view.findViewById(R.id.bottom3);
        bottom4Button = (ImageButton) view.findViewById(R.id.bottom4);
        bottom5Button = (ImageButton) view.findViewById(R.id.bottom5);
        messageCount = (TextView) view.findViewById(R.id.messagecount);

        presencesLayout = (RelativeLayout) view.findViewById(R.id.presences);
        forwardsLayout = (RelativeLayout) view.findViewById(R.id.forwards);
        groupsLayout = (RelativeLayout) view.findViewById(R.id.groups);

        calendarsLayout = (RelativeLayout) view.findViewById(R.id.calendars);
        calendarView = (TextView) view.findViewById(R.id.calendar);
        calendarButton = (ImageButton) view.findViewById(R.id.calCommand);
        calendarText = (TextView) view.findViewById(R.id.calendarText);

        // The four indicator buttons only display state. They do not take clicks, but they still
        // answer the long clicks set later by setClickListeners.
        bottom1Button.setClickable(false);
        bottom2Button.setClickable(false);
        bottom3Button.setClickable(false);
        bottom4Button.setClickable(false);
        bottom6Button = (ImageButton) view.findViewById(R.id.bottom6);
        visibleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hiddenParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // The service button's listener is attached once here; showStatus only changes its
        // visibility and enabled state per status.
        bottom6Button.setOnClickListener(new StatusServiceClickListener(this));
        if (mapFragment.getView() != null) {
            mapFragment.getView().setVisibility(View.INVISIBLE);
        }

        setClickListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Registers before super.onStart, filtered by the own user name in interactive mode and by
     * statusId otherwise.
     */
    @Override
    public void onStart() {
        if (interactive) {
            StatusManager.instance.registerFilteredListener(getActivity(), this, RallenexApplication.settings.getCtUsername());
        } else {
            StatusManager.instance.registerFilteredListener(getActivity(), this, statusId);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregisters in onStop, so no new lists arrive while the fragment is stopped.
        StatusManager.instance.unregisterListener(getActivity(), this);
        super.onStop();
    }
}
