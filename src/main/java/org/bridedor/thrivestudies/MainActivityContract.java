/*
 * Pairs the view and presenter sides of the main screen as two nested interfaces built on
 * BaseContract. The view side receives load calls, some carrying a series key, and hands back item
 * lists and header strings. The presenter side stores four item lists and four header URLs behind
 * getters and setters, and can reorder a list.
 */
package org.bridedor.thrivestudies;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BaseContract;

public class MainActivityContract {
  /**
   * It has no access modifier, so only classes in this package can implement or reference it.
   */
  interface View extends BaseContract.View {
    void loadFeedback();

    void loadFollowUp(String series);

    void loadThriveOne(String series);

    void loadThriveTwo(String series);

    void loadThriveThree(String series);

    void loadGridMode();

    void loadHeaders();

    ArrayList<AbstractFlexibleItem> displayFollowUpList();

    ArrayList<AbstractFlexibleItem> displayThriveOneList();

    ArrayList<AbstractFlexibleItem> displayThriveTwoList();

    ArrayList<AbstractFlexibleItem> displayThriveThreeList();

    String displayStartHeader();

    String displayWalkHeader();

    String displayRunHeader();

    String displayGuideHeader();
  }

  interface Presenter extends BaseContract.Presenter<View> {
    ArrayList<AbstractFlexibleItem> getFollowUpList();

    ArrayList<AbstractFlexibleItem> getThriveOneList();

    ArrayList<AbstractFlexibleItem> getThriveTwoList();

    ArrayList<AbstractFlexibleItem> getThriveThreeList();

    String getStartHeaderUrl();

    String getWalkHeaderUrl();

    String getRunHeaderUrl();

    String getGuideHeaderUrl();

    void setStartHeaderUrl(String startHeaderUrl);

    void setWalkHeaderUrl(String walkHeaderUrl);

    void setRunHeaderUrl(String runHeaderUrl);

    void setGuideHeaderUrl(String guideHeaderUrl);

    void sortList(ArrayList<AbstractFlexibleItem> list);
  }
}
