/*
 * Shows the images saved in the app's folder under the shared Pictures directory as a two-column
 * staggered grid, or an empty-state layout when the folder has no files. onCreateView lists the
 * folder into the alImages list, and that same list object is handed to MyRecyclerAdapter, so a
 * deletion made through the adapter also changes what reloadImages rebuilds from. Tapping a
 * thumbnail opens it full screen and requests an interstitial ad; a long press offers deletion
 * through MediaStore after a confirmation dialog. One loaded ad is kept in a field, and a
 * three-second countdown is cancelled in onPause and restarted with its remaining time in
 * onResume.
 */
package com.welvenia.outfitdesigner;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

public class DesignsFragment extends Fragment {
    private View parentView;
    LinearLayout emptyLayout;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        parentView = inflater.inflate(R.layout.fragment_designs, container, false);

        // Initialization runs asynchronously and the empty callback ignores its status, so the
        // load request below is issued without waiting for it.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Scales ad audio to 0.1 on the 0 to 1 range, relative to other audio.
        MobileAds.setAppVolume(0.1f);
        loadInterstitialAd();
        // Starts the 3000 ms countdown tracked by interstitialTimerMilliseconds and
        // interstitialTimerIsInProgress.
        startInterstitialAdTimer();

        recyclerView = parentView.findViewById(R.id.recyclerView);
        emptyLayout = parentView.findViewById(R.id.emptyLayout);

        // This list is shared: every adapter built in this class keeps a reference to it rather
        // than a copy.
        alImages = new ArrayList<>();

        File f = null;
        File[] arrFiles;

        // Folder named after the app_name string inside the shared Pictures directory on external
        // storage.
        f = new File(
                Environment
                        .getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                        ),
                        getString(R.string.app_name)
        );
        // listFiles returns null when the folder does not exist or cannot be read; then neither
        // visibility is set here and the layout's own defaults stay in effect.
        arrFiles = f.listFiles();
        if(arrFiles != null) {
            if(arrFiles.length == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                int count = arrFiles.length;
                // Entries are added in whatever order listFiles returns them, unsorted and
                // unfiltered by type, each stored as its full path string.
                for(int i = 0; i < count; i++) {
                    f = arrFiles[i];
                    alImages.add(f.getPath());
                }

                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                MyRecyclerAdapter mAdapter = new MyRecyclerAdapter(alImages);

                // Two columns laid out vertically, each item taking its own height.
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                recyclerView.setAdapter(mAdapter);
            }
        }

        return parentView;
    }

    /**
     * The most recently loaded ad, or null when none is ready, after a failed load, or once one
     * has been dismissed or failed to show.
     */
    private InterstitialAd interstitialAd;
    private CountDownTimer interstitialCountDownTimer;
    private static final long INTERSTITIAL_LENGTH_MILLISECONDS = 3000;
    /**
     * Remaining countdown time, updated on every tick so onResume can restart from where onPause
     * stopped it.
     */
    private long interstitialTimerMilliseconds;
    /**
     * True from the moment a countdown starts until onFinish; onPause leaves it set, so a
     * cancelled countdown resumes.
     */
    private boolean interstitialTimerIsInProgress;

    @Override
    public void onPause() {
        // Cancelling does not reset the remaining time or the in-progress flag, which onResume
        // relies on.
        interstitialCountDownTimer.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, pausing with 1200 ms left keeps the flag true and the time near 1200, so
        // resuming starts a new 1200 ms countdown; a finished countdown is not restarted.
        if (interstitialTimerIsInProgress) {
            resumeInterstitialAdTimer(interstitialTimerMilliseconds);
        }
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous; the callbacks run later and are where interstitialAd receives a
        // new ad.
        InterstitialAd.load(getContext(), getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Clearing before reloading keeps displayInterstitialAd
                                        // from showing an ad that was already dismissed, and the
                                        // reload readies the next one.
                                        interstitialAd = null;
                                        loadInterstitialAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // A show failure only clears the field, without requesting
                                        // another ad here.
                                        interstitialAd = null;
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    public void displayInterstitialAd() {
        // With no loaded ad the tap simply proceeds without one.
        if (interstitialAd != null) {
            interstitialAd.show(getActivity());
        }
        // A new load is requested on every call, whether or not an ad was just shown.
        loadInterstitialAd();
    }

    private void startInterstitialAdTimer() {
        // When reached from onCreateView, the earlier load's callback cannot have run yet, since
        // it is delivered later on the main thread, so another load request goes out.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
        resumeInterstitialAdTimer(INTERSTITIAL_LENGTH_MILLISECONDS);
    }

    private void createInterstitialAdTimer(long milliseconds) {
        // Cancelling the old countdown keeps at most one running, so two timers never both write
        // interstitialTimerMilliseconds.
        if (interstitialCountDownTimer != null) {
            interstitialCountDownTimer.cancel();
        }
        interstitialCountDownTimer =
                new CountDownTimer(milliseconds, 50) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        interstitialTimerMilliseconds = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // Marks completion so onResume no longer restarts the countdown.
                        interstitialTimerIsInProgress = false;
                    }
                };
    }

    private void resumeInterstitialAdTimer(long milliseconds) {
        // Flag and time are set before starting, so an onPause arriving right away still has a
        // value to resume from.
        interstitialTimerIsInProgress = true;
        interstitialTimerMilliseconds = milliseconds;
        createInterstitialAdTimer(milliseconds);
        interstitialCountDownTimer.start();
    }

    private class MyRecyclerAdapter extends RecyclerView.Adapter<GridHolder> {

        /**
         * The initial empty list is replaced in the constructor by the caller's list, so the
         * adapter and the fragment work on the same object.
         */
        ArrayList alImages = new ArrayList();

        public MyRecyclerAdapter(ArrayList al) {
            alImages = al;
        }

        @NonNull
        @Override
        public GridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_image, parent, false);
            return new GridHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final GridHolder holder, int position) {
            // Reads the item through holder.getAdapterPosition() and parses the stored file path,
            // which has no scheme, as a Uri for setImageURI.
            holder.commentImage.setImageURI(Uri.parse(alImages.get(holder.getAdapterPosition()).toString()));

            holder.commentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog mImageDialog = new Dialog(getContext(), R.style.DialogTheme);
                    // Requests dark status bar icons over the dialog window.
                    mImageDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    mImageDialog.setContentView(R.layout.view_image);
                    mImageDialog.show();

                    ImageView imgBackground = mImageDialog.findViewById(R.id.image_background);
                    // The position is read again at click time, so the viewer shows the item
                    // currently bound to this holder.
                    imgBackground.setImageURI(Uri.parse(alImages.get(holder.getAdapterPosition()).toString()));

                    // The ad is requested after the viewer dialog is already showing.
                    displayInterstitialAd();
                }
            });

            holder.commentImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    PopupMenu mPopupMenu = new PopupMenu(getContext(), holder.commentImage);
                    mPopupMenu.inflate(R.menu.menu_designs_delete);
                    mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            int id = menuItem.getItemId();

                            switch (id) {
                                case R.id.image_delete:
                                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                                    mBuilder.setTitle(getString(R.string.deleting));
                                    mBuilder.setMessage(getString(R.string.deletingMessage));
                                    mBuilder.setPositiveButton(getString(R.string.designExitYes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The file is removed first and the list entry only if
                                            // that succeeded; reloadImages runs either way, so a
                                            // failed delete redraws the unchanged list.
                                            if(removeImage(holder.getAdapterPosition())) {
                                                // getAdapterPosition() is an int, so this removes by
                                                // index from the shared list that reloadImages then
                                                // reads.
                                                alImages.remove(holder.getAdapterPosition());
                                                // The error-styled toast, shown without its icon,
                                                // confirms the deletion.
                                                Toasty.error(getContext(), getString(R.string.deleted), Toast.LENGTH_SHORT, false).show();
                                            }
                                            reloadImages();
                                        }
                                    });

                                    // The listener does nothing; AlertDialog buttons dismiss the
                                    // dialog on their own.
                                    mBuilder.setNegativeButton(getString(R.string.designExitNo), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    mBuilder.show();
                                    break;
                            }

                            return false;
                        }
                    });
                    mPopupMenu.show();
                    // Returning true consumes the long press, so the tap listener above does not
                    // also open the viewer.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return alImages.size();
        }
    }

    private class GridHolder extends RecyclerView.ViewHolder {
        ImageView commentImage;

        public GridHolder(View itemView) {
            super(itemView);

            commentImage = itemView.findViewById(R.id.commentImage);
        }
    }

    ArrayList alImages;

    public boolean removeImage(int position) {
        // Each list entry is a path string, turned back into a File for the existence checks.
        File file = new File(alImages.get(position).toString());
        String [] array = {file.getAbsolutePath()};
        ContentResolver cr = getContext().getContentResolver();

        // The Files table on the external volume spans all media types, so the row is matched
        // whatever kind of file it is.
        Uri contentUri = MediaStore.Files.getContentUri("external");

        // Deletes the MediaStore row whose data column holds this absolute path; the returned row
        // count is not used.
        cr.delete(contentUri, MediaStore.Files.FileColumns.DATA + "=?", array);

        // Retry once if the file is still on disk
        if(file.exists()) {
            cr.delete(contentUri, MediaStore.Files.FileColumns.DATA + "=?", array);
        }

        // Returns true only when the file is no longer on disk, whatever the delete calls did.
        return !file.exists();
    }

    public void reloadImages() {
        // For example, deleting the last image leaves the size at 0, so the grid is hidden and the
        // empty layout shown.
        if(alImages.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // A new adapter and layout manager replace the old ones instead of notifying the
            // existing adapter, so every item is rebound from the shared list.
            MyRecyclerAdapter mAdapter = new MyRecyclerAdapter(alImages);

            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setAdapter(mAdapter);
        }
    }
}
