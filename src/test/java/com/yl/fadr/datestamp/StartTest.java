package com.yl.fadr.datestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lixin.lefa_c071.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainWithEmptyList() {
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(setUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.main_view);
        assertNotNull(list.getAdapter());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_words).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_new_stamp).getVisibility());
    }
}
