/*
 * Lists the language names from resources and reports a tap as the name and code at the same
 * index. The two arrays must be in the same order, and codes must have at least as many entries as
 * names, or a tap gives a mismatched or missing code.
 */
package com.belvitro.user.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvitro.user.R;

/**
 * The languages the app offers; a tap picks one by name and code.
 */
public abstract class LanguageDialog extends Dialog {

    public LanguageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        final String[] names = context.getResources().getStringArray(R.array.language_names);
        final String[] codes = context.getResources().getStringArray(R.array.language_codes);
        ListView list = findViewById(R.id.lvDialogList);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        // The dialog stays open after a tap unless the callback dismisses it.
        list.setOnItemClickListener((parent, view, position, id) -> onLanguageSelected(names[position], codes[position]));
    }

    public abstract void onLanguageSelected(String languageName, String languageCode);
}
