/*
 * Shows a two-column grid of album items read from storage once write-storage permission is
 * granted, and hosts fragments that replace the frame container on a back stack. onCreate starts
 * an interstitial ad load, binds the views, then asks for permission. Only the granted branch
 * builds albumItems, albumLoader and albumAdapter, so removeItem works only after that branch has
 * run. A permanent denial leads to a dialog whose OK button opens the app settings, and back
 * presses pop fragments before the default handling is used.
 */
package com.pellalix.makeover.facemaker.makeupcamera.app;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.makeup.beauty.editor.core.adapter.AlbumAdapter;
import app.makeup.beauty.editor.core.album.AlbumItem;
import app.makeup.beauty.editor.core.album.AlbumLoader;
import app.makeup.beauty.editor.core.config.AppConfig;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pellalix.makeover.facemaker.makeupcamera.R;

import java.util.ArrayList;
import java.util.List;

import permissions.PermissionActivity;
import lib.permission.runtime.helper.PermissionCallback;

public class MakeupCreationActivity extends PermissionActivity {

    TextView emptyView;
    RecyclerView albumList;
    public InterstitialAd adInterstitial;
    private List<AlbumItem> albumItems;
    private AlbumLoader albumLoader;
    private AlbumAdapter albumAdapter;

    /**
     * While fragments are on the back stack a press only pops the top one; with none it uses the
     * default handling.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            if (popFragmentIfNeeded(fm)) {
                return;
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Show permission dialog to settings
     */
    private void showPermissionDialog() {
        // Used from the permissionForeverDenied callback; OK hands off to openSettings and Cancel,
        // with its null listener, only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.message_permissions);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettings(MakeupCreationActivity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public void backPress(View view) {
        onBackPressed();
    }

    public void initAds() {

        // The listener overrides onAdLoaded only to call the default, so a finished load has no
        // visible effect in this class.
        adInterstitial = new InterstitialAd(this);
        adInterstitial.setAdUnitId(AppConfig.ADMOB_INTERSTITIAL_ID);

        adInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        loadAdRequest();
    }

    /**
     * Each call builds a fresh request; it needs adInterstitial, so initAds must run first.
     */
    public void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adInterstitial.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blender_album);

        // The ad load starts before the views are bound and before the permission request, so it
        // goes ahead even if permission is denied.
        initAds();

        albumList = (RecyclerView) findViewById(R.id.album_list);
        emptyView = (TextView) findViewById(R.id.directory_empty);

        /**
         * Ask perm and load data
         */
        askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                //start loading data
                albumItems = new ArrayList<>();
                // The empty list made above is replaced by whatever loadItems returns, and the
                // size checks below rely on that return.
                albumLoader = new AlbumLoader(MakeupCreationActivity.this);
                albumItems = albumLoader.loadItems();
                Log.d("VideoList", "Count:" + albumItems.size());
                albumList.setHasFixedSize(true);
                // Two columns stacked vertically, so for example five items fill three rows, the
                // last holding one item.
                albumList.setLayoutManager(new GridLayoutManager(
                        albumList.getContext(), 2, GridLayoutManager.VERTICAL, false));
                //set adapter
                albumAdapter = new AlbumAdapter(
                        albumItems, MakeupCreationActivity.this, true, false);
                albumList.setAdapter(albumAdapter);
                // With no items the grid is hidden and the empty-folder text shown instead.
                if (albumItems.size() == 0) {
                    //if size empty
                    emptyView.setVisibility(View.VISIBLE);
                    albumList.setVisibility(View.GONE);
                }
            }

            @Override
            public void permissionDenied() {
                Log.d("perm denied", "permissionDenied");
                Toast.makeText(MakeupCreationActivity.this, "By denying these permissions application will not work properly", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void permissionForeverDenied() {
                Log.d("for ever denied", "permissionForeverDenied");
                showPermissionDialog();

            }
        });
    }

    public void showFragment(Fragment fragment) {

        Log.i("Fragment", "fragments");
        // Replace leaves only the new fragment in the frame, and addToBackStack(null) records the
        // step so onBackPressed can pop it and bring back the previous content; every fragment
        // gets the same tag.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment, "fragment_screen");
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * pos must be a valid index into albumItems, and permission must already be granted because
     * list and adapter are only created in permissionGranted; the whole grid is rebound, not just
     * the removed cell.
     */
    public void removeItem(int pos) {
        albumItems.remove(pos);
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true once a pop has been issued, and false when fm is null or no manager searched
     * has an entry to pop.
     */
    private boolean popFragmentIfNeeded(FragmentManager fm) {
        if (fm != null) {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();

                // After the pop, the fragment at the top of the new back-stack depth is looked up
                // and onResume() is called on it.
                Fragment fragmentByTag = fm.getFragments().get(getSupportFragmentManager().getBackStackEntryCount() - 1);
                fragmentByTag.onResume();
                return true;
            } else {
                List<Fragment> fragments = fm.getFragments();
                if (fragments != null && fragments.size() > 0) {
                    // With an empty back stack, each child fragment that passes the isVisible() check has
                    // its own child manager searched the same way, and the first pop found stops
                    // the search.
                    for (Fragment frag : fragments) {
                        if (frag != null && frag.isVisible()) {
                            if (popFragmentIfNeeded(frag.getChildFragmentManager())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
