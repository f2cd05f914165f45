/*
 * Empty View and Presenter interfaces that link the lesson screen to its presenter through the
 * base contract.
 */
package org.bridedor.thrivestudies.lesson;

import org.bridedor.thrivestudies.base.BaseContract;

public class LessonActivityContract {
    interface View extends BaseContract.View {

    }

    interface Presenter extends BaseContract.Presenter<View> {

    }
}
