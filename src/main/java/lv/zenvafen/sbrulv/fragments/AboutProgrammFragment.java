/*
 * Inflates the about layout and fills its two text views: the title with the app name resource,
 * and the version line with a fixed Russian prefix followed by the build's version name.
 * newInstance takes no arguments, so no Bundle is ever read.
 */
package lv.zenvafen.sbrulv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lv.zenvafen.sbrulv.BuildConfig;
import lv.zenvafen.sbrulv.R;

/**
 * Shows the app's name and version.
 */
public class AboutProgrammFragment extends Fragment {

    public static AboutProgrammFragment newInstance() {
        return new AboutProgrammFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_about_programm, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.tv_version)).setText("Версия " + BuildConfig.VERSION_NAME);
        return view;
    }

    public interface OnFragmentInteractionListener {
    }
}
