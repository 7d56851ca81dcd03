/*
 * Builds a place search dialog: a places adapter feeds the list, optionally limited to a box
 * around the given point. Each change to the search text becomes a new query. Tapping a row closes
 * the dialog and passes that row's address and location, with the address type the caller gave.
 */
package com.belvitro.user.components;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.belvitro.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;

import app.adapters.PlacesHelper;

/**
 * Finds an address: the typed text is searched among places (near the given one, if any), and
 * the place tapped is handed on with the caller's address type.
 */
public abstract class AddressPickerDialog extends Dialog {

    public AddressPickerDialog(Context context, LatLng latLng, String address, final int addressType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_address_picker);
        final PlacesHelper placesHelper = new PlacesHelper(context);
        if (latLng != null) {
            // The box reaches 0.5 degrees each way, so for 10.0, 20.0 it spans 9.5 to 10.5
            // latitude and 19.5 to 20.5 longitude.
            placesHelper.setBounds(RectangularBounds.newInstance(new LatLng(latLng.latitude - 0.5, latLng.longitude - 0.5),
                    new LatLng(latLng.latitude + 0.5, latLng.longitude + 0.5)));
        }
        ListView placeList = findViewById(R.id.lvPlaces);
        placeList.setAdapter(placesHelper);
        placeList.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog is dismissed first, so the callback runs with it already gone.
            dismiss();
            onAddressSelected(placesHelper.getItem(position), placesHelper.getLocation(position), addressType);
        });
        EditText searchView = findViewById(R.id.etAddressSearch);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                placesHelper.setQuery(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The text is set after the watcher is added, so a first query for the given address runs
        // at once.
        searchView.setText(address);
    }

    public abstract void onAddressSelected(String address, LatLng latLng, int addressType);
}
