/*
 * Inflates the fragment_exam layout as this fragment's whole view, with no listeners or data
 * binding; attaching it to the container is left to the fragment manager.
 */
package com.app.fluently.UI.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.app.fluently.R;

public class ExamFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exam, container, false);
    }
}
