package com.belveria.ui.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belveria.R;
import com.belveria.data.CatalogObject;
import com.belveria.data.Place;
import com.belveria.data.Trail;
import com.belveria.data.TrailActivity;
import com.belveria.data.adapters.CountrySpinnerAdapter;
import com.belveria.data.converters.PlaceConverter;
import com.belveria.data.converters.PlaceReverser;
import com.belveria.data.converters.TrailConverter;
import com.belveria.data.converters.TrailReverser;
import com.belveria.data.managers.AppDataManager;
import com.belveria.ui.screens.fragments.EditCatalogObjectDetailsFragment;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClient;
import com.fenvelin.libs.listeners.OnFragmentInteractionListener;
import com.fenvelin.libs.util.dialogs.ActivitySimpleDialogListener;
import com.fenvelin.libs.util.dialogs.GLVDialog;

import java.util.Locale;

/**
 * Edits the details of the trail (extra "trail") or place (extra "place") of the signed-in user
 * and saves them to the platform; the object as the platform holds it after the save comes back
 * in the result under the same extra.
 */
public class EditCatalogObjectActivity extends AppCompatActivity implements OnFragmentInteractionListener, ActivitySimpleDialogListener {

    public static final String EXTRA_TRAIL = "trail";
    public static final String EXTRA_PLACE = "place";

    public static final int DIALOG_ADD_ACTIVITY = -797;
    public static final int DIALOG_EDIT_ACTIVITY = -798;

    private EditCatalogObjectDetailsFragment mEditor;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CatalogObject object = getIntent().getParcelableExtra(EXTRA_TRAIL);
        if (object == null) object = getIntent().getParcelableExtra(EXTRA_PLACE);
        if (object == null) {
            finish();
            return;
        }
        setTitle(R.string.title_edit);
        setContentView(R.layout.activity_edit_catalog_object);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flEditor, EditCatalogObjectDetailsFragment.newInstance(object)).commit();
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof EditCatalogObjectDetailsFragment) mEditor = (EditCatalogObjectDetailsFragment) fragment;
    }

    @Override
    public void onFragmentDetached(Fragment fragment) {
    }

    @Override
    public void onFragmentInteraction(Fragment fragment, Uri event, Object data) {
        if ("event://update".equals(event.toString())) btnSave.setEnabled(true);
    }

    /** The activity dialogs' OK (button 0): the activity added, or put at its position. */
    @Override
    public void onDialogButtonClick(GLVDialog dialog, int buttonNumber) {
        if (buttonNumber != 0 || !(mEditor.getData() instanceof Trail)) return;
        Trail trail = (Trail) mEditor.getData();
        TrailActivity activity = dialog.getBundle().getParcelable("activity");
        if (dialog.getDialogTag() == DIALOG_ADD_ACTIVITY) {
            trail.getActivities().add(activity);
        } else if (dialog.getDialogTag() == DIALOG_EDIT_ACTIVITY) {
            trail.getActivities().set(dialog.getBundle().getInt("position"), activity);
        }
        mEditor.updateUI();
    }

    @Override
    public void onDialogDismiss(GLVDialog dialog) {
    }

    /**
     * Sends the edit in the background: a trail once per language it has a name or description
     * in (once without texts when it has none), a place once.
     */
    private void save() {
        btnSave.setEnabled(false);
        final CatalogObject object = mEditor.getData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GLBelveriaApiClient client = AppDataManager.instance().apiClient();
                    if (object instanceof Trail) {
                        Trail trail = (Trail) object;
                        boolean sent = false;
                        for (Locale locale : CountrySpinnerAdapter.LOCALES) {
                            String lang = locale.getLanguage();
                            if (trail.getLocalizedInfoTitle().get(lang) == null && trail.getLocalizedInfoDescription().get(lang) == null) continue;
                            client.editTrail((int) trail.getID(), new TrailReverser().setLang(lang).reverse(trail), false, true);
                            sent = true;
                        }
                        if (!sent) client.editTrail((int) trail.getID(), new TrailReverser().reverse(trail), false, true);
                    } else {
                        client.editPoi((int) object.getID(), new PlaceReverser().reverse((Place) object), false, true);
                    }
                    saved(object instanceof Trail ? new TrailConverter().convert(client.getTrailDetails((int) object.getID()))
                            : new PlaceConverter().convert(client.getPoiDetails((int) object.getID())), null);
                } catch (Exception e) {
                    saved(object, e);
                }
            }
        }).start();
    }

    private void saved(final CatalogObject object, final Exception error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    Toast.makeText(EditCatalogObjectActivity.this, getString(R.string.error_not_saved, error.getMessage()), Toast.LENGTH_LONG).show();
                    btnSave.setEnabled(true);
                    return;
                }
                Toast.makeText(EditCatalogObjectActivity.this, R.string.message_saved, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, new Intent().putExtra(object instanceof Trail ? EXTRA_TRAIL : EXTRA_PLACE, object));
                finish();
            }
        });
    }
}
