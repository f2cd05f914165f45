package org.bridedor.thrivestudies.base;

import androidx.lifecycle.ViewModel;

/**
 * Keeps a screen's presenter while the activity or fragment is recreated, and tells the presenter
 * when the screen is gone for good.
 */
public class BaseViewModel extends ViewModel {

    private BaseContract.Presenter<?> presenter;

    public BaseContract.Presenter<?> getPresenter() {
        return presenter;
    }

    public void setPresenter(BaseContract.Presenter<?> presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (presenter != null) {
            presenter.onPresenterDestroy();
            presenter = null;
        }
    }
}
