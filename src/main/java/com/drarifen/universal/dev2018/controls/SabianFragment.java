package com.drarifen.universal.dev2018.controls;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Fragment base whose subclasses keep their inflated view in root and look views up in it.
 */
public class SabianFragment extends Fragment {
    protected View root;

    /**
     * Works only after a subclass has assigned root; before that it throws NullPointerException.
     */
    protected View findViewById(int id) {
        return root.findViewById(id);
    }
}
