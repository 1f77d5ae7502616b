/*
 * Builds QueueListActivity under a plain Application and checks that its layout is inflated with a
 * FrameLayout root.
 */
package com.dianping.horaitv;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueueListActivityTest {

  @Test
  public void showsItsLayout() {
    QueueListActivity activity = Robolectric.buildActivity(QueueListActivity.class).setup().get();
    // android.R.id.content holds what setContentView set, so its first child is the layout's root.
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof FrameLayout);
  }
}
