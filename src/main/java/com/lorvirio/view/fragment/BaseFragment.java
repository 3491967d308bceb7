/*
 * Base for the app's fragments. It calls each subclass's initViews from onViewCreated, once the
 * inflated view exists, and keeps the Context given to onAttach so getContext returns it until
 * onDetach.
 */
package com.lorvirio.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {
    /**
     * Non-null only between onAttach and onDetach.
     */
    private Context attachedContext = null;

    public abstract void initViews();

    /**
     * getView() is null before onCreateView has returned a view, so this works only from initViews
     * onward.
     */
    public View findView(@IdRes int resId) {
        return getView().findViewById(resId);
    }

    @Override
    public Context getContext() {
        // Prefers the context cached in onAttach until onDetach, falling back to the framework's
        // own.
        return attachedContext != null ? attachedContext : super.getContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedContext = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

}
