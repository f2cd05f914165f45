/*
 * Pairs the home screen's view and presenter. The View adds one call, loadData, which the
 * presenter uses to start loading. The Presenter exposes get and set pairs for the feedback URL,
 * the background URL and, for each ad slot one and two, an image URL, a link URL, a leader-only
 * flag and a type.
 */
package org.bridedor.thrivestudies.home;

import org.bridedor.thrivestudies.base.BaseContract;

class HomeFragmentContract {
    interface View extends BaseContract.View{
        void loadData();
    }

    interface Presenter extends BaseContract.Presenter<View>{
        void setFeedbackUrl(String feedbackUrl);
        String getFeedbackUrl();
        String getBackgroundUrl();
        void setBackgroundUrl(String backgroundUrl);
        String getAdUrlOne();
        void setAdUrlOne(String adUrl);
        String getAdLinkUrlOne();
        void setAdLinkUrlOne(String adLinkUrl);
        Boolean getLeaderOnlyOne();
        void setLeaderOnlyOne(Boolean leaderOnly);
        String getTypeOne();
        void setTypeOne(String linkType);
        String getAdUrlTwo();
        void setAdUrlTwo(String adUrl);
        String getAdLinkUrlTwo();
        void setAdLinkUrlTwo(String adLinkUrl);
        Boolean getLeaderOnlyTwo();
        void setLeaderOnlyTwo(Boolean leaderOnly);
        String getTypeTwo();
        void setTypeTwo(String linkType);
    }
}
