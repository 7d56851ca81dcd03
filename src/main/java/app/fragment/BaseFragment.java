/*
 * Base for the app's fragments: onCreate stores the host activity, cast to MainDrawerActivity, for
 * subclasses to use, each concrete subclass must supply onClick, and any exception from the
 * superclass onDestroy is logged rather than rethrown.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belvitro.user.MainDrawerActivity;

import utils.AppLogger;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected MainDrawerActivity activity;
    public String tag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainDrawerActivity) getActivity();
    }

    @Override
    public void onDestroy() {

        try {
            super.onDestroy();
        } catch (Exception e) {
            AppLogger.handleException("Base Fragment", e);

        }

    }

}
