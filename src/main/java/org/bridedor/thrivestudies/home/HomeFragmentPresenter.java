/*
 * Keeps the home screen's state in plain fields and starts its data loading. onPresenterCreated
 * asks the attached view to run loadData, and the fragment's database listeners hand the
 * background and feedback URLs back through setBackgroundUrl and setFeedbackUrl. The fragment then
 * reads the background URL back through getBackgroundUrl to load the image. The per-slot ad fields
 * are simple get and set pairs that start at "" or false.
 */
package org.bridedor.thrivestudies.home;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import org.bridedor.thrivestudies.base.BasePresenter;

public class HomeFragmentPresenter extends BasePresenter<HomeFragmentContract.View> implements HomeFragmentContract.Presenter {
    private static final String TAG = "HomeFragmentPresenter";

    /**
     * The strings start as "" and the flags as false, so a getter called before any setter returns
     * those defaults rather than null; a setter can still store null.
     */
    private String feedbackUrl = "";
    private String backgroundUrl = "";
    private String adUrlOne = "";
    private String adUrlTwo = "";
    private String adLinkUrlOne = "";
    private String adLinkUrlTwo = "";
    private Boolean leaderOnlyOne = false;
    private Boolean leaderOnlyTwo = false;
    private String typeOne = "";
    private String typeTwo = "";

    HomeFragmentPresenter() {
    }

    @Override
    public void onPresenterCreated() {
        super.onPresenterCreated();
        // loadData is requested only when isViewAttached reports a view; with none attached,
        // nothing is loaded from here.
        if (isViewAttached()) {
            getView().loadData();
        }
    }

    /**
     * Both lifecycle hooks have empty bodies, so these events do nothing in this presenter.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreate() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {

    }

    /**
     * Writes a debug log line under the tag "HomeFragmentPresenter" after the base class's own
     * teardown.
     */
    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        Log.d(TAG, "Presenter destroyed");
    }

    @Override
    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    @Override
    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    @Override
    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    @Override
    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    @Override
    public String getAdUrlOne() {
        return adUrlOne;
    }

    @Override
    public void setAdUrlOne(String adUrlOne) {
        this.adUrlOne = adUrlOne;
    }

    @Override
    public String getAdLinkUrlOne() {
        return adLinkUrlOne;
    }

    @Override
    public void setAdLinkUrlOne(String adLinkUrlOne) {
        this.adLinkUrlOne = adLinkUrlOne;
    }

    @Override
    public Boolean getLeaderOnlyOne() {
        return leaderOnlyOne;
    }

    @Override
    public void setLeaderOnlyOne(Boolean leaderOnlyOne) {
        this.leaderOnlyOne = leaderOnlyOne;
    }

    @Override
    public String getTypeOne() {
        return typeOne;
    }

    @Override
    public void setTypeOne(String typeOne) {
        this.typeOne = typeOne;
    }

    @Override
    public String getAdUrlTwo() {
        return adUrlTwo;
    }

    @Override
    public void setAdUrlTwo(String adUrlTwo) {
        this.adUrlTwo = adUrlTwo;
    }

    @Override
    public String getAdLinkUrlTwo() {
        return adLinkUrlTwo;
    }

    @Override
    public void setAdLinkUrlTwo(String adLinkUrlTwo) {
        this.adLinkUrlTwo = adLinkUrlTwo;
    }

    @Override
    public Boolean getLeaderOnlyTwo() {
        return leaderOnlyTwo;
    }

    @Override
    public void setLeaderOnlyTwo(Boolean leaderOnlyTwo) {
        this.leaderOnlyTwo = leaderOnlyTwo;
    }

    @Override
    public String getTypeTwo() {
        return typeTwo;
    }

    @Override
    public void setTypeTwo(String typeTwo) {
        this.typeTwo = typeTwo;
    }
}
