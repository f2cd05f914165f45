package org.bridedor.thrivestudies.lesson;

import android.util.Log;

import org.bridedor.thrivestudies.base.BasePresenter;

/**
 * Presenter for the lesson screen. The contract adds nothing, so it only takes part in the base
 * lifecycle; the pages load their own data through LessonFragmentPresenter.
 */
public class LessonActivityPresenter extends BasePresenter<LessonActivityContract.View> implements LessonActivityContract.Presenter {

    private static final String TAG = "LessonActPresenter";

    LessonActivityPresenter() {}

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        Log.d(TAG, "Presenter destroyed");
    }
}
