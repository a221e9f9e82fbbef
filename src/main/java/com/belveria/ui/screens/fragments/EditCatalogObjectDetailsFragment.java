package com.belveria.ui.screens.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.listeners.OnFragmentInteractionListener;
import com.fenvelin.libs.ui.OnRecyclerViewItemClickListener;
import com.fenvelin.libs.util.android.DPI;
import com.fenvelin.belveria.entities.Communities;
import com.belveria.R;
import com.belveria.data.CatalogObject;
import com.belveria.data.Community;
import com.belveria.data.Place;
import com.belveria.data.STCatalogObject;
import com.belveria.data.Trail;
import com.belveria.data.UserAuth;
import com.belveria.data.adapters.CatalogObjectOwnerSpinnerAdapter;
import com.belveria.data.adapters.CountrySpinnerAdapter;
import com.belveria.data.adapters.TrailActivityRecyclerViewAdapter;
import com.belveria.data.converters.CommunityConverter;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.ui.screens.EditCatalogObjectActivity;
import com.belveria.ui.screens.dialogs.AddTrailActivityDialogFragment;
import com.belveria.ui.screens.dialogs.EditTrailActivityDialogFragment;

import java.util.ArrayList;

/**
 * Edits the basic data of a catalog object: name, description, status, owner and activities,
 * per locale.
 *
 * Mind: empty name or description texts are stored as nulls.
 */
public class EditCatalogObjectDetailsFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; every edit and every updateUI call
     * notifies it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The object being edited; all listeners mutate it in place, and onSaveInstanceState persists
     * it across recreation.
     */
    private CatalogObject mData;

    /**
     * Language code taken from the locale spinner; it keys the trail's localized title and
     * description, so updateUI needs it set before it runs on a Trail.
     */
    private String mCurLang;

    EditText edtName;
    EditText edtDescription;
    Spinner spiLocale;
    Spinner spiStatus;
    Spinner spiOwner;
    RecyclerView rcvActivities;
    RecyclerView rcvMedias;
    ScrollView scvEditor;

    /**
     * Index-aligned with STATUSES_LOCALIZED: position 1 is shown with the localized public label
     * and stored as "public".
     */
    static final String[] STATUSES = new String[]{"private", "public"};
    static final String[] STATUSES_LOCALIZED = new String[]{
            App.getGlobalResources().getString(R.string.word_status_private),
            App.getGlobalResources().getString(R.string.word_status_public)};

    public EditCatalogObjectDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EditCatalogObjectDetailsFragment.
     */
    public static EditCatalogObjectDetailsFragment newInstance(CatalogObject data) {
        // A Trail goes in as a Trail parcelable and anything else as a Place; onCreate reads it
        // back under the same "object" key.
        EditCatalogObjectDetailsFragment fragment = new EditCatalogObjectDetailsFragment();
        Bundle args = new Bundle();
        if(data instanceof Trail) {
            args.putParcelable("object", (Trail)data);
        } else {
            args.putParcelable("object", (Place)data);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read after the arguments, so a recreated fragment keeps its edited copy
        // instead of the original passed to newInstance.
        if (getArguments() != null) {
            mData = getArguments().getParcelable("object");
        }
        if(savedInstanceState != null) {
            mData = savedInstanceState.getParcelable("mData");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("mData", mData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_catalog_object_details, container, false);

        // Scrollview
        scvEditor = view.findViewById(R.id.scvEditor);
        // The scroll view takes focus before its children, so focus cleared from a text field can
        // land on the container rather than on another field.
        scvEditor.setFocusableInTouchMode(true);
        scvEditor.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // Locale
        spiLocale = view.findViewById(R.id.spiLocale);
        spiLocale.setAdapter(new CountrySpinnerAdapter(view.getContext()));
        spiLocale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes the same LOCALES array the adapter was built from;
                // only the language part is kept, and the fields are then reloaded for it.
                mCurLang = CountrySpinnerAdapter.LOCALES[i].getLanguage();
                updateUI();
                scrollToTop();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Status
        spiStatus = view.findViewById(R.id.spiStatus);
        spiStatus.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, STATUSES_LOCALIZED));
        // Selects the position matching the object's current visibility, for example "public"
        // gives 1; null or unrecognized values fall back to 0 (private).
        spiStatus.setSelection(findStatusFromObject(mData));
        spiStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only STCatalogObject instances take the new visibility, but the host is notified
                // in every case.
                if(mData instanceof STCatalogObject) {
                    ((STCatalogObject) mData).setVisibility(STATUSES[position]);
                }
                mListener.onFragmentInteraction(EditCatalogObjectDetailsFragment.this, Uri.parse("event://update"), null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spiStatus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so the spinner still opens after
                // the keyboard is hidden.
                return false;
            }
        });

        // Name
        edtName = view.findViewById(R.id.edtName);
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text set by updateUI must not be written back into the model or fire extra
                // update events.
                if(mModifyingUI) return;

                // For a trail the text goes into the slot for the current language, with empty
                // text stored as null; a place has a single name.
                if(mData instanceof Trail) {
                    String content = editable.toString();
                    if(content.equals("")) content = null;
                    ((Trail) mData).getLocalizedInfoTitle().set(mCurLang, content);
                } else if(mData instanceof Place) {
                    ((Place) mData).setName(editable.length() == 0 ? null : editable.toString());
                }
                mListener.onFragmentInteraction(EditCatalogObjectDetailsFragment.this, Uri.parse("event://update"), null);
            }
        });
        edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                emphasizeField(view, hasFocus);
            }
        });
        // The focus listener only reacts to later changes, so a field that already has focus at
        // creation is emphasized here.
        if(edtName.hasFocus()) {
            emphasizeField(edtName, true);
        }

        // Description
        edtDescription = view.findViewById(R.id.edtDescription);
        edtDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same guard as the name field, for the same reason.
                if(mModifyingUI) return;

                // Stored per language for trails and as a single value for places, with empty text
                // again becoming null.
                if(mData instanceof Trail) {
                    String content = editable.toString();
                    if(content.equals("")) content = null;
                    ((Trail) mData).getLocalizedInfoDescription().set(mCurLang, content);
                } else if(mData instanceof Place) {
                    ((Place) mData).setDescription(editable.length() == 0 ? null : editable.toString());
                }
                mListener.onFragmentInteraction(EditCatalogObjectDetailsFragment.this, Uri.parse("event://update"), null);
            }
        });
        edtDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                emphasizeField(view, hasFocus);
            }
        });

        // Owner
        spiOwner = view.findViewById(R.id.spiOwner);
        // The owner choices are the communities the user has publishing rights for, converted into
        // the Community type the spinner adapter expects.
        ArrayList<Communities> communities = DatabaseHelper.getDataDatabase().getUserPublishingRights();
        ArrayList<Community> newCommunities = (ArrayList) new CommunityConverter().convert(communities);
        spiOwner.setAdapter(new CatalogObjectOwnerSpinnerAdapter(view.getContext(), newCommunities));
        spiOwner.setSelection(0);
        // The author is set to the authenticated user whatever owner is selected in the spinner.
        if(mData instanceof Trail) {
            ((Trail) mData).setAuthor(UserAuth.authenticatedUser());
        } else if (mData instanceof Place) {
            ((Place) mData).setAuthor(UserAuth.authenticatedUser());
        }

        // RecyclerView for Activities
        rcvActivities = view.findViewById(R.id.rcvActivities);
        // Two-column grid; nested scrolling is disabled so the enclosing scroll view alone scrolls
        // while the list lays out inside it.
        rcvActivities.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        ViewCompat.setNestedScrollingEnabled(rcvActivities, false);
        if(mData instanceof Trail) {
            TrailActivityRecyclerViewAdapter adapter = new TrailActivityRecyclerViewAdapter(getContext(), ((Trail) mData).getActivities(), true);
            adapter.setListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView.ViewHolder viewHolder) {
                    hideKeyboard();
                    TrailActivityRecyclerViewAdapter.ViewHolder holder = (TrailActivityRecyclerViewAdapter.ViewHolder) viewHolder;
                    // The create cell opens the add-activity dialog; any other cell opens the edit
                    // dialog with that item and its adapter position.
                    if (holder instanceof TrailActivityRecyclerViewAdapter.CreateViewHolder) {
                        AddTrailActivityDialogFragment.newInstance(EditCatalogObjectActivity.DIALOG_ADD_ACTIVITY).show(getActivity());
                    } else {
                        EditTrailActivityDialogFragment.newInstance(EditCatalogObjectActivity.DIALOG_EDIT_ACTIVITY, holder.listObject, holder.getAdapterPosition()).show(getActivity());
                    }
                }

                @Override
                public void onItemLongClicked(RecyclerView.ViewHolder viewHolder) {

                }
            });
            adapter.setEditableListener(new TrailActivityRecyclerViewAdapter.EditableTrailActivityRecyclerViewListener() {
                @Override
                public void onDeleteItem(TrailActivityRecyclerViewAdapter.ViewHolder viewHolder) {
                    ((Trail) mData).getActivities().remove(viewHolder.listObject);
                    updateUI();
                    scrollToBottom();
                }
            });
            rcvActivities.setAdapter(adapter);
        }

        return view;
    }

    private void hideKeyboard() {
        // Any view in the window supplies a valid token for hiding the soft keyboard; clearing
        // both fields' focus also triggers their focus listeners, which de-emphasize them.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtName.getWindowToken(), 0);
        edtName.clearFocus();
        edtDescription.clearFocus();
    }

    /**
     * Expects each field to sit in a LinearLayout whose first child is its label TextView.
     */
    private void emphasizeField(View view, boolean selected) {
        LinearLayout parent = (LinearLayout) view.getParent();

        // Only the description's container draws a border; its background must be a
        // GradientDrawable.
        if(view.getId() == R.id.edtDescription) {
            // mutate gives this view its own drawable state, so changing the stroke does not alter
            // other views sharing the same background resource.
            GradientDrawable bg = (GradientDrawable) ((GradientDrawable) parent.getBackground()).mutate();
            if (selected) {
                // A focused field gets a 2 dp accent border, an unfocused one a 1 dp dark gray
                // border.
                bg.setStroke(DPI.toPixels(2f), App.getGlobalResources().getColor(R.color.colorAccent));
            } else {
                bg.setStroke(DPI.toPixels(1f), App.getGlobalResources().getColor(R.color.grayDark));
            }
            parent.setBackground(bg);
        }

        TextView label = (TextView) parent.getChildAt(0);
        if (selected) {
            label.setTextColor(App.getGlobalResources().getColor(R.color.colorAccent));
        } else {
            label.setTextColor(App.getGlobalResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; a failed cast is rethrown with a
            // message that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
            mListener.onFragmentAttached(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host before the reference is dropped, so it can stop addressing this fragment.
        if (mListener != null) {
            mListener.onFragmentDetached(this);
        }
        mListener = null;
    }

    private boolean mModifyingUI = false;
    public void updateUI() {
        // Raised while setText runs so the text watchers skip their model writes; lowered before
        // the single update event below.
        mModifyingUI = true;
        if(mData instanceof Trail) {
            Trail trail = (Trail) mData;

            // Name
            edtName.setText(trail.getLocalizedInfoTitle().get(mCurLang));

            // Description
            edtDescription.setText(trail.getLocalizedInfoDescription().get(mCurLang));

            // The owner spinner is reset to its first entry whenever a trail is reloaded.
            spiOwner.setSelection(0);


            // Labels
            LinearLayout parent = (LinearLayout) edtName.getParent();
            TextView label = (TextView) parent.getChildAt(0);
            // The labels show the active language in upper case, for example "de" becomes "DE" in
            // the name and description labels.
            label.setText(getString(R.string.word_trail_name_with_locale, mCurLang.toUpperCase()));

            parent = (LinearLayout) edtDescription.getParent();
            label = (TextView) parent.getChildAt(0);
            label.setText(getString(R.string.word_description_with_locale, mCurLang.toUpperCase()));

            // Refresh
            TrailActivityRecyclerViewAdapter adapter = (TrailActivityRecyclerViewAdapter) rcvActivities.getAdapter();
            if(adapter != null) {
                // Passes the trail's current activity list to the adapter, so additions and
                // removals made on the model show up.
                adapter.setData(((Trail) mData).getActivities());
            }

        } else if(mData instanceof Place) {
            // A place has one name and one description, whatever the language
            edtName.setText(((Place) mData).getName());
            edtDescription.setText(((Place) mData).getDescription());
        }
        mModifyingUI = false;
        // Sent once per refresh, after the guard is cleared, whatever the object type.
        mListener.onFragmentInteraction(EditCatalogObjectDetailsFragment.this, Uri.parse("event://update"), null);
    }


    /**
     * Maps visibility to the spinner position: "public" gives 1; "private", null or any other
     * value gives 0.
     */
    private int findStatusFromObject(CatalogObject object) {
        if(object.getVisibility() == null) {
            return 0;
        }
        if(object.getVisibility().equals("private")) {
            return 0;
        } else if(object.getVisibility().equals("public")) {
            return 1;
        }
        return 0;
    }

    public CatalogObject getData() {
        return mData;
    }

    public void scrollToTop() {

    }

    public void scrollToBottom() {
        // The Handler uses the calling thread's looper; the 50 ms delay lets the list finish its
        // relayout before the scroll view jumps to its bottom edge.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scvEditor.fullScroll(View.FOCUS_DOWN);
            }
        }, 50);
    }

}
