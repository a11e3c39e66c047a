/*
 * Offers canvas sizes before opening EditActivity: a two-column grid of preset aspect ratios, and
 * a floating button that opens a bottom sheet for a custom width and height. Both paths pass
 * integer "width" and "height" extras to EditActivity and then request an interstitial ad. The
 * preset grid reads three parallel arrays by position. The fragment also keeps one interstitial ad
 * loaded and runs a three-second countdown that onPause cancels and onResume restarts with its
 * remaining time.
 */
package com.welvenia.outfitdesigner;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialog;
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

public class HomeFragment extends Fragment {
    private View parentView;
    NestedScrollView scrollView;
    TextView actionbarShadow;
    ImageButton fabButton;
    LinearLayout.LayoutParams params, params1, params2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment framework adds the returned view itself.
        parentView = inflater.inflate(R.layout.fragment_home, container, false);

        // Initialization is asynchronous and its status ignored, so the ad load below does not
        // wait for it.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Ad audio is scaled to 0.1 on the 0 to 1 range, relative to other audio.
        MobileAds.setAppVolume(0.1f);
        loadInterstitialAd();
        // Begins the 3000 ms countdown whose remaining time is kept in
        // interstitialTimerMilliseconds.
        startInterstitialAdTimer();

        sizeRecyclerView = parentView.findViewById(R.id.sizeRecyclerView);
        actionbarShadow = parentView.findViewById(R.id.actionbarShadow);

        scrollView = parentView.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Any scroll away from the top shows the shadow under the action bar;
                        // returning to scrollY 0 hides it.
                        if(scrollY > 0) {
                            actionbarShadow.setVisibility(View.VISIBLE);
                        } else {
                            actionbarShadow.setVisibility(View.GONE);
                        }
                    }
                });

        fabButton = parentView.findViewById(R.id.fabButton);

        // Thumbnails, widths and heights are parallel arrays where index i of each describes one
        // preset, so all three must keep the same length and order; for example, index 5 is the
        // 9:16 thumbnail with width 9 and height 16.
        int[] alThumb = {
                R.drawable.ic_1_1_thumb,
                R.drawable.ic_2_3_thumb,
                R.drawable.ic_3_2_thumb,
                R.drawable.ic_3_4_thumb,
                R.drawable.ic_4_3_thumb,
                R.drawable.ic_9_16_thumb,
                R.drawable.ic_16_9_thumb
        };

        int[] alWidth = {1, 2, 3, 3, 4, 9, 16};
        int[] alHeight = {1, 3, 2, 4, 3, 16, 9};

        MyRecyclerAdapter mAdapter = new MyRecyclerAdapter(alThumb, alWidth, alHeight);

        // Two vertical columns with staggered item heights.
        sizeRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        sizeRecyclerView.setAdapter(mAdapter);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoundedBottomSheetDialog mBottomSheetDialog = new RoundedBottomSheetDialog(getContext());
                mBottomSheetDialog.setContentView(R.layout.dialog_ratio);
                mBottomSheetDialog.setDismissWithAnimation(true);
                mBottomSheetDialog.show();

                // These views belong to the sheet's layout, so they are looked up through the
                // dialog rather than parentView.
                TextView customSizeCancel = mBottomSheetDialog.findViewById(R.id.customSizeCancel);
                TextView customSizeCreate = mBottomSheetDialog.findViewById(R.id.customSizeCreate);
                EditText widthEditText = mBottomSheetDialog.findViewById(R.id.widthEditText);
                EditText heightEditText = mBottomSheetDialog.findViewById(R.id.heightEditText);

                customSizeCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetDialog.dismiss();
                    }
                });

                customSizeCreate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String widthString = widthEditText.getText().toString().trim();
                        String heightString = heightEditText.getText().toString().trim();

                        // The three empty-input cases are checked first, each with its own
                        // message, so parsing only happens when both fields have text.
                        if((widthString.length() == 0) && (heightString.length() == 0)) {
                            Toasty.error(getContext(), getString(R.string.emptyWidthHeightText), Toast.LENGTH_SHORT, false).show();
                        } else if((widthString.length() == 0) && (heightString.length() > 0)) {
                            Toasty.error(getContext(), getString(R.string.emptyWidthText), Toast.LENGTH_SHORT, false).show();
                        } else if((widthString.length() > 0) && (heightString.length() == 0)) {
                            Toasty.error(getContext(), getString(R.string.emptyHeightText), Toast.LENGTH_SHORT, false).show();
                        } else {
                            int width, height;
                            // Both values are parsed inside one try, so an overflow in either
                            // field shows the same message.
                            try {
                                width = Integer.parseInt(widthString);
                                height = Integer.parseInt(heightString);
                            } catch (NumberFormatException e) {
                                // Only digits can be typed, so this is a number too large for an int.
                                Toasty.error(getContext(), getString(R.string.largeWidthHeightText), Toast.LENGTH_SHORT, false).show();
                                return;
                            }

                            // Each side must be at least 100; for example, width 80 and height 200
                            // fail only the width check and show smallWidthText, while 100 by 100
                            // passes.
                            if((width < 100) && (height < 100)) {
                                Toasty.error(getContext(), getString(R.string.smallWidthHeightText), Toast.LENGTH_SHORT, false).show();
                            } else if((width < 100) && (height >= 100)) {
                                Toasty.error(getContext(), getString(R.string.smallWidthText), Toast.LENGTH_SHORT, false).show();
                            } else if((height < 100) && (width >= 100)) {
                                Toasty.error(getContext(), getString(R.string.smallHeightText), Toast.LENGTH_SHORT, false).show();
                            } else {
                                // Custom sizes reach EditActivity as int extras under the same
                                // keys the presets use.
                                Intent intent = new Intent(getActivity(), EditActivity.class);
                                intent.putExtra("width", width);
                                intent.putExtra("height", height);
                                startActivity(intent);

                                // The sheet is dismissed only on this successful path, so after
                                // any error toast it stays open for correction.
                                displayInterstitialAd();
                                mBottomSheetDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });

        return parentView;
    }

    RecyclerView sizeRecyclerView;

    /**
     * Adapter over the three preset arrays; its item count comes from alThumb alone.
     */
    private class MyRecyclerAdapter extends RecyclerView.Adapter<GridHolder> {

        int[] alThumb;
        int[] alWidth;
        int[] alHeight;

        public MyRecyclerAdapter(int[] alThumb, int[] alWidth, int[] alHeight) {
            this.alThumb = alThumb;
            this.alWidth = alWidth;
            this.alHeight = alHeight;
        }

        @NonNull
        @Override
        public GridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_size, parent, false);
            return new GridHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final GridHolder holder, int position) {
            holder.sizeImage.setImageResource(alThumb[position]);
            // The label joins width and height with a colon, e.g. "16:9" at index 6.
            holder.sizeText.setText(alWidth[position] + ":" + alHeight[position]);

            // The lambda captures the bind-time position, which stays valid because the arrays are
            // not changed in this class after construction.
            holder.sizeImage.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), EditActivity.class);
                // Presets send ratio values such as 3 and 4 rather than pixel sizes, and bypass
                // the minimum of 100 applied to custom input.
                intent.putExtra("width", alWidth[position]);
                intent.putExtra("height", alHeight[position]);
                startActivity(intent);

                displayInterstitialAd();
            });
        }

        @Override
        public int getItemCount() {
            // alWidth and alHeight must be at least this long, or binding reads past their ends.
            return alThumb.length;
        }
    }

    private class GridHolder extends RecyclerView.ViewHolder {
        ImageView sizeImage;
        TextView sizeText;

        public GridHolder(View itemView) {
            super(itemView);

            sizeImage = itemView.findViewById(R.id.sizeImage);
            sizeText = itemView.findViewById(R.id.sizeText);
        }
    }

    /**
     * The most recently loaded ad, or null when none is ready or the last one was dismissed or
     * failed to show.
     */
    private InterstitialAd interstitialAd;
    private CountDownTimer interstitialCountDownTimer;
    private static final long INTERSTITIAL_LENGTH_MILLISECONDS = 3000;
    /**
     * Remaining countdown time, refreshed on each tick so onResume can continue from it.
     */
    private long interstitialTimerMilliseconds;
    /**
     * Stays true across onPause and clears only in onFinish.
     */
    private boolean interstitialTimerIsInProgress;

    @Override
    public void onPause() {
        // Cancelling keeps the remaining time and in-progress flag, which onResume needs.
        interstitialCountDownTimer.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, pausing with 500 ms left restarts a 500 ms countdown here; after onFinish
        // nothing restarts.
        if (interstitialTimerIsInProgress) {
            resumeInterstitialAdTimer(interstitialTimerMilliseconds);
        }
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Asynchronous: the callbacks below set or clear interstitialAd later.
        InterstitialAd.load(getContext(), getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Clearing before reloading keeps a dismissed ad from
                                        // being shown again and readies the next one.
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
        // Without a loaded ad the size selection simply proceeds with no ad.
        if (interstitialAd != null) {
            interstitialAd.show(getActivity());
        }
        // Another load is requested on every call, shown or not.
        loadInterstitialAd();
    }

    private void startInterstitialAdTimer() {
        // When reached from onCreateView the earlier load has not delivered its callback yet, so
        // this issues another request.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
        resumeInterstitialAdTimer(INTERSTITIAL_LENGTH_MILLISECONDS);
    }

    private void createInterstitialAdTimer(long milliseconds) {
        // Cancelling any previous countdown keeps a single timer writing the shared fields.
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
                        // After this, onResume no longer restarts the countdown.
                        interstitialTimerIsInProgress = false;
                    }
                };
    }

    private void resumeInterstitialAdTimer(long milliseconds) {
        // Set before starting, so a pause right away still finds a time to resume from.
        interstitialTimerIsInProgress = true;
        interstitialTimerMilliseconds = milliseconds;
        createInterstitialAdTimer(milliseconds);
        interstitialCountDownTimer.start();
    }
}
