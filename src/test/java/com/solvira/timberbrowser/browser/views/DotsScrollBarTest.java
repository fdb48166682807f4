package com.solvira.timberbrowser.browser.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvira.timberbrowser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DotsScrollBarTest {

    @Test
    public void redrawReplacesTheDotsAndMarksOnlyTheSelectedPage() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout holder = new LinearLayout(context);
        DotsScrollBar.createDotScrollBar(context, holder, 0, 5);
        DotsScrollBar.createDotScrollBar(context, holder, 1, 3);

        assertEquals(3, holder.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView dot = (ImageView) holder.getChildAt(i);
            assertEquals(i == 1 ? R.drawable.dot_selected : R.drawable.dot_normal,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }
}
