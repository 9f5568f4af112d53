/*
 * Follows the path from the home screen's start button through the category list and one
 * category's story pager to a story's details. At each step it checks the intent the next screen
 * is built from. Robolectric records started activities instead of launching them, so each screen
 * is built by hand from the intent the previous one started. A second test checks the order the
 * story table gives within a category.
 */
package com.app.fluently.UI.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.fluently.Data.Database.StoryDataSourceDB;
import com.app.fluently.Device;
import com.app.fluently.Medols.Story;
import com.app.fluently.R;
import com.app.fluently.UI.Adapters.KKViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryAndStoryListTest {

    @Test
    public void homeStartListsCategoriesAndCategoryOneOpensItsStoriesInOrder() throws Exception {
        // Records every media source opened, so the category's title sound can be checked later.
        Device.mediaLasting(2000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_start).performClick();
        Intent toCategories = shadowOf(home).getNextStartedActivity();

        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, toCategories).setup().get();
        RecyclerView list = categories.findViewById(R.id.recyclerView);
        // Measuring and laying out the RecyclerView makes it create its row views, so
        // getChildAt(0) is the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The bundled database holds three categories, and the first is the animals category.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView firstName = list.getChildAt(0).findViewById(R.id.text_title);
        assertEquals("قصص الحيوانات", firstName.getText().toString());
        // Tapping the first row must start the story list for that category.
        list.getChildAt(0).performClick();
        Intent toStories = shadowOf(categories).getNextStartedActivity();
        assertEquals(StoryListActivity.class.getName(), toStories.getComponent().getClassName());

        StoryListActivity stories = Robolectric.buildActivity(StoryListActivity.class, toStories).setup().get();
        // The story list starts playing the category's title sound as it opens. The opened source
        // names that sound's raw resource id.
        assertTrue(stories.appMp3ManagerTitle.getMediaPlayer().isPlaying());
        assertTrue(Device.opened.toString(), Device.opened.toString().contains(String.valueOf(R.raw.cat_1)));
        KKViewPager pager = stories.findViewById(R.id.kk_pager);
        // Category one has four stories, shown in this order.
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {"القطة الصغيرة", "الأرنب النشيط", "السلحفاة الصبورة", "العصفور والشجرة"};
        // A detached FrameLayout gives the adapter a container to add pages to, so each page can
        // be built without the pager laying it out.
        FrameLayout pages = new FrameLayout(stories);
        for (int position = 0; position < 4; position++) {
            View page = (View) pager.getAdapter().instantiateItem(pages, position);
            assertEquals(titles[position], ((TextView) page.findViewById(R.id.row_text_title)).getText().toString());
            assertEquals("قصص الحيوانات", ((TextView) page.findViewById(R.id.text_name_cat)).getText().toString());
            assertNotNull(((ImageView) page.findViewById(R.id.row_img)).getDrawable());
        }
        // Child 2 is the third page built. Its click must open details for story id 4 with action
        // 3.
        pages.getChildAt(2).performClick();
        Intent toDetails = shadowOf(stories).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        assertEquals(4, toDetails.getIntExtra("id", -1));
        assertEquals(3, toDetails.getIntExtra("action", -1));
    }

    @Test
    public void storiesFollowTheDisplayOrderRuleNotTheirIds() {
        StoryDataSourceDB stories = new StoryDataSourceDB(RuntimeEnvironment.getApplication());
        // Category 2 gives story 6 before story 5, so the order comes from a display rule, not
        // from ids.
        assertEquals(Arrays.asList(6, 5), ids(stories.getAllStoryById(2)));
        assertEquals(Arrays.asList(7, 8), ids(stories.getAllStoryById(3)));
    }

    private static List<Integer> ids(List<Story> stories) {
        List<Integer> ids = new ArrayList<>();
        for (Story story : stories) {
            ids.add(story.getId());
        }
        return ids;
    }
}
