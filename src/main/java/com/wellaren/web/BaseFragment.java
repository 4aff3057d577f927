package com.wellaren.web;

import android.support.v4.app.Fragment;

/**
 * The base of the app's module fragments.
 */
public abstract class BaseFragment extends Fragment {
}
