/*
 * Runs a picture-in-picture photo editor. The picked image is loaded once as originalBitmap: a
 * blurred copy fills bgImage and the sharp copy sits in mainImage inside a masked frame. Frames,
 * GPU filters, blur strength, image stickers and text stickers are chosen from a bottom panel.
 * Filters can target the foreground, the background or both. processedBitmap holds the unblurred
 * background source, which the blur slider blurs again. While needTutorial is true, onClick
 * ignores every click and a TutorialFragment drives the steps through listener callbacks. Saving
 * draws mainFrame into a bitmap, writes a JPEG and opens SaveActivity.
 */
package com.tordetix.ppe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.msl.textmodule.TextActivity;
import com.msl.textmodule.TextInfo;
import com.msl.textmodule.TextStickerView;
import com.tordetix.adapter.EffectAdapter;
import com.tordetix.adapter.FrameAdapter;
import com.tordetix.adapter.PipResources;
import com.tordetix.adapter.StickerAdapter;
import com.tordetix.StickerInfo;
import com.tordetix.StickerTouchListener;
import com.tordetix.StickerTouchListener.TouchCallback;
import com.tordetix.StickerView;
import com.tordetix.touch.MoveTouchListener;
import com.tordetix.touch.ViewTouchCallback;
import com.tordetix.tutorial.TutorialFragment;
import com.tordetix.util.BitmapUtils;
import com.tordetix.util.FilterUtils;
import com.pipeffect.photolabapp.R;
import com.pipeffect.photolabapp.SaveActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class PipActivity extends Activity implements OnClickListener, OnSeekBarChangeListener, TouchCallback, ViewTouchCallback {

    /**
     * Resizes the selected sticker. Its tag "seekV" lets onProgressChanged tell it apart from the
     * blur seekBar, which has its own listener.
     */
    public static VerticalSeekBar verticalSeekBar;
    /**
     * Holds the mainFrame capture taken in saveImage. Being static, it lives as long as the class,
     * not as long as this screen.
     */
    public static Bitmap savedBitmap;
    public static Bitmap finalBitmap;
    /**
     * Holds the sticker size controls. They are shown when a sticker is touched and hidden by
     * clearBorders. onCreate binds this before bindViews because clearBorders can run during
     * bindViews.
     */
    public static LinearLayout seekbarLayout;
    private ImageView bgImage, mainImage, frameImage, hintImage;
    /**
     * Hint drawable for image mode. Each frame selection replaces it, and this starting value is
     * used until the first frame is picked.
     */
    private int imageHintResId = R.drawable.fs1;

    private FrameLayout mainFrame, pipFrameLayout;
    private TextView frameRadio, imageRadio, foregroundRadio, backgroundRadio, bothRadio;

    private LinearLayout pipPanel, effectPanel, bgPanel, smileyPanel;

    private FrameAdapter frameAdapter;
    private EffectAdapter effectAdapter;
    private StickerAdapter stickerAdapter;

    private RecyclerView resourceList;
    private RelativeLayout resLayout,stickerContainer;
    private SeekBar seekBar;
    private View[] tabViews = new View[4];
    /**
     * Records which resource tab showResTab last opened: 0 frames, 1 effects, 2 blur slider, 3
     * stickers. It decides whether the slide-up animation replays.
     */
    private boolean[] tabSelected = {false, false, false, false};

    private TutorialFragment tutorialFragment;
    private MaskableFrameLayout maskFrame;
    /**
     * Both layoutSize and frameWidth are set only after mainFrame is laid out (see the post in
     * bindViews). Until then they are 0.
     */
    int layoutSize;
    SharedPreferences defaultPrefs, appPrefs;
    /**
     * canvasWidth and canvasHeight come from loadImages. They are used to centre new image and
     * text stickers.
     */
    int canvasWidth, canvasHeight, imageWidth , frameWidth;
    private Animation slideUpAnimation, rightInAnimation;
    /**
     * originalBitmap is never filtered; every filter starts from it, so filters do not stack.
     * processedBitmap is the filtered but unblurred background that the blur slider blurs.
     */
    private Bitmap originalBitmap, processedBitmap;
    /**
     * editingText is true from the double-tap that opens TextActivity until its result arrives. It
     * tells onActivityResult to update the top text sticker instead of adding a new one.
     */
    boolean isDirty = false, editingText = false;
    GestureDetector gestureDetector = null;
    private boolean needTutorial = true;
    /**
     * Last value of the vertical seek bar. onTouchCallback restores it when a sticker is touched.
     */
    private int seekProgress;
    /**
     * Borders are cleared only when a different sticker from this one is touched. Touching the
     * same sticker again keeps its border.
     */
    private View lastTouchedView;

    /**
     * Draws the view tree of frameLayout into a new ARGB_8888 bitmap at its current size. The
     * layout must already be measured: a width or height of 0 makes createBitmap throw. saveImage
     * calls this after hiding borders and hints so they stay out of the picture.
     */
    private Bitmap captureLayout(FrameLayout frameLayout) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            frameLayout.draw(canvas);
            return bitmap;
        }  finally {
            frameLayout.destroyDrawingCache();
        }
    }


    /**
     * Writes a quality-100 JPEG into a folder named after the app on external storage. Names have
     * second resolution, so two saves in the same second reuse one name, and the older file is
     * deleted first. The path is returned even when writing fails; a failure deletes the partial
     * file and shows a toast.
     */
    private String saveBitmap(Bitmap bitmap) {
        File photoDir = new File(Environment.getExternalStorageDirectory().toString(), "/" + getResources().getString(R.string.app_name));
        photoDir.mkdirs();
        // The pattern gives "Image-" followed by fourteen digits, running from the year down to
        // the second.
        String imageName = "Image-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        File imageFile = new File(photoDir, imageName);
        if (imageFile.exists()) imageFile.delete();
        // try-with-resources closes the stream on both success and failure, before the catch block
        // deletes the file.
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            imageFile.delete();
            e.printStackTrace();
            Log.i("MAINACTIVITY", "Exception" + e.getMessage());
            Toast.makeText(this, getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
        }
        return imageFile.getAbsolutePath();
    }


    /**
     * A radio's state is kept only in the view tag, as "checked" or "unchecked". The text colour
     * merely shows it.
     */
    private void setRadioChecked(TextView radioTxt, boolean isChecked) {
        int colorId;
        if (isChecked) {
            radioTxt.setTag("checked");
            colorId = R.color.seekbarcolor;
        } else {
            radioTxt.setTag("unchecked");
            colorId = R.color.whiteOrg;
        }
        radioTxt.setTextColor(getCompatColor(colorId));
    }

    /**
     * Every radio must have gone through setRadioChecked before it is read here, because the tag
     * is dereferenced with no null check.
     */
    private boolean isRadioChecked(TextView radioBtn) {
        return "checked".equals(radioBtn.getTag().toString());
    }

    /**
     * Places a 140 dp square centred on the canvas. For example, with canvasWidth 1080 and
     * dpToPx(this, 70) returning 210, x = 540 - 210 = 330 and the width is 420. The sticker is
     * added last, so it is drawn on top, and it is the only one left with a visible border.
     */
    private void addSticker(int resId) {
        StickerInfo info = new StickerInfo();
        info.setX(canvasWidth / 2 - DpConverter.dpToPx(this, 70));
        info.setY(canvasHeight / 2 - DpConverter.dpToPx(this, 70));
        info.setWidth(DpConverter.dpToPx(this, 140));
        info.setHeight(DpConverter.dpToPx(this, 140));
        info.setRotation(0f);
        info.setResId(resId);
        info.setType("STICKER");
        StickerView sticker = new StickerView(this);
        sticker.setComponentInfo(info);
        stickerContainer.addView(sticker);
        // Passing this as the callback routes touches to onTouchCallback and onTouchAction. Those
        // methods manage borders and the size controls.
        sticker.setOnTouchListener(new StickerTouchListener().setMovable(true).setCallback(this));
        sticker.setBorderVisibility(true);
    }

    /**
     * Opens tab index in the bottom panel. Clearing the adapter first keeps the previous tab's
     * items from showing. The slide-up animation plays when the panel was hidden or when a
     * different tab is chosen. Example: with tab 1 open, showResTab(3) sets the flags to
     * {false,false,false,true} and animates. Calling showResTab(3) again only rebinds the adapter.
     */
    private void showResTab(int index) {
        resourceList.setAdapter(null);
        resourceList.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);

        if (resLayout.getVisibility() != View.VISIBLE) {
            tabSelected[index] = true;
            resLayout.setVisibility(View.VISIBLE);
            resLayout.startAnimation(slideUpAnimation);
        } else {
            if (!tabSelected[index]){
                tabSelected = new boolean[]{false, false, false, false};
                tabSelected[index] = true;
                resLayout.startAnimation(slideUpAnimation);
            }
        }

        switch (index) {
            case 0: resourceList.setAdapter(frameAdapter); break;
            case 1: resourceList.setAdapter(effectAdapter); break;
            // The blur tab has no list. It swaps the RecyclerView for the blur seekBar.
            case 2: resourceList.setVisibility(View.GONE); seekBar.setVisibility(View.VISIBLE); break;
            case 3: resourceList.setAdapter(stickerAdapter); break;
        }
    }

    private int getCompatColor(int id) {
        // On API 23 and above this uses Context.getColor. Older devices fall back to
        // Resources.getColor.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? this.getColor(id) : this.getResources().getColor(id));
    }

    /**
     * Finds and wires every view of the layout; onCreate calls this once. setupSeekBar runs early
     * because showResTab and loadImages both need seekBar.
     */
    private void bindViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        setupSeekBar();
        bgImage = (ImageView) findViewById(R.id.img_bg);
        mainImage = (ImageView) findViewById(R.id.img_main);
        frameImage = (ImageView) findViewById(R.id.frame_image);
        hintImage = (ImageView) findViewById(R.id.img_hint);

        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        pipFrameLayout = (FrameLayout) findViewById(R.id.pip_frame_layout);
        stickerContainer = (RelativeLayout) findViewById(R.id.sticker_container);

        maskFrame = (MaskableFrameLayout) findViewById(R.id.pip_frame);

        // Once the tutorial is over, touching the background leaves frame and image move modes:
        // hint removed, move listeners detached, sticker controls hidden. Returning false leaves
        // the event unconsumed.
        bgImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!needTutorial) {
                    setRadioChecked(frameRadio, false);
                    setRadioChecked(imageRadio, false);
                    hintImage.setBackgroundResource(0);
                    pipFrameLayout.setOnTouchListener(null);
                    mainImage.setOnTouchListener(null);
                    seekbarLayout.setVisibility(View.GONE);
                    clearBorders();
                }
                return false;
            }
        });

        // Posting delays the code until mainFrame has been laid out and getWidth is non-zero. The
        // tutorial is started here because it needs frameWidth.
        mainFrame.post(new Runnable() {
            @Override
            public void run() {
                // make the editing area square
                frameWidth = mainFrame.getWidth();
                layoutSize = frameWidth;
                ViewGroup.LayoutParams params = mainFrame.getLayoutParams();
                params.height = layoutSize;
                mainFrame.setLayoutParams(params);
                // setupTutorial passes frameWidth to the fragment in its arguments, so the
                // tutorial cannot start before this measurement.
                if (needTutorial) setupTutorial();
            }
        });

        resLayout = (RelativeLayout)findViewById(R.id.res_layout);

        resourceList = (RecyclerView) findViewById(R.id.res_vault);
        resourceList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        resourceList.setLayoutManager(linearLayoutManager);

        frameRadio = (TextView) findViewById(R.id.radio_frame);
        imageRadio = (TextView) findViewById(R.id.radio_image);
        foregroundRadio = (TextView) findViewById(R.id.radio_foreground);
        backgroundRadio = (TextView) findViewById(R.id.radio_background);
        bothRadio = (TextView) findViewById(R.id.radio_both);
        frameRadio.setOnClickListener(this);
        imageRadio.setOnClickListener(this);
        foregroundRadio.setOnClickListener(this);
        backgroundRadio.setOnClickListener(this);
        bothRadio.setOnClickListener(this);

        pipPanel = (LinearLayout) findViewById(R.id.radio1);
        effectPanel = (LinearLayout) findViewById(R.id.radio2);
        bgPanel = (LinearLayout) findViewById(R.id.radio3);
        smileyPanel = (LinearLayout) findViewById(R.id.radio4);
        // Selects the foreground as the filter target. This only takes effect when the tutorial is
        // done, because onClick returns early while needTutorial is true. The frame click below
        // then starts the editor in frame move mode.
        foregroundRadio.performClick();
        if (!needTutorial) frameRadio.performClick();

    }

    private void loadImages() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The screen width in pixels is passed as the load size and also serves as the minimum
        // image width below.
        int width = metrics.widthPixels;

        // On IOException the editor shows a message and closes, as the steps that follow need
        // originalBitmap.
        try {
            originalBitmap = BitmapUtils.loadBitmap(getIntent().getData(), this, width);
            // An immutable copy, so later filter results can replace processedBitmap while
            // originalBitmap stays as loaded.
            processedBitmap = originalBitmap.copy(originalBitmap.getConfig(), false);
            // Blur radius 50 matches the seekBar.setProgress(50) at the end of this method, so the
            // slider starts at the strength shown.
            bgImage.setImageBitmap(BitmapUtils.blurBitmap(this, processedBitmap, 50f));

            mainImage.setImageBitmap(originalBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.error_on_load), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Example of the stretch: width 1080 with a scaled image of 720 x 960 gives imageWidth
        // 1080 and a height of 960 + 360 = 1320.
        Bitmap measuredBitmap = DpConverter.scaleToScreen(this, originalBitmap);
        int measuredW = measuredBitmap.getWidth();
        int measuredH = measuredBitmap.getHeight();
        // stretch a narrow image to the screen width and grow its height by the same amount
        if (measuredW < width) { imageWidth = width; measuredH += width - measuredW;} else { imageWidth = measuredW; }

        canvasWidth = imageWidth;
        canvasHeight = measuredH;
        // The default mask and frame apply until the user picks a frame.
        maskFrame.setMask(R.drawable.ff1);
        frameImage.setBackgroundResource(R.drawable.f1);

        frameAdapter = new FrameAdapter(this, PipResources.frameThumbs, PipResources.frameData);
        frameAdapter.setSelectListener(new FrameAdapter.FrameSelectListener() {
            @Override
            public void onFrameSelected(int index, int option) {
                if (!needTutorial) {
                    // each frame has three entries: frame, mask and hint drawable
                    frameImage.setBackgroundResource(PipResources.frameData[3 * (index - 1)]);
                    maskFrame.setMask(PipResources.frameData[3 * (index - 1) + 1]);
                    imageHintResId = PipResources.frameData[3 * (index - 1) + 2];

                    // The hint shows imageHintResId only in image mode, so it is refreshed only
                    // when that radio is on.
                    if (isRadioChecked(imageRadio)) hintImage.setBackgroundResource(imageHintResId);

                    // Clears any move, scale or rotation the user gave the old frame, so the new
                    // frame starts at the origin at full size.
                    pipFrameLayout.setScaleX(1f);
                    pipFrameLayout.setScaleY(1f);
                    pipFrameLayout.setRotation(0f);
                    pipFrameLayout.setX(0f);
                    pipFrameLayout.setY(0f);
                }
            }
        });

        effectAdapter = new EffectAdapter(this, PipResources.effectThumbs, PipResources.effectLabels, originalBitmap);
        effectAdapter.setSelectListener(new EffectAdapter.EffectSelectListener() {
            @Override
            public void onEffectSelected(int index, int option) {
                // Option 0 restores the unfiltered image. The background is re-blurred at the
                // current slider value, and processedBitmap goes back to the original for later blurs.
                if (option == 0) {
                    if (isRadioChecked(backgroundRadio) || isRadioChecked(bothRadio))
                        bgImage.setImageBitmap(BitmapUtils.blurBitmap(PipActivity.this, processedBitmap = originalBitmap, seekBar.getProgress()));
                    if (isRadioChecked(foregroundRadio)|| isRadioChecked(bothRadio))
                        mainImage.setImageBitmap(originalBitmap);
                } else {
                    // The filtered background becomes processedBitmap, so a later blur from the
                    // slider blurs the filtered image, not the original.
                    if (isRadioChecked(backgroundRadio) || isRadioChecked(bothRadio)) {
                        GPUImage gpuImage = new GPUImage(PipActivity.this);
                        gpuImage.setFilter(FilterUtils.createFilter(PipActivity.this, option));
                        gpuImage.requestRender();
                        processedBitmap = gpuImage.getBitmapWithFilterApplied(originalBitmap);
                        bgImage.setImageBitmap(BitmapUtils.blurBitmap(PipActivity.this, processedBitmap, seekBar.getProgress()));
                    }
                    // The foreground result is not stored. Each filter starts from originalBitmap,
                    // and option 0 returns to the unfiltered image.
                    if (isRadioChecked(foregroundRadio)|| isRadioChecked(bothRadio)) {
                        GPUImage gpuImage = new GPUImage(PipActivity.this);
                        gpuImage.setFilter(FilterUtils.createFilter(PipActivity.this, option));
                        gpuImage.requestRender();
                        mainImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(originalBitmap));
                    }
                }
            }
        });

        // The same array is passed for both adapter arguments, and the listener receives a
        // resource id to draw.
        stickerAdapter = new StickerAdapter(this, PipResources.stickerImages, PipResources.stickerImages);
        stickerAdapter.setSelectListener(new StickerAdapter.StickerSelectListener() {
            @Override
            public void onStickerSelected(int index, int resId) {
                // Clearing first leaves only the new sticker with a visible border.
                clearBorders();
                addSticker(resId);
            }
        });
        // Setting progress from code does not call onStopTrackingTouch, so this does not trigger
        // an extra blur.
        seekBar.setProgress(50);
    }

    /**
     * Hands control to a TutorialFragment. onClick ignores all clicks while needTutorial is true,
     * so each show*Step callback repeats the panel switching that the matching button would do.
     */
    private void setupTutorial() {
        needTutorial = true;
        tutorialFragment = new TutorialFragment();
        tutorialFragment.setTutorialListener(new TutorialFragment.TutorialListener() {
            @Override
            public void showEffectStep() {
                showResTab(1);
                pipPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.VISIBLE);
                bgPanel.setVisibility(View.GONE);
                smileyPanel.setVisibility(View.GONE);
                effectPanel.startAnimation(rightInAnimation);
            }

            @Override
            public void showBlurStep() {
                showResTab(2);
                pipPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.VISIBLE);
                smileyPanel.setVisibility(View.GONE);
                bgPanel.startAnimation(rightInAnimation);
            }

            // toggleFrameMode attaches a plain MoveTouchListener. This replaces it with one whose
            // onMoveEnd reports to the fragment. If the toggle turned frame mode off, no listener
            // is attached.
            @Override
            public void showFrameStep() {
                toggleFrameMode();
                if (isRadioChecked(frameRadio)) {
                    MoveTouchListener moveTouchListener = new MoveTouchListener(PipActivity.this);
                    moveTouchListener.setGestureCallback(new MoveTouchListener.GestureCallback() {
                        @Override
                        public void onMoveStart(View view) {
                        }

                        @Override
                        public void onMoveEnd(View view) {
                            tutorialFragment.onFrameMoved();
                        }
                    });
                    pipFrameLayout.setOnTouchListener(moveTouchListener);
                }
            }

            // Works like the frame step but moves mainImage and reports onImageMoved when a move
            // ends.
            @Override
            public void showImageStep() {
                toggleImageMode();
                if (isRadioChecked(imageRadio)) {
                    MoveTouchListener moveTouchListener = new MoveTouchListener(PipActivity.this);
                    moveTouchListener.setGestureCallback(new MoveTouchListener.GestureCallback() {
                        @Override
                        public void onMoveStart(View view) {
                        }

                        @Override
                        public void onMoveEnd(View view) {
                            tutorialFragment.onImageMoved();
                        }
                    });
                    mainImage.setOnTouchListener(moveTouchListener);
                }
            }

            @Override
            public void finishTutorial() {
                // Persisting false under "needForTut", the key onCreate reads, means the tutorial
                // runs only on first use. commit writes synchronously.
                getFragmentManager().beginTransaction().remove(tutorialFragment).commit();
                needTutorial = false;
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putBoolean("needForTut", needTutorial);
                editor.commit();
                // needTutorial is now false, so this click gets past onClick's early return and
                // selects the foreground target.
                foregroundRadio.performClick();

            }
        });

        Bundle bundle = new Bundle();
        bundle.putInt("width", frameWidth);
        tutorialFragment.setArguments(bundle);

        // The fragment reads frameWidth from the "width" argument to size itself to the editing
        // area.
        getFragmentManager().beginTransaction().replace(R.id.tutorial_container, tutorialFragment).commit();

    }

    /**
     * Builds the detector that text stickers get through StickerTouchListener in onActivityResult.
     * Image stickers use the TouchCallback methods instead.
     */
    private void setupGesture() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // The last child of stickerContainer stands for the touched text sticker. Borders
                // are cleared only when that child changes.
                if (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1) != lastTouchedView) {
                    clearBorders();
                    lastTouchedView = stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                }
                seekbarLayout.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                editingText = true;
                // The last child is taken as the text sticker being edited and cast to
                // TextStickerView. That child must be a text sticker, or the cast throws
                // ClassCastException.
                TextInfo info = ((TextStickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1)).getTextInfo();
                Intent intent = new Intent(PipActivity.this, TextActivity.class);
                Bundle b = new Bundle();
                // These keys are the same ones addText sends and onActivityResult reads back.
                // Request code 9082 is shared with addText, and editingText tells the two cases
                // apart.
                b.putInt("X", (int) info.getX());
                b.putInt("Y", (int) info.getY());
                b.putInt("wi", info.getWidth());
                b.putInt("he", info.getHeight());
                b.putString("text", info.getText());
                b.putString("fontName", info.getFontName());
                b.putInt("tColor", info.getTextColor());
                b.putInt("tAlpha", info.getTextAlpha());
                b.putInt("shadowColor", info.getShadowColor());
                b.putInt("shadowProg", info.getShadowProgress());
                b.putString("bgDrawable", info.getBgDrawable());
                b.putInt("bgColor", info.getBgColor());
                b.putInt("bgAlpha", info.getBgAlpha());
                b.putFloat("rotation", info.getRotation());
                intent.putExtras(b);
                PipActivity.this.startActivityForResult(intent, 9082);
                return true;
            }
        });
    }

    /**
     * Hides the size controls, borders, hint and move-mode highlight before capture, so none of
     * them appear in the saved picture.
     */
    private void saveImage() {
        seekbarLayout.setVisibility(View.GONE);
        clearBorders();
        hintImage.setBackgroundResource(0);
        setRadioChecked(frameRadio, false);
        setRadioChecked(imageRadio, false);
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.save_image_), true);
        progressDialog.setCancelable(false);
        // Views are drawn on the main thread; the thread below only waits. Dismissing the dialog
        // triggers the listener below, which writes the file and opens the save screen.
        savedBitmap = captureLayout(mainFrame);
        // The capture has already happened on the main thread. This thread only holds the dialog
        // for about 500 ms; Dialog.dismiss may be called from any thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }).start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // finalBitmap and savedBitmap refer to the same bitmap object.
                finalBitmap = savedBitmap;

                String savedPath = saveBitmap(savedBitmap);
                Intent intent = new Intent(PipActivity.this , SaveActivity.class);
                Log.e("path3", ""+savedPath);
                intent.putExtra("path", savedPath);
                // SaveActivity gets only the file path. A RESULT_OK from it closes this editor in
                // onActivityResult.
                startActivityForResult(intent, 977);

            }
        });
    }

    /**
     * Opens TextActivity for a new text sticker: a 200 dp square centred on the canvas, with white
     * text, a black shadow and a transparent background. Its result arrives in onActivityResult
     * under request 9082 with editingText false.
     */
    private void addText() {
        Intent intent = new Intent(this, TextActivity.class);
        Bundle b = new Bundle();
        b.putInt("X", canvasWidth / 2 - DpConverter.dpToPx(this, 100));
        b.putInt("Y", canvasHeight / 2 - DpConverter.dpToPx(this, 100));
        b.putInt("wi", DpConverter.dpToPx(this, 200));
        b.putInt("he", DpConverter.dpToPx(this, 200));
        b.putString("text", "");
        b.putString("fontName", "");
        b.putInt("tColor", Color.WHITE);
        b.putInt("tAlpha", 100);
        b.putInt("shadowColor", Color.BLACK);
        b.putInt("shadowProg", 5);
        b.putInt("bgDrawable", 0);
        b.putInt("bgColor", Color.TRANSPARENT);
        b.putInt("bgAlpha", 255);
        b.putFloat("rotation", 0f);
        intent.putExtras(b);
        startActivityForResult(intent, 9082);
    }

    /**
     * The blur is recomputed only when the user releases the thumb, so dragging does not run a
     * blur on every step. The progress value is the blur radius passed to blurBitmap, applied to
     * processedBitmap.
     */
    public void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                bgImage.setImageBitmap(BitmapUtils.blurBitmap(PipActivity.this, processedBitmap, seekBar.getProgress()));
                // Lets the tutorial's blur step know the user has changed the blur.
                if (needTutorial) tutorialFragment.onBlurChanged();
            }
        });
    }


    @Override
    public void onTouchAction(int event) {
        if (event == MotionEvent.ACTION_MOVE) {
            clearBorders();
        }
    }

    /**
     * Hides borders on every image and text sticker, plus the size controls. The many callers rely
     * on this to leave no sticker selected.
     */
    public void clearBorders() {
        seekbarLayout.setVisibility(View.GONE);
        int cnt = stickerContainer.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof TextStickerView) ((TextStickerView) view).setBorderVisibility(false);
            if (view instanceof StickerView) ((StickerView) view).setBorderVisibility(false);
        }
    }

    /**
     * Frame mode and image mode exclude each other. Turning one on clears the other's radio and
     * detaches both move listeners before attaching one, so only one view moves.
     */
    public void toggleFrameMode() {
        if (isRadioChecked(frameRadio)) {
            setRadioChecked(frameRadio, false);
            hintImage.setBackgroundResource(0);
            hintImage.setTag("0");
            pipFrameLayout.setOnTouchListener(null);
        } else {
            clearBorders();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // In frame mode the hint fills the area with no margin. toggleImageMode insets its
            // hint by 25 px on each side.
            params.setMargins(0, 0, 0, 0);
            hintImage.setLayoutParams(params);

            hintImage.setBackgroundResource(R.drawable.h1);
            hintImage.setTag("h1");
            pipFrameLayout.setOnTouchListener(null);
            mainImage.setOnTouchListener(null);
            pipFrameLayout.setOnTouchListener(new MoveTouchListener(this));
            setRadioChecked(frameRadio, true);
            setRadioChecked(imageRadio, false);
        }
    }

    /**
     * The mirror of toggleFrameMode. It moves mainImage inside the mask and shows imageHintResId,
     * the hint of the current frame.
     */
    public void toggleImageMode() {
        if (isRadioChecked(imageRadio)) {
            setRadioChecked(imageRadio, false);
            hintImage.setBackgroundResource(0);
            hintImage.setTag("0");
            mainImage.setOnTouchListener(null);
        } else {
            clearBorders();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(25, 25, 25, 25);
            hintImage.setLayoutParams(params);

            hintImage.setBackgroundResource(imageHintResId);
            hintImage.setTag("sb");
            pipFrameLayout.setOnTouchListener(null);
            mainImage.setOnTouchListener(null);
            mainImage.setOnTouchListener(new MoveTouchListener(this));
            setRadioChecked(imageRadio, true);
            setRadioChecked(frameRadio, false);
        }
    }

    /**
     * A RESULT_OK for request 977 closes this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK, data is dereferenced, so TextActivity must return an Intent.
        if (resultCode == RESULT_OK) {
            Log.e("gtext is", data + " ," + requestCode);
            // Rebuilds a TextInfo from the returned extras. Each getter's second argument is used
            // when that key is missing.
            if (requestCode == 9082) {
                Bundle dt = data.getExtras();
                TextInfo stickerInfo = new TextInfo();
                stickerInfo.setX(dt.getInt("X", 0));
                stickerInfo.setY(dt.getInt("Y", 0));
                stickerInfo.setWidth(dt.getInt("wi", DpConverter.dpToPx(this, 200)));
                stickerInfo.setHeight(dt.getInt("he", DpConverter.dpToPx(this, 200)));
                stickerInfo.setText(dt.getString("text", ""));
                stickerInfo.setFontName(dt.getString("fontName", ""));
                stickerInfo.setTextColor(dt.getInt("tColor", Color.parseColor("#4149b6")));
                stickerInfo.setTextAlpha(dt.getInt("tAlpha", 100));
                stickerInfo.setShadowColor(dt.getInt("shadowColor", Color.parseColor("#7641b6")));
                stickerInfo.setShadowProgress(dt.getInt("shadowProg", 5));
                stickerInfo.setBgColor(dt.getInt("bgColor", 0));
                stickerInfo.setBgDrawable(dt.getString("bgDrawable", "0"));
                stickerInfo.setBgAlpha(dt.getInt("bgAlpha", 255));
                stickerInfo.setRotation(dt.getFloat("rotation", 0f));
                if (editingText) {
                    // Editing replaces the info of the last child, the same view the double-tap
                    // read from.
                    TextStickerView txtView = (TextStickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                    txtView.setTextInfo(stickerInfo);
                    editingText = false;
                } else {
                    TextStickerView view = new TextStickerView(this);
                    stickerContainer.addView(view);
                    view.setTextInfo(stickerInfo);
                    // New text stickers get the shared gestureDetector, so a double-tap on them
                    // opens the editor again.
                    view.setOnTouchListener(new StickerTouchListener().setMovable(true).setGestureDetector(gestureDetector));
                }
            } else if (requestCode == 977){
                finish();
            }
        } else {
            // A cancelled text edit must reset editingText. Otherwise the next new text would
            // overwrite the top sticker.
            if (requestCode == 9082) editingText = false;
        }
    }

    @Override
    public void onClick(View view) {
        // The tab buttons are looked up on every click. Each tab branch switches the chosen tab's
        // icon to its highlighted drawable and the other three back to their normal drawables.
        Button btnPipFrame = (Button)findViewById(R.id.btn_pip);
        Button btnBackground = (Button)findViewById(R.id.btn_bg);
        Button btnEffect = (Button)findViewById(R.id.btn_effect);
        Button btnSmiley = (Button)findViewById(R.id.btn_smiley);
        Button btnText = (Button)findViewById(R.id.btn_text);

        // While the tutorial runs, every click here is ignored, including back and save.
        if (needTutorial) return;
        switch (view.getId()) {
            case R.id.btn_back: finish(); break;
            case R.id.btn_save: clearBorders(); saveImage(); break;

            // Each tab branch shows its resource tab, makes its own option panel the only visible
            // one, and slides that panel in.
            case R.id.btn_pip: {
                clearBorders();
                showResTab(0);
                btnPipFrame.setBackgroundResource(R.drawable.ic_frame1);
                btnBackground.setBackgroundResource(R.drawable.ic_blur);
                btnEffect.setBackgroundResource(R.drawable.editor_effects);
                btnSmiley.setBackgroundResource(R.drawable.ic_sticker);

                pipPanel.setVisibility(View.VISIBLE);
                effectPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                smileyPanel.setVisibility(View.GONE);
                pipPanel.startAnimation(rightInAnimation);
            } break;

            case R.id.btn_bg: {
                clearBorders();
                showResTab(2);
                btnPipFrame.setBackgroundResource(R.drawable.ic_frame);
                btnBackground.setBackgroundResource(R.drawable.ic_blur1);
                btnEffect.setBackgroundResource(R.drawable.editor_effects);
                btnSmiley.setBackgroundResource(R.drawable.ic_sticker);

                pipPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.VISIBLE);
                smileyPanel.setVisibility(View.GONE);
                bgPanel.startAnimation(rightInAnimation);
            } break;

            case R.id.btn_effect: {
                clearBorders();
                showResTab(1);
                btnPipFrame.setBackgroundResource(R.drawable.ic_frame);
                btnBackground.setBackgroundResource(R.drawable.ic_blur);
                btnEffect.setBackgroundResource(R.drawable.editor_effects1);
                btnSmiley.setBackgroundResource(R.drawable.ic_sticker);

                pipPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.VISIBLE);
                bgPanel.setVisibility(View.GONE);
                smileyPanel.setVisibility(View.GONE);
                effectPanel.startAnimation(rightInAnimation);
            } break;

            case R.id.btn_smiley: {
                clearBorders();
                showResTab(3);
                btnPipFrame.setBackgroundResource(R.drawable.ic_frame);
                btnBackground.setBackgroundResource(R.drawable.ic_blur);
                btnEffect.setBackgroundResource(R.drawable.editor_effects);
                btnSmiley.setBackgroundResource(R.drawable.ic_sticker1);

                pipPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                smileyPanel.setVisibility(View.VISIBLE);
                smileyPanel.startAnimation(rightInAnimation);
            } break;

            case R.id.btn_text: clearBorders(); addText(); break;
            case R.id.radio_frame: clearBorders(); toggleFrameMode(); break;
            case R.id.radio_image: clearBorders(); toggleImageMode(); break;
            // Foreground, background and both form a three-way choice read by the effect listener.
            // Clicking the one already checked returns without change.
            case R.id.radio_foreground: {
                clearBorders();
                if (isRadioChecked(foregroundRadio)) return;
                else { setRadioChecked(foregroundRadio, true); setRadioChecked(backgroundRadio, false);}
                setRadioChecked(bothRadio, false);
            } break;
            case R.id.radio_background: {
                clearBorders();
                if (isRadioChecked(backgroundRadio)) return;
                else { setRadioChecked(foregroundRadio, false); setRadioChecked(backgroundRadio, true);}
                setRadioChecked(bothRadio, false);
            } break;
            case R.id.radio_both: {
                clearBorders();
                if (isRadioChecked(bothRadio)) return;
                else { setRadioChecked(foregroundRadio, false); setRadioChecked(backgroundRadio, false); setRadioChecked(bothRadio, true);}
            } break;
        }
    }

    /**
     * The order here matters. needTutorial is read from MyPrefs before bindViews, so after the
     * tutorial its performClick calls get past the early return in onClick. seekbarLayout is
     * bound first because clearBorders, reached through those clicks, hides it. loadImages
     * follows bindViews because it uses the views and seekBar bound there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pip);

        appPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        needTutorial = appPrefs.getBoolean("needForTut", true);
        seekbarLayout=(LinearLayout)findViewById(R.id.layout_seekbar);
        bindViews();
        loadImages();
        verticalSeekBar = (VerticalSeekBar)findViewById(R.id.seekBar2);

        tabViews[0] = findViewById(R.id.lay_pip);
        tabViews[1] = findViewById(R.id.lay_effect);
        tabViews[2] = findViewById(R.id.lay_bg);
        tabViews[3] = findViewById(R.id.lay_smiley);

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        rightInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);

        showResTab(0);

        Typeface typeface = Typeface.createFromAsset(getAssets() , "arial-rounded-mt-bold-591be48a75654.ttf");
        TextView textView = (TextView) findViewById(R.id.txt_toolbar);
        textView.setTypeface(typeface);
        frameRadio.setTypeface(typeface);
        imageRadio.setTypeface(typeface);
        foregroundRadio.setTypeface(typeface);
        backgroundRadio.setTypeface(typeface);
        bothRadio.setTypeface(typeface);
        TextView bgLabel = (TextView) findViewById(R.id.rad_bg);
        bgLabel.setTypeface(typeface);
        TextView stickerLabel = (TextView) findViewById(R.id.rad_stck);
        stickerLabel.setTypeface(typeface);
        setupGesture();
        verticalSeekBar.setOnSeekBarChangeListener(this);
        verticalSeekBar.setTag("seekV");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the vertical bar is handled here. Its progress goes to every sticker whose border
        // is visible, which normally means just the selected one.
        if (seekBar.getTag().equals("seekV")) {
            seekProgress = progress;
            int cnt = stickerContainer.getChildCount();
            for (int i = 0; i < cnt; i++) {
                View view = stickerContainer.getChildAt(i);
                if (view instanceof TextStickerView) {
                    TextStickerView child = (TextStickerView)view;
                    if (child.getBorderVisbilty()) child.setProgress(progress);
                }
                if (view instanceof StickerView) {
                    StickerView child = (StickerView) view;
                    if (child.getBorderVisbilty()) child.setProgress(progress);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onTouchCallback(View view) {

        if (view != lastTouchedView) {
            clearBorders();
            lastTouchedView = view;
        }
        seekbarLayout.setVisibility(View.VISIBLE);
        if (seekProgress != 0) verticalSeekBar.setProgress(seekProgress);
    }

    @Override
    public void onTouchUpCallback(View view) {

    }
}
