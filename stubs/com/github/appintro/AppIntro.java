// Small replacement for AppIntro (not served by any registry): slides in a pager with Skip, Next and Done; Skip and Done call the subclass.
package com.github.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private View separator;
    private final OnBackPressedCallback backLock = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> onSkipPressed(currentSlide()));
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> {
            if (isLastSlide()) onDonePressed(currentSlide());
            else pager.setCurrentItem(pager.getCurrentItem() + 1);
        });
        separator = new View(this);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(skipButton, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(nextButton, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(separator, new LinearLayout.LayoutParams(-1, 2));
        root.addView(bar);
        setContentView(root);
        getOnBackPressedDispatcher().addCallback(this, backLock);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private boolean isLastSlide() {
        return pager.getCurrentItem() >= slides.size() - 1;
    }

    private void updateButtons() {
        nextButton.setText(isLastSlide() ? "Done" : "Next");
    }

    /**
     * Ignored here, so pages slide with the ViewPager default; AppIntro applies the chosen page
     * animation.
     */
    public void setTransformer(AppIntroPageTransformerType type) {
    }

    /**
     * Ignored in this stub, unlike AppIntro, which scales the page scroll duration by this factor.
     */
    public void setScrollDurationFactor(int factor) {
    }

    public void setColorTransitionsEnabled(boolean enabled) {
    }

    public void setSkipButtonEnabled(boolean enabled) {
        skipButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSystemBackButtonLocked(boolean locked) {
        backLock.setEnabled(locked);
    }

    public void setColorDoneText(int color) {
        nextButton.setTextColor(color);
    }

    public void setColorSkipButton(int color) {
        skipButton.setTextColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    /**
     * This stub shows no page indicator, so the colours are dropped; AppIntro colours its
     * indicator dots with them.
     */
    public void setIndicatorColor(int selected, int unselected) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }
}
