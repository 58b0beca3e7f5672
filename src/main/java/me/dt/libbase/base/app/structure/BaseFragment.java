/*
 * Empty Fragment subclass that adds nothing to androidx Fragment.
 */
package me.dt.libbase.base.app.structure;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
