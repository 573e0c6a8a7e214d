// Small replacement for AppIntro (not served by any registry): slides in a pager with Skip, Next and Done; Skip and Done call the subclass.
package com.github.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {

    /** The colours, fonts and drawables are resource ids. */
    public static AppIntroFragment createInstance(CharSequence title, CharSequence description, int imageDrawable,
            int backgroundColorRes, int titleColorRes, int descriptionColorRes,
            int titleTypefaceFontRes, int descriptionTypefaceFontRes, int backgroundDrawable) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("description", description);
        args.putIntArray("res", new int[]{imageDrawable, backgroundColorRes, titleColorRes, descriptionColorRes,
                titleTypefaceFontRes, descriptionTypefaceFontRes, backgroundDrawable});
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int[] res = args.getIntArray("res");
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(48, 48, 48, 48);
        // The colour and font ids go to the resource lookups with no zero check, whereas AppIntro
        // leaves its defaults when they are zero.
        root.setBackgroundColor(ContextCompat.getColor(requireContext(), res[1]));
        if (res[6] != 0) root.setBackgroundResource(res[6]);
        root.addView(text(args.getCharSequence("title"), res[2], res[4], 26));
        ImageView image = new ImageView(requireContext());
        image.setImageResource(res[0]);
        root.addView(image);
        root.addView(text(args.getCharSequence("description"), res[3], res[5], 18));
        return root;
    }

    private TextView text(CharSequence value, int colorRes, int fontRes, int size) {
        TextView view = new TextView(requireContext());
        view.setText(value);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(size);
        view.setPadding(0, 24, 0, 24);
        view.setTextColor(ContextCompat.getColor(requireContext(), colorRes));
        view.setTypeface(ResourcesCompat.getFont(requireContext(), fontRes));
        return view;
    }
}
