/*
 * Turns each country into a "name (code)" row in list order. A tap is reported as its position
 * together with the same list, so the caller looks up the picked country. The dialog stays open
 * after a tap unless the callback dismisses it.
 */
package com.belvitro.user.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvitro.user.R;
import com.belvitro.user.models.datamodels.Country;

import java.util.ArrayList;

/**
 * The list of countries with their phone codes; a tap picks one.
 */
public abstract class CountryDialog extends Dialog {

    public CountryDialog(Context context, final ArrayList<Country> countries) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        // rows follows countries index for index, which is what makes the position valid in
        // countries.
        ArrayList<String> rows = new ArrayList<>();
        for (Country country : countries) {
            rows.add(country.getCountryName() + " (" + country.getCountryPhoneCode() + ")");
        }
        ListView list = findViewById(R.id.lvDialogList);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> onCountrySelected(position, countries));
    }

    public abstract void onCountrySelected(int position, ArrayList<Country> countries);
}
