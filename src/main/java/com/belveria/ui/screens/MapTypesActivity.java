/*
 * Lists the map types available for selection, grouped, and saves the one the user taps as the
 * current map type. onCreate wires the views once. onStart registers this activity with the app
 * data manager and starts an asynchronous map-type request. The result arrives in
 * onRequestSuccess, which builds the list adapter, its tap and buy handlers and the current
 * selection. onStop removes the listener that onStart added. Account state decides whether the
 * subscriptions button or the account hint is shown.
 */
package com.belveria.ui.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.data.DataManager;
import com.fenvelin.libs.data.DataManagerListener;
import com.fenvelin.libs.ui.OnRecyclerViewItemClickListener;
import com.fenvelin.libs.ui.anim.NoFadeItemChangedItemAnimator;
import com.fenvelin.libs.ui.decoration.DividerItemDecoration;
import com.fenvelin.libs.ui.views.BigErrorView;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.android.IntentUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.belveria.R;
import com.belveria.data.Maptype;
import com.belveria.data.MaptypeGroup;
import com.belveria.data.adapters.MaptypeGroupRecyclerViewAdapter;
import com.belveria.data.managers.AppDataManager;
import com.belveria.data.managers.MapTypesManager;
import com.belveria.reporting.Screen;
import com.belveria.ui.AppCompatActivityBackStack;

import java.util.ArrayList;

@Screen(name = "Map Types Screen", url = "/maptypes")
public class MapTypesActivity extends AppCompatActivityBackStack implements DataManagerListener {

	/**
	 * Tag passed to the buy dialog built for a map-type group.
	 */
	private static final int DIALOG_STORE = -476;

	BigErrorView bevMaps;
	CircularProgressView prgCircle;
	RecyclerView rcvMaps;
	Button btnSubscriptions;
	LinearLayout llHintAccount;
	View separator;

	/**
	 * Request code that ties the asynchronous map-type result back to this screen; results with
	 * other codes only hide the spinner.
	 */
	private final static int REQUEST_MAPTYPES = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_maps);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		bevMaps = findViewById(R.id.bevMaps);
		prgCircle = findViewById(R.id.prgCircle);
		rcvMaps = findViewById(R.id.rcvMaps);
		rcvMaps.setLayoutManager(new LinearLayoutManager(this));
		rcvMaps.addItemDecoration(new DividerItemDecoration(this, null));
		rcvMaps.setItemAnimator(new NoFadeItemChangedItemAnimator());
		btnSubscriptions = findViewById(R.id.btnSubscriptions);
		btnSubscriptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the subscriptions page in the browser with the account's auth token
				// appended as a query parameter; the token is fetched synchronously when the
				// button is clicked.
				String url = "https://shop.mapvendor.example/user/mysubscr.html?ssotoken=" + GLVSityAccountDataManager.instance().getAuthTokenSynchronous();
				IntentUtils.sendBrowserIntent(MapTypesActivity.this, url);
			}
		});

		separator = findViewById(R.id.separator);
		llHintAccount = findViewById(R.id.llHintAccount);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is registered before the request is issued so the result can reach this
		// activity. Each onStart requests again, so the list is rebuilt on every return to the
		// screen.
		AppDataManager.instance().addListener(this);
		AppDataManager.instance().asyncMaptypes(REQUEST_MAPTYPES);

		// Signed-in users get the subscriptions button; everyone else sees the account hint and
		// separator instead.
		if(GLVSityAccountDataManager.instance().hasAccount()) {
			separator.setVisibility(View.GONE);
			llHintAccount.setVisibility(View.GONE);
			btnSubscriptions.setVisibility(View.VISIBLE);
		}
		else {
			separator.setVisibility(View.VISIBLE);
			llHintAccount.setVisibility(View.VISIBLE);
			btnSubscriptions.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Undoes the registration made in onStart.
		AppDataManager.instance().removeListener(this);
	}

	@Override
	public void onRequestSuccess(DataManager origin, int requestCode, Object data) {
		// The spinner is hidden for any request code, before the code is checked.
		prgCircle.setVisibility(View.GONE);
		if(requestCode == REQUEST_MAPTYPES) {
			GLog.i("BackMapsActivity", "request maptypes succeeded");
			// For this request code the payload is the list of map types, each with its group set;
			// the cast is unchecked.
			ArrayList<Maptype> maptypes = (ArrayList<Maptype>) data;
			MaptypeGroupRecyclerViewAdapter adapter = new MaptypeGroupRecyclerViewAdapter(MapTypesActivity.this, maptypes);
			adapter.setListener(new OnRecyclerViewItemClickListener() {
				@Override
				public void onItemClicked(RecyclerView.ViewHolder holder) {
					// Taps on group headers are ignored. Only a Maptype row saves its id under
					// app.map.maptype and then closes the screen.
					Parcelable listObject = ((MaptypeGroupRecyclerViewAdapter.ViewHolder) holder).listObject;
					if(listObject instanceof Maptype) {
						App.getPreferences().putString("app.map.maptype", ((Maptype) listObject).getMaptypeId());
						finish();
					}
				}

				@Override
				public void onItemLongClicked(RecyclerView.ViewHolder holder) {

				}
			});
			adapter.setActionListener(new MaptypeGroupRecyclerViewAdapter.OnActionListener() {
				@Override
				public void onBuy(MaptypeGroupRecyclerViewAdapter.ViewHolder viewHolder) {
					Parcelable listObject = viewHolder.listObject;
					// Only group rows offer buying; their dialog is shown with DIALOG_STORE as its
					// tag.
					if(listObject instanceof MaptypeGroup) {
						((MaptypeGroup) listObject).buildBuyDialog(DIALOG_STORE).show(MapTypesActivity.this);
					}
				}
			});

			// Highlights the stored map type, if one resolves, before the adapter is attached.
			MapTypesManager manager = new MapTypesManager();
			Maptype currentMaptype = manager.getCurrentMaptype();
			if(currentMaptype != null) {
				adapter.setSelectedMaptypeId(currentMaptype.getMaptypeId());
			}

			rcvMaps.setAdapter(adapter);
		}
	}

	@Override
	public void onRequestFailed(DataManager origin, int requestCode, Exception e) {
		prgCircle.setVisibility(View.GONE);
		// On failure the spinner is hidden and a log line is written; the list is left as it was.
		if(requestCode == REQUEST_MAPTYPES) {
			GLog.i("BackMapsActivity", "request maptypes failed");

		}
	}

	@Override
	public void onRequestInfo(DataManager origin, int requestCode, Object data) {

	}

}
