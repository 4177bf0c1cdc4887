/*
 * Runs a four-step tutorial. step holds the current stage, showStep asks the TutorialListener to
 * prepare the editor for that stage and shows its text, and next moves on. Moves reported through
 * onFrameMoved, onImageMoved and onBlurChanged advance only from their own step, while the Next
 * button advances from any step. The effect step has no hook here, so only Next leaves it. Past
 * the last step, the listener's finishTutorial is called instead.
 */
package com.tordetix.tutorial;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Walks a new user through moving the frame and the photo, an effect and the blur, one step at a
 * time. Its text sits below the editor square, whose touches pass through.
 */
public class TutorialFragment extends Fragment implements View.OnClickListener {

    public interface TutorialListener {
        void showFrameStep();

        void showImageStep();

        void showEffectStep();

        void showBlurStep();

        void finishTutorial();
    }

    /**
     * The step numbers double as indexes into STEPS, so the two must stay in the same order.
     */
    private static final int FRAME = 0, IMAGE = 1, EFFECT = 2, BLUR = 3;
    private static final String[] STEPS = {
            "Drag, pinch or turn the frame to place it.",
            "Now drag or pinch the photo inside the frame.",
            "Pick an effect for the photo, then press Next.",
            "Drag the slider to set the background blur."};

    private TutorialListener tutorialListener;
    private TextView stepText;
    private int step = FRAME;

    public void setTutorialListener(TutorialListener tutorialListener) {
        this.tutorialListener = tutorialListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Top padding equal to the "width" argument pushes the text below a square of that side,
        // so the argument must be set before the view is created.
        layout.setPadding(0, getArguments().getInt("width"), 0, 0);
        stepText = new TextView(getActivity());
        stepText.setTextColor(Color.WHITE);
        stepText.setBackgroundColor(0xCC000000);
        stepText.setPadding(16, 16, 16, 16);
        Button next = new Button(getActivity());
        next.setText("Next");
        next.setOnClickListener(this);
        layout.addView(stepText);
        layout.addView(next);
        // showStep runs inside onCreateView, so the listener must be set before the fragment's
        // view is made. Both the listener and stepText are used without null checks.
        showStep();
        return layout;
    }

    public void onFrameMoved() {
        // The step check makes repeated moves harmless: only the first one during the frame step
        // advances.
        if (step == FRAME) next();
    }

    public void onImageMoved() {
        if (step == IMAGE) next();
    }

    public void onBlurChanged() {
        if (step == BLUR) next();
    }

    @Override
    public void onClick(View view) {
        next();
    }

    private void next() {
        step++;
        showStep();
    }

    private void showStep() {
        switch (step) {
            case FRAME: tutorialListener.showFrameStep(); break;
            case IMAGE: tutorialListener.showImageStep(); break;
            case EFFECT: tutorialListener.showEffectStep(); break;
            case BLUR: tutorialListener.showBlurStep(); break;
            // This returns before STEPS is indexed, because step is then 4, past the array's end.
            default: tutorialListener.finishTutorial(); return;
        }
        stepText.setText(STEPS[step]);
    }
}
