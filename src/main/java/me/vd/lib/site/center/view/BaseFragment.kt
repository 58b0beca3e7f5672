/*
 * Abstract Fragment that adds no members; WebsiteDataFragment extends it.
 */
package me.vd.lib.site.center.view

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
