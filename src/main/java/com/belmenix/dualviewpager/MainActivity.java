/*
 * Shows a DualViewPager from the dual_main layout and feeds it an adapter built on the support
 * fragment manager. The adapter defines two page sets, 10 in the first and 20 in the second,
 * creating a new PageFragment for each page of the second set and marking some positions of each
 * set as enabled.
 */
package com.belmenix.dualviewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import com.lanrario.DualFragmentAdapter;
import com.lanrario.PageFragment;
import com.lanrario.R;

public class MainActivity extends FragmentActivity {

    boolean active = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dual_main);

        DualViewPager dual = (DualViewPager) findViewById(R.id.dualPager);
        dual.setDataSource(new DualPagerAdapter(getSupportFragmentManager()));

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    class DualPagerAdapter extends DualFragmentAdapter {

        public DualPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getFirstCount() {
            return 10;
        }

        @Override
        public int getSecondCount() {
            return 20;
        }

        @Override
        public Fragment getFirstItem(int index) {
            return null;
        }

        @Override
        public Fragment getSecondItem(int index) {
            return new PageFragment();
        }

        @Override
        public boolean isFirstEnabled(int index) {
            // Enables every even position: 0, 2, 4, 6 and 8 of the 10.
            return index % 2 == 0;
        }

        @Override
        public boolean isSecondEnabled(int index) {
            // Enables every third position: 0, 3, 6, 9, 12, 15 and 18, seven of the 20.
            return index % 3 == 0;
        }

        @Override
        public int getItemType(int index) {
            return 0;
        }

        @Override
        public void onPageSelected(int index) {

        }


    }

}
