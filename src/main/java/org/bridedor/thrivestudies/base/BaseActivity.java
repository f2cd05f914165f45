/*
 * Keeps the activity's presenter in a BaseViewModel, so a recreated activity, for example after a
 * configuration change, gets the same presenter back and reattaches it. initPresenter and
 * onPresenterCreated run only when the view model holds no presenter yet. onDestroy undoes the
 * lifecycle and view attachments that onCreate made.
 */
package org.bridedor.thrivestudies.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

public abstract class BaseActivity<V extends BaseContract.View, P extends BaseContract.Presenter<V>> extends AppCompatActivity implements BaseContract.View{

    private static final String TAG = "BaseActivity";

    protected P presenter;

    protected abstract P initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseViewModel vmodel = ViewModelProviders.of(this).get(BaseViewModel.class);
        boolean presenterCreated = false;
        if (vmodel.getPresenter() == null) {
            presenterCreated = true;
            P p = initPresenter();
            vmodel.setPresenter(p);
        }

        presenter = (P) vmodel.getPresenter();

        presenter.attachLifecycle(getLifecycle());
        presenter.attachView((V) this);

        if (presenterCreated) {
            presenter.onPresenterCreated();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here pairs with the attach calls in onCreate, so the presenter keeps no
        // reference to a destroyed activity.
        presenter.detachLifecycle(getLifecycle());
        presenter.detachView();
    }
}
