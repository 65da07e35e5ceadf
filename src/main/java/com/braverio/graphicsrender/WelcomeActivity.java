package com.braverio.graphicsrender;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-page intro with dot indicators. Next advances and, on the last page, opens MainActivity, as
 * skip does at any time.
 */
public class WelcomeActivity extends AppCompatActivity
{


    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button skipButton,nextButton;
    private int[] pageLayouts;


    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            // On the last page next reads "start" and skip is hidden; other pages restore both.
            if (position == pageLayouts.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {

                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };



    /**
     * Rebuilds one dot per page on every call. Both colour arrays are indexed by the current page,
     * so they need an entry for every page index. All dots take the inactive colour first, then
     * the current one takes the active colour.
     */
    private void updateDots(int currentPage)
    {
        TextView dots[] = new TextView[pageLayouts.length];

        int colorsActive[] = getResources().getIntArray(R.array.array_dot_active);
        int colorsInactive[] = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++)

        {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Returns a page index relative to the current one, e.g. on page 1 an offset of 1 gives 2.
     */
    private int getPageIndexOffset(int offSet)
    {
        return viewPager.getCurrentItem() + offSet;
    }

    private void openMainActivity()
    {
        // finish keeps the intro off the back stack.
        Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    private class IntroPagerAdapter extends PagerAdapter
    {
        private LayoutInflater layoutInflater;
        @Override
        public int getCount() {
            return pageLayouts.length;
        }

        IntroPagerAdapter()
        {

        }


        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The page view itself is returned as the key, so isViewFromObject compares by
            // identity and destroyItem removes that same view.
            View view = layoutInflater.inflate(pageLayouts[position],container,false);
            container.addView(view);

            return view;
        }

        @Override
        public  void destroyItem(ViewGroup container,int position,Object object)
        {
            View view = (View)object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Welcome");
                builder.setMessage("-This project is still in beta\n-The rendering is depends on image quality\n-Feel free to contact for any issues\n-The render will be fighting with image RGB's :-P\n-Please note that render depends on the type of image you choose[Choose animated]");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).show();



        setContentView(R.layout.intro_main);

        viewPager = (ViewPager) findViewById(R.id.view_pager1);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        pageLayouts = new int[]{
                R.layout.frag_1,
                R.layout.frag_2
        };

        // Dots are drawn for page 0 up front, since the listener only reacts to a change of page.
        updateDots(0);
        IntroPagerAdapter adapter = new IntroPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextPage = getPageIndexOffset(1);

                // With two pages, index 2 is past the end and opens MainActivity.
                if (nextPage < pageLayouts.length) {
                    viewPager.setCurrentItem(nextPage);
                } else
                    openMainActivity();
            }
        });


    }


}
