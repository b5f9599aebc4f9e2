/*
 * Shows each string resource in PAGES as one swipeable page in a ViewPager. The pages are plain
 * centred TextViews built in code rather than inflated. The done button simply finishes the
 * activity.
 */
package smartdata.com.elock;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tutorial pages, swiped through; "done" (or back) returns to the lock list.
 */
public class TutorialActivity extends AppCompatActivity {
    /**
     * Array order is page order, and getCount reads the array's length, so adding an entry adds a
     * page.
     */
    private static final int[] PAGES = {R.string.tutorial_add_lock, R.string.tutorial_open_lock,
            R.string.tutorial_lock_pages, R.string.tutorial_menu};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ViewPager pager = findViewById(R.id.tutorial_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself, so identity comparison is enough
                // to match a view to its key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(TutorialActivity.this);
                page.setText(PAGES[position]);
                page.setTextSize(20);
                page.setGravity(Gravity.CENTER);
                page.setPadding(48, 48, 48, 48);
                // The adapter must add the page to the container itself; destroyItem removes the
                // same view when the pager lets the page go.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Finishing returns to the activity that started this one.
        findViewById(R.id.done_tv).setOnClickListener(v -> finish());
    }
}
