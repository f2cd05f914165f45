package org.bridedor.thrivestudies.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LifecycleRegistryOwner;
import androidx.lifecycle.ViewModelProviders;

/**
 * Presenter wiring for fragments, keyed to the view lifecycle. getLifecycle returns this class's
 * own registry, so presenters observe that registry; it follows the lifecycle of the current view,
 * and each new view gets a fresh one.
 */
public abstract class BaseFragment<V extends BaseContract.View, P extends BaseContract.Presenter<V>> extends Fragment implements LifecycleRegistryOwner, BaseContract.View{

    protected P presenter;

    // delegate lifecycle impl to this variable
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    protected abstract P initPresenter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Done here rather than in onCreate so the presenter attaches only once a view exists,
        // matching the detach in onDestroyView.
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the fragment, so the presenter survives view recreation and configuration
        // changes.
        BaseViewModel vmodel = ViewModelProviders.of(this).get(BaseViewModel.class);
        boolean presenterCreated = false;
        if (vmodel.getPresenter() == null) {
            presenterCreated = true;
            P p = initPresenter();
            vmodel.setPresenter(p);
        }

        presenter = (P) vmodel.getPresenter();

        // The view lifecycle's ON_CREATE comes after this method, once the view is attached below.
        getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> lifecycleRegistry.handleLifecycleEvent(event));
        presenter.attachLifecycle(getLifecycle());
        presenter.attachView((V) this);

        if (presenterCreated) {
            // presenter must be initialized only once
            presenter.onPresenterCreated();
        }
    }
    @Override
    public LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onDestroyView() {
        // The view is gone but the presenter, kept in the ViewModel, may outlive it. Detach so it
        // holds no stale view.
        super.onDestroyView();
        presenter.detachLifecycle(getLifecycle());
        presenter.detachView();
        // A registry that reached DESTROYED cannot move again, and a fragment created anew must
        // find its registry still INITIALIZED.
        lifecycleRegistry = new LifecycleRegistry(this);
    }
}
