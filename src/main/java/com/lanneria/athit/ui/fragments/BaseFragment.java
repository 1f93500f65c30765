/*
 * Abstract base for fragments that report whether their view is complete.
 */
package com.lanneria.athit.ui.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment  extends Fragment{
	
	 public abstract boolean hasCompleteView();
}
