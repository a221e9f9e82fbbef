/*
 * Modal confirmation shown before a trail is opened or downloaded, offering to download its map
 * area for offline use. newInstance packs the tag, the mode flag and the trail into arguments, and
 * onCreate unpacks them. onCreateDialog then wraps the view from onCreateInternalView in a
 * non-cancellable alert. That view estimates the tile count and size for the trail's bounding box
 * in the current map type, and it writes checkbox changes straight to preferences. Button presses
 * are reported to the host activity through ActivitySimpleDialogListener.
 */
package com.belveria.ui.screens.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.cache.GMapCacheDownloader;
import com.fenvelin.libs.util.dialogs.ActivitySimpleDialogListener;
import com.fenvelin.libs.util.dialogs.support.v4.SimpleDialog;
import com.belveria.R;
import com.belveria.data.Maptype;
import com.belveria.data.Trail;
import com.belveria.data.managers.MapTypesManager;

public class MapOfTrailDownloadDialogFragment extends SimpleDialog
{
	/**
	 * Arguments travel in the Bundle so they survive the fragment being recreated by the system.
	 */
	public static MapOfTrailDownloadDialogFragment newInstance(int tag, boolean toBeOpened, Trail trail) {
		MapOfTrailDownloadDialogFragment dialogFragment = new MapOfTrailDownloadDialogFragment();
		Bundle args = new Bundle();
		args.putInt("tag", tag);
		args.putBoolean("toBeOpened", toBeOpened);
		args.putParcelable("trail", trail);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}
	
	/**
	 * _tag and _bundle are handed back through getDialogTag and getBundle when the host is
	 * notified.
	 */
	private int _tag;
	private Bundle _bundle;
	private Trail mTrail;
	private boolean mToBeOpened;
	
	TextView txtMessage;
	TextView txtTooManyTiles;
	CheckBox chkDownloadMaps;
	CheckBox chkAllow3G;
	TextView txtAdditionalHelp;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_tag = getArguments().getInt("tag");
		_bundle = new Bundle(); // You may extract something here (from savedInstanceState for example) if you want to put it in the bundle on callback
		mTrail = getArguments().getParcelable("trail");
		mToBeOpened = getArguments().getBoolean("toBeOpened");
	}
	 
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Build your custom dialog view
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog_Alert);
		builder.setTitle(getString(R.string.title_open_trail));
		// Cancelling is disabled on the fragment as well as on the dialog itself below.
		this.setCancelable(false);
		builder.setView(onCreateInternalView());
		// The positive button reports code 35 and the negative button code 36 to the host, each
		// before dismissing.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((ActivitySimpleDialogListener) getActivity()).onDialogButtonClick(MapOfTrailDownloadDialogFragment.this, 35);
				MapOfTrailDownloadDialogFragment.this.dismiss();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((ActivitySimpleDialogListener) getActivity()).onDialogButtonClick(MapOfTrailDownloadDialogFragment.this, 36);
				MapOfTrailDownloadDialogFragment.this.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		// The user has to pick one of the buttons, so the dialog can't be cancelled
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}
	
	private View onCreateInternalView() {
		View internalView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_map_of_trail_download, null);
		
		txtMessage = internalView.findViewById(R.id.txtMessage);

		// Drops the alpha byte to build an HTML color used to highlight the upper-cased trail
		// name, e.g. 0xFF3F51B5 becomes "#3F51B5".
		int colorD = App.getGlobalResources().getColor(R.color.colorAccent);
		String sColorD = String.format("#%06X", 0xFFFFFF & colorD);
		
		txtAdditionalHelp = internalView.findViewById(R.id.txtAdditionalHelp);
		txtTooManyTiles = internalView.findViewById(R.id.txtTooManyTiles);

		// The message depends on whether the trail will be opened afterwards or only downloaded.
		if(mToBeOpened)
			txtMessage.setText(Html.fromHtml(getString(R.string.message_trail_will_open, "<font color='"+sColorD+"'><b>" + this.mTrail.getName().toUpperCase() + "</b></font>")));
		else
			txtMessage.setText(Html.fromHtml(getString(R.string.message_trail_will_download, "<font color='"+sColorD+"'><b>" + this.mTrail.getName().toUpperCase() + "</b></font>")));

		chkDownloadMaps = internalView.findViewById(R.id.chkDownloadMaps);
		chkAllow3G = internalView.findViewById(R.id.chkAllow3G);
		
		// Current map dl calc zone
		MapTypesManager mapManager = new MapTypesManager();
		Maptype currentMaptype = mapManager.getCurrentMaptype();
		String strCurrentMaptype = currentMaptype.getName();
		// The download choice defaults to on and is remembered across trails.
		chkDownloadMaps.setChecked(App.getPreferences().getBoolean("app.map.download.forNextTrail", true));
		
		// The estimates need a trace. Without one, the size is shown as conditional and the
		// too-many-tiles text is hidden.
		if(mTrail != null && mTrail.getDetails() != null && mTrail.getDetails().getTrace() != null) {
			BBOX bbox = mTrail.getDetails().getTrace().getBBOX();
			// Zoom is chosen from the box's area, and the tile count at that zoom decides between
			// the warning and the offer.
			int z = GMapCacheDownloader.getMaxZoomDependingOnArea(bbox, -1);
			long numTiles = GMapCacheDownloader.estimateNumOfTiles(currentMaptype.getTMSMaptype(), bbox, z, false);
			
			// Warning
			if(numTiles >= 500000) {
				// At 500,000 tiles or more, both checkboxes and the help text are hidden and
				// unchecked, leaving only the too-many-tiles text. Below that count the warning is
				// hidden instead.
				chkDownloadMaps.setVisibility(View.GONE);
				chkAllow3G.setVisibility(View.GONE);
				chkDownloadMaps.setChecked(false);
				chkAllow3G.setChecked(false);
				txtAdditionalHelp.setVisibility(View.GONE);
			}
			else {
				txtTooManyTiles.setVisibility(View.GONE);
				double sizeEstimate = GMapCacheDownloader.estimateSize(currentMaptype.getTMSMaptype(), bbox, z, false);
				// Converts bytes to megabytes with two decimals, e.g. 3,145,728 bytes gives "3.00"
				// followed by the unit string.
				double sizeMBytes = sizeEstimate / (1024.0 * 1024.0);
				String sizeText = String.format("%.2f", sizeMBytes) + getString(R.string.word_metabytes);
				
				chkDownloadMaps.setText(Html.fromHtml(getString(R.string.word_download_map) + " <b>" + strCurrentMaptype + "</b> (" + sizeText + ")"));
			}
		}
		else {
			txtTooManyTiles.setVisibility(View.GONE);
			chkDownloadMaps.setText(Html.fromHtml(getString(R.string.word_download_map) + " <b>" + strCurrentMaptype + "</b> (" + getString(R.string.word_if_possible) + ")"));
		}
		
		// When the Wi-Fi requirement preference is off, the mobile-data override is hidden, since
		// downloads aren't restricted to Wi-Fi.
		if(App.getPreferences().getBoolean("app.map.download.wifiRequired", true) == false)
			chkAllow3G.setVisibility(View.GONE);
		// The override is usable only while map download is checked; its checked state is restored
		// from preferences.
		chkAllow3G.setEnabled(chkDownloadMaps.isChecked());
		chkAllow3G.setChecked(App.getPreferences().getBoolean("app.map.download.ignoreWifiRequired", false));
		
		chkDownloadMaps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Each toggle is saved at once. Unchecking download also clears the override,
				// whose own listener then saves false.
				chkAllow3G.setEnabled(isChecked);
				
				App.getPreferences().putBoolean("app.map.download.forNextTrail", isChecked);
				if(!isChecked)
					chkAllow3G.setChecked(false);
			}
		});
		
		chkAllow3G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				App.getPreferences().putBoolean("app.map.download.ignoreWifiRequired", isChecked);
			}
		});
		
		return internalView;
	}
	
	@Override
	public int getDialogTag()
	{
		// Tag given to newInstance, identifying this dialog in button callbacks.
		return _tag;
	}
	@Override
	public Bundle getBundle()
	{
		// The bundle created empty in onCreate; nothing here adds to it.
		return _bundle;
	}
}
